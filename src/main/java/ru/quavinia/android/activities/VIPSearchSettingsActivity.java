/*
 * Opens the VIP search settings editor, passing the SearchSettings parcelable from the "settings"
 * extra into VIPSearchSettingsFragment.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.VIPSearchSettingsFragment;
import ru.quavinia.android.object.SearchSettings;

public class VIPSearchSettingsActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.vip_search_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_search_settings);
        Intent intent = getIntent();
        // The explicit type argument makes getParcelableExtra return SearchSettings. An absent
        // extra gives the fragment null, and the fragment is replaced again on recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(ru.quavinia.android.R.id.content, VIPSearchSettingsFragment.newInstance(intent.<SearchSettings>getParcelableExtra("settings")))
                .commit();
    }
}
