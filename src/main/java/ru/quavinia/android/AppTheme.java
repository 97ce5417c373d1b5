/*
 * Lazily creates one shared instance, always as an AppThemeImpl, and acts as the factory for the
 * search and sympathy screen fragments; the search fragment is built with the given activity.
 */
package ru.quavinia.android;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ru.quavinia.android.ui.search.SearchFragment;
import ru.quavinia.android.ui.sympathy.SympathyFragment;

public class AppTheme {
    private static AppTheme instance;

    public static AppTheme getInstance() {
        if (instance == null) {
            instance = new AppThemeImpl();
        }
        return instance;
    }

    public Fragment createSearchFragment(Activity activity) {
        return SearchFragment.newInstance(activity);
    }

    public Fragment createSympathyFragment() {
        return new SympathyFragment();
    }
}
