/*
 * A RecyclerView adapter that shows a checkable list of user profiles for picking friends,
 * tracking checked profiles by id in selectedIds. updateFriends installs new data: an empty list
 * becomes a single placeholder profile shown as a text message, and every profile without a UUID
 * gets a random one so getItemId can return stable ids. Binding fills name, user id, avatar and
 * checkbox state. Checking a box adds the id, calls the activity's onHide and saves the id at the
 * front of a recent-friends record in the Couchbase store. Unchecking removes the id and calls
 * onShow.
 */
package com.pelneto.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.pelneto.R;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.RecentFriends;
import com.pelneto.data.UserProfile;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.AdapterListener;
import com.pelneto.listeners.BlockListener;
import com.pelneto.listeners.ViewListener;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FriendsTossAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set to true when a box is unchecked; nothing in this adapter sets it back to false.
     */
    boolean selectionChanged;
    ViewListener callback;
    Context context;
    private List<UserProfile> friends = new ArrayList<>();
    /**
     * Ids of checked profiles, compared against UserProfile.getId() when binding; after
     * updateFriends this may be the caller's own list.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * True while the list holds only the placeholder profile; it switches getItemViewType to the
     * message type and makes binding a no-op.
     */
    boolean showEmptyMessage = false;
    /**
     * Integer.MIN_VALUE can never equal a row position, which getItemViewType otherwise returns,
     * so the message type never collides with a row type.
     */
    private static final int MESSAGE_VIEW_TYPE = Integer.MIN_VALUE;

    public FriendsTossAdapter(Activity activity) {
        // Keeps the application context rather than the activity; the activity must implement all
        // three listener interfaces, or these casts throw ClassCastException.
        this.context = activity.getApplicationContext();
        BlockListener blockListener = (BlockListener) activity;
        AdapterListener listener = (AdapterListener) activity;
        callback = (ViewListener) activity;
        // Stable ids come from getItemId, which depends on the UUIDs that updateFriends assigns.
        setHasStableIds(true);
    }

    /**
     * Inserts the placeholder at index 0 so getItemCount is 1 and the message row has a slot;
     * updateFriends then gives it a UUID like any other profile.
     */
    private void addMessageCard() {
        UserProfile friendsNotFound = new UserProfile();
        friendsNotFound.setId("message_card");
        friends.add(0, friendsNotFound);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.tossfrienditem, null);

        // The message row has its own view type (see getItemViewType), so holders are not reused
        // across the switch between the message state and the list state.
        if (viewType == MESSAGE_VIEW_TYPE) {
            view = createEmptyView();
        }

        FriendViewHolder vh = new FriendViewHolder(view);
        return vh;
    }

    @Override
    public long getItemId(int position) {
        // Uses the low 64 bits of the profile's UUID, so the id follows the profile rather than
        // its row; a null profile or UUID falls back to the position.
        UserProfile friend = friends.get(position);
        if (friend == null)
            return position;
        UUID uuid = friend.getUuid();
        if (uuid == null)
            return position;
        return uuid.getLeastSignificantBits();
    }

    public View createEmptyView() {

        // Built in code as a single text view rather than inflated, at 14 sp, using the night
        // colour when full-screen mode is on.
        String text = ResourceUtils.getLocalizedString(context, R.string.toss_empty_text1);
        final TextView view = new CustomTextView(this.context);
        view.setText(text);
        view.setTextSize(14);
        view.setPadding(0, 5, 0, 0);

        boolean fullScreen = SettingsModel.getInstance().getSettings().isFullScreen();
        int color = fullScreen ? R.color.discoverpage_night_smalltext
                : R.color.discoverpage_smalltext;
        view.setTextColor(ContextCompat.getColor(context, color));

        return view;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setFriends(List<UserProfile> friends, boolean showSelected) {
        // Passes a new empty selection, so no id from an earlier selection stays checked.
        this.selectedIds = new ArrayList<>();
        setFriends(friends, this.selectedIds, true);
    }

    public void setFriends(List<UserProfile> friends, List<String> selectedIds,
                           boolean showSelected) {
        updateFriends(friends, selectedIds, showSelected, false);
    }

    public void updateFriends(List<UserProfile> friends, List<String> selectedIds,
                              boolean showSelected, boolean segregateSelected) {
        // The given lists are kept, not copied: a non-empty selection list passed in is the same
        // list that checkbox clicks later add to and remove from.
        this.friends = friends;
        this.selectedIds = selectedIds;

        // A null or empty input gets a fresh list, so the caller's empty list is never changed by
        // the placeholder insert below.
        if (ListUtils.isEmpty(this.friends)) {
            this.friends = new ArrayList<>();
        }

        if (ListUtils.isEmpty(this.selectedIds)) {
            this.selectedIds = new ArrayList<>();
        }

        // Real profiles end message mode; an empty list instead gets the placeholder row, giving
        // one item with the message view type.
        if (ListUtils.isNotEmpty(this.friends)) {
            if (showEmptyMessage)
                showEmptyMessage = false;
        }

        if (ListUtils.isEmpty(this.friends)) {
            addMessageCard();
            showEmptyMessage = true;
        }

        // Gives every profile, the placeholder included, a random UUID if it has none; this
        // changes the caller's profile objects themselves.
        for (UserProfile friend : this.friends) {
            if (friend.getUuid() == null) {
                friend.setUuid(UUID.randomUUID());
            }
        }

        // A full refresh is used because both the list and the message flag may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        // The message row is a plain text view that already holds its text, so there is nothing to
        // bind.
        if (showEmptyMessage)
            return;

        final FriendViewHolder holder = (FriendViewHolder) holder1;
        holder.nameView.setText(friends.get(position).getName());
        holder.userIdView.setText(friends.get(position).getUserId());

        if (selectedIds.contains(friends.get(position).getId())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // The tag carries the bound profile, so the click listener acts on whatever profile the
        // box shows at click time.
        holder.checkBox.setTag(friends.get(position));

        // A profile with no picture URL shows the default avatar directly; otherwise Glide loads
        // the adjusted URL, using the same avatar as placeholder and error image.
        if (friends.get(position).getPictureUrl() != null) {
            String photoUrl = profileImageUrl(friends.get(position));
            RequestManager glideApi = GlideApi.getRequestManager(holder.profilePicture.getContext());
            glideApi.load(photoUrl)
                    .apply(new RequestOptions().placeholder(R.drawable
                            .ic_action_default_user).error(R.drawable.ic_action_default_user))
                    .into(holder.profilePicture);
        } else {
            holder.profilePicture.setImageDrawable(ContextCompat.getDrawable(context, R.drawable
                    .ic_action_default_user));
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CheckBox cb = (CheckBox) view;
                final UserProfile friend = (UserProfile) cb.getTag();

                // When checked, the id is added to the selection, so selectedIds keeps click
                // order.
                if (cb.isChecked()) {
                    selectedIds.add(friend.getId());
                    callback.onHide();

                    //save locally.
                    UserDataMapper mapper = new UserDataMapper();
                    // The stored list stays most-recent-first with no duplicates: with [b, a]
                    // stored, checking a removes it and reinserts it at 0, giving [a, b]; with
                    // nothing stored, [a] is saved.
                    List<String> ids = mapper.loadSelectedIds();
                    if (ListUtils.isNotEmpty(ids)) {
                        if (ids.contains(friend.getId()))
                            ids.remove(friend.getId());
                    } else {
                        ids = new ArrayList<>();
                    }

                    ids.add(0, friend.getId());
                    RecentFriends recentFriends = new RecentFriends(ids);
                    CouchbaseStore.getInstance().save(recentFriends);
                } else {
                    // When unchecked, the id is removed if present (List.remove by object drops
                    // only the first match), then onShow runs and the change is recorded.
                    if (ListUtils.isNotEmpty(selectedIds) && selectedIds.contains(friend.getId()))
                        selectedIds.remove(friend.getId());
                    callback.onShow();
                    selectionChanged = true;
                }

                // Copies the box state onto the profile object.
                friend.setSelected(cb.isChecked());
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row toggles the box through performClick, which runs the
                // checkbox listener above.
                holder.checkBox.performClick();
            }
        });

        applyThemeColors(holder);
    }

    public void applyThemeColors(FriendViewHolder holder) {
        int nameTextColor;
        int idTextColor;
        int bgColor;

        boolean fullScreen = SettingsModel.getInstance().getSettings().isFullScreen();

        // Full-screen mode picks the night palette for both texts and the row background.
        if (fullScreen) {
            nameTextColor = R.color.userName_night_text;
            idTextColor = R.color.userId_night_text;
            bgColor = R.color.friendNightBgColor;
        } else {
            nameTextColor = R.color.userName_text;
            idTextColor = R.color.userId_text;
            bgColor = R.color.friendBgColor;
        }

        holder.nameView.setTextColor(ContextCompat.getColor(context, nameTextColor));
        holder.userIdView.setTextColor(ContextCompat.getColor(context, idTextColor));
        // Clears any background drawable first, so only the plain colour remains.
        holder.container.setBackground(null);
        holder.container.setBackgroundColor(ContextCompat.getColor(context, bgColor));
    }

    private String profileImageUrl(UserProfile friend) {
        if (friend == null)
            return null;
        String pictureUrl = friend.getPictureUrl();
        if (TextUtils.isEmpty(pictureUrl))
            return null;
        if (!friend.getId().startsWith("fb\t"))
            return pictureUrl;
        if (!pictureUrl.startsWith("https"))
            pictureUrl = "https:" + pictureUrl;
        pictureUrl = pictureUrl + "?type=large";
        return pictureUrl;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message row has a type of its own; otherwise returns the position itself, so each
        // row has its own view type and its own holder, and no holder is recycled into another row.
        if (showEmptyMessage)
            return MESSAGE_VIEW_TYPE;
        return position;
    }

    /**
     * Looks up each row's views once; this class also wraps the message view, whose fields are
     * never read because binding returns early.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView userIdView;
        public CheckBox checkBox;
        public LinearLayout container;
        CircleImageView profilePicture;

        public FriendViewHolder(View v) {
            super(v);

            profilePicture = v.findViewById(R.id.friendsProfilePicture);
            nameView = (CustomTextView) v.findViewById(R.id.tvName);
            userIdView = (CustomTextView) v.findViewById(R.id.userId);
            checkBox = v.findViewById(R.id.chkSelected);
            container = v.findViewById(R.id.friend_item_container);
        }
    }
}
