/*
 * The height animations share one private ValueAnimator helper. It writes each frame's value into
 * the layout params, requests a layout, and runs an optional end action. The fades use the view's
 * own property animator. Every animation lasts 300 ms. expand and collapse end with the height
 * back at WRAP_CONTENT, so later changes to the content resize the view.
 */
package ru.quavinia.android.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The screens' small animations: panels that unfold and fold, views that fade in and out, and an
 * arrow that turns.
 */
public final class AnimationUtil {

    private static final long DURATION_MS = 300;

    private AnimationUtil() {
    }

    /** Shows the view and unfolds it from 0 to the height its content needs. */
    public static void expand(View view) {
        // Measures at the view's own width, else its parent's, else with no width limit. The
        // height has no limit either, so it measures the full height of the content.
        int width = view.getWidth() > 0 ? view.getWidth()
                : ((View) view.getParent()) != null ? ((View) view.getParent()).getWidth() : 0;
        view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int target = view.getMeasuredHeight();
        // The height is set to 0 before VISIBLE, so the view never shows at full size before the
        // animation starts.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, target, () -> {
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.requestLayout();
        });
    }

    /** Folds the view to no height, then hides it (GONE) and gives back its own height. */
    public static void collapse(View view) {
        // Starts from the current height; a view that already has no height only runs the end
        // step.
        animateHeight(view, view.getHeight(), 0, () -> {
            view.setVisibility(View.GONE);
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.requestLayout();
        });
    }

    /** Resizes the view's height to the given dp. */
    public static void animateHeight(Context context, View view, int heightDp) {
        // There is no end action, so the view keeps a fixed pixel height afterwards.
        animateHeight(view, view.getHeight(), ActivityUtils.dpToPx(context, heightDp), null);
    }

    /** Turns the view to the given angle (degrees, from its original position). */
    public static void rotate(Context context, View view, float degrees) {
        // The angle is absolute, so calling again with the same degrees does not turn the view
        // further.
        view.animate().rotation(degrees).setDuration(DURATION_MS).start();
    }

    /** Fades the view in. */
    public static void show(View view) {
        // Stops a running fade first, and setListener(null) drops the listener that hide set, so a
        // hide in progress does not set GONE after this show.
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION_MS).setListener(null).start();
    }

    /** Fades the view out, then hides it (GONE). */
    public static void hide(View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears its own listener so later animations on this view do not run it. Alpha
                // goes back to 1, so a later plain VISIBLE shows the view opaque.
                view.animate().setListener(null);
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        }).start();
    }

    private static void animateHeight(View view, int from, int to, Runnable end) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(animation -> {
            // Each frame sets a fixed pixel height, overriding WRAP_CONTENT until the end action
            // restores it.
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        if (end != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
        }
        animator.start();
    }
}
