/*
 * Stand-in for Fabric Crashlytics (not served by any registry). Crash reporting is a remote
 * service: here the calls only go to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? "Crashlytics" : tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(Log.DEBUG, "Crashlytics", msg);
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }

    public static void setString(String key, String value) {
        Log.d("Crashlytics", key + " = " + value);
    }
}
