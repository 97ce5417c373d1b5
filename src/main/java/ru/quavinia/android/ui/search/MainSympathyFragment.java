/*
 * Hosts the sympathy page with the same header and menu flow as the search page. The child comes
 * from the theme's sympathy factory and page 2 is recorded as current. The header shows the
 * sympathy-menu button and hides the search-settings one. The popup menu builds the same five
 * labels, reuses MainSearchFragment.MenuListAdapter for its rows, and starts activities by
 * matching the tapped label.
 */
package ru.quavinia.android.ui.search;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.AppTheme;
import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.ui.search.settings.SearchSettingsActivity;
import ru.quavinia.android.ui.sympathy.SympathyListsActivity;
import ru.quavinia.android.ui.sympathy.SympathySettingsActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;

public class MainSympathyFragment extends GalleryFragment {
    private AppTheme appTheme;
    private AppPreferences preferences;
    /**
     * Created once and reused when the view is rebuilt, as on the search page.
     */
    private Fragment contentFragment;
    private ImageView searchSettingsButton;
    private ImageView sympathySettingsButton;
    private TextView titleView;
    private ArrayAdapter menuAdapter;
    /**
     * Null when no menu dialog exists; showMenu creates it and dismissDialog resets it.
     */
    Dialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appTheme = Injection.provideAppTheme();
        preferences = Injection.provideAppPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_search, container, false);

        initViews(rootView);

        searchSettingsButton = rootView.findViewById(R.id.ic_page_search_search_settings);
        sympathySettingsButton = rootView.findViewById(R.id.ic_page_search_sympathy_settings);
        titleView = rootView.findViewById(R.id.search_page_title);

        // Built only on the first onCreateView of this instance.
        if (contentFragment == null) {
            contentFragment = appTheme.createSympathyFragment();
        }
        ActivityUtils.replaceFragment(getChildFragmentManager(), R.id.content, contentFragment);

        // Page 2 is this screen; MainSearchFragment writes 1.
        preferences.setCurrentPage(2);
        // The inverse of the search page: only the sympathy-menu button is visible.
        searchSettingsButton.setVisibility(View.GONE);
        sympathySettingsButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.page_sympathy);
        // The listener is attached even though this button starts hidden.
        searchSettingsButton.setOnClickListener(v -> {
            SearchSettingsActivity.startForResult(this, 1);
        });
        sympathySettingsButton.setOnClickListener(v -> {
            showMenu(buildMenuItems());
        });

        AndroidUtils.applyRootPadding(rootView, R.id.root_layout);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Called only from a menu tap, while dialog is non-null.
     */
    private void dismissDialog() {
        dialog.dismiss();
        dialog = null;
    }

    /**
     * The order must keep cancel last, because the shared adapter colors the final row
     * differently.
     */
    private List<String> buildMenuItems() {
        List<String> itemsList = new ArrayList<>();
        itemsList.addAll(Arrays.asList(requireContext().getResources().getString(R.string.likes_you),
                requireContext().getResources().getString(R.string.mutual_sympathy),
                requireContext().getResources().getString(R.string.you_like),
                requireContext().getResources().getString(R.string.sympathy_settings),
                requireContext().getResources().getString(R.string.cancel)));
        return itemsList;
    }

    private void showMenu(List<String> items) {
        // Skips opening while a dialog is already visible; a non-null dialog that is not showing
        // is replaced.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(requireContext());
            dialog.setContentView(R.layout.list_folders_chat);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            ListView listView = dialog.findViewById(R.id.list_folders_view);
            // The adapter nested in MainSearchFragment is reused, so row layout and colors match
            // the search page.
            menuAdapter = new MainSearchFragment.MenuListAdapter(requireContext(), R.layout.item_list_folders_chat, items);
            listView.setAdapter(menuAdapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                Log.d("MainSympathyFragment", "itemClick: position = " + position + ", id = " + id
                        + " " + parent.getItemAtPosition(position));

                // Matching is by localized label; a tap on cancel falls through every branch and
                // only dismisses.
                String selectedItem = (String) parent.getItemAtPosition(position);
                if (selectedItem.equals(requireContext().getResources().getString(R.string.likes_you))) {
                    // List kinds 1, 2 and 3 are likes-you, mutual and you-like.
                    SympathyListsActivity.start(getContext(), 1);
                } else if (selectedItem.equals(requireContext().getResources().getString(R.string.mutual_sympathy))) {
                    SympathyListsActivity.start(getContext(), 2);
                } else if (selectedItem.equals(requireContext().getResources().getString(R.string.you_like))) {
                    SympathyListsActivity.start(getContext(), 3);
                } else if (selectedItem.equals(requireContext().getResources().getString(R.string.sympathy_settings))) {
                    SympathySettingsActivity.start(this, 1);
                }

                // Every tap closes the menu, after any activity start.
                dismissDialog();
            });
            dialog.show();
        }
    }
}
