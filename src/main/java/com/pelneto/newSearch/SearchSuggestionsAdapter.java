/*
 * Shows suggestion rows in a RecyclerView, starting with ten placeholder StringPair rows until
 * setItems swaps in a real list. Every row is inflated from the same card layout and wrapped in a
 * SearchItemViewHolder. Only BaseFeedItem entries are bound and given the click listener, so
 * placeholder rows are left as inflated.
 */
package com.pelneto.newSearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.StringPair;
import com.pelneto.listeners.ResultListener;
import com.pelneto.search.SearchItemViewHolder;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Object> items;
    private ResultListener clickListener;

    public SearchSuggestionsAdapter(Context context) {
        populatePlaceholderItems();
        // Stable ids here are simply positions (see getItemId), so an item that moves gets a
        // different id.
        setHasStableIds(true);
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder options = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        options.setCrossFadeEnabled(true);
        options.build();

    }
    private void populatePlaceholderItems() {
        items = new ArrayList<>();

        // Ten placeholders labelled "Item 0" through "Item 9", with empty second and third fields.
        for (int i = 0; i < 10; i++) {
            StringPair topic = new StringPair("Item " + i,"","");
            items.add(topic);
        }
    }

    public void setItems(List<Object> items) {
        // The list is kept by reference, and notifyDataSetChanged redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_suggestions_list_cards, parent, false);

        return new SearchItemViewHolder(view,null,null,true);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position; position 3 gives id 3.
        return new Integer(position).longValue();
    }

    public void setClickListener(ResultListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (ListUtils.isNotEmpty(items)) {
            // A StringPair placeholder fails this check, so its holder gets neither listener nor
            // data.
            if (items.get(position) instanceof BaseFeedItem) {
                SearchItemViewHolder viewHolder = (SearchItemViewHolder) holder;
                viewHolder.setListener(clickListener);
                viewHolder.bind(items.get(position));
            }

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
