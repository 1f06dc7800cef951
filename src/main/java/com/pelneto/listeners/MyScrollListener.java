/*
 * Scroll listener that adds up vertical deltas into a running distance and hands it to onMoved on
 * every scroll event; dx and the Context are not used.
 */
package com.pelneto.listeners;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports how far a list has been scrolled down from its top (never below 0), so a header can
 * slide away with it.
 */
public abstract class MyScrollListener extends RecyclerView.OnScrollListener
{
    private int distance = 0;

    public MyScrollListener(Context context)
    {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        // Clamped at 0: from 10, a dy of -30 gives 0, not -20, so scrolling back past the top
        // never makes the offset negative.
        distance = Math.max(0, distance + dy);
        onMoved(distance);
    }

    public abstract void onMoved(int distance);
}
