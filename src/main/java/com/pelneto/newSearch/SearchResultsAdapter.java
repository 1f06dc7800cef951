/*
 * RecyclerView adapter for the topic search list, holding a mixed list of objects. getItemViewType
 * maps each BaseFeedItem to a view type from its title marker ("messageCard", "trends", "heading",
 * "interests" or any other title), and onCreateViewHolder inflates the layout for that type.
 * onBindViewHolder dispatches on the holder class and gives each holder the fragment as its
 * listener. While the loading flag is set through setLoading, every row except "trends" becomes a
 * search item row drawn in loading state.
 */
package com.pelneto.newSearch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.search.MessageCardViewHolder;
import com.pelneto.search.SearchItemViewHolder;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private String query;
    private List<Object> items = new ArrayList<>();
    private boolean loading = false;
    private TopicSearchFragment fragment;
    private Activity activity;

    public SearchResultsAdapter(TopicSearchFragment fragment, String query, Activity activity) {
        this.query = query;
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * A non-empty list replaces the current one and refreshes the view. An empty or null list
     * clears it: items becomes a new empty list and a refresh is posted.
     */
    public void setItems(List<Object> items) {

        if (ListUtils.isNotEmpty(items)) {
            this.items = items;
            notifyDataSetChanged();
        } else {
            if (ListUtils.isEmpty(items)) {
                this.items = items;
            }
            if (ListUtils.isEmpty(this.items)) {
                this.items = new ArrayList<>();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            // Type 1 (rows while loading) and type 4 ("heading") share the search item layout.
            case 1:
            case 4:

                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_suggestions_list_cards, parent, false);
                return new SearchItemViewHolder(itemView, this.query, this.activity, true);
            case 2:

                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.interests_topics_card, parent, false);
                return new TopicViewHolder(itemView);

            case 3:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.parent_list_card_view, parent, false);
                return new TrendsViewHolder(itemView, this.activity);
            // The default case covers type 0 ("messageCard") and type -1 (null, blank-titled or
            // non-BaseFeedItem rows), so any unrecognised row is drawn as a message card.
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_card_layout, parent, false);
                MessageCardViewHolder messageCardViewHolder =
                        new MessageCardViewHolder(itemView);
                messageCardViewHolder.setActivity(fragment.getActivity());
                return messageCardViewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // An empty list gives -1, the message card type.
        if (ListUtils.isEmpty(this.items)) {
            return -1;
        }

        Object feedItem =  this.items.get(position);
        if (feedItem  == null) {
            return -1;
        }


        if (feedItem instanceof BaseFeedItem) {
            BaseFeedItem dataItem = (BaseFeedItem)feedItem;

            String title = dataItem.getTitle();
            // The loading check comes before the blank-title check, so while loading even a row
            // with a blank title gets type 1; a "trends" row keeps type 3 either way.
            if (isLoading() && (!"trends".equalsIgnoreCase(title))) {
                return 1;
            } else {
                if (StringUtils.isBlank(title)) {
                    return -1;
                }

                if ("messageCard".equalsIgnoreCase(title)) {
                    return 0;
                }

                if ("trends".equalsIgnoreCase(title)) {
                    return 3;
                }

                if ("heading".equalsIgnoreCase(title)) {
                    return 4;
                }

                // "interests" and any other non-blank title both map to type 2, the topic row.
                if ("interests".equalsIgnoreCase(title)) {
                   return 2;
                }

                return 2;
            }

        } else {
            return -1;
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so they shift when rows move.
        return position;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (ListUtils.isEmpty(this.items)) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // SearchItemViewHolder reads the loading flag at bind time, so changing it shows only
        // after rows are bound again.
        if (holder instanceof TrendsViewHolder) {
            ((TrendsViewHolder)holder).setListener(fragment);

            ((TrendsViewHolder)holder).bind(items.get(position), position);
        } else if (holder instanceof TopicViewHolder) {
            ((TopicViewHolder)holder).setListener(fragment);

            ((TopicViewHolder)holder).bind(items.get(position), position);
        } else if (holder instanceof TopicCardHolder) {
            ((TopicCardHolder)holder).setListener(fragment);

            ((TopicCardHolder)holder).bind(items.get(position));
        } else if (holder instanceof SearchItemViewHolder) {
            ((SearchItemViewHolder)holder).setLoading(this.loading);
            ((SearchItemViewHolder) holder).setListener(fragment);
            ((SearchItemViewHolder) holder).bind(items.get(position));

        } else if (holder instanceof MessageCardViewHolder) {
            ((MessageCardViewHolder)holder).bind(items.get(position));
        }
    }

    /**
     * Nothing is refreshed here; view types and loading state change only after the caller
     * refreshes the adapter.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
