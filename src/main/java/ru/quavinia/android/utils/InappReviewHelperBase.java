/*
 * Holds an activity and a listener for in-app review requests. requestReview and the listener
 * interface are empty here, so calling it does nothing.
 */
package ru.quavinia.android.utils;

import android.app.Activity;

public class InappReviewHelperBase {
    public static final String TAG = InappReviewHelperBase.class.toString();
    InappReviewListener listener;
    Activity activity;

    public InappReviewHelperBase(Activity activity, InappReviewListener listener) {
        super();
        this.activity = activity;
        this.listener = listener;
    }
    public interface InappReviewListener {
    }

    public void requestReview() {
    }
}
