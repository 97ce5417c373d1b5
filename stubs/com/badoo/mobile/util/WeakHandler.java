/*
 * Stand-in for Badoo's WeakHandler (com.badoo.mobile:android-weak-handler, not served): a
 * Handler on the creating thread's looper whose posted work can all be dropped at once, as a
 * screen does when its view goes.
 */
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

public class WeakHandler {

    /**
     * This Handler holds posted runnables strongly, unlike Badoo's WeakHandler, which keeps them
     * through weak references.
     */
    private final Handler handler;

    public WeakHandler() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public final boolean post(Runnable r) {
        return handler.post(r);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    /** With a null token, everything posted is dropped. */
    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
