/*
 * Place picker: while the search box is empty it lists cached topic tiles for the saved country,
 * and typed text replaces them with place suggestions fetched after a short delay. onCreateView
 * reads settings, finds the views and reads the arguments, and onViewCreated then wires the search
 * box, theme, list layout, endless scrolling and pull-to-refresh. The first visible call of
 * setUserVisibleHint attaches an adapter and starts a cached-feed load. Feed tasks and
 * PageFetchTask report back through onFeedLoaded, which replaces the list while loadState is null
 * and appends pages once it is LOADED. Tapping a place either saves it as the user's city and
 * tells LocationActivity, or, when opened from the story editor, passes the place to
 * LocationActivity.onPlaceSelected.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.R;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.LocationActivity;
import com.pelneto.activities.ui.EndlessScrollListener;
import com.pelneto.adapters.SuggestionsAdapter2;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TopicTiles;
import com.pelneto.cards.TopicRepository;
import com.pelneto.data.AppConstants.FeedState;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Settings;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.FeedUpdateTask;
import com.pelneto.tasks.SuggestionsTask;
import com.pelneto.tasks.FeedResultListener;
import com.pelneto.tasks.ResponseCallback;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationSearchFragment extends Fragment implements ItemClickListener, FeedResultListener {

    /**
     * Analytics screen name, taken from the "viewName" argument or defaulting to the local screen.
     */
    String viewName;
    /**
     * Set from the "isFromEditStoryActivity" argument; picks which branch onItemClick takes.
     */
    boolean fromEditStory;
    private RecyclerView feedList;
    private SuggestionsAdapter2 feedAdapter;
    private ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    private TopicTiles topicStore;
    /**
     * Null until a feed load finishes, and reset to null before each refresh or reload so the next
     * onFeedLoaded replaces the list; LOADED makes later results append as pages. trackViewEvent
     * also waits for it.
     */
    FeedState loadState;
    EndlessScrollListener scrollListener;

    private LinearLayoutManager layoutManager;
    private EditText searchInput;
    private RelativeLayout searchFrame;
    private ImageView clearButton;
    private LinearLayout searchContainer;
    private Settings savedLocation;
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    boolean visibleToUser = false;


    public LocationSearchFragment() {
        new Timer();
    }

    /**
     * A pull-to-refresh clears loadState first, so the "updateFeed" result replaces the list
     * instead of being appended.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadState = null;
            FeedUpdateTask task = new FeedUpdateTask(LocationSearchFragment.this, "updateFeed", null);
            RequestExecutor.getInstance();
            task.executeOnExecutor(RequestExecutor.defaultPool);
        }
    };


    /**
     * Reports a screen view only once a feed has loaded and the fragment is visible; called from
     * onStart and from the delayed visibility runnable.
     */
    private void trackViewEvent() {
        if (loadState == null || !visibleToUser) {
            return;
        }
        Analytics.getInstance().track(AnalyticsEvents.screenViewEvent(viewName, null, null, null));
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void refocusSearchField() {
        if(searchInput != null) {
            // Remove and put back so field doesn't stay focused
            searchInput.setFocusableInTouchMode(false);
            searchInput.setFocusable(false);
            searchInput.setFocusableInTouchMode(true);
            searchInput.setFocusable(true);
        }
    }

    public void hideKeyboard () {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Debounces searching: each edit cancels the pending runnable and schedules a new one 100 ms
     * later, so typing "par" quickly sends one request, for "par".
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // The last scheduled search runnable, kept so the next edit can cancel it.
        Runnable r = null;

        @Override
        public void afterTextChanged(final Editable editable) {

            if (r != null) {
                handler.removeCallbacks(r);
                // Remove pending search runnable
            }
            r = new Runnable() {
                @Override
                public void run() {
                    if (feedAdapter == null) {
                        return;
                    }
                    // Trimmed, so text that is only spaces sends no request.
                    final String query = editable.toString().trim();
                    if (TextUtils.isEmpty(query)) {
                        return;
                    }
                    // URL built by ApiUrls from the trimmed query.
                    final String suggestionUrl = ApiUrls.placeSuggestionsUrl(query, 7);
                    SuggestionsTask task = new SuggestionsTask(new ResponseCallback() {

                        @Override
                        public void onResponse(HttpResponse response) {
                            if(response == null) {
                                return;
                            }
                            // Drops non-200 responses and responses that arrive after the box was
                            // cleared, so late suggestions do not overwrite the restored cached
                            // feed.
                            if (response.getStatusCode() != 200 || TextUtils.isEmpty(searchInput.getText().toString())) {
                                return;
                            }
                            showSuggestions(response.getBody(), query);
                        }
                    });
                    task.executeOnExecutor(RequestExecutor.defaultPool, suggestionUrl, "GET");
                }
            };
            handler.postDelayed(r, 100);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Any text turns off pull-to-refresh and shows the clear button; emptying the box
            // turns refresh back on and reloads the cached feed.
            if (charSequence.length() > 0) {
                swipeRefresh.setEnabled(false);
                clearButton.setVisibility(View.VISIBLE);
            } else {
                swipeRefresh.setEnabled(true);
                reloadCachedFeed();
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Created with the fragment and bound to the looper of the constructing thread; it runs the
     * debounced search runnables.
     */
    Handler handler = new Handler();


    /**
     * Needs clearButton, searchInput and savedLocation, which onCreateView assigns, so it runs
     * from onViewCreated.
     */
    protected void setupSearchBox() {


        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires onTextChanged with an empty value, which reloads the
                // cached feed.
                searchInput.setText("");
                refocusSearchField();
                clearButton.setVisibility(View.INVISIBLE);

            }
        });
        boolean isFullScreen = savedLocation.isFullScreen();
        float textSize = 14;
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int hintName = R.color.edittext_hint_color_light;
        // Full-screen mode uses the dark hint colour, otherwise the light one.
        if (isFullScreen) {
            hintName = R.color.edittext_hint_color_dark;
        }
        int hintColor = ContextCompat.getColor(searchInput.getContext(), hintName);
        // The same SRC_ATOP tint is applied to the search icon and to the clear button, so both
        // match the hint colour.
        PorterDuffColorFilter f = new PorterDuffColorFilter(hintColor, PorterDuff.Mode.SRC_ATOP);
        androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(),
                R.drawable.ic_action_search, null);
        if (drawable != null) {
            drawable.setColorFilter(f);
        }
        searchInput.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        clearButton.setColorFilter(f);

        searchInput.addTextChangedListener(searchWatcher);

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().track(AnalyticsEvents.searchClicked(viewName));
            }
        });

        searchInput.setHintTextColor(hintColor);
        searchInput.setHint("Search Places");
    }

    /**
     * Clears loadState so the "cachedFeed" result replaces the list through onFeedLoaded.
     */
    public void reloadCachedFeed() {
        loadState = null;
        feedList.invalidate();
        FeedUpdateTask task = new FeedUpdateTask(LocationSearchFragment.this, "cachedFeed", null);
        RequestExecutor.getInstance();
        task.executeOnExecutor(RequestExecutor.defaultPool);
    }

    /**
     * Picks light or dark backgrounds from the full-screen setting. In full screen the container
     * ends up with search_bg_dark, the frame with the dark search drawable, and the input text
     * turns white; otherwise the container is recycle_bg_white with the light drawable.
     */
    public void applyTheme() {
        boolean isFullScreen = savedLocation.isFullScreen();
        int colorId = R.color.recycle_bg_white;
        int searchColorId = R.color.recycle_bg_white;
        int  searchBgResource = R.drawable.searchview_container_light;
        if (isFullScreen) {
            colorId = R.color.recycle_bg_dark;
            searchColorId = R.color.search_bg_dark;
            searchBgResource = R.drawable.searchview_container_dark;
        }
        ContextCompat.getColor(getContext(), R.color.recycle_bg_white);
        int bgColor = ContextCompat.getColor(getContext(), colorId);
        searchFrame.setBackgroundResource(searchBgResource);
        if (isFullScreen) {
            ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
            bgColor = ContextCompat.getColor(getContext(), searchColorId);
            searchFrame.setBackgroundResource(R.drawable.searchview_container_dark);
            ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
            searchInput.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
        }
        searchContainer.setBackgroundColor(bgColor);
    }



    /**
     * Work is posted 10 ms later. The first time the fragment is visible with its list in place,
     * it attaches a new adapter and loads the cached feed. firstLoad is cleared only when feedList
     * exists, so a call made before the view is created leaves the first load for a later call.
     */
    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);
        Log.d("UserVisibleHint Topic ", "" + visible);

        visibleToUser = visible;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
                refocusSearchField();
                if (visible && firstLoad) {
                    if (feedList != null) {
                        firstLoad = false;
                        feedAdapter = new SuggestionsAdapter2(LocationSearchFragment.this);
                        feedList.setAdapter(feedAdapter);
                        reloadCachedFeed();
                    }
                }
                if (feedAdapter != null) {
                    trackViewEvent();
                }
            }
        }, 10);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        hideKeyboard();
        trackViewEvent();
        // A cached-feed reload on start happens only when an adapter already exists and
        // needsReload is set.
        if (feedAdapter != null && needsReload) {
            FeedUpdateTask task = new FeedUpdateTask(LocationSearchFragment.this, "cachedFeed", null);
            RequestExecutor.getInstance();
            task.executeOnExecutor(RequestExecutor.defaultPool);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private boolean needsReload = false;

    /**
     * Receives results from FeedUpdateTask and PageFetchTask. While loadState is LOADED the items
     * are a further page and are appended. Otherwise they are a fresh feed: a new adapter replaces
     * the list and loadState becomes LOADED.
     */
    @Override
    public void onFeedLoaded(List<BaseFeedItem> items) {
        if (loadState == FeedState.LOADED) {
            {
                // Append, with a null placeholder at the end while more topics remain
                if (items.isEmpty()) {
                    // An empty page adds nothing, and no placeholder is added either.
                    return;
                }

                List<String> storedTopics = topicStore.getTopicIds();

                // The null placeholder is added only when the last stored topic id differs,
                // ignoring case, from the title of the last item loaded. Example: stored ids [a,
                // b, c] and items ending in "b" gives an extra null; items ending in "C" gives
                // none.
                if(ListUtils.isNotEmpty(storedTopics) && ListUtils.isNotEmpty(items)  &&  !storedTopics.get(storedTopics.size() - 1).equalsIgnoreCase(items.get(items.size() - 1).getTitle())) {
                    items.add(null);
                }

                feedAdapter.appendItems(items);
            }
            return;
        }
        // Remove progress bar, if it is shown
        setRefreshing(false);

        List<BaseFeedItem> swipeItems = new ArrayList<>();
        if (topicStore == null) {
            // Rebuilt from the saved country if missing, since the placeholder check and paging
            // both read it.
            topicStore = TopicTiles.forCountry(savedLocation.getCountryCode());
        }
        // Restarts page counting for the endless scroller, because the list is being replaced.
        scrollListener.reset();
        loadState = FeedState.LOADED;
        // loadState is already LOADED at this point, so a later page result would append even when
        // this replace step stops here without an activity.
        if (getActivity() == null) return;
        feedAdapter = new SuggestionsAdapter2(LocationSearchFragment.this);
        feedList.setAdapter(feedAdapter);

            {
                List<String> storedTopics = topicStore.getTopicIds();
                if(ListUtils.isNotEmpty(storedTopics) && ListUtils.isNotEmpty(items) && !storedTopics.get(storedTopics.size() - 1).equalsIgnoreCase(items.get(items.size() - 1).getTitle())) {
                    items.add(null);
                }
            }

            feedAdapter.setItems(items);
            feedList.invalidate();

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        // The list, search views and loader all come from this one layout.
        View view = inflater.inflate(R.layout.fragment_suggestions, container, false);
        // Settings are read here because setupSearchBox and applyTheme, run from
        // onViewCreated(View, Bundle), depend on them.
        savedLocation = SettingsModel.getInstance().getSettings();
        searchContainer = (LinearLayout) view.findViewById(R.id.search_container);
        // The search container and frame are both made visible for this screen.
        searchContainer.setVisibility(View.VISIBLE);

        searchFrame = (RelativeLayout) view.findViewById(R.id.search_frame);

        feedList = (RecyclerView) view.findViewById(R.id.topic_tilas);
        searchInput = (EditText) view.findViewById(R.id.search_suggestions);
        clearButton = (ImageView) view.findViewById(R.id.search_close);

        progressBar = (ProgressBar) view.findViewById(R.id.content_loader);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        // The arguments bundle must be set; getArguments() is used without a null check.
        if (getArguments().containsKey("viewName")) {
            viewName = getArguments().getString("viewName");
        } else {
            viewName = AnalyticsEvents.Screen.local.getViewName();
        }
        if(getArguments().containsKey("isFromEditStoryActivity")) {
            fromEditStory = getArguments().getBoolean("isFromEditStoryActivity");
        }

        // Topic ids for the saved country; onLoadMore and onFeedLoaded read them for paging and
        // the placeholder check.
        topicStore = TopicTiles.forCountry(savedLocation.getCountryCode());
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupSearchBox();
        applyTheme();

        searchFrame.setVisibility(View.VISIBLE);

        if (DeviceProfile.getInstance().isLargeScreen()) {
            layoutManager = new LinearLayoutManager(getActivity());
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
        }
        feedList.setLayoutManager(layoutManager);

        // Pages load only while the search box is empty and the topic store has pages left.
        // Results arrive through onFeedLoaded while loadState is LOADED, so they are appended.
        scrollListener = new EndlessScrollListener(layoutManager) {


            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                String message = "Page no:: " + page + " totalCount " + totalItemsCount;
                if (TextUtils.isEmpty(searchInput.getText().toString()) && !topicStore.isLastPage(page)) {
                    PageFetchTask task = new PageFetchTask(LocationSearchFragment.this, page);
                    RequestExecutor.getInstance();
                    task.executeOnExecutor(RequestExecutor.defaultPool);
                }
                Log.d("EndlessScrollListener", message);
            }

        };
        feedList.addOnScrollListener(scrollListener);


        swipeRefresh.setOnRefreshListener(refreshListener);


        // A "renderView" argument runs the first-visible path at once instead of waiting for a
        // pager to call it.
        if (getArguments().containsKey("renderView")) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onItemClick(int position, View v) {
        hideKeyboard();
        // When offline, shows the offline toast and changes nothing.
        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            ToastUtils.showSimpleToast(getContext(), ResourceUtils.getString(getContext(), R.string.dialog_title_offline));
            return;
        }
        // HomeActivity is flagged as changed before the item is looked up, so this happens even
        // when the tapped item turns out to be a placeholder.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setLocationChanged(true);
        }

        BaseFeedItem item = feedAdapter.getItem(position);
        // The null placeholder row at the end of a page is not a place, so a tap on it does
        // nothing.
        if(item == null) {
            return;
        }
        if(!fromEditStory) {
            Settings location = SettingsModel.getInstance().getSettings();
            // The item's title is the city id and its subtitle the city name (see ItemMapper).
            location.setCity(item.getTitle());
            location.setCityName(item.getSubtitle());
            location.setListChanged(true);
            location.setSubscribed(true);
            // Saved with the list-changed and subscribed flags set, then reported to analytics and
            // passed to LocationActivity.
            SettingsModel.getInstance().saveSettings(location);
            Analytics.getInstance().track(AnalyticsEvents.locationChanged(location.getLocationName(), "application"));
            if (getActivity() instanceof LocationActivity) {
                ((LocationActivity) getActivity()).onLocationSelected(location);
            }
        } else {
            if(getActivity() instanceof LocationActivity) {
                ((LocationActivity) getActivity()).onPlaceSelected(item.getTitle(), item.getSubtitle());
            }
        }
    }

    /**
     * Parses a body shaped like {"d":{"tpL":[...]}} on the UI thread and shows the entries as
     * places. An empty body, a missing key or an empty array leaves the list as it was, and parse
     * errors are printed and dropped. Without an activity the response is ignored.
     */
    private void showSuggestions(final String responseBody, final String query) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if(TextUtils.isEmpty(responseBody)) {
                        return;
                    }
                    JSONArray names = null;
                    JSONObject json = new JSONObject(responseBody);

                    if (json.has("d")) {
                        JSONObject d = json.getJSONObject("d");
                        if(d != null && d.has("tpL")){
                            names = d.getJSONArray("tpL");
                        }
                    }

                    if(names != null && names.length() > 0 ) {
                        // Raw JSON entries are parsed into items and then mapped to topics; the
                        // mapped title and subtitle are what onItemClick uses as city id and name.
                        List<BaseFeedItem> places = ItemMapper.itemsToTopics(ItemMapper.parseItems(names));
                        if (feedAdapter == null) {
                            feedAdapter = new SuggestionsAdapter2(LocationSearchFragment.this);
                        }
                        feedAdapter.setItems(places);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the UI thread: it hides the initial progress bar and sets the swipe spinner. Without
     * an activity it does nothing.
     */
    @Override
    public void setRefreshing(boolean visible) {
        final boolean show = visible;
        final Activity activity = getActivity();
        if(activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                swipeRefresh.setRefreshing(show);
            }
        });
    }


    @Override
    public void onItemAction(int position) {

    }

    @Override
    public void onItemSecondaryAction(int position) {

    }



    /**
     * True until the first visible call that finds the list view in place.
     */
    boolean firstLoad = true;
    /**
     * Loads one page of topics in the background and passes them to the listener, which is this
     * fragment.
     */
    public class PageFetchTask extends AsyncTask<String, String, List<BaseFeedItem>> {
        int pageIndex = 1;
        FeedResultListener resultListener;

        public PageFetchTask(FeedResultListener listener, int page) {
            super();
            pageIndex = page;
            resultListener = listener;
        }

        @Override
        protected List<BaseFeedItem> doInBackground(String... params) {
            List<BaseFeedItem> cachedArticles = null;
            try {
                // Ids for this page come from topicStore and are loaded through TopicRepository
                // for the saved country; any exception leaves the result null.
                List<String> toFetch = topicStore.getPageIds(pageIndex);
                TopicRepository topicIO = TopicRepository.forCountry(savedLocation.getCountryCode());
                cachedArticles = topicIO.loadTopics(toFetch);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return cachedArticles;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<BaseFeedItem> cachedArticles) {

            // Drops the result if the fragment has been detached or the load failed, so
            // onFeedLoaded never gets a null list from here.
            if(!isAdded() || cachedArticles == null) {
                return;
            }

            resultListener.onFeedLoaded(cachedArticles);

        }

    }

}
