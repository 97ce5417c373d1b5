/*
 * Animates a view's layout height from its height at construction to a target, requesting a new
 * layout on each frame.
 */
package ru.quavinia.android.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeHeightAnimation extends Animation {
    private final int startHeight;
    private final int targetHeight;
    private View view;

    /**
     * The start height is read once here, so the view should already be laid out; an unmeasured
     * view starts from 0.
     */
    public ResizeHeightAnimation(View view, int targetHeight) {
        this.view = view;
        this.startHeight = view.getHeight();
        this.targetHeight = targetHeight;
    }

    private int interpolate(int from, int to, float interpolatedTime) {
        // A linear blend truncated to int. From 0 to 48 at time 0.5 gives 24; from 48 to 0 at 0.25
        // gives 36.
        return (int) (from + (to - from) * interpolatedTime);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final int newHeight = interpolate(startHeight, targetHeight, interpolatedTime);

        // The height is written into the layout params, so the view keeps its final height after
        // the animation ends.
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
