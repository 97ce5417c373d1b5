/*
 * Applies the activity's system bar appearance once, just before the root view's next draw, when
 * the view is laid out.
 */
package ru.quavinia.android.ui;

import android.view.View;
import android.view.ViewTreeObserver;

class SystemBarsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final AppWebActivity activity;
    final View val$rootView;

    SystemBarsPreDrawListener(AppWebActivity appWebActivity, View view) {
        this.activity = appWebActivity;
        this.val$rootView = view;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public boolean onPreDraw() {
        // Removing the listener first makes it one-shot. Returning true lets this draw go ahead.
        this.val$rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        AppWebActivity.callApplySystemBarAppearance(this.activity, this.val$rootView);
        return true;
    }
}
