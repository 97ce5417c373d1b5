/*
 * Holds one shared helper bound to a Context; hide cancels its timer and dismisses its progress
 * dialog if either is set.
 */
package ru.quavinia.android.message;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;

public class ProgressManager {
    private static ProgressManager instance = null;
    private Context context = null;
    private ProgressDialog progressDialog = null;
    private Timer timer = null;

    public ProgressManager(Context context) {
        this.context = context;
    }

    /**
     * The context check is by reference; the old instance is replaced without hide being called on
     * it.
     */
    public static ProgressManager getInstance(Context context) {
        // A new instance is created whenever the context changes
        if (instance == null || instance.context != context)
            instance = new ProgressManager(context);
        return instance;
    }

    /**
     * Both fields are nulled after use, so further calls do nothing.
     */
    public void hide() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
