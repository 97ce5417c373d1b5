/*
 * Activity base that applies the saved app locale on creation and reports each resumed screen to
 * analytics.
 */
package ru.quavinia.android.ui.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;

/**
 * Base class for all application's activities.
 * <p>
 * Updates the application's locale, if necessary.
 */
public abstract class BasicActivity extends AppCompatActivity {

    private void updateLocale() {
        String locali = ActivityUtils.getLocale(this);
        String settingsLocali = AppPreferences.getInstance().getLocale();
        if (!locali.equals(settingsLocali)) {
            ActivityUtils.setLocale(this, settingsLocali);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the locale is in place before the activity builds its
        // views. The locale is set only when the current one differs from the saved one.
        updateLocale();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.trackActivityScreen(this);
    }
}
