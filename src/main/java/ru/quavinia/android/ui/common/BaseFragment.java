/*
 * Fragment base that adjusts the hosting BaseActivity's title. onCreate sets the activity title
 * when this fragment is the current one, and onActivityCreated applies title padding from the
 * toolbar and bottom-padding flags. It also keeps a sparse array of saved states and a current tab
 * index, written in onSaveInstanceState and read back in onCreate.
 */
package ru.quavinia.android.ui.common;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.quavinia.android.utils.ActivityUtils;

/**
 * Base fragment class.
 */
public class BaseFragment extends Fragment {

    private boolean withToolbar = false;
    private boolean withBottomPadding = true;
    private boolean defaultMenuEnabled = true;
    private boolean defaultTitleEnabled = true;
    /**
     * Restored in onCreate under the same bundle keys written in onSaveInstanceState, so the keys
     * must stay in step.
     */
    private SparseArray<SavedState> savedStates = new SparseArray<>();
    private int currentTab;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSparseParcelableArray("saved_state_container", savedStates);
        outState.putInt("saved_state_current_tab", currentTab);
    }

    /**
     * The padding flags are read in onActivityCreated, so they must be set before it runs to take
     * effect.
     */
    public void setWithToolbar(boolean withToolbar) {
        this.withToolbar = withToolbar;
    }

    public void setWithBottomPadding(boolean withBottomPadding) {
        this.withBottomPadding = withBottomPadding;
    }

    /** Off: the fragment brings its own options menu (nothing of a default one is added). */
    public void setDefaultMenuEnabled(boolean defaultMenuEnabled) {
        this.defaultMenuEnabled = defaultMenuEnabled;
    }

    /** Off: the activity's title is left as it is (no title padding applied). */
    public void setDefaultTitleEnabled(boolean defaultTitleEnabled) {
        this.defaultTitleEnabled = defaultTitleEnabled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Padding is applied only when the host is a BaseActivity and the default title is on.
        if (getActivity() instanceof BaseActivity && defaultTitleEnabled) {
            ((BaseActivity) getActivity()).setTitlePadding(withToolbar, withBottomPadding);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedStates = savedInstanceState.getSparseParcelableArray("saved_state_container");
            currentTab = savedInstanceState.getInt("saved_state_current_tab");
        }

        // title
        FragmentActivity activity = getActivity();
        // Only the fragment that ActivityUtils reports as current sets the title.
        if (activity != null && ActivityUtils.isCurrentFragment(activity, this)) {
            if (getActivity() instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.setTitle(baseActivity.getTitleText());
            }
        }
    }
}
