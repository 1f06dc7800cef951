/*
 * Shows user profiles for follow lists, namely followers, following or discovery, depending on
 * followType. updateItems is the path all new data takes. It adopts the given list, swaps in a
 * message-card placeholder and sets isEmpty when the list is empty, gives every profile a random
 * UUID so getItemId stays stable, and refreshes. getItemViewType then picks the invite header, the
 * profile card or, while isEmpty holds, the empty-state card built by createEmptyView. The owning
 * fragment supplies every listener: profile results, invite and connect taps, and message-card
 * retries.
 */
package com.pelneto.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.FollowActivity;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.FeedResult;
import com.pelneto.data.UserProfile;
import com.pelneto.listeners.AdapterListener;
import com.pelneto.listeners.DiscoverListener;
import com.pelneto.listeners.ResultListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.search.SearchResultViewHolder;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.views.MessageCardView;
import com.pelneto.views.MessageCardView6;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Paged feed that addDataSourceItems adds to until it reports itself complete; setDataSource
   * replaces it.
   */
  FeedResult dataSource = new FeedResult();
  Context context;
  Activity activity;
  ResultListener resultListener;
  AdapterListener inviteListener;
  MessageCardView6.MessageCardListener messageCardHandler;
  private List<UserProfile> items = new ArrayList<>();
  private List<String> selectedIds = new ArrayList<>();
  private int followType;
  /**
   * Set when updateItems received an empty list; while it is true, every row is drawn as the
   * empty-state card.
   */
  boolean isEmpty = false;
  /**
   * Together with showPrimaryText, decides whether the invite header shows its connect-friends and
   * invite-friends sections; both flags start false.
   */
  boolean showSecondaryText = false;
  boolean showPrimaryText = false;
  /**
   * Holds the hasMessageCard argument of the last updateItems call. It suppresses the invite
   * header and is passed to each profile card as its selected state.
   */
  boolean hasMore = false;
  boolean isFriendsMode = false;
  /**
   * Read by getItemViewType and addMessageCard; this field is separate from the hasMessageCard
   * arguments of setItems and updateItems.
   */
  boolean hasMessageCard = false;

  public FollowAdapter(Fragment fragment, int followType, boolean isFriendsMode, String config,Activity activity) {
    this.followType = followType;
    this.isFriendsMode = isFriendsMode;
    context = fragment.getContext();
    this.activity = activity;
    // The fragment must implement ResultListener, AdapterListener,
    // MessageCardView6.MessageCardListener and DiscoverListener, or one of these casts throws
    // ClassCastException.
    resultListener = (ResultListener) fragment;
    inviteListener = (AdapterListener) fragment;
    messageCardHandler = (MessageCardView6.MessageCardListener) fragment;
    DiscoverListener discoverListener = (DiscoverListener) fragment;
    setHasStableIds(true);
  }

  private void addMessageCard() {
    // Discovery lists get no placeholder. isEmpty is cleared here, but updateItems sets it again
    // right after and items stays empty, so no rows show.
    if (followType == FollowActivity.TYPE_DISCOVER_TWO) {
      isEmpty = false;
      return;
    }
    // The placeholder is a bare UserProfile typed as a message card; updateItems gives it a UUID
    // like any other entry.
    UserProfile suggestionData = new UserProfile();
    suggestionData.setType("message_card");
    // With hasMessageCard set and rows already present, index 0 is left to the invite header and
    // the placeholder goes after it; otherwise the placeholder goes first.
    if (hasMessageCard) {
      if (ListUtils.isEmpty(items)) {
        items.add(0, suggestionData);
      } else {
        items.add(1, suggestionData);
      }
    } else {
      items.add(0, suggestionData);
    }
  }

  public void setItems(List<UserProfile> nT, List<String> selectedIds, boolean hasMessageCard) {
    // Always clears to the given list, and its hasMessageCard ends up in hasMore.
    updateItems(nT, selectedIds, true, hasMessageCard);
  }


  public void addItems(List<UserProfile> nT, List<String> selectedIds, boolean clearItems) {
    // Passes false for hasMessageCard, so hasMore is cleared; clearItems is forwarded unchanged.
    updateItems(nT, selectedIds, clearItems, false);
  }

  @Override
  public long getItemId(int pos) {
    UserProfile item = items.get(pos);
    if (item == null) return pos;

    // updateItems and addDataSourceItems give each profile a UUID, so the id comes from its low 64
    // bits. A null entry, or one still without a UUID, falls back to its position.
    UUID uuid = item.getUuid();
    return uuid == null ? pos : uuid.getLeastSignificantBits();
  }

  // 0 = invite header, 1 = user row, 2 = empty-state card
  @Override
  public int getItemViewType(int p) {
    // For example, with hasMessageCard true, hasMore false and friends mode off, row 0 is the
    // header; every other row is type 2 while isEmpty holds, and type 1 otherwise.
    return p == 0 && !hasMore && hasMessageCard && !isFriendsMode ? 0 :
            isEmpty ? 2 : 1;
  }

  public FeedResult getDataSource() {
    return dataSource;
  }

  public List<String> getSelectedIds() {
    return selectedIds;
  }

  public View createEmptyView() {
    MessageCardView6 view = null;

    MessageCardView6.CardType type = MessageCardView6.CardType.MESSAGE_CARD;
    // Offline, the empty state is a retry card showing the offline title. Only this card gets
    // messageCardHandler, so its retry reaches the fragment.
    if (!NetworkStatus.getInstance(context).isConnected()) {
      String msg = ResourceUtils.getLocalizedString(context, R.string.dialog_title_offline);
      type = MessageCardView6.CardType.RETRY_CARD;
      view = DimenUtils.createMessageCard(context, type, msg, null, null);
      view.setMessageCardHandler(messageCardHandler);
    } else {
      String msg;
      // Online, followers and following show a message card whose title depends on friends mode,
      // discovery shows one with an empty message, and any other followType shows an error card.
      if (followType == FollowActivity.TYPE_FOLLOWERS) {
        String text1 = ResourceUtils.getLocalizedString(context, R.string.followers_empty_text1);
        if (isFriendsMode) {
          msg = ResourceUtils.getLocalizedString(context, R.string.friends_followers_empty_text1);
        } else {
          msg = ResourceUtils.getLocalizedString(context, R.string.followers_empty_title);
        }
        view = DimenUtils.createMessageCard(context, type, msg, null, null);
      } else if (followType == FollowActivity.TYPE_FOLLOWING) {
        String text1 = ResourceUtils.getLocalizedString(context, R.string.following_empty_text1);
        if (isFriendsMode) {
          msg = ResourceUtils.getLocalizedString(context, R.string.friends_following_empty_text1);
        } else {
          msg = ResourceUtils.getLocalizedString(context, R.string.following_empty_title);
        }
        view = DimenUtils.createMessageCard(context, type, msg, null, null);
      } else if (followType == FollowActivity.TYPE_DISCOVER_TWO) {
        view = DimenUtils.createMessageCard(context, type, "", null, null);
      } else {
        type = MessageCardView6.CardType.ERROR_CARD;
        msg = ResourceUtils.getLocalizedString(context, R.string.data_not_available);
        view = DimenUtils.createMessageCard(context, type, msg, null, null);

      }
    }


    // Night mode is applied before render, so the card is drawn in the current theme.
    view.setNightMode(SettingsModel.getInstance()
            .getSettings().isNightMode());
    view.render();
    return view;
  }

  public void updateItems(List<UserProfile> nT, List<String> selectedIds, boolean clearItems, boolean hasMessageCard) {
    // Lists are kept by reference, not copied. A null or empty list is swapped for a fresh one, so
    // items and selectedIds are never null afterwards.
    items = nT;
    this.selectedIds = selectedIds;
    if (ListUtils.isEmpty(nT)) {
      items = new ArrayList<>();
    }
    if (ListUtils.isEmpty(selectedIds)) {
      this.selectedIds = new ArrayList<>();
    }
    // Fresh data clears an earlier empty state before the branches below decide again.
    if (ListUtils.isNotEmpty(nT) && isEmpty) {
      isEmpty = false;
    }
    // For either value of clearItems, an empty nT puts in the placeholder and sets isEmpty, and
    // any other nT becomes items. For example, an empty list with followType followers leaves one
    // placeholder row of type 2, which createEmptyView fills.
    if (clearItems ) {
      if (ListUtils.isEmpty(nT)) {
        addMessageCard();
        isEmpty = true;
      } else {
        items = nT;
      }
    } else {
      if (ListUtils.isEmpty(nT)) {
        addMessageCard();
        isEmpty = true;
      } else {
        items = nT;
      }
    }
    // UUIDs are assigned in place on the given profiles, the placeholder included, and are kept
    // once set, so a profile keeps its id across refreshes.
    for (UserProfile suggestionData : items) {
      if (suggestionData.getUuid() == null) {
        suggestionData.setUuid(UUID.randomUUID());
      }
    }
    this.hasMore = hasMessageCard;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    RecyclerView.ViewHolder holder;
    View view;
    switch (type) {
      case 1:
        // Profile rows use SearchResultViewHolder; resultListener and the selected state are
        // handed to it on each bind.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_list_cards, parent, false);
        holder = new SearchResultViewHolder(view, null, activity, true);
        break;
      case 2:
        // The empty-state card is built completely here, which is why binding does nothing for
        // type 2.
        view = createEmptyView();
        holder = new FriendViewHolder(view);
        break;
      case 0:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_friend_invite, parent, false);
        holder = new FollowAdapter.InviteViewHolder(view);
        break;
      default:
        holder = null;
        break;
    }
    return holder;
  }


  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

    switch (holder.getItemViewType()) {
      case 0:
        InviteViewHolder viewHolder = (InviteViewHolder) holder;
        // In friends mode the whole invite block is hidden; otherwise each section follows its
        // show flag.
        if (isFriendsMode) {
          viewHolder.inviteContainer.setVisibility(View.GONE);
        } else {
          if (showSecondaryText) {
            viewHolder.connectFriendsLayout.setVisibility(View.VISIBLE);
          } else {
            viewHolder.connectFriendsLayout.setVisibility(View.GONE);
          }
          if (showPrimaryText) {
            viewHolder.inviteFriendsLayout.setVisibility(View.VISIBLE);
          } else {
            viewHolder.inviteFriendsLayout.setVisibility(View.GONE);
          }
        }
        applyButtonColors(viewHolder);
        break;
      case 1:
        Log.i("FOLLOW ADAPTER ", " position :: " + "" + pos);
        // The profile at pos is bound after the holder receives hasMore as its selected state and
        // the result listener.
        UserProfile item = items.get(pos);
        ((SearchResultViewHolder) holder).setSelectedState(hasMore);
        ((SearchResultViewHolder) holder).setListener(resultListener);
        ((SearchResultViewHolder) holder).bind(item);
        break;
      case 2:
        return;
    }
  }

  public void addDataSourceItems(List<UserProfile> dataSourceData) {
    // Nothing is added once the data source is null or reports completion. New profiles get UUIDs
    // the same way as in updateItems.
    if (dataSource != null && !dataSource.isComplete()) {
      dataSource.addItems(dataSourceData);
      for (UserProfile suggestionData : dataSourceData) {
        if (suggestionData.getUuid() == null) {
          suggestionData.setUuid(UUID.randomUUID());
        }
      }
      notifyDataSetChanged();
    }
  }

  private void applyButtonColors(InviteViewHolder holder) {

    int inviteNameTextColor;
    int inviteTaglineTextColor;
    int connectNameTextColor;
    // The day filter colour is the stroke colour; night mode swaps it to white.
    int filterColor = ContextCompat.getColor(context, R.color.edittext_stroke_dark);
    if (SettingsModel.getInstance()
            .getSettings().isNightMode()) {
      connectNameTextColor = R.color.recycle_bg_white;
      holder.inviteButton.setBackgroundResource(R.drawable.follow_night_button);
      holder.connectButton.setBackgroundResource(R.drawable.follow_night_button);
      inviteTaglineTextColor = inviteNameTextColor = R.color.userName_night_text;
      filterColor = ContextCompat.getColor(context, R.color.White);
    } else {
      holder.inviteButton.setBackgroundResource(R.drawable.follow_button);
      holder.connectButton.setBackgroundResource(R.drawable.follow_button);
      connectNameTextColor = R.color.White;
      inviteNameTextColor = R.color.userName_text;
      inviteTaglineTextColor = R.color.userName_text;
    }
    // SRC_ATOP paints the filter colour over only the image's opaque pixels, so the invite picture
    // keeps its shape but takes the theme colour.
    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
    holder.facebookInviteImage.setColorFilter(porterDuffColorFilter);
    holder.inviteDesc1.setTextColor(ContextCompat.getColor(context, inviteNameTextColor));
    holder.inviteDesc2.setTextColor(ContextCompat.getColor(context, inviteTaglineTextColor));
    holder.connectDesc1.setTextColor(ContextCompat.getColor(context, inviteNameTextColor));
    holder.connectDesc2.setTextColor(ContextCompat.getColor(context, inviteTaglineTextColor));
    // The invite button text stays white in both themes; only the connect button text follows the
    // theme.
    holder.inviteButton.setTextColor(ContextCompat.getColor(context, R.color.White));
    holder.connectButton.setTextColor(ContextCompat.getColor(context, connectNameTextColor));

  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void setDataSource(FeedResult dataSourceData) {
    // Replaces the feed reference; addDataSourceItems then adds to this object.
    dataSource = dataSourceData;
  }


  public class FriendViewHolder extends RecyclerView.ViewHolder {

    public FriendViewHolder(View view) {
      super(view);
      CircleImageView avatar = view.findViewById(R.id.friendsProfilePicture);
      CustomTextView name = view.findViewById(R.id.tvName);
      CustomTextView handle = view.findViewById(R.id.userId);
      CustomTextView follow = view.findViewById(R.id.follow);
      LinearLayout errorLayout = view.findViewById(R.id.error);
      ImageView followingIcon = view.findViewById(R.id.following);
      LinearLayout wrapper = view.findViewById(R.id.user_wrpper);
      LinearLayout itemContainer = view.findViewById(R.id.friend_item_container);
    }
  }

  public class InviteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public LinearLayout inviteContainer;

    public CustomTextView inviteButton;

    public CustomTextView inviteDesc1;

    public CustomTextView inviteDesc2;

    public LinearLayout inviteFriendsLayout;

    public CustomTextView connectButton;

    public CustomTextView connectDesc1;

    public CustomTextView connectDesc2;

    public LinearLayout connectFriendsLayout;

    public ImageView facebookInviteImage;

    public InviteViewHolder(View itemView) {
      super(itemView);
      inviteContainer = itemView.findViewById(R.id.invite_container);
      inviteButton = itemView.findViewById(R.id.invite_click_area);
      inviteDesc1 = itemView.findViewById(R.id.inviteDesc1);
      inviteDesc2 = itemView.findViewById(R.id.inviteDesc2);
      inviteButton.setOnClickListener(this);
      inviteFriendsLayout = itemView.findViewById(R.id.invitefriendslayout);
      connectButton = itemView.findViewById(R.id.connect_click_area);
      connectDesc1 = itemView.findViewById(R.id.desc1);
      connectDesc2 = itemView.findViewById(R.id.desc2);
      connectButton.setOnClickListener(this);
      connectFriendsLayout = itemView.findViewById(R.id.conncectfriendslayout);
      facebookInviteImage = itemView.findViewById(R.id.facebookinviteProfilePicture);
    }


    @Override
    public void onClick(View v) {
      // Invite and connect taps go straight to the fragment's AdapterListener; any other view id
      // is ignored.
      switch (v.getId()) {
        case R.id.invite_click_area:
          inviteListener.onInviteClick();
          break;
        case R.id.connect_click_area:
          inviteListener.onConnectClick();
          break;

      }
    }
  }
}
