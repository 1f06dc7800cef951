package com.pelneto.search;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelneto.R;
import com.pelneto.activities.FriendsActivity;
import com.pelneto.activities.LocationActivity;
import com.pelneto.activities.MagazineDetailActivity;
import com.pelneto.activities.SourceActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.TopicsSourcesTabbedActivity;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.EndlessScrollListener;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.AppFlavor;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.config.ApiConfig;
import com.pelneto.data.AppConfig;
import com.pelneto.data.AppConstants;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.FeedItem;
import com.pelneto.data.Language;
import com.pelneto.data.Settings;
import com.pelneto.data.Tab;
import com.pelneto.data.UserProfile;
import com.pelneto.data.json.ItemConverter;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.data.json.PostConverter;
import com.pelneto.data.json.SourceMapper;
import com.pelneto.data.json.TopicMapper;
import com.pelneto.listeners.ResultListener;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.ItemsLoadTask;
import com.pelneto.tasks.SuggestionsTask;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the item-load and result callback for its own tasks and adapters, as the click handler
 * for the header search wrapper id, and as the text watcher for a search box whose text it reads
 * from SearchActivity.
 */
public class MyInterestsFragment extends Fragment implements AccountActions.ItemsListener, ResultListener, View.OnClickListener,
        TextWatcher {

    /**
     * View references, all assigned in bindViews from the inflated layout; they stay null until
     * onViewCreated runs, and updateHeaderVisibility, applyTheme and setupRecyclerView dereference
     * them without checks.
     */
    ConstraintLayout searchContainer;
    LinearLayout backButtonWrapper;
    LinearLayout searchButtonWrapper;
    ImageView backButton;
    ImageView searchButton;
    CustomTextView headerTitle;
    RecyclerView recyclerView;
    View headerDivider;
    SwipeRefreshLayout swipeLayout;
    /**
     * Created in setupRecyclerView; onFollowChanged and onResultsLoaded call reset on it, so those
     * paths assume setupRecyclerView has already run.
     */
    EndlessScrollListener endlessScrollListener;
    /**
     * Replaced with a new instance by setupAdapter and displayResults rather than updated in
     * place; several callbacks return early while it is still null.
     */
    SearchFeedAdapter adapter;
    /**
     * Model for this device id and the current country code, fetched in bindViews; supplies
     * followed ids, paged ids and cache state, and holds dataListener between registerDataListener
     * and onDestroyView.
     */
    MyInterestsModel feedManager;
    /**
     * When non-null, loadResults and onLoadMore read items and page ids from it instead of
     * feedManager; for the search content types onResultsLoaded does nothing while it is null.
     */
    BaseSuggestionsCache dataProvider;
    /**
     * Null means the next onResultsLoaded call replaces the list; LOADED means later calls append,
     * so clearing it forces a full replacement.
     */
    AppConstants.FeedState loadState;


    /**
     * Set when a follow changes; consumed once by onStart or by the delayed visibility check so the
     * list reloads a single time.
     */
    boolean needsReload = false;
    /**
     * True once a delivery has replaced the list with results; cleared when the search text
     * becomes non-empty or a replacing load comes back empty.
     */
    boolean resultsShown = false;

    /**
     * Selects behaviour throughout the class by exact integer comparison; it keeps 0 unless
     * something outside these methods sets it before onViewCreated.
     */
    int contentType = 0;
    /**
     * Passed as the referrer of screen-view and search-button analytics events.
     */
    String referrer;
    /**
     * Country code from settings, read in bindViews; sent as the "l" query parameter and attached
     * to most analytics events.
     */
    String language;

    /**
     * Reacts to follow or unfollow changes by rebuilding the list from page 1 of the followed ids
     * and scrolling to the top.
     */
    AccountActions.FollowListener dataListener = new AccountActions.FollowListener() {
        @Override
        public void onFollowChanged(BaseFeedItem item, boolean success) {
            // The listener can fire before setupRecyclerView has built the adapter; nothing is
            // rebuilt then.
            if (adapter == null) return;
            // Also marks the fragment so the next onStart or visible check runs one more
            // ItemsLoadTask.
            needsReload = true;

            // Syncs the model for this device and the current country code before the followed ids
            // are read below.
            MyInterestsModel.forProfile(AppUtils.getDeviceId(),
                    SettingsModel.getInstance().getSettings().getCountryCode()).sync();

            // Restarts paging so the next onLoadMore counts from the first page again instead of
            // continuing the old page number.
            endlessScrollListener.reset();
            recyclerView.invalidate();
            // The data model's id set becomes the followed ids, and only the first page of them is
            // loaded now; later pages come through onLoadMore.
            feedManager.getDataModel().setIds(feedManager.getFollowedIds());
            List<String> morekeys = feedManager.getDataModel().getPageIds(1);

            // Runs loadResults on the calling thread, unlike ResultsLoaderTask; without a
            // dataProvider it returns null, and that null is stored as metadata and given to the
            // adapter.
            List<Object> items = loadResults(morekeys);
            feedManager.getDataModel().setMetadata(items);
            adapter.setItems(items);

            recyclerView.smoothScrollToPosition(0);
        }
    };

    /**
     * Public no-argument constructor, which the framework uses when it re-creates the fragment.
     */
    public MyInterestsFragment() {
        new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new ItemsLoadTask(MyInterestsFragment.this, 0).executeOnExecutor(RequestExecutor.getInstance().defaultPool);
            }
        };
    }

    /**
     * Content types 1 and 9 show the search button and title; every other type hides the whole
     * header and clears the swipe layout's margins so the list fills the space. The back button
     * wrapper is hidden in both branches.
     */
    private void updateHeaderVisibility() {
        if (contentType == 1 || contentType == 9) {
            backButtonWrapper.setVisibility(View.GONE);
            searchButtonWrapper.setVisibility(View.VISIBLE);
            headerTitle.setVisibility(View.VISIBLE);
        } else {
            backButtonWrapper.setVisibility(View.GONE);
            searchButtonWrapper.setVisibility(View.GONE);
            headerTitle.setVisibility(View.GONE);
            ((ConstraintLayout.LayoutParams) swipeLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Screen name handed to every SearchFeedAdapter and to topic tap analytics.
     */
    public String getInterestsListName() {
        return AnalyticsEvents.Screen.interestsList.getViewName();
    }

    /**
     * Handler bound to the looper of the thread that constructs the fragment; it runs the
     * debounced suggestion lookups.
     */
    Handler handler = new Handler();
    /**
     * The lookup most recently scheduled, kept so the next keystroke can cancel it before
     * scheduling its own.
     */
    Runnable pendingSearch = null;

    /**
     * Types 15 and 18 start with an empty list; 16, 17 and 9 use the typed adapter with
     * getInitialItems; all others use the untyped adapter with getInitialItems, which is null in
     * this class. Every branch turns forceDefault off.
     */
    public void setupAdapter() {
        if (contentType == 15 || contentType == 18) {
            adapter = new SearchFeedAdapter(this, this.getInterestsListName(), getActivity(), contentType);
            recyclerView.setAdapter(adapter);
            adapter.setItems(new ArrayList<Object>());
            adapter.setForceDefault(false);
        } else if (contentType == 16 || contentType == 17 || contentType == 9) {
            adapter = new SearchFeedAdapter(this, this.getInterestsListName(), getActivity(), contentType);
            recyclerView.setAdapter(adapter);
            adapter.setItems(getInitialItems());
            adapter.setForceDefault(false);
        } else {
            adapter = new SearchFeedAdapter(this, this.getInterestsListName(), getActivity());
            recyclerView.setAdapter(adapter);
            adapter.setItems(getInitialItems());
            adapter.setForceDefault(false);
        }

    }

    /** Columns of the list's grid; a list shown in another layout keeps it. */
    public void setSpanCount(int spanCount) {
        // Only a GridLayoutManager has a span count, so the instanceof check guards the cast
        // below.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
        }
    }

    /**
     * Needs feedManager, which bindViews assigns, so call it after onViewCreated; onDestroyView
     * removes the same listener.
     */
    public void registerDataListener() {
        feedManager.addListener(dataListener);
    }

    /**
     * SRC_ATOP draws black over the icon's opaque pixels only, so the vector keeps its shape but
     * loses its own colour.
     */
    public void setDefaultUserIcon() {
        Drawable defuser = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_default_user, null);
        defuser.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.Black), PorterDuff.Mode.SRC_ATOP));
        backButton.setImageDrawable(defuser);
    }

    /**
     * Sends a screen-view event with the current referrer; called from the delayed visibility
     * check.
     */
    public void sendScreenAnalytics() {
        Analytics.getInstance().track(AnalyticsEvents.screenViewEvent(referrer, null, null, null));
    }

    /**
     * Picks five colours for dark or light mode, then applies them to the list, header, divider,
     * title and a tinted search icon.
     */
    public void applyTheme() {
        int dividerColor;
        int arrowColor;
        int headerTextColor;
        int headerBackgroundColor;
        int backgroundColor;

        if (SettingsModel.getInstance().getSettings().isDarkMode()) {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
            arrowColor = ContextCompat.getColor(getContext(), R.color.White);
            headerTextColor = ContextCompat.getColor(getContext(), R.color.White);
            headerBackgroundColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
            dividerColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
        } else {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.list_divider_light);
            arrowColor = ContextCompat.getColor(getContext(), R.color.Black);
            headerTextColor = ContextCompat.getColor(getContext(), R.color.Black);
            headerBackgroundColor = ContextCompat.getColor(getContext(), R.color.White);
            dividerColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_light);
        }

        // In these flavours the header and divider take the list colour; in light mode that turns
        // the header from White to recycle_bg_light.
        if (AppFlavor.getInstance().isPrimary() || AppFlavor.getInstance().isEnabled()) {
            backgroundColor = dividerColor;
            headerBackgroundColor = dividerColor;
        }

        Drawable arrow = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_search, null);

        if (arrow != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables created from the same resource.
            arrow.mutate();
            DrawableCompat.setTint(arrow, arrowColor);
            searchButton.setImageDrawable(arrow);
        }
        // The list background uses dividerColor in both modes, not backgroundColor.
        recyclerView.setBackgroundColor(dividerColor);
        searchContainer.setBackgroundColor(headerBackgroundColor);
        headerDivider.setBackgroundColor(backgroundColor);
        headerTitle.setTextColor(headerTextColor);
    }

    /**
     * The title uses the English bold font whatever the selected language, while its text comes
     * from the localized string resource.
     */
    public void setHeaderTitle() {
        headerTitle.setFont(Language.ENGLISH.getCode(), Typeface.BOLD);
        headerTitle.setText(ResourceUtils.getLocalizedString(getContext(), com.pelneto.R.string.following_header));
    }

    /**
     * Required by TextWatcher; no work is needed before the text changes.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Debounces suggestion lookups: each edit cancels the pending lookup and schedules a new one.
     * Typing "a" then "b" within 100 ms removes the "a" lookup, so only "ab" is requested.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }

        // The close icon is shown whenever the search box has text; this method never hides it.
        if ((getActivity() instanceof SearchActivity) && !TextUtils.isEmpty(((SearchActivity) getActivity()).getSearchBox().getText().toString())) {
            ((SearchActivity) getActivity()).showCloseIcon();
        }

        pendingSearch = new Runnable() {
            @Override
            public void run() {
                // Checked inside run because the runnable executes 100 ms later, when the fragment
                // may have changed.
                if (adapter == null) return;

                // Reads the editable when the runnable fires, so the lookup uses the latest text;
                // whitespace-only input sends no request.
                final String keyword = editable.toString().trim();
                if (TextUtils.isEmpty(keyword)) return;

                new SuggestionsTask(new AccountActions.ResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        // Responses for a detached fragment, or with any status other than 200,
                        // are dropped.
                        if (getActivity() == null || response == null || response.getStatusCode() != 200) {
                            return;
                        }

                        // If the user has cleared the box while the request was in flight, the
                        // response is ignored and the current list stays.
                        if ((getActivity() instanceof SearchActivity) && !TextUtils.isEmpty(((SearchActivity) getActivity()).getSearchBox().getText().toString())) {
                            handleSearchResponse(response.getBody(), keyword);
                        }
                    }
                }).executeOnExecutor(RequestExecutor.defaultPool, buildSuggestionsUrl(keyword), "GET");
            }
        };

        // Debounce suggestion lookups while the user is typing
        handler.postDelayed(pendingSearch, 100);

    }

    /**
     * Logs "manage" + type + "_tap" and opens SearchActivity with the number mapped to that type;
     * "followedPeople" logs "managefollowedPeople_tap" and passes 1. A type outside the four cases
     * is logged but opens nothing.
     */
    @Override
    public void onLoaded(String type) {
        if (type == null) return;

        String referrer = "manage" + type + "_tap";
        Analytics.getInstance().track(AnalyticsEvents.tapEvent(referrer, null, type, language));

        switch (type) {
            case "followedTopics":
                SearchActivity.start(getActivity(), language, 0);
                break;

            case "followedPeople":
                SearchActivity.start(getActivity(), language, 1);
                break;

            case "followedSources":
                SearchActivity.start(getActivity(), language, 3);
                break;

            case "followedMagazines":
                SearchActivity.start(getActivity(), language, 2);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_interests, container, false);
        return rootView;
    }

    /**
     * Looks up the views, reads the country code and fetches the feed model;
     * updateHeaderVisibility must run last because it uses the wrapper views and swipe layout
     * found above.
     */
    public void bindViews(View view) {

        searchContainer =   (ConstraintLayout) view.findViewById(R.id.search_fragment_container);
        backButtonWrapper = (LinearLayout) view.findViewById(R.id.header_back_buttom_wrapper);
        swipeLayout =       (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        searchButtonWrapper = (LinearLayout) view.findViewById(R.id.header_search_buttom_wrapper);
        backButton =        (ImageView) view.findViewById(R.id.header_back_button);
        searchButton =      (ImageView) view.findViewById(R.id.header_search_buttom);
        headerTitle =       (CustomTextView) view.findViewById(R.id.header_title);
        recyclerView =      (RecyclerView) view.findViewById(R.id.search_reccyclerview);
        headerDivider =     view.findViewById(R.id.headerDivider);

        language = SettingsModel.getInstance().getSettings().getCountryCode();
        feedManager = MyInterestsModel.forProfile(AppUtils.getDeviceId(), language);

        updateHeaderVisibility();
    }

    /**
     * Loads one page of items off the main thread through loadResults and hands them to the
     * callback on the main thread.
     */
    public class ResultsLoaderTask extends AsyncTask<String, String, List<Object>> {

        AccountActions.ItemsListener callback;
        /**
         * Page ids to load; an empty list is still passed to loadResults.
         */
        List<String> keywords;
        public ResultsLoaderTask(AccountActions.ItemsListener callback, List<String> keywords) {
            this.keywords = keywords;
            this.callback = callback;
        }

        @Override
        protected List<Object> doInBackground(String... strings) {
            try {
                // An exception here becomes a null result, which onPostExecute then drops.
                return loadResults(this.keywords);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Object> posts) {
            // Skips delivery when the fragment is no longer in the state isAdded() reports, or when
            // loading failed.
            if (isAdded() == false || posts == null) return;
            // Runs on the main thread, so the callback may touch the adapter directly.
            this.callback.onResultsLoaded(posts);
        }
    }

    /**
     * Delegates to dataProvider; with no provider it returns null, which ResultsLoaderTask drops
     * and onFollowChanged passes on to the adapter.
     */
    public List<Object> loadResults(List<String> keywords) {
        if (dataProvider != null) {
            return dataProvider.buildItems(keywords);
        } else {
            return null;
        }
    }

    /**
     * Null means the adapter is given no items at all rather than an empty list.
     */
    public List<Object> getInitialItems() {
        return null;
    } // Override to init with default data

    /**
     * Each call builds a new adapter, and a new layout manager for grid types; forceDefault is true
     * so search results use the default row style.
     */
    public void displayResults(List<Object> result) {

        // These four types keep the current layout manager; every other type gets a new one-column
        // grid, so type 9, which starts with two columns, would show search results in one.
        if (contentType == 15 || contentType == 17 || contentType == 18 || contentType == 20) {

            adapter = new SearchFeedAdapter(this, this.getInterestsListName(), getActivity(), contentType);
            recyclerView.setAdapter(adapter);
            adapter.setItems(result);
            adapter.setForceDefault(true);
        } else {

            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new SearchFeedAdapter(this, this.getInterestsListName(), getActivity());
            recyclerView.setAdapter(adapter);
            adapter.setItems(result);
            adapter.setForceDefault(true);
        }
    }

    /**
     * Empty hook; onViewCreated and onTextChanged both call it before rebuilding the list.
     */
    public void setupListeners() {

    }

    /**
     * The argument is not read; the span comes from the field, so type 9 gets 2 columns and
     * everything else 1.
     */
    public void setupRecyclerView(int contentType) {

        int spanCount;
        if (this.contentType == 9) {
            spanCount = 2;
        } else {
            spanCount = 1;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);

        setupAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (getActivity() instanceof SearchActivity) {
                    SearchActivity.hideKeyboard(getActivity());
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls after
                // hiding the keyboard.
                return false;
            }
        });

        // The cast needs a GridLayoutManager, which setupRecyclerView installs just above.
        endlessScrollListener = new EndlessScrollListener((GridLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                String append_str = "Page no:: " + page + " totalCount " + totalItemsCount;

                List<String> morekeys = new ArrayList<>();

                // With a provider, page ids come from its data store; otherwise from the feed
                // model unless it reports its last page, in which case morekeys stays empty but a
                // task is still started.
                if (dataProvider != null) {
                    morekeys = dataProvider.getDataStore().getPageIds(page);
                } else {
                    if (feedManager.getDataModel().isLastPage() == false) {
                        morekeys = feedManager.getDataModel().getPageIds(page);
                    }
                }

                // The loaded page comes back through onResultsLoaded, which appends it once
                // loadState is LOADED.
                new ResultsLoaderTask(MyInterestsFragment.this, morekeys).executeOnExecutor(RequestExecutor.defaultPool);
                Log.d("EndlessScrollListener", append_str);
            }
        };

        recyclerView.addOnScrollListener(endlessScrollListener);
    }

    /**
     * Defers the scroll until the next layout pass, so it works even if the list has not laid out
     * its items yet.
     */
    public void scrollToPosition(final int position) {

        if (recyclerView == null) return;

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Wait until layout to call scrollToPosition()
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it fire only once per scrollToPosition call.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(position);
                    ((GridLayoutManager) recyclerView.getLayoutManager()).requestLayout();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener added by registerDataListener so the model stops calling into a
        // fragment without views.
        feedManager.removeListener(dataListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A pending reload after a follow change runs once here; then the model refreshes, and if its
     * cache has expired a second ItemsLoadTask starts, so both can run in one onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null && needsReload) {
            needsReload = false;
            new ItemsLoadTask(this, 1).executeOnExecutor(RequestExecutor.defaultPool);
        }
        feedManager.refresh();
        if (feedManager.isCacheExpired()) {
            new ItemsLoadTask(this, 0, false).executeOnExecutor(RequestExecutor.defaultPool);
        }
    }

    /**
     * After 100 ms, if the fragment became visible, sends the screen view and consumes any pending
     * reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        final boolean doVisible = isVisibleToUser;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (doVisible) {
                    sendScreenAnalytics();

                    if (adapter != null && needsReload) {
                        needsReload = false;
                        // Clearing loadState makes the reload's result replace the list instead of
                        // being appended.
                        loadState = null;
                        new ItemsLoadTask(MyInterestsFragment.this, 1).executeOnExecutor(RequestExecutor.defaultPool);
                    }
                }
            }
        }, 100);
    }

    /**
     * Opens SearchActivity with -1 and logs the search-button tap with the fragment's referrer.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_search_buttom_wrapper) {
            SearchActivity.start(getActivity(), language , -1);
            Analytics.getInstance().track(AnalyticsEvents.tapEvent(AnalyticsEvents.SEARCH_BUTTON_TAP, null, referrer, language));
        }
    }

    /**
     * Expects adapter to exist, which setupRecyclerView in onViewCreated ensures. Non-empty text
     * disables pull-to-refresh so it does not compete with results; empty text re-enables it.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (charSequence.length() > 0) {
            if (swipeLayout != null) swipeLayout.setEnabled(false);
            resultsShown = false;
        } else {
            if (swipeLayout != null) swipeLayout.setEnabled(true);

            // adapter.getItemViewType(0) is read as a row type: 20, 6 and 17 rebuild the list with initial
            // items, 18 rebuilds empty, others keep the current list.
            if (adapter.getItemViewType(0) == 20 || adapter.getItemViewType(0) == 6
                    || adapter.getItemViewType(0) == 17) {
                setupListeners();
                // The argument is ignored; the adapter and layout are rebuilt from contentType,
                // then reset to the initial items.
                setupRecyclerView(0);
                adapter.setItems(getInitialItems());
            } else if (adapter.getItemViewType(0) == 18) {
                // Rebuilds the adapter and layout for the current contentType, then clears the
                // list with an empty one.
                setupAdapter();
                setupRecyclerView(adapter.getItemViewType(0));
                adapter.setItems(new ArrayList<Object>());
            } else {
                adapter.getItemViewType(0);
            }
        }
    }

    /**
     * Merges a loaded page into the list; the content type picks which of three rules applies.
     */
    @Override
    public void onResultsLoaded(List<Object> posts) {

        // Search types: nothing happens without a dataProvider, as the pages come from it.
        if (contentType == 3 || contentType == 2 || contentType == 4 || contentType == 15
                || contentType == 17 || contentType == 18 || contentType == 20) {

            if (getActivity() == null || dataProvider == null) return;

            // After the first delivery, non-empty pages are appended: a first page of 10 replaces
            // the list and sets LOADED, and a second page of 10 makes 20 rows.
            if (loadState == AppConstants.FeedState.LOADED) { // --- Add more
                if (posts.isEmpty()) return;
                adapter.addItems(posts);

            } else {
                // First delivery after a reset: stop the spinner, switch to the default row style
                // and restart paging.
                setRefreshing(false);
                if (getActivity() == null) return;

                adapter.setForceDefault(true);
                resultsShown = true;
                loadState = AppConstants.FeedState.LOADED;
                endlessScrollListener.reset();

                List<Object> results = new ArrayList<>();

                if (ListUtils.isNotEmpty(posts)) {
                    results.addAll(posts);
                } else {
                    // An empty first page resets the state so the next delivery replaces the list
                    // again, and drops any pending reload.
                    loadState = null;
                    needsReload = false;
                    resultsShown = false;
                }

                adapter.setItems(results);
                recyclerView.invalidate();
            }

        } else if (contentType == 9 || contentType == 12 || contentType == 10) {
            if (getActivity() == null) return;

            if (loadState == AppConstants.FeedState.LOADED) { // --- Add more
                if (posts.isEmpty()) return;
                adapter.addItems(posts);

            } else {
                setRefreshing(false);
                if (getActivity() == null) return;
                adapter.setForceDefault(false);
                resultsShown = true;
                loadState = AppConstants.FeedState.LOADED;
                endlessScrollListener.reset();

                adapter.setItems(posts);
            }
        } else {

            // Any other type ignores the loaded posts and resets the list to getInitialItems.
            if (getActivity() == null) return;

            endlessScrollListener.reset();
            adapter.setForceDefault(false);
            resultsShown = true;

            adapter.setItems(getInitialItems());
            endlessScrollListener.reset();

        }
    }

    /**
     * bindViews must precede the theme, list and header steps because they use the views it finds;
     * loadInitialData runs last, once the adapter exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupListeners();
        bindViews(view);
        setDefaultUserIcon();
        applyTheme();
        setupRecyclerView(contentType);
        setHeaderTitle();
        loadInitialData();
    }

    /**
     * Empty hook, called after the list is built.
     */
    public void loadInitialData() {}

    // Mark: - Progress

    @Override
    public void setRefreshing(boolean refreshing) {
        // Does nothing before bindViews has found the swipe layout.
        if (swipeLayout == null) return;

        if (refreshing) {
            swipeLayout.setRefreshing(true);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Hides the keyboard when inside SearchActivity, opens the topic screen and logs the tap with
     * this list's screen name.
     */
    public void openTopic(BaseFeedItem model, AppCompatActivity activity) {

        if (activity != null && activity instanceof SearchActivity) {
            SearchActivity.hideKeyboard(activity);
        }

        TopicActivity.start(activity, model, true, "topic");
        Analytics.getInstance().track(AnalyticsEvents.buildTopicTapParams(model.getName(), getInterestsListName(), language));
    }

    /**
     * Logs "add_" + type + "_tap" and opens SearchActivity on a tab mapped to the type;
     * "followedPeople" opens tab 2, a different number from the one onLoaded passes. Unknown types
     * only log.
     */
    @Override
    public void onFailed(String type) {
        if (type == null) return;
        String referrer = "add_" + type + "_tap";
        Analytics.getInstance().track(AnalyticsEvents.tapEvent(referrer, null, type, language));

        switch (type) {
            case "followedTopics":
                SearchActivity.startWithTab(getActivity(), language, -1, 0);
                break;

            case "followedPeople":
                SearchActivity.startWithTab(getActivity(), language, -1, 2);
                break;

            case "followedSources":
                SearchActivity.startWithTab(getActivity(), language, -1, 1);
                break;

            case "followedMagazines":
                SearchActivity.startWithTab(getActivity(), language, -1, 3);
                break;
        }
    }

    public String buildSuggestionsUrl(String keyword) {
        Settings settings = SettingsModel.getInstance().getSettings();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ApiConfig.SCHEME)
                .authority(ApiConfig.AUTHORITY)
                .appendQueryParameter("l", language)
                .appendQueryParameter("g", settings.getCountryName());

        builder.appendPath("api")
                .appendPath("v2");

        // Types 2, 20, 15, 17 and 18 all end up on the same topics path.
        if (contentType == 2 || contentType == 20) {
            builder.appendPath("topics");
        }

        if (contentType == 15 || contentType == 17
                || contentType == 18) {
            builder.appendPath("topics");
        }

        if (contentType == 3) {
            builder.appendPath("sources");
        }

        if (contentType == 4) {
            builder.appendPath("authors");
        }

        if (contentType == 5) {
            builder.appendPath("magazines");
        }

        builder.appendPath("suggestions")
                .appendQueryParameter("q", keyword)
                .appendQueryParameter("c", "7");

        Uri uri = builder.build();
        return uri.toString();
    }

    /**
     * Hides the keyboard, records the tapped value as a recent search, then opens a screen chosen
     * by the value's runtime type.
     */
    @Override
    public void onResult(Object value, String key) {
        if (getActivity() != null && getActivity() instanceof SearchActivity) {
            SearchActivity.hideKeyboard(getActivity());
        }
        RecentTopicSearches.getInstance(language).onTopicAdded(value, false);

        if (value instanceof BaseFeedItem) {
            BaseFeedItem model = (BaseFeedItem) value;

            // Groups open the tabbed screen through the fragment's startActivityForResult with
            // request code 2578, so the result returns to this fragment.
            if (model.isGroup()) {
                Intent intent = new Intent(getActivity(), TopicsSourcesTabbedActivity.class);
                intent.putExtra("isFromSource", false);
                intent.putExtra("tabPosition", TopicsSourcesTabbedActivity.startTabPosition);
                intent.putExtra("lang", language);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("isFromGroup", true);
                JSONObject jsonObject = TopicMapper.topicToJson(model);
                intent.putExtra("topic", jsonObject.toString());
                startActivityForResult(intent, 2578);
                Analytics.getInstance().track(AnalyticsEvents.buildGroupItemTapParams(model.getName(), key, language));
            } else if (model.isTopic() || model.isCategory()) {
                // Type 18 opens the topic in "topicvideos" mode; type 17 opens it and closes the
                // host activity; others open it normally.
                if (contentType == 18) {
                    Analytics.getInstance().track(AnalyticsEvents.topicVideosTapEvent(model.getName(), key, language));
                    TopicActivity.start(getActivity(), model, true, "topicvideos");
                } else if (contentType == 17) {
                    Analytics.getInstance().track(AnalyticsEvents.tabTopicTapEvent(model.getName(), key, language));
                    TopicActivity.start(getActivity(), model, true, "topic");
                    getActivity().finish();
                } else {
                    TopicActivity.start(getActivity(), model, true, "topic");
                    Analytics.getInstance().track(AnalyticsEvents.buildTopicTapParams(model.getName(), key, language));
                }
            } else if (model.isSource()) {
                SourceActivity.start(getActivity(), SourceMapper.topicToSource(model), false);
                Analytics.getInstance().track(AnalyticsEvents.buildSourceTapParams(model.getName(), key, language));
            }
        } else if (value instanceof ArticlePost) {
            ArticlePost model = (ArticlePost) value;
            MagazineDetailActivity.launch(getActivity(), model.getId());
            Analytics.getInstance().track(AnalyticsEvents.magazineTapEvent(AnalyticsEvents.MAGAZINE_TAP, model, key, language));
        } else if (value instanceof UserProfile) {
            UserProfile model =(UserProfile) value;
            // Passes whether the feed model lists this user id as followed, so the profile screen
            // starts in the matching state.
            boolean isFollowed = feedManager.isTopicFollowed(model.getUserId());
            FriendsActivity.start(getActivity(), model.getUserId(), isFollowed);
            Analytics.getInstance().track(AnalyticsEvents.userTapEvent(AnalyticsEvents.AUTHOR_TAP, key, model.getUserId()));
        } else if (value instanceof Tab) {
            Tab model = (Tab) value;
            // equalsIgnoreCase lets "Local" or "LOCAL" match too; getType must not be null.
            if (model.getType().equalsIgnoreCase("local") ){
                LocationActivity.launch(getActivity(), false);
                getActivity().finish();
            } else {
                if (model.getType().equalsIgnoreCase("city")) { // --- City icon clicked.
                    // City tabs are turned into a minimal item holding only the tab's id and
                    // localized title, then opened as a city feed with request code 7999.
                    BaseFeedItem model1 = new BaseFeedItem();
                    model1.setId(model.getId());
                    model1.setName(model.getTitle(getContext()));
                    Intent intent = TopicActivity.createIntent(getActivity(), model1, true, "topic", false, 7999, false, null);
                    intent.putExtra("isCityFeed", true);
                    getActivity().startActivityForResult(intent, 7999);
                    getActivity().finish();
                } else {
                    BaseFeedItem model1 = new BaseFeedItem();
                    model1.setId(model.getId());
                    model1.setName(model.getTitle(getContext()));
                    Analytics.getInstance().track(AnalyticsEvents.tabTopicTapEvent(model1.getName(), key, language));
                    TopicActivity.start(getActivity(), model1, true, "topic");
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onRemoved(String type) {
        // Removal uses the same analytics and navigation as onFailed.
        onFailed(type);
    }

    private void handleSearchResponse(final String body, final String keyword) {

        // Parsing and adapter updates are posted to the UI thread; getActivity() must not be null here or
        // this throws.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (TextUtils.isEmpty(body)) return;

                    // The payload sits under "d"; a body without it leaves the list unchanged.
                    JSONObject jsonDict = new JSONObject(body);

                    if (jsonDict.has("d")) {

                        JSONObject dataObj = jsonDict.getJSONObject("d");
                        List<Object> posts = new ArrayList<>();

                        if (contentType == 3) {

                            // Source results arrive in the topic list "tpL" and are converted from
                            // topics to sources.
                            JSONArray tpL = dataObj != null && dataObj.has("tpL") ? dataObj.getJSONArray("tpL") : null;

                            if (tpL != null && tpL.length() > 0) {
                                List<BaseFeedItem> topicList = ItemMapper.itemsToTopics(ItemMapper.parseItems(tpL));
                                List<FeedItem> sourceList = SourceMapper.topicsToSources(topicList);
                                posts.addAll(sourceList);
                            }

                        } else if (contentType == 4) {

                            JSONArray aL = dataObj != null && dataObj.has("aL") ? dataObj.getJSONArray("aL") : null;

                            if (aL != null && aL.length() > 0) {
                                UserDataMapper mapper = new UserDataMapper();
                                // Author results come from "aL"; the current user's profile is
                                // loaded so that authors they already follow can be skipped.
                                List<UserProfile> userList = ItemConverter.parseList(aL);

                                List<String> followedList = new ArrayList<>();
                                List<String> followedIds = new ArrayList<>();
                                List<UserProfile> usersData = mapper.loadUsers(Arrays.asList(SessionManager.getInstance().getUser().getProfileId()));

                                if (ListUtils.isNotEmpty(usersData)) {
                                    UserProfile userProfile = usersData.get(0);
                                    followedList = userProfile.getFollowing();
                                    followedIds = userProfile.getFollowedIds();
                                }

                                List<UserProfile> filteredList = new ArrayList<>();
                                for (UserProfile user : userList) {
                                    // With results u1, u2 and u3 and followed ids containing u2,
                                    // only u1 and u3 are shown, while the analytics event below
                                    // still reports 3.
                                    if (ListUtils.isNotEmpty(followedIds) && followedIds.contains(user.getUserId())) continue;
                                    filteredList.add(user);
                                }

                                Analytics.getInstance().track(AnalyticsEvents.buildSearchSuccessParams(null, keyword, userList.size()));

                                posts.addAll(filteredList);
                            }

                        } else if (contentType == 5) {
                            // Magazine results are read from "mzL".
                            JSONArray mzL = dataObj != null && dataObj.has("mzL") ? dataObj.getJSONArray("mzL") : null;
                            if (mzL != null && mzL.length() > 0) {
                                posts.addAll(PostConverter.parsePosts(mzL));
                            }

                        } else if (contentType == 2 || contentType == 15
                                || contentType == 20 || contentType == 17 || contentType == 18) {
                            // All topic-based types read "tpL" and show the parsed topics
                            // directly.
                            JSONArray tpL = dataObj != null && dataObj.has("tpL") ? dataObj.getJSONArray("tpL") : null;

                            if (tpL != null && tpL.length() > 0) {
                                List<BaseFeedItem> topicList = ItemMapper.itemsToTopics(ItemMapper.parseItems(tpL));

                                posts.addAll(topicList);
                            }
                        }

                        // An empty result keeps the previous list on screen instead of clearing
                        // it.
                        if (ListUtils.isNotEmpty(posts)) {
                            displayResults(posts);
                        }
                    }

                } catch (Exception err) {
                    // Parse errors are printed and swallowed, leaving the list as it was.
                    err.printStackTrace();
                }

            }
        });
    }
}
