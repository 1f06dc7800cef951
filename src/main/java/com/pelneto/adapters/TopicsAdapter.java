/*
 * Displays topics, each with a follow icon, and tracks which ones the user follows. Follow state
 * lives in selectedTopics, keyed by each item's title, while the row text shows its subtitle.
 * onBindViewHolder derives the icon, its color filter and a Boolean tag on the icon from that
 * list. A tap on the card or the icon reads the tag, flips the icon and the list entry, and
 * reports the position to the ItemClickListener.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class TopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<BaseFeedItem> items = new ArrayList<>();
    /**
     * Titles of followed topics; getSelectedTopics hands out this same list.
     */
    List<String> selectedTopics = new ArrayList<>();
    Context context;
    ItemClickListener listener;
    /**
     * Icon edge length in pixels, converted once from 20 dp, e.g. 40 px at density 2.
     */
    int iconSize;
    PorterDuffColorFilter unfollowedFilter;
    PorterDuffColorFilter followedFilter;

    public TopicsAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        // With stable ids on, getItemId returns the position, so an id follows the slot rather
        // than the topic.
        setHasStableIds(true);
        iconSize = com.pelneto.util.DimenUtils.dpToPx(this.context, 20);
        int color = ContextCompat.getColor(this.context, R.color.light_gray);
        // Both filters are built once here and shared by every row: light gray marks unfollowed
        // topics, the primary color marks followed ones.
        unfollowedFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        color = ContextCompat.getColor(this.context, R.color.primaryColor);
        followedFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * A null or empty list is ignored and the current items stay. No notify call happens here, so
     * the caller must refresh the adapter after a change.
     */
    public void setItems(List<BaseFeedItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_item, viewGroup, false);
        TopicViewHolder viewHolder = new TopicViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // Example: position 5 gives id 5.
        return new Integer(position).longValue();
    }

    public List<String> getSelectedTopics() {
        return this.selectedTopics;
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ConstraintLayout topicCard;
        public CustomTextView listText;
        public ImageView rightImage;

        public TopicViewHolder(View itemView) {
            super(itemView);
            topicCard = (ConstraintLayout) itemView.findViewById(R.id.topicCard);
            listText = (CustomTextView) itemView.findViewById(R.id.list_text);
            rightImage = (ImageView) itemView.findViewById(R.id.list_right_image);
            itemView.findViewById(R.id.list_divider);
            topicCard.setOnClickListener(this);
            rightImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The card and the icon toggle the same state. The tag must already hold a Boolean set
            // by onBindViewHolder; a null tag would throw when unboxed.
            switch (v.getId()) {
                case R.id.list_right_image:
                case R.id.topicCard:
                    String topic = items.get(getAdapterPosition()).getTitle();
                    if ((Boolean)rightImage.getTag()) {
                        Drawable icon = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(),
                                R.drawable.ic_action_follow, null);
                        rightImage.setImageDrawable(icon);
                        listener.onItemDeselected(getAdapterPosition());
                        // remove only runs when the title is present in the list.
                        if (selectedTopics.contains(topic)) {
                            selectedTopics.remove(topic);
                        }
                        rightImage.setColorFilter(unfollowedFilter);
                        rightImage.setTag(false);
                    } else {
                        Drawable icon = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(),
                                R.drawable.ic_action_following, null);
                        rightImage.setImageDrawable(icon);
                        listener.onItemSelected(getAdapterPosition());
                        // Adds the title without a duplicate check; after a bind, the tag is false
                        // only when the title is absent.
                        selectedTopics.add(topic);
                        rightImage.setColorFilter(followedFilter);
                        rightImage.setTag(true);
                    }
                    break;
            }
        }
    }

    public BaseFeedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        TopicViewHolder holder = (TopicViewHolder) viewHolder;
        BaseFeedItem currentItem = this.items.get(i);
        holder.listText.setText(currentItem.getSubtitle());
        holder.rightImage.setClickable(true);
        holder.rightImage.setVisibility(View.VISIBLE);
        // A topic counts as followed when its title is in selectedTopics, so the icon state is
        // rebuilt correctly for recycled holders.
        boolean followed = selectedTopics.contains(currentItem.getTitle());
        Drawable icon = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(),
                followed ? R.drawable.ic_action_following : R.drawable.ic_action_follow, null);

        holder.rightImage.setImageDrawable(icon);
        // Fixes the icon at iconSize in both directions by editing the existing layout params.
        holder.rightImage.getLayoutParams().height = iconSize;
        holder.rightImage.getLayoutParams().width = iconSize;
        holder.rightImage.setColorFilter(followed ? followedFilter : unfollowedFilter);
        // Stores the bound state for onClick to read and flip.
        holder.rightImage.setTag(followed);
    }
}
