/*
 * Shows the followers of a user, optionally scoped to a magazine, in a paged RecyclerView with
 * pull-to-refresh. onViewCreated reads the user and magazine ids from the arguments, builds the
 * FollowAdapter2 and an endless scroll listener, then calls loadFeed(true). That starts a
 * CachedFeedTask, whose result comes back through onFeedLoaded and is handed to the adapter as
 * pending cards plus the first followers. Each later scroll page runs a FollowersPageTask, which
 * maps the adapter's pending cards for that page into profiles and appends them. A swipe refresh
 * reruns the feed task with "updateFeed" after a connectivity check.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.R;
import com.pelneto.activities.FriendsActivity;
import com.pelneto.activities.ui.EndlessScrollListener;
import com.pelneto.adapters.FollowAdapter2;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.ArticleTagger;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.FeedResult;
import com.pelneto.data.UserProfile;
import com.pelneto.listeners.BlockListener;
import com.pelneto.listeners.DiscoverListener;
import com.pelneto.listeners.RefreshListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.AccountActions.FeedListener;
import com.pelneto.tasks.CachedFeedTask;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.views.MessageCardView6.MessageCardListener;

import java.util.List;

public class FollowersFragment extends Fragment implements BlockListener, View.OnClickListener, FeedListener,
        MessageCardListener, RefreshListener, DiscoverListener {
    private LinearLayout followContainer;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private FollowAdapter2 adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Pages through the adapter's pending cards. It is reset whenever a new feed arrives in
     * onFeedLoaded.
     */
    EndlessScrollListener scrollListener;
    SwipeRefreshLayout swipeRefreshLayout;
    SwipeRefreshLayout.OnRefreshListener refreshListener;
    String analyticsScreen;
    /**
     * Set in onViewCreated. The refresh listener and onItemClick read it, so both depend on the
     * view having been created while attached.
     */
    Activity activity;
    private String userId;
    private String magazineId;

    /**
     * Passed to the adapter once, when it is built. It stays false when nobody is logged in.
     */
    private boolean isOtherUser = false;

    public FollowersFragment() {
        // Built in the constructor, before any view exists. It reads activity, userId and
        // magazineId only when a refresh fires, so it sees the values that onViewCreated assigned.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                boolean isConnected = NetworkStatus.getInstance(activity).isConnected();
                // When offline, the toast is shown and hideLoading stops the refresh spinner, so
                // no request is made.
                if (!isConnected) {
                    ToastUtils.showSimpleToast(activity, ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
                    hideLoading();
                    return;
                }
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                // Always asks for "updateFeed", the same use case as loadFeed(true). The result
                // arrives in onFeedLoaded.
                new CachedFeedTask(FollowersFragment.this, "updateFeed", userId, magazineId).executeOnExecutor(RequestExecutor.getInstance().defaultPool);
            }
        };
    }

    private void trackView() {
        Analytics.getInstance().logEvent(AnalyticsEvents.buildViewLoadWithIdsParams(analyticsScreen, userId, magazineId));
    }

    private void initSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_magazine_followers, container, false);
    }

    /**
     * progressBar is bound in onViewCreated right after swipeRefreshLayout. A non-null progressBar
     * therefore means the views are bound, and calls made before that are ignored.
     */
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        // Without an activity, setup stops here. adapter stays null, and onFeedLoaded checks for
        // that.
        if (activity == null) {
            return;
        }
        activity.overridePendingTransition(R.anim.trans_left_in,
                R.anim.trans_left_out);
        new ArticleTagger();
        LinearLayout recycleViewLayout = view.findViewById(R.id.recycleViewLayout);
        followContainer = view.findViewById(R.id.follow_container);
        layoutManager = new LinearLayoutManager(getContext());
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        progressBar = view.findViewById(R.id.content_loader);
        recyclerView = view.findViewById(R.id.followers_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        // Reads the user id under ApiUrls.userId and the magazine id under "mID". A missing
        // bundle is caught, leaving both null.
        try {
            Bundle bundle = getArguments();
            // getArguments() returning null makes getString throw, and the catch below absorbs it.
            userId = bundle.getString(ApiUrls.userId);
            magazineId = bundle.getString("mID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initSwipeRefresh();
        if (SessionManager.getInstance().isLoggedIn()) {
            // For example, logged-in user "u1" viewing the followers of "u2" gives true, and
            // viewing "u1" gives false. A null userId also gives true, because equals(null) is
            // false.
            isOtherUser = !SessionManager.getInstance().getUser().getUserId().equals(userId);
        }
        adapter = new FollowAdapter2(this, isOtherUser);
        recyclerView.setAdapter(adapter);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                String message = "Page no:: " + page + " totalCount " + totalItemsCount;
                // Each page the listener reports becomes one FollowersPageTask for that page
                // number.
                new FollowersPageTask(FollowersFragment.this, page).executeOnExecutor(RequestExecutor.getInstance().defaultPool);
                Log.d("EndlessScrollListener", message);
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        // 15dp on the left and right, 5dp on top, nothing at the bottom.
        int left = DimenUtils.dpToPx(getContext(), 15);
        int top = DimenUtils.dpToPx(getContext(), 5);
        int right = DimenUtils.dpToPx(getContext(), 15);
        int bottom = DimenUtils.dpToPx(getContext(), 0);
        followContainer.setPadding(left, top, right, bottom);
        analyticsScreen = AnalyticsEvents.Screen.magazinesfollowersView.getViewName();
        trackView();

        // The first load asks for a fresh feed rather than the cached one.
        loadFeed(true);

    }

    @Override
    public void onUnblockRequested(int position, boolean forceUnblock) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * false selects "cachedFeed" and true selects "updateFeed". Both deliver their result to
     * onFeedLoaded.
     */
    public void loadFeed(boolean pullToRefresh) {
        String useCase = "cachedFeed";
        if (pullToRefresh) {
            useCase = "updateFeed";
        }
        new CachedFeedTask(this, useCase, userId, magazineId).executeOnExecutor(RequestExecutor.getInstance().defaultPool);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRetry() {
        loadFeed(true);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Runs off the main thread to turn one page of the adapter's pending cards into profiles, then
     * appends them on the main thread.
     */
    public class FollowersPageTask extends AsyncTask<String, String, List<UserProfile>> {
        int page = 1;

        public FollowersPageTask(FeedListener listener, int page) {
            this.page = page;
        }

        @Override
        protected List<UserProfile> doInBackground(String... strings) {
            try {
                List<UserProfile> userProfiles = null;
                // Without an adapter or pending cards, the task yields null. A failure while
                // mapping also yields null, and onPostExecute skips null results.
                if (adapter != null && adapter.getPendingCards() != null) {
                    List<String> users = adapter.getPendingCards().getUsersForPage(page);
                    UserDataMapper userDataMapper = new UserDataMapper();
                    userProfiles = userDataMapper.toUserProfiles(users);
                }
                return userProfiles;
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
        protected void onPostExecute(List<UserProfile> result) {
            // The fragment may have been detached while the background work ran, so results are
            // dropped unless it is still added.
            if (!isAdded() || result == null) {
                return;
            }
            adapter.addItems(result);
        }

    }

    @Override
    public void onItemClick(int position, View v) {
        UserProfile profile = adapter.getItem(position);
        List<String> followingUserIds = adapter.getUserIds();
        // True only when the adapter's user id list is non-empty and contains this profile's id. A
        // null or empty list gives false.
        boolean isFollowing = ListUtils.isNotEmpty(followingUserIds) ? followingUserIds.contains(profile.getProfileId()) : false;
        if (profile != null) {
            FriendsActivity.start(activity, profile.getProfileId(), isFollowing);
        }
        Analytics.getInstance().logEvent(AnalyticsEvents.buildPeopleTapParams(analyticsScreen, profile.getProfileId()));
    }

    @Override
    public void onDataUpdated() {

    }

    @Override
    public void onDataCleared() {

    }

    @Override
    public void onFeedLoaded(FeedResult feedResult, boolean hasMoreHandler) {
        if (adapter != null) {
            hideLoading();
            int count = 0;
            // count stays 0 unless the feed has items. For example, a feed whose users list holds
            // 12 entries logs 12.
            if (feedResult != null && ListUtils.isNotEmpty(feedResult.getItems())) {
                count = feedResult.getUsers().size();
            }
            Analytics.getInstance().logEvent(AnalyticsEvents.buildFollowerCountParams(analyticsScreen, count));
            if (scrollListener != null) {
                // The scroll listener is reset before the adapter receives the new feed.
                scrollListener.reset();
            }
            // The pending cards are replaced even when feedResult is null. The followers and
            // cursor are set only when it is non-null.
            adapter.setPendingCards(feedResult);
            if (feedResult != null) {
                adapter.setFollowers(feedResult.getItems(), feedResult.getCursor());
            }
        }

    }
}
