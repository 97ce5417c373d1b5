/*
 * Stand-in for Google Analytics v4 (its -impl artifact is not served). Analytics is a remote
 * service: trackers are created from their config resource and send nothing.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /** A screen's start and stop, which the service would count as a visit: nothing is sent. */
    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }

    public Tracker newTracker(int configResId) {
        // Only the resource's entry name is kept; the real newTracker reads the tracker's settings
        // from that XML resource.
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
