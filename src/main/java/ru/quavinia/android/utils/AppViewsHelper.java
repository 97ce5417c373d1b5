package ru.quavinia.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the application context for view helpers that run outside an activity.
 */
public class AppViewsHelper {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Runs a screen action on the main thread, after the current event (a tap) has finished. */
    public static void runAction(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
