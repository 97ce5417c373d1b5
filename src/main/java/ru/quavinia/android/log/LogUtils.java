/*
 * Writes a caught throwable to the error log under one fixed tag and records it with Crashlytics
 * as a non-fatal. The keyed variant sets a Crashlytics custom key first. Custom keys persist, so
 * that key also goes with later reports until it is set again.
 */
package ru.quavinia.android.log;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Errors that the screens catch and go on from: written to the log and reported to Crashlytics
 * as non-fatal.
 */
public final class LogUtils {

    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "handled exception", throwable);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    /** The key and value go with the report (e.g. "error" = "network"), for sorting the reports. */
    public static void logExceptionWithString(Throwable throwable, String key, String value) {
        Log.e(TAG, key + ": " + value, throwable);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // The value is passed through String.valueOf, so a null value is recorded as the text
        // "null".
        crashlytics.setCustomKey(key, String.valueOf(value));
        crashlytics.recordException(throwable);
    }
}
