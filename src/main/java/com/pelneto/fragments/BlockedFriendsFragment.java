/*
 * Shows the blocked sources of the user whose id comes in the fragment arguments, in a
 * pull-to-refresh list. Loading runs a BlockedSourcesFetcher on the shared request pool, and its
 * results come back through onListLoaded into the adapter. Tapping a row opens that source. An
 * unblock request opens a confirm dialog, and on confirm the row is removed locally before
 * MyInterestsModel sends the unblock. The views, adapter, activity and sourceId are all set in
 * onViewCreated, so each later callback relies on that method having run first.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.R;
import com.pelneto.activities.SourceActivity;
import com.pelneto.activities.ui.CustomAlertDialog;
import com.pelneto.adapters.BlockedSourcesAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.BlockedSourcesFetcher;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.FeedItem;
import com.pelneto.data.json.SourceMapper;
import com.pelneto.listeners.BlockListener;
import com.pelneto.listeners.DialogListener;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.AccountActions;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class BlockedFriendsFragment extends Fragment implements View.OnClickListener, AccountActions.FeedResultListener, BlockListener {

    private RecyclerView recyclerView;
    private BlockedSourcesAdapter adapter;
    private ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    Activity activity;
    private LinearLayoutManager layoutManager;
    /**
     * Screen name sent with every analytics event from this fragment: view, tap and unblock.
     */
    String analyticsSource = AnalyticsEvents.Screen.blockSourceView.getViewName();
    /**
     * User id read from the arguments in onViewCreated. It stays null if the arguments are
     * missing, and then pull-to-refresh does nothing.
     */
    private String sourceId;

    public BlockedFriendsFragment() {
        // Required empty public constructor
    }


    private void initSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Pull-to-refresh runs the same fetch as loadBlockedFriends, but only when a source id is
     * known. The spinner is cleared later by hideLoading once results arrive.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (TextUtils.isEmpty(sourceId)) {
                return;
            }
            // The executor instance is requested before its defaultPool is read, matching
            // loadBlockedFriends.
            RequestExecutor.getInstance();
            (new BlockedSourcesFetcher(BlockedFriendsFragment.this, sourceId)).executeOnExecutor(RequestExecutor.defaultPool);
        }
    };

    /**
     * A null progressBar means onViewCreated has not bound the views. Because both views are bound
     * together, the check also covers swipeRefreshLayout.
     */
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Unlike the refresh listener, this fetch runs even when sourceId is empty. Its result arrives
     * in onListLoaded.
     */
    public void loadBlockedFriends() {
        RequestExecutor.getInstance();
        (new BlockedSourcesFetcher(BlockedFriendsFragment.this, sourceId)).executeOnExecutor(RequestExecutor.defaultPool);
    }

    @Override
    public void onListLoaded(List<BaseFeedItem> items) {
        updateList(items);
        hideLoading();
    }

    /**
     * A non-empty result replaces the adapter with a fresh one. An empty result reuses the
     * existing adapter, so the list is cleared instead of keeping stale rows.
     */
    public void updateList(List<BaseFeedItem> items) {
        if (ListUtils.isNotEmpty(items)) {
            adapter = new BlockedSourcesAdapter(this);
            recyclerView.setAdapter(adapter);
        }
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.block_friends, container, false);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Order matters here: views are bound, then sourceId is read, then the adapter is attached
     * before the fetch starts, so onItemClick and onUnblockRequested always have an adapter to
     * read from.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        LinearLayout recyclerViewLayout = view.findViewById(R.id.recycleViewLayout);
        layoutManager = new LinearLayoutManager(getContext());
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        progressBar = view.findViewById(R.id.content_loader);

        recyclerView = view.findViewById(R.id.followers_recycler_view);
        recyclerView.setLayoutManager(layoutManager);


        // A missing arguments bundle makes getArguments() return null. The resulting exception is
        // caught and sourceId is left null.
        try {
            sourceId = getArguments().getString(ApiUrls.userId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        initSwipeRefresh();
        adapter = new BlockedSourcesAdapter(this);
        recyclerView.setAdapter(adapter);
        loadBlockedFriends();
        Analytics.getInstance().track(AnalyticsEvents.buildSourceViewParams(analyticsSource, sourceId));
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The position indexes the adapter's current list. The item is mapped to a FeedItem before
     * SourceActivity opens it.
     */
    @Override
    public void onItemClick(int position, View v) {
        BaseFeedItem item = adapter.getItem(position);
        if (item != null) {
            FeedItem feedItem = SourceMapper.topicToSource(item);
            SourceActivity.start(activity, feedItem, false);
            Analytics.getInstance().track(AnalyticsEvents.buildSourceTapParams(feedItem.getFeedId(), analyticsSource, feedItem.getAuthor()));
        }
    }

    /**
     * The row at this position is what the dialog names and, on confirm, unblocks.
     */
    @Override
    public void onUnblockRequested(int position, boolean unblocked) {
        showUnblockDialog(activity, AppUtils.getSessionToken(), adapter.getItem(position));
    }

    public void showUnblockDialog(Activity act, String feedToken, BaseFeedItem item) {
        CustomAlertDialog confirmDialog = new CustomAlertDialog(act, null);
        confirmDialog.setTitle(act.getString(R.string.unblock));
        confirmDialog.setDescription(
                " " + item.getSubtitle());
        confirmDialog.setPositiveText(act.getString(R.string.action_unblock_author));
        confirmDialog.setNegativeText(act.getString(R.string.text_cancel));
        confirmDialog.setCancelable(true);

        confirmDialog.setListener(new DialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                // Rows are matched by title, so every row sharing the unblocked title is dropped.
                // For example, titles A, B, A become B after unblocking A. The local list changes
                // before the server call is made.
                List<BaseFeedItem> listItems = adapter.getItems();
                List<BaseFeedItem> unBlockList = new ArrayList<>();
                for (BaseFeedItem sourceItem : listItems) {
                    if (!sourceItem.getTitle().equals(item.getTitle())) {
                        unBlockList.add(sourceItem);
                    }
                }
                adapter.setItems(unBlockList);
                (new MyInterestsModel(AppUtils.getSessionToken())).unblockSource(item);
                // The false flag records an unblock rather than a block.
                Analytics.getInstance().track(AnalyticsEvents.buildBlockParams(item.getTitle(), analyticsSource, false));
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
            }

            @Override
            public void onItemClick(View view, int pos) {
            }

            @Override
            public void onShow(Dialog dialog) {

            }

            @Override
            public void onDismiss(Dialog dialog) {

            }
        });

        confirmDialog.show();
    }
}
