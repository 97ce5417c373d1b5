/*
 * Shows the search settings screen by supplying a localized title to BaseActivity and inflating a
 * fixed layout; it adds no fragment and reads no intent data.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;

public class SearchSettingsActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.search_settings_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_settings);

    }
}
