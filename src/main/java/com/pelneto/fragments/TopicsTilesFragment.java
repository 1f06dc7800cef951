/*
 * Shows topic tiles in a staggered grid with a search box above it. Typing is debounced into
 * suggestion requests that replace the grid's contents, and submitting opens a topic screen for
 * the typed text. The parent fragment is bound as a visibility callback in onCreate and views are
 * found in onCreateView. onViewCreated configures search, theme and layout manager, but the
 * adapter is only built later, on the first visible setUserVisibleHint. Card clicks, follows and
 * unfollows come back from the adapter by position, and a settings listener re-themes the views
 * when night mode changes.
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
import com.pelneto.activities.TopicActivity;
import com.pelneto.adapters.TopicsCardsAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.EventUtils;
import com.pelneto.api.URLPatterns;
import com.pelneto.data.AppConstants;
import com.pelneto.data.Settings;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.converters.PelnetoTopicConverter;
import com.pelneto.downloader.AsyncResponse;
import com.pelneto.downloader.listeners.ResponseListener;
import com.pelneto.listeners.MyScrollListener;
import com.pelneto.listeners.OnCardClickListener;
import com.pelneto.listeners.SettingsListener;
import com.pelneto.model.DeviceModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.TopicInterestsModel;
import com.pelneto.network.NetworkManager;
import com.pelneto.network.PelnetoResponse;
import com.pelneto.utils.ToastUtils;
import com.pelneto.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter's card callbacks arrive here with a position that is resolved through
 * mAdapter.getItem, so they depend on the adapter having been created by the deferred task in
 * setUserVisibleHint.
 */
public class TopicsTilesFragment extends Fragment implements OnCardClickListener {

    private RecyclerView mRecyclerView;

    private TopicsCardsAdapter mAdapter;

    /**
     * Bound from the parent fragment in onCreate and used only by addAnalyticsLoadEvent.
     */
    TopicsVisibilityCallback topicsVisibilityCallback;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    /**
     * Handed to the adapter constructor; it is reset to 0 in onViewCreated and not changed
     * anywhere else in this class.
     */
    int page;
    /**
     * Remains null until the deferred visibility task finds an adapter, and addAnalyticsLoadEvent
     * does nothing while it is null.
     */
    AppConstants.FeedState feedState;
    boolean isVisibleToUser = false;

    /**
     * The parent must implement TopicsVisibilityCallback or a ClassCastException is rethrown with
     * the parent's description. A null parent casts to null without throwing and leaves the
     * callback unset.
     */
    public void onAttachFragment(Fragment parentFragment) {
        try {
            topicsVisibilityCallback = (TopicsVisibilityCallback) parentFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(parentFragment.toString() + " must implement OnPlayerSelectionSetListener");
        }
    }

    public TopicsCardsAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onAttachFragment(getParentFragment());
    }

    /**
     * Clearing iconified-by-default again on focus loss keeps the search field expanded instead of
     * collapsing to an icon.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                search.setIconifiedByDefault(false);
            }
        }
    };
    private SearchView search;
    private LinearLayout search_container;
    private ProgressBar progressBar;
    /**
     * True until the adapter is created; onViewCreated sets it back to true so a recreated view
     * gets a fresh adapter and scroll listener.
     */
    private boolean isFirstLoad = true;
    /**
     * Holds the pending debounce task. A cancelled Timer cannot schedule again, which is why the
     * typing branch replaces it with a new one.
     */
    private Timer timer = new Timer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topics, container, false);
        search_container=(LinearLayout) view.findViewById(R.id.search_container);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rvTopicsList);
        search = (SearchView) view.findViewById(R.id.srcTopicSearch);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        return view;
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false for a blank query leaves the submit unhandled, so SearchView applies
            // its default behaviour; a non-blank query returns true.
            boolean isSubmit = false;
            query = query.trim();
            if (!TextUtils.isEmpty(query)) {
                Analytics.getInstance().addEvent(EventUtils.getTopicSearchSubmitEvent(query));
                search.setIconifiedByDefault(false);
                // For example "world cup" becomes a search topic whose id is world_cup, which is
                // then opened in TopicActivity.
                PelnetoTopic searchTopic = getSearchTopic(query);
                TopicActivity.startActivityForResult(getActivity(), searchTopic, true, "topic");
                isSubmit = true;
            }

            return isSubmit;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            boolean isListReset = false;
            final String searchText = query.trim();
            // Every keystroke cancels the pending request, so only text left unchanged for 500 ms
            // is ever sent.
            timer.cancel();
            if(mAdapter!=null) {

                // An empty box restores the adapter's default topics and refreshes the whole grid
                // instead of requesting suggestions.
                if (TextUtils.isEmpty(searchText) || searchText.length() < 0) {
                    timer.cancel();
                    mAdapter.updateTopics();
                    dataSetChanged(mAdapter);
                    search.setIconifiedByDefault(false);
                    Analytics.getInstance().addEvent(EventUtils.getTopicSearchClickEvent());
                    isListReset = true;
                } else {
                    // Debounce suggestion requests while the user is typing
                    timer.cancel();
                    // Trace: typing "a" and then "b" within 500 ms cancels the task for "a" and
                    // schedules one for "ab", so a single request is sent for "ab".
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Settings settings = SettingsModel.getInstance().getSettings();
                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme(URLPatterns.SCHEMA).authority(URLPatterns.HOSTNAME);
                            builder.appendPath("api").appendPath("topicsuggestions");
                            builder.appendQueryParameter("query", searchText );
                            // Asks for up to 12 suggestions for the current country and language.
                            // English adds the city, and any other language adds the state id
                            // instead.
                            builder.appendQueryParameter("count", "12").appendQueryParameter("geo", settings.getCountry()).appendQueryParameter("langEdition", settings.getLanguage());

                            if(settings.getLanguage().equalsIgnoreCase("en")){
                                builder.appendQueryParameter("city", settings.getCity());
                            }else{
                                builder.appendQueryParameter("state", settings.getStateId());
                            }
                            String requestUrl = builder.build().toString();
                            new AsyncResponse(new ResponseListener() {
                                @Override
                                public void onResponseReceived(PelnetoResponse myResponse) {
                                    // The response is used only when the status is 200 and the box
                                    // still holds text, so a reply that arrives after the user
                                    // cleared the box does not replace the restored default list.
                                    if (myResponse.getResponseCode() == 200 && !TextUtils.isEmpty(search.getQuery().toString())) {
                                        loadSearchList(myResponse.getBody(), searchText);
                                    }
                                }
                            }).execute(requestUrl, "GET");
                        }
                    }, 500);

                }
            }


            return isListReset;
        }
    };

    /**
     * Reads the array at data.topics. An empty array leaves the grid as it is, and any parse or
     * conversion error is printed and swallowed.
     */
    private void loadSearchList(final String json, final String searchText) {
        // getActivity() is null once the fragment is detached, so a late response after detaching
        // is dropped here.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Posting to the UI thread means the adapter is changed there, whatever thread delivered
        // the response.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = new JSONObject(json).getJSONObject("data").getJSONArray("topics");
                    if (jsonArray.length() > 0) {
                        List<PelnetoTopic> topics = new ArrayList<PelnetoTopic>();
                        topics.addAll(PelnetoTopicConverter.getFromJsonArray(jsonArray));
                        mAdapter.updateAdapter(topics);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a topic from free text rather than from the server. It is marked as coming from
     * search and cannot be followed, and its language is taken from the current settings.
     */
    private PelnetoTopic getSearchTopic(String searchText) {
        PelnetoTopic searchTopic = new PelnetoTopic();
        searchTopic.setTopicName(searchText);
        String textWithUnderscore = searchText.replaceAll(" ", "_");
        searchTopic.setTopicId(textWithUnderscore);
        searchTopic.isTopic(true);
        searchTopic.isFromSearch(true);
        searchTopic.setCanBeFollowed(false);
        searchTopic.setIsValid(true);
        searchTopic.isCategory(false);
        searchTopic.setIsSource(false);
        searchTopic.setLang(SettingsModel.getInstance().getSettings().getLanguage());

        return searchTopic;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Re-arms lazy adapter creation for this new view and registers the settings listener,
        // which onDestroyView removes again.
        isFirstLoad = true;
        SettingsModel.getInstance().addListener(settingsListener);
        initSearchView();
        themeLayout();
        // For any language other than English the search bar is hidden and the list's padding is
        // cleared.
        if(!SettingsModel.getInstance().getSettings().getLanguage().equalsIgnoreCase("en")){
            search_container.setVisibility(View.GONE);
            mRecyclerView.setPadding(0,0,0,0);
        }
        search.setQueryHint(Application.getContext().getString(R.string.search_topic_hint));
        search.setIconifiedByDefault(false);
        search.setOnQueryTextFocusChangeListener(focusChangeListener);
        search.setOnQueryTextListener(queryListener);
        // Uses five columns on tablets and three otherwise.
        if (DeviceModel.getInstance().isTablet()) {
            mStaggeredLayoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
        } else {
            mStaggeredLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        }
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
        page = 0;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("UserVisibleHint Topic ", "" + isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // search is null until onCreateView runs, so a hint delivered before the view exists skips
        // the keyboard and search handling.
        if (search != null) {
            hideSoftKeyboard();
            search.setIconifiedByDefault(false);
        }
        // Work is deferred 10 ms, after the hint is set; the adapter and scroll listener are
        // created once per view, on the first visible pass after the view exists, so a hint that
        // arrives before onCreateView is skipped until a later call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisibleToUser && isFirstLoad) {
                    if(mRecyclerView!=null){
                        isFirstLoad = false;
                        // The search bar follows the scroll: a reported distance under 50 pins it
                        // at 0, while 120, for example, shifts it up by 120.
                        mRecyclerView.addOnScrollListener(new MyScrollListener(getActivity()) {
                            @Override
                            public void onMoved(int distance) {
                                if (distance < 50) {
                                    search_container.setTranslationY(0);
                                } else {
                                    search_container.setTranslationY(-distance);
                                }
                            }
                        });
                        mAdapter = new TopicsCardsAdapter(TopicsTilesFragment.this, true, page);
                        mRecyclerView.setAdapter(mAdapter);
                    }
                }
                // Once an adapter exists, every later hint, visible or not, marks the feed as
                // loaded. The parent callback still fires only while visible.
                if (mAdapter != null) {
                    feedState = AppConstants.FeedState.LOADED;
                    addAnalyticsLoadEvent();
                }
            }
        }, 10);
    }

    /**
     * Hides the keyboard through the search view's window token, and only when the activity exists
     * and some view in it has focus.
     */
    public void hideSoftKeyboard() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(search.getWindowToken(), 0);
        }
    }

    /**
     * Safe before the view exists, since progressBar is null until onCreateView.
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        hideSoftKeyboard();

        // Reports visibility to the parent again on restart; this takes effect only after
        // feedState has been set and while the fragment is visible.
        addAnalyticsLoadEvent();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addListener in onViewCreated, so night-mode changes stop reaching views that
        // are being torn down.
        SettingsModel.getInstance().removeListener(settingsListener);
    }

    private void addAnalyticsLoadEvent() {
        if (feedState != null) {
            if (isVisibleToUser && topicsVisibilityCallback != null) {
                topicsVisibilityCallback.setTopicGridUserVisibility();
            }
        }
    }

    /***
     * Callback for the topic grid visibility
     */
    public interface TopicsVisibilityCallback {
        void setTopicGridUserVisibility();
    }

    /**
     * Does nothing before the adapter exists. Otherwise it restores the default topics, refreshes
     * everything and scrolls back to the first tile.
     */
    public void updateTopics() {
        if (mAdapter != null) {
            mAdapter.updateTopics();
            dataSetChanged(mAdapter);
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Reaches into SearchView's internal query field and plate by their ids. It centres the text
     * at 14sp with 15 pixels of top padding and makes the plate background transparent.
     */
    protected void initSearchView() {

        EditText searchText = ((EditText) search.findViewById(R.id.search_src_text));
        searchText.setGravity(Gravity.CENTER_VERTICAL);
        searchText.setPadding(0, 15, 0, 0);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        View v = (View) search.findViewById(R.id.search_plate);
        v.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.transparent));

    }

    /**
     * The favourite screen opens only for an item that is neither a source nor a topic and whose
     * id is saved_stories. Every other item opens as a topic, in search mode when it came from
     * search.
     */
    @Override
    public void onCardClick(final int position, View view) {
        PelnetoTopic topic = mAdapter.getItem(position);
        if (topic.isSource() || topic.isTopic() || !"saved_stories".equals(topic.getTopicId())) {
            if(topic.isFromSearch()){
                TopicActivity.startActivityForResult(getActivity(), topic, true, "topic");
            }else {
                TopicActivity.startActivityForResult(getActivity(), topic, false, "topic");
            }
        } else {
            TopicActivity.startActivityForResult(getActivity(), topic, false, "favourite");
        }

        Analytics.getInstance().addEvent(EventUtils.getTopicSuggestionEvent(topic.getTopicId()));

    }

    /**
     * Notifies a full data change rather than item-level changes, so the whole grid rebinds.
     */
    protected void dataSetChanged(RecyclerView.Adapter adapter) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Requires a network connection. The device id serves as the user id, and the follow goes
     * through the interest model for the current language; without a connection only a generic
     * error toast is shown.
     */
    @Override
    public void onFollowed(int position) {
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            final String userId = Utils.getDeviceId(Application.getContext());
            PelnetoTopic topic = mAdapter.getItem(position);
            TopicInterestsModel.getInstance(userId, SettingsModel.getInstance().getSettings().getLanguage()).followTopic(topic);
            Analytics.getInstance().addEvent(EventUtils.getFollowTopicEvent(topic.getTopicId(), EventUtils.ViewNames.topicGrid.getValue()));
        } else {
            ToastUtils.showToast(Application.getContext().getString(R.string.generic_error));
        }
    }

    /**
     * Mirrors onFollowed: it needs the network, unfollows through the same model and logs the
     * unfollow from the topic grid, or shows the generic error toast.
     */
    @Override
    public void onUnFollowed(int position) {
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            final String userId = Utils.getDeviceId(Application.getContext());
            PelnetoTopic topic = mAdapter.getItem(position);
            TopicInterestsModel.getInstance(userId, SettingsModel.getInstance().getSettings().getLanguage()).unFollowTopic(topic);
            Analytics.getInstance().addEvent(EventUtils.getUnFollowTopicEvent(topic.getTopicId(), EventUtils.ViewNames.topicGrid.getValue()));
        } else {
            ToastUtils.showToast(Application.getContext().getString(R.string.generic_error));
        }
    }

    /**
     * Applies the light colours and search background first and then overrides all three in night
     * mode. It needs the views from onCreateView, because search, search_container and
     * mRecyclerView are used without null checks.
     */
    public void themeLayout() {
        final boolean isNightMode = SettingsModel.getInstance().getSettings().isNightMode();

        int bgColor = ContextCompat.getColor(Application.getContext(), R.color.sky_blue_bg);
        int search_bg = ContextCompat.getColor(Application.getContext(), R.color.colorPrimary);
        search.setBackgroundResource(R.drawable.searchview_container_light);
        if (isNightMode) {
            bgColor = ContextCompat.getColor(Application.getContext(), R.color.night_mode_bg_color);
            search_bg = ContextCompat.getColor(Application.getContext(), R.color.night_mode_search_color);
            search.setBackgroundResource(R.drawable.searchview_container_dark);
        }

        search_container.setBackgroundColor(search_bg);
        mRecyclerView.setBackgroundColor(bgColor);

    }

    /**
     * Of all the settings events, only a night-mode change has any effect. The null check on
     * mRecyclerView keeps themeLayout from touching views that do not exist yet.
     */
    private SettingsListener settingsListener = new SettingsListener() {
        @Override
        public void onCountryChanged(boolean result) {
        }

        @Override
        public void onCityChanged(boolean result) {
        }

        @Override
        public void onStateChanged(boolean result) {
        }

        @Override
        public void onFeedStyleChanged(boolean result) {
        }

        @Override
        public void onLanguageChanged(boolean result) {
        }

        @Override
        public void onNightModeChanged(boolean result) {
            if (mRecyclerView != null) {
                themeLayout();
            }
        }

        @Override
        public void onSettingsUpdated() {
        }
    };
}
