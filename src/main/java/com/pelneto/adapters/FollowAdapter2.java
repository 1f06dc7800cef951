/*
 * Lists followers as rows showing a name, an @id and an avatar. When the list is empty it shows
 * instead a single message card that gives the empty text, or a retry prompt when offline.
 * setFollowers and setItemsWithIds replace the list and set the showMessageCard flag, which
 * getItemViewType applies to every row. onCreateViewHolder then inflates a friend row for type 1
 * or builds the message card for type 2. Each profile gets a random UUID if it lacks one, and
 * getItemId uses that UUID so ids stay stable as rows move. Row taps reach the fragment through
 * BlockListener.onUserClick with the adapter position.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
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
import com.pelneto.data.FeedResult;
import com.pelneto.data.UserProfile;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.BlockListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.views.FeedCardView;
import com.pelneto.views.MessageCardView6;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FollowAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;

    /**
     * Replaced as a whole by setItemsWithIds; when the given list is empty it holds only the
     * placeholder message card.
     */
    private List<UserProfile> items = new ArrayList<UserProfile>();
    BlockListener listener;

    /**
     * Extra profiles collected by addItems; the rows shown come only from items.
     */
    FeedResult pendingCards = new FeedResult();

    List<String> userIds = new ArrayList<String>();

    MessageCardView6.MessageCardListener messageCardHandler;

    /**
     * Set by setItemsWithIds: true after an empty list, false after a non-empty one.
     */
    boolean showMessageCard = false;

    /**
     * Selects the friends-specific empty text in the message card.
     */
    boolean isMzFollowers = false;

    /**
     * The fragment must implement both BlockListener and MessageCardView6.MessageCardListener, or
     * a cast throws ClassCastException.
     */
    public FollowAdapter2(Fragment fragment, boolean isMzFollowers) {
        this.isMzFollowers = isMzFollowers;
        context = fragment.getContext();
        listener = (BlockListener) fragment;
        messageCardHandler = (MessageCardView6.MessageCardListener) fragment;
        setHasStableIds(true);
    }

    /**
     * Placeholder profile at index 0 whose only set field is its type; type 2 rows bind nothing,
     * so none of its other fields are read.
     */
    private void addMessageCard() {
        UserProfile messageCard = new UserProfile();
        messageCard.setType("message_card");
        items.add(0, messageCard);
    }

    public void setFollowers(List<UserProfile> itemList, List<String> userIds) {
        this.userIds = userIds;
        setItemsWithIds(itemList);
    }

    /**
     * A null or empty list becomes a fresh list holding only the placeholder; a non-empty list is
     * stored as the same object.
     */
    public void setItemsWithIds(List<UserProfile> appItems) {
        items = appItems;
        if(ListUtils.isEmpty(appItems)) {
            items = new ArrayList<>();
        }

        // The flag is reset before the empty check, so refilling after an empty state switches the
        // rows back to type 1.
        if(ListUtils.isNotEmpty(appItems) && showMessageCard) {
            showMessageCard = false;
        }

        if(ListUtils.isEmpty(appItems)) {
            addMessageCard();
            showMessageCard = true;
        } else {
            items = appItems;
        }
        // UUIDs already set are kept, so a profile keeps its id across calls; the placeholder gets
        // one too.
        for(UserProfile item: items) {
            if(item.getUuid() == null) {
                item.setUuid(UUID.randomUUID());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        UserProfile item = items.get(position);
        if(item == null) return position;
        UUID uuid = item.getUuid();
        if(uuid == null) return position;
        return uuid.getLeastSignificantBits();
    }

    @Override
    public int getItemViewType(int position) {
        if(showMessageCard) {
            return 2;
        }
        return 1;
    }

    public FeedResult getPendingCards() {
        return pendingCards;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public UserProfile getItem(int position) {
        return items.get(position);
    }

    /**
     * Connectivity is checked when the card is built, and type 2 rows are never rebound, so a card
     * created offline keeps its retry text until the holder is recreated. Only the retry card gets
     * the message card handler.
     */
    public View createMessageCardView() {
        MessageCardView6.CardType cardType = MessageCardView6.CardType.MESSAGE_CARD;

        FeedCardView card;

        if(!NetworkStatus.getInstance(context).isConnected()) {
            String text = ResourceUtils.getLocalizedString(context, R.string.dialog_title_offline);
            card = DimenUtils.createMessageCard(context, MessageCardView6.CardType.RETRY_CARD, text, null , null);
            card.setMessageCardHandler(messageCardHandler);
        } else {
            String title = ResourceUtils.getLocalizedString(context, R.string.mz_followers_empty_text1);
            if(isMzFollowers) {
                title = ResourceUtils.getLocalizedString(context, R.string.friends_mz_followers_empty_text1);
            }
            card = DimenUtils.createMessageCard(context, cardType, title, null , null);
        }
        card.setNightMode(SettingsModel.getInstance().getSettings().isFullScreen());
        card.render();
        return card;
    }

    /**
     * Returns without change when pendingCards is null or empty, so it only grows a non-empty
     * pending result. New profiles get UUIDs and the whole list is redrawn, although items itself
     * is untouched.
     */
    public void addItems(List<UserProfile> items) {
        if(pendingCards == null || pendingCards.isEmpty()) {
            return;
        }
        pendingCards.addItems(items);
        for(UserProfile item: items) {
            if(item.getUuid() == null) {
                item.setUuid(UUID.randomUUID());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Night colours apply when the settings report full screen; the list background defaults to
     * white, and the divider colour is reused as the avatar border.
     */
    public void applyTheme(FollowViewHolder userViewHolder) {
        int userName_textColor;
        int userId_textColor;
        int icon_textColor;
        int listBackground = R.color.recycle_bg_white;

        int hrColor = R.color.list_divider_light;
        if(SettingsModel.getInstance().getSettings().isFullScreen()) {

            userName_textColor = R.color.userName_night_text;
            userId_textColor = R.color.userId_night_text;
            userViewHolder.followButton.setBackgroundResource(R.drawable.follow_night_button);
            icon_textColor = R.color.White;
            listBackground = R.color.recycle_bg_dark;
            hrColor = R.color.list_divider_dark;
        } else {
            userName_textColor = R.color.userName_text;
            userId_textColor = R.color.userId_text;
            userViewHolder.followButton.setBackgroundResource(R.drawable.follow_button);
            icon_textColor = R.color.about_us_textColor;
        }
        userViewHolder.nameText.setTextColor(ContextCompat.getColor(context, userName_textColor));
        userViewHolder.userIdText.setTextColor(ContextCompat.getColor(context, userId_textColor));
        userViewHolder.followButton.setTextColor(ContextCompat.getColor(context, R.color.White));

        PorterDuffColorFilter porterDuffColorFilter
                = new PorterDuffColorFilter( ContextCompat.getColor(context, icon_textColor), PorterDuff.Mode.SRC_ATOP );
        userViewHolder.followingIcon.setColorFilter(porterDuffColorFilter);
        // The background is cleared first so that the plain colour replaces any drawable set in
        // the layout.
        userViewHolder.itemContainer.setBackground(null);
        userViewHolder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, listBackground));
        userViewHolder.profilePicture.setBorderColor(ContextCompat.getColor(context, hrColor));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        View view = null;
        switch(viewType) {
            case 1:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.frienditem, viewGroup, false);
                FollowViewHolder tw = new FollowViewHolder(view);
                return tw;
            case 2:
                view = createMessageCardView();
                FollowViewHolder twt2 = new FollowViewHolder(view);
                return twt2;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                Log.i("FOLLOW ADAPTER ", " position :: "+position);
                FollowViewHolder userViewHolder = (FollowViewHolder) holder;
                UserProfile userProfile = items.get(position);
                String userprf_name = userProfile.getName();
                userViewHolder.nameText.setText(userprf_name);
                userViewHolder.nameText.setAllCaps(false);
                String userprf_userId = "@" + userProfile.getUserId();
                userViewHolder.userIdText.setText(userprf_userId);
                // The follow button and following icon are hidden on every row.
                userViewHolder.followButton.setVisibility(View.GONE);
                userViewHolder.followingIcon.setVisibility(View.GONE);

                String avatar = null;
                // With an avatar, Glide loads it at 55dp square with a 300 ms cross-fade and the
                // default user icon as placeholder and error image; without one, the default icon
                // is set directly.
                if(userProfile.getAvatar() != null) {
                    avatar = getAvatarUrl(userProfile);
                    Log.d("FollowAdapter", String.format("%s %s %s %s", position, userProfile.getName(), avatar, userProfile.getUuid()));
                    GlideApi.getRequestManager(context).load(avatar)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.ic_action_default_user)
                                    .error(R.drawable.ic_action_default_user))
                            .override(DimenUtils.dpToPx(context, 55), DimenUtils.dpToPx(context, 55))
                            .transition(DrawableTransitionOptions.withCrossFade(300))
                            .into(userViewHolder.profilePicture);
                } else {
                    Drawable defaultBm = ContextCompat.getDrawable(context, R.drawable.ic_action_default_user);
                    userViewHolder.profilePicture.setImageDrawable(defaultBm);
                }

                applyTheme(userViewHolder);
                break;
            case 2:
                break;
        }
    }

    /**
     * Empty or missing avatars give null. Only sources starting with fb followed by a tab are
     * rewritten: https: is prefixed unless the value already starts with https, and ?type=large is
     * appended. Other sources return the avatar unchanged.
     */
    private String getAvatarUrl(UserProfile userProfile) {
        if(userProfile == null || TextUtils.isEmpty(userProfile.getAvatar())) {
            return null;
        }
        String avatar = null;
        if(userProfile.getSource().startsWith("fb\t")) {
            avatar = userProfile.getAvatar();
            if(!avatar.startsWith("https")) {
                avatar = "https:"+avatar;
            }
            avatar = avatar+"?type=large";
        } else {
            avatar = userProfile.getAvatar();
        }
        return avatar;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setPendingCards(FeedResult pendingCards) {
        this.pendingCards = pendingCards;
    }

    /**
     * Wraps either a friend row or a message card; a field stays null when its view is not found,
     * which is why the row wrapper is null-checked before use.
     */
    public class FollowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public TextView userIdText;
        public com.pelneto.activities.ui.CustomTextView followButton;
        public ImageView followingIcon;
        public LinearLayout userWrapper;
        public CircleImageView profilePicture;
        public LinearLayout itemContainer;

        public FollowViewHolder(View view) {
            super(view);

            profilePicture = (CircleImageView) view.findViewById(R.id.friendsProfilePicture);
            nameText = (CustomTextView) view.findViewById(R.id.tvName);
            userIdText = (CustomTextView) view.findViewById(R.id.userId);
            followButton = (CustomTextView) view.findViewById(R.id.follow);

            LinearLayout error = (LinearLayout) view.findViewById(R.id.error);
            followingIcon = (ImageView) view.findViewById(R.id.following);
            userWrapper = (LinearLayout) view.findViewById(R.id.user_wrpper);
            if(userWrapper != null) {
                userWrapper.setOnClickListener(this);
            }
            itemContainer = (LinearLayout) view.findViewById(R.id.friend_item_container);
        }

        @Override
        public void onClick(final View view) {
            int id = view.getId();
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or before layout, and that value is passed on unchanged.
            int pos = getAdapterPosition();
            switch (id) {
                case R.id.user_wrpper:
                    listener.onUserClick(pos, view);
                    break;

                default:
                    break;
            }

        }
    }
}
