/*
 * Email settings screen: it sets its title from a string resource and shows a fixed layout, with
 * no other logic.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;

public class EmailSettingsActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.settings_email);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_email);
    }
}
