/*
 * Drives paging for a RecyclerView. onScrolled checks how close the last visible item is to the
 * end and only raises a pending-load flag; the onLoadMore call with the next page number waits for
 * onScrollStateChanged to report that scrolling is idle. The loading flag blocks new requests
 * until the item count grows past the last count seen, which marks the previous page as arrived.
 * Subclasses implement onLoadMore and may override onIdle, onReachTop and onLeaveTop, which fire
 * on scroll-state changes. requestLoad queues a load for the next idle state without any
 * scrolling.
 */
package com.pelneto.activities.ui;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    RecyclerView.LayoutManager layoutManager;
    /**
     * The number of items from the end within which a load is queued; the grid constructors scale
     * it by the span count.
     */
    private int visibleThreshold = 6;
    /**
     * Pre-incremented before each onLoadMore, so the first load asks for page 2.
     */
    private int currentPage = 1;
    private int previousTotal = 0;
    /**
     * Starts true, so nothing is requested until the first batch of items arrives and raises the
     * count.
     */
    private boolean loading = true;
    private boolean loadRequested = false;
    private int startingPage = 1;

    public EndlessScrollListener(LinearLayoutManager linlayout) {
        this.layoutManager = linlayout;
    }

    /**
     * Returns the largest of the per-span last positions; an empty array gives 0.
     */
    public int findMax(int[] lastPositions) {
        int max = 0;
        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            } else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }
        return max;
    }

    public abstract void onLoadMore(int currentPage, int totalItemsCount);

    /**
     * Sets loading to false, so a load can be queued at the next scroll near the end without
     * waiting for the count to grow.
     */
    public void reset() {
        this.loading = false;
        this.currentPage = 1;
        this.previousTotal = 0;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();

        // Each of these layout managers reports its last visible position its own way; any other
        // type leaves the position at 0.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = findMax(lastVisibleItemPositions);
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // A smaller item count means the data was replaced, so paging restarts from startingPage;
        // an empty list waits for new data before anything can be requested.
        if (totalItemCount < previousTotal) {
            currentPage = startingPage;
            previousTotal = totalItemCount;
            if (totalItemCount == 0) loading = true;
        }

        // Growth while loading means the requested page has arrived; the new count becomes the
        // baseline for the next check.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // Example: threshold 6 and 40 items. A last visible position of 35 gives 41 > 40, so a
        // load is queued; 34 gives 40, so it is not.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            loadRequested = true;
        }
    }

    public EndlessScrollListener(GridLayoutManager linlayout) {
        this.layoutManager = linlayout;
        // The threshold is scaled by linlayout.getSpanCount(). For example, 6 × 3 gives 18.
        visibleThreshold = visibleThreshold * linlayout.getSpanCount();
    }

    public void requestLoad() {
        loadRequested = true;
    }

    /**
     * The factor replaces the default of 6. For example, factor 4 with 2 spans gives a threshold
     * of 8.
     */
    public EndlessScrollListener(GridLayoutManager linlayout, int factor) {
        this.layoutManager = linlayout;
        visibleThreshold = factor * linlayout.getSpanCount();
    }

    public void onLeaveTop() {
    }

    public void onIdle() {
    }

    public void onReachTop() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        // A queued request fires once here; loading is set after the call so that no further
        // request is made until the item count grows.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (loadRequested) {
                loadRequested = false;
                onLoadMore(++currentPage, layoutManager.getItemCount());
                loading = true;
                Log.d("feedstuck_5", "cp " + currentPage);
            }
            onIdle();
        }


        // GridLayoutManager is a subclass of LinearLayoutManager, so grids reach this check too. A
        // first completely visible position other than 0, including -1 when no item is fully
        // visible, counts as leaving the top.
        if (layoutManager instanceof LinearLayoutManager) {

            // Layout is a linear layout

            int firstVisibleItemPosition;
            firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();

            if (firstVisibleItemPosition == 0) {
                onReachTop();
            } else {
                onLeaveTop();
            }

        }

    }

}
