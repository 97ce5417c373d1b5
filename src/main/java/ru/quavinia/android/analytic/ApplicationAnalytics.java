/*
 * Keeps one Google Analytics tracker built from the analytics_tracker XML with exception reporting
 * on; each call to initTracker replaces the stored tracker.
 */
package ru.quavinia.android.analytic;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ru.quavinia.android.R;

public abstract class ApplicationAnalytics {

    private static Tracker tracker;

    public static void initTracker(Application app) {
        tracker = GoogleAnalytics.getInstance(app)
                .newTracker(R.xml.analytics_tracker);
        tracker.enableExceptionReporting(true);
    }
}
