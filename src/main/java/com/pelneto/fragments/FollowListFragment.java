/*
 * Shows a scrollable list of user profiles for one page type: followers, following, or one of the
 * discover pages. userName and pageType come from the fragment arguments in onViewCreated, and
 * every load path depends on them. Lists are built from locally stored profiles through
 * UserDataMapper, either by FeedLoadTask, whose result arrives in onFeedLoaded, or directly by
 * loadFollowList. Later pages come from the current adapter's data source through PageLoadTask. A
 * swipe refresh or the offline card's retry starts a network task chosen by pageType. Typing in
 * the search box sends a debounced suggestions request whose results replace the list until the
 * box is cleared.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.content.Context;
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
import com.pelneto.activities.DiscoverActivity;
import com.pelneto.activities.FollowActivity;
import com.pelneto.activities.FriendsActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.ui.EndlessScrollListener;
import com.pelneto.adapters.FollowAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.ArticleTagger;
import com.pelneto.cards.DiscoverTask;
import com.pelneto.cards.FollowingTask;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TopicTilesTask;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.FeedResult;
import com.pelneto.data.Language;
import com.pelneto.data.Settings;
import com.pelneto.data.UserProfile;
import com.pelneto.data.json.ItemConverter;
import com.pelneto.listeners.AdapterListener;
import com.pelneto.listeners.DiscoverListener;
import com.pelneto.listeners.ResultListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.FeedLoadTask;
import com.pelneto.tasks.SuggestionsTask;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.views.MessageCardView6;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for adapter, result, feed and message-card events; onEmptyAction,
 * onClick, onLoaded, onRemoved and onFailed have empty bodies, so those events change nothing
 * here.
 */
public class FollowListFragment extends Fragment implements DiscoverListener,
        ResultListener, View.OnClickListener, AdapterListener, AccountActions.FeedListener, MessageCardView6.MessageCardListener {
    /**
     * Created in onViewCreated after the first feed load has already started, so onFeedLoaded
     * checks it for null before resetting it.
     */
    EndlessScrollListener scrollListener;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set in onViewCreated; until then it is null, and hideKeyboard checks for that before asking
     * for the input method service.
     */
    Activity activity;
    /**
     * Analytics screen name chosen from pageType at the end of onViewCreated; page types not
     * matched there leave it null.
     */
    String viewName;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RelativeLayout searchFrame;
    private ProgressBar loader;
    /**
     * Lets setUserVisibleHint replace the adapter and load data only on the first visible call
     * that finds the view already built.
     */
    private boolean firstLoad = true;
    /**
     * Profile id whose lists are shown, read from the arguments under ApiUrls.userId; it is
     * compared with the signed-in user's id to set isOtherUser.
     */
    private String userName;
    /**
     * Replaced with a fresh FollowAdapter on several paths (clearing search, resetAdapter, first
     * visibility, search results, an empty refresh); each replacement is also set on recyclerView,
     * and PageLoadTask reads the current one's data source.
     */
    private FollowAdapter adapter;
    /**
     * True only when a signed-in user's id differs from userName; it stays false when nobody is
     * signed in, and is passed to every new adapter.
     */
    private boolean isOtherUser = false;
    /**
     * One of FollowActivity's TYPE_ constants; it stays at zero when the arguments cannot be read,
     * because the catch in onViewCreated leaves it unset.
     */
    private int pageType;
    private EditText searchInput;
    private ImageView searchClose;

    public FollowListFragment() {
    }

    /**
     * Called once, at the end of onViewCreated, after viewName has been chosen.
     */
    private void trackScreen() {
        Analytics.getInstance().logEvent(AnalyticsEvents.buildScreenParams(viewName, userName));
    }

    /**
     * The swipe gesture starts disabled and not spinning; hideLoader enables it, so a pull is
     * possible only after the first load has finished.
     */
    private void setupSwipeRefresh() {
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
    }

    /**
     * Dark container in full-screen mode, light otherwise; setupSearchBar picks the hint colour by
     * the same setting.
     */
    private void applySearchBackground() {
        if (SettingsModel.getInstance().getSettings().isFullScreen()) {
            searchFrame.setBackgroundResource(R.drawable.searchview_container_dark);
        } else {
            searchFrame.setBackgroundResource(R.drawable.searchview_container_light);
        }
    }

    /**
     * Ends the loading state; before onViewCreated has looked up the loader it does nothing.
     */
    public void hideLoader() {
        if (loader != null) {
            loader.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Turning focusability off clears the input's current focus, and turning it back on lets a
     * later touch focus it again, so the caret and keyboard are not left on the search box.
     */
    public void refocusSearchInput() {
        if (searchInput != null) {
            searchInput.setFocusableInTouchMode(false);
            searchInput.setFocusable(false);
            searchInput.setFocusableInTouchMode(true);
            searchInput.setFocusable(true);
        }
    }

    /**
     * Hides the soft keyboard for whichever view in the activity holds focus; with no activity or
     * no focused view nothing happens.
     */
    public void hideKeyboard() {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void setupSearchBar() {
        // Hidden until text is typed; onTextChanged shows it for non-empty text.
        searchClose.setVisibility(View.INVISIBLE);
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Setting empty text also runs searchWatcher, whose empty branch hides the button
                // and starts a cached load; the new adapter set here drops any search results
                // before this handler's own reload.
                searchInput.setText("");
                searchClose.setVisibility(View.INVISIBLE);
                adapter = new FollowAdapter(FollowListFragment.this, pageType, isOtherUser, viewName, activity);
                recyclerView.setAdapter(adapter);
                loadFeedData(false, false);
            }
        });

        // Sized in sp, so the text follows the user's font-scale setting.
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);

        // Hint colour is the light resource unless full screen is on; the same colour tints the
        // search icon and the close button through a SRC_ATOP filter, which recolours the drawable
        // while keeping its shape.
        int hintColor = ContextCompat.getColor(searchInput.getContext(), R.color.edittext_hint_color_light);
        if (SettingsModel.getInstance().getSettings().isFullScreen()) {
            hintColor = ContextCompat.getColor(searchInput.getContext(), R.color.edittext_hint_color_dark);
        }
        final PorterDuffColorFilter activeFilter = new PorterDuffColorFilter(hintColor, PorterDuff.Mode.SRC_ATOP);

        // create can return null when the vector cannot be loaded; the input then gets no left
        // icon, because null is passed on.
        final VectorDrawableCompat searchIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_search, null);
        if (searchIcon != null) {
            searchIcon.setColorFilter(activeFilter);
        }
        searchInput.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
        searchClose.setColorFilter(activeFilter);

        // The IME search key only hides the keyboard and consumes the event when the text is
        // non-blank; blank text returns false so default handling runs, and the request itself is
        // sent by searchWatcher.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(search)) {
                        return false;
                    }
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        searchInput.setHintTextColor(hintColor);
        searchInput.setHint("Search Brightpage users to follow");
    }

    /**
     * new Handler() binds to the looper of the thread that builds the fragment, and debounced
     * searches are posted there; settings are fetched once at that time and reused for every
     * request.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        Handler handler = new Handler();
        Runnable pendingSearch = null;
        Settings settings = SettingsModel.getInstance().getSettings();

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-empty text shows the close button and scrolls to the top so results start at the
            // first row; empty text reloads the cached list through loadFeedData(false, false).
            if (s.length() > 0) {
                searchClose.setVisibility(View.VISIBLE);
                layoutManager.scrollToPositionWithOffset(0, 0);
            } else {
                searchClose.setVisibility(View.INVISIBLE);
                loadFeedData(false, false);
            }
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // Cancelling the earlier runnable is what keeps requests down: keys typed 50 ms apart
            // leave only the last runnable, which fires 100 ms after the final key.
            if (pendingSearch != null) {
                handler.removeCallbacks(pendingSearch);
            }
            // Debounce: only the last edit within 100 ms triggers a suggestions request
            pendingSearch = new Runnable() {
                @Override
                public void run() {
                    // With no adapter there is no list to put results in, so no request is sent.
                    if (adapter == null) {
                        return;
                    }
                    // The query is read when the runnable runs, not when the key was pressed; a
                    // blank query sends nothing, since the empty branch of onTextChanged has
                    // already reloaded the list.
                    final String query = editable.toString().trim();
                    if (TextUtils.isEmpty(query)) {
                        return;
                    }
                    // Builds the suggestions URL on the common base with the query as q and c set
                    // to 7.
                    Uri.Builder ub = AppUtils.newCommonUriBuilder();
                    ub.appendPath("api").appendPath("v2").appendPath("authors")
                            .appendPath("suggestions")
                            .appendQueryParameter("q", query)
                            .appendQueryParameter("c", "7");

                    // The city parameter, holding the settings locale, is added only when the
                    // country code equals the English language code, ignoring case.
                    if (settings.getCountryCode().equalsIgnoreCase(Language.ENGLISH.getCode())) {
                        ub.appendQueryParameter("city", settings.getLocale());
                    }
                    String url = ub.build().toString();
                    // A null response is logged as a search error with code 0, status 200 hands
                    // the body to showSuggestions, and any other status is logged with that code;
                    // errors leave the list unchanged.
                    SuggestionsTask task = new SuggestionsTask(new AccountActions.ResponseCallback() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            if (response == null) {
                                Analytics.getInstance().logEvent(
                                        AnalyticsEvents.buildSearchErrorParams(viewName, query, 0));
                                return;
                            }
                            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                showSuggestions(response.getBody(), query);
                            } else {
                                Analytics.getInstance().logEvent(
                                        AnalyticsEvents.buildSearchErrorParams(viewName,
                                                query, response.getStatusCode()));
                            }
                        }
                    });
                    task.executeOnExecutor(RequestExecutor.defaultPool, url, "GET");
                }
            };
            handler.postDelayed(pendingSearch, 100);
        }
    };

    /**
     * Offline, it shows a toast and stops the spinner without a request.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (!NetworkStatus.getInstance(activity).isConnected()) {
                ToastUtils.showSimpleToast(activity, ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
                hideLoader();
                return;
            }
            // With no user name there is nothing to fetch, and the refresh spinner is stopped.
            if (!TextUtils.isEmpty(userName)) {
                // Followers map to FollowingTask, following to DiscoverTask and the second
                // discover page to TopicTilesTask, each with this fragment as listener;
                // onFeedLoaded's delayed cache check uses the same mapping with a null listener.
                if (pageType == FollowActivity.TYPE_FOLLOWERS) {
                    new FollowingTask(FollowListFragment.this, userName).executeOnExecutor(RequestExecutor.getInstance().defaultPool);
                } else if (pageType == FollowActivity.TYPE_FOLLOWING) {
                    new DiscoverTask(FollowListFragment.this, userName).executeOnExecutor(RequestExecutor.getInstance().defaultPool);
                } else if (pageType == FollowActivity.TYPE_DISCOVER_TWO) {
                    new TopicTilesTask(FollowListFragment.this, userName).executeOnExecutor(RequestExecutor.getInstance().defaultPool);
                } else {
                    hideLoader();
                }
            } else {
                hideLoader();
            }
        }
    };

    /**
     * Starts from an empty adapter and asks FeedLoadTask for the updateFeed path rather than the
     * cached one.
     */
    public void resetAdapter() {
        adapter = new FollowAdapter(this, pageType, isOtherUser, viewName, activity);
        recyclerView.setAdapter(adapter);
        loadFeedData(true, false);
    }

    /**
     * Builds the invite: text from a localized string, the subject from the stored share message,
     * a share URL built from the country code, and options passed to ShareSheet as arguments.
     */
    public void shareInvite() {
        String text;
        text = ResourceUtils.getLocalizedString(getContext(), R.string.invite_friends_text);
        // A blank or missing stored message gives an empty subject.
        String subj = StringUtils.isNotBlank(AppPreferences.getInstance().getShareAppMessage()) ?
                AppPreferences.getInstance().getShareAppMessage() : "";
        String lang = SettingsModel.getInstance().getSettings().getCountryCode();
        String shareUrl = "https://brightpage.example/" + lang + "/get";
        ShareSheet shareSheet = new ShareSheet();
        shareSheet.show(getActivity().getSupportFragmentManager(),
                shareSheet.getTag());
        Bundle bundle = new Bundle();
        // The window title is looked up for a Locale built from the app's country code, so it
        // follows that setting rather than the device language.
        bundle.putString("windowTitle", ResourceUtils.getStringForLocale(
                new Locale(SettingsModel.getInstance().getSettings().getCountryCode()),
                R.string.pref_title_tell_a_friend, activity));
        bundle.putString("subject", subj);
        bundle.putString("text", text);
        bundle.putString("type", ShareSheet.TYPE_INVITE);
        bundle.putInt("tabPosition", 3);
        bundle.putInt("subtabPosition", 0);
        bundle.putString("viewName", viewName);
        bundle.putString("lang", SettingsModel.getInstance().getSettings().getCountryCode());
        bundle.putString("shareUrl", shareUrl);
        shareSheet.setArguments(bundle);
    }

    /**
     * Rebuilds from locally stored profiles without the empty-refresh adapter reset that
     * loadFollowList(true) allows.
     */
    public void refreshList() {
        loadFollowList(false);
    }

    /**
     * The work runs 10 ms later; every call hides the keyboard and drops search focus, but only
     * the first visible call made after the view exists loads data.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("UserVisibleHint Source ", "" + isVisibleToUser);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                hideKeyboard();
                refocusSearchInput();
                // If this runs before onViewCreated, recyclerView is null and firstLoad stays
                // true, so the next visible call does the load.
                if (isVisibleToUser && firstLoad && recyclerView != null) {
                    FollowListFragment.this.firstLoad = false;
                    adapter = new FollowAdapter(FollowListFragment.this, pageType,
                            isOtherUser, viewName, activity);
                    recyclerView.setAdapter(adapter);
                    loadFeedData(false, false);
                }
            }
        }, 10);
    }

    /**
     * Works synchronously on stored profiles: the signed-in user's profile gives the followed and
     * blocked ids, and the profile for userName gives which id list is shown; without that second
     * profile the method returns with no change.
     */
    public void loadFollowList(boolean refresh) {
        UserDataMapper dataMapper = new UserDataMapper();
        UserProfile user = null;
        List<UserProfile> profileList = dataMapper.getProfiles(Arrays.asList(new String[]{SessionManager.getInstance().getUser().getUserId()}));
        if (ListUtils.isNotEmpty(profileList)) {
            user = profileList.get(0);
        }
        List<UserProfile> val = dataMapper.getProfiles(Arrays.asList(new String[]{userName}));
        UserProfile userProfile = null;
        if (ListUtils.isNotEmpty(val)) {
            userProfile = val.get(0);
        }
        if (userProfile == null) {
            return;
        }
        List<String> followIds = new ArrayList<>();
        List<String> blockedIds = new ArrayList<>();
        // With no stored profile for the signed-in user both lists stay empty, so nothing is
        // filtered out and no one is marked followed.
        if (user != null) {
            followIds = user.getFollowingIds();
            blockedIds = user.getBlockedIds();
        }
        List<UserProfile> userLst = new ArrayList<>();
        // Followers, following and the first discover page use the profile's own id lists, the
        // second discover page uses every stored profile, the third starts empty, and any other
        // type shows a toast and adds nothing.
        if (pageType == FollowActivity.TYPE_FOLLOWERS) {
            userLst = dataMapper.getProfiles(userProfile.getFollowerIds());
        } else if (pageType == FollowActivity.TYPE_FOLLOWING) {
            userLst = dataMapper.getProfiles(userProfile.getFollowingIds());
        } else if (pageType == FollowActivity.TYPE_DISCOVER_ONE) {
            userLst = dataMapper.getProfiles(userProfile.getDiscoverIds());
        } else if (pageType == FollowActivity.TYPE_DISCOVER_TWO) {
            userLst = dataMapper.getAllProfiles();
        } else if (pageType == FollowActivity.TYPE_DISCOVER_THREE) {
          userLst = new ArrayList<>();;
        } else {
            ToastUtils.showSimpleToast(getContext(), "Please check the page Type");
        }
        List<UserProfile> filtered = new ArrayList<>();
        // Blocked profiles are dropped for every type, followed ones only on the second discover
        // page: ids a, b, c with b blocked and c followed give a there, but a and c on the
        // followers page.
        for (UserProfile item : userLst) {
            if (ListUtils.isNotEmpty(blockedIds) && blockedIds.contains(item.getId())) {
                continue;
            }
            if (pageType == FollowActivity.TYPE_DISCOVER_TWO && ListUtils.isNotEmpty(followIds)
                    && followIds.contains(item.getId())) {
                continue;
            }
            filtered.add(item);
        }
        // Only on a refresh where nothing is followed and nothing passed the filter is the adapter
        // replaced, which clears old rows; otherwise the items go to the current adapter.
        if (refresh && ListUtils.isEmpty(followIds) && ListUtils.isEmpty(filtered)) {
            adapter = new FollowAdapter(FollowListFragment.this, pageType,
                    isOtherUser, viewName, activity);
            recyclerView.setAdapter(adapter);
        }
        if (adapter != null) {
            // The last addItems flag is true for the user's own list and false for another user's.
            if (isOtherUser) {
                adapter.addItems(filtered, followIds, false);
            } else {
                adapter.addItems(filtered, followIds, true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onInviteRequested() {
        shareInvite();
        Analytics.getInstance().logEvent(AnalyticsEvents.buildInviteParams(viewName, userName));
    }

    @Override
    public void onFindPeopleRequested() {
        // Signed-in users go to the first discover page with the base API URL; others are sent to
        // sign in.
        if (SessionManager.getInstance().isLoggedIn()) {
            DiscoverActivity.start(getActivity(), ApiUrls.baseUrl(), FollowActivity.TYPE_DISCOVER_ONE);
        } else {
            SigninActivity.start(getActivity());
        }
    }

    @Override
    public void onRefreshRequested() {
        // Passes true so an empty result can reset the adapter in loadFollowList.
        loadFollowList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posted to the UI thread because it replaces the adapter; the body is expected to be a JSON
     * object whose d object holds an aL array of profiles.
     */
    private void showSuggestions(final String body, final String query) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Empty bodies, a null or missing d, and any parsing exception are all logged
                    // as search errors with status 200, and the list stays as it was.
                    if (TextUtils.isEmpty(body)) {
                        Analytics.getInstance().logEvent(
                                AnalyticsEvents.buildSearchErrorParams(viewName, query, 200));
                        return;
                    }
                    JSONObject json = new JSONObject(body);

                    JSONArray jsonArr = null;
                    // isNull is true both when d is absent and when it is JSON null.
                    if (json.isNull("d")) {
                        Analytics.getInstance().logEvent(
                                AnalyticsEvents.buildSearchErrorParams(viewName, query, 200));
                        return;
                    }
                    if (json.has("d")) {
                        JSONObject resObj = json.getJSONObject("d");
                        if (resObj != null && resObj.has("aL")) {
                            jsonArr = resObj.getJSONArray("aL");
                        }
                    }

                    // An empty aL array changes nothing and logs nothing.
                    if (jsonArr != null && jsonArr.length() > 0) {
                        UserDataMapper dataMapper = new UserDataMapper();
                        List<UserProfile> userLst = ItemConverter.parseList(jsonArr);
                        List<String> followIds = new ArrayList<>();
                        List<String> blockedIds = new ArrayList<>();
                        List<UserProfile> profileList = dataMapper
                                .getProfiles(Arrays.asList(new String[]{SessionManager
                                        .getInstance().getUser().getUserId()}));
                        if (ListUtils.isNotEmpty(profileList)) {
                            UserProfile user = profileList.get(0);
                            followIds = user.getFollowingIds();
                            blockedIds = user.getBlockedIds();
                        }
                        List<UserProfile> filtered = new ArrayList<>();
                        // Only blocked profiles are removed here; followed users stay in the
                        // results and are marked through followIds.
                        for (UserProfile item : userLst) {
                            if (ListUtils.isNotEmpty(blockedIds)
                                    && blockedIds.contains(item.getId())) {
                                continue;
                            }
                            filtered.add(item);
                        }
                        // The logged count is the parsed size before blocked profiles are dropped:
                        // 7 parsed with 2 blocked logs 7 and shows 5.
                        Analytics.getInstance().logEvent(
                                AnalyticsEvents.buildPeopleDiscoveredParams(viewName, query, userLst.size()));
                        // Results are applied only while the box still has text, so a response
                        // arriving after the user cleared the search does not replace the restored
                        // list.
                        if (searchInput != null && searchInput.getText().length() > 0) {
                            adapter = new FollowAdapter(FollowListFragment.this, pageType,
                                    isOtherUser, viewName, activity);
                            recyclerView.setAdapter(adapter);
                            adapter.updateItems(filtered, followIds, false, true);
                        }
                    }
                } catch (Exception e) {
                    Analytics.getInstance().logEvent(
                            AnalyticsEvents.buildSearchErrorParams(viewName, query, 200));
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; every view lookup and all setup happen in onViewCreated.
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Without an activity it returns before any view field is set, and later methods then find
        // those fields null.
        activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        if (activity instanceof FollowActivity || activity instanceof DiscoverActivity) {
            ProfileFragment.FollowStateListener followInstance = (ProfileFragment.FollowStateListener) activity;
        }

        ArticleTagger articleTagger = new ArticleTagger();

        LinearLayout recycleViewLayout = (LinearLayout) rootView.findViewById(R.id.recycleViewLayout);
        LinearLayout followContainer = (LinearLayout) rootView.findViewById(R.id.follow_container);
        layoutManager = new LinearLayoutManager(getContext());
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        loader = (ProgressBar) rootView.findViewById(R.id.content_loader);
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.followers_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        searchFrame = (RelativeLayout) rootView.findViewById(R.id.search_frame);
        searchInput = (EditText) rootView.findViewById(R.id.search_suggestions);
        searchClose = (ImageView) rootView.findViewById(R.id.search_close);
        // Missing arguments throw inside the try; userName then stays null and pageType zero, so
        // the loads that need a stored profile do nothing.
        try {
            Bundle bundle = this.getArguments();
            userName = bundle.getString(ApiUrls.userId);
            pageType = bundle.getInt(ApiUrls.type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupSearchBar();

        setupSwipeRefresh();
        applySearchBackground();

        // Not signed in, or a null user id, leaves isOtherUser false.
        if (SessionManager.getInstance().isLoggedIn()
                && SessionManager.getInstance().getUser().getUserId() != null) {
            isOtherUser = !(SessionManager.getInstance().getUser().getUserId().equals(userName));
        }

        // The first and third discover pages have no search bar.
        if (pageType == FollowActivity.TYPE_DISCOVER_ONE
                || pageType == FollowActivity.TYPE_DISCOVER_THREE) {
            searchFrame.setVisibility(View.GONE);
        }

        // Followers and following load at once; other page types wait for the first visible call
        // of setUserVisibleHint.
        if (pageType == FollowActivity.TYPE_FOLLOWERS || pageType == FollowActivity.TYPE_FOLLOWING) {
            String countryCode = SettingsModel.getInstance().getSettings().getCountryCode();
            if (SessionManager.getInstance().isLoggedIn() &&
                    SessionManager.getInstance().getUser() != null) {
                MyInterestsModel.forProfile(SessionManager
                        .getInstance().getUser().getUserId(), countryCode).refresh();
            }
            adapter = new FollowAdapter(this, pageType, isOtherUser, viewName, activity);
            recyclerView.setAdapter(adapter);
            loadFeedData(false, false);
        }

        // A further page is loaded only when the search box is empty, so paged profiles are not
        // mixed into search results.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                String info = "" + ("Page no:: " + page + " totalCount " + totalItemsCount);
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    new PageLoadTask(FollowListFragment.this, page).executeOnExecutor(RequestExecutor.getInstance().defaultPool);
                }
                Log.d("EndlessScrollListener", info);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(refreshListener);

        // Types not matched below leave viewName null, and trackScreen sends that.
        if (pageType == FollowActivity.TYPE_FOLLOWERS) {
            viewName = AnalyticsEvents.Screen.followersView.getViewName();
        }
        if (pageType == FollowActivity.TYPE_FOLLOWING) {
            viewName = AnalyticsEvents.Screen.followeringView.getViewName();
        }
        if (pageType == FollowActivity.TYPE_DISCOVER_ONE) {
            viewName = AnalyticsEvents.Screen.discoverFBFndsView.getViewName();
        }
        if (pageType == FollowActivity.TYPE_DISCOVER_TWO) {
            viewName = AnalyticsEvents.Screen.discoverPelnetoUsersView.getViewName();
        }
        if (pageType == FollowActivity.TYPE_DISCOVER_THREE) {
            viewName = AnalyticsEvents.Screen.discoverContactsView.getViewName();
        }

        if (pageType == FollowActivity.TYPE_EXTRA_FIVE) {
            viewName = AnalyticsEvents.Screen.tossView.getViewName();
        }
        if (pageType == FollowActivity.TYPE_EXTRA_SIX) {
            viewName = AnalyticsEvents.Screen.blockPeopleView.getViewName();
        }

        trackScreen();
    }

    /**
     * Looks up userName's stored profile; when there is none, no task starts and the loader keeps
     * showing. updateFeed selects the updateFeed path over cachedFeed, and the result arrives in
     * onFeedLoaded.
     */
    public void loadFeedData(boolean updateFeed, boolean isRefresh) {
        // getUser
        UserDataMapper dataMapper = new UserDataMapper();
        List<UserProfile> lst = dataMapper.getProfiles(Arrays.asList(new String[]{userName}));
        UserProfile user = null;
        if (ListUtils.isNotEmpty(lst)) {
            user = lst.get(0);
        }
        if (user != null) {
            String from = updateFeed ? "updateFeed" : "cachedFeed";
            new FeedLoadTask(this, from, user, pageType, isRefresh).executeOnExecutor(RequestExecutor.getInstance().defaultPool);
        }
    }

    @Override
    public void onResult(Object result, String clickedOn) {
        // Opens the tapped profile, passing whether its id is among the adapter's selected ids,
        // and logs the tap.
        UserProfile profile = (UserProfile) result;
        List<String> followIds = adapter.getSelectedIds();
        boolean isSelected = false;
        if (ListUtils.isNotEmpty(followIds)) {
            isSelected = followIds.contains(profile.getId());
        }
        if (profile != null) {
            FriendsActivity.start(activity, profile.getId(), isSelected);
        }
        Analytics.getInstance().logEvent(
                AnalyticsEvents.buildPeopleTapParams(viewName, profile.getId()));
    }

    @Override
    public void onEmptyAction() {
    }

    /** The offline card's retry: the list is loaded again from the server. */
    @Override
    public void onRetry() {
        refreshListener.onRefresh();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFeedLoaded(FeedResult result, boolean isRefresh) {
        // With no adapter nothing is shown, but the delayed cache check below still runs.
        if (adapter != null) {
            hideLoader();
            // On a non-refresh load of the second discover page, ids already followed are removed
            // and the first page of profiles is rebuilt from the remaining ids.
            if (pageType == FollowActivity.TYPE_DISCOVER_TWO && !isRefresh) {
                List<String> ids = new ArrayList<>();
                // For ids a, b, c, d with b followed, ids becomes a, c, d, page 1's profiles are
                // loaded from those, and a count of 3 is logged.
                for (String pid : result.getIds()) {
                    if (result.getFollowedIds().contains(pid)) {
                        continue;
                    }
                    ids.add(pid);
                }
                result.setIds(ids);
                result.setProfiles(new UserDataMapper().getProfiles(result.getPageIds(1)));

                int fndCount = ListUtils.isNotEmpty(ids) ? ids.size() : 0;
                Analytics.getInstance().logEvent(
                        AnalyticsEvents.buildDiscoverResultParams(viewName, fndCount));
            }
            // Resetting the scroll listener restarts page counting for the new data source.
            if (scrollListener != null) {
                scrollListener.reset();
            }

            // The data source is set first because PageLoadTask reads it for every later page.
            adapter.setDataSource(result);
            adapter.setItems(result.getProfiles(), result.getFollowedIds(), isRefresh);
        }

        // Refresh the cached list from the server a little later when it is due
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs 3000 ms after a load; with no userName or no stored profile
                // nothing is fetched.
                if (TextUtils.isEmpty(userName)) {
                    return;
                }
                UserDataMapper dataMapper = new UserDataMapper();
                UserProfile profile = null;
                List<UserProfile> ub = dataMapper.getProfiles(Arrays.asList(new String[]{userName}));
                if (ListUtils.isNotEmpty(ub)) {
                    profile = ub.get(0);
                }
                if (profile == null) {
                    return;
                }
                // A task starts only when the cache entry for that page type has expired and the
                // device is online; the null listener means its result is not delivered to this
                // fragment.
                if (pageType == FollowActivity.TYPE_FOLLOWERS) {
                    if (dataMapper.isCacheExpired(profile.getFollowersKey()) && NetworkStatus.getInstance(getContext()).isConnected()) {
                        new FollowingTask(null, userName).executeOnExecutor(RequestExecutor.getInstance().defaultPool);
                    }
                } else if (pageType == FollowActivity.TYPE_FOLLOWING) {
                    if (dataMapper.isCacheExpired(profile.getFollowingKey()) && NetworkStatus.getInstance(getContext()).isConnected()) {
                        new DiscoverTask(null, userName).executeOnExecutor(RequestExecutor.getInstance().defaultPool);
                    }
                } else if (pageType == FollowActivity.TYPE_DISCOVER_TWO) {
                    if (dataMapper.isCacheExpired(dataMapper.getAllProfileIds()) && NetworkStatus.getInstance(getContext()).isConnected()) {
                        new TopicTilesTask(null, userName).executeOnExecutor(RequestExecutor.getInstance().defaultPool);
                    }
                }
            }
        }, 3 * 1000);
    }

    @Override
    public void onLoaded(String result) {
    }

    @Override
    public void onRemoved(String result) {
    }

    @Override
    public void onFailed(String result) {
    }

    /**
     * Inner class, so it reads the fragment's current adapter; the page number comes from
     * EndlessScrollListener.
     */
    public class PageLoadTask extends AsyncTask<String, String, List<UserProfile>> {
        int pagNum = 1;

        public PageLoadTask(AccountActions.FeedListener listener, int page) {
            pagNum = page;
        }

        @Override
        protected List<UserProfile> doInBackground(String... params) {
            try {
                // Returns null when no feed has been loaded yet; onPostExecute then does nothing.
                if (adapter == null || adapter.getDataSource() == null) {
                    return null;
                }
                // Which ids make up a page is decided by the data source's getPageIds; only those
                // profiles are read from storage, off the UI thread.
                List<String> pageIds = adapter.getDataSource().getPageIds(pagNum);
                UserDataMapper dataMapper = new UserDataMapper();
                return dataMapper.getProfiles(pageIds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<UserProfile> result) {
            // Results arriving after the fragment is detached are dropped.
            if (!isAdded()) {
                return;
            }

            if (result == null) {
                return;
            }
            adapter.addDataSourceItems(result);
        }
    }
}
