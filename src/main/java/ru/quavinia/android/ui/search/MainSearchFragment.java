/*
 * Hosts the search page: inflates the shared page layout, places the theme-supplied search
 * fragment in the content container, and sets up the header buttons. It marks page 1 as current in
 * preferences, shows the search-settings button and hides the sympathy one. A popup dialog lists
 * sympathy lists and settings. Items are matched by label text to start the matching activity, and
 * the dialog closes after any tap. MenuListAdapter, shared with the sympathy page, draws the menu
 * rows.
 */
package ru.quavinia.android.ui.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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

public class MainSearchFragment extends GalleryFragment {
    private AppTheme appTheme;
    private AppPreferences preferences;
    /**
     * Kept across view recreation, so a rebuilt view re-attaches the same child instead of making
     * a new one.
     */
    private Fragment contentFragment;
    private ImageView searchSettingsButton;
    private ImageView sympathySettingsButton;
    private TextView titleView;
    private ArrayAdapter menuAdapter;
    /**
     * Non-null while a menu dialog exists; showMenu creates it and dismissDialog resets it to
     * null.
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

        // The child is created once per fragment instance; later onCreateView calls only run
        // replaceFragment with the existing one.
        if (contentFragment == null) {
            contentFragment = appTheme.createSearchFragment(getActivity());
        }
        ActivityUtils.replaceFragment(getChildFragmentManager(), R.id.content, contentFragment);

        // Page 1 is this screen; MainSympathyFragment writes 2.
        preferences.setCurrentPage(1);
        searchSettingsButton.setVisibility(View.VISIBLE);
        sympathySettingsButton.setVisibility(View.GONE);
        titleView.setText(R.string.label_search);
        searchSettingsButton.setOnClickListener(v -> {
            // Starts search settings with request code 1, so the result comes back to this
            // fragment.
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

    public void refreshSearch() {
        // Does nothing unless the child is a SearchFragment; the instanceof test is already false
        // for null.
        if (contentFragment != null && contentFragment instanceof SearchFragment) {
            SearchFragment fragment = (SearchFragment) contentFragment;
            fragment.resetSearch();
        }

    }

    /**
     * Assumes dialog is non-null; it is called only from a menu item tap, while the dialog exists.
     */
    private void dismissDialog() {
        dialog.dismiss();
        dialog = null;
    }

    /**
     * Five labels in a fixed order, with cancel last; MenuListAdapter colors the last row
     * differently, so new entries must go before cancel.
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
        // A visible dialog blocks a second one; a dialog that was closed without a tap is still
        // non-null but not showing, so it is replaced.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(requireContext());
            dialog.setContentView(R.layout.list_folders_chat);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            ListView listView = dialog.findViewById(R.id.list_folders_view);
            menuAdapter = new MenuListAdapter(requireContext(), R.layout.item_list_folders_chat, items);
            listView.setAdapter(menuAdapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                Log.d("MainSearchFragment", "itemClick: position = " + position + ", id = " + id
                        + " " + parent.getItemAtPosition(position));

                // Labels are compared as localized text, not by position; cancel matches no
                // branch, so tapping it only closes the dialog.
                String selectedItem = (String) parent.getItemAtPosition(position);
                if (selectedItem.equals(requireContext().getResources().getString(R.string.likes_you))) {
                    // The list kind is passed as 1, 2 or 3 for likes-you, mutual and you-like.
                    SympathyListsActivity.start(getContext(), 1);
                } else if (selectedItem.equals(requireContext().getResources().getString(R.string.mutual_sympathy))) {
                    SympathyListsActivity.start(getContext(), 2);
                } else if (selectedItem.equals(requireContext().getResources().getString(R.string.you_like))) {
                    SympathyListsActivity.start(getContext(), 3);
                } else if (selectedItem.equals(requireContext().getResources().getString(R.string.sympathy_settings))) {
                    SympathySettingsActivity.start(this, 1);
                }

                // Runs after whichever activity was started, so the dialog closes on every tap,
                // cancel included.
                dismissDialog();
            });
            dialog.show();
        }
    }

    /**
     * Renders the menu rows; its items field is the list it is constructed with, and getView reads
     * labels from it.
     */
    static class MenuListAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final List<String> items;

        public MenuListAdapter(@NonNull Context context, int resource,
                               @NonNull List<String> itemsListAws) {
            super(context, resource, itemsListAws);
            this.items = itemsListAws;
            this.context = context;
        }

        @SuppressLint("ResourceAsColor")
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not used.
            View rowView = inflater.inflate(R.layout.item_list_folders_chat, parent, false);

            TextView folderName = rowView.findViewById(R.id.folder_name);
            folderName.setText(items.get(position));

            // The last entry ("cancel") is drawn in a different color
            if (position < getCount() - 1) {
                folderName.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                // With the five menu items, getCount() - 1 is 4, so only position 4 (cancel) takes
                // this color.
                folderName.setTextColor(ContextCompat.getColor(context, R.color.settings_color));
            }

            return rowView;
        }
    }
}
