/*
 * Lists topic suggestions for one group, with a search box above the list. When the fragment
 * becomes visible, reloadFeed runs a FeedTask whose result comes back to onFeedLoaded. That method
 * finds the Section whose title matches groupTopic, stores its topic IDs in the per-language
 * TopicCache, and fills a new SuggestionsAdapter from the cache snapshot. Scrolling pulls in more
 * topics through LoadMoreTask, which feeds the same onFeedLoaded; loadState decides whether a
 * result is appended as a page or rebuilds the list. Typing in the search box, debounced by 100
 * ms, requests suggestions from the API and replaces the adapter's items, and clearing the box
 * reloads the feed.
 */
package com.pelneto.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelneto.R;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.TopicsSourcesTabbedActivity;
import com.pelneto.activities.ui.EndlessScrollListener;
import com.pelneto.adapters.SuggestionsAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TopicCache;
import com.pelneto.cards.TopicRepository;
import com.pelneto.config.ApiConfig;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Section;
import com.pelneto.data.Settings;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.data.json.TopicMapper;
import com.pelneto.data.AppConstants.FeedState;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.FeedTask;
import com.pelneto.tasks.SuggestionsTask;
import com.pelneto.util.AppUtils;
import com.pelneto.utils.FontManager;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.ToastUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestionsFragment extends Fragment implements ItemClickListener, AccountActions.FeedResultListener {


    /**
     * Pull-to-refresh clears loadState so the result rebuilds the list. It asks FeedTask for
     * "updateFeed" rather than the "cachedFeed" used by reloadFeed.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadState = null;
            AsyncTask<String, String, List<BaseFeedItem>> task = new FeedTask(SuggestionsFragment.this, "updateFeed", "interests", language);
            task.executeOnExecutor(RequestExecutor.getInstance().defaultPool);
        }
    };
    /**
     * Mirrors the last visibility hint; sendScreenAnalytics tracks only while it is true.
     */
    boolean isVisibleToUser = Boolean.FALSE;
    /**
     * Null means the next onFeedLoaded result rebuilds the list from the group section. LOADED
     * means each result is an extra page to append.
     */
    FeedState loadState;
    private RecyclerView recyclerView;
    private TopicCache topicCache;
    private SuggestionsAdapter adapter;
    private Settings user;
    private String listSource, language;
    private LinearLayoutManager layoutManager;
    private ProgressBar loadingProgress;
    private LinearLayout searchContainer;
    private RelativeLayout searchFrame;
    private EditText searchInput;
    private ImageView clearButton;
    private BaseFeedItem groupTopic;
    SwipeRefreshLayout swipeRefresh;
    EndlessScrollListener endlessScrollListener;
    /**
     * Cleared the first time the fragment is visible with its list bound, so the delayed
     * visibility handler triggers only one automatic reload.
     */
    private boolean needsInitialLoad = true;
    /**
     * Set when a follow changes elsewhere; onStart reloads the feed when it is set.
     */
    private boolean feedChanged = false;
    /**
     * Read from the isFromGroup argument. When true, groupTopic is parsed from the topic argument
     * and search requests carry its title as gId.
     */
    private boolean fromGroup = false;


    /**
     * Added to the interests model in onCreateView and removed in onDestroyView. It only flags
     * feedChanged, leaving the reload to onStart, and ignores changes made before an adapter
     * exists.
     */
    AccountActions.FollowListener interestsListener = new AccountActions.FollowListener() {
        @Override
        public void onFollowChanged(BaseFeedItem topic, boolean following) {
            if (adapter == null)
                return;

            feedChanged = true;
        }
    };

    public void hideProgress() {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    public void focusSearchInput() {
        if (searchInput != null) {
            // Toggling focusability drops the current focus and leaves the field focusable again.
            searchInput.setFocusableInTouchMode(false);
            searchInput.setFocusable(false);
            searchInput.setFocusableInTouchMode(true);
            searchInput.setFocusable(true);
        }
    }


    /**
     * Hides the soft keyboard for whichever view holds focus; nothing happens when the fragment is
     * detached or nothing is focused.
     */
    public void hideKeyboard() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void reloadFeed() {
        // Clearing loadState first makes onFeedLoaded treat the FeedTask result as a fresh list
        // rather than an extra page.
        loadState = null;

        recyclerView.invalidate();

        AsyncTask<String, String, List<BaseFeedItem>> task = new FeedTask(this, "cachedFeed", "interests", language);
        task.executeOnExecutor(RequestExecutor.getInstance().defaultPool);
    }



    /**
     * Needs clearButton, searchInput and language from onCreateView, since it dereferences all
     * three.
     */
    protected void setupSearch() {

        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");
                focusSearchInput();
                hideKeyboard();
                clearButton.setVisibility(View.INVISIBLE);
            }
        });

        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        int color = ContextCompat.getColor(getContext(), R.color.light_gray);
        // One light gray SRC_ATOP filter tints both the search icon and the clear button.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // VectorDrawableCompat.create can return null; the null is then passed on and the field
        // shows no left icon.
        VectorDrawableCompat d = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_search, null);
        if (d != null) {
            d.setColorFilter(colorFilter);
        }
        searchInput.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        clearButton.setColorFilter(colorFilter);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Only the search action is consumed. A submitted query opens a topic screen built
                // by createTopic, and other actions return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String query = searchInput.getText().toString().trim();
                    Analytics.getInstance().track(AnalyticsEvents.buildSearchParams(query, listSource));
                    BaseFeedItem topic = createTopic(query);
                    TopicActivity.start(getActivity(), topic, true, "topic");
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(searchWatcher);

        searchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.getInstance().track(AnalyticsEvents.searchClicked(listSource));
            }
        });

        searchInput.setHintTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        // The hint is looked up in the fragment's language, not the device locale.
        searchInput.setHint( ResourceUtils.getStringForLocale(new Locale(language), R.string.search_box_hint_text, getContext()));
        searchInput.setTypeface(FontManager.getInstance().getFont(language));
    }

    public void showProgress() {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full-screen mode switches to the dark list background and dark search frame; otherwise the
     * light values set first remain.
     */
    public void applyTheme() {
        boolean dayTheme = !user.isFullScreen();
        int bgColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_white);

        int searchBg = ContextCompat.getColor(getContext(), R.color.search_bg_light);
        searchFrame.setBackgroundResource(R.drawable.searchview_container_light);


        if (!dayTheme) {
            bgColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);

            searchBg = ContextCompat.getColor(getContext(), R.color.search_bg_dark);
            searchFrame.setBackgroundResource(R.drawable.searchview_container_dark);
        }

        searchContainer.setBackgroundColor(bgColor);


    }





    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes interestsListener from the same profile-and-language model it was added to in
        // onCreateView.
        MyInterestsModel myInterests = MyInterestsModel.forProfile(AppUtils.getDeviceId(), language);
        myInterests.removeListener(interestsListener);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Tracks a page view for the group title only once a load state exists, while the fragment is
     * visible, and when groupTopic was parsed.
     */
    private void sendScreenAnalytics() {
        if(loadState != null && isVisibleToUser){
            if(groupTopic == null)
                return;

            Analytics.getInstance().track(AnalyticsEvents.buildPageViewParams(listSource, groupTopic.getTitle(), null, null, language));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        hideKeyboard();
        sendScreenAnalytics();

        // feedChanged, set by interestsListener, triggers a reload when the fragment starts again
        // with a list already shown.
        if (adapter != null) {
            if (feedChanged)
                reloadFeed();
        }

    }

    /**
     * Builds a topic for free-text search. The query stays as the subtitle and, with spaces turned
     * into underscores, becomes the title: "new york" gives "new_york". The language goes in the
     * author field, and the deleted flag is set, the flag onItemClick opens with the search-style
     * TopicActivity call.
     */
    private BaseFeedItem createTopic(String query) {
        BaseFeedItem topic = new BaseFeedItem();
        topic.setSubtitle(query);
        topic.setTitle(query.replaceAll(" ", "_"));
        topic.setSticky(Boolean.TRUE);
        topic.setDeleted(Boolean.TRUE);
        topic.setBookmarked(Boolean.FALSE);
        topic.setHot(Boolean.TRUE);
        topic.setFeatured(Boolean.FALSE);
        topic.setLocked(Boolean.FALSE);
        topic.setAuthor(language);
        return topic;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFeedLoaded(List<BaseFeedItem> feedResult) {

        // Paging branch: once loadState is LOADED, each result is appended to the existing
        // adapter, and an empty page ends here with no change.
        if (loadState == FeedState.LOADED && adapter != null && getActivity() != null) {

            if (feedResult.isEmpty()) {
                return;
            }

            // A null entry is appended unless the page ends with the last cached ID. With cached
            // IDs [a, b, c] and a page ending in b, the titles differ and null is added; a page
            // ending in c adds nothing.
            List<String> cachedTopicIds = topicCache.getSnapshot().getIds();
            String lastLoadedTopicId = cachedTopicIds.get(cachedTopicIds.size() - 1);
            String lastFeedTopicId = feedResult.get(feedResult.size() - 1).getTitle();

            if (!lastLoadedTopicId.equalsIgnoreCase(lastFeedTopicId)) {
                feedResult.add(null);
            }

            adapter.addItems(feedResult);
            return;
        }

        // Fresh-load branch: the spinner stops first. If no section title matches groupTopic's
        // title, or groupTopic is null, the method returns and the list stays as it was.
        setLoading(Boolean.FALSE);




        Section section = null;
        for(BaseFeedItem item : feedResult){
            if(groupTopic != null && item.getTitle().equalsIgnoreCase(groupTopic.getTitle())){
                section= (Section) item;
                break;
            }
        }

        if(section == null)
            return;

        List<String> topicIds = section.getItems();
        // The cache is normally created in onCreateView. The endless scroll listener is reset
        // before the new IDs replace the cached ones.
        if(topicCache == null){
            topicCache = TopicCache.forLanguage(language);
        }
            endlessScrollListener.reset();
            topicCache.setIds(topicIds);

        // From here on, further results are treated as pages by the branch above.
        loadState = FeedState.LOADED;

        List<BaseFeedItem> items = topicCache.getSnapshot().getItems();


        if (getActivity() == null)
            return;



        // Each fresh load replaces any earlier adapter with a new one.
        adapter = new SuggestionsAdapter(SuggestionsFragment.this, language);
        recyclerView.setAdapter(adapter);

        List<String> cachedTopicIds = topicCache.getSnapshot().getIds();
        // As in the paging branch, a trailing null is added when the last item's title does not
        // match the ID at that position.
        if (!cachedTopicIds.isEmpty() && !items.isEmpty()) {
        String lastTopicId = topicIds.get(cachedTopicIds.size() - 1);
        String lastTopic = items.get(items.size() - 1).getTitle();

        if (!lastTopicId.equalsIgnoreCase(lastTopic)) {
                items.add(null);
        }
        }

        adapter.setItems(items);
        recyclerView.invalidate();


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d("UserVisibleHint Topic ", "" + isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;


        final boolean visible = isVisibleToUser;


        // Runs 10 ms later on the main looper. Every hint change clears the keyboard and focus.
        // The first reload starts only when the fragment is visible and the list view exists, and
        // once an adapter exists loadState is marked LOADED and screen analytics are sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
                focusSearchInput();

                if (visible && needsInitialLoad && recyclerView != null) {
                    needsInitialLoad = Boolean.FALSE;
                    reloadFeed();
                }

                if (adapter != null) {
                    loadState = FeedState.LOADED;
                    sendScreenAnalytics();
                }

            }
        }, 10);


    }

    /**
     * Loads one page of topics. doInBackground takes the IDs for that page from the cache snapshot
     * and resolves them through TopicRepository, returning null on any exception. Results reach
     * the listener only while the fragment is added.
     */
    public class LoadMoreTask extends AsyncTask<String, String, List<BaseFeedItem>> {

        int page = 1;
        AccountActions.FeedResultListener listener;

        public LoadMoreTask(AccountActions.FeedResultListener listener, int page){
            this.page = page;
            this.listener = listener;
        }

        @Override
        protected List<BaseFeedItem> doInBackground(String... uri) {


            try {

                List<String>  topicIds = topicCache.getSnapshot().getPage(page);

                TopicRepository tr = TopicRepository.getInstance(language);
                return tr.loadTopics(topicIds);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(List<BaseFeedItem> result) {

            // Results are delivered only while isAdded() holds and loading succeeded.
            if (isAdded() && result != null) {
                listener.onFeedLoaded(result);
            }
        }
    }


    /**
     * Offline, only a toast is shown. Otherwise the tapped topic is followed through the profile's
     * interests model and a follow event is tracked, and any exception is printed and swallowed.
     */
    @Override
    public void onFollowClick(int position) {

        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        String deviceId = AppUtils.getDeviceId();

        try {
            BaseFeedItem topic = adapter.getItem(position);
            MyInterestsModel myInterests = MyInterestsModel.forProfile(deviceId, language);
            myInterests.followSource(topic);
            Analytics.getInstance().track(AnalyticsEvents.buildFollowSourceParams(topic.getTitle(), listSource, language));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Debounces typing: each afterTextChanged cancels the pending runnable and posts a new one 100
     * ms out, so only the last edit in a burst sends a request.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        Handler handler = new Handler();
        Runnable r = null;

        @Override
        public void onTextChanged(CharSequence text, int i, int i2, int i3) {

            // Non-empty text disables pull-to-refresh and shows the clear button. Emptied text
            // re-enables refresh and reloads the feed in place of the suggestions.
            if (text.length() > 0) {
                swipeRefresh.setEnabled(Boolean.FALSE);
                clearButton.setVisibility(View.VISIBLE);

            } else {
                swipeRefresh.setEnabled(Boolean.TRUE);
                reloadFeed();
                clearButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2,
                                      int i3) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {

            if (r != null) {

                handler.removeCallbacks(r);
            }

            // Create the Runnable object
            r = new Runnable() {
                public void run() {
                    // Returns early until the first feed result has created an adapter, and for
                    // whitespace-only queries.
                    if (adapter == null) return;

                    String query = editable.toString().trim();
                    if (TextUtils.isEmpty(query)) {
                        return;
                    }

                    Uri.Builder uri = new Uri.Builder();
                    // Uri.Builder keeps path segments and query parameters apart, so the request
                    // has the path api/v2/topics/suggestions with l, g, q and c=12 in the query,
                    // whatever the order of the append calls.
                    uri.scheme(ApiConfig.SCHEME).authority(ApiConfig.AUTHORITY).appendQueryParameter("l", language).appendQueryParameter("g", SettingsModel.getInstance().getSettings().getCountryName());

                    uri.appendPath("api").appendPath("v2").appendPath("topics").appendPath("suggestions").appendQueryParameter("q", query).appendQueryParameter("c", "12");
                    // The group filter and, for English only, the city come from settings and
                    // group state, not from the query.
                    if(fromGroup){
                        uri.appendQueryParameter("gId", groupTopic.getTitle());
                    }

                    if (language.equalsIgnoreCase("en")) {
                        uri.appendQueryParameter("city", user.getLocale());
                    }

                    String url = uri.build().toString();

                    SuggestionsTask task = new SuggestionsTask(new AccountActions.ResponseCallback() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            if (response != null && response.getStatusCode() == 200) {
                                // The box is checked again when the response arrives, so
                                // suggestions that return after it was cleared do not replace the
                                // reloaded feed.
                                if(!TextUtils.isEmpty(searchInput.getText().toString()))
                                    parseSuggestions(response.getBody(), query);
                            }
                        }
                    });
                    task.executeOnExecutor(RequestExecutor.defaultPool, url, "GET");
                }
            };

            // postDelayed the Runnable
            handler.postDelayed(r, 100);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_suggestions, container, false);

        user = SettingsModel.getInstance().getSettings();
        searchContainer = (LinearLayout) v.findViewById(R.id.search_container);
        searchFrame = (RelativeLayout) v.findViewById(R.id.search_frame);
        recyclerView = v.findViewById(R.id.topic_tilas);
        searchInput = v.findViewById(R.id.search_suggestions);
        clearButton = v.findViewById(R.id.search_close);
        loadingProgress = v.findViewById(R.id.content_loader);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_layout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        listSource = AnalyticsEvents.Screen.groupsList.getViewName();
        fromGroup = getArguments().getBoolean("isFromGroup", false);
        // The language falls back to the settings country code when the lang argument is absent,
        // and the topic cache is chosen for that language.
        language = getArguments().getString("lang", user.getCountryCode());
        topicCache = TopicCache.forLanguage(language);

        if(fromGroup){
            // A malformed topic argument leaves groupTopic null. onFeedLoaded then finds no
            // section, and sendScreenAnalytics sends nothing.
            try{
                groupTopic = TopicMapper.jsonToTopic(new JSONObject(getArguments().getString("topic")));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        MyInterestsModel myInterests = MyInterestsModel.forProfile(AppUtils.getDeviceId(), language);
        myInterests.addListener(interestsListener);




        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setupSearch();
        applyTheme();

        layoutManager = new LinearLayoutManager(getActivity());


        recyclerView.setLayoutManager(layoutManager);

        // Pages are requested only while the search box is empty, so scrolling through suggestions
        // does not append feed pages.
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                String message = "Page no:: " + page + " totalCount " + totalItemsCount;

                if(TextUtils.isEmpty(searchInput.getText().toString()))
                    new LoadMoreTask( SuggestionsFragment.this, page).executeOnExecutor(RequestExecutor.defaultPool);

                Log.d("EndlessScrollListener", message);




            }
        };

        recyclerView.addOnScrollListener(endlessScrollListener);
        swipeRefresh.setOnRefreshListener(refreshListener);

    }


    /**
     * Picks the target screen by flags in order. An unlocked, non-sticky item titled saved_stories
     * opens favourites; otherwise a deleted item opens TopicActivity with the true flag, an
     * expanded one opens the tabbed sources screen, and anything else opens a plain topic.
     * Expanded items are tracked as source taps and all others as topic taps.
     */
    @Override
    public void onItemClick(int position, View view) {

        BaseFeedItem article = adapter.getItem(position);

        if (!article.isLocked() && !article.isSticky() && "saved_stories".equals(article.getTitle())) {
            TopicActivity.start(getActivity(), article, Boolean.FALSE, "favourite");
        } else if (article.isDeleted()) {
            TopicActivity.start(getActivity(), article, Boolean.TRUE, "topic");
        } else if (article.isExpanded()) {
            TopicsSourcesTabbedActivity.launch(getActivity(), article, language);
        } else {
            TopicActivity.start(getActivity(), article, Boolean.FALSE, "topic");
        }


        if (article.isExpanded())
            Analytics.getInstance().track(AnalyticsEvents.buildSourceTapParams(article.getTitle(), listSource, language));
        else
            Analytics.getInstance().track(AnalyticsEvents.buildTopicTapParams(article.getTitle(), listSource, language));


    }

    /**
     * Works like onFollowClick, but unfollows the topic and tracks an unfollow event.
     */
    @Override
    public void onItemDelete(int position) {

        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }



        String deviceId = AppUtils.getDeviceId();

        try {
            BaseFeedItem topic = adapter.getItem(position);
            MyInterestsModel myInterests = MyInterestsModel.forProfile(deviceId, language);
            myInterests.unfollowSource(topic);
            Analytics.getInstance().track(AnalyticsEvents.buildUnfollowSourceParams(topic.getTitle(), listSource, language));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Called from the SuggestionsTask callback, so parsing and the adapter update are posted to
     * the UI thread. Only a non-empty tpL array under key d replaces the adapter's items, and any
     * JSON error is printed and dropped.
     */
    private void parseSuggestions(String response, String query) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }

                    JSONArray tpL;
                    JSONObject json = new JSONObject(response);
                    if (json.has("d")) {
                        JSONObject j = json.getJSONObject("d");
                        tpL = j != null && j.has("tpL") ? j.getJSONArray("tpL") : null;

                        if (tpL != null && tpL.length() > 0) {

                            List<BaseFeedItem> feedContent = ItemMapper.itemsToTopics(ItemMapper.parseItems(tpL));

                            if (adapter == null)
                                adapter = new SuggestionsAdapter(SuggestionsFragment.this, language);

                            adapter.setItems(feedContent);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One flag drives both the content loader and the swipe-refresh spinner.
     */
    @Override
    public void setLoading(boolean visible) {

        if(visible)
            showProgress();
        else
            hideProgress();

        swipeRefresh.setRefreshing(visible);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }




}
