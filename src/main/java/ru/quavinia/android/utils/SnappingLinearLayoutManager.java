/*
 * A LinearLayoutManager whose smooth scrolls stop with the target item aligned to the start edge.
 * It reports a smooth scroll as running from the request until the user starts dragging.
 * smoothScrollToPosition sets that flag and starts the start-snapping scroller,
 * onScrollStateChanged clears it on a drag, and computeScrollVectorForPosition gives the scroller
 * its direction.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SnappingLinearLayoutManager extends LinearLayoutManager {

    /**
     * SNAP_TO_START on both axes puts the target's top or left edge at the list start, instead of
     * the default alignment that moves the list as little as possible.
     */
    private class TopSnappedSmoothScroller extends LinearSmoothScroller {

        TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
    }

    private boolean smoothScrolling;

    /**
     * Protected, so only subclasses or code in this package can create it.
     */
    protected SnappingLinearLayoutManager() {
        super(null);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        smoothScrolling = true;
        TopSnappedSmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // With no attached children there is no reference position, so null is returned and no
        // direction is given.
        if (getChildCount() == 0) {
            return null;
        }
        final int firstChildPos = getPosition(getChildAt(0));
        // The target is compared with the first attached child. For example, with the first child
        // at 10, target 3 gives -1 and target 10 or more gives 1.
        final int direction = targetPosition < firstChildPos ? -1 : 1;
        if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
            return new PointF(direction, 0);
        } else {
            return new PointF(0, direction);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        // A user drag ends the programmatic-scroll mode that isSmoothScrolling() reports.
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            smoothScrolling = false;
        }
        super.onScrollStateChanged(state);
    }

    /**
     * Returns the flag rather than the scroller's own state: it stays true after a requested
     * scroll finishes, until a drag clears it.
     */
    @Override
    public boolean isSmoothScrolling() {
        return smoothScrolling;
    }
}
