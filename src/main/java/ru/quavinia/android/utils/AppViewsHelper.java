package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            hideKeyboard(activity.getCurrentFocus(), null);
        }
    }

    /** Hides the soft keyboard of the view, then runs the action (when there is one). */
    public static void hideKeyboard(View view, Runnable then) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (then != null) {
            then.run();
        }
    }
}
