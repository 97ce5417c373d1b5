/*
 * Draws a header at every section-start child except the last one in layout order, and one more
 * sticky header bound to the visible child with the greatest adapter position. It reuses the
 * shared header view, measuring and drawing through the base class, and decides pinning by
 * checking whether the item just before that position starts a section.
 */
package ru.quavinia.android.ui.widget;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SectionItemReverseDecorator<H> extends SectionItemDecorator<H> {

    public SectionItemReverseDecorator(int padding, boolean stickyMode, SectionCallback<H> callback) {
        super(padding, stickyMode, callback);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        header = getHeader(parent);

        int childCount = parent.getChildCount();
        int greatestPosition = -1;
        View greatestChild = null;

        // The last child in layout order is left out here and examined separately below, where it
        // takes part only in the greatest-position check.
        for (int layoutPos = 0; layoutPos < childCount - 1; layoutPos++) {
            final View child = parent.getChildAt(layoutPos);
            final int adapterPos = parent.getChildAdapterPosition(child);

            if (adapterPos != RecyclerView.NO_POSITION && callback.isSectionStart(adapterPos)) {
                callback.bindHeader(adapterPos);

                measureAndLayout(header, parent);
                drawHeader(canvas, child, header, true);
            }

            // Tracks the visible child with the largest adapter position; NO_POSITION is -1, so a
            // child with no known position never wins.
            if (greatestPosition < adapterPos) {
                greatestPosition = adapterPos;
                greatestChild = child;
            }
        }

        if (childCount > 0) {
            final View child = parent.getChildAt(childCount - 1);
            final int adapterPos = parent.getChildAdapterPosition(child);

            if (greatestPosition < adapterPos) {
                greatestPosition = adapterPos;
                greatestChild = child;
            }
        }

        // Still -1 when no child has a known position, for example in an empty list, so no sticky
        // header is drawn.
        if (greatestPosition == RecyclerView.NO_POSITION) {
            return;
        }

        callback.bindHeader(greatestPosition);

        boolean singleSection = true;
        // If the item at greatestPosition - 1 starts a section, the sticky header follows the
        // child's bottom edge instead of staying pinned. For greatestPosition 0 or 1, nextPos is
        // not above 0, so singleSection stays true.
        int nextPos = greatestPosition - 1;

        if (nextPos > 0) {
            singleSection = !callback.isSectionStart(nextPos);
        }

        measureAndLayout(header, parent);
        drawHeader(canvas, greatestChild, header, singleSection);
    }

}
