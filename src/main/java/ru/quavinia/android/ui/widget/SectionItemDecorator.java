/*
 * Draws one shared header view over a RecyclerView at section starts and reserves room above those
 * items. In sticky mode it pins the header of the topmost section and pushes it up as the next
 * section arrives. The SectionCallback supplies section boundaries and header ids, creates the
 * single header view once, and rebinds it to each position before it is measured, laid out and
 * drawn. getItemOffsets and onDrawOver share the cached header, so its height at offset time sets
 * the gap above each section, and clearHeader forces a fresh view on next use.
 */
package ru.quavinia.android.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws section headers above items.<br>
 * In sticky mode the header is kept within the visible bounds of its section;
 * otherwise it is drawn right above the first item of the section.
 */
public class SectionItemDecorator<H> extends RecyclerView.ItemDecoration {

    final SectionCallback<H> callback;
    private final boolean stickyMode;

    /**
     * Distance in pixels for top and bottom edges
     */
    private final int padding;

    /**
     * Single view reused for every header; getHeader creates it on first use, and it is rebound
     * per section before each draw.
     */
    View header;


    public SectionItemDecorator(int padding, boolean stickyMode, SectionCallback<H> callback) {
        this.padding = padding;
        this.stickyMode = stickyMode;
        this.callback = callback;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int pos = parent.getChildAdapterPosition(view);
        // Items with no known adapter position, such as ones being removed, get no offset.
        boolean isStickyPoint = pos != RecyclerView.NO_POSITION && callback.isSectionStart(pos);

        if (isStickyPoint) {
            header = getHeader(parent);
            // Leaves room for the header plus padding above and below it; for example, a 40px
            // header with padding 8 gives a top offset of 56. The height comes from the last
            // measure, so it reflects whichever position was bound last.
            outRect.top = header.getHeight() + padding * 2;
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        header = getHeader(parent);
        int childCount = parent.getChildCount();
        final int count;
        if (parent.getAdapter() != null) {
            count = parent.getAdapter().getItemCount();
        } else {
            count = 0;
        }
        H previousHeaderId = null;

        // Children are visited in layout order. A header is drawn for the first visible child and
        // for every child that starts a section or whose header id differs from the previous
        // child's.
        for (int layoutPos = 0; layoutPos < childCount; layoutPos++) {
            final View child = parent.getChildAt(layoutPos);
            final int adapterPos = parent.getChildAdapterPosition(child);

            if (adapterPos != RecyclerView.NO_POSITION) {
                final H headerId = callback.getHeaderId(adapterPos, child);
                // previousHeaderId starts as null, so the first child is skipped only if its own
                // id is null and it is not a section start.
                if (ObjectsCompat.equals(previousHeaderId, headerId) && !callback.isSectionStart(adapterPos)) {
                    continue; /* It's only first item in section*/
                }
                previousHeaderId = headerId;

                callback.bindHeader(adapterPos);

                boolean singleSection = true;
                // Only the top child checks whether the next adapter item has another header id.
                // If it does, singleSection becomes false and the sticky header moves with that
                // child's bottom edge; with a single child there is no such check and the header
                // stays pinned.
                if (layoutPos == 0 && layoutPos != childCount - 1) {
                    int nextPos = adapterPos + 1;
                    if (nextPos < count) {
                        H nextHeaderId = callback.getHeaderId(nextPos, child);
                        if (!nextHeaderId.equals(headerId)) {
                            singleSection = false;
                        }
                    }
                }

                // Measured again after binding because the bound content may change the header's
                // size.
                measureAndLayout(header, parent);
                drawHeader(canvas, child, header, singleSection);
            }
        }

    }

    /**
     * Moves the canvas to the header's top and draws it there. Sticky with one section: child top
     * 200, header 40, padding 8 gives max(8, 152) = 152, and a child top of -2 gives max(8, -50) =
     * 8, so the header stays pinned. When a new section follows, a child bottom of 30 gives min(8,
     * -18) = -18, pushing the header up. Non-sticky mode always places it padding above the child,
     * including the child's translation.
     */
    void drawHeader(Canvas c, View child, View header, boolean singleSection) {
        // save and restore undo the translate, so later drawing on the canvas is not shifted.
        c.save();
        int translationY = Math.round(child.getTranslationY());
        if (stickyMode) {
            final float newY;
            if (singleSection) {
                newY = Math.max(padding, child.getTop() + translationY - header.getHeight() - padding);
            } else {
                newY = Math.min(padding, child.getBottom() + translationY - header.getHeight() - padding);
            }
            c.translate(0, newY);
        } else {
            c.translate(0, child.getTop() + translationY - header.getHeight() - padding);
        }

        header.draw(c);
        c.restore();
    }

    /**
     * Measures the header to the width of the parent and lays it out at the origin.
     *
     * @param header inflated header
     * @param parent recycler view
     */
    protected void measureAndLayout(View header, ViewGroup parent) {
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // Height is UNSPECIFIED so the header takes the height its content needs; the parent's
        // padding is subtracted from both specs.
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(),
                View.MeasureSpec.UNSPECIFIED);

        final int childWidthSpec = ViewGroup
                .getChildMeasureSpec(widthSpec,
                        parent.getPaddingLeft() + parent.getPaddingRight(),
                        header.getLayoutParams().width);
        final int childHeightSpec = ViewGroup
                .getChildMeasureSpec(heightSpec,
                        parent.getPaddingTop() + parent.getPaddingBottom(),
                        header.getLayoutParams().height);

        header.measure(childWidthSpec, childHeightSpec);
        // Laid out at the origin; drawHeader places it by translating the canvas instead.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * Creates and measures the header only on first use or after clearHeader; later calls return
     * the cached view.
     */
    View getHeader(RecyclerView parent) {
        if (header == null) {
            header = callback.createHeaderView(parent);
            measureAndLayout(header, parent);
        }
        return header;
    }

    /**
     * The next getItemOffsets or onDrawOver then asks the callback for a new header view.
     */
    public void clearHeader() {
        header = null;
    }

    public interface SectionCallback<H> {
        boolean isSectionStart(int itemPosition);

        /**
         * Consecutive items with equal ids share one header. Ids are compared with equals, and
         * onDrawOver calls equals on the next item's id, so that id must not be null.
         */
        H getHeaderId(int itemPosition, View view);

        /**
         * Creates views used for measure and draw represent header
         *
         * @param parent recycler view
         * @return header to be optionally measured and drawn
         */
        View createHeaderView(RecyclerView parent);

        /**
         * Binds the header view to the given {@code itemPosition}
         *
         * @param itemPosition adapter position of the item
         */
        void bindHeader(int itemPosition);
    }
}
