/*
 * Lets a LinearLayout feed every touch to a GestureDetector before its children see it. A listener
 * that also implements the nested interface gets raw move and up events too. dispatchTouchEvent
 * passes the event to the children only when no gesture callback claimed it, and until
 * setOnGestureListener runs, all touches go straight to the children.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class GestureLayout extends LinearLayout
{
    public interface OnGestureListener extends GestureDetector.OnGestureListener
    {
        boolean onTouchUp(MotionEvent e);
        boolean onTouchMove(MotionEvent e);
    }

    private GestureDetector gestureDetector = null;
    private GestureDetector.OnGestureListener gestureListener = null;

    public GestureLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        boolean handledEvent = false;

        if (gestureDetector != null)
        {
            // Move events reach onTouchMove before the detector sees them, whatever the detector
            // then decides.
            if (gestureListener instanceof OnGestureListener && event.getAction() == MotionEvent.ACTION_MOVE)
                handledEvent |= ((OnGestureListener) gestureListener).onTouchMove(event);

            handledEvent |= gestureDetector.onTouchEvent(event);

            // onTouchUp runs only for an up event that neither onTouchMove nor the detector
            // claimed.
            if (gestureListener instanceof OnGestureListener && handledEvent == false && event.getAction() == MotionEvent.ACTION_UP)
                handledEvent |= ((OnGestureListener) gestureListener).onTouchUp(event);
        }

        // Children see the event only when no gesture callback returned true, so a claimed gesture
        // is never also delivered to them.
        if (handledEvent == false)
            handledEvent |= super.dispatchTouchEvent(event);

        return handledEvent;
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener listener)
    {
        this.gestureListener = listener;
        // A new detector is built on every call, so replacing the listener also drops any gesture
        // state the old detector held.
        this.gestureDetector = new GestureDetector(getContext(), gestureListener);
    }
}
