/*
 * Base class for card-feed screens. onCreate reads the arguments; onViewCreated lets the subclass
 * set up its list, builds a FeedRequest, asks FeedFetchTask for the matching FeedSource and starts
 * the first load. onFeedLoaded stores the page in currentFeed and calls showNoResults, then
 * loadInitialFeed, so the subclass redraws from scratch. Special cards and ads arrive through
 * onItem, which creates one AdsManager per fragment and leaves placement to the subclass through
 * indexOfFeedSource and onCardInserted. postHashes mirrors the ids on screen, and appendPosts and
 * answerCard keep it in step. Card callbacks mostly funnel into openStory, share and
 * isOfflineToast.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelneto.R;
import com.pelneto.activities.SourceActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.activities.ui.ActivityNavigator;
import com.pelneto.adapters.FeedAdapter;
import com.pelneto.ads.AdConfig;
import com.pelneto.ads.AdsListener;
import com.pelneto.ads.AdsManager;
import com.pelneto.ads.AdsPreFetcher;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.PlaceholderCards;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.ShareIntentModel;
import com.pelneto.cards.SpecialCardsLoader;
import com.pelneto.data.AdDataResponse;
import com.pelneto.data.DisplayMode;
import com.pelneto.data.FeedItem;
import com.pelneto.data.IndexedValues;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.data.json.FeedItemJson;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.data.json.SourceMapper;
import com.pelneto.feed.FeedRequest;
import com.pelneto.feed.FeedSource;
import com.pelneto.listeners.ItemListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.FeedFetchTask;
import com.pelneto.tasks.FeedListener2;
import com.pelneto.tasks.QueryTask;
import com.pelneto.tasks.ReportTask;
import com.pelneto.tasks.ShareStatusTask;
import com.pelneto.promo.SharePopup;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.web.handlers.FeedActionsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A screen that shows one paged feed as cards. It reads the feed from its arguments ("type",
 * "topicId", "topic", "link", "lang", "viewName" ...), picks the feed source for that type, loads
 * the first page through FeedFetchTask (memory, store, then backend) and lets the subclass render
 * it (setupList, showNoResults, loadInitialFeed, renderCards). Pull to refresh and Back to top ask
 * the backend again; later pages are appended through appendPosts. Card taps open the story; the
 * special cards and ads of the feed come through onItem and the ads manager.
 */
public abstract class BaseFeedFragment extends Fragment
        implements FeedActionsHandler, FeedListener2, AdsListener, ItemListener {

    protected RecyclerView recyclerView;
    protected CoordinatorLayout coordinatorLayout;
    protected SwipeRefreshLayout swipeRefresh;
    protected View progressContainer;
    protected View container;
    protected FloatingActionButton fabPrimary, fabSecondary, fabTertiary, fabQuaternary;
    protected LinearLayout bottomLayout;
    /** The "new stories" indicator chain of RefreshRunnable; layouts without one leave these null. */
    View refreshIndicator, refreshProgressLayout, refreshNewStoriesLayout;
    long slowLoadDelay = 1000;

    protected Activity activity;
    /**
     * Created with the looper of the thread that constructs the fragment, so posted runnables run
     * on that thread.
     */
    protected final Handler handler = new Handler();

    /**
     * Set once from the arguments in onCreate; lang falls back to the settings' country code.
     */
    protected String feedType, viewName, feedLink, topicId, topicName, lang, ownerId;
    protected boolean isNewUser, showMzRemoveMenu, isFromRelated, isHeaderVisible, showWritersFab,
            isBuzzNative, isLocationFeed, isFromMagazine;

    /** Whether this page is the one the user sees. */
    protected boolean isVisibleToUser;
    /** Whether the writers FAB menu is open. */
    protected boolean isFabMenuOpen;
    protected boolean isResumed, feedReady;
    /** Scroll distance since the list was shown or sent back to the top. */
    protected int scrollDistance;
    protected DisplayMode listMode = DisplayMode.LIST;
    /**
     * The last real post appended; appendPosts compares it with the feed's last id to decide
     * whether a load-more card follows.
     */
    protected String lastPostId;
    /**
     * Ids in list order, including the load-more card's id while one is shown; the subclass places
     * special cards and ads against this list.
     */
    protected List<String> postHashes = new ArrayList<>();
    /** Number of placeholder cards put in front of the feed. */
    protected int adPosition;

    protected PostPage currentFeed;
    protected FeedSource feedSource;
    /**
     * Allows at most one running fetch: loadFeedFromServer refuses to start another while this
     * task is not FINISHED.
     */
    private FeedFetchTask fetchFeedTask;
    /**
     * Read once in onResume and cleared there.
     */
    private boolean delayedRefresh;

    /**
     * Made by the first onItem call and kept; later onItem calls reuse it without configuring it
     * again.
     */
    protected AdsManager adManager;
    protected AdDataResponse nativeAd;
    protected boolean adLoaded;
    /** The special cards request of the feed. */
    protected QueryTask refreshTask;

    /**
     * Called from onViewCreated before the first load; recyclerView is expected to be set here,
     * since the ad and card-answer code returns early while it is null.
     */
    public abstract void setupList(View root);

    /** Puts a fresh, empty list adapter in place. */
    public abstract void showNoResults();

    /** Shows the first page of currentFeed. */
    public abstract void loadInitialFeed();

    /** Adds loaded posts at the end of the list. */
    public abstract void renderCards(List<Post> posts);

    /** Back to top: the list goes to its start (and may reload). */
    public abstract void onFeedHeaderClick();

    public abstract void onAdStarted();

    public abstract void onAdStopped();

    public abstract int indexOfFeedSource(AdDataResponse response, List<String> hashes);

    public abstract int indexOfFeedItem(IndexedValues item, List<String> hashes);

    /**
     * showAdsIfNeeded passes the same position as both indices.
     */
    public abstract void onCardInserted(int oldPos, int position, Post post);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null when the host context is not an Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty Bundle stands in for missing arguments, so every key falls back to its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        feedType = args.getString("type");
        viewName = args.getString("viewName");
        topicId = args.getString("topicId");
        topicName = args.getString("topic");
        feedLink = args.getString("link");
        lang = args.getString("lang", SettingsModel.getInstance().getSettings().getCountryCode());
        ownerId = args.getString("userId");
        isNewUser = args.getBoolean("isNewUser", false);
        isHeaderVisible = args.getBoolean("showHeader", false);
        isBuzzNative = args.getBoolean("buzznative", false);
        isFromRelated = args.getBoolean("iFR", false);
        isFromMagazine = args.getBoolean("isFromMagazine", false);
        showMzRemoveMenu = args.getBoolean("showMzremoveStoryMenuItem", false);
        // The comparison ignores case, so "Writers" also turns the FAB on.
        showWritersFab = "writers".equalsIgnoreCase(feedType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view is looked up only if a subclass has not already set it; layouts without these
        // ids leave them null.
        if (swipeRefresh == null) swipeRefresh = view.findViewById(R.id.swipe_layout);
        if (progressContainer == null) progressContainer = view.findViewById(R.id.progress_container);
        if (container == null) container = view.findViewById(R.id.container);
        // The list exists before showNoResults installs an empty adapter, and both happen before
        // the load, so the load callback has a list to fill.
        setupList(view);
        showNoResults();
        FeedRequest request = new FeedRequest(feedType, topicId, feedLink, lang);
        request.setTitle(topicName);
        // The request's key carries the owner's user id from the "userId" argument.
        request.setKey(ownerId);
        feedSource = FeedFetchTask.forRequest(request);
        if (progressContainer != null) progressContainer.setVisibility(View.VISIBLE);
        // The first load is not a refresh, so the page may come from memory or the store before
        // the backend.
        loadFeedFromServer(false, false);
    }

    /**
     * Starts loading the feed unless a load runs: refresh asks the backend again, otherwise the
     * page comes from memory or the store first. showProgress shows the pull-to-refresh spinner.
     */
    public void loadFeedFromServer(boolean refresh, boolean showProgress) {
        if (feedSource == null) return;
        // A call made while a load runs is dropped without touching the spinner.
        if (fetchFeedTask != null && fetchFeedTask.getStatus() != AsyncTask.Status.FINISHED) return;
        if (showProgress && swipeRefresh != null) swipeRefresh.setRefreshing(true);
        fetchFeedTask = new FeedFetchTask(this, refresh, feedSource);
        // Runs on the shared request pool rather than AsyncTask's serial default, so it can
        // overlap other tasks.
        fetchFeedTask.executeOnExecutor(RequestExecutor.defaultPool);
    }

    public void refreshFromServer() {
        loadFeedFromServer(true, true);
    }

    /** A tab's feed tapped again: back to the top and reloaded. */
    public void refresh() {
        // The list jumps to the top first and the backend load starts after; if a load is already
        // running, only the jump happens.
        onFeedHeaderClick();
        refreshFromServer();
    }

    /** Reloads the feed once the device location is known (the first location feed). */
    public void reloadFeed() {
        isLocationFeed = true;
        refreshFromServer();
    }

    @Override
    public void onFeedLoaded(PostPage page, boolean refresh) {
        // A page that arrives after the view is gone is dropped.
        if (getActivity() == null || getView() == null) return;
        // The refresh indicator is posted before the empty check, so it runs for empty pages too.
        handler.post(new RefreshRunnable(this, refresh));
        // An empty page keeps a list that is already shown; only when nothing has loaded yet does
        // it clear to the empty state, with an offline toast when there is no connection.
        if (page == null || page.isEmpty()) {
            if (currentFeed == null || currentFeed.isEmpty()) {
                showNoResults();
                if (progressContainer != null) progressContainer.setVisibility(View.GONE);
                if (!NetworkStatus.getInstance(getContext()).isConnected()) {
                    ToastUtils.showSimpleToast(getContext(),
                            ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
                }
            }
            return;
        }
        // showNoResults followed by loadInitialFeed rebuilds the list from the new page instead of
        // merging it with the old one.
        currentFeed = page;
        feedReady = true;
        showNoResults();
        loadInitialFeed();
    }

    /**
     * Adds a loaded page after the shown posts: lastPostId moves to its last post, and a load-more
     * card follows while the feed has posts beyond it.
     */
    public void appendPosts(List<Post> posts, int page) {
        // posts must hold at least one post, since its last element becomes lastPostId and an
        // empty list fails at index -1.
        List<Post> items = new ArrayList<>(posts);
        lastPostId = posts.get(posts.size() - 1).getPostId();
        postHashes.remove("LOAD_MORE");
        for (Post post : posts) {
            postHashes.add(post.getPostId());
        }
        List<String> ids = currentFeed.getIds();
        // For example, feed ids [a, b, c] and a page [a, b] leave lastPostId at b, which is not c,
        // so a load-more card follows; a page ending in c gets none, and an empty id list never
        // gets one.
        if (ListUtils.isNotEmpty(ids) && !lastPostId.equals(ids.get(ids.size() - 1))) {
            Post loadMore = PlaceholderCards.createLoadMoreCard();
            postHashes.add(loadMore.getPostId());
            items.add(loadMore);
        }
        renderCards(items);
    }

    /** Stops the pull-to-refresh spinner. */
    public void hideProgress() {
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
    }

    public void enableRefresh() {
        if (swipeRefresh != null) swipeRefresh.setEnabled(true);
    }

    public void hideKeyboard() {
        if (getActivity() == null || getView() == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /** On the for-you feeds the buzz button follows the page's "showBuzzIcon" flag. */
    public void updateHeaderIfForYou() {
        if ("foryou".equalsIgnoreCase(feedType) || "Eforyou".equalsIgnoreCase(feedType)) {
            // currentFeed must already be set here; isLoaded supplies the page's buzz-icon flag.
            isHeaderVisible = currentFeed.isLoaded();
        }
    }

    /** The buzz button shows only on a tab that asked for it and on a feed with stories. */
    public void updateHeaderFlag() {
        // Can only switch the header off: once false, it stays false until something else sets it;
        // getArguments must not be null here.
        isHeaderVisible = isHeaderVisible && getArguments().getBoolean("showHeader", false)
                && !currentFeed.isEmpty();
    }

    /** Drops the ad shown in the old list and rewinds the ads to the start of the feed. */
    public void removeAdCards() {
        // A missing or inactive manager is left alone.
        if (adManager != null && adManager.isActive()) {
            adManager.destroyCurrentAd();
            adManager.reset();
        }
    }

    /** Asks for the feed's special cards when the cached ones are missing or old. */
    public void fetchFeedIfOnline() {
        // Any of these ends the call without a request: offline, no feed or page yet, a blank
        // title, a cache that is present and not expired, or a request already running.
        if (!NetworkStatus.getInstance(getContext()).isConnected() || feedSource == null || currentFeed == null) return;
        String title = currentFeed.getTitle();
        if (StringUtils.isBlank(title)) return;
        // Cards are cached by page title, so two feeds with the same title share their cards.
        AdDataResponse cached = SpecialCardsLoader.loadCachedCards(title);
        if (cached != null && !cached.isExpired()) return;
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) return;
        FeedRequest query = new FeedRequest(feedType, topicId, feedLink, lang);
        query.setTitle(title);
        // The fragment is handed to the task as its listener.
        refreshTask = new QueryTask(this, query, listMode);
        refreshTask.executeOnExecutor(RequestExecutor.defaultPool);
    }

    /** Shows the special cards kept for this feed. */
    public void loadFromCache() {
        if (currentFeed == null || StringUtils.isBlank(currentFeed.getTitle())) return;
        // loadCachedCards may return null, and onItem then returns at once.
        onItem(SpecialCardsLoader.loadCachedCards(currentFeed.getTitle()));
    }

    /** The feed's special cards and ad slots arrived: they go into the list and the ads start. */
    @Override
    public void onItem(AdDataResponse item) {
        if (item == null || getActivity() == null) return;
        nativeAd = item;
        adLoaded = true;
        // Only the first response builds and configures the manager; later responses replace
        // nativeAd but not the ad config.
        if (adManager == null) {
            adManager = new AdsManager(getContext(), item);
            AdConfig config = item.getAdConfig(feedType);
            if (config != null) adManager.configure(config);
        }
        showNativeAd();
    }

    public void showNativeAd() {
        // The subclass places the cards against postHashes, the ids currently shown.
        if (nativeAd != null) indexOfFeedSource(nativeAd, postHashes);
    }

    /** Puts the ad loaded ahead of time at pos in the list. */
    public void insertPreloadedAd(int pos) {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof FeedAdapter)) return;
        AdsPreFetcher preFetcher = AdsPreFetcher.getInstance(getActivity());
        if (!preFetcher.hasPreloadedAd()) return;
        Post ad = preFetcher.takePreloadedAd();
        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        // pos may equal the item count, which appends the ad; a larger pos or a null ad returns
        // without inserting anything.
        if (ad == null || pos > adapter.getItemCount()) return;
        // A copy is changed and handed back, so the adapter's own list is never edited in place.
        List<Post> posts = new ArrayList<>(adapter.getItems());
        posts.add(pos, ad);
        adapter.updateItems(posts);
    }

    /** Where the next ad goes: by default after the last card. */
    public int getAdIndex() {
        // For example, 12 cards give index 12, the slot after the last; with no list or adapter
        // the result is 0.
        return recyclerView != null && recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
    }

    public void maybeShowAd() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        // findFirstVisibleItemPosition gives -1 for an empty list, which raises the request
        // threshold in showAdsIfNeeded to 3.
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        showAdsIfNeeded("BaseFeedFragment", getAdIndex(), first);
    }

    /** Inserts the current ad at position when it is ready, or asks for it once the list is there. */
    protected void showAdsIfNeeded(String tag, final int position, int firstVisiblePosition) {
        // Each of these ends the call: no manager, ads inactive, a negative position, or no ads
        // left.
        if (adManager == null || adManager.isInactive() || position < 0 || adManager.isEndReached()) return;
        if (adManager.isCurrentAdReady()) {
            final Post ad = adManager.fetchCurrentAd();
            // The next ad is prepared right after this one is taken, so a later call can find one
            // ready.
            adManager.prepareNextAd();
            if (ad != null) onCardInserted(position, position, ad);
        } else {
            // A request starts only when position is at least 2 minus the first visible index: at
            // the top (index 0) position must be 2 or more, and once the first visible index
            // reaches 2 any position qualifies.
            if (!adManager.isAdRequestInProgress() && position >= 2 - firstVisiblePosition) {
                adManager.requestAd(getActivity());
            }
            // While no ad is ready the fragment listens, so onAdsReady or onAdsUpdated call
            // maybeShowAd again; onAdsFailed and onDestroy remove the listener.
            adManager.registerListener(this);
        }
    }

    @Override
    public void onAdsReady() {
        maybeShowAd();
    }

    @Override
    public void onAdsFailed() {
        if (adManager != null) adManager.unregisterListener(this);
    }

    @Override
    public void onAdsUpdated() {
        maybeShowAd();
    }

    public int getScrollDistance() {
        return scrollDistance;
    }

    /** Marks the feed to be reloaded when it is next resumed and its page is out of date. */
    public void setDelayedRefresh(boolean delayedRefresh) {
        this.delayedRefresh = delayedRefresh;
    }

    /** The tab of this feed was left: its videos and ads stop. */
    public void onDeselected() {
        isVisibleToUser = false;
        // Only the subclass's onAdStopped runs; the ad manager itself is not reset here.
        onAdStopped();
    }

    public void setVisibleToUser(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps isVisibleToUser in step with the pager's hint as well as with direct
        // setVisibleToUser calls.
        setVisibleToUser(isVisibleToUser);
    }

    /** The magazine feeds (mzP) show big cards when the tab asks for them. */
    public boolean isCardsEnabled() {
        // Missing arguments count as false.
        return getArguments() != null && getArguments().getBoolean("showBigCardView", false);
    }

    /** The magazine post pages show their stories under headers. */
    public boolean isHeadersEnabled() {
        return getArguments() != null && getArguments().getBoolean("isPostsPage", false);
    }

    /** Related-story lists show their cards highlighted, without their own 360 button. */
    public boolean isFullscreenFeed() {
        return isFromRelated;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the expiry check, so a page that is still fresh cancels the
        // pending refresh instead of postponing it.
        if (delayedRefresh) {
            delayedRefresh = false;
            if (feedSource != null && feedSource.isExpired()) refreshFromServer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interrupt stops a load whose result would reach a destroyed fragment.
        if (fetchFeedTask != null) fetchFeedTask.cancel(true);
        if (adManager != null) adManager.unregisterListener(this);
    }

    private void openStory(Post post, boolean show360) {
        if (post == null || getActivity() == null) return;
        // A 360 open passes -1 as the page and true as the 360 flag; a plain open asks for the
        // text page.
        TextWebRelBuzzActivity.startStory(getActivity(), post.getPostId(),
                show360 ? -1 : TextWebRelBuzzActivity.PAGE_TEXT, false, show360);
    }

    private void share(Post post) {
        if (post == null || getContext() == null) return;
        ShareIntentModel model = ShareIntentModel.getInstance(getContext());
        // The message body is the title, a space and the share link, and the link is also passed
        // on its own.
        String url = model.getShareUrl(post);
        startActivity(model.createShareChooser(getString(R.string.share_story), post.getTitle(),
                post.getTitle() + " " + url, url));
    }

    /**
     * Card, image, post and top-news taps all open the text page of the story.
     */
    @Override
    public void onCardClick(Post post, int position) {
        openStory(post, false);
    }

    @Override
    public void onImageClick(Post post, int position) {
        openStory(post, false);
    }

    @Override
    public void onPostClick(Post post, int position) {
        openStory(post, false);
    }

    @Override
    public void onTopNewsClick(Post post, int position) {
        openStory(post, false);
    }

    /**
     * All three 360 callbacks open the 360 view.
     */
    @Override
    public void onCard360Click(Post post, int position) {
        openStory(post, true);
    }

    /** The video card's 360 button. */
    @Override
    public void onCard360Clicked(Post post, int position) {
        openStory(post, true);
    }

    @Override
    public void showNews360Stories(Post post, int position) {
        openStory(post, true);
    }

    /**
     * All share buttons, the WhatsApp one included, open the same chooser; none targets a single
     * app.
     */
    @Override
    public void onShareClick(Post post, int position) {
        share(post);
    }

    @Override
    public void sharePost(Post post, int position) {
        share(post);
    }

    @Override
    public void onWhatsappShareClick(Post post, int position) {
        share(post);
    }

    /**
     * Both forward to onAddToMagazine with the same post and position.
     */
    @Override
    public void onAddClick(Post post, int position) {
        onAddToMagazine(post, position);
    }

    @Override
    public void addStory(Post post, int position) {
        onAddToMagazine(post, position);
    }

    @Override
    public void viewOnSource(Post post, int position) {
        // A blank or missing URL does nothing.
        if (post == null || StringUtils.isBlank(post.getUrl()) || getActivity() == null) return;
        ActivityNavigator.openUrl(getActivity(), Uri.parse(post.getUrl()), 0);
    }

    /** A card's source opens the source's feed. */
    @Override
    public void onSourceClick(Post post, int position) {
        if (post == null || post.getSource() == null || getActivity() == null) return;
        // The post's source is turned into a topic and then into a FeedItem before SourceActivity
        // receives it.
        SourceActivity.start(getActivity(), SourceMapper.topicToSource(ItemMapper.itemToTopic(post.getSource())), true);
    }

    @Override
    public void onTopicClick(Post post, com.pelneto.data.FeedSource topic, int position) {
        openTopic(topic, position);
    }

    @Override
    public void onTagClick(Post post, com.pelneto.data.FeedSource tag, int position) {
        openTopic(tag, position);
    }

    /** A card's topic (or tag) opens the topic's feed. */
    @Override
    public void openTopic(com.pelneto.data.FeedSource topic, int position) {
        if (topic == null || getActivity() == null) return;
        // Tags open the same topic screen as topics, with the type "topic".
        TopicActivity.start(getActivity(), ItemMapper.itemToTopic(topic), true, "topic");
    }

    @Override
    public void followTopic(com.pelneto.data.FeedSource topic, int position) {
        // Interests are kept per device id together with this feed's language.
        MyInterestsModel.forProfile(AppUtils.getDeviceId(), lang).followSource(ItemMapper.itemToTopic(topic));
    }

    @Override
    public void unfollowTopic(com.pelneto.data.FeedSource topic, int position) {
        MyInterestsModel.forProfile(AppUtils.getDeviceId(), lang).unfollowSource(ItemMapper.itemToTopic(topic));
    }

    /** Blocks (or unblocks) a card's source; a blocked source's stories leave this feed at once. */
    @Override
    public void blockSource(com.pelneto.data.FeedSource source, int position, boolean block) {
        if (source == null) return;
        FeedItem item = SourceMapper.topicToSource(ItemMapper.itemToTopic(source));
        item.setPinned(true);
        MyInterestsModel model = MyInterestsModel.forProfile(AppUtils.getDeviceId(), lang);
        // Unblocking leaves the shown list unchanged.
        if (!block) {
            model.unblockSource(item);
            return;
        }
        model.blockSource(item);
        if (currentFeed == null || currentFeed.getPosts() == null || feedSource == null) return;
        // Iterates over a copy so that removals through feedSource cannot disturb the loop; posts
        // are matched by source id, so a source without an id removes nothing.
        for (Post post : new ArrayList<>(currentFeed.getPosts())) {
            if (post.getSource() != null && source.getId() != null && source.getId().equals(post.getSource().getId()))
                feedSource.removeStory(post);
        }
        // The list is rebuilt once, after all removals.
        loadInitialFeed();
    }

    /** Takes a story out of the magazine this feed shows ("mzP", the magazine id in topicId). */
    @Override
    public void removeStory(Post post, int position) {
        if (post == null || !"mzP".equalsIgnoreCase(feedType)) return;
        // When no magazine is cached, a bare one holding only the id stands in.
        com.pelneto.data.ArticlePost magazine = com.pelneto.cards.MagazineRepository.getInstance().getCachedMagazine(topicId);
        if (magazine == null) {
            magazine = new com.pelneto.data.ArticlePost();
            magazine.setId(topicId);
        }
        new com.pelneto.tasks.MagazineSyncTask(new com.pelneto.listeners.ActivityCallback() {
            @Override
            public void onStoryRemoved(String storyId, String slug, int resultCode) {
                // The reply can arrive after the fragment has left its activity, hence the isAdded
                // check.
                if (!isAdded()) return;
                // Only result code 0 removes the story, but the list is redrawn either way.
                if (resultCode == 0 && feedSource != null) feedSource.removeStory(post);
                loadInitialFeed();
            }
        }, magazine, post.getPostId(), "remove", null, AppUtils.getSessionToken()).executeOnExecutor(RequestExecutor.defaultPool);
    }

    /** Reports a story to the server as a card event of type "report" (POST /api/vsc/update). */
    @Override
    public void reportPost(Post post, int position) {
        if (post == null || feedSource == null) return;
        try {
            JSONObject body = new JSONObject();
            // The body has the form {"data": [event]}, with one event built from the view name and
            // the post id.
            body.put("data", new JSONArray().put(FeedItemJson.buildEventJson(viewName, post.getPostId(), "report", "report")));
            new ReportTask(new SpecialCardsLoader(feedSource.getRequest(), listMode), body.toString(), post.getPostId())
                    .executeOnExecutor(RequestExecutor.defaultPool);
            // The toast shows as soon as the task is queued, before the server answers.
            ToastUtils.showSimpleToast(getContext(), getString(R.string.story_reported));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The share card's button: the app's invite goes out, its status is sent (specialcards
     * updateStatus) and the card is answered (vsc update), which takes it off the feed.
     */
    @Override
    public void onShareAppClick(Post post, int position) {
        if (!(getActivity() instanceof AppCompatActivity)) return;
        new SharePopup(getActivity()).shareApp((AppCompatActivity) getActivity());
        new ShareStatusTask(ShareStatusTask.SHARE_TYPE, String.valueOf(0)).executeOnExecutor(RequestExecutor.defaultPool);
        // The card is answered right after the invite opens, without waiting for the share to
        // finish.
        answerCard(post, "share");
    }

    /** A sponsored card's link opens. */
    @Override
    public void onAdClick(Post post, int position) {
        // The link is read from the post's group field.
        if (post != null && StringUtils.isNotBlank(post.getGroup()) && getActivity() != null)
            ActivityNavigator.openUrl(getActivity(), Uri.parse(post.getGroup()), 0);
    }

    /** Sends the user's answer on a special card to the server and takes the card off the list. */
    protected void answerCard(Post post, String action) {
        if (post == null || feedSource == null) return;
        // The answer is sent first, so it goes out even when the list cannot be updated.
        new SpecialCardsLoader(feedSource.getRequest(), listMode).reportCard(post, post.getPostId(), viewName, action);
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof FeedAdapter)) return;
        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        List<Post> posts = new ArrayList<>(adapter.getItems());
        // remove matches with Post.equals; when no card matches, neither the list nor postHashes
        // changes.
        if (posts.remove(post)) {
            if (postHashes != null) postHashes.remove(post.getPostId());
            adapter.updateItems(posts);
        }
    }

    /** Likes and saves go to the backend: offline the card only says so, as the story screen does. */
    private boolean isOfflineToast() {
        // Returns true when offline so the caller stops; online it shows nothing.
        if (NetworkStatus.getInstance(getContext()).isConnected()) return false;
        ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
        return true;
    }

    /** A card's like button: the story joins the liked stories, its like count one up. */
    @Override
    public void onLikeClick(Post post, int position) {
        // The liked feed is looked up by the post's own language, not by this feed's lang.
        if (!isOfflineToast()) com.pelneto.feed.StoryStore.getLikedFeed(post.getLanguage(), null).like(post);
    }

    @Override
    public void onLikeClicked(Post post, int position) {
        onLikeClick(post, position);
    }

    @Override
    public void likePost(Post post, int position) {
        onLikeClick(post, position);
    }

    /** A card's unlike button undoes the like. */
    @Override
    public void onUnlikeClick(Post post, int position) {
        // Follows the same offline rule and language choice as liking.
        if (!isOfflineToast()) com.pelneto.feed.StoryStore.getLikedFeed(post.getLanguage(), null).unlike(post);
    }

    @Override
    public void onUnlikeClicked(Post post, int position) {
        onUnlikeClick(post, position);
    }

    /** The video card's unlike button. */
    @Override
    public void onUnLikeClicked(Post post, int position) {
        onUnlikeClick(post, position);
    }

    @Override
    public void unlikePost(Post post, int position) {
        onUnlikeClick(post, position);
    }

    /** The card menu's Save puts the story first in the saved stories (the Saved tab). */
    @Override
    public void savePost(Post post, int position) {
        if (isOfflineToast()) return;
        // Saves go to the store of the settings' language, which can differ from this feed's lang
        // and from the post's language.
        com.pelneto.feed.StoryStore.getInstance().saveStory(post);
        ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.story_saved));
    }

    /** The Saved tab's "Remove story": the story leaves the saved stories and this list. */
    @Override
    public void removeSavedStory(Post post, int position) {
        // Unlike saving, removal does not check the network; the list redraws afterwards.
        com.pelneto.feed.StoryStore.getInstance().removeStory(post);
        ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.story_deleted));
        loadInitialFeed();
    }

    /** A card's comment button opens the story's comments. */
    @Override
    public void onCommentClick(Post post, int position) {
        // No title is passed; the feed type goes along with the post id.
        if (getActivity() != null) com.pelneto.activities.CommentsListActivity.start(getActivity(), null, post.getPostId(), feedType);
    }

    @Override
    public void onCommentClicked(Post post, int position) {
        onCommentClick(post, position);
    }
}
