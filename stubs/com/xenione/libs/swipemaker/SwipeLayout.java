/*
 * Stand-in for xenione's swipe-maker SwipeLayout (com.xenione.libs:swipe-maker), which no registry
 * serves. A layout that the user drags sideways between anchor positions: it follows the finger
 * within the anchors, settles on the nearest anchor when let go, and reports each move to its
 * listener (the AbsCoordinatorLayout around it).
 */
package com.xenione.libs.swipemaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.Arrays;

public class SwipeLayout extends FrameLayout {

    public interface OnTranslateChangeListener {
        /**
         * @param globalPercent    where the layout stands between the first and the last anchor (0..1)
         * @param index            the anchor interval it stands in
         * @param relativePercent  where it stands within that interval (0..1)
         */
        void onTranslateChange(float globalPercent, int index, float relativePercent);
    }

    private int[] anchors = {0, 0};
    private OnTranslateChangeListener listener;
    private final int touchSlop;
    private float downX;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The positions (x offsets) the layout may rest at; it moves between the lowest and the highest. */
    public void anchor(Integer... points) {
        anchors = new int[points.length];
        for (int i = 0; i < points.length; i++) {
            anchors[i] = points[i];
        }
        Arrays.sort(anchors);
    }

    public void setOnTranslateChangeListener(OnTranslateChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the layout to x, kept within the anchors. */
    public void translateTo(int x) {
        moveTo(x);
    }

    private void moveTo(float x) {
        int min = anchors[0];
        int max = anchors[anchors.length - 1];
        float position = Math.max(min, Math.min(max, x));
        setTranslationX(position);
        if (listener == null) {
            return;
        }
        float global = max == min ? 0f : (position - min) / (max - min);
        int index = 0;
        while (index < anchors.length - 2 && position > anchors[index + 1]) {
            index++;
        }
        int from = anchors[index];
        int to = anchors[Math.min(index + 1, anchors.length - 1)];
        float relative = to == from ? 0f : (position - from) / (to - from);
        listener.onTranslateChange(global, index, relative);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                startTranslation = getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getRawX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                startTranslation = getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(event.getRawX() - downX) > touchSlop) {
                    dragging = true;
                    moveTo(startTranslation + event.getRawX() - downX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void settle() {
        float position = getTranslationX();
        int nearest = anchors[0];
        for (int anchor : anchors) {
            if (Math.abs(anchor - position) < Math.abs(nearest - position)) {
                nearest = anchor;
            }
        }
        moveTo(nearest);
    }
}
