package com.callezo.library.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once the list is scrolled down to its last row; it asks again only after the
 * number of rows has changed.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    private boolean loading = false;
    /**
     * The count starts at 1, so the first onLoadMore asks for page 2.
     */
    private int currentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int total = layoutManager.getItemCount();
        // A change in the item count marks the last load as arrived. A load that adds no rows
        // leaves loading set, so no further page is asked for.
        if (loading && total != previousTotal) {
            loading = false;
        }
        previousTotal = total;
        // dy > 0 limits this to downward scrolls, and total > 0 keeps an empty list from asking.
        if (!loading && dy > 0 && total > 0 && layoutManager.findLastVisibleItemPosition() >= total - 1) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int currentPage);
}
