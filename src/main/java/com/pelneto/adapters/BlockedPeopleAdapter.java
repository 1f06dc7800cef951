/*
 * Shows the blocked users as rows in a RecyclerView, or a single message card when there are none,
 * and passes row and remove-button taps to the hosting fragment. setItems picks the mode. An empty
 * list is replaced by a one-element list holding a placeholder profile, and showingMessageCard
 * then makes getItemViewType report position 0 as type 1. onCreateViewHolder inflates the row
 * layout for type 0 or builds the card for type 1, and onBindViewHolder fills only type 0 rows,
 * styling them through applyTheme. Strings, colors and the card are all resolved with the
 * application context taken at construction.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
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
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.views.FeedCardView;
import com.pelneto.views.MessageCardView6;

import java.util.ArrayList;
import java.util.List;

public class BlockedPeopleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * After setItems this is either the caller's own list or, when that list was empty, a fresh
     * list holding only the placeholder.
     */
    private List<UserProfile> items = new ArrayList<UserProfile>();
    Context context;
    BlockListener listener;
    /**
     * True exactly while items holds the placeholder at index 0; getItemViewType relies on it to
     * tell the card from a real profile.
     */
    boolean showingMessageCard = false;

    /**
     * The fragment must already have a context and must implement BlockListener, or the cast
     * throws ClassCastException. Only the application context is kept in the context field.
     */
    public BlockedPeopleAdapter(Fragment fragment) {
        new FeedResult();
        this.context = fragment.getContext().getApplicationContext();
        this.listener = (BlockListener) fragment;
    }

    /**
     * Inserting at index 0 makes the card the first and only row. The type string marks the
     * placeholder, but the view type is decided by showingMessageCard, not by this field.
     */
    private void addMessageCard() {
        UserProfile userProfile = new UserProfile();
        userProfile.setType("message_card");
        this.items.add(0, userProfile);
    }

    /**
     * The list is stored by reference, not copied, so getItems returns that same list. Example: an
     * empty list yields a one-element list with getItemCount 1; a later list of three profiles
     * clears the flag and yields 3. notifyDataSetChanged runs in both cases, so every row is
     * rebound.
     */
    public void setItems(List<UserProfile> items) {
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
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        switch(viewType) {
            case 0:
                itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.blockitem, viewGroup, false);
                holder = new PersonViewHolder(itemView);
                break;
            case 1:
                itemView = createMessageCard();
                holder = new PersonViewHolder(itemView);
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
        // Example: with the card showing, position 0 gives 1; without it, every position, 0
        // included, gives 0.
        return (position == 0 && showingMessageCard)? 1:0;
    }

    public List<UserProfile> getItems() {
        return this.items;
    }

    /**
     * Builds the card on each call and themes it from the same isFullScreen setting that
     * applyTheme uses, so the card and the rows share one palette.
     */
    public View createMessageCard() {
        String message = context.getString(R.string.blocked_people);
        MessageCardView6 cardView = DimenUtils.createMessageCard(context,
                MessageCardView6.CardType.MESSAGE_CARD, message, null, null);
        cardView.setNightMode(SettingsModel.getInstance().getSettings().isFullScreen());
        cardView.bindData();
        return cardView;
    }

    public UserProfile getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                PersonViewHolder personViewHolder = (PersonViewHolder) holder;
                UserProfile user = this.items.get(position);
                String name = user.getDisplayName();
                personViewHolder.nameView.setText(name);
                personViewHolder.nameView.setAllCaps(false);
                // The second line shows the username with an @ prefix, e.g. "reader42" becomes
                // "@reader42".
                name = "@" + user.getUsername();
                personViewHolder.userIdView.setText(name);
                // No image request is made when the profile URL is null; otherwise avatarUrl may
                // rewrite the URL before Glide loads it with the default user icon as placeholder
                // and error image.
                if (user.getProfileImageUrl() != null) {
                    String url = avatarUrl(user);
                    GlideApi.getRequestManager(personViewHolder.profilePicture.getContext())
                            .load(url)
                            .apply(new RequestOptions().placeholder(R.drawable.ic_action_default_user)
                                    .error(R.drawable.ic_action_default_user))
                            .transition(DrawableTransitionOptions.withCrossFade(300))
                            .into(personViewHolder.profilePicture);
                }
                // Applied on every bind so that a rebind after the isFullScreen setting changes
                // picks up the other palette.
                applyTheme(personViewHolder);
                break;

            case 1:
                break;
        }
    }

    /**
     * Picks five color resources from one branch of the isFullScreen setting, then resolves them
     * against the application context. It expects a row holder, since removeButton, itemContainer
     * and profilePicture are used without null checks.
     */
    public void applyTheme(PersonViewHolder friendViewHolder) {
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
        // Clears the layout's background drawable before the plain color is set.
        friendViewHolder.itemContainer.setBackground(null);
        friendViewHolder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, itemContainerColor));
        friendViewHolder.profilePicture.setBorderColor(ContextCompat.getColor(context, imageBorderColor));
    }

    private String avatarUrl(UserProfile friend) {
        String url = null;
        if (friend != null && !TextUtils.isEmpty(friend.getProfileImageUrl())) {
            if(!friend.getUserId().startsWith("fb\t")) {
                url = friend.getProfileImageUrl();
            } else {
                // Facebook pictures: force https and ask for the large size
                url = friend.getProfileImageUrl();
                if(!url.startsWith("https")) {
                    url = "https:" + url;
                }
                url += "?type=large";
            }
        }
        return url;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void onDataEvent(FeedResult feedResult) {}

    /**
     * Serves both row and card views. The null checks on removeButton and userWrapper let it wrap
     * a view that lacks those ids.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView profilePicture;
        public TextView nameView;
        public TextView userIdView;
        public ImageView removeButton;
        public LinearLayout itemContainer;

        public PersonViewHolder(View itemView) {
            super(itemView);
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
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the holder is not bound
            // to a position; the value is passed on unchanged.
            int position = getAdapterPosition();
            switch(id) {
                case R.id.user_wrpper:
                    listener.onItemClicked(position, v);
                    break;
                case R.id.remove:
                    // Reports the block state false for this row. The adapter's list is not
                    // changed here, so the row stays until the listener supplies a new list
                    // through setItems.
                    listener.onBlockStateChanged(position, false);
                    break;
            }
        }
    }
}
