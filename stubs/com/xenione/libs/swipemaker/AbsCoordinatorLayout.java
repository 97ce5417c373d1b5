/*
 * Stand-in for xenione's swipe-maker AbsCoordinatorLayout (com.xenione.libs:swipe-maker), which no
 * registry serves. The frame around a SwipeLayout and the views behind it: once laid out, the
 * subclass places its views (doInitialViewsLocation, e.g. the SwipeLayout's anchors), and then
 * hears every move of the SwipeLayouts inside it (onTranslateChange).
 */
package com.xenione.libs.swipemaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class AbsCoordinatorLayout extends FrameLayout implements SwipeLayout.OnTranslateChangeListener {

    private boolean placed;

    public AbsCoordinatorLayout(Context context) {
        super(context);
    }

    public AbsCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void doInitialViewsLocation();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!placed || changed) {
            placed = true;
            doInitialViewsLocation();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof SwipeLayout) {
                    ((SwipeLayout) child).setOnTranslateChangeListener(this);
                }
            }
        }
    }
}
