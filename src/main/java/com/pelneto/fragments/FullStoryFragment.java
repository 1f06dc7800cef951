/*
 * Shows one news story on a scrolling screen and, below it, a list of related stories with ads and
 * autoplaying video cards. onViewCreated reads the arguments, binds and themes the views, wires
 * listeners and sets up the related list, then calls renderStory. renderStory picks one of four
 * ways to draw the body: values passed in the arguments (showPayload), a structured article
 * (showArticleText), HTML full text split into paragraphs (showFullText), or a summary with a
 * "Read Full Story" button (showSummary). When full text is missing, UpdateFeedTask fetches it off
 * the main thread and hands the result to storyCallback, which calls showFullText. The methods
 * share the story, contentLoaded, sourceLoaded, pendingLoad and visible fields, plus the
 * "positionvideo" and "videoPlaying" preferences that the scroll listener and onAdStopped use to
 * track the playing video.
 */
package com.pelneto.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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

import com.google.android.gms.ads.NativeExpressAdView;
import com.pelneto.R;
import com.pelneto.activities.FriendsActivity;
import com.pelneto.activities.ImageViewActivity;
import com.pelneto.activities.NotificationActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.ui.ActivityNavigator;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.SpacingItemDecoration;
import com.pelneto.adapters.FeedAdapter;
import com.pelneto.ads.AdsPreFetcher;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.SpecialCardsLoader;
import com.pelneto.cards.StoryRepository;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.CardMeta;
import com.pelneto.data.FeedSource;
import com.pelneto.data.AdDataResponse;
import com.pelneto.data.IndexedValues;
import com.pelneto.data.CardType;
import com.pelneto.data.Language;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.UserProfile;
import com.pelneto.data.Settings;
import com.pelneto.data.json.StoryJson;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.SelectionListener;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.model.ui.ArticleTextBuilder;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.QueryTask;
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
import com.pelneto.views.VideoPostCardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fields such as viewName, feedType, lang, topicId, currentFeed, feedSource, refreshTask,
 * adManager, nativeAd, adLoaded and the fab views come from BaseFeedFragment and are only read or
 * assigned here. onClick dispatches on the view id, so a view only reaches it through one of the
 * setOnClickListener(this) calls.
 */
public class FullStoryFragment extends BaseFeedFragment implements View.OnClickListener {


    NestedScrollView scrollView;
    RelativeLayout coverageContainer;
    LinearLayout contentContainer;
    ARImageView storyImage;
    CustomTextView titleView;
    TextView followButton;
    TextView sourceNameView;
    CustomTextView middotView;
    TextView timeView;
    ImageView sourceImage;
    CircleImageView profileImage;
    ImageView followingButton;

    TextView moreNewsSourceName;
    LinearLayout storyTextContainer;
    LinearLayout floatingMorePostsWrapper;
    LinearLayout progressContainer2;
    LinearLayout metadataWrapper;
    ProgressBar progressBar;
    ImageView coverageImage;
    CustomTextView readFullStoryButton;

    SwipeRefreshLayout swipeRefresh2;
    RecyclerView relatedRecycler;
    /**
     * Taken from SettingsModel in bindViews. Every later color choice reads isFullScreen() from
     * this one object, so the dark or light palette is fixed when the view is bound.
     */
    Settings userSettings;
    private LinearLayoutManager layoutManager;
    FeedAdapter adapter;
    View separator;
    NativeExpressAdView adView;
    /**
     * At most one full-text fetch is held. requestFullText starts a new one only when this is null
     * or FINISHED, and cancelStoryFetch clears it only while RUNNING.
     */
    UpdateFeedTask feedTask;
    /**
     * imageUrl, title, summary, fullText and sourceName are filled from the arguments when
     * fromPayload is set. A click on the image overwrites imageUrl and title with values from the
     * story.
     */
    String imageUrl;
    String title;
    String summary;
    String fullText;
    String sourceName;

    /**
     * Post ids that onCardInserted rebuilds from the adapter after each inserted card.
     * showNativeAd passes them to the adapter, and showAdsIfNeeded does nothing while this is
     * null.
     */
    List<String> postHashes2 = new ArrayList<>();
    /**
     * The post being shown. It starts as the repository copy for urlHash and may be null.
     * UpdateFeedTask, storyCallback and onRelatedLoaded all replace it, so a render may see a
     * different object than the one it started with.
     */
    Post story;
    /**
     * Starts as the "url" argument, is replaced by "webUrl" on the payload path, and openStoryUrl
     * overwrites it with the story's getUpdatedAtString() before opening it.
     */
    private String url;
    String urlHash;
    BaseFeedItem topic;
    /**
     * Read by setVisibleToUser, which skips rendering while it is true, and by storyCallback,
     * which then only reveals contentContainer. onViewCreated sets it to false.
     */
    boolean paused = false;
    /**
     * Copied from the "loadFromPayload" argument. When true, the body comes from argument strings
     * instead of a stored Post, and renderStory always takes the showPayload path.
     */
    boolean fromPayload = false;
    /**
     * Tracks setVisibleToUser. trackViewLoad logs only while it is true, and UpdateFeedTask drops
     * its result before the callback when it is false.
     */
    boolean visible = false;
    /**
     * Set once the story body has been built. showArticleText and showFullText return early while
     * it is true, so a second call never adds duplicate text views.
     */
    boolean contentLoaded = false;
    /**
     * Marks that a render was requested before the view existed, either by setVisibleToUser(true)
     * with no view or by the payload path. onViewCreated renders once and clears it.
     */
    boolean pendingLoad = false;
    /**
     * Set the first time showSourceInfo runs with the story's thumb. After that, the show* methods
     * only write the source icon text, and a follow-button click follows the author profile
     * instead of toggling the topic.
     */
    boolean sourceLoaded;


    /**
     * Captured in bindViews. It is used for display metrics and dp conversion, and its runtime
     * type picks how requestRelatedPosts asks for related stories.
     */
    private Activity activity2;

    /**
     * Kept between calls. loadStoryImage reuses the last values when a photo has no usable size,
     * and on the payload path the height comes from the "imageHeight" argument.
     */
    int imageHeight = 0;
    int imageWidth = 0;


    /**
     * Must run after bindViews, since every view used here is looked up there. A null view at this
     * point would throw.
     */
    private void setupListeners() {
        swipeRefresh2.setOnRefreshListener(refreshListener2);
        storyImage.setOnClickListener(this);
        titleView.setOnClickListener(this);
        sourceNameView.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        floatingMorePostsWrapper.setOnClickListener(this);
    }

    /**
     * getArguments() must be non-null here, because every line reads from it without a check.
     * onViewCreated calls this before bindViews, so story, urlHash and the payload fields are
     * ready for everything after it.
     */
    private void readArguments() {
        url = getArguments().getString("url");
        viewName = getArguments().getString(AnalyticsEvents.KEY_VIEW_NAME);
        feedType = getArguments().getString("type");
        urlHash = getArguments().getString("urlHash");
        getArguments().getBoolean("iFR", true);
        fromPayload = getArguments().getBoolean("loadFromPayload");
        // Defaults to the country code from settings when no "lang" argument is given. bindViews
        // reads the same key again, with the same default taken from its own settings copy.
        lang = getArguments().getString("lang", SettingsModel.getInstance().getSettings().getCountryCode());
        getArguments().getBoolean("isFromRelated");
        // A blank "urlHash" falls back to the analytics url-hash key, so either key can identify
        // the story.
        if (StringUtils.isBlank(urlHash)) {
            urlHash = getArguments().getString(AnalyticsEvents.KEY_URL_HASH);
        }

        // May return null. renderStory then does nothing unless fromPayload is set.
        story = StoryRepository.getInstance().getStory(urlHash);
        // Setting pendingLoad and visible here makes onViewCreated render the payload at once and
        // lets trackViewLoad log it without waiting for setVisibleToUser.
        if (fromPayload) {
            pendingLoad = true;
            visible = true;
            title = getArguments().getString("title");
            summary = getArguments().getString("summary");
            fullText = getArguments().getString("fullText");
            imageUrl = getArguments().getString("imageURL");
            url = getArguments().getString("webUrl");
            sourceName = getArguments().getString("sourceName");
            try {
                // The height arrives as a String argument. parseInt throws on null or non-numeric
                // text, and the catch below then keeps the previous value.
                imageHeight = Integer.parseInt(getArguments().getString("imageHeight"));
            } catch (Exception e) {
                // keeps the previous height when the argument is missing or not a number
            }

        }
    }

    private void hideSourceImage() {
        sourceImage.setVisibility(View.GONE);
    }


    private boolean isFullNewsMode() {
        // Reads the "iFN" argument, defaulting to false.
        return getArguments().getBoolean("iFN", false);
    }

    private void loadStoryImage() {
        // For a stored story, the image is drawn only when its source icon equals "PTI" ignoring
        // case, or when full-news mode is on. A null story passes this check, so the payload
        // branch below still runs for it.
        if (story != null && !story.getSource().getIcon().equalsIgnoreCase("PTI")
                && !isFullNewsMode()) {
            return;
        }
        // Payload path: the argument image URL is loaded at full screen width with the height from
        // the "imageHeight" argument. An empty URL hides the image view.
        if (fromPayload) {
            if (!TextUtils.isEmpty(imageUrl)) {
                storyImage.setVisibility(View.VISIBLE);

                // Shows a flat grey placeholder until Glide replaces it with the loaded bitmap.
                int placeHolderColor = Color.parseColor("#eaeaea");
                ColorDrawable myImage = new ColorDrawable(placeHolderColor);

                storyImage.setImageDrawable(myImage);
                DisplayMetrics metrics = new DisplayMetrics();

                activity2.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                imageWidth = metrics.widthPixels;
                GlideApi.getRequestManager(storyImage.getContext())
                        .load(imageUrl)
                        .override(imageWidth, imageHeight)
                        .into((storyImage));

            } else {
                storyImage.setVisibility(View.GONE);
            }
            return;
        }
        // Reaching this point without a payload needs a non-null story. A null or empty item list
        // leaves the image view as it was.
        List<MediaItem> items = story.getItems();
        if (items == null || items.size() <= 0) {
            return;
        }
        // Only the first item whose type matches PHOTO, ignoring case, is used. The method returns
        // after it, whether or not it had a scaled URL.
        for (MediaItem item : items) {
            if (item.getType().equalsIgnoreCase(CardType.PHOTO.name())) {
                storyImage.setVisibility(View.VISIBLE);
                // A zero height or width leaves imageWidth and imageHeight at their previous values,
                // so the override reuses whatever size was set before.
                if (item.getHeight() > 0 && item.getWidth() > 0) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    // A detached fragment has no activity to measure the screen with. The method
                    // then stops before setting a placeholder or starting a load.
                    if (activity2 == null) {
                        return;
                    }
                    activity2.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int screenWidth = metrics.widthPixels;
                    // Scales the height to the full screen width while keeping the aspect ratio.
                    // For example, an 800x600 photo on a 1080 px wide screen gives 600 * 1080 /
                    // 800 = 810. Multiplying before dividing keeps integer truncation to the last
                    // step. The width is positive here.
                    imageHeight = (item.getHeight() * screenWidth) / item.getWidth();
                    imageWidth = screenWidth;

                }
                int placeHolderColor = Color.parseColor("#eaeaea");
                ColorDrawable myImage = new ColorDrawable(placeHolderColor);

                storyImage.setImageDrawable(myImage);
                // Reserves the computed height before the bitmap arrives, so the text below does
                // not jump when the image loads.
                storyImage.setHeightOverride(imageHeight);
                String scaledUrl = item.getScaledUrl();
                // A photo item without a scaled URL hides the image view instead of showing an
                // empty placeholder.
                if (!TextUtils.isEmpty(scaledUrl)) {
                    GlideApi.getRequestManager(storyImage.getContext())
                            .load(scaledUrl)
                            .override(imageWidth, imageHeight)
                            .into((storyImage));
                } else {
                    storyImage.setVisibility(View.GONE);
                }
                return;
            }
        }
    }

    private void hideFollowButtons() {
        followButton.setVisibility(View.GONE);
        followingButton.setVisibility(View.GONE);
    }

    /**
     * Also called from onRelatedLoaded for a fresh feed, so it must only touch views that are set
     * by then.
     */
    private void hideLoadingViews() {
        moreNewsSourceName.setVisibility(View.GONE);
        coverageImage.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The outer test compares lang with ENGLISH's label, while the inner tests compare it with
     * TAMIL and MALAYALAM codes. For example, a phone with a non-English lang that matches neither
     * code gives 22 sp, and a tablet with the Tamil code gives 22 sp as well. Only the non-English
     * branch sets the font and the line spacing.
     */
    private void applyTextSizes() {
        if (lang.equalsIgnoreCase(Language.ENGLISH.getLabel()))
        {
            if (DimenUtils.getInstance(getContext()).isTablet()) {
                if (lang.equalsIgnoreCase(Language.TAMIL.getCode()) || lang.equalsIgnoreCase(Language.MALAYALAM.getCode())) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }
            } else {
                if (lang.equalsIgnoreCase(Language.TAMIL.getCode()) || lang.equalsIgnoreCase(Language.MALAYALAM.getCode())) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }
            }
        } else {
            if (DimenUtils.getInstance(getContext()).isTablet()) {
                if (lang.equalsIgnoreCase(Language.TAMIL.getCode()) || lang.equalsIgnoreCase(Language.MALAYALAM.getCode())) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            } else {
                if (lang.equalsIgnoreCase(Language.TAMIL.getCode()) || lang.equalsIgnoreCase(Language.MALAYALAM.getCode())) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }
            }
            titleView.setFont(lang, Typeface.BOLD);
            // Line spacing is 1 dp of extra space, converted to pixels with the current display
            // metrics, plus a 1.1 multiplier.
            titleView.setLineSpacing(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()),
                    1.1f);
        }
    }

    /**
     * Both managers override canScrollHorizontally() and canScrollVertically() to return false. Only tablets add the two-column spacing
     * decoration: 30 px between items, with no edge spacing.
     */
    private void setupRelatedList() {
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
            // Spacing is a raw pixel count, not dp, so it looks narrower on denser screens.
            int spanCount = 2;
            int spacing = 30;
            boolean includeEdge = false;

            relatedRecycler.addItemDecoration(new SpacingItemDecoration(spanCount, spacing, includeEdge));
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
        // Rows are fixed-size and the manager refuses to scroll, so the list lays out at full
        // height inside the NestedScrollView, and all scrolling happens in scrollView.
        relatedRecycler.setHasFixedSize(true);
        // Drives video autoplay in the related list from the outer scroll position. Each scroll
        // event goes through a series of gates: autoplay blocked on the device, no connection,
        // autoplay mode "off", "wifi" mode off Wi-Fi, or "above4G" mode without a fast network.
        // Any one of them ends the event with no change.
        NestedScrollView.OnScrollChangeListener listener =
                new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldX, int oldY) {
                        if (DeviceProfile.getInstance().isAutoplayBlocked()) {
                            return;
                        }
                        NetworkStatus status = NetworkStatus.getInstance(getContext());
                        if (!status.isConnected()) {
                            return;
                        }
                        String value = SettingsModel.getInstance().getSettings().getAutoplayMode();
                        if (value.equalsIgnoreCase("off")) {
                            return;
                        }
                        if (value.equalsIgnoreCase("wifi") && !status.isWifi()) {
                            return;
                        }
                        if (value.equalsIgnoreCase("above4G") && !status.isFastNetwork()) {
                            return;
                        }

                        // findVisibleItem overwrites this rectangle with each row's local visible
                        // rect as it scans, so the scroll view's hit rect only seeds it.
                        final Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        // A negative result means there is no candidate row, for example when the
                        // visible window is too short to have a row after the first visible one.
                        int newVisibleItem = findVisibleItem(scrollBounds);

                        if (newVisibleItem < 0) {
                            return;
                        }
                        // The last started position and the playing flag live in AppPreferences,
                        // not in fields. onAdStopped and the card views can read or change them
                        // between scroll events.
                        int positionVideo = AppPreferences.getInstance().getInt("positionvideo");
                        boolean isVideoPlaying = AppPreferences.getInstance().getBoolean("videoPlaying", false);
                        // Rows are expected to be a LinearLayout whose first child is a
                        // FrameLayout holding the card view. Any other shape, such as an ad row,
                        // ends the event.
                        if (!(relatedRecycler.getLayoutManager().findViewByPosition(newVisibleItem) instanceof LinearLayout)) {
                            return;
                        }
                        LinearLayout mainLayout = (LinearLayout) relatedRecycler.getLayoutManager().findViewByPosition(newVisibleItem);
                        if (mainLayout == null) {
                            return;
                        }
                        if (!(mainLayout.getChildAt(0) instanceof FrameLayout)) {
                            return;
                        }
                        FrameLayout videoContainer = (FrameLayout) mainLayout.getChildAt(0);
                        // Before a new row starts, the video at the recorded position is stopped.
                        // The flags are reset to -1 and false first, then the adapter rebinds that
                        // row if its post is a video type, and only then is stopVideo called.
                        if (positionVideo != newVisibleItem && isVideoPlaying) {
                            // stop the video that is playing at the previous position
                            LinearLayout mainLayout2 = (LinearLayout) relatedRecycler.getLayoutManager().findViewByPosition(positionVideo);
                            if (mainLayout2 != null && mainLayout2.getChildAt(0) instanceof FrameLayout) {
                                FrameLayout videoContainer2 = (FrameLayout) mainLayout2.getChildAt(0);
                                if (videoContainer2.getChildAt(0) instanceof BuzzCardView) {
                                    BuzzCardView cardAction = (BuzzCardView) videoContainer2.getChildAt(0);
                                    if (cardAction != null) {
                                        AppPreferences.getInstance().putInt("positionvideo", -1);
                                        AppPreferences.getInstance().putBoolean("videoPlaying", false);
                                        // Guards getItem against a recorded position past the end
                                        // of a list that shrank since the video started.
                                        if (relatedRecycler.getAdapter() instanceof FeedAdapter
                                                && ((FeedAdapter) relatedRecycler.getAdapter()).getItemCount() > positionVideo) {
                                            Post currentStory = ((FeedAdapter) relatedRecycler.getAdapter()).getItem(positionVideo);
                                            // Counts as a buzz video when the post is BUZZ_VIDEO,
                                            // or a BUZZ_RETWEET whose retweeted post is
                                            // BUZZ_VIDEO, all compared ignoring case.
                                            if (currentStory != null && (currentStory.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name()) || (
                                                    currentStory.getType().equalsIgnoreCase(CardType.BUZZ_RETWEET.name()) && currentStory.getRetweeted() != null && currentStory.getRetweeted().getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())))) {
                                                ((FeedAdapter) relatedRecycler.getAdapter()).notifyItemSafely(positionVideo);
                                            }
                                            cardAction.stopVideo(viewName);
                                        }
                                    }
                                } else if (videoContainer2.getChildAt(0) instanceof VideoPostCardView) {
                                    VideoPostCardView cardAction = (VideoPostCardView) videoContainer2.getChildAt(0);
                                    if (cardAction != null) {
                                        AppPreferences.getInstance().putInt("positionvideo", -1);
                                        AppPreferences.getInstance().putBoolean("videoPlaying", false);
                                        if (relatedRecycler.getAdapter() instanceof FeedAdapter
                                                && ((FeedAdapter) relatedRecycler.getAdapter()).getItemCount() > positionVideo) {
                                            Post currentStory = ((FeedAdapter) relatedRecycler.getAdapter()).getItem(positionVideo);
                                            if (currentStory != null && currentStory.getType().equalsIgnoreCase(CardType.VIDEO.name())) {
                                                ((FeedAdapter) relatedRecycler.getAdapter()).notifyItemSafely(positionVideo);
                                            }
                                            cardAction.stopVideo(viewName);
                                        }
                                    }
                                }
                            }
                        }
                        // Starts the new row unless it is already the recorded position. Buzz
                        // cards start at once with playVideoAtPosition, while video post cards use
                        // playVideoDelayed.
                        if (videoContainer.getChildAt(0) instanceof BuzzCardView || (videoContainer.getChildAt(0) instanceof VideoPostCardView)) {
                            if (videoContainer.getChildAt(0) instanceof BuzzCardView) {
                                BuzzCardView cardAction = (BuzzCardView) videoContainer.getChildAt(0);
                                if (cardAction != null && positionVideo != newVisibleItem) {
                                    cardAction.playVideoAtPosition(newVisibleItem, viewName);
                                }
                            } else if (videoContainer.getChildAt(0) instanceof VideoPostCardView) {
                                VideoPostCardView cardAction = (VideoPostCardView) videoContainer.getChildAt(0);
                                if (cardAction != null && positionVideo != newVisibleItem) {
                                    cardAction.playVideoDelayed(newVisibleItem, viewName);
                                }
                            }
                        }
                    }
                };
        scrollView.setOnScrollChangeListener(listener);
        // With nested scrolling off, the list does not take scroll gestures from scrollView, so
        // the outer view alone scrolls and fires the listener above.
        relatedRecycler.setNestedScrollingEnabled(false);
        relatedRecycler.setLayoutManager(layoutManager);
    }

    /**
     * Looks up every view the other methods use, so it must run before applyTheme, setupListeners
     * and setupRelatedList.
     */
    private void bindViews(View cv) {
        userSettings = SettingsModel.getInstance().getSettings();
        activity2 = getActivity();
        // Re-reads "lang" with this settings copy's country code as the default, overwriting the
        // value from readArguments.
        lang = getArguments().getString("lang", userSettings.getCountryCode());
        scrollView = cv.findViewById(R.id.full_story_scrollview);
        coverageContainer = cv.findViewById(R.id.full_coverage_container);
        LinearLayout storyContainer = cv.findViewById(R.id.full_story_container);
        separator = cv.findViewById(R.id.list_seperator);
        relatedRecycler = cv.findViewById(R.id.related_recycleview);
        // Points the base class's list field at the related list, so inherited feed code works on
        // this RecyclerView.
        recyclerView = relatedRecycler;
        storyImage = cv.findViewById(R.id.story_image);
        titleView = cv.findViewById(R.id.full_story_title);
        profileImage = cv.findViewById(R.id.profile_image);
        metadataWrapper = cv.findViewById(R.id.news_card_metadata_wrapper);
        followButton = cv.findViewById(R.id.fs_follow_btn);
        followingButton = cv.findViewById(R.id.fs_following_btn);
        sourceNameView = cv.findViewById(R.id.full_story_source);
        middotView = cv.findViewById(R.id.full_story_middot);
        timeView = cv.findViewById(R.id.full_story_time);
        TextView progressText2 = cv.findViewById(R.id.progress_text);
        swipeRefresh2 = cv.findViewById(R.id.swipe_layout);
        // The base class stops this spinner too when the related feed arrives.
        swipeRefresh = swipeRefresh2;
        sourceImage = cv.findViewById(R.id.source_image);
        coverageImage = cv.findViewById(R.id.full_coverage_image);
        moreNewsSourceName = cv.findViewById(R.id.more_news_source_name);
        storyTextContainer = cv.findViewById(R.id.story_text_container);
        floatingMorePostsWrapper = cv.findViewById(R.id.floating_more_posts_wrapper);
        progressContainer2 = cv.findViewById(R.id.progress_container);
        progressBar = cv.findViewById(R.id.buzz_progress);
        progressBar.setVisibility(View.GONE);
        // Runs last because it needs titleView bound and lang set.
        applyTextSizes();
    }

    /**
     * The full-screen setting picks the palette. The dark branch also sets the separator, the
     * title text color and the coverage icon, which the light branch leaves at their layout
     * defaults.
     */
    private void applyTheme(View cv) {
        int color;
        if (userSettings.isFullScreen()) {
            separator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.list_divider_dark));
            int textColor = ContextCompat.getColor(getContext(), R.color.White);
            color = ContextCompat.getColor(getContext(), R.color.list_source_text_dark);
            scrollView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.recycle_bg_dark));
            titleView.setTextColor(textColor);
            coverageContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.recycle_bg_dark));
            relatedRecycler.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.recycle_bg_dark));
            followingButton.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(),
                    R.drawable.ic_action_360_list_dark, null);
            coverageImage.setImageDrawable(vectorDrawableCompat);

        } else {
            color = ContextCompat.getColor(getContext(), R.color.list_source_text_light);
            scrollView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.recycle_bg_white));
            followingButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            coverageContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.recycle_bg_light));
            relatedRecycler.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.recycle_bg_light));
        }
        sourceNameView.setTextColor(color);
        middotView.setTextColor(color);
        // The time text always uses the source accent color, whichever palette is chosen.
        timeView.setTextColor(ContextCompat.getColor(getContext(), R.color.jrn_post_source_color));

    }

    /**
     * Logs a view-load event once per call while visible. setVisibleToUser calls it on every
     * visibility change, so each time the fragment becomes visible it logs again.
     */
    public void trackViewLoad() {
        if (!visible || TextUtils.isEmpty(viewName)) {
            return;
        }

        Analytics.getInstance().logEvent(AnalyticsEvents.buildViewLoadParams(viewName, null, urlHash, null, lang));
    }

    public void addPublisherDisclaimer() {
        // Only a story whose source name equals this fixed value, ignoring case, gets the
        // disclaimer. story and its source must be non-null.
        if ("author.publisher.example".equalsIgnoreCase(story.getSource().getName())) {
            CustomTextView messageView = new CustomTextView(getContext());

            if (DimenUtils.getInstance(getContext()).isTablet()) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            // Padding is 15 dp on the sides and 20 dp on top, with none below, so the text sits
            // apart from the body above it.
            int horizontal = DimenUtils.dpToPx(activity2, 15);
            int top = DimenUtils.dpToPx(activity2, 20);
            messageView.setPadding(horizontal, top, horizontal, 0);
            messageView.setLineSpacing(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()),
                    1.0f);
            messageView.setTypeface(story.getLanguage());
            if (userSettings.isFullScreen()) {
                messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
            } else {
                messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
            }
            messageView.setLinksClickable(true);

            // From API level N the localized string goes through the mode-taking fromHtml
            // overload. Older levels use the one-argument overload and getString.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageView.setText(Html.fromHtml(ResourceUtils.getLocalizedString(getContext(), R.string.published_story_disclaimer), Html.FROM_HTML_MODE_LEGACY));
            } else {
                messageView.setText(Html.fromHtml(getString(R.string.published_story_disclaimer)));
            }
            // This call comes after the language typeface set above and leaves the text bold
            // italic.
            messageView.setTypeface(null, Typeface.BOLD_ITALIC);
            storyTextContainer.addView(messageView);
        }
    }

    public void showArticleText() {
        // The refresh spinner and progress container are cleared before the contentLoaded check,
        // so a repeat call still ends a pull-to-refresh.
        swipeRefresh2.setRefreshing(false);
        onVisibilityChanged(false);
        if (contentLoaded) {
            return;
        }
        // Stories with a state are built by ArticleTextBuilder. Without one, the method falls
        // through to showSummary, the summary view with a "Read Full Story" button.
        if (!TextUtils.isEmpty(story.getState())) {
            titleView.setText(story.getCategory());
            // Source info with avatar and click handlers is set up only the first time a thumb is
            // present. Later calls, or stories without a thumb, just show the source icon as text.
            if (sourceLoaded || story == null || story.getThumb() == null) {
                sourceNameView.setText(story.getSource().getIcon());
            } else {
                sourceLoaded = true;
                showSourceInfo(story.getThumb());
            }
            metadataWrapper.setVisibility(View.VISIBLE);
            timeView.setText(TimeUtils2.formatDateTime(story.getRank().longValue()));
            hideSourceImage();
            // Removes earlier text, such as a summary and its button, before the builder's views
            // are added.
            storyTextContainer.removeAllViews();
            ArticleTextBuilder builder = new ArticleTextBuilder(story, userSettings.isFullScreen(), getActivity());
            List<View> views = builder.buildViews();
            for (View v : views) {
                storyTextContainer.addView(v);
            }
            // Set before the disclaimer, image and related list are added, so a later call returns
            // early at the check above.
            contentLoaded = true;
            addPublisherDisclaimer();
            loadStoryImage();
            // Creates a new related-list adapter. Any related posts already in currentFeed move
            // onto it.
            loadInitialFeed();
        } else {
            showSummary();
        }
    }

    /**
     * Same gating and source setup as showArticleText. The body text comes from the story's
     * image-URL field, and the time is shown as relative time instead of a formatted date.
     */
    public void showFullText() {

        swipeRefresh2.setRefreshing(false);
        onVisibilityChanged(false);
        if (contentLoaded) {
            return;
        }
        // Full text is stored in the story's image URL field. An empty value falls back to
        // showSummary.
        if (!TextUtils.isEmpty(story.getImageUrl())) {
            titleView.setText(story.getCategory());
            if (sourceLoaded || story == null || story.getThumb() == null) {
                sourceNameView.setText(story.getSource().getIcon());
            } else {
                sourceLoaded = true;
                showSourceInfo(story.getThumb());
            }
            metadataWrapper.setVisibility(View.VISIBLE);
            hideSourceImage();
            timeView.setText(TimeUtils2.formatRelativeTime(story.getRank().longValue(), getContext()));
            storyTextContainer.removeAllViews();
            // Collapses doubled line breaks so that a split on <br> below does not leave empty
            // pieces.
            String value = story.getImageUrl().replaceAll("\\<br\\>\\<br\\>", "<br>");
            // Splits on closing paragraph tags first. Text with none gives a single piece and is
            // split on <br> instead. For example, "A<br><br>B" becomes "A<br>B" and then ["A",
            // "B"], giving two text views. Text with neither marker stays one piece and is shown
            // unchanged.
            String[] paragraphs = value.split("</p>");
            if (paragraphs.length == 1) {
                paragraphs = value.split("<br>");
            }
            for (String next : paragraphs) {
                // An empty piece is skipped. Later paragraphs are still added.
                if (TextUtils.isEmpty(next)) {
                    continue;
                }
                // Only multi-piece text has its opening paragraph tags removed and the break
                // marker added. A single piece keeps its markup as it is.
                if (paragraphs.length > 1) {
                    next = next.replace("<p>", "") + "<\\br>";
                }
                // Each paragraph gets its own view: 17 sp on tablets and 16 sp on phones, 15 dp
                // side padding, and spacing of 1 dp plus a 1.2 multiplier.
                CustomTextView view = new CustomTextView(getContext());
                if (DimenUtils.getInstance(getContext()).isTablet()) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                } else {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                int horizontal = DimenUtils.dpToPx(activity2, 15);
                view.setPadding(horizontal, 0, horizontal, 0);
                view.setLineSpacing(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()),
                        1.2f);
                view.setTypeface(story.getLanguage());
                if (userSettings.isFullScreen()) {
                    view.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
                } else {
                    view.setTextColor(ContextCompat.getColor(getContext(), R.color.text_in_full_text_view));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.setText(Html.fromHtml(next, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    view.setText(Html.fromHtml(next));
                }
                storyTextContainer.addView(view);

            }
            contentLoaded = true;
            addPublisherDisclaimer();
            loadStoryImage();
            loadInitialFeed();
        } else {
            showSummary();
        }
    }

    /**
     * Draws the story from the argument strings. It does not set contentLoaded, so each call
     * rebuilds the body.
     */
    public void showPayload() {
        swipeRefresh2.setRefreshing(false);
        applyTextSizes();
        // A null source makes showSourceInfo show only the payload source name and hide the time
        // view.
        showSourceInfo(null);

        titleView.setText(title);
        // Non-blank full text replaces the summary field, so the one text view below shows the
        // full text.
        if (StringUtils.isNotBlank(fullText)) {
            summary = fullText;
        }
        storyTextContainer.removeAllViews();
        CustomTextView view = new CustomTextView(getContext());
        if (DimenUtils.getInstance(getContext()).isTablet()) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        int horizontal = DimenUtils.dpToPx(getContext(), 15);
        // The bottom padding of 30 is in raw pixels, unlike the 15 dp sides.
        view.setPadding(horizontal, 0, horizontal, 30);
        view.setLineSpacing(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()),
                1.2f);
        view.setTypeface(lang);
        if (userSettings.isFullScreen()) {
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
        } else {
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.text_in_full_text_view));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(summary));
        }
        storyTextContainer.addView(view);
        loadStoryImage();
        // With full text present, no "Read Full Story" button is added, because the whole story is
        // already shown.
        if (StringUtils.isNotBlank(fullText)) {
            return;
        }

        readFullStoryButton = new CustomTextView(getContext());
        readFullStoryButton.setTypeface(lang);
        readFullStoryButton.setText("Read Full Story");
        Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.full_story_bg);
        readFullStoryButton.setBackground(background);

        if (userSettings.isFullScreen()) {
            readFullStoryButton.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
        } else {
            readFullStoryButton.setTextColor(ContextCompat.getColor(getContext(), R.color.pref_text_color));
        }
        readFullStoryButton.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DimenUtils.dpToPx(getContext(), 15);
        // The button is padded 30 dp on the sides and 15 dp top and bottom, and gets a 15 dp
        // bottom margin below.
        readFullStoryButton.setPadding(padding * 2, padding, padding * 2, padding);
        readFullStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoryUrl();
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.bottomMargin = padding;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        storyTextContainer.addView(readFullStoryButton, layoutParams);
    }


    /**
     * Shows the summary text and always adds the button. It does not set contentLoaded, so a later
     * showArticleText or showFullText can still replace it. story must be non-null here.
     */
    public void showSummary() {
        swipeRefresh2.setRefreshing(false);
        onVisibilityChanged(false);
        // Same one-time source setup as in showArticleText.
        if (sourceLoaded || story == null || story.getThumb() == null) {
            sourceNameView.setText(story.getSource().getIcon());
        } else {
            sourceLoaded = true;
            showSourceInfo(story.getThumb());
        }

        hideSourceImage();
        metadataWrapper.setVisibility(View.VISIBLE);
        titleView.setText(story.getCategory());
        timeView.setText(TimeUtils2.formatDateTime(story.getRank().longValue()));

        // The summary comes from the story's link field, and a blank link falls back to the
        // full-text field. This local variable hides the summary field, so the payload value is
        // not used here.
        String summary = story.getLink();
        if (StringUtils.isBlank(summary)) {
            summary = story.getImageUrl();
        }

        // Clears the container first, so repeated summaries or a previously built body never pile
        // up.
        storyTextContainer.removeAllViews();
        CustomTextView view = new CustomTextView(getContext());
        if (DimenUtils.getInstance(getContext()).isTablet()) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        int horizontal = DimenUtils.dpToPx(activity2, 15);
        view.setPadding(horizontal, 0, horizontal, 30);
        view.setLineSpacing(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()),
                1.2f);
        view.setTypeface(story.getLanguage());
        if (userSettings.isFullScreen()) {
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
        } else {
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.text_in_full_text_view));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(summary));
        }
        storyTextContainer.addView(view);

        readFullStoryButton = new CustomTextView(getContext());
        readFullStoryButton.setTypeface(lang);
        readFullStoryButton.setText("Read Full Story");
        Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.full_story_bg);
        readFullStoryButton.setBackground(background);

        if (userSettings.isFullScreen()) {
            readFullStoryButton.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
        } else {
            readFullStoryButton.setTextColor(ContextCompat.getColor(getContext(), R.color.pref_text_color));
        }
        readFullStoryButton.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DimenUtils.dpToPx(getContext(), 15);
        readFullStoryButton.setPadding(padding * 2, padding, padding * 2, padding);
        readFullStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoryUrl();
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.bottomMargin = padding;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        storyTextContainer.addView(readFullStoryButton, layoutParams);
        // The image loads after the text views exist, so the text shows even while the photo is
        // still loading.
        loadStoryImage();
    }

    /**
     * A story with a profile link opens the thumb's URL directly, with no sign-in needed.
     * Otherwise a signed-in user is required, and the author's profile opens with a flag telling
     * whether the user already follows them.
     */
    public void openAuthorProfile() {
        if (story != null && story.hasProfileLink()) {
            ActivityNavigator.openUrl(getActivity(), Uri.parse(story.getThumb().getUrl()), 0);
            Analytics.getInstance().logEvent(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.EVENT_FOLLOW_SOURCE, null, viewName, lang));
            return;
        }
        if (!SessionManager.getInstance().isLoggedIn()) {
            promptLogin();
            return;
        }
        if (story == null) {
            return;
        }
        // The handle is resolved in order: the group value by default, then a non-blank thumb
        // name, the related post's author handle, the action's actor handle, and for ACTION cards
        // a non-empty owner action URL. The first branch that applies wins.
        String username = story.getGroup();
        UserDataMapper dataMapper = new UserDataMapper();
        if (story.getThumb() != null && StringUtils.isNotBlank(story.getThumb().getName())) {
            username = story.getThumb().getName();
        } else if (story.getRelated() != null) {
            username = story.getRelated().getAuthorHandle();
        } else if (story.getAction() != null) {
            username = story.getAction().getActorHandle();
        } else if (story.getType().equalsIgnoreCase(CardType.ACTION.toString())) {
            CardMeta meta = story.getOwner();
            if (meta != null) {
                String value = meta.getActionUrl();
                if (!TextUtils.isEmpty(value)) {
                    username = value;
                }
            }
        }

        // Looks up the signed-in user's own profile to read their following list. If no profile is
        // found, followed stays false.
        List<UserProfile> profiles = dataMapper.getProfiles(Arrays.asList(SessionManager.getInstance().getUser().getUserName()));
        List<String> following = new ArrayList<>();
        if (ListUtils.isNotEmpty(profiles)) {
            UserProfile userProfile = profiles.get(0);
            if (userProfile != null) {
                following = userProfile.getFollowing();
            }
        }

        boolean followed = false;
        if (ListUtils.isNotEmpty(following)) {
            followed = following.contains(username);
        }
        // FriendsActivity opens and the event is logged only when a profile exists for the
        // resolved handle. Otherwise the tap does nothing.
        List<UserProfile> usernames = dataMapper.getProfiles(Arrays.asList(username));
        if (ListUtils.isNotEmpty(usernames)) {
            UserProfile userProfile = usernames.get(0);
            if (userProfile != null) {
                FriendsActivity.start(getActivity(), userProfile.getHandle(), followed);
                Analytics.getInstance().logEvent(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.EVENT_FOLLOW_SOURCE, null, viewName, lang));
            }
        }

    }

    /** Following someone needs a signed-in user: the sign-in screen comes first. */
    private void promptLogin() {
        SigninActivity.start(getActivity());
    }

    public void openWritersTopic() {
        // Builds a topic in memory, named "Guest Posts" with category WRITERS, and opens it in
        // TopicActivity.
        BaseFeedItem writersTopic = new BaseFeedItem();
        writersTopic.setName("Guest Posts");
        writersTopic.setCategory("WRITERS");
        TopicActivity.start(getActivity(), writersTopic, true, "topic", true);
        Analytics.getInstance().logEvent(AnalyticsEvents.buildEventWithSubParams(
                AnalyticsEvents.EVENT_OPEN_TOPIC, "WRITERS", viewName, null));
    }

    public void openStoryUrl() {
        NetworkStatus status = NetworkStatus.getInstance(getContext());
        // Offline, a toast is shown and nothing opens.
        if (!status.isConnected()) {
            ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }
        // A loaded story's getUpdatedAtString() replaces url. Without a story, the URL from the
        // arguments is used, and a blank result opens nothing.
        if (story != null) {
            url = story.getUpdatedAtString();
        }
        if (StringUtils.isNotBlank(url)) {
            ActivityNavigator.openStory(getActivity(), Uri.parse(url), story, feedType, 11);
            Analytics.getInstance().logEvent(AnalyticsEvents.buildEventWithSubParams(
                    AnalyticsEvents.EVENT_READ_FULL_STORY, topicId, viewName, lang));
        }
    }

    /**
     * Animates the scroll position over 700 ms to 100 px below the top of the coverage container,
     * not to the top of the screen, then logs link and share events. This needs a non-null story.
     */
    public void scrollToTopAndRefresh() {
        if (coverageContainer == null) {
            return;
        }
        int[] location = new int[2];
        coverageContainer.getLocationOnScreen(location);
        scrollView.scrollBy(0, 1);
        int offset = coverageContainer.getTop();
        int scrollToY = offset + 100;
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView,
                "scrollY", scrollToY);
        animator.setDuration(700);
        animator.start();
        Analytics.getInstance().logEvent(AnalyticsEvents.buildLinkParams(story.getPostId(), viewName, story.getLanguage()));
        Analytics.getInstance().logEvent(AnalyticsEvents.buildShareParams(story.getPostId(), viewName, story.getLanguage()));
    }

    public void cancelStoryFetch() {
        // Only a running task is cancelled and cleared. A finished task stays referenced until
        // requestFullText replaces it.
        if (feedTask != null && feedTask.getStatus() == AsyncTask.Status.RUNNING) {
            feedTask.cancel(true);
            feedTask = null;
        }
    }

    /**
     * Only a running refresh task is cancelled, and the ad manager's current ad is destroyed only
     * when adView is set.
     */
    public void cancelAllTasks() {
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }

        if (adView != null) {
            adManager.destroyCurrentAd();
        }
    }

    /**
     * Jumps the outer scroll view to the top and logs the last visible related row. layoutManager
     * is set by setupRelatedList, so this depends on onViewCreated having run.
     */
    @Override
    public void onFeedHeaderClick() {
        if (scrollView != null) {
            enableRefresh();
            scrollView.scrollTo(0, 0);
            int position = layoutManager.findLastVisibleItemPosition();
            Analytics.getInstance().logEvent(AnalyticsEvents.buildScrollParams(viewName, topicId, urlHash, lang, position));

        }
    }

    /**
     * Replaces the related list's adapter with a new empty one, expanded, on page 0 and with feed
     * type "news360". Items on the previous adapter are dropped unless loadInitialFeed copies
     * currentFeed back.
     */
    @Override
    public void showNoResults() {
        adapter = new FeedAdapter(this);
        adapter.setExpanded(true);
        adapter.onPageSelected(0);
        adapter.setFeedType("news360");
        if (relatedRecycler != null) {
            relatedRecycler.setAdapter(adapter);
        }
    }

    @Override
    public int getAdIndex() {
        // Fixed ad index for this screen.
        return 1;
    }

    @Override
    public int indexOfFeedItem(IndexedValues response, List<String> postHashes) {
        // Always 0 here, whatever the response or hashes.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Online, with a non-null post that has related posts, the hosting activity is asked for them.
     * A TextWebRelBuzzActivity host also shows the spinner, which onRelatedLoaded hides. A
     * NotificationActivity host is passed the story field, not the item argument.
     */
    public void requestRelatedPosts(Post item) {
        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            return;
        }
        if (item == null) {
            return;
        }
        if (!item.hasRelatedPosts()) {
            return;
        }
        if (activity2 instanceof TextWebRelBuzzActivity) {
            progressBar.setVisibility(View.VISIBLE);
            ((TextWebRelBuzzActivity) activity2).loadRelatedStories();
        } else if (activity2 instanceof NotificationActivity) {
            ((NotificationActivity) activity2).onStoryReady(story);

        }
    }

    @Override
    public void showNativeAd() {
        // Works on a local copy of the inherited nativeAd. A null ad leaves adLoaded unchanged.
        AdDataResponse nativeAdNew = nativeAd;
        if (nativeAdNew == null) {
            return;
        }
        adLoaded = true;
        // Inserts the ad response into the related list through the adapter, which does nothing
        // while the adapter is null, then starts the ad manager.
        indexOfFeedSource(nativeAdNew, postHashes2);
        if (adManager != null) {
            adManager.start();
        }
    }

    @Override
    public void setupList(View cv) {

    }

    /**
     * Takes one preloaded ad from the shared prefetcher and puts it into a copy of the adapter's
     * items at pos, then hands the copy back with updateItems. The adapter must be a FeedAdapter,
     * and any exception is caught and printed.
     */
    @Override
    public void insertPreloadedAd(int pos) {
        if (relatedRecycler == null) {
            return;
        }
        if (!AdsPreFetcher.getInstance(getActivity()).hasPreloadedAd()) {
            return;
        }
        try {
            Post preloadedAd = AdsPreFetcher.getInstance(getActivity()).takePreloadedAd();
            if (preloadedAd == null || preloadedAd.getAdPayload() == null) {
                return;
            }

            FeedAdapter adapter = (FeedAdapter) relatedRecycler.getAdapter();
            List<Post> posts = new ArrayList<>(adapter.getItems());
            posts.add(pos, preloadedAd);
            adapter.updateItems(posts);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadInitialFeed() {
        // showNoResults always replaces the adapter, so this cannot be used to add to an existing
        // list.
        showNoResults();
        // Related stories that came before the story's text go on the new list.
        if (currentFeed != null) {
            adapter.setItems(currentFeed.getPosts());
        }
    }

    @Override
    public int indexOfFeedSource(AdDataResponse currentFeed, List<String> postHashes) {
        // Returns 0 when no adapter exists yet. Otherwise it returns the adapter's
        // insertCachedItems result.
        if (adapter == null) {
            return 0;
        }
        return adapter.insertCachedItems(currentFeed, postHashes);
    }

    @Override
    public void renderCards(List<Post> cards) {

    }

    @Override
    public void onAdsReady() {
        // Ads becoming ready go straight to the inherited maybeShowAd.
        maybeShowAd();
    }

    /**
     * With no view yet, becoming visible only sets pendingLoad for onViewCreated. With a view, it
     * renders whenever the fragment is not paused and the content is not built, even when the
     * change is to hidden.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        visible = isVisibleToUser;
        View cv = getView();
        if (cv == null && isVisibleToUser) {
            pendingLoad = true;
        }
        if (cv != null && !paused && !contentLoaded) {
            renderStory(true);
        }
        trackViewLoad();
    }

    /**
     * Nothing is fetched when the story already has text in its image-URL field. A new task starts
     * only when none is held or the held one has finished, so repeated calls during a fetch start
     * nothing.
     */
    public void requestFullText(Post story) {
        if (story == null) {
            return;
        }
        if (!TextUtils.isEmpty(story.getImageUrl())) {
            return;
        }
        if (feedTask == null || feedTask.getStatus() == AsyncTask.Status.FINISHED) {
            feedTask = new UpdateFeedTask("updateFeed", story);
            // Runs on the shared download pool, not the default AsyncTask executor, so it can run
            // beside other fetches.
            feedTask.executeOnExecutor(RequestExecutor.downloadPool, url);
        }
    }

    /**
     * Needs a connection, a feedSource and a non-empty request title. currentFeed must be non-null
     * too, since its title is read next. A non-blank feed title replaces the request title, and a
     * blank one sets it to null.
     */
    @Override
    public void fetchFeedIfOnline() {
        NetworkStatus status = NetworkStatus.getInstance(getContext());
        if (!status.isConnected()) {
            return;
        }

        if (feedSource == null) {
            return;
        }
        if (TextUtils.isEmpty(feedSource.getRequest().getTitle())) {
            return;
        }
        String title = null;
        if (StringUtils.isNotBlank(currentFeed.getTitle())) {
            title = currentFeed.getTitle();
        }
        feedSource.getRequest().setTitle(title);

        // Cached cards for that title are shown at once. A fresh, non-expired cache ends here
        // without a network call.
        AdDataResponse cacheFeed = SpecialCardsLoader.loadCachedCards(title);
        if (cacheFeed != null) {
            onItem(cacheFeed);
        }
        if (cacheFeed != null && !cacheFeed.isExpired()) {
            return;
        }
        // A refresh task that has not finished blocks starting another.
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        // With a cache already shown, the query runs with a null listener, so its result does not
        // reach this fragment. Without a cache, this fragment gets the result.
        if (cacheFeed != null) {
            refreshTask = new QueryTask(null, feedSource.getRequest(), listMode);
        } else {
            refreshTask = new QueryTask(this, feedSource.getRequest(), listMode);
        }
        refreshTask.executeOnExecutor(RequestExecutor.defaultPool);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cv = inflater.inflate(R.layout.full_story, container, false);
        return cv;
    }

    /**
     * The order matters: arguments set story and the payload fields; bindViews sets lang and
     * userSettings, which applyTheme and the listeners need; setupRelatedList sets layoutManager.
     * Only then can renderStory run.
     */
    @Override
    public void onViewCreated(View cv, Bundle savedInstanceState) {
        readArguments();
        bindViews(cv);
        hideLoadingViews();
        applyTheme(cv);
        setupListeners();
        setupRelatedList();
        hideFollowButtons();
        paused = false;
        // Starts with the progress container hidden. The show* methods also hide it.
        onVisibilityChanged(false);
        if (pendingLoad || fromPayload) {
            renderStory(true);
            // renderStory already clears pendingLoad, and clearing it again here keeps it false
            // for the payload path.
            pendingLoad = false;
            trackViewLoad();
        }
        // The floating writers button shows only for the source name that gets the disclaimer,
        // compared ignoring case.
        if (story != null && story.getSource() != null && StringUtils.isNotBlank(story.getSource().getName())
        && "author.publisher.example".equalsIgnoreCase(story.getSource().getName())) {
            floatingMorePostsWrapper.setVisibility(View.VISIBLE);
        } else {
            floatingMorePostsWrapper.setVisibility(View.GONE);
        }
        AdsPreFetcher.getInstance(getActivity());
    }

    /**
     * Cancels the running full-text and refresh tasks and stops listening to the ad manager, so no
     * callbacks reach this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelStoryFetch();
        cancelAllTasks();

        if (adManager != null) {
            adManager.unregisterListener(this);
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume.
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floating_more_posts_wrapper:
                openWritersTopic();
                break;
            case R.id.profile_image:
            case R.id.full_story_source:
                openAuthorProfile();
                break;
            // Both follow buttons share one handler. Once source info has been loaded from the
            // story's thumb, the tap follows that author's profile and hides both buttons, and the
            // break inside the if skips the topic toggle.
            case R.id.fs_follow_btn:
            case R.id.fs_following_btn: {
                MyInterestsModel myTopics = MyInterestsModel.forProfile(AppUtils.getDeviceId(), lang);
                if (sourceLoaded) {
                    List<UserProfile> profiles = new UserDataMapper().getProfiles(Arrays.asList(story.getThumb().getName()));
                    if (ListUtils.isNotEmpty(profiles)) {
                        UserProfile profile = profiles.get(0);
                        if (profile != null) {
                            myTopics.followAuthor(getContext(), profile, true);
                            followButton.setVisibility(View.GONE);
                            followingButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                // Otherwise the tap toggles following the topic field. Unfollowing shows Follow,
                // following shows Following, and each logs its own event.
                if (myTopics.isTopicFollowed(topic.getName())) {

                    myTopics.unfollowSource(topic);
                    followButton.setVisibility(View.VISIBLE);
                    followingButton.setVisibility(View.GONE);
                    Analytics.getInstance().logEvent(AnalyticsEvents
                            .buildFollowSourceParams(topic.getName(), viewName, lang));
                } else {
                    myTopics.followSource(topic);
                    followButton.setVisibility(View.GONE);
                    followingButton.setVisibility(View.VISIBLE);
                    Analytics.getInstance().logEvent(AnalyticsEvents.buildFollowTopicParams(
                            topic.getName(), viewName, lang));
                }
                break;
            }
            case R.id.story_image: {
                // When the story has items, the first item's scaled URL and the story's category
                // replace imageUrl and title, and the source icon becomes the label. This is the
                // first item, not the first PHOTO item that loadStoryImage picks. Otherwise the
                // payload values and the label "Image View" are passed on.
                String source = "Image View";
                if (story != null && ListUtils.isNotEmpty(story.getItems())) {
                    imageUrl = story.getItems().get(0).getScaledUrl();
                    title = story.getCategory();
                    if (story.getSource() != null) {
                        source = story.getSource().getIcon();
                    }
                }
                ImageViewActivity.start(activity2, urlHash, imageUrl, title, source);
                Analytics.getInstance().logEvent(AnalyticsEvents.buildImageParams(urlHash, viewName, lang));
                break;
            }
            // A tap on the title opens the story URL, the same as the "Read Full Story" button.
            case R.id.full_story_title:
                openStoryUrl();
                break;
        }

    }

    @Override
    public void onAdStarted() {
        // Collapses the expanded floating buttons when an ad starts, and flips isFabMenuOpen so
        // this runs once per expansion.
        if (isFabMenuOpen) {
            AnimationUtils2.rotate(fabTertiary, !isFabMenuOpen);
            isFabMenuOpen = !isFabMenuOpen;
            AnimationUtils2.conceal(fabSecondary, 0, 0,
                    fabSecondary.getWidth(), fabSecondary.getHeight());
            AnimationUtils2.conceal(fabQuaternary, 0, 0,
                    fabQuaternary.getWidth(), fabQuaternary.getHeight());
            fabTertiary.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                    R.drawable.writers_main_icon));

        }
    }

    /**
     * Clears the playing flag but keeps the recorded position, then stops the card at that
     * position if its post is a video type and the row has the expected LinearLayout and
     * FrameLayout shape.
     */
    @Override
    public void onAdStopped() {
        int currentVideoPosition = AppPreferences.getInstance().getInt("positionvideo");
        AppPreferences.getInstance().putBoolean("videoPlaying", false);
        if (relatedRecycler != null && relatedRecycler.getAdapter() != null
                && relatedRecycler.getAdapter() instanceof FeedAdapter) {
            // Bounds check against the current item count before getItem, since the list may have
            // changed since the video started.
            if (((FeedAdapter) relatedRecycler.getAdapter()).getItemCount() > currentVideoPosition) {
                Post curStory = ((FeedAdapter) relatedRecycler.getAdapter()).getItem(currentVideoPosition);
                if (curStory != null && (curStory.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name()) || (
                        curStory.getType().equalsIgnoreCase(CardType.BUZZ_RETWEET.name()) && curStory.getRetweeted() != null && curStory.getRetweeted().getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())))) {
                    LinearLayout layout = (LinearLayout) relatedRecycler.getLayoutManager().findViewByPosition(currentVideoPosition);
                    if (layout != null && layout.getChildAt(0) instanceof FrameLayout) {
                        FrameLayout videoContainer = (FrameLayout) layout.getChildAt(0);
                        if (videoContainer.getChildAt(0) instanceof BuzzCardView) {
                            BuzzCardView cardAction = (BuzzCardView) videoContainer.getChildAt(0);
                            if (cardAction != null) {
                                cardAction.stopVideo(viewName);
                            }
                        }
                    }

                } else if (curStory != null && curStory.getType().equalsIgnoreCase(CardType.VIDEO.name())) {
                    LinearLayout layout = (LinearLayout) relatedRecycler.getLayoutManager().findViewByPosition(currentVideoPosition);
                    if (layout != null && layout.getChildAt(0) instanceof FrameLayout) {
                        FrameLayout videoContainer = (FrameLayout) layout.getChildAt(0);
                        if (videoContainer.getChildAt(0) instanceof VideoPostCardView) {
                            VideoPostCardView cardAction = (VideoPostCardView) videoContainer.getChildAt(0);
                            if (cardAction != null) {
                                cardAction.stopVideo(viewName);
                            }
                        }
                    }
                }
            }


        }
    }

    /**
     * Online, it starts the full-text fetch, and the text appears later through storyCallback.
     * Offline, it shows the summary at once.
     */
    public void fetchStory(Post story) {

        if (story == null) {
            return;
        }
        NetworkStatus status = NetworkStatus.getInstance(getContext());
        if (status.isConnected()) {
            requestFullText(story);
        } else {
            showSummary();
        }
    }

    /**
     * Decides how the body is drawn. Payload wins. A null story does nothing. Otherwise the checks
     * go in order: a non-empty state means article text; a full-text source fetches or shows its
     * full text; a non-empty link means summary. For example, an online story with no state, no
     * full-text source and no link draws nothing new here. Every branch with a story then asks for
     * related posts.
     */
    public void renderStory(boolean isVisible) {
        pendingLoad = false;
        if (fromPayload) {
            showPayload();
            requestRelatedPosts(story);
            return;
        }

        if (story == null) {
            return;
        }

        if (!TextUtils.isEmpty(story.getState())) {
            showArticleText();
        } else if (story.getSource().isFullTextSource()) {
            if (TextUtils.isEmpty(story.getImageUrl())) {
                fetchStory(story);
            } else {
                showFullText();
            }
        } else if (!TextUtils.isEmpty(story.getLink())) {
            showSummary();
        } else {
            // With no state, no full-text source and no link, the summary is shown only when
            // offline.
            NetworkStatus status = NetworkStatus.getInstance(getContext());
            if (!status.isConnected()) {
                showSummary();
            }
        }
        requestRelatedPosts(story);
    }

    /**
     * True shows the progress container and false hides it. Each show* method passes false once it
     * starts drawing.
     */
    @Override
    public void onVisibilityChanged(boolean isEmpty) {
        if (isEmpty) {
            progressContainer2.setVisibility(View.VISIBLE);
        } else {
            progressContainer2.setVisibility(View.GONE);
        }
    }

    /**
     * Readies the related list for stories about to arrive, with its spinner showing: the list
     * exists only once the story text is built, and a summary story never builds it.
     */
    public void showLoading() {
        if (adapter == null) {
            showNoResults();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A cached feed leaves the story and loading views as they are. A fresh feed replaces story
     * with the given one and hides the loading views. feed must be non-null, and an adapter must
     * already exist from showLoading or loadInitialFeed, since both are used without checks.
     */
    public void onRelatedLoaded(PostPage feed, Post story) {
        currentFeed = feed;
        if (currentFeed != null && !currentFeed.isFromCache()) {
            this.story = story;
            hideLoadingViews();
        }
        adapter.setItems(currentFeed.getPosts());
        // After the list is filled, special cards are fetched for the feed's title.
        fetchFeedIfOnline();
        // The preloaded ad goes in at index 5 only when at least 5 posts exist. Index 5 in a
        // five-item list is a valid append.
        if (currentFeed.getPosts().size() >= 5) {
            insertPreloadedAd(5);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }


    }

    /**
     * adValue is value minus position, floored at 0. showAdsIfNeeded passes 2 as value, so an
     * insert at position 0 gives 2 and one at position 5 gives 0 instead of -3. The list and the
     * id list are rebuilt from the adapter and the card is inserted into both at position, then
     * the offset and position are reported to the ad manager.
     */
    @Override
    public void onCardInserted(int position, int value, final Post story) {
        int adValue = value - position;
        if (adValue < 0) {
            adValue = 0;
        }
        if (adManager == null) {
            return;
        }
        try {
            List<Post> newPosts
                    = new ArrayList<>(adapter.getItems());
            postHashes2 = StoryJson
                    .storyIds(adapter.getItems());
            newPosts.add(position, story);
            postHashes2.add(position, story.getPostId());
            adapter.updateItems(newPosts);
            adManager.addOffset(adValue);
            adManager.recordAdPosition(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAdsFailed() {

    }

    /**
     * The states are checked in order. With no more ads to show, it only logs. With a current ad
     * ready, it takes the ad, prepares the next one and inserts the card on the UI thread.
     * Otherwise it may request an ad and registers for ad callbacks.
     */
    @Override
    protected void showAdsIfNeeded(String TAGE, final int position, int firstVisiblePosition) {
        if (adManager == null) {
            return;
        }
        if (adManager.isInactive()) {
            return;
        }
        if (position < 0) {
            return;
        }
        if (postHashes2 == null) {
            return;
        }
        if (adManager.isEndReached()) {
            Log.d(TAGE, "Reached end, no more ads to show");
        } else if (adManager.isCurrentAdReady()) {
            Log.d(TAGE, String.format("position>=currentAdPosition, inserting ad post"));
            final Post story = adManager.fetchCurrentAd();
            adManager.prepareNextAd();
            // The ad is already taken from the manager at this point. A detached fragment returns
            // without inserting it.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCardInserted(position, 2, story);
                }
            });
        } else {
            // An ad is requested only when none is in progress and position is at least 2 minus
            // firstVisiblePosition. For example, with the first visible row at 0 the position must
            // be at least 2, and with the first visible row at 3 any non-negative position passes.
            if (!adManager.isAdRequestInProgress() &&
                    position >= 2 - firstVisiblePosition) {
                adManager.requestAd(getActivity());
            }
            adManager.registerListener(this);
        }
    }

    /**
     * Fetches full text off the main thread. It writes the fragment's story field from the
     * background thread and reads urlHash and feedType there, so those fields can change while a
     * render on the main thread is reading them.
     */
    public class UpdateFeedTask extends AsyncTask<String, String, Post> {

        /**
         * The task's own copy of the story, replaced by the fetched one in doInBackground.
         */
        Post story;

        public UpdateFeedTask(String src, Post story) {
            this.story = story;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A non-null result replaces the fragment's story even when the fragment is hidden. Only
         * the UI update through storyCallback is skipped. A null result still reaches the
         * callback, which resets the spinner and the button.
         */
        @Override
        protected void onPostExecute(Post aStory) {
            if (aStory != null) {
                FullStoryFragment.this.story = aStory;
            }
            if (!visible) {
                return;
            }
            if (storyCallback != null) {
                storyCallback.onSelected(aStory);
            }
        }

        @Override
        protected Post doInBackground(String... urlString) {
            try {
                // Fetches the story page only when none is held, then its full text, and saves it to
                // the repository either way.
                if (FullStoryFragment.this.story == null) {
                    FullStoryFragment.this.story = StoryRepository.getInstance().getStoryForPage(urlHash, feedType, null);
                }
                Post fullStory = StoryRepository.fetchFullText(FullStoryFragment.this.story);
                FullStoryFragment.this.story = fullStory;
                StoryRepository.saveStory(fullStory);
                story = fullStory;
                // An empty full-text field after fetching counts as failure and returns null, so
                // the callback takes its reset path instead of drawing.
                if (TextUtils.isEmpty(FullStoryFragment.this.story.getImageUrl())) {
                    return null;
                }
                return story;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Pull-to-refresh goes through renderStory, and the spinner is stopped by whichever show*
     * method runs.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener2 = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            NetworkStatus status = NetworkStatus.getInstance(getContext());
            if (!status.isConnected()) {
                ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            }
            // Runs the load even when offline, after the toast, so offline fallbacks such as
            // showSummary still apply.
            renderStory(false);
        }
    };

    /**
     * Receives fetched full text. A null result stops the spinner and makes the button clickable
     * again. Otherwise a repository copy with the same post id is preferred over the passed object
     * before it is drawn.
     */
    SelectionListener storyCallback = new SelectionListener() {
        @Override
        public void onSelected(Post data) {
            if (data == null) {
                swipeRefresh2.setRefreshing(false);
                if (readFullStoryButton != null) {
                    readFullStoryButton.setClickable(true);
                }

                return;
            }
            Log.d("TAGEDTEXT", "data :: " + data.getPostId());
            Post story2 = StoryRepository.getInstance().getStory(data.getPostId());
            if (story2 != null) {
                data = story2;
            }
            try {
                if (data != null) {
                    story = data;
                    if (paused) {
                        contentContainer.setVisibility(View.VISIBLE);
                    } else {
                        // showFullText returns early when contentLoaded is already set, so a fetch
                        // that finishes after the body was built changes nothing on screen.
                        showFullText();
                    }
                } else {
                    swipeRefresh2.setRefreshing(false);
                    readFullStoryButton.setClickable(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * The payload path, or a null source, shows only the payload source name, with no avatar image
     * or time. A real source shows its icon text as the name and its parent's scaled URL as the
     * avatar. Both empty returns before the text sizes and colors are applied.
     */
    private void showSourceInfo(FeedSource source) {
        if (fromPayload || source == null) {
            metadataWrapper.setVisibility(View.VISIBLE);
            sourceImage.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            sourceNameView.setVisibility(View.VISIBLE);
            sourceNameView.setText(sourceName);
        } else {
            if (source == null) {
                return;
            }
            String displayName = source.getIcon();
            String imageUrl = source.getParent().getScaledUrl();
            if (TextUtils.isEmpty(displayName) && TextUtils.isEmpty(imageUrl)) {
                return;
            }
            // A name present shows the name and avatar and routes clicks to onClick. With no name,
            // the avatar and the whole metadata row are hidden, even if an image URL exists.
            if (!TextUtils.isEmpty(displayName)) {
                sourceNameView.setText(displayName);
                sourceNameView.setVisibility(View.VISIBLE);
                sourceImage.setVisibility(View.GONE);
                metadataWrapper.setVisibility(View.VISIBLE);
                profileImage.setVisibility(View.VISIBLE);
                sourceNameView.setOnClickListener(this);
                profileImage.setOnClickListener(this);
            } else {
                profileImage.setVisibility(View.GONE);
                metadataWrapper.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(imageUrl)) {
                // Loads the avatar with a default-user placeholder and error image and a 500 ms
                // cross-fade. Without a URL, the default image is set directly.
                GlideApi.getRequestManager(profileImage.getContext())
                        .load(imageUrl)
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .placeholder(R.drawable.ic_action_default_user)
                                .error(R.drawable.ic_action_default_user))
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(500))
                        .into(profileImage);
            } else {
                profileImage.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                        R.drawable.ic_action_default_user));
            }
        }
        sourceNameView.setAllCaps(false);

        // Metadata text is 13 sp on tablets and 12 sp on phones for all three views.
        if (DimenUtils.getInstance(getContext()).isTablet()) {
            sourceNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            middotView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            sourceNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            middotView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        int ACCENT_COLOR = ContextCompat.getColor(getContext(), R.color.jrn_post_source_color);
        int TEXT_COLOR_SOURCE_LIGHT = ContextCompat.getColor(getContext(), R.color.list_source_text_light);

        int SOURCE_TEXTCOLOR = TEXT_COLOR_SOURCE_LIGHT;
        if (userSettings.isFullScreen()) {
            SOURCE_TEXTCOLOR = ContextCompat.getColor(getContext(), R.color.list_source_text_dark);
        }

        sourceNameView.setTextColor(SOURCE_TEXTCOLOR);
        // The accent color here replaces the middot color that applyTheme set from the palette.
        middotView.setTextColor(ACCENT_COLOR);
        timeView.setTextColor(ACCENT_COLOR);
    }

    /**
     * Scans from the first completely visible row to the last visible row. For the first row with
     * any visible part, it returns the next position, but only when that position is before the
     * last one. For example, first 2 and last 5 with row 2 visible gives 3, while first 4 and last
     * 5 gives -1.
     */
    public int findVisibleItem(Rect scrollBounds) {
        int firstPosition = ((LinearLayoutManager) relatedRecycler.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        int lastPosition = ((LinearLayoutManager) relatedRecycler.getLayoutManager()).findLastVisibleItemPosition();
        int videoPosition = -1;
        // No completely visible row, or an empty list, gives -1, and the scroll listener then does
        // nothing.
        if (firstPosition < 0 || lastPosition < 0) {
            return videoPosition;
        }
        for (int i = firstPosition; i <= lastPosition; i++) {
            // Each row is cast to LinearLayout, so every row in the visible range must be one.
            LinearLayout child = (LinearLayout) relatedRecycler.getLayoutManager().findViewByPosition(i);
            if (child.getLocalVisibleRect(scrollBounds)) {
                if ((i + 1) < lastPosition) {
                    videoPosition = i + 1;
                    break;
                }
            }
        }
        return videoPosition;

    }


}
