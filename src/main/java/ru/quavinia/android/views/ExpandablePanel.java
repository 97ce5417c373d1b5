/*
 * Adds a collapsible section to a vertical-capable LinearLayout: XML attributes name a handle
 * child and a content child, and tapping the handle animates the content's height between a
 * collapsed height and its full natural height. The constructor reads the attributes and requires
 * both ids, and onFinishInflate resolves the two children and starts the content at the collapsed
 * height. onMeasure records the content's natural height on every pass and hides the handle when
 * there is nothing to expand. The click handler and expand() both build an ExpandAnimation, tell
 * the listener, and post the animation to the main thread.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import ru.quavinia.android.R;

public class ExpandablePanel extends LinearLayout {
    private final int contentId;

    private final int handleId;

    private View handleView;

    private View contentView;

    /**
     * This flag decides the toggle direction on each handle click; only PanelToggler flips it.
     */
    private boolean expanded = false;

    private int collapsedHeight = 0;

    /**
     * This is the content's unconstrained height from the latest measure pass, and it is the
     * target when expanding.
     */
    private int contentHeight = 0;

    private int animationDuration = 0;

    /**
     * Starts as a no-op listener, so the calls to onExpand and onCollapse need no null check.
     */
    private OnExpandListener expandListener = new DefaultOnExpandListener();

    /**
     * Keeps contentHeight from the measure pass before the latest one, and expand() animates from
     * it.
     */
    private int lastContentHeight = 0;
    private Handler second;

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandablePanel, 0, 0);

        // The raw indices are positions inside R.styleable.ExpandablePanel: 1 is the collapsed
        // height (default 0 px) and 0 is the duration (default 500 ms).
        collapsedHeight = (int) styledAttrs
                .getDimension(1, 0.0f);
        animationDuration = styledAttrs.getInteger(
                0, 500);

        // Index 3 is the handle id and index 2 is the content id; a missing id of either kind
        // makes inflation fail with IllegalArgumentException.
        handleId = styledAttrs.getResourceId(3, 0);
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer "
                    + "to a valid child.");
        }

        contentId = styledAttrs.getResourceId(2, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer "
                    + "to a valid child.");
        }

        styledAttrs.recycle();
        second = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handleView = findViewById(handleId);
        if (handleView == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an"
                    + " existing child.");
        }

        contentView = findViewById(contentId);
        if (contentView == null) {
            throw new IllegalArgumentException("The content attribute must refer to an"
                    + " existing child.");
        }

        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Content starts collapsed; onMeasure still measures its full height separately.
        layoutParams.height = collapsedHeight;
        contentView.setLayoutParams(layoutParams);
        handleView.setOnClickListener(new PanelToggler());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with an UNSPECIFIED height spec gives the content's full natural height,
        // ignoring its current animated or collapsed layout height.
        contentView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        lastContentHeight = contentHeight;
        contentHeight = contentView.getMeasuredHeight();

        // When the content is shorter than the collapsed height there is nothing to reveal, so the
        // handle is removed from layout.
        if (contentHeight < collapsedHeight) {
            handleView.setVisibility(View.GONE);
        } else {
            handleView.setVisibility(View.VISIBLE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



    public boolean getIsExpanded() {
        return expanded;
    }

    public void expand() {
        // The animation runs from the previous measured full height to the current one. For
        // example, content that grew from 200 to 260 px animates 200 to 260, and expanded stays as
        // it is.
        ExpandAnimation expandAnimation = new ExpandAnimation(lastContentHeight, contentHeight);

        expandListener.onExpand(handleView, contentView);
        expandAnimation.setDuration(animationDuration);
        // Posting to the main looper starts the animation on the UI thread; clearAnimation first
        // stops any animation still running.
        second.post(new Runnable() {
            @Override
            public void run() {
                contentView.clearAnimation();
                contentView.startAnimation(expandAnimation);
            }
        });
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
    }

    public void setOnExpandListener(
            OnExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public interface OnExpandListener {
        void onExpand(View handle, View content);

        void onCollapse(View handle, View content);
    }

    private class ExpandAnimation extends Animation {
        private final int heightDelta;
        private final int fromHeight;

        public ExpandAnimation(int fromHeight, int toHeight) {
            this.fromHeight = fromHeight;
            heightDelta = toHeight - fromHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation)
        {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            // Interpolates the layout height linearly. For example, from 40 to 200 px at
            // interpolated time 0.5 this gives 40 + 160 × 0.5 = 120 px.
            layoutParams.height = (int) (
                    fromHeight + heightDelta * interpolatedTime
            );
            contentView.setLayoutParams(layoutParams);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private class PanelToggler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Animation animation = null;
            if (expanded) {
                // When expanded, the content animates from full height down to collapsed;
                // otherwise it animates up from collapsed to full.
                animation = new ExpandAnimation(contentHeight, collapsedHeight);

                expandListener.onCollapse(handleView, contentView);
            } else {

                animation = new ExpandAnimation(collapsedHeight, contentHeight);
                expandListener.onExpand(handleView, contentView);
            }
            animation.setDuration(animationDuration);
            Animation finalAnimation = animation;
            second.post(new Runnable() {
                @Override
                public void run() {
                    contentView.clearAnimation();
                    contentView.startAnimation(finalAnimation);
                }
            });

            // The flag flips right away, before the posted animation runs, so a second tap during
            // an animation starts the opposite one from its endpoint.
            expanded = !expanded;
        }
    }

    private static class DefaultOnExpandListener implements OnExpandListener {
        @Override
        public void onExpand(View handle, View content) {
        }

        @Override
        public void onCollapse(View handle, View content) {
        }
    }
}
