/*
 * Holds at most one EndlessScrollListener as its scroll listener and swaps it out on each set.
 */
package com.pelneto.activities.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that asks for its next page through one EndlessScrollListener.
 */
public class CustomRecyclerView extends RecyclerView {

    private EndlessScrollListener endlessScrollListener;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Replaces the listener set before, if any. */
    public void setEndlessScrollListener(EndlessScrollListener listener) {
        // Removing the old listener first keeps two listeners from both asking for the next page,
        // and passing null just clears it. EndlessScrollListener must be a
        // RecyclerView.OnScrollListener for these calls to compile.
        if (endlessScrollListener != null) {
            removeOnScrollListener(endlessScrollListener);
        }
        endlessScrollListener = listener;
        if (listener != null) {
            addOnScrollListener(listener);
        }
    }
}
