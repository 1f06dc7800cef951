/*
 * Shows a grid of magazine items for one network id and language, with pull-to-refresh, item taps
 * that open, add to or save into a magazine, and a story save path that writes to local stores.
 * onCreateView reads the fragment arguments and registers feedListener with the FeedCache for that
 * network and language, and onViewCreated sets up the grid, theme, button and touch handling. The
 * first visible hint creates the adapter and calls loadFeed, which starts FeedLoadTask2 with this
 * fragment as its FeedLoadListener. onFeedLoaded picks the column count, filters private items,
 * fills the adapter and may start a background update. Cache updates come back through
 * feedListener and reload the feed.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelneto.R;
import com.pelneto.activities.AddStoryToMagazinesActivity;
import com.pelneto.activities.EditMagazineActivity;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.MagazineDetailActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.adapters.MagazineGridAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.FeedCache;
import com.pelneto.feed.StoryStore;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.AppConfig;
import com.pelneto.data.AppConstants;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.Language;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.data.StoryItem;
import com.pelneto.data.UserProfile;
import com.pelneto.listeners.ActivityCallback;
import com.pelneto.listeners.FeedLoadListener;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.listeners.TickListener;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.FeedLoadTask2;
import com.pelneto.tasks.MagazineSyncTask;
import com.pelneto.tasks.SearchTask;
import com.pelneto.tasks.SuggestionsTask;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.views.MessageCardView6;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements several listener interfaces so the adapter, background tasks and message card can
 * call back into this fragment; of the AccountActions.MagazineListener callbacks, only
 * onStoryAdded does anything here.
 */
public class SuggestionsFragment2 extends Fragment implements ItemClickListener,
        AccountActions.MagazineListener, ActivityCallback, FeedLoadListener, TickListener,
        MessageCardView6.MessageCardListener {

    private RecyclerView recyclerView;
    private MagazineGridAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * All five come from the fragment arguments in onCreateView; networkId and lang together pick
     * the FeedCache instance used by loadFeed, onCreateView and onFeedLoaded.
     */
    private String viewName, lang, networkId, link, contentType;
    /**
     * Stays null until the delayed visibility runnable finds an adapter, and sendPageView tracks
     * nothing while it is null.
     */
    AppConstants.FeedState loadState;
    /**
     * Reset to 0 in onViewCreated and passed unchanged into each FeedLoadTask2.
     */
    int page = 0;
    /**
     * Mirrors the last value given to setUserVisibleHint, so a page view is tracked only while the
     * user can see this page.
     */
    boolean isUserVisible = false;
    private Settings userInfo;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Attached in onViewCreated, and attached again by onFeedLoaded whenever a non-empty list
     * arrives.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Offline refreshes show a toast, stop the spinner the layout started and return
            // without loading.
            if (!NetworkStatus.getInstance(getContext()).isConnected()) {
                swipeLayout.setRefreshing(false);
                ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(),
                        R.string.dialog_title_offline));
                return;
            }
            loadFeed(true);
        }
    };

    private FloatingActionButton createFab;
    private ProgressBar progressBar;
    /**
     * Makes adapter creation and the first loadFeed happen once, on the first visible hint after
     * the RecyclerView exists.
     */
    private boolean firstLoad = true;
    private RelativeLayout searchFrame;
    private LinearLayout searchContainer;
    private EditText searchEditText;
    private ImageView searchCloseButton;
    /**
     * onStart reloads from the cache only when this flag is set and an adapter already exists.
     */
    private boolean pendingReload = false;
    /**
     * Captured in onCreateView and used as the context for each GridLayoutManager built later.
     */
    private Activity activity;
    /**
     * Read from the "type" argument, defaulting to 1. With 1 a tap opens a non-editable detail
     * view, with 2 an editable one, and with 0 a favourite tile is shown first and other taps add
     * the story at link to the tapped magazine.
     */
    private int feedType = 1;

    /**
     * Needs both a load state and a visible page, so the call from onStart does nothing until the
     * delayed visibility runnable has marked the feed LOADED.
     */
    private void sendPageView() {
        if (loadState == null || !isUserVisible) return;

        Analytics.getInstance().track(AnalyticsEvents.buildViewLoadParams(viewName, null, null, null,lang));

    }

    public SuggestionsFragment2() {
        // Suggestion search watcher; it is created here but never attached to a view
        new TextWatcher() {
            Handler handler = new Handler();
            Runnable pendingQuery = null;

            @Override
            public void afterTextChanged(final Editable s) {

                if(pendingQuery != null) {
                    handler.removeCallbacks(pendingQuery);
                }

                // Debounces typing: each edit cancels the previous pending query and posts a new
                // one 100 ms later, so typing "abc" quickly sends one request for "abc" rather
                // than three.
                pendingQuery = new Runnable() {
                    @Override
                    public void run() {
                        if(adapter == null) return;

                        String query = s.toString().trim();
                        // Queries that are empty or only whitespace send no request.
                        if(TextUtils.isEmpty(query)) return;

                        Uri.Builder builder = AppUtils.newCommonUriBuilder();
                        // Builds the suggestions request on the common base URI, with the query as
                        // q and a fixed c value of 7.
                        builder.appendPath("api").appendPath("v2").appendPath("sources").appendPath("suggestions")
                                .appendQueryParameter("q", query).appendQueryParameter("c", "7");

                        // The city parameter is added only when lang matches the English language
                        // code, using the locale from the settings read in onCreateView.
                        if(SuggestionsFragment2.this.lang.equalsIgnoreCase(Language.ENGLISH.getCode())) {
                            builder.appendQueryParameter("city", userInfo.getLocale());
                        }

                        String url = builder.build().toString();
                        AsyncTask<String, Void, HttpResponse> task = new SuggestionsTask(new AccountActions.ResponseCallback() {
                            @Override
                            public void onResponse(HttpResponse resp) {
                                // Only a non-null response with status 200 reaches
                                // showSuggestions; any other outcome is ignored quietly.
                                if(resp != null && resp.getStatusCode() == 200) {
                                    showSuggestions(resp.getBody());
                                }
                            }
                        });

                        // The returned instance is discarded; the request then runs on the static
                        // defaultPool executor.
                        RequestExecutor.getInstance();
                        task.executeOnExecutor(RequestExecutor.defaultPool, url, "GET");
                    }
                };
                handler.postDelayed(pendingQuery, 100);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any text turns off pull-to-refresh and shows the close button. Clearing the text
                // turns refresh back on and reloads the feed through loadFeed(false).
                if (s.length() > 0) {
                    SuggestionsFragment2.this.swipeLayout.setEnabled(false);
                    searchCloseButton.setVisibility(View.VISIBLE);
                } else {
                    SuggestionsFragment2.this.swipeLayout.setEnabled(true);
                    searchCloseButton.setVisibility(View.INVISIBLE);
                    loadFeed(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        };
    }

    /**
     * Keeps the button hidden and gives it the vector create icon and the secondary ripple color;
     * onViewCreated decides its visibility again afterwards.
     */
    private void setupCreateFab() {
        createFab.setVisibility(View.GONE);
        VectorDrawableCompat createMagazineIcon = VectorDrawableCompat.create(getResources(), R.drawable.create_magazine, null);
        createFab.setImageDrawable(createMagazineIcon);
        createFab.setRippleColor(ContextCompat.getColor(getContext(), R.color.fab_secondery_color));
    }

    public void hideProgress() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * Turning focusability off and then on again drops any focus the search box holds, but leaves
     * it focusable for a later tap.
     */
    public void resetSearchFocus() {
        if (this.searchEditText == null) return;
        searchEditText.setFocusableInTouchMode(false);
        searchEditText.setFocusable(false);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.setFocusable(true);
    }

    /**
     * Returns early without an activity or a focused view, because the window token used to hide
     * the keyboard comes from the focused view.
     */
    public void hideKeyboard() {
        if (getActivity() == null || getActivity().getCurrentFocus() == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    protected void hideSearchFrame() {
        searchFrame.setVisibility(View.GONE);
    }

    /**
     * The settings full-screen flag selects the dark look. The light search background is applied
     * first and replaced only in dark mode.
     */
    public void applyTheme() {

        boolean nightMode = userInfo.isFullScreen();

        int bgStoryColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_white);
        int bgSearchColor = ContextCompat.getColor(getContext(), R.color.search_bg_light);

        searchFrame.setBackgroundResource(R.drawable.searchview_container_light);

        if (nightMode) {
            bgStoryColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
            bgSearchColor = ContextCompat.getColor(getContext(), R.color.search_bg_dark);
            searchFrame.setBackgroundResource(R.drawable.searchview_container_dark);
        }
        searchContainer.setBackgroundColor(bgSearchColor);
    }

    /**
     * The work is posted 10 ms later on a Handler bound to the calling thread, so the keyboard is
     * hidden and focus reset after the page change has settled.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("UserVisibleHint Source ", "" + isVisibleToUser);
        isUserVisible = isVisibleToUser;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
                resetSearchFocus();
                // Runs only on the first visible hint once the view exists. Feed types 0 and 2
                // build the adapter with false and any other type with true, and type 0 also shows
                // the favourite tile.
                if (isVisibleToUser && firstLoad && recyclerView != null) {
                    firstLoad = false;
                    if (feedType == 0 || feedType == 2) {
                        adapter = new MagazineGridAdapter(SuggestionsFragment2.this, lang, false, feedType);
                    } else {
                        adapter = new MagazineGridAdapter(SuggestionsFragment2.this, lang, true, feedType);
                    }
                    if (feedType == 0) {
                        adapter.setShowFavourite(true);
                    }
                    recyclerView.setAdapter(adapter);
                    loadFeed(false);
                }

                // Marks the feed loaded on every hint once an adapter exists, but sendPageView
                // still skips tracking when the hint was false.
                if (adapter != null) {
                    loadState = AppConstants.FeedState.LOADED;
                    sendPageView();
                }
            }
        }, 10);

    }

    /**
     * The button's layout params must be FrameLayout.LayoutParams, or the casts below throw
     * ClassCastException.
     */
    public void updateFabMargins(boolean isFullscreenVisible) {
        if (createFab == null) return;
        if (isFullscreenVisible) {
            // Full screen gives 7 dp on all four sides.
            int margins = DimenUtils.dpToPx(getContext(), 7);
            ((FrameLayout.LayoutParams) createFab.getLayoutParams()).leftMargin = margins;
            ((FrameLayout.LayoutParams) createFab.getLayoutParams()).rightMargin = margins;
            ((FrameLayout.LayoutParams) createFab.getLayoutParams()).topMargin = margins;
            ((FrameLayout.LayoutParams) createFab.getLayoutParams()).bottomMargin = margins;
        } else {
            // Otherwise the sides keep 7 dp and top and bottom get 100 dp each.
            int margins = DimenUtils.dpToPx(getContext(), 7);
            int bottomMargins = DimenUtils.dpToPx(getContext(), 100);
            ((FrameLayout.LayoutParams) createFab.getLayoutParams()).leftMargin = margins;
            ((FrameLayout.LayoutParams) createFab.getLayoutParams()).rightMargin = margins;
            ((FrameLayout.LayoutParams) createFab.getLayoutParams()).topMargin = bottomMargins;
            ((FrameLayout.LayoutParams) createFab.getLayoutParams()).bottomMargin = bottomMargins;
        }
    }

    /**
     * Chooses between reading the cache and fetching from the network. For example, a first launch
     * with an empty cache turns loadFeed(false) into an "updateFeed" request with the spinner
     * showing. swipeLayout must already exist, so this method only works after onCreateView.
     */
    public void loadFeed(boolean refresh) {
        String action = "cachedFeed";

        FeedCache feedCache = FeedCache.getInstance(networkId, lang);

        List<ArticlePost> localList = feedCache.getCachedItems();
        if(ListUtils.isEmpty(localList)) {
            refresh = true;
            this.swipeLayout.setRefreshing(true);
        }

        if (refresh) {
            this.swipeLayout.setRefreshing(true);
            action = "updateFeed";
        }
        // The instance is discarded; the task runs on the shared defaultPool executor with this
        // fragment as its listener.
        RequestExecutor.getInstance();
        new FeedLoadTask2(this, action, page, lang, networkId).executeOnExecutor(RequestExecutor.defaultPool);
    }

    /**
     * A tick from the message card sends the user to sign-in.
     */
    @Override
    public void onTick() {
        SigninActivity.start(getActivity());
    }

    /**
     * A retry always asks for a network update rather than the cached feed.
     */
    @Override
    public void onRetry() {
        loadFeed(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Tracks a page view when the fragment becomes visible again, and reloads only if a reload was
     * flagged while an adapter exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        sendPageView();
        if (adapter != null && pendingReload) {
            loadFeed(false);
        }
    }


    /**
     * Removes private items unless networkId equals the current session token, ignoring case. Null
     * entries are kept. The list is changed in place, so it must support Iterator.remove; a
     * fixed-size list would throw UnsupportedOperationException.
     */
    private void removeBlockedItems(final List<ArticlePost> stories) {
        Iterator<ArticlePost> iterator = stories.iterator();
        while (iterator.hasNext()) {
            ArticlePost article = iterator.next();

            if (article == null) {
                continue;
            }

            if (article.isPrivate() && !networkId.equalsIgnoreCase(AppUtils.getSessionToken())) {
                iterator.remove();
            }
        }
    }

    /**
     * Parses on the UI thread and needs an attached activity, because getActivity() is
     * dereferenced straight away. Any parse error is caught and printed.
     */
    private void showSuggestions(final String json) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(json)) {
                        return;
                    }

                    JSONObject rootObj = new JSONObject(json);

                    JSONArray array = null;
                    // Reads the array at d.tpL; when either key is missing, the array stays null
                    // and the size is 0.
                    if (rootObj.has("d")) {
                        JSONObject data = rootObj.getJSONObject("d");
                        if (data != null && data.has("tpL")) {
                            array = data.getJSONArray("tpL");
                        }
                    }

                    int size = (array != null) ? array.length() : 0;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Only records analytics for the rated item's slug, and only when online; adapter must be set
     * for getItem to be reached.
     */
    @Override
    public void onRateClick(int position) {
        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        ArticlePost post = adapter.getItem(position);
        Analytics.getInstance().track(AnalyticsEvents.rateClick(post.getSlug(), viewName, lang));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * getArguments() must be non-null, since every setting below is read from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_suggestions, container, false);
        activity = getActivity();

        userInfo = SettingsModel.getInstance().getSettings();

        searchContainer = (LinearLayout) rootView.findViewById(R.id.search_container);
        searchFrame = (RelativeLayout) rootView.findViewById(R.id.search_frame);
        createFab = (FloatingActionButton) rootView.findViewById(R.id.createMagazine_fab);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.topic_tilas);
        this.searchEditText = (EditText) rootView.findViewById(R.id.search_suggestions);
        this.searchCloseButton = (ImageView) rootView.findViewById(R.id.search_close);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        progressBar = (ProgressBar) rootView.findViewById(R.id.content_loader);
        // Missing arguments fall back to defaults: the magazines-list screen name, the settings
        // country code, the session token as network id, and type 1.
        viewName = getArguments().getString("viewName", AnalyticsEvents.Screen.magazinesList.getViewName());
        lang = getArguments().getString("lang", userInfo.getCountryCode());
        networkId = getArguments().getString("nwI", AppUtils.getSessionToken());
        link = getArguments().getString("link");
        // contentType stays null unless "CT" is supplied. saveStory sets the story title only when
        // contentType is non-empty.
        if (getArguments().containsKey("CT")) {
            contentType = getArguments().getString("CT");
        }
        feedType = getArguments().getInt("type", 1);

        FeedCache feedCache = FeedCache.getInstance(networkId, lang);
        // The listener is registered on the same cache instance that loadFeed and onFeedLoaded
        // look up later, so updates to that network and language reload this grid.
        feedCache.addFeedUpdateListener(feedListener);
        return rootView;
    }

    /**
     * A null list only stops the progress bar and the spinner. When the adapter is not yet set,
     * nothing else happens.
     */
    @Override
    public void onFeedLoaded(List<ArticlePost> list) {
        hideProgress();
        swipeLayout.setRefreshing(false);
        if (list == null) {
            return;
        }
        if (this.adapter != null) {
            // The two logged-in branches do the same thing, so any non-empty list gets 5 columns
            // on large screens and 3 otherwise, with refresh reattached. An empty list falls to
            // the single-column layout.
            if (!SessionManager.getInstance().isLoggedIn() && ListUtils.isNotEmpty(list)) {
                if (DeviceProfile.getInstance().isLargeScreen()) {
                    layoutManager = new GridLayoutManager(activity, 5);
                } else {
                    layoutManager = new GridLayoutManager(activity, 3);
                }
                recyclerView.setLayoutManager(layoutManager);
                swipeLayout.setOnRefreshListener(refreshListener);

            } else if (SessionManager.getInstance().isLoggedIn() && !ListUtils.isEmpty(list)) {
                if (DeviceProfile.getInstance().isLargeScreen()) {
                    layoutManager = new GridLayoutManager(activity, 5);
                } else {
                    layoutManager = new GridLayoutManager(activity, 3);
                }
                recyclerView.setLayoutManager(layoutManager);
                swipeLayout.setOnRefreshListener(refreshListener);
            } else {
                layoutManager = new GridLayoutManager(activity, 1);
                recyclerView.setLayoutManager(layoutManager);
            }

            // Filtering happens after the layout choice, so a list made empty by filtering still
            // uses the multi-column layout picked above.
            removeBlockedItems(list);

            this.adapter.setItems(list);

            FeedCache feedCache = FeedCache.getInstance(networkId, lang);

            // Asks the cache to check its state before reading isUpdateRequired below.
            feedCache.checkForUpdates();

            boolean isUpdateRequired = feedCache.isUpdateRequired();

            // The background update runs with a null listener, so its result never comes back
            // through onFeedLoaded. The grid changes only if the cache later notifies
            // feedListener.
            if(isUpdateRequired) {
                RequestExecutor.getInstance();
                new FeedLoadTask2(null,
                        "updateFeed",
                        page, lang,
                        networkId).executeOnExecutor(RequestExecutor.defaultPool);
            }
        }
    }

    /**
     * Ignores updates once detached. Otherwise it reloads the cached feed on the UI thread, so a
     * call from a worker thread still touches views safely.
     */
    private AccountActions.FeedUpdateListener feedListener = new AccountActions.FeedUpdateListener() {
        @Override
        public void onFeedUpdated() {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadFeed(false);
                }
            });

        }
    };
    /**
     * Hides the search frame and applies the theme before the grid is set up. The default grid
     * uses 5 columns on large screens and 3 otherwise, and onFeedLoaded may replace it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        hideSearchFrame();
        applyTheme();
        setupCreateFab();
        if (DeviceProfile.getInstance().isLargeScreen()) {
            layoutManager = new GridLayoutManager(activity, 5);
        } else {
            layoutManager = new GridLayoutManager(activity, 3);
        }
        recyclerView.setLayoutManager(layoutManager);
        swipeLayout.setOnRefreshListener(refreshListener);
        page = 0;
        // Offline taps show the offline toast. Signed-in users open the magazine editor with no
        // item and 0, and others are sent to sign-in.
        createFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkStatus.getInstance(getContext()).isConnected()) {
                    ToastUtils.showSimpleToast(getContext(),
                            ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
                    return;
                }

                if (SessionManager.getInstance().isLoggedIn()) {
                    EditMagazineActivity.launch(SuggestionsFragment2.this.getActivity(), null, 0);
                } else {
                    SigninActivity.start(getActivity());
                }
            }
        });

        if (feedType == 1) {
            createFab.setVisibility(View.GONE);
        } else {
            createFab.setVisibility(View.GONE);
        }

        // Any touch on the list hides the keyboard, and inside HomeActivity it also asks for a
        // banner ad. Returning false lets the list keep scrolling and handling taps.
        this.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                hideKeyboard();
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                hideKeyboard();
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).loadBannerAdIfEmpty();
                }

                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // A type 0 fragment triggers its own visibility hint, so it builds its adapter and loads
        // without waiting for a hint from outside.
        if (feedType == 0) {
            setUserVisibleHint(true);
        }
    }

    /**
     * The article is looked up before the branch, so the position must be valid even when position
     * 0 in type 0 takes the favourite path.
     */
    @Override
    public void onItemClick(int position, View view) {
        ArticlePost article = adapter.getItem(position);

        if (feedType == 1) {
            MagazineDetailActivity.launchForResult(getActivity(), article, article.getSourceUrl(), false, article.isAlias());
            Analytics.getInstance().track(AnalyticsEvents.magazineTapEvent(AnalyticsEvents.MAGAZINE_OPEN, article, viewName, lang));
        } else if (feedType == 2) {
            MagazineDetailActivity.launchForResult(getActivity(), article, article.getSourceUrl(), true, article.isAlias());
            Analytics.getInstance().track(AnalyticsEvents.magazineTapEvent(AnalyticsEvents.EDITABLE_MAGAZINE_OPEN, article, viewName, lang));
        } else if (feedType == 0) {
            // In type 0 the adapter shows the favourite tile first, so position 0 saves the story
            // at link as a favourite instead of adding it to a magazine.
            if (position == 0) {
                saveStory(StoryRepository.getInstance().getStoryForPage(link, "favourite", null));
            } else {
                new MagazineSyncTask(this, article, link, "add", contentType, article.getSourceUrl()).executeOnExecutor(RequestExecutor.defaultPool);
                Analytics.getInstance().track(AnalyticsEvents.addToMagazine(viewName, link, article.getSlug()));
            }
        }
    }

    /**
     * Offline calls show the offline toast and save nothing. post must be non-null, because it is
     * used before the later null check. Any exception is printed and skips the steps after it,
     * including the toast and finishing the activity.
     */
    public void saveStory(Post post ) {
        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        try {
            StoryItem item = new StoryItem();
            item.setTimestamp(System.currentTimeMillis());

            if (!TextUtils.isEmpty(contentType)) {
                item.setTitle(contentType);
            }

            // fill source info for current story
            UserDataMapper userDataMapper = new UserDataMapper();
            // Copies thumbnail, image, subtitle and category from the first profile found for
            // networkId; if none is found, the item keeps only its timestamp and title.
            List<UserProfile> profileList = userDataMapper.getProfiles(Arrays.asList(networkId));
            if (ListUtils.isNotEmpty(profileList) && profileList.get(0) != null) {
                UserProfile profile = profileList.get(0);
                item.setThumbUrl(profile.getThumbUrl());
                item.setImageUrl(profile.getImageUrl());
                item.setSubtitle(profile.getSubtitle());
                item.setCategory(profile.getCategory());
            }

            // Attaches the story item and clears the article before the post is saved, so the
            // stored post carries the item and not the article.
            post.setStoryItem(item);
            post.setArticlePost(null);

            // save article & story item to couchbase
            CouchbaseStore.getInstance().save(post);
            // The item's id is read from the post only after the post has been saved, and the item
            // is saved second with source "saved".
            item.setId(post.getPostId());

            StoryRepository.getInstance().getClass();
            item.setSource("saved");
            CouchbaseStore.getInstance().save(item);

            StoryStore.getInstance().addPost(post);

            ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.story_saved));

            // Image posts that have no image URL start a search for link with no callback.
            if (post != null && post.isImage() && TextUtils.isEmpty(post.getImageUrl())) {
                AsyncTask<String, String, List<Post>> searchTask = new SearchTask(null);
                RequestExecutor.getInstance();
                searchTask.executeOnExecutor(RequestExecutor.defaultPool, link);
            }
            Analytics.getInstance().track(AnalyticsEvents.buildSaveParams(link, viewName, post.getLanguage()));

            // When hosted by AddStoryToMagazinesActivity, a save also closes that screen.
            if (getActivity() != null && getActivity() instanceof AddStoryToMagazinesActivity) {
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only records analytics for the shared item's slug, and only when online.
     */
    @Override
    public void onShareClick(int position) {
        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }


        ArticlePost post = adapter.getItem(position);
        Analytics.getInstance().track(AnalyticsEvents.shareEvent(post.getSlug(), viewName, lang));
    }


    /**
     * Confirms the add with a fixed English toast and, inside AddStoryToMagazinesActivity, closes
     * that screen.
     */
    @Override
    public void onStoryAdded(String slug, String url, int resultCode) {

        ToastUtils.showSimpleToast(getContext(), "Story Added");

        if (getActivity() != null && getActivity() instanceof AddStoryToMagazinesActivity) {
            getActivity().finish();
        }
    }

    /**
     * This callback and the MagazineListener callbacks after it have no effect in this fragment.
     */
    @Override
    public void onSyncComplete(boolean success) {

    }

    @Override
    public void onMagazineShared(String slug, int resultCode) {

    }

    @Override
    public void onStoryRemoved(String slug, String url, int resultCode) {

    }

    @Override
    public void onMagazineUnfollowed(String slug, int resultCode) {

    }

    @Override
    public void onMagazineDeleted(String slug, int resultCode) {

    }

    @Override
    public void onMagazineRated(String slug, int resultCode) {

    }

    @Override
    public void onMagazineFollowed(String s, int resultCode) {

    }

    /**
     * The profile's app bar is fully collapsed: the list then scrolls under it, so pulling down
     * expands the header instead of refreshing; refresh works again once the header is out.
     */
    public void setAppBarCollapsed(boolean collapsed) {
        // The null check makes calls that come before onCreateView, or without a view, do nothing.
        if (swipeLayout != null)
            swipeLayout.setEnabled(!collapsed);
    }
}
