/*
 * Hosts two child pages, GuestsFragment and HistoryFragment, switched by a segmented radio group
 * in the toolbar. Each page is created once and added under its tag into page_content; after that
 * it is only shown or hidden, so the hidden page keeps its state. guestsSelected remembers the
 * last choice, so a recreated view checks the same button again.
 */
package ru.quavinia.android.ui.visitors;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.segmented.SegmentedGroup;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.utils.AndroidUtils;

public class VisitorsFragment extends GalleryFragment {

    private RadioGroup segmentGroup;
    private CompoundButton guestsButton;
    private CompoundButton historyButton;

    private boolean guestsSelected = true;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_visitors, container, false);

        Toolbar toolbar = root.findViewById(R.id.toolbar);

        SegmentedGroup segmentedGroup = toolbar.findViewById(R.id.segmented);
        int marginStart = root.getResources().getDimensionPixelSize(R.dimen.base_16dp);
        ViewCompat.setPaddingRelative(segmentedGroup, marginStart, 0, 0, 0);

        // The toolbar becomes the activity's action bar with its title hidden. The cast requires
        // the host to be an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews(root);

        segmentGroup = (RadioGroup) root.findViewById(R.id.segmented);
        segmentGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // A check made while the fragment is not added is ignored, so no child transaction
            // starts then.
            if (!isAdded()) {
                return;
            }

            switch (checkedId) {
                // The tag passed to switchFragment names the page to hide. For example, choosing
                // guests hides HistoryFragment and shows GuestsFragment.
                case R.id.guests:
                    Fragment guestsFragment = getOrCreateFragment("GuestsFragment", GuestsFragment.class);
                    switchFragment(guestsFragment, "HistoryFragment");

                    guestsSelected = true;
                    break;
                case R.id.history:
                    Fragment historyFragment = getOrCreateFragment("HistoryFragment", HistoryFragment.class);
                    switchFragment(historyFragment, "GuestsFragment");

                    guestsSelected = false;
                    break;
            }
        });

        guestsButton = (CompoundButton) root.findViewById(R.id.guests);
        historyButton = (CompoundButton) root.findViewById(R.id.history);

        // An empty StateListDrawable replaces the radio indicator, so no radio circle is drawn.
        guestsButton.setButtonDrawable(new StateListDrawable());
        historyButton.setButtonDrawable(new StateListDrawable());

        // This runs after the listener is attached, so checking the remembered button can trigger
        // the listener and show that page.
        CompoundButton selectedButton = guestsSelected ? guestsButton : historyButton;
        selectedButton.setChecked(true);

        AndroidUtils.applyRootPadding(root, R.id.root_layout);

        return root;
    }

    private void switchFragment(Fragment newFragment, String oldFragmentTag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        Fragment oldFragment = getChildFragmentManager().findFragmentByTag(oldFragmentTag);
        // On the first switch the other page may not exist yet, in which case nothing is hidden.
        if (oldFragment != null) {
            transaction.hide(oldFragment);
        }

        transaction.show(newFragment);
        transaction.commit();
    }

    private <T extends Fragment> Fragment getOrCreateFragment(String tag, Class<T> fragmentClass) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);

        // The page is created by reflection through its no-argument constructor. If that throws,
        // null is returned and nothing is added.
        if (fragment == null) {
            try {
                fragment = fragmentClass.newInstance();
            } catch (IllegalAccessException | java.lang.InstantiationException e) {
                return fragment;
            }
            // The new page is added under its tag, so later findFragmentByTag lookups can find it
            // and reuse it instead of creating another.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.page_content, fragment, tag);
            transaction.commit();
        }
        return fragment;
    }
}
