/*
 * Computes per-item offsets for a RecyclerView list or grid. Items in one row (vertical) or one
 * column (horizontal) share the spacing evenly across spans, and successive rows or columns get
 * the full spacing between them. Orientation picks which pair of sides carries the cross-axis
 * split, and reverse mirrors which edge receives the full gap. Offsets come only from the adapter
 * position, span count and item count, so the span is derived as position modulo spanCount, which
 * treats every item as taking one span.
 */
package ru.quavinia.android.ui.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanSpacing;
    private int spanCount;
    private int orientation;
    private boolean reverse;
    private boolean includeEdge;

    /**
     * @param spacing     spacing between spans cells
     * @param orientation {@link GridLayoutManager#HORIZONTAL} or {@link GridLayoutManager#VERTICAL}
     * @param spanCount   if non 1 it's grid
     * @param reverse     from last element to first one
     * @param includeEdge spacing between start and first one element
     */
    public SpacesItemDecoration(int spacing, int orientation, int spanCount, boolean reverse, boolean includeEdge) {
        this.spacing = spacing;
        this.orientation = orientation;
        this.spanCount = spanCount;
        this.reverse = reverse;
        this.includeEdge = includeEdge;
        // Per-span share of the spacing, by integer division: spacing 12 with 3 spans gives 4, and
        // spacing 10 with 3 spans gives 3. spanCount must be non-zero or this throws
        // ArithmeticException.
        spanSpacing = spacing / spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int itemCount = adapter == null ? 0 : adapter.getItemCount();
        if (position >= 0) {
            int column = position % spanCount; // item column

            switch (orientation) {
                case GridLayoutManager.HORIZONTAL:
                    if (reverse) {
                        // Reverse split with spacing 12 and 3 spans: column 0 gets top 12 and
                        // bottom 4, column 1 gets 8 and 8, column 2 gets 4 and 12. Neighbouring
                        // gaps sum to 12, and both outer edges get the full 12.
                        outRect.top = spacing - column * spanSpacing;
                        outRect.bottom = (column + 1) * spanSpacing;
                        if (includeEdge && position < spanCount) { // start edge
                            outRect.left = spacing;
                        }
                        outRect.right = spacing;
                    } else {
                        // Forward split with spacing 12 and 3 spans: column 0 gets 0 and 8, column
                        // 1 gets 4 and 4, column 2 gets 8 and 0. Each inner gap is 8 plus 4, which
                        // is 12, and the outer edges get nothing.
                        outRect.top = column * spanSpacing;
                        outRect.bottom = spacing - (column + 1) * spanSpacing;
                        if (includeEdge || position >= spanCount) {
                            outRect.left = spacing;
                        }
                        // True for the last span-sized group of positions, e.g. with 10 items and
                        // 3 spans, positions 7, 8 and 9.
                        if (itemCount - position <= spanCount) { // end edge
                            outRect.right = spacing;
                        }

                    }
                    break;
                case GridLayoutManager.VERTICAL:
                    if (reverse) {
                        outRect.left = spacing - column * spanSpacing;
                        outRect.right = (column + 1) * spanSpacing;
                        if (includeEdge && position < spanCount) {
                            outRect.top = spacing;
                        }
                        outRect.bottom = spacing; // item bottom
                    } else {
                        // The same forward split as the horizontal case, applied to left and
                        // right.
                        outRect.left = column * spanSpacing;
                        outRect.right = spacing - (column + 1) * spanSpacing;
                        // Only rows after the first get a top gap, so the first row sits flush
                        // with the top.
                        if (position >= spanCount) {
                            outRect.top = spacing; // item top
                        }
                    }


                    break;
            }
        } else {
            // Views without an adapter position, such as ones being removed, get zero offsets.
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }

}
