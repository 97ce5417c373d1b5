/*
 * Scroll listener that asks for the next page once the first visible item comes within
 * visibleThreshold of the end of a LinearLayoutManager list; subclasses fetch the page in
 * onLoadMore.
 */
package ru.quavinia.android.adapters;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Utility class for loading items via pagination.
 */
public abstract class ListPaginator extends RecyclerView.OnScrollListener {

    private int currentPage = 1;
    private boolean canLoad = true;
    private int visibleThreshold = 10;
    private int initialPage = 1;

    private LinearLayoutManager layoutManager;

    private int previousItemCount = 0;

    /**
     * @param layoutManager layout manager of the list; must be a LinearLayoutManager.
     */
    public ListPaginator(RecyclerView.LayoutManager layoutManager) {
        // Casts at once, so a manager that is not a LinearLayoutManager fails here with
        // ClassCastException.
        this.layoutManager = (LinearLayoutManager) layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, View view);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // A shrinking count means the list was reset: paging restarts at initialPage, and loading
        // is re-armed only when the list became empty.
        if (totalItemCount < previousItemCount) {
            this.currentPage = this.initialPage;
            this.previousItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.canLoad = true;
            }
        }
        if (canLoad && (totalItemCount > previousItemCount)) {
            canLoad = false;
            previousItemCount = totalItemCount;
        }

        // E.g. when 20 items are first seen, canLoad turns false. Once firstVisibleItem reaches 11
        // (11 + 10 > 20), page 2 is requested and canLoad is re-armed, so no further request fires
        // until the count grows again.
        if (!canLoad && (firstVisibleItem + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, recyclerView);
            canLoad = true;
        }
    }
}
