/*
 * Closes the profile screen's tooltips when the user lifts or drags a finger on the view this
 * listener is attached to.
 */
package ru.quavinia.android.ui.profile;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class TooltipsTouchListener implements View.OnTouchListener {
    final ProfileFragment fragment;

    TooltipsTouchListener(final ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public boolean onTouch(final View abstractView, final MotionEvent motionEvent) {
        // Tooltips close on finger lift or drag; returning false leaves the touch for the view's
        // normal handling.
        if ((motionEvent.getAction() == MotionEvent.ACTION_UP) || (motionEvent.getAction() == MotionEvent.ACTION_MOVE)) {
            // During a drag this runs once for every move event, so it is called many times in a
            // row.
            fragment.hideTooltips();
        }
        return false;
    }
}
