/*
 * Draws section headers over a RecyclerView. Each header item among the visible children after the
 * first gets a freshly inflated copy drawn at its top, and the header for the first visible item's
 * section is pinned to the top edge. When the next section's header item reaches the pinned
 * header, the pinned one is drawn just above it, so it appears to be pushed off. Header content,
 * layout choice and section membership all come from the StickyHeaderInterface callback, and
 * header views are inflated, bound and measured again on every draw pass.
 */
package ru.quavinia.android.ui.common;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private StickyHeaderInterface callback;
    /**
     * The parent's left padding, used as the x translation for every header draw, since headers
     * are laid out at x 0.
     */
    private int headerLeft = 0;

    public StickyHeaderItemDecoration(StickyHeaderInterface callback) {
        this.callback = callback;
    }

    public interface StickyHeaderInterface {

        /**
         * @return The position of the header of the given item.
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * Get the layout for a header. Called when the header view is created.
         *
         * @param headerPosition The position of the header
         * @return the layout id
         */
        int getHeaderLayoutId(int headerPosition);

        /**
         * Bind the data for a particular header position. Called when the header
         * is being drawn.
         *
         * @param headerPosition The position of the header
         */
        void bindHeaderData(View header, int headerPosition);

        /**
         * Gets whether an item is a header item.
         */
        boolean isHeader(int itemPosition);
    }

    /**
     * Draw a header at the top of the given view.
     */
    private void drawHeaderAt(Canvas c, View header, View offset) {
        c.save();
        c.translate(headerLeft, offset.getTop());
        header.draw(c);
        c.restore();
    }

    /**
     * Measure and layout the given header
     */
    private void measureHeader(ViewGroup parent, View header) {

        // Width is exactly the parent width, and height is unconstrained so the header takes its
        // own height. getChildMeasureSpec then subtracts the parent's padding and applies the
        // header's layout params.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft()
                + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop()
                + parent.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidth, childHeight);
        // Laid out at 0,0, so its on-screen position comes only from canvas translation in the
        // draw methods.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        headerLeft = parent.getPaddingLeft();
    }

    private View createHeader(int position, RecyclerView parent) {
        int layoutId = callback.getHeaderLayoutId(position);
        // Inflating against the parent without attaching gives the header layout params, which
        // measureHeader reads.
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        callback.bindHeaderData(header, position);
        measureHeader(parent, header);
        return header;
    }

    /**
     * The first argument is the header item inside the list; the second is the detached pinned
     * header laid out at 0,0, so its bottom equals its height. It pushes when the list header's
     * top falls within the pinned band. With both headers 48 tall and the list header's top at 30,
     * its bottom of 78 exceeds 48 and 30 is at most 48, so it pushes.
     */
    private boolean shouldPushHeader(View currentHeader, View newHeader) {
        int newHeaderBottom = newHeader.getBottom();
        int diff = newHeader.getMeasuredHeight() - currentHeader.getHeight();
        int currentHeaderBottom = currentHeader.getTop() > 0
                ? currentHeader.getBottom() + diff
                : currentHeader.getBottom();
        return currentHeaderBottom > newHeaderBottom && (currentHeader.getTop()) <= newHeaderBottom;
    }

    private void drawPushedHeader(Canvas c, View header, View newHeader) {
        c.save();
        // Places the pinned header directly above the incoming one: an incoming top of 30 and a
        // height of 48 draw it at y −18.
        c.translate(headerLeft, newHeader.getTop() - header.getHeight());
        header.draw(c);
        c.restore();
    }

    private void drawStickyHeader(Canvas c, View header) {
        c.save();
        c.translate(headerLeft, 0);
        header.draw(c);
        c.restore();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final int numItems = parent.getChildCount();
        final View firstChild = parent.getChildAt(0);
        // An empty list draws nothing.
        if (firstChild == null) return;

        final int firstChildPosition = parent.getChildAdapterPosition(firstChild);
        if (firstChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        headerLeft = parent.getPaddingLeft();

        View currentOverlayingHeaderView = null;
        int currentHeaderPosition = -1;
        // Walks the children from the last down to index 1, so after the loop the recorded header
        // is the topmost one below the first child. The first child is left for the pinned header.
        for (int i = numItems - 1; i >= 1; i--) {
            final View child = parent.getChildAt(i);
            final int adapterPosition = parent.getChildAdapterPosition(child);

            if (callback.isHeader(adapterPosition)) {
                View header = createHeader(adapterPosition, parent);
                drawHeaderAt(c, header, child);
                currentOverlayingHeaderView = child;
                currentHeaderPosition = adapterPosition;
            }
        }

        int headerPosition = callback.getHeaderPositionForItem(firstChildPosition);
        // Skips the pinned header when its section's header is the one already drawn in the list.
        // This also covers the case where no header item is visible and the callback returns −1.
        if (headerPosition == currentHeaderPosition) {
            return;
        }

        View firstHeader = createHeader(headerPosition, parent);
        // Pushing needs a header item in view; otherwise the header is pinned at the top edge.
        if (currentOverlayingHeaderView != null && shouldPushHeader(currentOverlayingHeaderView, firstHeader))
            drawPushedHeader(c, firstHeader, currentOverlayingHeaderView);
        else
            drawStickyHeader(c, firstHeader);
    }
}
