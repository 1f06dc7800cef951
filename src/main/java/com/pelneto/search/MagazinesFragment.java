/*
 * Magazine interests screen built on MyInterestsFragment. At view binding it copies the followed
 * ids into the feed manager's data store, and its initial items are built from page 1 of those
 * ids. Pull-to-refresh and reloads on resume run an ItemsLoadTask on the RequestExecutor's default
 * pool. On pause it resets the feed manager's data model and detaches the data listener that
 * loadInitialData registered.
 */
package com.pelneto.search;

import android.os.AsyncTask;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.AppConfig;
import com.pelneto.data.AppConstants;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.ItemsLoadTask;

import java.util.List;

public class MagazinesFragment extends MyInterestsFragment {

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            AsyncTask<String, String, List<Object>> task = new ItemsLoadTask(MagazinesFragment.this, 0);
            // The return value is unused; the call simply runs before defaultPool is read.
            RequestExecutor.getInstance();
            task.executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
        }
    };


    /**
     * Loads the items for the followed ids from page 1 of the follow store.
     */
    private List<Object> loadInitialItems() {
        List<String> followedItems = feedManager.getDataStore().getIds(1);

        return loadResults(followedItems);
    }

    @Override
    public void loadInitialData() {
        searchButtonWrapper.setOnClickListener(null);
        swipeLayout.setOnRefreshListener(refreshListener);
        registerDataListener();
    }

    @Override
    public List<Object> getInitialItems() {
        // The state is marked loaded before the items are built.
        loadState = AppConstants.FeedState.LOADED;
        return loadInitialItems();
    }

    @Override
    public void setupListeners() {
        // Content type 11 and the analytics referrer are set in this hook rather than in
        // bindViews.
        contentType = 11;
        referrer = AnalyticsEvents.Screen.magazineInterestsView.getViewName();
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        // Followed ids are copied into the data store here, so loadInitialItems can page through
        // them later.
        feedManager.getDataStore().setIds(feedManager.getFollowedIds());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The model is reset on every pause, so onResume relies on refreshState and the reload
        // tasks to fill it again.
        feedManager.resetDataModel();
        if (dataListener != null)
            feedManager.removeListener(dataListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload needs an existing adapter; needsReload is cleared first, so one flag set
        // produces one load.
        if (adapter != null && needsReload) {
            needsReload = false;
            new ItemsLoadTask(this, 0).executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
        }

        feedManager.refreshState();

        if (feedManager.hasPendingChanges()) {
            // Pending changes trigger a separate load with the extra false argument, independent
            // of the needsReload path, so both loads can run on a single resume.
            new ItemsLoadTask(this, 0, false).executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
        }
    }


}
