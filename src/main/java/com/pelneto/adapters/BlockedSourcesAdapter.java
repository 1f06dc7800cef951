/*
 * Lists blocked news sources in a RecyclerView, or a single message card when there are none. It
 * reuses the blocked-people row layout, showing a source image in place of the circular avatar.
 * setItems swaps an empty list for a fresh one holding a placeholder item and raises
 * showingMessageCard, which makes position 0 report view type 1, so onCreateViewHolder builds the
 * card instead of inflating a row. Type 0 rows show the item's subtitle and title, load its small
 * image through Glide and take their colors from applyTheme. Taps on a row or its remove button
 * reach the fragment as BlockListener calls.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.pelneto.R;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.BlockListener;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.views.FeedCardView;
import com.pelneto.views.MessageCardView6;

import java.util.ArrayList;
import java.util.List;

public class BlockedSourcesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * After setItems this is either the caller's list itself or a new list whose only element is
     * the placeholder.
     */
    private List<BaseFeedItem> items = new ArrayList<BaseFeedItem>();
    Context context;
    BlockListener listener;
    /**
     * Set only while the placeholder sits at index 0; cleared once a non-empty list arrives.
     */
    boolean showingMessageCard = false;

    /**
     * Requires a fragment that has a context and implements BlockListener; otherwise the cast
     * throws ClassCastException.
     */
    public BlockedSourcesAdapter(Fragment fragment) {
        this.context = fragment.getContext().getApplicationContext();
        this.listener = (BlockListener) fragment;
    }

    /**
     * The placeholder is marked by its title, but rendering keys off showingMessageCard, and
     * onBindViewHolder never reads this item.
     */
    private void addMessageCard() {
        BaseFeedItem feedItem = new BaseFeedItem();
        feedItem.setTitle("message_card");
        this.items.add(0, feedItem);
    }

    /**
     * Example: an empty list gives one item, getItemCount 1 and the card; a later list of four
     * sources gives four rows and clears the flag. The caller's list is kept by reference, not
     * copied, and a full notifyDataSetChanged follows either way.
     */
    public void setItems(List<BaseFeedItem> items) {
        this.items = items;
        if(ListUtils.isEmpty(items)) {
            this.items = new ArrayList<>();
            addMessageCard();
            showingMessageCard = true;
        } else if(showingMessageCard) {
            showingMessageCard = false;
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        SourceViewHolder holder = null;
        View itemView = null;
        switch(viewType) {
            case 0:
                itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.blockitem, viewGroup, false);
                holder = new SourceViewHolder(itemView);
                break;
            case 1:
                itemView = createMessageCard();
                holder = new SourceViewHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return System.currentTimeMillis();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be type 1, and only while the card is showing.
        return (position == 0 && showingMessageCard)? 1:0;
    }


    /**
     * Reads the blocked_source string and themes the card from the isFullScreen setting at
     * creation time. The card is bound here once, so onBindViewHolder leaves type 1 untouched.
     */
    public View createMessageCard() {
        String message = context.getString(R.string.blocked_source);
        MessageCardView6 cardView = DimenUtils.createMessageCard(context,
                MessageCardView6.CardType.MESSAGE_CARD, message, null, null);
        cardView.setNightMode(SettingsModel.getInstance().getSettings().isFullScreen());
        cardView.bindData();
        return cardView;
    }

    public List<BaseFeedItem> getItems() {
        return this.items;
    }

    public BaseFeedItem getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                SourceViewHolder personViewHolder = (SourceViewHolder) holder;
                BaseFeedItem item = this.items.get(position);
                String name = item.getSubtitle();
                personViewHolder.nameView.setText(name);
                personViewHolder.nameView.setAllCaps(false);

                name = item.getTitle();
                personViewHolder.userIdView.setText(name);
                // No request is made when the small image URL is null. Otherwise Glide shows the
                // news source icon while loading and on error, then cross-fades over 300 ms.
                if (item.getSmallImageUrl() != null) {
                    String url = item.getSmallImageUrl();
                    GlideApi.getRequestManager(personViewHolder.sourceImage.getContext())
                            .load(url)
                            .apply(new RequestOptions().placeholder(R.drawable.ic_news_source_icon)
                                    .error(R.drawable.ic_news_source_icon))
                            .transition(DrawableTransitionOptions.withCrossFade(300))
                            .into(personViewHolder.sourceImage);
                }
                // Applied on each bind so rows pick up the current isFullScreen setting.
                applyTheme(personViewHolder);
                break;

            case 1:
                break;
        }
    }

    /**
     * Chooses night or day colors from the isFullScreen setting. It expects a row holder, since
     * removeButton, itemContainer and profilePicture are used without null checks.
     */
    public void applyTheme(SourceViewHolder friendViewHolder) {
        boolean isNightMode;
        int userNameColor;
        int userIdColor;
        int imageFilterColor;
        int itemContainerColor;
        int imageBorderColor;

        isNightMode = SettingsModel.getInstance().getSettings().isFullScreen();

        if (isNightMode) {
            userNameColor = R.color.userName_night_text;
            userIdColor = R.color.userId_night_text;
            imageFilterColor = R.color.White;
            itemContainerColor = R.color.recycle_bg_dark;
            imageBorderColor = R.color.list_divider_dark;
        } else {
            userNameColor = R.color.userName_text;
            userIdColor = R.color.userId_text;
            imageFilterColor = R.color.about_us_textColor;
            itemContainerColor = R.color.recycle_bg_white;
            imageBorderColor = R.color.list_divider_light;
        }

        friendViewHolder.nameView.setTextColor(ContextCompat.getColor(context, userNameColor));
        friendViewHolder.userIdView.setTextColor(ContextCompat.getColor(context, userIdColor));

        PorterDuffColorFilter filter =
                new PorterDuffColorFilter(ContextCompat.getColor(context, imageFilterColor), PorterDuff.Mode.SRC_ATOP);
        friendViewHolder.removeButton.setColorFilter(filter);
        // Drops the layout's background drawable so that only the plain color set next remains.
        friendViewHolder.itemContainer.setBackground(null);
        friendViewHolder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, itemContainerColor));
        friendViewHolder.profilePicture.setBorderColor(ContextCompat.getColor(context, imageBorderColor));
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Wraps both rows and the message card; each listener registration and visibility change is
     * guarded by a null check for views the card may lack.
     */
    public class SourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView sourceImage;
        public CircleImageView profilePicture;
        public TextView nameView;
        public TextView userIdView;
        public ImageView removeButton;
        public LinearLayout itemContainer;

        public SourceViewHolder(View itemView) {
            super(itemView);
            sourceImage = (ImageView) itemView.findViewById(R.id.source_image);
            profilePicture = (CircleImageView) itemView.findViewById(R.id.friendsProfilePicture);
            nameView = (CustomTextView) itemView.findViewById(R.id.tvName);
            userIdView = (CustomTextView) itemView.findViewById(R.id.userId);
            LinearLayout error = (LinearLayout) itemView.findViewById(R.id.error);
            removeButton = (ImageView) itemView.findViewById(R.id.remove);
            if(removeButton != null) {
                removeButton.setOnClickListener(this);
            }
            LinearLayout userWrapper = (LinearLayout) itemView.findViewById(R.id.user_wrpper);
            if(userWrapper != null) {
                userWrapper.setOnClickListener(this);
            }

            itemContainer = (LinearLayout) itemView.findViewById(R.id.friend_item_container);

            // The row layout is shared with blocked people, so the circular avatar is hidden and
            // the source image is shown in its place.
            if(profilePicture != null) {
                profilePicture.setVisibility(View.GONE);
            }
            if(sourceImage != null) {
                sourceImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // May be RecyclerView.NO_POSITION (-1) if the holder is not bound when tapped; the
            // value reaches the listener unchanged.
            int position = getAdapterPosition();
            switch(id) {
                case R.id.user_wrpper:
                    listener.onItemClicked(position, v);
                    break;
                case R.id.remove:
                    // Passes false as the new block state. The list here is unchanged until the
                    // listener calls setItems.
                    listener.onBlockStateChanged(position, false);
                    break;
            }
        }
    }
}
