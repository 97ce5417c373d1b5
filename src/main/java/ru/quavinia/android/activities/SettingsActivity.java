package ru.quavinia.android.activities;

import android.os.Bundle;

import com.dating.mylove.R;

/**
 * Settings screen with the navigation drawer. It sets only the title and the layout.
 */
public class SettingsActivity extends NavigationDrawerActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.page_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so the drawer base class is initialised first.
        setContentView(R.layout.activity_settings);

    }
}
