package ru.quavinia.android.utils;

import android.content.Context;

/**
 * Holds the application context for view helpers that run outside an activity.
 */
public class AppViewsHelper {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
