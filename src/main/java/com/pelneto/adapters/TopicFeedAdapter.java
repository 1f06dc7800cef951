/*
 * Shows a list of topics, sources, people or posts and picks each card's layout, theme and size
 * from feedType. getItemViewType turns feedType and each item into a view type, onCreateViewHolder
 * builds a TopicViewHolder, a PostCardViewHolder or a ViewMoreViewHolder for it, and
 * onBindViewHolder fills that holder. The holders are inner classes that read the adapter's
 * feedType, items, source, listeners and MyInterestsModel. TopicViewHolder applies its theme and
 * size in its constructor, so setFeedType must be called before the first holders are created. A
 * follow tap flips a Boolean tag that was written at bind time, updates MyInterestsModel and logs
 * an analytics event.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.CharacterDrawable;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.Post;
import com.pelneto.data.StringPair;
import com.pelneto.data.UserProfile;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.ResultListener;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.views.PostCardViewHolder;
import com.pelneto.web.handlers.FeedActionsHandler;

import java.util.ArrayList;
import java.util.List;

public class TopicFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Card for topics, sources and authors; position is updated on every bind so onClick can find
     * the item, and imageRequest stores the Glide request passed in through createImageTarget.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ARImageView image;
        public LinearLayout topicCard;
        public LinearLayout followHolder;
        public CustomTextView followButton;
        public ImageView unfollowButton;
        public RelativeLayout cardHolder;
        public LinearLayout nameHolder;
        public CustomTextView nameText;
        public int position = 0;
        /**
         * Pixel size of the image; imageDpWidth and imageDpHeight hold the dp values it was
         * computed from, and applySizes sets both pairs once.
         */
        public int imageWidthPx;
        public int imageHeightPx;
        public int imageDpWidth = 0;
        public int imageDpHeight = 0;
        com.bumptech.glide.request.Request imageRequest;

        public TopicViewHolder(View view){
            super(view);

            topicCard = view.findViewById(R.id.topicCard);
            followHolder = view.findViewById(R.id.topicCardFollowHolder);
            cardHolder = view.findViewById(R.id.topicCardHolder);
            nameHolder = view.findViewById(R.id.topicNameHolder);
            nameText = view.findViewById(R.id.topicCardName);
            followButton = view.findViewById(R.id.followBtn);
            unfollowButton = view.findViewById(R.id.unFollowBtn);

            image = view.findViewById(R.id.topicCardImage);
            // The follow control is shown and clickable only for suggested topics; other feed
            // types hide it, and a layout that has no such control is tolerated.
            if(feedType == HEAD_FEED_SUGGESTED_TOPIC && followHolder != null) {
                followHolder.setVisibility(View.VISIBLE);
                followHolder.setOnClickListener(this);
            } else if(followHolder != null) {
                followHolder.setVisibility(View.GONE);
            }
            topicCard.setOnClickListener(this);
            applyTheme();
            applySizes();
        }

        /**
         * Popular authors and suggested topics get a transparent card, and suggested topics also
         * get an 8dp end margin, which requires the card's layout params to be
         * RecyclerView.LayoutParams; other feed types get the night feed background.
         */
        private void applyTheme(){
            if(feedType == HEAD_FEED_POPULAR_AUTHORS || feedType == HEAD_FEED_SUGGESTED_TOPIC) {
                topicCard.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.trans));
                nameText.setTextColor(ContextCompat.getColor(context, R.color.hzv_item_text_dark));

                if(feedType == HEAD_FEED_SUGGESTED_TOPIC) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)topicCard.getLayoutParams();
                    lp.setMarginEnd(DimenUtils.dpToPx(context, 8));
                }
            } else {
                topicCard.setBackground(ContextCompat.getDrawable(context,R.drawable.feed_background_night));
                nameText.setTextColor(ContextCompat.getColor(context,R.color.hzv_item_text_dark));
            }
        }
        private void applySizes(){
            if(DimenUtils.getInstance(context).isLargeScreen()){
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }else{
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
            // The image side is 31% of the screen width minus 20dp: on a 360dp device, (360 - 20)
            // * 0.31 = 105.4, which truncates to 105dp; suggested topics are taller, 105 * 1.28 =
            // 134.4, so 134dp.
            int width =  (int)(((int) DeviceProfile.getInstance().getWidthDp() - 20) * 0.31); //dp
            int height = width; // dp
            if(feedType == HEAD_FEED_SUGGESTED_TOPIC){
                height = (int) (width * 1.28f);
            }
            imageDpWidth = width;
            imageDpHeight = height;
            imageWidthPx = DimenUtils.dpToPx(context, width);
            imageHeightPx = DimenUtils.dpToPx(context, height);
            image.getLayoutParams().width = imageWidthPx;
            image.getLayoutParams().height = imageHeightPx;
            if(feedType == HEAD_FEED_SUGGESTED_TOPIC) {
                // 0.78 is about 1 / 1.28, matching the taller height chosen for suggested topics.
                image.setAspectRatio(0.78f);
            }
            cardHolder.getLayoutParams().width = imageWidthPx;
            // For these two feeds the card is exactly the image height, and the suggested-topic
            // name area covers 65% of it; other feeds add 36dp below the image for the name.
            if (feedType == HEAD_FEED_POPULAR_AUTHORS || feedType == HEAD_FEED_SUGGESTED_TOPIC) {
                cardHolder.getLayoutParams().height = imageHeightPx;
                if(feedType == HEAD_FEED_SUGGESTED_TOPIC){
                    nameHolder.getLayoutParams().height = (int)(imageHeightPx * 0.65);
                }
                if(feedType == HEAD_FEED_SUGGESTED_TOPIC){
                    nameHolder.setBackground(ContextCompat.getDrawable(
                            cardHolder.getContext(), R.drawable.promo_background));
                } else {
                    nameHolder.setBackground(ContextCompat.getDrawable(
                            cardHolder.getContext(), R.drawable.trends_background));
                }
            } else {
                cardHolder.getLayoutParams().height = imageHeightPx + DimenUtils.dpToPx(context, 36);
            }
        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.topicCardFollowHolder: {
                    // The tag holds the follow state written at bind time; it is flipped and the
                    // icons are swapped first, so isFollowing below still means the state before
                    // this tap.
                    boolean isFollowing = (Boolean) followHolder.getTag();
                    if(isFollowing){
                        followHolder.setTag(!isFollowing);
                        followButton.setVisibility(View.VISIBLE);
                        unfollowButton.setVisibility(View.GONE);
                    } else {
                        followHolder.setTag(!isFollowing);
                        followButton.setVisibility(View.GONE);
                        unfollowButton.setVisibility(View.VISIBLE);
                    }
                    // Behaviour depends on the item type: feed items follow or unfollow a source,
                    // posts toggle their topic by topic id, and profiles follow or unfollow an
                    // author; any other type only updates the icons.
                    Object item = items.get(position);
                    String location = SettingsModel.getInstance().getSettings().getLocation();
                    if (items.get(position) instanceof BaseFeedItem) {
                        BaseFeedItem topic = (BaseFeedItem) item;
                        if (isFollowing) {
                            /* unfollow source */
                            followManager.unfollowSource(topic);
                            Analytics.getInstance().logEvent(AnalyticsEvents.buildUnfollowSourceParams(
                                    topic.getTitle(), source, location));
                        } else {
                            /* follow source */
                            followManager.followSource(topic);
                            Analytics.getInstance().logEvent(AnalyticsEvents.buildFollowSourceParams(topic.getTitle(), source, location));
                        }
                    } else if (items.get(position) instanceof ArticlePost) {
                        ArticlePost topic = (ArticlePost) item;
                        followManager.setTopicFollowed(context, topic, !isFollowing);
                        if (!isFollowing) {
                            Analytics.getInstance().logEvent(AnalyticsEvents.buildFollowTopicParams(topic.getTopicId(), source, location));
                        } else {
                            Analytics.getInstance().logEvent(AnalyticsEvents.buildUnfollowTopicParams(topic.getTopicId(), source, location));
                        }
                    } else if (items.get(position) instanceof UserProfile) {
                        UserProfile profile = (UserProfile) item;
                        if (isFollowing) {
                            followManager.unfollowAuthor(context, profile);
                            Analytics.getInstance().logEvent(AnalyticsEvents.buildUnfollowPeopleTapParams(source, profile.getId()));
                        } else {
                            followManager.followAuthor(context, profile, isFollowing);
                            Analytics.getInstance().logEvent(AnalyticsEvents.buildFollowPeopleTapParams(source, profile.getId()));
                        }
                    }
                    // Listeners receive the state from before the tap, whatever the item type.
                    followManager.notifyListeners(null, isFollowing);
                    break;
                }
                case R.id.topicCard: {
                    // itemClickListener takes precedence; topicListener is used only when no click
                    // listener is set, and the tap does nothing if neither is set.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(items.get(position), position, feedType);
                    } else if (topicListener != null) {
                        topicListener.onResult(items.get(position), source);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Tile for an item titled "viewMore"; it keeps the bound item for its click handler.
     */
    public class ViewMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout container;
        public ImageView icon;
        CustomTextView label;
        BaseFeedItem item;

        public ViewMoreViewHolder(View viewMore){
            super(viewMore);
            container = viewMore.findViewById(R.id.card_view_more_container);
            icon = viewMore.findViewById(R.id.horizontalListViewAllBtnImage);
            label = viewMore.findViewById(R.id.card_view_more_btnText);
            container.setOnClickListener(this);
            applyTheme();
            applyLayout();
        }

        public void applyLayout(){
            // Slightly narrower than topic tiles: on a 360dp device, (360 - 25) * 0.31 = 103.85,
            // giving 103dp wide, and for suggested topics 103 * 1.28 = 131.84, giving 131dp tall.
            int width =  (int)(((int) DeviceProfile.getInstance().getWidthDp() - 25) * 0.31); //dp
            double height = width;
            if(feedType == HEAD_FEED_SUGGESTED_TOPIC){
                height = (int) (width * 1.28f);
            }
            int widthPx = DimenUtils.dpToPx(context, width);
            int heightPx = DimenUtils.dpToPx(context, (int)(height - 0));
            container.getLayoutParams().width = widthPx;
            container.getLayoutParams().height = heightPx;
        }

        public void applyTheme(){
            // Default look is the edit-profile icon tinted with the view-more icon colour; the
            // icon is left unset if the vector cannot be created.
            Drawable drawable = VectorDrawableCompat.create(context.getResources(),
                    R.drawable.ic_action_edit_profile, null);
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(context, R.color.hzv_viewmore_icon_dark), PorterDuff.Mode.SRC_ATOP));
                icon.setImageDrawable(drawable);
            }
            container.setBackground(ContextCompat.getDrawable(
            context, R.drawable.view_more_btn_style));
            label.setTextColor(ContextCompat.getColor(
            context, R.color.hzv_viewmore_text_dark ));
        }

        public void bind(BaseFeedItem i){
            this.item = i;
            // getTitle() must not be null here, because the check below calls equalsIgnoreCase on
            // it.
            label.setText(i.getSubtitle());
            // Only a "viewMore" item in a suggested-topics feed gets the promo background, the
            // search icon and a white label and tint.
            if(i.getTitle().equalsIgnoreCase("viewMore")&& feedType == HEAD_FEED_SUGGESTED_TOPIC){
                Drawable d = !i.getTitle().equalsIgnoreCase("viewMore") ? VectorDrawableCompat.create(context.getResources(),
                        R.drawable.ic_action_edit_profile, null) : VectorDrawableCompat.create(context.getResources(),
                        R.drawable.ic_action_search, null);
                PorterDuffColorFilter filter =  new PorterDuffColorFilter(
                                ContextCompat.getColor(context, R.color.White),
                                PorterDuff.Mode.SRC_ATOP);
                icon.setColorFilter(filter);

                container.setBackground(ContextCompat.getDrawable(
                        context, R.drawable.view_more_promo_style));

                icon.setImageDrawable(d);
                label.setTextColor(ContextCompat.getColor(context, R.color.White));
                icon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.card_view_more_container){
                if(itemClickListener != null){
                    // The item count is passed as the position, which places the tile after the
                    // last real item; topicListener receives only the source.
                    itemClickListener.onItemClick(item, items.size(), feedType);
                } else if(topicListener != null) {
                    topicListener.onLoaded(source);
                }
            }
        }
    }

    /**
     * Shared follow state, created for this device and the settings location and reloaded from
     * cache on every topic bind.
     */
    MyInterestsModel followManager;
    Context context;
    /**
     * Holds mixed types (StringPair, BaseFeedItem, ArticlePost, UserProfile or Post), depending on
     * the feed type.
     */
    List<Object> items;
    String source; // source string
    ResultListener topicListener;
    FeedActionsHandler itemClickListener;
    /**
     * Built once in the constructor with cross-fade enabled and reused for every image load.
     */
    com.bumptech.glide.request.transition.DrawableCrossFadeFactory transitionFactory;
    /**
     * View types and feed types share one integer space: FEED_DIRECTION_VERTICAL and
     * HORIZONTAL_VIEW_MORE_VIEW are both 0, and the HEAD_FEED values also serve as the view types
     * returned by getItemViewType.
     */
    public static final int FEED_DIRECTION_VERTICAL = 0;
    public static final int HEAD_FEED_SUGGESTED_TOPIC = 16;
    public static final int HORIZONTAL_VIEW_MORE_VIEW = 0;
    public static final int HORIZONTAL_VIEW_LIST_ITEM = 1;
    public static final int HEAD_FEED_POPULAR_AUTHORS = 13;
    public static final int HEAD_FEED_TOP_STORIES = 20;
    public static final int HEAD_FEED_TOP_VIDEOS = 15;
    public static final int HEAD_FEED_RECO_TOPIC_LIST = 14;

    int viewMode = FEED_DIRECTION_VERTICAL;
    /**
     * Starts at 0, so until setFeedType is called, rows are plain list items with optional
     * view-more tiles.
     */
    int feedType = HORIZONTAL_VIEW_MORE_VIEW;

    /**
     * Starts with ten StringPair placeholders so the list has content before real data arrives;
     * stable ids are enabled, and each id equals its position.
     */
    public TopicFeedAdapter(Context context) {
        this.context = context;
        loadPlaceholderItems();
        setHasStableIds(true);
        followManager = MyInterestsModel.forProfile(AppUtils.getDeviceId(),
                SettingsModel.getInstance().getSettings().getLocation());
        followManager.restoreFromCache();
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder builder = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        builder.setCrossFadeEnabled(true);
        transitionFactory = builder.build();
    }

    private void loadPlaceholderItems(){
        items = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            StringPair item = new StringPair("Item " + i, "", "");
            items.add(item);
        }
    }

    public void setItems(List<Object> newItems){
        // The caller's list is stored as is, not copied, so later changes to it show up after the
        // next notify.
        this.items = newItems;
        notifyDataSetChanged();
    }

    @Override
    @androidx.annotation.NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        // View types 14, 15 and 20 build post cards, 13 and 16 build the trending-topics card, 1
        // builds the image-and-text menu card, and any other value, including 0, builds the
        // view-more tile.
        switch (viewType){
            case HORIZONTAL_VIEW_LIST_ITEM: {

                TopicViewHolder topicVH =
                        new TopicViewHolder(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.custom_image_text_menu, parent,
                                        false));
                return topicVH;
            }
            case HEAD_FEED_POPULAR_AUTHORS:
            case HEAD_FEED_SUGGESTED_TOPIC: {
                TopicViewHolder topicVH = new TopicViewHolder(LayoutInflater
                        .from(parent.getContext()).inflate(R.layout.trending_topics_card,
                                parent, false));
                return topicVH;
            }
            case HEAD_FEED_TOP_VIDEOS:
            case HEAD_FEED_TOP_STORIES:
            case HEAD_FEED_RECO_TOPIC_LIST:
            {
                // Only HEAD_FEED_TOP_VIDEOS has its own layout; HEAD_FEED_TOP_STORIES and
                // HEAD_FEED_RECO_TOPIC_LIST share the stories layout.
                PostCardViewHolder postVH = new PostCardViewHolder(LayoutInflater
                        .from(parent.getContext()).inflate(viewType
                                == HEAD_FEED_TOP_VIDEOS ? R.layout.list_top_videos_card_view
                        : R.layout.list_top_stories_card_view, parent, false), viewType);
                // The handler is read when the holder is created, so setItemClickListener must be
                // called before post holders are built for them to receive it.
                postVH.setFeedActionsHandler(this.itemClickListener);
                return postVH;
            }
            default:

                ViewMoreViewHolder viewMore = new ViewMoreViewHolder(LayoutInflater.from(parent
                        .getContext()).inflate(R.layout.card_view_more, parent, false));
                return viewMore;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when it moves.
        return new Integer(position).longValue();
    }

    @Override
    public int getItemViewType(int position) {
        // Post-card feeds return their own feed type for every row; popular authors and suggested
        // topics both return 13 so they share one layout, or 0 for an item titled "viewMore";
        // other feeds apply the same "viewMore" check to choose between 0 and 1.
        if(feedType == HEAD_FEED_TOP_STORIES) return HEAD_FEED_TOP_STORIES;
        else if(feedType == HEAD_FEED_TOP_VIDEOS) return HEAD_FEED_TOP_VIDEOS;
        else if(feedType == HEAD_FEED_RECO_TOPIC_LIST) return HEAD_FEED_RECO_TOPIC_LIST;
        else if(feedType == HEAD_FEED_POPULAR_AUTHORS || feedType == HEAD_FEED_SUGGESTED_TOPIC) {
            return items.get(position) instanceof BaseFeedItem
                    && ((BaseFeedItem) items.get(position)).getTitle().equalsIgnoreCase("viewMore")
                    ? HORIZONTAL_VIEW_MORE_VIEW : HEAD_FEED_POPULAR_AUTHORS;
        } else if(items.get(position) instanceof BaseFeedItem
                && ((BaseFeedItem)items.get(position)).getTitle().equalsIgnoreCase("viewMore")) {
            return HORIZONTAL_VIEW_MORE_VIEW;
        } else {
            return HORIZONTAL_VIEW_LIST_ITEM;
        }
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * On bind, post cards receive this value through setPosition.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Must be set before the RecyclerView creates holders, because holders read feedType in their
     * constructors to choose visibility, theme and size.
     */
    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Custom Glide target that draws into the holder's image view and keeps its request on the
     * holder, so a later target for the same holder returns that request and Glide's clear can
     * cancel it; the lifecycle callbacks and removeCallback do nothing.
     */
    public com.bumptech.glide.request.target.Target createImageTarget(TopicViewHolder holder, Drawable placeholderDrawable) {

        return new com.bumptech.glide.request.target.Target<Drawable>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
                holder.image.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Drawable placeholder) {
                holder.image.setImageDrawable(placeholder);
            }

            @Override
            public void onResourceReady(Drawable bitmap,
                                        com.bumptech.glide.request.transition.Transition<? super Drawable>
                                                transition) {
                // If the cross-fade transition does not run, the drawable is set directly so the
                // image still appears.
                if (!transition.transition(bitmap,
                        new com.bumptech.glide.request.target.DrawableImageViewTarget(holder.image))) {
                    holder.image.setImageDrawable(bitmap);
                }
            }

            @Override
            public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                // Reports the dp size computed in applySizes as the target size.
                cb.onSizeReady(holder.imageDpWidth, holder.imageDpHeight);
            }

            @Override public void onLoadStarted(Drawable placeholder) {
                holder.image.setImageDrawable(placeholder);
            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {
                holder.imageRequest = request;
            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                return holder.imageRequest;
            }


            @Override
            public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb) {

            }

            @Override public void onStart() {
            }

            @Override public void onStop() {
            }

            @Override public void onDestroy() {
            }
        };
    }


    private String buildImageUrl(String urlString, String userId) {
        String imageUrl = urlString;
        if(TextUtils.isEmpty(imageUrl)){
            return null;
        }
        // ids with the "fb\t" prefix get an https url asking for the large picture
        if(!TextUtils.isEmpty(userId) && userId.startsWith("fb\t")){
            if(!imageUrl.startsWith("https")){
                imageUrl = "https:" + imageUrl;
            }
            imageUrl += "?type=large";
        }
        return imageUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }



    public void setTopicListener(ResultListener listener) {
        topicListener = listener;
    }

    public void setItemClickListener(FeedActionsHandler listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int pos) {

        if (holder instanceof PostCardViewHolder) {
            // Post holders assume the item is a Post; after binding, they preload images for every
            // later item, and the sublist is empty at the last position.
            Post item = (Post) items.get(pos);
            PostCardViewHolder postView = (PostCardViewHolder) holder;
            postView.setPosition(getViewMode());
            postView.bind(item, pos);
            postView.preloadImages(items.subList(pos + 1, items
                    .size()));
        }else if(holder instanceof TopicViewHolder){
            TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
            Object item = items.get(pos);
            // Follow state is reloaded from cache on every bind so the icons reflect follows
            // changed elsewhere.
            followManager.restoreFromCache();
            Drawable placeholderDrawable = null;
            topicViewHolder.position = pos;
            String imageUrl = null;
            boolean isTopicFollwed = false;
            String name = null;
            // StringPair items, such as the constructor's placeholders, set only typeface and
            // title; they have no image and are never shown as followed.
            if (item instanceof StringPair) {
                StringPair pair = (StringPair) item;
                topicViewHolder.nameText.setTypeface(pair.getTypeface());
                topicViewHolder.nameText.setText(pair.getTitle());
                name = pair.getTitle();
            } else {
                if (item instanceof BaseFeedItem) {
                    imageUrl = ((BaseFeedItem) item).getImageUrl();
                    BaseFeedItem bfi = (BaseFeedItem) item;
                    topicViewHolder.nameText.setText(bfi.getSubtitle());
                    name = bfi.getSubtitle();
                    // Feed items display the subtitle but are checked by title, posts by topic id
                    // and profiles by id.
                    isTopicFollwed = followManager.isTopicFollowed(bfi.getTitle());
                } else if (item instanceof ArticlePost) {
                    ArticlePost articlePost = (ArticlePost) item;
                    imageUrl = articlePost.getImageUrl();
                    topicViewHolder.nameText.setText(articlePost.getName());
                    name = articlePost.getName();
                    isTopicFollwed = followManager.isTopicFollowed(articlePost.getTopicId());
                } else if (item instanceof UserProfile) {
                    UserProfile userProfile = (UserProfile) item;
                    imageUrl = buildImageUrl(userProfile.getImageUrl(), userProfile.getId());
                    topicViewHolder.nameText.setText(userProfile.getName());
                    isTopicFollwed = followManager.isTopicFollowed(userProfile.getId());
                    name = userProfile.getName();
                }
            }
            // The tile letter is the first character, or the second when the name starts with "#":
            // "#travel" gives 't', a lone "#" keeps '#', and a blank name becomes "##", which
            // gives '#'.
            if(StringUtils.isBlank(name)) name = "##";
            char letter = name.charAt(0);
            if(name.startsWith("#") && name.length() > 1){
                letter = name.charAt(1);
            }

            if (topicViewHolder.followHolder != null) {
                // TopicViewHolder.onClick reads this tag back as the current follow state.
                topicViewHolder.followHolder.setTag(Boolean.valueOf(isTopicFollwed));
                if (isTopicFollwed) { // showing unfollow icon
                    topicViewHolder.followButton.setVisibility(View.GONE);
                    topicViewHolder.unfollowButton.setVisibility(View.VISIBLE);
                } else { // showing follow icon
                    topicViewHolder.followButton.setVisibility(View.VISIBLE);
                    topicViewHolder.unfollowButton.setVisibility(View.GONE);
                }
            }
            // The placeholder colour is picked by position through ColorPalette, and a 5dp value
            // is passed to the drawable.
            CharacterDrawable letterDrawable = new CharacterDrawable(String.valueOf(letter),
                    Color.parseColor(ColorPalette.getColorHex(pos)),
                    DimenUtils.dpToPx(context, 5));
            placeholderDrawable = letterDrawable;
            // Clearing first keeps a recycled holder from showing the previous row's image while
            // the new one loads.
            topicViewHolder.image.setImageDrawable(null);
            if (!TextUtils.isEmpty(imageUrl)) {
                // Loads at the holder's dp size, centre-cropped with 5-pixel rounded corners,
                // cross-fading over the letter placeholder, which is also shown on error.
                GlideApi.with(topicViewHolder.image.getContext()).load(imageUrl)
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(placeholderDrawable)
                                .error(placeholderDrawable)
                                .override(topicViewHolder.imageDpWidth, topicViewHolder.imageDpHeight)
                                .transform(new com.bumptech.glide.load.Transformation[] {
                                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(5)
                                })).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(transitionFactory))
                        .into(createImageTarget(topicViewHolder,
                                placeholderDrawable));
            } else {
                // With no url, an earlier request on this holder is cleared so a late result
                // cannot replace the letter tile.
                if (topicViewHolder.imageRequest != null) {
                    GlideApi.with(topicViewHolder.image.getContext())
                            .clear(createImageTarget(topicViewHolder, placeholderDrawable));
                }
                topicViewHolder.image.setImageDrawable(placeholderDrawable);
            }

            // Popular authors use a smaller name size, 12sp or 11sp, replacing the 14sp or 13sp
            // set in applySizes.
            if (feedType == HEAD_FEED_POPULAR_AUTHORS) {
                if (DimenUtils.getInstance(context).isLargeScreen()) {
                    topicViewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    topicViewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                }
            }
        }
        else if (holder instanceof ViewMoreViewHolder) {
            ViewMoreViewHolder viewHolder = (ViewMoreViewHolder) holder;
            // The cast holds because getItemViewType returns 0 only for BaseFeedItem entries
            // titled "viewMore".
            viewHolder.bind((BaseFeedItem) items.get(pos));
        }

    }

}
