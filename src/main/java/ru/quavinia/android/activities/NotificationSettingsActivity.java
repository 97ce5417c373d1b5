/*
 * Notification settings screen on the other base activity: it gives a title and sets a fixed
 * layout.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BaseActivity;

public class NotificationSettingsActivity extends BaseActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_notification);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notifications);
    }
}
