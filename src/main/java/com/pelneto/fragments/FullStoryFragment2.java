/*
 * Shows one story in a scrolling layout: a title, source details, body text, an optional photo, a
 * list of related posts and one inserted ad card. onViewCreated reads the arguments, loads the
 * story from StoryRepository by feedLink, binds views, applies the colours and wires the listeners
 * and the related list. renderStory then chooses showArticleText, showFullText or showSummary, or
 * starts a FeedUpdateTask whose result comes back through storyListener into showFullText. Shared
 * flags keep this in order: contentShown makes the article and full-text renderers run only once,
 * pendingLoad holds a render that was asked for before the view existed, and adAdded lets
 * addStoryCard insert only one native ad card. Video autoplay across the related cards is
 * coordinated through the AppPreferences keys "positionvideo" and "videoPlaying".
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.pelneto.R;
import com.pelneto.activities.ImageViewActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.ui.ActivityNavigator;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.SpacingItemDecoration;
import com.pelneto.activities.ui.settings.AdPlaceholderView;
import com.pelneto.adapters.FeedAdapter;
import com.pelneto.ads.AdUtils;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.AdDataResponse;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.CardType;
import com.pelneto.data.FeedData;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Language;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.data.Settings;
import com.pelneto.data.UserProfile;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.SelectionListener;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.model.ui.ArticleTextBuilder;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.AnimationUtils2;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.TimeUtils2;
import com.pelneto.util.ToastUtils;
import com.pelneto.views.BuzzCardView;
import com.pelneto.views.NativeAdCardView;
import com.pelneto.views.VideoPostCardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fields such as lang, viewName, feedType, feedLink, topicId, adManager, nativeAd, refreshTask and
 * lastCard are not declared here and come from the BaseFeedFragment chain. Clicks on this
 * fragment's own views are handled by onClick, which dispatches on view id.
 */
public class FullStoryFragment2 extends BaseFeedFragment implements View.OnClickListener  {
    /**
     * The story on screen. bindViews sets it from the repository, and storyListener or
     * FeedUpdateTask may replace it later, including from the task's background thread.
     */
    Post story;
    /**
     * Read from the "url" argument and passed as the FeedUpdateTask parameter.
     */
    private String storyUrl;
    RelativeLayout coverageContainer;
    LinearLayout storyContainer;
    NestedScrollView scrollView;
    RecyclerView relatedList;
    ARImageView storyImage;
    CustomTextView titleText;
    CircleImageView profileImage;
    LinearLayout metadataWrapper;
    TextView followButton;
    ImageView followingButton;
    TextView sourceText;
    CustomTextView middotText;
    TextView timeText;
    View separatorView;
    SwipeRefreshLayout swipeRefresh3;
    ImageView sourceImage;
    ImageView coverageImage;
    TextView moreSourceName;
    LinearLayout textContainer;
    ProgressBar progressBar;
    /**
     * fetchFeed starts a new task only when this is null or FINISHED, so at most one of its tasks
     * is in flight at a time.
     */
    FeedUpdateTask feedTask;
    private LinearLayoutManager layoutManager;
    FeedAdapter relatedAdapter;
    CustomTextView fullStoryButton;
    private CustomTextView shareIconText;
    private ImageView shareIcon;
    Settings settings;
    LinearLayout progressContainer3;
    BaseFeedItem sourceFollowable;
    /**
     * isHidden blocks rendering in setVisibleToUser, and storyListener uses it to choose between
     * showing bottomContainer and rendering the text. visibleToUser gates analytics and the use of
     * task results. contentShown makes showArticleText and showFullText one-shot. pendingLoad
     * records a render request that arrived before the view existed.
     */
    boolean isHidden = false;
    boolean visibleToUser = false;
    boolean contentShown = false;
    boolean pendingLoad = false;
    NativeExpressAdView adView;
    /**
     * Becomes true once showSource has run for the story's thumb. It also switches the follow
     * buttons from following the source to following the author.
     */
    boolean sourceLoaded;
    LinearLayout bottomContainer;

    private Activity hostActivity;
    PostPage relatedData = null;
    /**
     * Set by loadStoryImage only when the photo item has a positive height, so otherwise it keeps
     * its earlier value, which starts at 0.
     */
    int imageHeight = 0;

    /**
     * Passed as the tags argument when showNativeAd calls onFeedReady.
     */
    List<String> tagList = new ArrayList<>();


    /**
     * Each click goes to onClick, which dispatches on the view id. A swipe-to-refresh gesture
     * re-renders the story through refreshListener3.
     */
    private void setupListeners() {
        swipeRefresh3.setOnRefreshListener(refreshListener3);
        followButton.setOnClickListener(this);
        followingButton.setOnClickListener(this);
        storyImage.setOnClickListener(this);
        titleText.setOnClickListener(this);
        sourceText.setOnClickListener(this);
        profileImage.setOnClickListener(this);
    }

    /**
     * Picks where the ad goes by using addViewAt's slot numbering. A body with zero or one child
     * view gives slot 0, which is the top of storyContainer. Two or more children give slot 1,
     * which is right after the first paragraph. For example, three paragraphs give slot 1 and the
     * ad lands between the first and second.
     */
    private int adSlotPosition() {
        adManager.getTotalOffset();
        int slot;
        int childCount = textContainer.getChildCount();
        if (childCount <= 1) {
            slot = 0;
        } else {
            slot = 1;
        }
        return slot;
    }

    /**
     * Must run before bindViews, because bindViews looks up the story with the feedLink read here.
     */
    private void readArguments() {
        storyUrl = getArguments().getString("url");
        viewName = getArguments().getString(AnalyticsEvents.KEY_VIEW_NAME);
        feedType = getArguments().getString("type");
        feedLink = getArguments().getString(AnalyticsEvents.FEED_LINK_KEY);
        getArguments().getBoolean("iFR", false);
    }

    /**
     * Loads the source image for the story
     */
    private void loadSourceIcon() {
        sourceImage.setVisibility(View.VISIBLE);
        // The default source icon is shown when the source has no parent or the parent has no
        // flags URL. When a URL exists, Glide shows the same icon as the placeholder and on error,
        // then cross-fades the loaded image in over 500 ms.
        if (story.getSource().getParent() != null) {
            String imageUrl = story.getSource().getParent().getFlags();
            if (imageUrl != null) {
                GlideApi.with(sourceImage.getContext())
                        .load(imageUrl)
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .placeholder(R.drawable.ic_news_source_icon)
                                .error(R.drawable.ic_news_source_icon))
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(500))
                        .into(sourceImage);
            } else {
                sourceImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_news_source_icon));
            }
        } else {
            sourceImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_news_source_icon));
        }
    }

    /**
     * Returns the "iFN" argument, or false when it is absent. It is one of the two conditions
     * under which loadStoryImage shows a photo.
     */
    private boolean isFromNotification() {
        return getArguments().getBoolean("iFN", false);
    }

    /**
     * Loads the story image
     */
    private void loadStoryImage() {
        // A photo is considered only when the source icon text equals "PTI", ignoring case, or
        // when the notification flag is set. Otherwise storyImage keeps whatever visibility the
        // layout gives it.
        if (story.getSource().getIcon().equalsIgnoreCase("PTI") || isFromNotification()) {
            List<MediaItem> items = story.getItems();
            if (items == null || items.size() <= 0) {
                return;
            }
            // Only the first item of type PHOTO is used, because the loop breaks after it.
            for (MediaItem item : items) {
                if (item.getType().equalsIgnoreCase(CardType.PHOTO.name())) {
                    storyImage.setVisibility(View.VISIBLE);
                    if (item.getHeight() > 0) {
                        DisplayMetrics dm = new DisplayMetrics();
                        // This returns early when the host activity is gone, which happens after
                        // storyImage has already been made visible.
                        if(hostActivity == null) return;
                        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Scales the item's height to the screen width with integer arithmetic.
                        // For example, a width of 1080 px, a height of 600 and getTypeBits of 800
                        // give 1080 * 600 / 800 = 810 px.
                        imageHeight = (dm.widthPixels * item.getHeight()) / item.getTypeBits();
                    }
                    // A light grey fill holds the space while Glide loads the picture into the
                    // overridden height.
                    int color = Color.parseColor("#eaeaea");
                    ColorDrawable mPostMatrixDrawable = new ColorDrawable(color);
                    storyImage.setImageDrawable(mPostMatrixDrawable);
                    storyImage.setHeightOverride(imageHeight);
                    final String imageUrl = item.getScaledUrl();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        GlideApi.with(storyImage.getContext())
                                .load(imageUrl)
                                .override(imageHeight)
                                .into(storyImage);
                    } else {
                        // An empty scaled URL hides the image instead of leaving the grey block.
                        storyImage.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * When offline, this only shows a toast. When online, it opens the story's group URI through
     * ActivityNavigator.openStory with request code 11 and tracks a full-story-open event. Both
     * the title click and the full-story button lead here.
     */
    private void shareStory() {
        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }
        ActivityNavigator.openStory(getActivity(), Uri.parse(story.getGroup()),
                story, feedType, 11);
        Analytics.getInstance().track(AnalyticsEvents.buildEventWithSubParams(
                AnalyticsEvents.EVENT_FULL_STORY_OPEN, topicId, viewName, lang));
    }

    private void hideFollowButtons() {
        followButton.setVisibility(View.GONE);
        followingButton.setVisibility(View.GONE);
    }

    private void setupCoverage() {
        // For a news story, the coverage label gets its localized text and the coverage icon is
        // shown. Every other story hides both. The separator is hidden in both branches.
        if (story != null && story.isNews()) {
            try {
                separatorView.setVisibility(View.GONE);
                moreSourceName.setVisibility(View.VISIBLE);
                coverageImage.setVisibility(View.VISIBLE);
                moreSourceName.setText(ResourceUtils.getLocalizedString(getContext(), R.string.V360Stories));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            moreSourceName.setVisibility(View.GONE);
            coverageImage.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the appropriate text size based on the language
     */
    private void applyTextSize() {
        if (lang.equalsIgnoreCase(Language.ENGLISH.getCode())) {
            if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
                if (lang.equalsIgnoreCase(Language.TAMIL.getNativeName())
                        || lang.equalsIgnoreCase(Language.MALAYALAM.getNativeName())) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }
            } else {
                if (lang.equalsIgnoreCase(Language.TAMIL.getNativeName())
                        || lang.equalsIgnoreCase(Language.MALAYALAM.getNativeName())) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }
            }
        } else {
            if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
                if (lang.equalsIgnoreCase(Language.TAMIL.getNativeName())
                        || lang.equalsIgnoreCase(Language.MALAYALAM.getNativeName())) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            } else {
                if (lang.equalsIgnoreCase(Language.TAMIL.getNativeName())
                        || lang.equalsIgnoreCase(Language.MALAYALAM.getNativeName())) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }
            }
            titleText.setTypeface(story.getLanguage(), 1);
            titleText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    getResources().getDisplayMetrics()), 1.1f);
        }
    }

    /**
     * Sets up the recycler view
     */
    private void setupRecycler() {
        // Both layout managers refuse to scroll on either axis. The list therefore lays out every
        // row inside the NestedScrollView, and the outer view does all the scrolling. Only large
        // screens add the spacing decoration.
        if (DeviceProfile.getInstance().isLargeScreen()) {
            layoutManager = new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }

                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            relatedList.addItemDecoration(new SpacingItemDecoration(2, 30, false));
        } else {
            layoutManager = new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }

                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
        }
        relatedList.setHasFixedSize(true);

        // Auto-plays the video card that scrolls into view and stops the one playing before
        NestedScrollView.OnScrollChangeListener onScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // No autoplay happens on TV devices or while offline.
                if (DeviceProfile.getInstance().isTv())
                    return;

                NetworkStatus networkStatus = NetworkStatus.getInstance(getContext());
                if (!networkStatus.isConnected()) {
                    return;
                } else {
                    // The autoplay setting is read through getLanguageCodeOrDefault. "off" stops
                    // here, "wifi" needs Wi-Fi and "above4G" needs a fast network. Any other value
                    // allows playback.
                    final String videoAutoPlayPreference = SettingsModel.getInstance().getSettings().getLanguageCodeOrDefault();
                    if (videoAutoPlayPreference.equalsIgnoreCase("off")) {
                        return;
                    } else if (videoAutoPlayPreference.equalsIgnoreCase("wifi")) {
                        if (!networkStatus.isWifi())
                            return;
                    } else if (videoAutoPlayPreference.equalsIgnoreCase("above4G")) {
                        if (!networkStatus.isFastNetwork())
                            return;
                    }
                }

                // The scroll view's hit rectangle is passed to findVisibleVideoPosition, which
                // returns -1 when no candidate row is found.
                Rect scrollBounds = new Rect();
                scrollView.getHitRect(scrollBounds);
                int visiblePosition = findVisibleVideoPosition(scrollBounds);
                if(visiblePosition < 0) return;

                // These two preferences record which adapter position is playing and whether
                // playback is active. A stopped card is recorded as -1 and false.
                final int playPosition = AppPreferences.getInstance().getInt("positionvideo");
                final boolean videoPlaying = AppPreferences.getInstance().getBoolean("videoPlaying", false);

                // Rows are expected to be a LinearLayout wrapping a FrameLayout that holds the
                // card view. Any row with another shape is ignored.
                if (!(relatedList.getLayoutManager().findViewByPosition(visiblePosition) instanceof LinearLayout))
                    return;

                LinearLayout linearLayout = (LinearLayout) relatedList.getLayoutManager().findViewByPosition(visiblePosition);
                if (linearLayout == null)
                    return;

                if (!(linearLayout.getChildAt(0) instanceof FrameLayout))
                    return;

                FrameLayout cardHolderFrame = (FrameLayout) linearLayout.getChildAt(0);

                // When a different card is playing, it is stopped first. The preferences are
                // reset, the adapter row is refreshed if its post is a buzz video, or a retweet
                // whose parent is a buzz video, and then stopVideo is called. The stop happens
                // only when the adapter still has more items than playPosition.
                if (playPosition != visiblePosition && videoPlaying) {
                    LinearLayout linearLayoutLastVisible = (LinearLayout) relatedList.getLayoutManager().findViewByPosition(playPosition);
                    if ((linearLayoutLastVisible != null) && linearLayoutLastVisible.getChildAt(0) instanceof FrameLayout) {
                        FrameLayout cardHolderFrameLastVisible = (FrameLayout) linearLayoutLastVisible.getChildAt(0);
                        if (cardHolderFrameLastVisible.getChildAt(0) instanceof BuzzCardView) {
                            BuzzCardView cardViewLastVisible = (BuzzCardView) cardHolderFrameLastVisible.getChildAt(0);
                            if (cardViewLastVisible != null) {
                                AppPreferences.getInstance().putInt("positionvideo", -1);
                                AppPreferences.getInstance().putBoolean("videoPlaying", false);

                                if ((relatedList.getAdapter() instanceof FeedAdapter) &&
                                        ((FeedAdapter) relatedList.getAdapter()).getItemCount() > playPosition) {
                                    Post post = ((FeedAdapter) relatedList.getAdapter()).getItem(playPosition);
                                    if (post != null && (post.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name()) ||
                                            (post.getType().equalsIgnoreCase(CardType.BUZZ_RETWEET.name())) && post.getParent() != null && post.getParent().getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())))
                                        ((FeedAdapter) relatedList.getAdapter()).notifyItemSafely(playPosition);
                                    cardViewLastVisible.stopVideo(viewName);


                                }


                            }
                        } else if (cardHolderFrameLastVisible.getChildAt(0) instanceof VideoPostCardView) {
                            // Plain VIDEO cards get the same stop sequence, with the adapter
                            // refresh limited to posts of type VIDEO.
                            VideoPostCardView cardViewLastVisible = (VideoPostCardView) cardHolderFrameLastVisible.getChildAt(0);
                            if (cardViewLastVisible != null) {
                                AppPreferences.getInstance().putInt("positionvideo", -1);
                                AppPreferences.getInstance().putBoolean("videoPlaying", false);

                                if ((relatedList.getAdapter() instanceof FeedAdapter) &&
                                        ((FeedAdapter) relatedList.getAdapter()).getItemCount() > playPosition) {
                                    Post post = ((FeedAdapter) relatedList.getAdapter()).getItem(playPosition);
                                    if (post != null && post.getType().equalsIgnoreCase(CardType.VIDEO.name()))
                                        ((FeedAdapter) relatedList.getAdapter()).notifyItemSafely(playPosition);
                                    cardViewLastVisible.stopVideo(viewName);
                                }
                            }
                        }
                    }
                }

                // Playback starts on the newly found card unless it is already the recorded
                // playing position. Buzz cards schedule autoplay and video post cards play after a
                // delay, each given the position and view name.
                if (cardHolderFrame.getChildAt(0) instanceof BuzzCardView || cardHolderFrame.getChildAt(0) instanceof VideoPostCardView) {
                    if (cardHolderFrame.getChildAt(0) instanceof BuzzCardView) {
                        BuzzCardView cardView = (BuzzCardView) cardHolderFrame.getChildAt(0);
                        if (cardView != null) {
                            if (playPosition != visiblePosition) {
                                cardView.scheduleAutoPlay(visiblePosition, viewName);
                            }
                        }
                    } else if (cardHolderFrame.getChildAt(0) instanceof VideoPostCardView) {
                        VideoPostCardView cardView = (VideoPostCardView) cardHolderFrame.getChildAt(0);
                        if (cardView != null) {
                            if (playPosition != visiblePosition) {
                                cardView.playVideoDelayed(visiblePosition, viewName);
                            }
                        }
                    }

                }
            }
        };

        scrollView.setOnScrollChangeListener(onScrollChangeListener);
        // Nested scrolling is turned off so that scroll gestures go to the outer NestedScrollView,
        // which drives the listener above.
        relatedList.setNestedScrollingEnabled(false);
        relatedList.setLayoutManager(layoutManager);
    }

    /**
     * When offline, a toast is shown, but renderStory still runs. Each renderer stops the refresh
     * spinner first, so the indicator clears even when contentShown makes it return early.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener3 = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (!NetworkStatus.getInstance(getContext()).isConnected()) {
                ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            }
            renderStory(false);
        }
    };

    /**
     * The language falls back to the settings' getCountryCode value when there is no "lang"
     * argument. A null story ends binding early, which leaves sourceFollowable unset and the title
     * size untouched. applyTextSize needs story to be non-null, so it runs only after that check.
     */
    private void bindViews(View v) {
        settings = SettingsModel.getInstance().getSettings();
        hostActivity = getActivity();
        lang = getArguments().getString("lang", settings.getCountryCode());
        scrollView = v.findViewById(R.id.full_story_scrollview);
        coverageContainer = v.findViewById(R.id.full_coverage_container);
        storyContainer = v.findViewById(R.id.full_story_container);
        separatorView = v.findViewById(R.id.list_seperator);
        relatedList = v.findViewById(R.id.related_recycleview);
        storyImage = v.findViewById(R.id.story_image);
        titleText = v.findViewById(R.id.full_story_title);
        profileImage = v.findViewById(R.id.profile_image);
        metadataWrapper = v.findViewById(R.id.news_card_metadata_wrapper);
        followButton = v.findViewById(R.id.fs_follow_btn);
        followingButton = v.findViewById(R.id.fs_following_btn);
        sourceText = v.findViewById(R.id.full_story_source);
        middotText = v.findViewById(R.id.full_story_middot);
        timeText = v.findViewById(R.id.full_story_time);
        TextView progressText = v.findViewById(R.id.progress_text);
        swipeRefresh3 = v.findViewById(R.id.swipe_layout);
        sourceImage = v.findViewById(R.id.source_image);
        coverageImage = v.findViewById(R.id.full_coverage_image);
        moreSourceName = v.findViewById(R.id.more_news_source_name);
        textContainer = v.findViewById(R.id.story_text_container);
        progressContainer3 = v.findViewById(R.id.progress_container);
        progressBar = v.findViewById(R.id.buzz_progress);
        progressBar.setVisibility(View.GONE);
        story = StoryRepository.getInstance().getStory(feedLink);
        if(story == null) return;
        sourceFollowable = ItemMapper.itemToTopic(story.getSource());
        applyTextSize();
    }

    /**
     * isFullScreen selects the dark colours, the white title and the dark coverage icon. Otherwise
     * the light backgrounds are used. The time text gets jrn_post_source_color in both cases,
     * because color is overwritten after the branch.
     */
    private void applyTheme(View view) {
        int color;
        if (settings.isFullScreen()) {
            separatorView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.list_divider_dark));
            int titleColor = ContextCompat.getColor(getContext(), R.color.White);
            color = ContextCompat.getColor(getContext(), R.color.list_source_text_dark);
            scrollView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.recycle_bg_dark));
            titleText.setTextColor(titleColor);
            coverageContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.recycle_bg_dark));
            relatedList.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.recycle_bg_dark));
            followingButton.setColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP);
            VectorDrawableCompat mPostMatrixDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_360_list_dark, null);
            coverageImage.setImageDrawable(mPostMatrixDrawable);
        } else {
            color = ContextCompat.getColor(getContext(), R.color.list_source_text_light);
            scrollView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.recycle_bg_white));
            followingButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            coverageContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.recycle_bg_light));
            relatedList.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.recycle_bg_light));
        }
        sourceText.setTextColor(color);
        middotText.setTextColor(color);
        color = ContextCompat.getColor(getContext(), R.color.jrn_post_source_color);
        timeText.setTextColor(color);
    }

    /**
     * Sends a view-load event only while the fragment is visible and a view name is set.
     */
    public void trackViewLoad() {
        if (visibleToUser) {

            if (!TextUtils.isEmpty(viewName)) {
                Analytics.getInstance().track(AnalyticsEvents.buildViewLoadParams(
                        viewName, null, feedLink, null, lang));
            }
        }
    }

    /**
     * Used for stories with a non-empty state. The body views come from ArticleTextBuilder, and
     * any earlier children are removed first. The source thumb is shown through showSource only
     * once, and later calls just write the source icon text. After the body, the photo is loaded
     * and loadInitialFeed installs the related-list adapter. An empty state falls through to
     * showSummary.
     */
    public void showArticleText() {

        swipeRefresh3.setRefreshing(false);
        onVisibilityChanged(false);
        if (contentShown) return;
        // The early return above happens after the spinner and progress container are hidden, so
        // repeated calls only clear those indicators.
        if (!TextUtils.isEmpty(story.getState())) {
            titleText.setText(story.getCategory());
            if (!sourceLoaded && story != null && story.getThumb() != null) {
                sourceLoaded = true;
                showSource(story.getThumb());
            } else {
                sourceText.setText(story.getSource().getIcon());
            }
            metadataWrapper.setVisibility(View.VISIBLE);
            String relativeTime = TimeUtils2.formatRelativeTime(story.getRank(), getContext());
            timeText.setText(relativeTime);
            loadSourceIcon();
            textContainer.removeAllViews();
            ArticleTextBuilder articleBuilder = new ArticleTextBuilder(story, settings.isFullScreen(), getActivity());
            List<View> textViews = articleBuilder.buildViews();
            for (View articleView : textViews) {
                textContainer.addView(articleView);
            }
            contentShown = true;
            fetchFeedIfOnline();
            loadStoryImage();
            loadInitialFeed();
        } else {
            showSummary();
        }
    }

    public void showFullText() {

        swipeRefresh3.setRefreshing(false);
        onVisibilityChanged(false);
        // One-shot, like showArticleText. contentShown is set only after all paragraphs are
        // added.
        if (contentShown) return;
        if (!TextUtils.isEmpty(story.getImageUrl())) {
            titleText.setText(story.getCategory());
            if (!sourceLoaded && story != null && story.getThumb() != null) {
                sourceLoaded = true;

                showSource(story.getThumb());

            } else {
                sourceText.setText(story.getSource().getIcon());
            }
            metadataWrapper.setVisibility(View.VISIBLE);

            loadSourceIcon();
            String relativeTime = TimeUtils2.formatRelativeTime(story.getRank(), getContext());
            timeText.setText(relativeTime);
            textContainer.removeAllViews();
            // Double breaks are collapsed first, so "A<br><br>B" becomes "A<br>B" before
            // splitting.
            String imageUrl = story.getImageUrl().replaceAll("\\<br\\>\\<br\\>", "<br>");
            // The text is split into paragraphs on </p>. When that yields a single piece, it is
            // split on <br> instead. For example, "<p>A</p><p>B</p>" gives "<p>A" and "<p>B", and
            // "A<br>B" gives "A" and "B".
            String[] array_string = imageUrl.split("</p>");
            if (array_string.length == 1) {
                array_string = imageUrl.split("<br>");
            }
            for (String string : array_string) {
                // An empty segment is skipped. Later paragraphs are still added.
                if (TextUtils.isEmpty(string)) {
                    continue;
                }
                // Only text with more than one segment is rewritten. A single segment goes to
                // Html.fromHtml unchanged.
                if (array_string.length > 1) {
                    string = string.replace("<p>", "") + "<\\br>";
                }
                // Each paragraph gets its own CustomTextView: 17 sp on large screens, 16 sp
                // otherwise, 15 dp side padding, the story's typeface and a white or standard text
                // colour by theme.
                CustomTextView textView = new CustomTextView(getContext());
                if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                textView.setPadding(
                        DimenUtils.dpToPx(hostActivity, 15),
                        0,
                        DimenUtils.dpToPx(hostActivity, 15),
                        0);
                textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                        getResources().getDisplayMetrics()), 1.2f);
                textView.setTypeface(story.getLanguage());
                if (settings.isFullScreen()) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
                } else {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_in_full_text_view));
                }
                // FROM_HTML_MODE_LEGACY exists from API 24. Older releases use the single-argument
                // fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView.setText(Html.fromHtml(string));
                }
                textContainer.addView(textView);
            }
            contentShown = true;
            fetchFeedIfOnline();
            loadStoryImage();
            loadInitialFeed();
        } else {
            showSummary();
        }
    }

    /**
     * Not guarded by contentShown, so every call rebuilds the body from scratch. The body is the
     * HTML in getLink, or the image text when the link is blank. After the body comes an inflated
     * row with a full-story button, which goes to shareStory, and a share area, which calls
     * onStoryShared with index 0. This path neither sets contentShown nor calls loadInitialFeed.
     */
    public void showSummary() {
        swipeRefresh3.setRefreshing(false);
        onVisibilityChanged(false);
        if (!sourceLoaded && story != null && story.getThumb() != null) {
            sourceLoaded = true;
            showSource(story.getThumb());
        } else {
            sourceText.setText(story.getSource().getIcon());
        }
        loadSourceIcon();
        metadataWrapper.setVisibility(View.VISIBLE);
        titleText.setText(story.getCategory());
        String relativeTime = TimeUtils2.formatRelativeTime(story.getRank(), getContext());
        timeText.setText(relativeTime);
        String htmlContent = story.getLink();
        if (StringUtils.isBlank(htmlContent))
            htmlContent = story.getImageUrl();
        textContainer.removeAllViews();
        CustomTextView textView = new CustomTextView(getContext());
        if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // The single summary view gets 30 px of bottom padding, unlike the full-text paragraphs,
        // which have none.
        textView.setPadding(
                DimenUtils.dpToPx(hostActivity, 15),
                0,
                DimenUtils.dpToPx(hostActivity, 15),
                30);
        textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()), 1.2f);
        textView.setTypeface(story.getLanguage());
        if (settings.isFullScreen()) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
        } else {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_in_full_text_view));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(htmlContent));
        }
        fetchFeedIfOnline();
        textContainer.addView(textView);
        View buttonView = getLayoutInflater().inflate(R.layout.full_story_with_share_btn, null);
        fullStoryButton = (CustomTextView) buttonView.findViewById(R.id.fullstory_btn);
        shareIconText = (CustomTextView) buttonView.findViewById(R.id.share_icon_text);
        LinearLayout shareWrapper = (LinearLayout) buttonView.findViewById(R.id.card_share_wrapper);
        shareIcon = (ImageView) buttonView.findViewById(R.id.share_icon);
        fullStoryButton.setTypeface(story.getLanguage());
        // This holds a colour resource id, not a colour. It is swapped for the dark id in
        // full-screen mode and resolved once for both the icon filter and the share text.
        int color = R.color.bottom_btn_color_light;
        if (settings.isFullScreen()) {
            fullStoryButton.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
            color = R.color.bottom_btn_color_dark;

        } else {
            fullStoryButton.setTextColor(ContextCompat.getColor(getContext(), R.color.pref_text_color));
        }
        PorterDuffColorFilter rightColor = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), color), PorterDuff.Mode.SRC_ATOP);
        shareIcon.setColorFilter(rightColor);
        shareIconText.setTextColor(ContextCompat.getColor(getContext(), color));
        textContainer.addView(buttonView);

        fullStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareStory();
            }
        });
        shareWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStoryShared(story, 0);
            }
        });

        loadStoryImage();
    }

    /**
     * Cancels, with interruption, only a task that is RUNNING, and clears the field so fetchFeed
     * can start a new one. A task that is still PENDING is left alone.
     */
    public void cancelPending() {
        if (feedTask != null && feedTask.getStatus() == AsyncTask.Status.RUNNING) {
            feedTask.cancel(true);
            feedTask = null;
        }
    }

    /**
     * refreshTask is cancelled only while it is running. The ad manager's pending work is
     * cancelled only when the adView field is non-null.
     */
    public void cancelAllTasks() {
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }
        if (adView != null) {
            adManager.cancelPendingTask();
        }
    }

    /**
     * A logged-in user is taken to TopicActivity for the thumb's author name, using a
     * non-promoted, non-bookmarked item titled "pS". Nothing happens when the thumb or its name is
     * blank. A logged-out user is sent to sign-in.
     */
    public void openPublishedStories() {
        if (SessionManager.getInstance().isLoggedIn()) {
            BaseFeedItem topic = new BaseFeedItem();
            topic.setTitle("pS");
            topic.setSubtitle("Published Stories");
            topic.setBookmarked(false);
            topic.setPromoted(false);
            FeedSource source = story.getThumb();
            if (source != null && StringUtils.isNotBlank(source.getName())) {
                TopicActivity.start(getActivity(), topic, true, "published", source.getName());
            }
        } else {
            SigninActivity.start(getActivity());
        }
    }

    /**
     * Scrolls back to the top and records the last visible related position in a scroll event.
     * layoutManager is set in setupRecycler, which onViewCreated runs together with the binding of
     * scrollView.
     */
    @Override
    public void onFeedHeaderClick() {
        if (scrollView != null) {
            enableRefresh();
            scrollView.scrollTo(0, 0);

            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            Analytics.getInstance().track(AnalyticsEvents.buildScrollParams(
                    viewName, topicId, feedLink, lang, lastVisibleItem));

        }
    }

    @Override
    public void setupList(View list) {

    }

    /**
     * Every call installs a new expanded FeedAdapter on page 0 with feed type "news360", which
     * discards any related items the previous adapter held.
     */
    @Override
    public void showNoResults() {
        relatedAdapter = new FeedAdapter(this);
        relatedAdapter.setExpanded(true);
        relatedAdapter.onPageSelected(0);
        relatedAdapter.setFeedType("news360");
        if (relatedList != null) {
            relatedList.setAdapter(relatedAdapter);
        }
    }

    /**
     * Acts only when the device is online, the post is news and the host is
     * TextWebRelBuzzActivity. In that case it shows the progress bar and asks the host to load
     * related stories. setRelatedData is the method here that hides the bar again.
     */
    public void showVideoProgress(Post data) {
        if (NetworkStatus.getInstance(getContext()).isConnected()) {
            if (data != null && data.isNews()) {
                if (hostActivity instanceof TextWebRelBuzzActivity) {
                    progressBar.setVisibility(View.VISIBLE);
                    ((TextWebRelBuzzActivity) hostActivity).loadRelatedStories();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * relatedAdapter must already exist, which happens in showNoResults through loadInitialFeed.
     * Otherwise this call throws NullPointerException.
     */
    public void setRelatedData(PostPage data) {
        relatedData = data;
        relatedAdapter.setItems(relatedData.getPosts());
        if(progressBar != null)progressBar.setVisibility(View.GONE);
    }

    /**
     * Does nothing until a native ad response is present. Otherwise it marks the ad as loaded,
     * places it through onFeedReady and starts the ad manager.
     */
    @Override
    public void showNativeAd() {
        if (nativeAd == null) {
            return;
        }
        adLoaded = true;
        onFeedReady(nativeAd, tagList);
        if (adManager != null) {
            adManager.start();
        }
    }

    @Override
    public void loadInitialFeed() {
        showNoResults();
    }

    /**
     * The slot and the ad are taken on the calling thread, and the card is inserted on the UI
     * thread. replace is true so that the placeholder onFeedReady put at the same slot is removed.
     */
    @Override
    public void onAdsReady() {
        final int position = adSlotPosition();
        final Post post = adManager.fetchCurrentAd();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addStoryCard(position, post, true);
            }
        });
    }

    @Override
    public void onAdsFailed() {

    }

    /**
     * Renders only when visible, not hidden and not yet shown. Before onViewCreated the story is
     * still null, so renderStory draws nothing but clears pendingLoad. That is why pendingLoad is
     * set after that call, and onViewCreated then performs the deferred render.
     */
    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;

        if (visibleToUser && !isHidden) {
            if (!contentShown) {
                renderStory(true);
            }
        }

        if (getView() == null && visibleToUser) {
            pendingLoad = true;
        }

        trackViewLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_image:
                openPublishedStories();
                break;
            case R.id.story_image:
                // Assumes the story has at least one media item and opens the first item's scaled
                // URL. The viewer header falls back to "Image View" when the story has no source.
                final String imageUrl = story.getItems().get(0).getScaledUrl();
                final String header = (story.getSource() != null)
                        ? story.getSource().getIcon() : "Image View";
                ImageViewActivity.start(hostActivity, feedLink, imageUrl, story.getCategory(), header);
                Analytics.getInstance().track(AnalyticsEvents.buildImageParams(feedLink, viewName, lang));
                break;
            case R.id.full_story_title:
                shareStory();
                break;
            case R.id.fs_follow_btn:
            case R.id.fs_following_btn:
                // When sourceLoaded is true, the thumb's author name is mapped to a profile, which
                // is followed, and both buttons are hidden. Otherwise the source is toggled
                // between followed and unfollowed, and exactly one of the two buttons is shown to
                // match.
                MyInterestsModel myInterestsModel = MyInterestsModel.forProfile(AppUtils.getDeviceId(), lang);
                if(sourceLoaded){
                    List<String> names = Arrays.asList(story.getThumb().getName());
                    List<UserProfile> profiles = new UserDataMapper().mapUsers(names);
                    if(ListUtils.isNotEmpty(profiles)) {
                        UserProfile userProfile = profiles.get(0);
                        if(userProfile != null) {
                            myInterestsModel.followAuthor(getContext(), userProfile, true);
                            followButton.setVisibility(View.GONE);
                            followingButton.setVisibility(View.GONE);
                        }
                    }
                }else {
                    if (myInterestsModel.isTopicFollowed(sourceFollowable.getTitle())) {
                        myInterestsModel.unfollowSource(sourceFollowable);
                        followButton.setVisibility(View.VISIBLE);
                        followingButton.setVisibility(View.GONE);
                        Analytics.getInstance().track(AnalyticsEvents.buildFollowSourceParams(
                                sourceFollowable.getTitle(), viewName, lang));
                    } else {
                        myInterestsModel.followSource(sourceFollowable);
                        followButton.setVisibility(View.GONE);
                        followingButton.setVisibility(View.VISIBLE);
                        Analytics.getInstance().track(AnalyticsEvents.buildUnfollowSourceParams(
                                sourceFollowable.getTitle(), viewName, lang));
                    }
                }
            default:
                break;
        }
    }

    /**
     * Closes an open FAB menu. The assignment inside the rotate call flips isFabMenuOpen to false
     * and passes that new value. The secondary and quaternary buttons are then concealed, and the
     * main icon is restored.
     */
    @Override
    public void onAdStarted() {
        if (isFabMenuOpen) {
            AnimationUtils2.rotate(fabTertiary, isFabMenuOpen = !isFabMenuOpen);
            AnimationUtils2.conceal(fabSecondary, 0, 0,
                    fabSecondary.getWidth(), fabSecondary.getHeight());
            AnimationUtils2.conceal(fabQuaternary, 0, 0,
                    fabQuaternary.getWidth(), fabQuaternary.getHeight());
            fabTertiary.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.writers_main_icon));
        }
    }

    /**
     * Clears the playing flag but keeps the stored position. The card at that position is stopped
     * only if its row is laid out and its post type matches the card class: buzz video, or a
     * retweet of one, for BuzzCardView, and VIDEO for VideoPostCardView.
     */
    @Override
    public void stopVideoPlayback() {
        int playPosition = AppPreferences.getInstance().getInt("positionvideo");
        AppPreferences.getInstance().putBoolean("videoPlaying", false);
        if (relatedList != null && relatedList.getAdapter() != null && relatedList.getAdapter() instanceof FeedAdapter
                && ((FeedAdapter) relatedList.getAdapter()).getItemCount() > playPosition) {
            Post post = ((FeedAdapter) relatedList.getAdapter()).getItem(playPosition);
            if (post != null && (post.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name()) || post.getType()
                    .equalsIgnoreCase(CardType.BUZZ_RETWEET.name()) && post.getParent() != null
                    && post.getParent().getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name()))) {
                if ((LinearLayout) relatedList.getLayoutManager().findViewByPosition(playPosition) != null
                        && ((LinearLayout) relatedList.getLayoutManager().findViewByPosition(playPosition)).getChildAt(0) instanceof FrameLayout) {
                    FrameLayout cardHolderFrame = (FrameLayout) ((LinearLayout) relatedList.getLayoutManager().findViewByPosition(playPosition)).getChildAt(0);
                    if (cardHolderFrame.getChildAt(0) instanceof BuzzCardView) {
                        ((BuzzCardView) cardHolderFrame.getChildAt(0)).stopVideo(viewName);
                    }
                }
            } else if (post != null && post.getType().equalsIgnoreCase(CardType.VIDEO.name())
                    && (LinearLayout) relatedList.getLayoutManager().findViewByPosition(playPosition) != null
                    && ((LinearLayout) relatedList.getLayoutManager().findViewByPosition(playPosition)).getChildAt(0) instanceof FrameLayout) {
                FrameLayout cardHolderFrame = (FrameLayout) ((LinearLayout) relatedList.getLayoutManager().findViewByPosition(playPosition)).getChildAt(0);
                if (cardHolderFrame.getChildAt(0) instanceof VideoPostCardView) {
                    ((VideoPostCardView) cardHolderFrame.getChildAt(0)).stopVideo(viewName);
                }
            }
        }
    }

    /**
     * Refreshed feed data is ignored here and the method always returns 0.
     */
    @Override
    public int onFeedRefreshed(FeedData data, List<String> tags) {
        return 0;
    }

    /**
     * If an ad is already ready, its card goes straight into the slot. Otherwise a placeholder
     * sized for the first ad item is inserted, this fragment registers for ad callbacks, and a
     * request starts unless one is already running. onAdsReady later swaps the placeholder for the
     * card. The method returns 0 early when the unit id is empty or no size can be built, and
     * returns 0 in every case.
     */
    @Override
    public int onFeedReady(AdDataResponse feed, List<String> tags) {
        if (adManager == null) {
            return 0;
        }
        int slot = adSlotPosition();
        if (adManager.isCurrentAdReady()) {
            final Post post = adManager.fetchCurrentAd();
            addStoryCard(slot, post, false);
        } else {
            MediaItem firstAdPost = AdUtils.getFirstAdData(adManager.getCurrentPost());
            final String adUnitId = AdUtils.getAdUnitId(firstAdPost);
            if (TextUtils.isEmpty(adUnitId)) return 0;
            final AdSize adSize = AdUtils.createAdMobSizeForPost(getContext(), firstAdPost, 0);
            if (adSize == null) return 0;
            final View adView = createAdView(adSize);
            addViewAt(slot, adView, false);
            adManager.registerListener(this);
            if (!adManager.isAdRequestInProgress()) {
                final Activity hostActivity = getActivity();
                adManager.requestAd(hostActivity);
            }
        }
        return 0;
    }

    /**
     * Set by the first addStoryCard call, so every later ad card is dropped.
     */
    boolean adAdded = false;

    /**
     * Assumes DimenUtils.createCard returns a NativeAdCardView for an ad post, because the result
     * is cast without a check. The card gets no divider, follows the night-mode setting and is
     * tracked with its slot.
     */
    private void addStoryCard(int slot, Post post, boolean replace) {
        if (adAdded) {
            return;
        }
        adAdded = true;
        lastCard = post;
        View cardView = DimenUtils.createCard(getContext(), post);
        NativeAdCardView nativeAdCardView = (NativeAdCardView) cardView;
        nativeAdCardView.setShowDivider(false);
        nativeAdCardView.setNightMode(settings.isFullScreen());
        nativeAdCardView.bindPost(post, 0);
        addViewAt(slot, nativeAdCardView, replace);
        Analytics.getInstance().track(AnalyticsEvents.buildCardParams(
                lastCard.getPostId(), viewName, slot, lang));

    }

    /**
     * Slot 0 goes to the top of storyContainer. Slots 1 to 3 go into textContainer at that index.
     * Any other slot is appended to storyContainer. With replace set, the child currently at the
     * slot index is removed first. For example, slot 1 removes textContainer child 1, which is the
     * placeholder, and puts the card there.
     */
    private void addViewAt(int slot, View view, boolean replace) {
        switch (slot) {
            case 0:
                if (replace) {
                    storyContainer.removeView(storyContainer.getChildAt(slot));
                }
                storyContainer.addView(view, 0);
                break;
            case 1:
            case 2:
            case 3:
                if (replace) {
                    textContainer.removeView(textContainer.getChildAt(slot));
                }
                textContainer.addView(view, slot);
                break;
            default:
                int index = storyContainer.getChildCount();
                if (replace) {
                    storyContainer.removeView(storyContainer.getChildAt(slot));
                }
                storyContainer.addView(view, index);
                break;
        }
    }

    /**
     * The placeholder reserves only the ad's height.
     */
    public View createAdView(AdSize size) {
        return new AdPlaceholderView(getContext(), size.getHeight());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.full_story, container, false);
    }

    /**
     * The order matters. The arguments supply feedLink, which bindViews needs to load the story.
     * The views must be bound before the coverage, theme, listener and recycler setup touch them.
     * A render requested earlier through setVisibleToUser runs last, once everything exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        readArguments();
        bindViews(view);
        setupCoverage();
        applyTheme(view);
        setupListeners();
        setupRecycler();
        hideFollowButtons();
        isHidden = false;
        onVisibilityChanged(false);
        if (pendingLoad) {
            renderStory(true);
            pendingLoad = false;
            trackViewLoad();
        }
    }

    /**
     * Receives each finished FeedUpdateTask result. A null result stops the spinner and makes the
     * full-story button clickable again. Otherwise the repository copy with the same post id is
     * preferred. While hidden, the result only shows bottomContainer; otherwise showFullText runs,
     * which does nothing if the content is already shown.
     */
    SelectionListener storyListener = new SelectionListener() {
        @Override
        public void onSelected(Post data) {

            if (data == null) {
                swipeRefresh3.setRefreshing(false);
                if(fullStoryButton != null) fullStoryButton.setClickable(true);
                return;
            }
            Log.d("TAGEDTEXT", "data :: " + data.getPostId());
            Post originalData = StoryRepository.getInstance().getStory(data.getPostId());
            Post parent = (originalData != null ? originalData : data);
                try {
                    if(parent != null) {
                        story = parent;
                        if (isHidden) {
                            bottomContainer.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            showFullText();
                        }
                    } else {
                        swipeRefresh3.setRefreshing(false);
                        fullStoryButton.setClickable(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    };

    /**
     * Requires source.getParent() to be non-null, because its flags URL is read before any check.
     * It returns when both the title and the URL are empty. A title shows the source text and the
     * avatar and hides the source icon, which callers make visible again by running loadSourceIcon
     * afterwards. The avatar loads through Glide with the default user image as placeholder and
     * error image.
     */
    private void showSource(FeedSource source) {
        if (source == null) return;

        String sourceTitle = source.getIcon();
        String uri = source.getParent().getFlags();
        boolean hasContent = !(TextUtils.isEmpty(sourceTitle) && TextUtils.isEmpty(uri));
        if (!hasContent) return;

        if (!TextUtils.isEmpty(sourceTitle)) {
            sourceText.setText(sourceTitle);
            sourceText.setVisibility(View.VISIBLE);
            sourceText.setOnClickListener(this);
            sourceImage.setVisibility(View.GONE);
            metadataWrapper.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            profileImage.setOnClickListener(this);
        } else {
            profileImage.setVisibility(View.GONE);
            metadataWrapper.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(uri)) {
            GlideApi.with(profileImage.getContext())
                    .load(uri)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.ic_action_default_user)
                            .error(R.drawable.ic_action_default_user))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(500))
                    .into(profileImage);
        } else {
            profileImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_default_user));
        }

        sourceText.setAllCaps(false);
        // Source, dot and time text are 13 sp on large screens and 12 sp otherwise. The source
        // colour follows the theme, and the dot and time use the date colour.
        if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
            sourceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            middotText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            sourceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            middotText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        int colorDate = ContextCompat.getColor(getContext(), R.color.jrn_post_source_color);
        int textcolor = ContextCompat.getColor(getContext(), R.color.list_source_text_light);
        if (settings.isFullScreen()) {
            textcolor = ContextCompat.getColor(getContext(), R.color.list_source_text_dark);
        }
        sourceText.setTextColor(textcolor);
        middotText.setTextColor(colorDate);
        timeText.setTextColor(colorDate);
    }


    /**
     * Chooses how to render the story. A non-empty state goes to showArticleText. A topic
     * source goes to showFullText when it has image text, or to loadOrFetch otherwise. A link, or
     * being offline, goes to showSummary. A non-topic source with no link while online renders
     * nothing here. Clears pendingLoad even when story is null.
     */
    public void renderStory(boolean byScroll) {
        // Cleared before the null check, so a pending render request is used up even when there is
        // no story to draw.
        pendingLoad = false;
        if (story == null) return;
        if (!TextUtils.isEmpty(story.getState())) {
            showArticleText();
        } else if (story.getSource().isTopic()) {
            if (TextUtils.isEmpty(story.getImageUrl())) {
                loadOrFetch(story);
            } else {
                showFullText();
            }
        } else if (!TextUtils.isEmpty(story.getLink())) {
            showSummary();
        } else if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            showSummary();
        }
        // Runs on every path once a story exists, including those that rendered nothing.
        showVideoProgress(story);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base teardown runs first. Then the running tasks are stopped and the ad callbacks
        // are unregistered.
        cancelPending();
        cancelAllTasks();
        if (adManager != null) {
            adManager.unregisterListener(this);
        }
    }

    @Override
    public void onPause() {
        // The current ad is paused before the base class pauses, and it is resumed after the base
        // class resumes in onResume.
        if (adManager != null) {
            adManager.pauseCurrentAd();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.resumeCurrentAd();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Left empty here, so the calls from the three renderers have no effect in this class.
     */
    @Override
    public void fetchFeedIfOnline() {

    }

    /**
     * Does nothing when the post is null or already has image text. A new task starts only when
     * there is none or the previous one has FINISHED, so a request made while one is pending or
     * running is dropped. The task runs on RequestExecutor.downloadPool with storyUrl as its
     * parameter.
     */
    public void fetchFeed(Post data) {
        if (data == null || !TextUtils.isEmpty(data.getImageUrl())) {
            return;
        }
        if (feedTask == null || feedTask.getStatus() == AsyncTask.Status.FINISHED) {
            feedTask = new FeedUpdateTask("updateFeed", data);
            feedTask.executeOnExecutor(RequestExecutor.downloadPool, storyUrl);
        }
    }

    @Override
    public void renderCards(List<Post> posts) {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Every caller in this class passes false, which hides the progress container.
        if (visible) {
            progressContainer3.setVisibility(View.VISIBLE);
        } else {
            progressContainer3.setVisibility(View.GONE);
        }
    }

    /**
     * The first constructor argument is ignored, and the passed post is overwritten in
     * doInBackground.
     */
    public class FeedUpdateTask extends AsyncTask<String, String, Post> {
        Post item;

        public FeedUpdateTask(String daysAgo, Post item) {
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Post doInBackground(String... params) {
            // Loads the story for the page when none is set, saves it to the repository and
            // returns it only if it has image text. Otherwise it returns null, and so does any
            // exception, which storyListener treats as a failure.
            try {
                if(story == null ) {
                    story = StoryRepository.getInstance().getStoryForPage(feedLink,feedType,null);
                }
                Post parent = story;
                StoryRepository.saveStory(parent);
                item = parent;
                if (TextUtils.isEmpty(story.getImageUrl())) {
                    return null;
                }
                return item;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Post post) {
            // Runs on the main thread. A non-null result replaces the story even when the fragment
            // is not visible, but only a visible fragment forwards the result, null or not, to
            // storyListener.
            if (post != null) {
                story = post;
            }

            if (visibleToUser) {
                if (storyListener != null) {
                    storyListener.onSelected(post);
                }
            }

        }
    }

    /**
     * Walks the rows the list reports as visible and takes the first whose view has a visible
     * local rectangle. It returns the position after that row only when that position is still
     * before the last visible one. For example, with rows 2 to 6 and row 2 visible, it returns 3.
     * It returns -1 when no such row exists. getLocalVisibleRect overwrites scrollBound on each
     * check.
     */
    public int findVisibleVideoPosition(Rect scrollBound){
        LinearLayoutManager layoutManager = (LinearLayoutManager) relatedList.getLayoutManager();
        int firstItemPosition =   layoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        if((firstItemPosition < 0) || (lastItemPosition < 0)) return -1;

        for(int pos = firstItemPosition; pos <= lastItemPosition; pos++) {
            LinearLayout linearLayout= (LinearLayout) relatedList.getLayoutManager().findViewByPosition(pos);
            boolean isVisible = linearLayout.getLocalVisibleRect(scrollBound);
            if(isVisible) {
                int newPosition = pos+1;
                if(newPosition < lastItemPosition) return  newPosition;
            }
        }
        return -1;
    }

    /**
     * Online, this fetches the full text in the background. Offline, it falls back to the summary.
     */
    public void loadOrFetch(Post data) {
        if(data == null){
            return;
        }
        if (NetworkStatus.getInstance(getContext()).isConnected()) {
            fetchFeed(data);
        } else {
            showSummary();
        }
    }
}
