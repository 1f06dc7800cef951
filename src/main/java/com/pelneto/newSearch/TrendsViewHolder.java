/*
 * Places one `TrendsView` inside the item's `child_card_content` frame and passes it the listener
 * and the data on each bind.
 */
package com.pelneto.newSearch;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;

public class TrendsViewHolder extends RecyclerView.ViewHolder {

    private TrendsView trendsView;
    private com.pelneto.listeners.ResultListener listener;
    private FrameLayout container;

    public TrendsViewHolder(View itemView, Activity activity) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        container = (FrameLayout) itemView.findViewById(R.id.child_card_content);
        setTrendsView(new TrendsView(itemView.getContext(), 0));

    }

    /**
     * Replaces any views already in the frame, so each holder contains exactly one `TrendsView`.
     */
    private void setTrendsView(View trendsView) {
        if (container == null) return;
        if (trendsView == null) return;
        this.trendsView = (TrendsView) trendsView;
        container.removeAllViews();
        container.addView(trendsView);
    }


    public void setListener(com.pelneto.listeners.ResultListener listener) {
        this.listener = listener;
    }


    /**
     * The listener is set first because `bindTrends` rebuilds the adapter and reads the listener
     * at that point.
     */
    public void bind(Object item, int type ) {
        trendsView.setListener(listener);
        trendsView.bindTrends(item, type);
    }

}
