/*
 * Sets per-item offsets for a GridLayoutManager list so that columns are evenly spaced and each
 * gap between neighbours adds up to spacing. The shorter constructor sets includeLast to true.
 * includeEdge is read only when reverse is set, and EmptySpacesView holders get no offsets at all.
 */
package ru.quavinia.android.ui.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;
    private boolean includeEdge;
    private boolean includeLast;
    private boolean reverse;
    private int orientation;

    public GridSpacesItemDecoration(int spacing, int orientation, int spanCount, boolean reverse, boolean includeEdge) {
        this(spacing, orientation, spanCount, reverse, includeEdge, true);
    }

    public GridSpacesItemDecoration(int spacing, int orientation, int spanCount, boolean reverse, boolean includeEdge, boolean includeLast) {
        this.spacing = spacing;
        this.orientation = orientation;
        this.spanCount = spanCount;
        this.reverse = reverse;
        this.includeEdge = includeEdge;
        this.includeLast = includeLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildViewHolder(view) instanceof EmptySpacesView) {
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = 0;
            outRect.right = 0;
            return;
        }
        // The cast requires a GridLayoutManager. spacePerSlot divides spacing over the columns an
        // item of this span size occupies: spacing 12, spanCount 3 and span size 1 give 3 columns
        // and 4 per slot.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int position = parent.getChildAdapterPosition(view);
        int spannedColumn = spanCount / layoutParams.getSpanSize();
        int spacePerSlot = spacing / spannedColumn;

        if (position >= 0) {
            int column = layoutParams.getSpanIndex();
            switch (orientation) {
                // The horizontal case mirrors the vertical one: top and bottom spread the space
                // within a column, and left separates columns.
                case RecyclerView.HORIZONTAL:
                    if (reverse) {
                        outRect.top = spacing - (column * spacePerSlot);
                        outRect.bottom = (column + 1) * spacePerSlot;
                        if (includeEdge && position < spannedColumn) {
                            outRect.left = spacing;
                        }
                        if (includeLast) {
                            outRect.right = spacing;
                        }
                    } else {
                        outRect.top = (column * spacePerSlot);
                        outRect.bottom = spacing - ((column + 1) * spacePerSlot);
                        if (position >= spannedColumn) {
                            outRect.left = spacing;
                        }
                    }
                    break;
                case RecyclerView.VERTICAL:
                    if (reverse) {
                        // With reverse, the outer edges also get spacing: columns 0, 1 and 2 get
                        // left/right of 12/4, 8/8 and 4/12. The first row gets a top only with
                        // includeEdge, and every item gets a bottom with includeLast.
                        outRect.left = spacing - (column * spacePerSlot);
                        outRect.right = (column + 1) * spacePerSlot;
                        if (includeEdge && position < spannedColumn) {
                            outRect.top = spacing;
                        }
                        if (includeLast) {
                            outRect.bottom = spacing;
                        }
                    } else {
                        // Without reverse, the outer edges get 0 and each inner gap adds up to
                        // spacing: with 4 per slot, columns 0, 1 and 2 get left/right of 0/8, 4/4
                        // and 8/0. Only items after the first spannedColumn positions get a top,
                        // which forms the gap between rows.
                        outRect.left = (column * spacePerSlot);
                        outRect.right = spacing - ((column + 1) * spacePerSlot);
                        if (position >= spannedColumn) {
                            outRect.top = spacing;
                        }
                    }
                    break;
            }
        } else {
            // A negative position means the view has no adapter position, so it gets no offsets.
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }

}
