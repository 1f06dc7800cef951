/*
 * Shows a topic suggestion list in a RecyclerView whose rows are either cards or loading rows,
 * where a null entry in the backing list becomes a spinner row. Each card shows a title, an
 * optional description, a letter drawable or network image, and a right-hand icon whose meaning
 * depends on the item's expanded and bookmarked flags. Follow state comes from a per-device,
 * per-topic interests model that is read on every bind. CardHolder toggles that state on tap and
 * reports follow, unfollow and card clicks back to the owning fragment.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.request.RequestOptions;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.CharacterDrawable;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.Language;
import com.pelneto.fragments.SuggestionsFragment;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuggestionsAdapter extends RecyclerView.Adapter {

    /**
     * Backing list indexed by adapter position; a null entry stands for a loading row rather than
     * an item.
     */
    List<BaseFeedItem> items = new ArrayList<>();

    SuggestionsFragment fragment;
    Context context;
    String topic;
    /**
     * Decided once in the constructor, so a later change of network type does not affect which
     * rows load remote images.
     */
    boolean showImages = false;
    ItemClickListener listener;
    /**
     * Tints for the right-hand icon: gray for the default and unfollowed look, primary colour for
     * a followed topic.
     */
    PorterDuffColorFilter grayFilter;
    PorterDuffColorFilter primaryFilter;
    /**
     * Pixel size for 20dp, applied to the follow icon in bookmarked rows.
     */
    int imageSize;

    /**
     * Answers whether a topic title is followed; built from the device id and this adapter's
     * topic.
     */
    MyInterestsModel followManager;

    public SuggestionsAdapter(SuggestionsFragment fragment, String topic) {
        new HashMap<>();
        this.fragment = fragment;
        // The application context is kept for resources and colours, while the fragment's own
        // context is used for network checks and dp conversion.
        this.context = fragment.getContext().getApplicationContext();
        this.topic = topic;
        // The fragment receives card clicks, follow clicks and unfollow (onItemDelete) events from
        // CardHolder.
        this.listener = fragment;

        int grayColor = ContextCompat.getColor(context, R.color.light_gray);
        this.grayFilter = new PorterDuffColorFilter(grayColor,
                PorterDuff.Mode.SRC_ATOP);

        int primaryColor = ContextCompat.getColor(context, R.color.primaryColor);
        this.primaryFilter = new PorterDuffColorFilter(primaryColor,
                PorterDuff.Mode.SRC_ATOP);
        // Stable ids are declared, but getItemId derives them from position, so an id follows a
        // slot rather than an item.
        setHasStableIds(true);

        // Remote images are allowed only on 4G or wifi; on any other connection every card uses
        // its letter drawable.
        showImages = NetworkStatus.getInstance(fragment.getContext()).is4G() ||
                NetworkStatus.getInstance(fragment.getContext()).isWifi();

        initFollowManager();
        imageSize = DimenUtils.dpToPx(fragment.getContext(), 20);
    }

    /**
     * Strips existing null entries (loading rows) before appending, so a trailing spinner
     * disappears when a new page arrives; a null argument leaves the list, spinner included,
     * untouched.
     */
    public void addItems(List<BaseFeedItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (items != null) {
            this.items = nonNullItems();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list with the caller's own list object; a null or empty argument is ignored, so
     * this cannot clear the adapter.
     */
    public void setItems(List<BaseFeedItem> items) {
        if (items != null && !items.isEmpty()) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // Id equals the position, for example position 3 gives id 3.
        return new Integer(position).longValue();
    }

    // null entries are shown as a loading row
    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? 1 : 0;
    }

    /**
     * Called from the constructor; calling it again rebuilds the follow lookup for the same device
     * id and topic.
     */
    public void initFollowManager() {
        this.followManager = MyInterestsModel.forProfile(AppUtils.getDeviceId(), topic);
    }

    /**
     * Builds a new list and leaves items itself unchanged.
     */
    public List<BaseFeedItem> nonNullItems() {
        List<BaseFeedItem> nonNull = new ArrayList<>();
        for (BaseFeedItem feedItem : items) {
            if (feedItem != null) {
                nonNull.add(feedItem);
            }
        }
        return nonNull;
    }

    public BaseFeedItem getItem(int position) {
        return items.get(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 comes from getItemViewType for a non-null item; anything else gets the progress
        // layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.suggestions_list_cards, parent, false);
            holder = new CardHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        // Null for loading rows, but only dereferenced in the CardHolder branch.
        BaseFeedItem currentItem = items.get(position);

        if (_holder instanceof CardHolder) {
            CardHolder holder = (CardHolder) _holder;
            // The subtitle is preferred as the shown title, and the item's title is used only when
            // the subtitle is null or empty.
            String title = currentItem.getSubtitle();
            if(TextUtils.isEmpty(title)) {
                title = currentItem.getTitle();
            }
            boolean darkTheme = SettingsModel.getInstance().getSettings().isDarkTheme();

            holder.titleText.setText(title);
            // The title typeface is chosen by the topic string, while the description below always
            // uses the English code.
            holder.titleText.setTypeface(topic);

            if(!TextUtils.isEmpty(currentItem.getDescription())) {
                holder.subtitleText.setTypeface(Language.ENGLISH.getCode());
                holder.subtitleText.setText(currentItem.getDescription());
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setAlpha(0.8f);
            } else {
                holder.subtitleText.setVisibility(View.GONE);
            }

            // Reset to gray first so a recycled view from a followed row loses the primary tint;
            // only the followed branch sets it again.
            holder.rightImage.setColorFilter(grayFilter);

            // Expanded rows show an arrow with a non-clickable wrapper, bookmarked rows show a
            // follow toggle, and all other rows hide the wrapper.
            if (currentItem.isExpanded()) {
                holder.followWrapper.setVisibility(View.VISIBLE);
                VectorDrawableCompat gradientDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_right_arrow, null);
                holder.rightImage.setImageDrawable(gradientDrawable);
                holder.followWrapper.setClickable(false);
                holder.card.setClickable(true);
            } else if (currentItem.isBookmarked()) {
                holder.followWrapper.setClickable(true);
                holder.card.setClickable(true);
                holder.followWrapper.setVisibility(View.VISIBLE);
                boolean followed = followManager.isTopicFollowed(currentItem.getTitle());
                if (followed) {
                    VectorDrawableCompat gradientDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable
                            .ic_action_following, null);
                    holder.rightImage.setImageDrawable(gradientDrawable);
                    holder.rightImage.setColorFilter(primaryFilter);
                } else {
                    VectorDrawableCompat gradientDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable
                            .ic_action_follow, null);
                    holder.rightImage.setImageDrawable(gradientDrawable);
                }
                // Icon size is forced only in the bookmarked branch; the arrow keeps its layout
                // size.
                holder.rightImage.getLayoutParams().height = imageSize;
                holder.rightImage.getLayoutParams().width = imageSize;
            } else {
                holder.followWrapper.setVisibility(View.GONE);
                holder.followWrapper.setClickable(false);
                holder.card.setClickable(true);
            }

            if (currentItem.isVisible()) {
                holder.videoOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.videoOverlay.setVisibility(View.GONE);
            }

            // The wrapper's tag holds the followed state as a Boolean; it is set on every bind so
            // the cast in onClick always finds a value.
            holder.followWrapper.setTag(followManager.isTopicFollowed(currentItem.getTitle()));

            String imageUrl = currentItem.getSmallImageUrl();

            // TV devices never load remote images and always get the letter drawable.
            if(DeviceProfile.getInstance().isTv()){
                imageUrl = null;
            }
            // An empty or null title shows a blank letter; a title of just "#" keeps the "#".
            char letter = TextUtils.isEmpty(title) ? ' ' : title.charAt(0);
            // A leading "#" is skipped, so "#travel" shows "t".
            if(title != null && title.length() > 1 && title.startsWith("#")){
                letter = title.charAt(1);
            }

            // Only the colour lookup uses this local; position 0 takes the same palette entry as
            // position 5.
            if(position == 0) position = 5;
            CharacterDrawable ld = new CharacterDrawable(String.valueOf(letter), Color.parseColor(ColorPalette.getColorHex(position)));

            // The letter drawable doubles as Glide's placeholder and error image, so a failed load
            // still shows it.
            if (!TextUtils.isEmpty(imageUrl) && showImages) {
                GlideApi.getRequestManager(holder.leftImage.getContext()).load(imageUrl)
                        .apply(new RequestOptions().placeholder(ld).error(ld)).into(holder.leftImage);
            } else {
                holder.leftImage.setImageDrawable(ld);
            }

            holder.card.setBackground(null);

            // The theme setting is read on each bind, so a theme change shows on the next rebind.
            if (darkTheme) {
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.card_text_color_dark));
                holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.list_divider_dark));
            } else {
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.card_text_color_light));
                holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.list_divider_light));
            }
        } else {
            ProgressHolder holder = (ProgressHolder) _holder;
            // Loading rows only need the spinner set indeterminate.
            holder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Listens on both the whole card and the follow wrapper; onClick tells them apart by view id.
     */
    public class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CustomTextView titleText, subtitleText;
        public ImageView leftImage, rightImage, videoOverlay;
        public View divider;
        public ConstraintLayout card;
        public LinearLayout followWrapper;

        public CardHolder(View view) {
            super(view);

            divider = view.findViewById(R.id.list_divider);
            card = view.findViewById(R.id.topicCard);
            card.setOnClickListener(this);
            followWrapper = view.findViewById(R.id.list_right_image_wrapper);
            titleText = view.findViewById(R.id.list_text);
            subtitleText = view.findViewById(R.id.list_sub_text);
            leftImage = view.findViewById(R.id.list_left_image);
            videoOverlay = view.findViewById(R.id.video_image_overlay);

            rightImage = view.findViewById(R.id.list_right_image);
            followWrapper.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                case R.id.list_right_image_wrapper:
                    // When offline, a toast is shown and neither the icon nor the follow state
                    // changes.
                    if (!NetworkStatus.getInstance(fragment.getContext()).isConnected()) {
                        ToastUtils.showSimpleToast(context,
                                ResourceUtils.getLocalizedString(context, R.string.dialog_title_offline));
                        return;
                    }
                    // A true tag means followed: the tap swaps to the follow icon, reports
                    // onItemDelete, tints gray and flips the tag, updating the view in place
                    // without notifying the adapter.
                    if ((boolean) followWrapper.getTag()) {
                        VectorDrawableCompat gradientDrawable =
                                VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_follow,
                                        null);
                        rightImage.setImageDrawable(gradientDrawable);
                        listener.onItemDelete(getAdapterPosition());
                        rightImage.setColorFilter(grayFilter);
                        followWrapper.setTag(false);
                    } else {
                        VectorDrawableCompat gradientDrawable =
                                VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_following,
                                        null);
                        rightImage.setImageDrawable(gradientDrawable);
                        // Mirror of the unfollow path: the following icon, onFollowClick, primary
                        // tint, and a true tag.
                        listener.onFollowClick(getAdapterPosition());
                        rightImage.setColorFilter(primaryFilter);
                        followWrapper.setTag(true);
                    }

                    break;

                case R.id.topicCard:
                    // Card taps forward the current adapter position and the tapped view to the
                    // fragment.
                    listener.onItemClick(getAdapterPosition(), v);
                    break;
            }
        }
    }

    /**
     * Holder for loading rows, created for any view type other than 1.
     */
    public static class ProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }
}
