/*
 * Shows a grid of sources inside a parent fragment, with a search box that asks the server for
 * matching sources. The adapter and scroll listener are built lazily the first time the page
 * becomes visible with a view. Card taps and follow or unfollow actions come back through
 * OnCardClickListener and go on to SourceActivity, SourcesInterestsModel and Analytics. Typing is
 * debounced by a Timer that builds a sourcesuggestions URL from the current Settings and, on a 200
 * response, replaces the adapter's content, while clearing the box restores the full list. The
 * parent fragment is cast to SourcesVisibilityCallback and told when the grid is loaded and
 * visible, and SettingsModel night-mode changes retheme the view.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.SourceActivity;
import com.pelneto.adapters.SourcesCardsAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.EventUtils;
import com.pelneto.api.URLPatterns;
import com.pelneto.data.AppConstants;
import com.pelneto.data.Settings;
import com.pelneto.data.PelnetoSource;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.converters.PelnetoSourceConverter;
import com.pelneto.data.converters.PelnetoTopicConverter;
import com.pelneto.downloader.AsyncResponse;
import com.pelneto.downloader.listeners.ResponseListener;
import com.pelneto.listeners.MyScrollListener;
import com.pelneto.listeners.OnCardClickListener;
import com.pelneto.listeners.SettingsListener;
import com.pelneto.model.DeviceModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.SourcesInterestsModel;
import com.pelneto.network.NetworkManager;
import com.pelneto.network.PelnetoResponse;
import com.pelneto.utils.ToastUtils;
import com.pelneto.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SourcesTilesFragment extends Fragment implements OnCardClickListener {

    /**
     * Mirrors the last setUserVisibleHint value and is read by addAnalyticsLoadEvent, so onStart
     * only reports visibility while the page is shown.
     */
    boolean isVisibleToUser = false;
    /**
     * Reset to 0 in onViewCreated and handed to the SourcesCardsAdapter constructor; nothing in
     * this class changes it otherwise.
     */
    int page;
    private SourcesCardsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private SearchView search;
    /**
     * Set in onCreate from the parent fragment; casting a null parent gives null without an
     * exception, which addAnalyticsLoadEvent guards against.
     */
    SourcesVisibilityCallback sourcesVisibilityCallback;
    private LinearLayout search_container;
    /**
     * When the query field loses focus, the SearchView is kept expanded rather than collapsing
     * back to its icon.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                search.setIconifiedByDefault(false);
            }
        }
    };
    /**
     * Stays null until the delayed visibility runnable finds an adapter, so addAnalyticsLoadEvent
     * does nothing before the grid has been built.
     */
    AppConstants.FeedState feedState;
    /**
     * Reset to true in onViewCreated, so a recreated view gets its own adapter and scroll listener
     * on the next visible hint.
     */
    private boolean isFirstLoad = true;
    /**
     * A cancelled Timer cannot schedule again, so onQueryTextChange creates a new one for each
     * non-empty query.
     */
    private Timer timer = new Timer();

    /**
     * A failed cast is rethrown as a ClassCastException carrying the fragment's string form in the
     * message.
     */
    public void onAttachFragment(Fragment fragment) {
        try {
            sourcesVisibilityCallback = (SourcesVisibilityCallback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement OnPlayerSelectionSetListener");
        }
    }

    public SourcesCardsAdapter getAdapter() {
        return mAdapter;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the callback is in place before setUserVisibleHint can
        // fire the load event.
        onAttachFragment(getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_sources_tiles, container, false);

        search_container = (LinearLayout) view.findViewById(R.id.search_container);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.sources_recycler_view);
        search = (SearchView) view.findViewById(R.id.search_view);
        progressBar = (ProgressBar) view.findViewById(R.id.tab_progress);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        isFirstLoad = true;
        initSearchView();
        themeLayout();
        // The listener is added here and removed in onDestroyView, once per view.
        SettingsModel.getInstance().addListener(settingsListener);
        // For languages other than English the search bar is hidden and the recycler's padding is
        // cleared, so the grid starts at the top.
        if (!SettingsModel.getInstance().getSettings().getLanguage().equalsIgnoreCase("en")) {
            search_container.setVisibility(View.GONE);
            mRecyclerView.setPadding(0, 0, 0, 0);
        }
        search.setQueryHint(Application.getContext().getString(R.string.search_sources));
        search.setIconifiedByDefault(false);
        search.setOnQueryTextFocusChangeListener(focusChangeListener);
        search.setOnQueryTextListener(queryListener);
        // Tablets get a five-column grid and phones a three-column grid.
        if (DeviceModel.getInstance().isTablet())
            mStaggeredLayoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
        else
            mStaggeredLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
        getArguments().getString("type");
        page = 0;
    }

    public void hideSoftKeyboard() {
        // Both checks are needed: the keyboard is hidden through the focused view's window token,
        // so there is nothing to use without one.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d("UserVisibleHint Source ", "" + isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;
        // setUserVisibleHint can arrive before onCreateView, when search is still null.
        if (search != null) {
            hideSoftKeyboard();
            search.setIconifiedByDefault(false);
        }

        // Deferred by 10 ms on the calling thread's Looper. The runnable reads the final
        // parameter, not the field, so it reflects this call's visibility. The load event is still
        // gated on the field inside addAnalyticsLoadEvent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The adapter and scroll listener are created once per view, on the first time
                // the page becomes visible with it. Later visibility changes reuse them.
                if (isVisibleToUser && isFirstLoad && mRecyclerView != null) {
                    isFirstLoad = false;
                    mRecyclerView.addOnScrollListener(new MyScrollListener(getActivity()) {
                        @Override
                        public void onMoved(int distance) {
                            // Moves under 50 px leave the search bar in place; larger ones shift
                            // it up by the full distance, so 120 moves it to -120.
                            if (distance < 50) {
                                search_container.setTranslationY(0);
                            } else {
                                search_container.setTranslationY(-distance);
                            }

                        }
                    });

                    // Built with this fragment and the current page, then attached to the
                    // recycler.
                    mAdapter = new SourcesCardsAdapter(SourcesTilesFragment.this, true, page);
                    mRecyclerView.setAdapter(mAdapter);
                }
                // Runs on every hint, hidden or not, once the adapter exists.
                if (mAdapter != null) {
                    feedState = AppConstants.FeedState.LOADED;
                    addAnalyticsLoadEvent();
                }
            }
        }, 10);
    }

    /**
     * Reloads the adapter's list, redraws it and scrolls back to the first tile; does nothing
     * before the first visible load.
     */
    public void updateSources() {

        if (mAdapter != null) {
            mAdapter.updateSources();
            dataSetChanged(mAdapter);
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    public void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    protected void initSearchView() {
        // Reaches into the SearchView's own text field and plate by id: 15 px top padding, 14sp
        // text, and a transparent plate background.
        EditText searchText = (EditText) search.findViewById(R.id.search_src_text);
        searchText.setGravity(Gravity.CENTER_VERTICAL);
        searchText.setPadding(0, 15, 0, 0);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        View v = search.findViewById(R.id.search_plate);
        v.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.transparent));
    }

    @Override
    public void onCardClick(int position, View v) {
        // position indexes the adapter's current list, which may hold search results rather than
        // the full list.
        PelnetoSource pelnetoSource = mAdapter.getItem(position);
        SourceActivity.startActivityForResult(getActivity(), pelnetoSource, false, "source");

        Analytics.getInstance().addEvent(EventUtils.getSourceSuggestionEvent(pelnetoSource.getSourceId()));

    }

    /**
     * A full refresh notification, used both by updateSources and when the search box is cleared.
     */
    protected void dataSetChanged(RecyclerView.Adapter adapter) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the parent fragment, which onAttachFragment casts it to.
     */
    public interface SourcesVisibilityCallback {
        void setSourcesGridUserVisibility();
    }

    @Override
    public void onFollowed(int position) {

        // Offline, only a toast is shown: no follow request and no analytics event. Online, the
        // event is logged before the follow request.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            ToastUtils.showToast(Application.getContext().getString(R.string.Network_not_available));
        } else {
            String userId = Utils.getDeviceId(Application.getContext());
            PelnetoSource pelnetoSource = mAdapter.getItem(position);

            Analytics.getInstance().addEvent(EventUtils.getFollowSourceEvent(pelnetoSource.getSourceId(), EventUtils.ViewNames.sourceGrid.getValue()));

            // The interests model is fetched for this device id and the current language.
            SourcesInterestsModel.getInstance(userId, SettingsModel.getInstance().getSettings().getLanguage())
                    .followSource(pelnetoSource);
        }

    }

    @Override
    public void onUnFollowed(int position) {
        // Same offline handling as onFollowed, but here the unfollow request is sent before the
        // analytics event.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            ToastUtils.showToast(Application.getContext().getString(R.string.Network_not_available));
        } else {
            String userId = Utils.getDeviceId(Application.getContext());
            PelnetoSource pelnetoSource = mAdapter.getItem(position);
            SourcesInterestsModel.getInstance(userId, SettingsModel.getInstance().getSettings().getLanguage())
                    .unFollowSources(pelnetoSource);

            Analytics.getInstance().addEvent(EventUtils.getUnFollowSourceEvent(pelnetoSource.getSourceId(), EventUtils.ViewNames.sourceGrid.getValue()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Repeats the visibility report when the fragment starts again, subject to the checks in
        // addAnalyticsLoadEvent.
        addAnalyticsLoadEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addListener in onViewCreated, so SettingsModel stops calling themeLayout on a
        // view that no longer exists.
        SettingsModel.getInstance().removeListener(settingsListener);
    }

    private void addAnalyticsLoadEvent() {
        // All three are required: a built grid, a visible page, and a parent that implements the
        // callback.
        if (feedState != null && isVisibleToUser && sourcesVisibilityCallback != null) {
            sourcesVisibilityCallback.setSourcesGridUserVisibility();
        }
    }

    public void themeLayout() {
        // Starts from the light colors and drawable; night mode overrides both colors and the
        // search background.
        boolean isNightMode = SettingsModel.getInstance().getSettings().isNightMode();
        int color = ContextCompat.getColor(Application.getContext(), R.color.colorGrayWhite);
        int search_bg = ContextCompat.getColor(Application.getContext(), R.color.colorWhite);
        search.setBackgroundResource(R.drawable.rounded_stroke_white_shape);
        if (isNightMode) {
            color = ContextCompat.getColor(Application.getContext(), R.color.colorBlack);
            search_bg = ContextCompat.getColor(Application.getContext(), R.color.colorBlackSearch);
            search.setBackgroundResource(R.drawable.rounded_stroke_black);
        }

        search_container.setBackgroundColor(search_bg);
        mRecyclerView.setBackgroundColor(color);
    }

    /**
     * Only the night-mode change does anything; every other settings callback is left empty.
     */
    private SettingsListener settingsListener = new SettingsListener() {

        @Override
        public void onSettingsUpdated() {

        }

        @Override
        public void onCountryChanged(boolean isChanged) {

        }

        @Override
        public void onCityChanged(boolean isChanged) {

        }

        @Override
        public void onStateChanged(boolean isChanged) {

        }

        @Override
        public void onFeedStyleChanged(boolean isChanged) {

        }

        @Override
        public void onLanguageChanged(boolean isChanged) {

        }

        @Override
        public void onNightModeChanged(boolean isChanged) {
            // Skips the retheme before the view has been created.
            if (mRecyclerView != null) {
                themeLayout();
            }
        }
    };
    private void loadSearchList(final String json) {
        // The response arrives off the UI thread, so adapter updates are posted back to it.
        // getActivity() returns null once the fragment is detached, so a late response is dropped.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects a body shaped like {"data":{"topics":[...]}}; a missing key or bad
                    // JSON throws, and the exception is printed and ignored.
                    JSONObject jsonRootObject = new JSONObject(json);
                    JSONObject jsonObject = jsonRootObject.getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("topics");
                    // An empty topics array leaves the current tiles unchanged instead of clearing
                    // them.
                    if (jsonArray.length() > 0) {
                        List<PelnetoTopic> topics = PelnetoTopicConverter.getFromJsonArray(jsonArray);
                        // Topics are converted to topic objects first, then flattened into the
                        // sources that replace the adapter's content.
                        List<PelnetoSource> sources = PelnetoSourceConverter.getPelnetoSources(topics);
                        mAdapter.updateAdapter(sources);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets the SearchView run its default submit handling.
            search.setIconifiedByDefault(false);
            Analytics.getInstance().addEvent(EventUtils.getSourceSearchSubmitEvent(query));
            return false;
        }

        @Override
        public boolean onQueryTextChange(final String newText) {
            // Cancelled first so a suggestion request still pending from an earlier keystroke
            // never runs, including when the box is cleared.
            timer.cancel();
            // Before the first visible load there is no adapter, so text changes are ignored.
            if (mAdapter != null) {
                if (!TextUtils.isEmpty(newText)) {
                    // Debounce: query suggestions only after typing pauses
                    timer = new Timer();
                    // The task runs on the Timer's background thread after 500 ms, which is why
                    // loadSearchList posts its work to the UI thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Settings settings = SettingsModel.getInstance().getSettings();
                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme(URLPatterns.SCHEMA)
                                    .authority(URLPatterns.HOSTNAME);
                            builder.appendPath("api").appendPath("sourcesuggestions");
                            builder.appendQueryParameter("query", newText);
                            // Asks for at most 12 suggestions, scoped to the user's country and
                            // language edition.
                            builder.appendQueryParameter("count", "12")
                                    .appendQueryParameter("geo", settings.getCountry())
                                    .appendQueryParameter("langEdition", settings.getLanguage());
                            // English editions are narrowed by city, the others by state id.
                            if (settings.getLanguage().equalsIgnoreCase("en"))
                                builder.appendQueryParameter("city", settings.getCity());
                            else
                                builder.appendQueryParameter("state", settings.getStateId());

                            if (settings.getLanguage().equalsIgnoreCase("en"))
                                builder.appendQueryParameter("city", settings.getCity());
                            else
                                builder.appendQueryParameter("state", settings.getStateId());

                            String url = builder.build().toString();


                            // Only 200 responses are used; other codes are dropped without any
                            // message to the user.
                            AsyncResponse asycn = new AsyncResponse(new ResponseListener() {
                                @Override
                                public void onResponseReceived(PelnetoResponse myResponse) {
                                    final int responseCode = myResponse.getResponseCode();
                                    if (responseCode == 200) {
                                        loadSearchList(myResponse.getBody());
                                    }
                                }
                            });
                            // The URL and method are passed as the task's arguments.
                            asycn.execute(url, "GET");
                        }
                    }, 500);
                    // true marks a non-empty query as handled.
                    return true;
                } else {
                    // Empty text restores the full source list and logs a search click event.
                    mAdapter.updateSources();
                    dataSetChanged(mAdapter);
                    search.setIconifiedByDefault(false);
                    Analytics.getInstance().addEvent(EventUtils.getSourceSearchClickEvent());
                }
            }

            return false;
        }
    };

}
