package ru.quavinia.android.utils;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager whose smooth scrolls align the target item to the start edge.
 */
public class SnappingLinearLayoutManager extends LinearLayoutManager {

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {

        TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int B() {
            return SNAP_TO_START;
        }

        @Override
        protected int z() {
            return SNAP_TO_START;
        }
    }

    private boolean smoothScrolling;

    /**
     * Passes a null context to the parent constructor.
     */
    protected SnappingLinearLayoutManager() {
        super(null);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Marks a programmatic scroll until the user starts dragging.
        smoothScrolling = true;
        TopSnappedSmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.p(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // With no children there is no direction to compute, so null is returned.
        if (U() == 0) {
            return null;
        }
        final int firstChildPos = o0(T(0));
        // Scrolls backward when the target lies before the first attached child, forward
        // otherwise.
        final int direction = targetPosition < firstChildPos ? -1 : 1;
        if (B2() == LinearLayoutManager.HORIZONTAL) {
            return new PointF(direction, 0);
        } else {
            return new PointF(0, direction);
        }
    }

    @Override
    public void m1(int state) {
        // A user drag ends the programmatic-scroll mode that v() reports.
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            smoothScrolling = false;
        }
        super.m1(state);
    }

    @Override
    public boolean v() {
        return smoothScrolling;
    }
}
