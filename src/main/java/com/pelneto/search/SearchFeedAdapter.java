/*
 * RecyclerView adapter for the interests and search lists. It maps each item to a view type and
 * each type to a holder, and binding hands the host fragment to the holder. Three modes decide the
 * type. A fixed type from the constructor applies to every non-null item except id-less items and
 * the message card. forceDefault makes every non-null item a type 20 search row. Otherwise a
 * BaseFeedItem's id names a section. Null items are progress rows, and with fixed type 9 an empty
 * list is replaced by a single message card.
 */
package com.pelneto.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.adapters.SuggestionsAdapter;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Object> items;
    private String query;
    private MyInterestsFragment host;
    private Activity activity;
    private boolean forceDefault = false;
    /**
     * -1 means no fixed type; only the four-argument constructor sets another value.
     */
    private int fixedViewType = -1;

    public SearchFeedAdapter(MyInterestsFragment host, String query, Activity activity) {

        this.items = new ArrayList<>();
        this.query = query;
        this.host = host;
        this.activity = activity;
    }

    public SearchFeedAdapter(MyInterestsFragment host, String query, Activity activity, int viewType) {

        this.items = new ArrayList<>();
        this.query = query;
        this.host = host;
        this.activity = activity;
        this.fixedViewType = viewType;
    }

    /**
     * Appends only when the list already has entries, so the first batch must go through setItems.
     * Null spinner rows are removed first, and their removal is notified before the insert.
     */
    public void addItems(List<Object> items) {
        if (this.items == null)
            this.items = new ArrayList<>();
        if (ListUtils.isNotEmpty(this.items)) {
            // Example: items [a, b, null] give a count of 3 and an oldSize of 2, so one removal at
            // position 2 is notified and the new items are then inserted from position 2.
            int count = this.items.size();
            this.items = getNonNullItems();
            int oldSize = this.items.size();
            notifyItemRangeRemoved(oldSize, count - oldSize);
            // The incoming list is appended unchanged, so any nulls in it become new progress
            // rows.
            this.items.addAll(items);
            notifyItemRangeInserted(oldSize, items.size());
        }
    }

    /**
     * Fixed type 9 switches to a two-column grid when there is data. An empty or null list shows
     * one message card only when the fixed type is 9; either way the change is notified.
     */
    public void setItems(List<Object> items) {
        if (ListUtils.isNotEmpty(items)) {
            // The grid goes to two columns before the swap; a message card sets it back to one in
            // getItemViewType.
            if (fixedViewType == 9)
                this.host.setSpanCount(2);
            this.items = items;
            notifyDataSetChanged();
        } else {

            // The condition always holds in this branch, so the field takes the empty or null list
            // as given.
            if (ListUtils.isEmpty(items))
                this.items = items;

            // For any other fixed type the list stays empty or null and getItemCount reports 0.
            if (ListUtils.isEmpty(this.items) && fixedViewType == 9) {
                this.items = new ArrayList<>();
                this.items.add(createMessageCardItem());
            }
            notifyDataSetChanged();
        }
    }


    // View types: -1 none, 13 progress, 14 message card, 20 default
    @Override
    public int getItemViewType(int position) {
        if (ListUtils.isEmpty(items))
            return -1;
        Object object = items.get(position);

        // Null entries are the progress placeholders that addItems strips; they map to type 13
        // before any mode is checked.
        if (object == null)
            return 13;

        if (fixedViewType != -1) {
            if (object instanceof BaseFeedItem) {

                BaseFeedItem baseFeedItem = (BaseFeedItem) object;
                // Under a fixed type, a BaseFeedItem without an id maps to -1, which
                // onCreateViewHolder sends to the default TopicViewHolder.
                if (baseFeedItem.getId() == null)
                    return -1;
                if (baseFeedItem.getId().equalsIgnoreCase("messageCard")) {
                    // Querying the message card's type drops the host grid to one column, undoing
                    // the two columns set in setItems.
                    this.host.setSpanCount(1);
                    return 14;
                }
            }
            return fixedViewType;
        }

        // forceDefault is checked after the fixed type, so it has no effect on an adapter built
        // with a fixed type.
        if (this.forceDefault) {
            return 20;
        }
        if (object instanceof BaseFeedItem) {
            BaseFeedItem baseFeedItem = (BaseFeedItem) object;
            String section = baseFeedItem.getId();
            if (StringUtils.isEmpty(section))
                return -1;
            // All four followed sections share type 1, while each suggestions section gets its own
            // type from 2 to 5.
            switch (section) {
                case "followedTopics":
                    return 1;
                case "topicSuggestions":
                    return 2;
                case "sourcesSuggestions":
                    return 3;
                case "followedSources":
                    return 1;
                case "followedPeople":
                    return 1;
                case "peopleSuggestions":
                    return 4;
                case "followedMagazines":
                    return 1;
                case "magazinesSuggestions":
                    return 5;
                case "header":
                    return 7;
                case "messageCard":
                    return 14;
            }
        }
        // Non-BaseFeedItem objects and unknown section ids fall through to type 20.
        return 20;
    }

    public Object createMessageCardItem() {
        BaseFeedItem messageCard = new BaseFeedItem();
        messageCard.setTitle("Search and follow your favourite topics");
        // getItemViewType matches this id to return type 14.
        messageCard.setId("messageCard");
        return messageCard;
    }


    public List<Object> getNonNullItems() {
        List<Object> objects = new ArrayList<>();
        for (Object object : this.items) {
            if (object != null)
                objects.add(object);
        }
        return objects;
    }


    @Override
    public int getItemCount() {
        if (ListUtils.isEmpty(items))
            return 0;
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The common card layout is inflated for every type but used only by types 1 to 5.
        View commonView = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_list_card_view, parent, false);

        switch (viewType) {
            case 9:
                View topicCardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.interests_topics_card, parent, false);
                return new TopicViewHolder2(topicCardView);
            case 20:
                View suggestionsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_suggestions_list_cards, parent, false);
                // Type 20 search rows get the query and activity with the last flag true; types 17
                // and 18 use the same holder class as type 6 but a false flag.
                return new SearchItemViewHolder(suggestionsView, this.query, this.activity, true);
            case 13:
                View progressView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
                return new SuggestionsAdapter.ProgressHolder(progressView);
            case 14:
                View messageCardContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_card_layout, parent, false);
                MessageCardViewHolder messageCardViewHolder = new MessageCardViewHolder(messageCardContainer);
                // The host's activity is passed here so the discover button can open search; a
                // null activity makes taps do nothing.
                messageCardViewHolder.setActivity(this.host.getActivity());
                return messageCardViewHolder;
            case 17:
            case 18:
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_list_cards, parent, false);
                return new SearchResultViewHolder(contentView, this.query, this.activity, false);
            case 1:
                return new FollowedFeedViewHolder(commonView);
            case 2:
            case 3:
            case 4:
            case 5:
                return new SuggestionViewHolder(commonView);
            case 6:
                View sourcesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_list_cards, parent, false);
                return new SearchResultViewHolder(sourcesView, this.query, this.activity, true);
            case 7:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_layout, parent, false);
                return new HeaderViewHolder(headerView);
            // Type -1 and any type not listed above use TopicViewHolder.
            default:
                View allView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_cards, parent, false);
                return new TopicViewHolder(allView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class; search rows receive forceDefault as their toggle or
        // selected state, and only TopicViewHolder2 is given the position.
        if (holder instanceof FollowedFeedViewHolder) {
            ((FollowedFeedViewHolder) holder).setListener(host);
            ((FollowedFeedViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof SuggestionViewHolder) {
            ((SuggestionViewHolder) holder).bindSection(host);
            ((SuggestionViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof TopicViewHolder) {
            ((TopicViewHolder) holder).setListener(host);
            ((TopicViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof SearchItemViewHolder) {
            ((SearchItemViewHolder) holder).onToggle(this.forceDefault);
            ((SearchItemViewHolder) holder).setListener(host);
            ((SearchItemViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof SearchResultViewHolder) {
            ((SearchResultViewHolder) holder).setSelectedState(this.forceDefault);
            ((SearchResultViewHolder) holder).setListener(host);
            ((SearchResultViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof TopicViewHolder2) {
            ((TopicViewHolder2) holder).setListener(host);
            ((TopicViewHolder2) holder).bind(items.get(position), position);
        } else if (holder instanceof MessageCardViewHolder) {
            ((MessageCardViewHolder) holder).bind(items.get(position));
        }
    }

    public void setForceDefault(boolean forceDefault) {
        // Nothing is notified here, so rows already on screen keep their old type until the caller
        // refreshes the adapter.
        this.forceDefault = forceDefault;
    }
}
