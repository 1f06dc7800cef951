/*
 * Shows one feed in a PelnetoWeb view and answers the callbacks the page's script makes through
 * JSFeedHandler. FeedLoader fetches a feed, and onFeedLoaded either adopts it or stages it in
 * newPelnetoFeed. initiateUpdate then preloads the first card's image and calls the
 * WebResourceListener, which replaces the page, raises a refresh dot, or defers the feed until the
 * tab is shown. Once the template is loaded, onJsLoaded appends the first page of posts, and later
 * pages are appended from the cached feed as cards are crossed, flicked or scrolled to. The shown
 * feed, the staged feed, forceReLoad, feedState and appendedHashes are shared by all of these
 * steps. onViewCreated must have run before setUserVisibleHint's delayed work or any page callback
 * can read them.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.FeedbackActivity;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.ImageViewActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.SourceActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.VideoViewActivity;
import com.pelneto.activities.ui.MyAlertDialog;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.EventUtils;
import com.pelneto.api.URLPatterns;
import com.pelneto.data.AppConstants;
import com.pelneto.data.SpecialCard;
import com.pelneto.data.SpecialCards;
import com.pelneto.data.PelnetoFeed;
import com.pelneto.data.PelnetoMedia;
import com.pelneto.data.PelnetoPost;
import com.pelneto.data.PelnetoSource;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.PelnetoTrend;
import com.pelneto.data.converters.SpecialCardsConverter;
import com.pelneto.data.converters.PelnetoMediaConverter;
import com.pelneto.data.converters.PelnetoPostConverter;
import com.pelneto.data.converters.PelnetoTrendsConverter;
import com.pelneto.downloader.FeedLoader;
import com.pelneto.downloader.FeedUpdater;
import com.pelneto.downloader.SpecialCardsLoader;
import com.pelneto.downloader.TrendsUpdater;
import com.pelneto.downloader.VeoozpostWithFullTextUpdater;
import com.pelneto.downloader.listeners.OnInterestsChangeListener;
import com.pelneto.downloader.listeners.OnPelnetoFeedLoadedListener;
import com.pelneto.downloader.listeners.TrendsListener;
import com.pelneto.listeners.OnDialogItemsClickListener;
import com.pelneto.listeners.OnSpecialCardsLoadedListener;
import com.pelneto.model.InterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.ShareIntentModel;
import com.pelneto.model.SourcesInterestsModel;
import com.pelneto.model.SpecialCardsModel;
import com.pelneto.model.TopicInterestsModel;
import com.pelneto.model.TrendsModel;
import com.pelneto.model.PelnetoPostModel;
import com.pelneto.model.PelnetoTopicModel;
import com.pelneto.model.feed.FeedManager;
import com.pelneto.model.feed.FeedModel;
import com.pelneto.model.feed.FeedProperties;
import com.pelneto.model.feed.SavedStoriesFeedModel;
import com.pelneto.network.DataManager;
import com.pelneto.network.NetworkManager;
import com.pelneto.notifications.NotificationHub;
import com.pelneto.util.JsonUtils;
import com.pelneto.utils.Properties;
import com.pelneto.utils.TemplateManager;
import com.pelneto.utils.ToastUtils;
import com.pelneto.utils.Utils;
import com.pelneto.utils.WebViewManager;
import com.pelneto.web.PelnetoWeb;
import com.pelneto.web.WebResourceManager;
import com.pelneto.web.jshandler.JSFeedHandler;
import com.pelneto.web.listeners.FeedActionsHandular;
import com.pelneto.web.listeners.WebResourceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that shows one feed page in a PelnetoWeb view and answers the JS callbacks from the page
 * template. Render sequence: page HTML loads, the template calls onJsLoaded, the first page of
 * posts is appended, and further pages are appended as cards are crossed or scrolled into view.
 */
public class FeedFragment extends Fragment implements OnPelnetoFeedLoadedListener,TrendsListener, OnSpecialCardsLoadedListener, FeedActionsHandular {
    /**
     * Base URL passed to loadDataWithBaseURL for every template load; it also selects the
     * FeedModel, and forceReloadFeed may switch it to the static page URL of the personal feed.
     */
    String url;
    /**
     * Values read from the fragment arguments; pageType steers most branches, with the values
     * "person", "favourite", "trends", "stories", "topic" and "source" handled specially.
     */
    String topicName = null, topicId = null,viewName = null,pageType = null ,urlHash = null;
    /**
     * When true, the next feed that reaches the image listener replaces the page at once instead
     * of only raising a dot; pull-to-reload, onReload, updateUI and a first successful fetch set
     * it, and forceReloadFeed clears it.
     */
    boolean forceReLoad = false;
    /**
     * Set once the personal feed shows its message page, which keeps setUserVisibleHint and
     * validateFeed from fetching over that page.
     */
    boolean loadCardPages = false;
    /**
     * isFirstLoad is cleared by onJsLoaded, isDataLoading blocks the pull-to-refresh toggles while
     * a fetch runs, updateFeed records a raised tab dot, updateUI records an interests change, and
     * showDot defers a fetched feed until the tab becomes visible.
     */
    boolean isFirstLoad = true,isDataLoading = false, updateFeed=false, isVisibleToUser = false, updateUI = false, showDot = false;
    PelnetoWeb myveoozWeb;
    FeedModel feedModel = null ;
    /**
     * Feed currently shown on the page; paging reads its cached posts, and it is replaced by
     * forceReloadFeed, updateFeed and the save and delete handlers.
     */
    PelnetoFeed pelnetoFeed = null;
    /**
     * Fetched feed waiting to be shown; onFeedLoaded sets it, and the image listener, updateFeed
     * or the showDot path moves it into pelnetoFeed.
     */
    PelnetoFeed newPelnetoFeed = null;
    TrendsUpdater trendsUpdater;
    /**
     * One-shot timer that gives the first card's image download 5 seconds before the feed is shown
     * without it.
     */
    Timer timer;
    TimerTask timerTask;
    FeedLoader feedLoader;
    SpecialCardsLoader specialCardsLoader;
    boolean isFromNotification = false;
    private Activity mActivity;
    FeedUpdater feedUpdater;
    boolean isPelnetoDigest = false;
    /**
     * LOADED after the feed template is loaded, MESSAGE_CARD or ERROR_CARD after a message or
     * error page; the delayed first render and updateDotUI check it.
     */
    AppConstants.FeedState feedState;
    /**
     * True between renderFeed and the next updateFeed; trend updates are pushed to the page only
     * while it is set.
     */
    boolean feedRendered  =false;
    /**
     * Whether pull-to-refresh stays usable; it is cleared once the user moves past the first card,
     * and hideProgress then disables refresh again.
     */
    boolean viewPTR = true;
    /**
     * Special cards from SpecialCardsLoader; null until OnSpecialCardsLoaded runs, and appendPosts
     * sends plain posts while it is null.
     */
    SpecialCards specialCards = null;

    /**
     * Hashes of posts already sent to the page, in order. Its size is the count used by
     * canAppendPosts and the insert offset for special cards, and its last entry is the cursor for
     * getCachedPosts. Every template reload replaces it with an empty list.
     */
    List<String> appendedHashes = new ArrayList<>();


    /**
     * Called when the first card's image has downloaded, by the 5 second timer task, or directly
     * with null when no image is preloaded; it may run off the main thread, so the page work is
     * posted to the UI thread.
     */
    WebResourceListener listener = new WebResourceListener() {
        @Override
        public void onImageDownloaded(String data) {
            Log.d("FEED FRAGMENT", "" + data);
            if (mActivity != null && isAdded()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A forced reload replaces the shown feed at once with the fetched one. A
                        // background update on a visible tab only raises the refresh dot. On a
                        // hidden tab the update is deferred: showDot makes setUserVisibleHint
                        // render newPelnetoFeed when the tab is shown.
                        if (forceReLoad) {
                            pelnetoFeed = newPelnetoFeed;
                            forceReloadFeed(pelnetoFeed, true);
                            isDataLoading(false);

                        } else if(isVisibleToUser) {
                            updateDotUI();
                        }else{
                            showDot =true;
                            // The hidden tab drops its page here; when the tab is shown,
                            // setUserVisibleHint sees showDot and renders newPelnetoFeed.
                            myveoozWeb.loadUrl("about:blank");
                            isDataLoading(false);
                        }
                    }
                });
                // Runs outside the posted block because hideProgress posts its own work to the UI
                // thread.
                hideProgress();
            }
        }
    };

    /**
     * The swipe gesture on the web view goes through onPullToReload, which needs the network and
     * marks the fetch as a forced reload.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            onPullToReload();
        }
    };

    /**
     * Only records the change; updateUI applies it later on the personal feed.
     */
    private OnInterestsChangeListener interestsChangeListener = new OnInterestsChangeListener() {
        @Override
        public void onInterestsChanged() {
            updateUI = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Creates the WebResourceManager singleton before any image download asks for it.
        WebResourceManager.getInstance();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is set here and used for every runOnUiThread call, so the progress helpers and
        // evaluateJS depend on the view having been created.
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.pelneto_feed_ui, container, false);
        return view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedState) {

        // Clears any refresh indicator the hosting activity still shows from an earlier feed.
        hideRefreshIcon();


        if (SettingsModel.getInstance().getSettings().isNightMode()) {
            RelativeLayout baseLayout = (RelativeLayout) view.findViewById(R.id.baseLayout);
            baseLayout.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.night_theme_color));
        }


        myveoozWeb = (PelnetoWeb) view.findViewById(R.id.feedWebView);
        myveoozWeb.addRefreshListener(refreshListener);
        // The page's script calls the FeedActionsHandular methods of this fragment through this
        // handler.
        myveoozWeb.addJSFeedInterface(new JSFeedHandler(this));

        Utils.syncCache(mActivity);

        // All page parameters come from the arguments; "type" must be present, because
        // pageType.equals is called on it below.
        url = getArguments().getString("url");

        topicName = getArguments().getString("topic");
        viewName = getArguments().getString("viewName");
        topicId = getArguments().getString("topicId");
        pageType = getArguments().getString("type");
        urlHash = getArguments().getString("link");
        isPelnetoDigest = getArguments().getBoolean("isPelnetoDigest");

        // Fall back to the "hash" argument when no "link" was given
        if (TextUtils.isEmpty(urlHash)) {
            urlHash = getArguments().getString("hash");
        }

        // Still null here only when neither "link" nor "hash" was passed.
        if (urlHash == null)
            urlHash = getArguments().getString("hash");


        // Build the url from the template when none was passed in
        if (url == null) {
            url = URLPatterns.getTemplateUrl(pageType, topicId);
        }
        // The feed model is chosen from the final URL, whether it was passed in or built from the
        // page type and topic id.
        feedModel = URLPatterns.getFeedModelFromURL(url);

        if (pageType.equals("person")) {
            String lang = SettingsModel.getInstance().getSettings().getLanguage();
            InterestsModel interestsModel = TopicInterestsModel.getInstance(Utils.getPelnetoUserId(), lang);
            // A personal feed with no cutoff interests shows the message template instead of
            // posts; loadCardPages then stops the first visible-tab fetch from replacing it.
            if (!interestsModel.hasCutoffInterests()) {
                String msgURL = URLPatterns.getStaticPageUrl(pageType);
                loadCardPages = true;
                feedState  = AppConstants.FeedState.MESSAGE_CARD;

                myveoozWeb.loadDataWithBaseURL(msgURL, TemplateManager.getInstance().getMessageTemplate(), "text/html");

                hideProgress();
            }
            // Interest edits on either the topic or the source model set updateUI, which
            // updateUI() acts on later.
            TopicInterestsModel.getInstance(Utils.getPelnetoUserId(), lang).addListener(interestsChangeListener);
            SourcesInterestsModel.getInstance(Utils.getPelnetoUserId(), lang).addListener(interestsChangeListener);
        }

        if (TextUtils.isEmpty(topicName)) {
            // Falls back to the topic id when no display name was given.
            topicName = topicId;
        }
        // Starts from the model's cached feed, kept as a clone so that later assignments in this
        // fragment leave the model's instance alone; a null cache makes the first visible show
        // fetch instead.
        pelnetoFeed = feedModel.getCachedFeed();
        if(pelnetoFeed != null) {
            pelnetoFeed = (PelnetoFeed) pelnetoFeed.clone();
        }

    }


    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        Log.d("setUserVisibleHint", "Feed tab :: " + isVisibleToUser + " "+ pageType);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first show of a normal tab renders the cached feed, or fetches when there is
                // none. A topic or source feed that is online and expired waits 3000 ms and
                // renders the cache only if a newer feed has not reached LOADED by then.
                if (isVisibleToUser && !TextUtils.isEmpty(pageType) && isFirstLoad && !loadCardPages) {
                    if (pelnetoFeed == null) {
                        loadFeed(true);
                    } else {
                        hideProgress();

                        if (pageType != null && NetworkManager.getInstance().isNetworkAvailable() && ("topic".equalsIgnoreCase(pageType) || "source".equalsIgnoreCase(pageType))) {
                             if(feedModel.isFeedExpired()) {
                                 new Handler().postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         if ( feedState != AppConstants.FeedState.LOADED)
                                             forceReloadFeed(pelnetoFeed, true);
                                     }
                                 }, 3000);
                             } else {
                                 forceReloadFeed(pelnetoFeed, false);
                             }
                        } else{
                            forceReloadFeed(pelnetoFeed, false);
                        }
                    }
                    // Special cards are requested alongside the first feed so appendPosts can
                    // place them.
                    loadSpecialCards();
                }
                // Shows the feed the image listener deferred while this tab was hidden.
                if (isVisibleToUser && showDot) {
                    showDot  = false;
                    forceReloadFeed(newPelnetoFeed, false);
                }
                // Only the visible, already-rendered tab keeps a FeedUpdater running; any earlier
                // updater is cancelled before a new one starts, and hiding the tab cancels it.
                if (isVisibleToUser && !isFirstLoad() && feedState == AppConstants.FeedState.LOADED) {
                    stopFeedExecuter();
                    feedUpdater = new FeedUpdater(feedModel, FeedFragment.this);
                    feedUpdater.executeOnExecutor(DataManager.getInstance().backgroundQueue);
                } else
                    stopFeedExecuter();
                if(isVisibleToUser && !isFirstLoad())
                    updateTrends();

            }
        },10);




        // When the tab is hidden, running fetches are cancelled so they do not deliver into a page
        // nobody sees.
        if (isVisibleToUser) {
            loadAnalyticsEvent();
        } else {
            if(feedLoader!=null && feedLoader.getStatus().equals(AsyncTask.Status.RUNNING)) {
                feedLoader.cancel(true);
                hideProgress();
            }
            if(specialCardsLoader!=null && specialCardsLoader.getStatus().equals(AsyncTask.Status.RUNNING)){
                specialCardsLoader.cancel(true);
            }
        }


    }


    /**
     * After 500 ms, fetches a new copy of an expired feed without forcing a reload, so a changed
     * feed only raises the dot through onFeedLoaded and updateDotUI; a missing cache or a message
     * page skips it.
     */
    public void validateFeed(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pelnetoFeed != null && feedModel != null && feedModel.isFeedExpired() && !loadCardPages) {
                    if (isVisibleToUser && mActivity instanceof HomeActivity &&!NetworkManager.getInstance().isNetworkAvailable()) {
                        // The offline toast is shown only for the visible tab inside HomeActivity;
                        // the fetch is still started.
                        ToastUtils.showToast(getString(R.string.no_network));
                    }
                    isDataLoading(true);
                    forceReLoad = false;
                    loadFeed(true);
                }

            }
        }, 500);
    }

    /**
     * Applies interest changes recorded by interestsChangeListener, and only for the personal
     * feed. The model is looked up by device id here, but by Utils.getPelnetoUserId() elsewhere in
     * this class.
     */
    public void updateUI() {
        if (updateUI) {
            if (pageType.equalsIgnoreCase("person")) {
                InterestsModel interestsModel = TopicInterestsModel.getInstance(Utils.getDeviceId(Application.getContext()), SettingsModel.getInstance().getSettings().getLanguage());
                // Exactly one cutoff interest while the message card shows means the first
                // interest was just added, so the page is reloaded with posts; no cutoff interests
                // reloads toward the message page; any other change fetches without forcing.
                if (interestsModel.hasCutoffInterests() && interestsModel.getInterestsCount() == 1 && feedState == AppConstants.FeedState.MESSAGE_CARD ) {
                    forceReLoad = true;
                    reloadPage();
                } else if (!interestsModel.hasCutoffInterests()) {
                    forceReLoad = true;
                    reloadPage();
                } else {
                    loadFeed(true);
                }
            }
            // Cleared even on pages other than the personal feed, so a change is handled at most
            // once.
            updateUI = false;
        }
    }

    public void addDotAnalyticsEvent(){
        Analytics.getInstance().addEvent(EventUtils.getDotRefreshEvent(viewName,topicId,urlHash));
    }

    /**
     * Replaces any earlier timer with a one-shot task for the post id in the payload; if "id" is
     * missing, the catch cancels and clears the new timer.
     */
    public void startTimer(JSONObject jsonObject){
        try{
            stoptimertask();
            timer = new Timer();
            initializeTimerTask(jsonObject.getString("id"));
            // Soft timeout: render without waiting for the image download to finish
            timer.schedule(timerTask, 5000L);
            Log.d("ImageDownload", "Timer started: " + System.currentTimeMillis());
        }catch (Exception e){
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTask(final String id) {


        // Runs on the Timer's thread. The listener is called only if WebResourceManager still
        // holds a registration for the id, and that registration is removed first, so a download
        // that already finished does not trigger it again.
        timerTask = new TimerTask() {
            public void run() {
                if(WebResourceManager.getInstance().containsListener(id)) {
                    Log.d("softTimeOut", "" + System.currentTimeMillis());
                    WebResourceManager.getInstance().removeListener(id);
                    listener.onImageDownloaded(id);
                    Log.d("ImageDownload", "Timer ended: " + System.currentTimeMillis());
                }
            }
        };
    }

    /**
     * Cancels any pending soft timeout; Timer.cancel also drops a task that has not yet run.
     */
    public void stoptimertask()  {
        // stop the timer, if it's not already null
        if (timer != null ) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The one-argument forms of isFirstLoad, isFeedUpdated and isDataLoading are setters, not
     * queries.
     */
    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public void isFirstLoad(boolean isFirstLoad) {
        this.isFirstLoad = isFirstLoad;
    }

    public boolean isFeedUpdated (){
        return updateFeed;
    }

    public void isFeedUpdated(boolean isFeedUpdated) {
        this.updateFeed = isFeedUpdated;
    }

    public boolean isDataLoading (){
        return isDataLoading;
    }

    public void isDataLoading(boolean isDataLoading) {
        this.isDataLoading = isDataLoading;
    }

    public boolean isViewPTREnabled (){
        return viewPTR;
    }

    public void setViewPTR(boolean viewPTR) {
        this.viewPTR = viewPTR;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Acts on a flag set by checkForNotificationUpdates before the fragment started again.
        checkforDataUpdate();

        if (isVisibleToUser) {
            loadAnalyticsEvent();
            updateTrends();
        }

    }

    public void loadAnalyticsEvent() {
        if (!TextUtils.isEmpty(viewName)) {
            Analytics.getInstance().addEvent(EventUtils.getViewLoadEvent(viewName, topicId, urlHash,null));
        }
    }


    /**
     * Does nothing without a web view or a URL; forceReLoad, set by the caller, decides whether
     * the fetched feed replaces the page.
     */
    public void reloadPage() {
        if (myveoozWeb != null && !TextUtils.isEmpty(url)) {
            loadFeed(true);
            showProgress();
        }
    }


    public void stopWebViewLoading() {
        if (myveoozWeb != null) {
            // Hands the inner WebView to WebViewManager.pushWebView.
            WebViewManager.getInstance().pushWebView(myveoozWeb.getWebView());
        }
    }

    /**
     * The four progress helpers post to the UI thread through mActivity, so they may be called
     * from worker threads once the view exists.
     */
    public void showProgress() {
        if (myveoozWeb != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    myveoozWeb.startRefreshing();
                }
            });
        }
    }

    public void hideProgress() {
        if (myveoozWeb != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    myveoozWeb.stopRefreshing();
                    // After the spinner stops, refresh stays disabled if the user is past the
                    // first card.
                    if(!isViewPTREnabled()) {
                        myveoozWeb.disableRefresh();
                    }
                }
            });
        }
    }

    public void enableProgress() {
        if (myveoozWeb != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    myveoozWeb.enableRefresh();
                }
            });
        }
    }

    public void disableProgress() {
        if (myveoozWeb != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    myveoozWeb.disableRefresh();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels the background updater so it does not report to a destroyed fragment.
        stopFeedExecuter();
        if (pageType.equalsIgnoreCase("person")) {
            String lang = SettingsModel.getInstance().getSettings().getLanguage();
            // Removes the interests listener on the topic model for the personal feed.
            TopicInterestsModel.getInstance(Utils.getPelnetoUserId(), lang).removeListener(interestsChangeListener);
        }
        super.onDestroy();
    }

    public void stopFeedExecuter(){
        try {
            if (feedUpdater != null) {
                // cancel(true) also interrupts the updater's thread if it is running.
                feedUpdater.cancel(true);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void gotoTop(){
        if (myveoozWeb != null) {
            // Calls the page's goToTopCard function and logs the jump.
            myveoozWeb.loadUrl("javascript:goToTopCard()");
            Analytics.getInstance().addEvent(EventUtils.getGoToTopEvent(viewName, topicId, urlHash));
        }
    }


    public void updateTrends() {
        TrendsModel trendsModel = TrendsModel.getInstance(SettingsModel.getInstance().getSettings().getLanguage());
        // Only the trends page refreshes trends, only when they have expired, and only when no
        // earlier updater is still pending or running.
        if (trendsModel.isTrendsExpired() && pageType.equalsIgnoreCase("trends") && (trendsUpdater == null || trendsUpdater.getStatus() == AsyncTask.Status.FINISHED)) {
            trendsUpdater = new TrendsUpdater(this, trendsModel);
            trendsUpdater.executeOnExecutor(DataManager.getInstance().backgroundQueue);
        }
    }



    @Override
    public void onVSCNeverTap(String jsonObject) {
        try {
            String urlHash = new JSONObject(jsonObject).getString("uh");
            String actionName = EventUtils.Actions.NEVER.getValue();
            SpecialCardsModel specialCardsModel = new SpecialCardsModel(feedModel);

            SpecialCard specialCard = specialCards.getSpecialCard(urlHash);
            if (specialCard != null) {
                String eventName = EventUtils.EventNames.RATETHISAPP.getValue();
                if (specialCard.isShareCard()) {
                    eventName = EventUtils.EventNames.TELLAFRIEND.getValue();
                    Analytics.getInstance().addEvent(EventUtils.getTellAFriendEvent(EventUtils.Actions.NEVER.getValue()));
                } else if (specialCard.isRateCard()) {
                    eventName = EventUtils.EventNames.RATETHISAPP.getValue();
                    Analytics.getInstance().addEvent(EventUtils.getRateThisAppEvent(EventUtils.Actions.NEVER.getValue()));
                } else if (specialCard.isLikeCard()) {
                    eventName = EventUtils.EventNames.LIKE_THIS_APP.getValue();
                    Analytics.getInstance().addEvent(EventUtils.getLikeThisAppEvent(EventUtils.Actions.NEVER.getValue()));
                }
                specialCardsModel.updateCardInfo(specialCard,urlHash, actionName, eventName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVSCShown(String jsonObject) {
        try {
            JSONObject jsonObj = new JSONObject(jsonObject);
            String urlHash = jsonObj.getString("uh");
            String actionName = jsonObj.getString("an");

            SpecialCardsModel specialCardsModel = new SpecialCardsModel(feedModel);
            SpecialCard specialCard = specialCards.getSpecialCard(urlHash);
            if (specialCard != null) {
                String eventName = EventUtils.EventNames.RATETHISAPP.getValue();
                if (specialCard.isShareCard()) {
                    eventName = EventUtils.EventNames.TELLAFRIEND.getValue();
                    Analytics.getInstance().addEvent(EventUtils.getTellAFriendEvent(EventUtils.Actions.SHOWN.getValue()));
                } else if (specialCard.isRateCard()) {
                    eventName = EventUtils.EventNames.RATETHISAPP.getValue();
                    Analytics.getInstance().addEvent(EventUtils.getRateThisAppEvent(EventUtils.Actions.SHOWN.getValue()));
                } else if (specialCard.isLikeCard()) {
                    eventName = EventUtils.EventNames.LIKE_THIS_APP.getValue();
                    Analytics.getInstance().addEvent(EventUtils.getLikeThisAppEvent(EventUtils.Actions.SHOWN.getValue()));
                }
                specialCardsModel.updateCardInfo(specialCard, urlHash, actionName, eventName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRateNowTap(String jsonObject) {
        try {
            JSONObject jsonObj = new JSONObject(jsonObject);
            String urlHash = jsonObj.getString("uh");
            String actionName = jsonObj.getString("an");
            String eventName = EventUtils.EventNames.RATETHISAPP.getValue();
            SpecialCardsModel specialCardsModel = new SpecialCardsModel(feedModel);
            SpecialCard specialCard = specialCards.getSpecialCard(urlHash);

            if(specialCard !=null) {
                specialCardsModel.updateCardInfo(specialCard,urlHash, actionName, eventName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytics.getInstance().addEvent(EventUtils.getRateThisAppEvent(EventUtils.Actions.NOW.getValue()));


        // Opens the store listing. Nothing opens when no app handles the market scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id=com.pelneto"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onLikeThisAppYesTap(final String jsonObject) {
        try {
            JSONObject jsonObj = new JSONObject(jsonObject);
            String urlHash = jsonObj.getString("uh");
            String actionName = EventUtils.Actions.YES.getValue();
            String eventName = EventUtils.EventNames.LIKE_THIS_APP.getValue();
            SpecialCardsModel specialCardsModel = new SpecialCardsModel(feedModel);
            SpecialCard specialCard = specialCards.getSpecialCard(urlHash);

            if(specialCard !=null) {
                specialCardsModel.updateCardInfo(specialCard,urlHash, actionName, eventName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytics.getInstance().addEvent(EventUtils.getLikeThisAppEvent(EventUtils.Actions.YES.getValue()));
        MyAlertDialog dialog = new MyAlertDialog(mActivity, null);
        dialog.setType(MyAlertDialog.DIALOG_TYPE.DEFAULT);

        dialog.setTitle(Application.getContext().getString(R.string.rate_app));
        dialog.setDescription("Thank you for using pelneto. Please encourage us by giving a 5 star rating.");
        dialog.setPositiveBtnText(getString(R.string.rate_now));
        dialog.setNegativeBtnText(getString(R.string.remind_me_later));
        dialog.addDialogItemsClickListener(new OnDialogItemsClickListener() {
            @Override
            public void onListItemClicked(View view, int position) {

            }

            @Override
            public void onPositiveClick(Dialog dialog) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.pelneto"));
                startActivity(intent);

                Analytics.getInstance().addEvent(EventUtils.getRateThisAppEvent(EventUtils.Actions.NOW.getValue()));
                try {
                    String urlHash = new JSONObject(jsonObject).getString("uh");
                    String actionName = EventUtils.Actions.NOW.getValue();
                    String eventName = EventUtils.EventNames.RATETHISAPP.getValue();
                    SpecialCardsModel specialCardsModel = new SpecialCardsModel(feedModel);
                    SpecialCard specialCard = specialCards.getSpecialCard(urlHash);
                    if (specialCard != null) {
                        specialCardsModel.updateCardInfo(specialCard, urlHash, actionName, eventName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegitiveClick(Dialog dialog) {
                Analytics.getInstance().addEvent(EventUtils.getRateThisAppEvent(EventUtils.Actions.LATER.getValue()));
                try {
                    String urlHash = new JSONObject(jsonObject).getString("uh");
                    String actionName = EventUtils.Actions.LATER.getValue();
                    String eventName = EventUtils.EventNames.RATETHISAPP.getValue();
                    SpecialCardsModel specialCardsModel = new SpecialCardsModel(feedModel);
                    SpecialCard specialCard = specialCards.getSpecialCard(urlHash);
                    if (specialCard != null) {
                        specialCardsModel.updateCardInfo(specialCard, urlHash, actionName, eventName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNeutralClick(Dialog dialog) {

            }
        });
        dialog.show();

    }

    @Override
    public void onLikeThisAppNoTap(String jsonObject) {
        try {
            JSONObject jsonObj = new JSONObject(jsonObject);
            String urlHash = jsonObj.getString("uh");
            String actionName = EventUtils.Actions.NO.getValue();
            String eventName = EventUtils.EventNames.LIKE_THIS_APP.getValue();
            SpecialCardsModel specialCardsModel = new SpecialCardsModel(feedModel);
            SpecialCard specialCard = specialCards.getSpecialCard(urlHash);
            if (specialCard != null) {
                specialCardsModel.updateCardInfo(specialCard, urlHash, actionName, eventName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Analytics.getInstance().addEvent(EventUtils.getLikeThisAppEvent(EventUtils.Actions.NO.getValue()));
        FeedbackActivity.start(mActivity, false);
    }

    @Override
    public void onShareNowTap(String jsonObject) {
        startActivity(ShareIntentModel.getInstance(mActivity).createShareChooser(getString(R.string.share_header), getString(R.string.share_summary), getString(R.string.share_summary) + "\n" + getString(R.string.share_url), getString(R.string.share_url)));

            try {
            JSONObject jsonObj = new JSONObject(jsonObject);
            String urlHash = jsonObj.getString("uh");
            String actionName = EventUtils.Actions.NOW.getValue();
            String eventName = EventUtils.EventNames.TELLAFRIEND.getValue();
            SpecialCardsModel specialCardsModel = new SpecialCardsModel(feedModel);
            SpecialCard specialCard = specialCards.getSpecialCard(urlHash);
            if (specialCard != null) {
                specialCardsModel.updateCardInfo(specialCard, urlHash, actionName, eventName);
            }
            Analytics.getInstance().addEvent(EventUtils.getTellAFriendEvent(EventUtils.Actions.NOW.getValue()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTagTap(String jsonObj) {
        try {
            JSONObject jsonObject = new JSONObject(jsonObj);
            String topicName = jsonObject.getString("topicName");
            String topicId = jsonObject.getString("topicId");
            String hash = jsonObject.getString("hash");

            Analytics.getInstance().addEvent(EventUtils.getTagTapEvent(hash, topicId));
            onTopicClick(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTopicClick(String jsonObj) {
        // Searches the post's own tags for the tapped topic id. For example, tags [a, b] with
        // topicId "b" open topic b, while an id matching no tag passes a null topic to
        // TopicActivity.
        try {
            JSONObject jsonObject = new JSONObject(jsonObj);

            String topicName = jsonObject.getString("topicName");
            String topicId = jsonObject.getString("topicId");
            String hash = jsonObject.getString("hash");

            // Object of the post from which tag has been clicked
            PelnetoPost pelnetoPost = PelnetoPostModel.getInstance().getPelnetoPost(hash);
            List<PelnetoTopic> pelnetoTopicList = pelnetoPost.getTags();
            PelnetoTopic pelnetoTopic = null;

            if (pelnetoTopicList != null && pelnetoTopicList.size() > 0) {
                for (PelnetoTopic topic : pelnetoTopicList) {
                    if (topic.getTopicId().equals(topicId)) {
                        pelnetoTopic = topic;
                        break;
                    }
                }
            }
            TopicActivity.startActivityForResult(mActivity, pelnetoTopic, true, "topic");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void on360Tap(final String jsonObj) {
        try {
            String hash = new JSONObject(jsonObj).getString("hash");

            Analytics.getInstance().addEvent(EventUtils.get360TapEvent(hash));
            on360Click(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void on360Click(String jsonObj) {
        try {
            String hash = new JSONObject(jsonObj).getString("hash");
            PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);

            // Opens TextWebRelBuzzActivity on PAGE_RELATED for the post's URL hash, with true as
            // the last argument.
            TextWebRelBuzzActivity.startStoryPlain(mActivity, post.getUrlHash(), TextWebRelBuzzActivity.PAGE_RELATED, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataContentTap(final String jsonData) {

        onCardTap(jsonData);

    }

    @Override
    public void onTitleTap(final String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            System.out.println("JSONOBJ :: " + jsonData);
            String hash = jsonObject.getString("hash");

            Analytics.getInstance().addEvent(EventUtils.getTitleTapEvent(hash));
            onTitleClick(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onTitleClick(String jsonObj) {
        // The last argument to startStoryPlain is true only when this fragment shows the "stories"
        // page.
        try {
            JSONObject jsonObject = new JSONObject(jsonObj);
            System.out.println("JSONOBJ :: " + jsonObj);
            String hash = jsonObject.getString("hash");

            if (pageType.equals("stories"))
                TextWebRelBuzzActivity.startStoryPlain(mActivity, hash, TextWebRelBuzzActivity.PAGE_TEXT, true);
            else
                TextWebRelBuzzActivity.startStoryPlain(mActivity, hash, TextWebRelBuzzActivity.PAGE_TEXT, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSummaryTextTap(final String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            System.out.println("JSONOBJ :: " + jsonData);
            String hash = jsonObject.getString("hash");

            Analytics.getInstance().addEvent(EventUtils.getSummaryTextTapEvent(hash));

            onSummaryClick(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSummaryClick(String jsonData) {
        // Unlike onTitleClick, the summary always opens the text page with false, whatever the
        // page type.
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            System.out.println("JSONOBJ :: " + jsonData);
            String hash = jsonObject.getString("hash");

            TextWebRelBuzzActivity.startStoryPlain(mActivity, hash, TextWebRelBuzzActivity.PAGE_TEXT, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSummaryIconTap(String jsonData) {

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            System.out.println("JSONOBJ :: " + jsonData);
            String hash = jsonObject.getString("hash");
            Analytics.getInstance().addEvent(EventUtils.getSummaryIconEvent(hash));
            onSummaryClick(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSourceTap(final String jsonObj) {
        if (pageType == null || (!(pageType.equalsIgnoreCase("stories") || pageType.equalsIgnoreCase("favourite")))) {
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);

                String sourceName = jsonObject.getString("sourceName");
                String sourceId = jsonObject.getString("sourceId");
                String hash = jsonObject.getString("hash");
                PelnetoSource pelnetoSource = new PelnetoSource();
                pelnetoSource.setSourceId(sourceId);
                pelnetoSource.setSourceName(sourceName);

                Analytics.getInstance().addEvent(EventUtils.getSourceTapEvent(sourceId));


                SourceActivity.startActivityForResult(getActivity(), pelnetoSource, true, "source");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onSaveStoryTap(String jsonObject) {
        if (!NetworkManager.getInstance().isNetworkAvailable()){
            ToastUtils.showToast(Application.getContext().getString(R.string.no_network));
        } else {
            try {
                String hash = new JSONObject(jsonObject).getString("hash");
                PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);

                FeedProperties feedProperties = new FeedProperties();
                feedProperties.setPageType("favourite");

                SavedStoriesFeedModel savedStoriesFeedModel = (SavedStoriesFeedModel) FeedManager.getFeedModel(feedProperties);
                savedStoriesFeedModel.addSavedStory(post);

                if (post != null && post.getMetaInfo().isFullStoryAvailable() && TextUtils.isEmpty(post.getTaggedText())) {
                    VeoozpostWithFullTextUpdater veoozpostWithFullTextUpdater = new VeoozpostWithFullTextUpdater(hash);
                    DataManager.getInstance().backgroundQueue.submit(veoozpostWithFullTextUpdater);
                }

                pelnetoFeed = (PelnetoFeed) feedModel.getCachedFeed().clone();

                Analytics.getInstance().addEvent(EventUtils.getSaveStoryEvent(hash));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }



    @Override
    public void onCardTap(String jsonData) {
        try {
            String hash = new JSONObject(jsonData).getString("hash");
            Analytics.getInstance().addEvent(EventUtils.getCardTapEvent(hash));
            this.onCardClick(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCardClick(String jsonData) {
        // In list style on the "stories" page every card opens as text. Otherwise news opens text,
        // photo opens the image viewer and video opens the player; other types and unknown hashes
        // do nothing.
        if ("list".equals(SettingsModel.getInstance().getSettings().getFeedStyle()) && pageType.equals("stories"))
            this.onTitleClick(jsonData);
        else {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                String hash = jsonObject.getString("hash");

                PelnetoPost pelnetoPost = PelnetoPostModel.getInstance().getPelnetoPost(jsonObject.getString("hash"));

                if (pelnetoPost != null) {
                    if (pelnetoPost.getType().equalsIgnoreCase("news"))
                        onTitleClick(jsonData);
                    else if (pelnetoPost.getType().equalsIgnoreCase("photo"))
                        onPhotoClick(jsonData);
                    else if (pelnetoPost.getType().equalsIgnoreCase("video"))
                        onVideoClick(jsonData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTrendingTopicsTap(final String jsonData) {
        try {
            String topicId = new JSONObject(jsonData).getString("topicId");

            Analytics.getInstance().addEvent(EventUtils.getTrendingTopicTapEvent(topicId));
            onTrendingTopicsClick(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTrendingTopicsClick(String jsonObj) {
        try {
            JSONObject jsonObject = new JSONObject(jsonObj);
            String topicName = jsonObject.getString("topicName");
            String topicId = jsonObject.getString("topicId");

            // The topic comes from PelnetoTopicModel by id, not from a post's tags as in
            // onTopicClick.
            PelnetoTopic pelnetoTopic = PelnetoTopicModel.getInstance().getPelnetoTopic(topicId);
            TopicActivity.startActivityForResult(mActivity, pelnetoTopic, true, "topic");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleteStoryTap(String jsonObject) {
        if (!NetworkManager.getInstance().isNetworkAvailable()){
            ToastUtils.showToast(Application.getContext().getString(R.string.no_network));
        } else {
            try {
                String hash = new JSONObject(jsonObject).getString("hash");

            PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);

                FeedProperties feedProperties = new FeedProperties();
                feedProperties.setPageType("favourite");

                SavedStoriesFeedModel savedStoriesFeedModel = (SavedStoriesFeedModel) FeedManager.getFeedModel(feedProperties);
                savedStoriesFeedModel.deleteSavedStory(post);

                Analytics.getInstance().addEvent(EventUtils.getDeleteStoryEvent(hash));

                pelnetoFeed = (PelnetoFeed) feedModel.getCachedFeed().clone();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onShareTap(String jsonObject) {
        try {
            String hash = new JSONObject(jsonObject).getString("hash");
            Analytics.getInstance().addEvent(EventUtils.getShareEvent(hash));

            onShareClick(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onShareClick(String jsonObject) {
        try {
            String hash = new JSONObject(jsonObject).getString("hash");

            PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);
            String urlToShare = ShareIntentModel.getInstance(mActivity).getShareUrl(post);
            // For example a post titled "Rain" with URL u shares the text "Rain | via Pelneto
            // \nu".
            String textToShare = post.getTitle() + " | via Pelneto" + " " + "\n" + urlToShare;
            mActivity.startActivity(ShareIntentModel.getInstance(mActivity).createShareChooser("Share with", post.getTitle(), textToShare, urlToShare));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPhotoTap(String jsonObject) {
        try {
            String hash = new JSONObject(jsonObject).getString("hash");
            Analytics.getInstance().addEvent(EventUtils.getPhotoTapEvent(hash));

            onPhotoClick(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPhotoClick(String jsonObject) {
        // Offline shows a toast; otherwise the viewer opens with the post's first media image, and
        // a post without media does nothing.
        if (!Application.getNetworkState().isNetworkAvailable()) {
            ToastUtils.showToast(Application.getContext().getString(R.string.no_network));
        } else {
            String hash = null;

            try {
                hash = new JSONObject(jsonObject).getString("hash");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(hash)) {
                PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);

                if (post != null && !post.getMedia().isEmpty()) {
                    String srcUrl = post.getMedia().get(0).getImgUrl();
                    ImageViewActivity.start(mActivity, hash, srcUrl, post.getTitle(), null);
                }
            }
        }
    }

    @Override
    public void onVideoTap(String jsonObject) {
        try {
            String hash = new JSONObject(jsonObject).getString("hash");

            Analytics.getInstance().addEvent(EventUtils.getVideoTapEvent(hash));
            onVideoClick(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onVideoClick(String jsonObject) {
        // Needs the network and non-empty media; the player receives the post's own URL, and only
        // when its type matches Properties.VIDEO ignoring case.
        if (!Application.getNetworkState().isNetworkAvailable()) {
            ToastUtils.showToast(Application.getContext().getString(R.string.no_network));
        } else {
            try {
                String hash = new JSONObject(jsonObject).getString("hash");
                PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);

                if (!post.getMedia().isEmpty()) {

                    String srcUrl = post.getUrl();
                    String type = post.getType();

                    if (Properties.VIDEO.equalsIgnoreCase(type)) {
                        Intent storyViewInent = new Intent(mActivity, VideoViewActivity.class);
                        storyViewInent.putExtra("url", srcUrl);
                        storyViewInent.putExtra("text", post.getTitle());
                        storyViewInent.putExtra("link", hash);

                        mActivity.startActivity(storyViewInent);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void evaluateJS(final String action ,final String jsonObject) {
        if (mActivity != null && isAdded()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(jsonObject)) {
                        myveoozWeb.loadUrl(String.format("javascript:appInterface.appToJs('%s')", action));
                    } else {
                        myveoozWeb.loadUrl(String.format("javascript:appInterface.appToJs('%s', %s)", action, jsonObject));
                    }
                }
            });
        }
    }

    @Override
    public void onPullToRefresh() {
    }

    public void onPullToReload() {

        if (NetworkManager.getInstance().isNetworkAvailable()) {
            forceReLoad = true;
            Analytics.getInstance().addEvent(EventUtils.getPullToRefreshEvent(viewName, topicId, urlHash));

            reloadPage();
        } else {
            forceReLoad = false;
            ToastUtils.showToast(Application.getContext().getString(R.string.no_network));
            hideProgress();
        }
    }

    @Override
    public void onReload() {

        if (NetworkManager.getInstance().isNetworkAvailable()) {
            forceReLoad = true;
            reloadPage();

        } else {
            forceReLoad = false;
            ToastUtils.showToast(Application.getContext().getString(R.string.no_network));
        }
    }

    public String getMessagesPageUrl() {
        // Returns "" when the feed has posts, or when a personal feed with no posts still has
        // cutoff interests. An empty feed gives the static page for "favourite" or for a personal
        // feed without cutoff interests, and the error page otherwise; a null feed gives the
        // static page for "favourite" and "person" and the error page for all else.
        String url = "";

        if (pelnetoFeed != null) {
            List<PelnetoPost> posts = pelnetoFeed.getPelnetoPosts();

            if (pageType.equals("favourite")) {
                if (posts == null || posts.isEmpty())
                    url = URLPatterns.getStaticPageUrl(pageType);
            } else if (pageType.equals("person")) {
                if (posts == null || posts.isEmpty()) {
                    InterestsModel interestsModel = TopicInterestsModel.getInstance(Utils.getPelnetoUserId(), SettingsModel.getInstance().getSettings().getLanguage());
                    if (!interestsModel.hasCutoffInterests()) {
                        url = URLPatterns.getStaticPageUrl(pageType);
                    }
                }
            } else  {
                if (posts == null || posts.isEmpty())
                    url = URLPatterns.getErrorPageUrl();
            }
        } else {
            if (pageType.equals("favourite"))
                url = URLPatterns.getStaticPageUrl(pageType);
            else if (pageType.equals("person")) {
                url = URLPatterns.getStaticPageUrl(pageType);
            } else
                url = URLPatterns.getErrorPageUrl();
        }

        return url;
    }

    private void loadMessagePage() {
        // An empty URL loads nothing, but the spinner is still hidden.
        String messageUrl = getMessagesPageUrl();

        if (!TextUtils.isEmpty(messageUrl)) {

            // Saved and personal feeds get the message template and MESSAGE_CARD; all other pages
            // get the error template and ERROR_CARD, and a hosting TopicActivity also shows its
            // error dialog.
            if (pageType.equals("favourite") || pageType.equals("person")) {
                feedState = AppConstants.FeedState.MESSAGE_CARD;
                myveoozWeb.loadDataWithBaseURL(messageUrl, TemplateManager.getInstance().getMessageTemplate(), "text/html");
            } else {
                feedState = AppConstants.FeedState.ERROR_CARD;
                myveoozWeb.loadDataWithBaseURL(messageUrl, TemplateManager.getInstance().getErrorTemplate(), "text/html");

                if (mActivity instanceof TopicActivity) {
                    ((TopicActivity) mActivity).showErrorDialog();
                }

            }
        }

        hideProgress();

    }



    @Override
    public void onFeedLoaded(PelnetoFeed newveoozFeed) {

        // Cleared first so an older staged feed cannot be shown for this result.
        newPelnetoFeed = null;

        if (pelnetoFeed == null && newveoozFeed == null)
            loadMessagePage();
        else if (newveoozFeed != null && !newveoozFeed.isEmpty()) {

            if (forceReLoad) {
                newPelnetoFeed = newveoozFeed;
                initiateUpdate(newveoozFeed);
            } else if (pelnetoFeed == null) {
                showProgress();
                pelnetoFeed = newveoozFeed;
                newPelnetoFeed = newveoozFeed;
                if (!TextUtils.isEmpty(url)) {
                    // forceReLoad makes the image listener render this first feed immediately
                    // rather than only raising the dot.
                    forceReLoad= true;
                    feedState = AppConstants.FeedState.LOADED;
                    appendedHashes = new ArrayList<String>();
                    showProgress();
                    initiateUpdate(pelnetoFeed);
                }
            } else if (FeedModel.isCheckSumUpdated(pelnetoFeed, newveoozFeed)) {
                newPelnetoFeed = newveoozFeed;
                initiateUpdate(newPelnetoFeed);
            } else {
                isDataLoading(false);
                hideProgress();
                if (isVisibleToUser) {
                    if (!FeedModel.isCheckSumUpdated(pelnetoFeed, newveoozFeed) && mActivity instanceof HomeActivity) {
                        // The "No new stories" toast appears only on the visible tab inside
                        // HomeActivity.
                        ToastUtils.showBlueToast("No new stories");
                    }
                }
            }
        } else {
            if (isDataLoading()) {
                isDataLoading(false);
            }

            if (forceReLoad && newveoozFeed != null && newveoozFeed.isEmpty() && pageType.equals("person")) {
                forceReLoad = false;
                newPelnetoFeed = newveoozFeed;
                pelnetoFeed = newPelnetoFeed;
                loadMessagePage();
            }else if(pelnetoFeed == null) {
                loadMessagePage();
            }
        }

    }

    public void forceReloadFeed(PelnetoFeed newveoozFeed, Boolean hideRefreshIcon) {

        if(hideRefreshIcon){
            hideRefreshIcon();
        }
        forceReLoad = false;
        pelnetoFeed = newveoozFeed;

        if (pelnetoFeed.isEmpty()) {
            Log.d("Loading Feed5", "force forceReLoad and new feed is empty"+pageType);
            loadMessagePage();
        } else if (!TextUtils.isEmpty(url)) {
            Log.d("Loading Feed5", "force forceReLoad and feed not empty and url not null"+pageType);

            String lang = SettingsModel.getInstance().getSettings().getLanguage();
            InterestsModel interestsModel = TopicInterestsModel.getInstance(Utils.getPelnetoUserId(), lang);
            if (pageType.equals("person") && !interestsModel.hasCutoffInterests()) {
                url = URLPatterns.getStaticPageUrl(pageType);
                loadCardPages = true;
                loadMessagePage();
            } else {

                feedState = AppConstants.FeedState.LOADED;
                appendedHashes = new ArrayList<String>();

                myveoozWeb.loadDataWithBaseURL(url, TemplateManager.getInstance().getFeedTemplate(), "text/html");
            }
        }
    }

    public void initiateUpdate(PelnetoFeed feed) {
        // Resolves page 1's hashes to posts. In card style, except on the trends and stories
        // pages, the first post's image is preloaded under a 5 second soft timeout; otherwise the
        // listener runs at once with null. A page 1 without hashes calls no listener.
        try {
            List<String> hashes = feed.getHashes(1);

            if (hashes != null && hashes.size() > 0) {
                List<PelnetoPost> newPelnetoPosts = PelnetoPostModel.getInstance().getPelnetoPosts(hashes);

                feed.setPelnetoPosts(newPelnetoPosts);


                if (SettingsModel.getInstance().getSettings().getFeedStyle().equals("card") && !pageType.equalsIgnoreCase("trends") && !pageType.equalsIgnoreCase("stories")) {
                    if (!newPelnetoPosts.isEmpty()) {
                        PelnetoPost post = newPelnetoPosts.get(0);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", post.getUrlHash());
                        jsonObject.put("post", PelnetoPostConverter.toJsonObject(post));
                        startTimer(jsonObject);
                        WebResourceManager.getInstance().downloadImage(listener, jsonObject.toString());
                    }

                }
                else {
                    listener.onImageDownloaded(null); // Calling with 'id = Null' for other cases
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDotUI() {
        // Acts only when the fetched checksum differs. A TopicActivity still loading without a
        // LOADED page shows the new feed through forceUpdate, and otherwise only updates its icon;
        // HomeActivity marks the tab and records it in updateFeed; SourceActivity updates its
        // icon.
        if (FeedModel.isCheckSumUpdated(pelnetoFeed, newPelnetoFeed)) {
            if (mActivity instanceof TopicActivity) {
                TopicActivity topicActivity = (TopicActivity) mActivity;

                if (isDataLoading() && feedState != AppConstants.FeedState.LOADED) {
                    forceUpdate();
                } else
                    topicActivity.updateIcon();

            } else if (mActivity instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) mActivity;
                homeActivity.updateTab(pageType);
                isFeedUpdated(true);
            } else if (mActivity instanceof SourceActivity) {
                SourceActivity sourceActivity = (SourceActivity) mActivity;
                sourceActivity.updateIcon();
            }
        }
        isDataLoading(false);
    }
    public void forceUpdate() {
        // Runs only while a load is marked in progress, so a second call does nothing.
        if (isDataLoading()) {
            isDataLoading(false);
            hideProgress();
            updateFeed();
        }
    }

    public void hideRefreshIcon(){
        // Clears the refresh marker of the hosting TopicActivity or HomeActivity; other hosts are
        // left alone.
        if (mActivity instanceof TopicActivity) {
            TopicActivity topicActivity = (TopicActivity) mActivity;
            topicActivity.setRefreshFeed(false);
            topicActivity.invalidateOptionsMenu();
        }else if(mActivity instanceof HomeActivity){
            HomeActivity homeActivity = (HomeActivity) mActivity;
            homeActivity.hideRefreshIcon();
            isFeedUpdated(false);
        }
    }

    /**
     * Shows the staged newPelnetoFeed: the updater is stopped, the feed is stored in the model, and
     * the template is reloaded. onJsLoaded then appends the posts.
     */
    public void updateFeed() {
        stopFeedExecuter();
        pelnetoFeed = newPelnetoFeed;
        feedModel.setFeed(pelnetoFeed);

        appendedHashes = new ArrayList<String>();
        feedState = AppConstants.FeedState.LOADED;
        setRenderedFeed(false);

        myveoozWeb.loadDataWithBaseURL(url, TemplateManager.getInstance().getFeedTemplate(), "text/html");
    }

    public void loadFeed(boolean refresh) {
        // Starts a fetch only when the model has a page type and no earlier FeedLoader is still
        // pending or running; special cards are requested with every started fetch.
        if (feedModel != null && feedModel.getFeedProperties() != null && !TextUtils.isEmpty(feedModel.getFeedProperties().getPageType()) && (feedLoader == null || feedLoader.getStatus() == AsyncTask.Status.FINISHED)) {
            showProgress();
            feedLoader = new FeedLoader(this, refresh, feedModel);
            feedLoader.executeOnExecutor(DataManager.getInstance().mainQueue);

            loadSpecialCards();
        }
    }

    public void loadSpecialCards() {

        // Same one-at-a-time rule as loadFeed, but the loader runs on the background queue.
        if (feedModel != null && !TextUtils.isEmpty(feedModel.getFeedProperties().getPageType()) && (specialCardsLoader == null || specialCardsLoader.getStatus() == AsyncTask.Status.FINISHED)) {
            specialCardsLoader = new SpecialCardsLoader(this, feedModel);
            specialCardsLoader.executeOnExecutor(DataManager.getInstance().backgroundQueue);
        }
    }

    public void checkForNotificationUpdates() {
        // Only marks the flag; onStart acts on it through checkforDataUpdate.
        isFromNotification = true;
    }

    public void checkforDataUpdate() {
        // Refetches only if a notification arrived after the feed's last update. For example, a
        // feed updated at 1000 and a notification at 1500 refetches; 0 means no notification was
        // received, so nothing happens.
        if (isFromNotification) {
            isFromNotification = false;
            if (feedModel != null && !TextUtils.isEmpty(feedModel.getFeedProperties().getPageType())) {
                long feedLastUpdatedAt = feedModel.getFeed().getLastUpdatedTimestamp();
                long notifyLastReceivedAt = NotificationHub.getInstance().getLastNotificationReceivedTime();

                if (notifyLastReceivedAt != 0 && notifyLastReceivedAt > feedLastUpdatedAt)
                    loadFeed(true);
            }
        }
    }

    @Override
    public void loadStaticPage(final String action,final String jsonObject) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myveoozWeb.loadUrl(String.format("javascript:appInterface.appToJs('%s', %s)", action, jsonObject));
            }
        });

    }

    @Override
    public void onSignInClick(String jsonObject) {
        if (!NetworkManager.getInstance().isNetworkAvailable()){
            ToastUtils.showToast(Application.getContext().getString(R.string.no_network));
        } else {
            SigninActivity.start(mActivity);
        }

    }

    @Override
    public void onChangeInterestsClick(String jsonObject) {
        if (!NetworkManager.getInstance().isNetworkAvailable()){
            ToastUtils.showToast(Application.getContext().getString(R.string.no_network));
        } else {
            if (mActivity instanceof HomeActivity) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity activity = (HomeActivity) mActivity;
                        activity.selectTab(0);
                        Analytics.addEvent(EventUtils.getPersonalizedEvent(viewName));
                    }
                });
            }
        }
    }

    @Override
    public void onCardFlick(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String hash = jsonObject.getString("toStoryId");
            String direction = jsonObject.getString("direction");
            String fromHash = jsonObject.getString("fromStoryId");
            String cardNumber = jsonObject.getString("cardNumber");
            int cardNo = Integer.parseInt(cardNumber);

            if (cardNo > 0) {
                setViewPTR(false);
            } else {
                setViewPTR(true);
            }

            if (!isDataLoading()) {
                if (cardNo > 0) {
                    disableProgress();
                } else {
                    enableProgress();
                }
            }
            Analytics.getInstance().addEvent(EventUtils.getCardFlickEvent(hash, fromHash, direction));

            if (feedModel.canAppendPosts(cardNo, appendedHashes.size())) {
                List<PelnetoPost> posts = pelnetoFeed.getCachedPosts(appendedHashes.get(appendedHashes.size() - 1), feedModel.getPostsForPage());
                if(posts!=null && posts.size()>0){
                    appendPosts(posts);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsLoaded(final String jsonObject) {
        isFirstLoad(false);
        feedModel.updateFeed(1);
        List<PelnetoPost> posts = pelnetoFeed.getPosts(1);

        if(posts == null)
             posts = PelnetoPostModel.getInstance().getPelnetoPosts(pelnetoFeed.getHashes(1));


        if (pageType.equals("trends")) {
            JSONObject trendsJson = getTrendsJson();

            if (trendsJson != null) {
                appendPosts(posts, trendsJson);
            } else
                appendPosts(posts);

            updateTrends();

        } else
            appendPosts(posts);

        renderFeed();
        int noOfPages = pelnetoFeed.getNoOfPages() + 1;

        // After rendering, a background updater runs only for the visible tab.
        if (isVisibleToUser) {
            stopFeedExecuter();
            feedUpdater = new FeedUpdater(feedModel, FeedFragment.this);
            feedUpdater.executeOnExecutor(DataManager.getInstance().backgroundQueue);
        } else
            stopFeedExecuter();

    }

    @Override
    public void onPageLoaded() {
        hideProgress();
    }


    @Override
    public void onScrollBoundReached(String jsonObj) {

        /** THIS IS MANAGING BOUNDS + INFINTE SCROLL **/
        try {
            JSONObject jsonObject = new JSONObject(jsonObj);
            int cardNumber = jsonObject.getInt("cardNumber");

            if (!isDataLoading()) {

                if (cardNumber > 0) {
                    disableProgress();
                } else {
                    enableProgress();
                }
            }

            if (cardNumber == -1)
                return;

            if (feedModel.canAppendPosts(cardNumber, appendedHashes.size())) {
              List<PelnetoPost> posts = pelnetoFeed.getCachedPosts(appendedHashes.get(appendedHashes.size() - 1), feedModel.getPostsForPage());
                if(posts!=null && posts.size()>0){
                    appendPosts(posts);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEntityLinkTap(final String jsonObj) {

        try {

            JSONObject jsonObject = new JSONObject(jsonObj);
            String hash = jsonObject.getString("hash");
            PelnetoMedia pelnetoMedia = PelnetoMediaConverter.fromJsonObject(jsonObject.getJSONObject("media"));
            String url = pelnetoMedia.getExpandedUrl();
            onEntityLinkClick(jsonObj);
            Analytics.addEvent(EventUtils.getEntityLinkTapEvent(viewName, hash, url));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEntityLinkClick(String jsonObj){
        try {
            JSONObject jsonObject = new JSONObject(jsonObj);
            String hash = jsonObject.getString("hash");
            PelnetoMedia pelnetoMedia = PelnetoMediaConverter.fromJsonObject(jsonObject.getJSONObject("media"));
            String url = pelnetoMedia.getExpandedUrl();

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The activity is started from the application context rather than an Activity, which
            // requires FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getContext().startActivity(i);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sends the trends card at index 0 followed by the posts. Only post hashes go into
     * appendedHashes, so the trends card does not count toward paging. The strings for save,
     * delete and share go along for the page to display.
     */
    public void appendPosts(List<PelnetoPost> posts, JSONObject trendsJson) {
        if(posts != null){
            Log.d("check appendPosts",""+posts.size());
        }
        try {
            JSONArray trendsJsonArray = new JSONArray();
            trendsJsonArray.put(0, trendsJson);

            JSONArray postsJsonArray = PelnetoPostConverter.getToJsonArray(posts);
            JSONArray mergedArray = JsonUtils.getMergedJsonArrays(trendsJsonArray, postsJsonArray);

            appendedHashes.addAll(PelnetoPostConverter.getHashes(posts));

            JSONObject postJsonObject = new JSONObject();
            postJsonObject.put("data", mergedArray);

            JSONObject msgJson = new JSONObject();
            msgJson.put("saveStory", getString(R.string.story_saved));
            msgJson.put("deleteStory", getString(R.string.delete_story));
            msgJson.put("shareStory", getString(R.string.share_story));
            postJsonObject.put("messages", msgJson);
            evaluateJS("append.feed", postJsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appendPosts(List<PelnetoPost> posts) {
        if(posts != null){
            Log.d("check appendPosts",""+posts.size());
        }
        try {
            JSONArray jsonArray = new JSONArray();

            // Special cards are merged by their position map, with the number of posts already
            // appended as this batch's offset; the hashes must be added only after this step. For
            // example, the second page of 10 posts is inserted at offset 10.
            if(specialCards != null && specialCards.getHashes()!= null){
                JSONArray postsJsonArray = PelnetoPostConverter.getToJsonArray(posts);
                Map<Integer,SpecialCard> specialCardPositions = specialCards.getPositionsMap();
                jsonArray = SpecialCardsConverter.insert(feedModel,appendedHashes.size(),postsJsonArray,specialCardPositions);
            }else{
                jsonArray = PelnetoPostConverter.getToJsonArray(posts);
            }
            appendedHashes.addAll(PelnetoPostConverter.getHashes(posts));

            JSONObject postJsonObject = new JSONObject();
            postJsonObject.put("data", jsonArray);

            JSONObject msgJson = new JSONObject();
            msgJson.put("saveStory", getString(R.string.story_saved));
            msgJson.put("deleteStory", getString(R.string.delete_story));
            msgJson.put("shareStory", getString(R.string.share_story));
            postJsonObject.put("messages", msgJson);
            evaluateJS("append.feed", postJsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void renderFeed() {
        // render.feed is sent without a payload, and the flag then lets trend updates reach the
        // page.
        evaluateJS("render.feed", "");
        setRenderedFeed(true);
    }

    public void setRenderedFeed(boolean feedRendered) {
        this.feedRendered = feedRendered ;
    }

    public boolean isFeedRendered(){
        return feedRendered;
    }

    @Override
    public void onTopCardCrossed(String json) {
    }

    @Override
    public void onEnableViewPTR(String data) {
        if (!isDataLoading()) {
            setViewPTR(true);
            enableProgress();
        }
    }

    @Override
    public void onDisableViewPTR(String data) {
        if (!isDataLoading()) {
            setViewPTR(false);
            disableProgress();
        }
    }


    @Override
    public void onBottomCardCrossed(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String hash = jsonObject.getString("hash");
            boolean feedExceedsView = true;

            if (!jsonObject.isNull("feedExceedsView")) {
                feedExceedsView = jsonObject.getBoolean("feedExceedsView");
            }

            int cardNo = appendedHashes.indexOf(hash) + 1;
            if (pelnetoFeed.getHashList().get(pelnetoFeed.getHashList().size() - 1).equals(hash)) {
                if (pageType != null && !pageType.equals("Video360") && !pageType.equals("news360") && !pageType.equals("photo360") && pageType.equals("stories")) {

                }

            } else {
                if (feedModel.canAppendPosts(cardNo, appendedHashes.size())) {
                    // Get cached cards from model
                    List<PelnetoPost> posts;
                    String endHash = appendedHashes.get(appendedHashes.size() - 1);
                    posts = pelnetoFeed.getCachedPosts(endHash, feedModel.getPostsForPage());

                    if(posts!=null && posts.size()>0){
                        appendPosts(posts);
                    }else if(cardNo == appendedHashes.size()) {
                        if(pageType != null && (pageType.equals("Video360") ||
                                                pageType.equals("news360")  ||
                                                pageType.equals("photo360") ||
                                                pageType.equals("stories"))) {

                        }else{
                            ToastUtils.showToast(getString(R.string.one_more_story));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrendsUpdated() {
        if(isFeedRendered())
             updateTrendsToTemplate();
    }

    public void updateTrendsToTemplate() {

        JSONObject trendsJson = getTrendsJson();
        if (trendsJson != null) {
            try {
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("trendingTopics", trendsJson);

                evaluateJS("updateTrendingTopics.feed",postJsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getTrendsJson() {
        // Builds the trends card with the fixed key vsc_trendingTopics; any failure while building
        // it, such as missing trends, returns null, and callers then send posts only.
        TrendsModel trendsModel = TrendsModel.getInstance(SettingsModel.getInstance().getSettings().getLanguage());
        PelnetoTrend trends = trendsModel.getTrends();

        JSONObject trendsJson = null;

        try {
            trendsJson = new JSONObject();
            trendsJson.put("type", "trendingTopics");
            trendsJson.put("sourceName", "TRENDING TOPICS");
            trendsJson.put("urlHash", "vsc_trendingTopics");
            trendsJson.put("timestamp", trends.getLastUpdatedTimestamp());
            trendsJson.put("topics", PelnetoTrendsConverter.toJsonArray(trends));

        } catch (Exception e) {
            e.printStackTrace();
            trendsJson = null;
        }

        return trendsJson;
    }

    @Override
    public void OnSpecialCardsLoaded(SpecialCards specialCards) {

        this.specialCards = specialCards;

    }
}
