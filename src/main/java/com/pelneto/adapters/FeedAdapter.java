/*
 * Feeds a RecyclerView with Post items. For each post it picks a numeric view type from the post's
 * id, type and lock state, the global list style and the feed type string. It then binds either a
 * PostViewHolder directly or a ParentListHolder that receives a FeedCardView built by DimenUtils.
 * The post list is the shared state: appendItems, setItems, updateItems and the two synchronized
 * insert methods rewrite it and send the matching RecyclerView notifications, while
 * getItemViewType, getItemId and onBindViewHolder read it by position. Each bind reports the post
 * to the FeedActionsHandler as shown or locked-shown. setFeedType and setUserId should be called
 * before holders are created, because favourite mode is decided at creation.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.cards.CardProperties;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.AdDataResponse;
import com.pelneto.data.CardType;
import com.pelneto.data.ContentCategories;
import com.pelneto.data.DisplayMode;
import com.pelneto.data.IndexedValues;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.data.json.FeedItemJson;
import com.pelneto.fragments.BaseFeedFragment;
import com.pelneto.model.ui.ParentListHolder;
import com.pelneto.model.ui.PostViewHolder;
import com.pelneto.net.NetworkStatus;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListDiffCallback;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.views.FeedCardView;
import com.pelneto.web.handlers.FeedActionsHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FeedAdapter extends RecyclerView.Adapter {

    /**
     * When true, carousel posts no longer get view type 1, and verified or carousel posts no
     * longer get card variant 1 in list style.
     */
    private boolean expanded = false;
    /**
     * Passed to holders and cards only in favourite mode or on the signed-in user's own mzP feed,
     * where it sets their enabled or expandable state.
     */
    private boolean enabled = true;

    /**
     * Per-post-id CardProperties handed to each card at bind time, so a post rebound into a
     * recycled view gets the same properties object back.
     */
    private Map<String, CardProperties> cvPropertiesCache;

    List<Post> items;

    Context context;
    Fragment fragment;

    /**
     * Copied from the BaseFeedFragment at construction; false for other fragments and for the
     * no-arg constructor.
     */
    boolean enableCards;
    boolean enableHeaders;
    BaseFeedFragment feedFragment;

    /**
     * The fragment itself, cast at construction; it receives shown and locked-shown callbacks on
     * each bind and is passed on to holders and cards.
     */
    FeedActionsHandler feedActions;

    private String feedType;

    /**
     * Compared case-insensitively with the session token to detect the signed-in user's own mzP
     * feed.
     */
    private String userId;

    /**
     * Leaves fragment, context and feedActions unset, yet onCreateViewHolder and card creation
     * read the fragment and context.
     */
    public FeedAdapter() {
        AppPreferences.getInstance().init();
        items = new ArrayList<>();
        cvPropertiesCache = new HashMap<>();
        enableCards = false;
        enableHeaders = false;
        setHasStableIds(true);
    }

    /**
     * The fragment must implement FeedActionsHandler, or the cast below throws ClassCastException;
     * the cards and headers flags come from it only when it is a BaseFeedFragment.
     */
    public FeedAdapter(Fragment fragment) {
        AppPreferences.getInstance().init();
        this.items = new ArrayList<>();
        new HashMap<>();
        enableCards = false;
        enableHeaders = false;
        this.fragment = fragment;
        if(fragment instanceof BaseFeedFragment) {
            feedFragment = (BaseFeedFragment) fragment;
            enableCards = feedFragment.isCardsEnabled();
            enableHeaders = feedFragment.isHeadersEnabled();
        }
        context = fragment.getContext();
        feedActions = (FeedActionsHandler) fragment;
        setHasStableIds(true);
        // Listening is started once on the shared NetworkStatus instance; a later adapter finds it
        // already listening and skips the call.
        if(!NetworkStatus.getInstance(context).isListening()) {
            NetworkStatus.getInstance(context).startListening();
        }
        cvPropertiesCache = new HashMap<>();
        new HashMap<>();
    }

    /**
     * Replaces the list with a copy that has no nulls and no LOAD_MORE entries, then appends; a
     * null argument leaves the list untouched.
     */
    public void appendItems(List<Post> items) {
        if(this.items == null) {
            this.items = new ArrayList<>();
        }
        if(items != null) {
            // A load-more placeholder sits at the end; its removal is notified before the insert,
            // which starts at the real end.
            int count = this.items.size();
            this.items = this.getItemsWithoutLoadMore();
            int startPosition = this.items.size();
            // E.g. 10 items ending in LOAD_MORE: count is 10 and startPosition 9, so one row is
            // removed at 9 and the new posts are inserted from 9. With no placeholder, the removal
            // covers zero rows.
            notifyItemRangeRemoved(startPosition, count - startPosition);
            this.items.addAll(items);
            notifyItemRangeInserted(startPosition, items.size());
        }
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    @Override
    public long getItemId(int position) {
        Post feedItem = this.items.get(position);
        if(feedItem.getSortKey() > 0) {
            return feedItem.getSortKey();
        }
        if(feedItem.isLocked()) {
            return -Long.valueOf(position);
        }
        return Long.valueOf(position);
    }

    /**
     * Exact, case-sensitive match on feedType: true for mzP only when cards are enabled, and for
     * followingmzfeed whatever the flags.
     */
    private boolean isSpecialFeed() {
        return StringUtils.isNotBlank(feedType) &&
                (("mzP".equals(feedType) && enableCards) || ("followingmzfeed".equals(feedType)));
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<Post> getItems() {
        return items;
    }

    /**
     * Builds a new list, so callers can edit it without touching the adapter's list; null entries
     * are dropped and LOAD_MORE is matched ignoring case.
     */
    public List<Post> getItemsWithoutLoadMore() {
        List<Post> items = new ArrayList<>();
        for(Post item: this.items) {
            if(item != null && !item.getPostId().equalsIgnoreCase("LOAD_MORE")) {
                items.add(item);
            }
        }
        return items;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Any exception from the notify, such as RecyclerView rejecting it during a layout pass, is
     * discarded and the row is left as it was.
     */
    public void notifyItemSafely(int index) {
        try {
            this.notifyItemChanged(index);
        } catch (Exception e) {
        }
    }

    public void setRefreshing(boolean refreshing) {
    }

    /**
     * A null or empty list is ignored, so this cannot clear the feed; the given list object itself
     * becomes the adapter's list.
     */
    public void setItems(List<Post> items) {
        if(items == null || items.isEmpty()) {
            return;
        }
        this.items = items;
        // The whole list is replaced, older items included.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Post item = items.get(position);

        // Category rows are tested before the lock and list-style check, so they keep code 16 even
        // in scroll style or when locked.
        if(item.getPostId().equalsIgnoreCase(ContentCategories.topicsTag) || item.getPostId().equalsIgnoreCase(ContentCategories.sourcesTag)
            || item.getPostId().equalsIgnoreCase(ContentCategories.peopleTag) || item.getPostId().equalsIgnoreCase(ContentCategories.magazinesTag)) {
            return 16;
        }

        if(item.getPostId().equalsIgnoreCase("LOAD_MORE")) {
            return 19;
        }
        if(item.getPostId().equalsIgnoreCase(ContentCategories.trendsTag)) {
            return 13;
        }
        if(item.getPostId().equalsIgnoreCase(ContentCategories.storiesTag)) {
            return 14;
        }
        if(item.getPostId().equalsIgnoreCase(ContentCategories.writersTag)) {
            return 20;
        }
        if(item.getPostId().equalsIgnoreCase(ContentCategories.videosTag)) {
            return 15;
        }
        // Locked posts and the scroll list style fall straight through to -1, the ParentListHolder
        // path.
        if(!item.isLocked() && !SettingsModel.getInstance().getSettings().getListStyle().equalsIgnoreCase(DisplayMode.SCROLL.getLabel())) {

            // Notification and shared feeds use their own mapping here and never reach the generic
            // one below.
            if(!TextUtils.isEmpty(feedType) && (feedType.equalsIgnoreCase("appnotifications") || feedType.equalsIgnoreCase("sharedwithmz"))) {

                if(item.getType().equalsIgnoreCase(CardType.ACTION.name())) {
                    // Owner action types 1, 2 and 4 map to 7, 8 and 9; any other action type gets
                    // -1.
                    int actionType = item.getOwner().getActionType();

                    switch (actionType) {

                        case 1:
                            return 7;
                        case 2:
                            return 8;
                        case 4:
                            return 9;
                        default:
                            return -1;
                    }
                } else if(feedType.equalsIgnoreCase("sharedwithmz")) {
                    return 18;
                }
                else if(item.getType().equalsIgnoreCase(CardType.VIDEO.name())) {

                    return 5;
                } else if(item.getType().equalsIgnoreCase(CardType.NEWS.name())){
                    return 0;
                } else
                    return 6;
            }

            if(StringUtils.isNotBlank(item.getType())) {
                if(item.getType().equalsIgnoreCase(CardType.NEWS.name())) {
                    // A news post with no child items is 2, whatever its carousel or feed
                    // settings.
                    if (ListUtils.isEmpty(item.getItems())) {
                        return 2;
                    }

                    // News gets type 1 on the special feeds when headers are on, or for a carousel
                    // that is not expanded on a non-TV device; e.g. a carousel on TV falls to 0.
                    if(isSpecialFeed() && enableHeaders) {
                        return 1;
                    } else if (item.isCarousel() && !isExpanded() && !DeviceProfile.getInstance().isTv()) {
                        return 1;
                    }
                    return 0;
                } else if(item.getType().equalsIgnoreCase(CardType.VIDEO.name())) {

                    if(DeviceProfile.getInstance().isTv()) {
                        return 5;
                    } else {
                        return 3;
                    }
                } else if(item.getPostId().startsWith("tw")){
                    return 10;
                } else if(item.getPostId().startsWith("in")){
                    return 11;
                } else if(item.getType().equalsIgnoreCase(CardType.WEB_CARD.name())) {
                    return 17;
                } else if(item.getType().equalsIgnoreCase(CardType.JRN_PHOTO.name())) {
                    return 21;
                }
            }
        }
        // Also reached by a blank type and by any type with no match above.
        return -1;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Post getItem(int position) {
        if(ListUtils.isNotEmpty(items) && items.size() > position && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The layout is chosen by list style, not by viewType; the viewType only picks the holder
     * class and is passed into PostViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {

        Settings settings = SettingsModel.getInstance().getSettings();

        String listStyle = settings.getListStyle();

        View view = null;
        if(DisplayMode.SCROLL.getLabel().equals(listStyle)) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.parent_card_view, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.parent_list_card_view, viewGroup, false);
        }
        if(viewType == -1) {
            return new ParentListHolder(view, listStyle);
        }

        if(viewType == 9 && StringUtils.isNotBlank(feedType) && feedType.equalsIgnoreCase("followingmzfeed")) {
            return new ParentListHolder(view, listStyle, viewType);
        }

        // fragment.getActivity() is cast to AppCompatActivity, so the hosting activity must be
        // one.
        PostViewHolder postViewHolder = new PostViewHolder(view, (AppCompatActivity) fragment.getActivity(), listStyle, viewType);
        postViewHolder.setFeedActionsHandler(feedActions);
        postViewHolder.setNightMode(settings.isFullScreen());
        postViewHolder.setPageType(feedType);
        postViewHolder.setWhatsAppInstalled(DeviceProfile.getInstance().isPackageInstalled("com.whatsapp"));
        if(fragment instanceof BaseFeedFragment) {
            postViewHolder.setFullscreen(((BaseFeedFragment)fragment).isFullscreenFeed());
        }
        // Favourite mode applies to the favourite feed, or to mzP when the session token equals
        // userId ignoring case; holders created before userId changes keep their earlier setting.
        if (!TextUtils.isEmpty(feedType) && (feedType.equalsIgnoreCase("mzP") || feedType.equalsIgnoreCase("favourite"))
                && ((StringUtils.isNotBlank(AppUtils.getSessionToken()) && AppUtils.getSessionToken().equalsIgnoreCase(userId))
                || feedType.equalsIgnoreCase("favourite"))) {
            postViewHolder.setFavouriteMode(true);
            postViewHolder.setEnabled(isEnabled());
        }

        return postViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        final Post post = items.get(position);

        if(post==null) {
            return;
        }

        // The cache entry is created on the first bind of a post id and reused afterwards; posts
        // that share an id share one CardProperties.
        CardProperties cardProps = cvPropertiesCache.get(post.getPostId());
        if (cardProps == null) {
            cardProps = new CardProperties();
            cvPropertiesCache.put(post.getPostId(), cardProps);
        }

        FeedCardView card = null;

        Settings settings = SettingsModel.getInstance().getSettings();
        // Sets the icld preference flag on every bind, whichever holder path follows.
        AppPreferences.getInstance().setIcld(true);
        if(holder instanceof PostViewHolder) {
            PostViewHolder postViewHolder = (PostViewHolder) holder;
            postViewHolder.setPostId(post.getPostId());
            postViewHolder.setPageType(feedType);
            postViewHolder.bindPost(post, position);

            // The following posts are handed to the holder as related items
            int relatedCount = position <= 5 ? 2 : 7;

            // Up to 2 following posts are taken for positions 0 to 5 and up to 7 after that; e.g.
            // position 10 in a 14-item list takes subList(11, 14), three posts, and the last
            // position gets an empty list. The sublist is a view backed by items.
            List<Post> relatedPosts = items.subList(position + 1, Math.min(position + 1 + relatedCount, items.size()));
            postViewHolder.setRelatedItems(relatedPosts, enableHeaders, enableCards, isExpanded());
            if(feedActions != null) {
                if(post.isLocked()) {
                    feedActions.onLockedPostShown(post, position);
                } else {
                    feedActions.onPostShown(post, position);
                }
            }
            // PostViewHolder binds end here; the card path below serves ParentListHolder only.
            return;
        }
        // Every holder that is not a PostViewHolder is taken to be a ParentListHolder.
        ParentListHolder listHolder = (ParentListHolder)  holder;
        // Scroll style builds the default card. List style picks a variant by feed type, then by
        // post flags in this order: sponsored or pinned, hidden, verified or carousel, then the
        // default.
        if(settings.getListStyle().equalsIgnoreCase(DisplayMode.SCROLL.getLabel())) {
            card   = DimenUtils.createCard(context, post);
        } else {
            if (!TextUtils.isEmpty(feedType) && (feedType.equalsIgnoreCase("appnotifications")
                    || feedType.equalsIgnoreCase("sharedwithmz"))) {

                card = DimenUtils.createCard(context, post, feedType);
            } else {
                if (post.isSponsored() || post.isPinned()) {
                    card = DimenUtils.createCard(context, post, 0);
                } else if (post.isHidden()) {
                    card = DimenUtils.createCard(context, post, 9);
                } else if (!post.isLocked() && (post.isVerified() || post.isCarousel()) && !isExpanded()) {
                    card = DimenUtils.createCard(context, post, 1);
                    // The card's hidden state follows the showTime preference flag.
                    card.setHidden(AppPreferences.getInstance().getBooleanFlag("showTime"));
                } else {
                    if (!TextUtils.isEmpty(feedType) && feedType.equalsIgnoreCase("topvideos")) {
                        // The topvideos feed uses the boolean createCard overload.
                        card = DimenUtils.createCard(context, post, true);
                    } else {
                        card = DimenUtils.createCard(context, post);
                    }
                    if (card != null) {
                        card.setHidden(AppPreferences.getInstance().getBooleanFlag("showTime"));
                    }
                }
            }
        }

        // On the signed-in user's own mzP feed the card is made visible and its expandable state
        // follows enabled.
        if (!TextUtils.isEmpty(feedType) && feedType.equalsIgnoreCase("mzP")
                && card != null && StringUtils.isNotBlank(AppUtils.getSessionToken())
                && AppUtils.getSessionToken().equalsIgnoreCase(userId)) {
            card.onVisibilityChanged(true);
            card.setExpandable(isEnabled());
        }
        // When no card was created, the holder is not updated and keeps whatever card it held
        // before.
        if(listHolder != null && card != null) {
            card.setCVProperties(cardProps);
            card.setFeedActionsHandler(feedActions);
            card.setNightMode(settings.isFullScreen());
            card.setPageType(feedType);
            if(fragment instanceof BaseFeedFragment) {
                card.setHighlighted(((BaseFeedFragment)fragment).isFullscreenFeed());
            }
            card.bindPost(post, position);
            listHolder.setCard(card);
            listHolder.setActivity((AppCompatActivity) fragment.getActivity());
        }
        // Shown callbacks fire on every bind, so a post that scrolls back into view is reported
        // again.
        if(feedActions != null) {
            if(post.isLocked()) {
                feedActions.onLockedPostShown(post, position);
            } else {
                feedActions.onPostShown(post, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void onPageSelected(int position) {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder instanceof PostViewHolder) {
            ((PostViewHolder)holder).onRecycle();
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHeaderVisible(boolean headerVisible) {

    }

    public void setLoadMoreVisible(boolean loadMoreVisible) {

    }

    public void setHomeFeed(boolean homeFeed) {

    }

    /**
     * The diff runs against the old list before the swap, and items is replaced before dispatch so
     * counts read during dispatch match the new list.
     */
    public void updateItems(List<Post> itemsList) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback(items, itemsList));
        items = itemsList;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Inserts ads at their map keys, which are positions in items; synchronized so calls on this
     * adapter don't interleave. Returns how many were inserted, or 0 when feedType is empty or any
     * argument is null or empty.
     */
    public synchronized int insertCachedItems(AdDataResponse adDataResponse, List<String> cachedItems) {
        if(TextUtils.isEmpty(feedType)) {
            return 0;
        }
        int totalCachedItems = 0;
        if(adDataResponse == null || cachedItems == null || items == null) {
            return totalCachedItems;
        }

        Map<Integer, Post> inserted = adDataResponse.getAds();

        if (inserted == null || inserted.size() == 0) {
            return totalCachedItems;
        }
        // Entries are applied in the map's iteration order and each insert shifts later rows.
        // Inserted entries are removed from the response's map, while entries with a key past the
        // list end or a non-displayable post stay there for a later call.
        Iterator<Map.Entry<Integer, Post>> iterator = inserted.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, Post> pair = iterator.next();

            // A key equal to items.size() appends at the end, e.g. key 20 with 20 items.
            if (pair.getKey() <= items.size() && FeedItemJson.isDisplayable(pair.getValue())) {

                items.add(pair.getKey(), pair.getValue());
                // cachedItems is kept index for index with items and must already hold at least
                // key entries, or add throws IndexOutOfBoundsException.
                cachedItems.add(pair.getKey(), pair.getValue().getPostId());
                iterator.remove();
                totalCachedItems++;

                this.notifyItemInserted(pair.getKey());

            }
        }
        return totalCachedItems;
    }

    /**
     * Same placement rules as insertCachedItems, except there is no displayability check and each
     * value is a ContentCategories turned into a new Post that carries its slug as state, its
     * label as media and the category itself.
     */
    public synchronized int insertResponseItems(IndexedValues adDataResponse, List<String> cachedItems) {
        if(TextUtils.isEmpty(feedType)) {
            return 0;
        }
        int totalCachedItems = 0;
        if(adDataResponse == null || cachedItems == null || items == null) {
            return totalCachedItems;
        }

        Map<Integer, Object> inserted = adDataResponse.getIndexed();

        if (inserted == null || inserted.size() == 0) {
            return totalCachedItems;
        }
        Iterator<Map.Entry<Integer, Object>> iterator = inserted.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, Object> pair = iterator.next();

            if (pair.getKey() <= items.size()) {
                // A value of any other type throws ClassCastException here.
                ContentCategories contentCategory = (ContentCategories) pair.getValue();
                Post feedDetails = new Post();
                feedDetails.setState(contentCategory.getSlug());
                feedDetails.setMedia(contentCategory.getLabel());
                feedDetails.setContentCategory(contentCategory);
                int key = pair.getKey();
                items.add(key, feedDetails);
                cachedItems.add(key, feedDetails.getPostId());
                iterator.remove();
                totalCachedItems++;

                this.notifyItemInserted(pair.getKey());

            }
        }
        return totalCachedItems;
    }
}
