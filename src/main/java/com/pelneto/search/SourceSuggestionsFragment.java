/*
 * Shows suggested sources on a MyInterestsFragment screen. bindViews seeds the feed manager's data
 * model with the source ids. getInitialItems reads ids from that model, and loadResults maps them
 * to topics from the TopicRepository for this fragment's language, with a trailing null when more
 * ids remain. Refresh and onResume start an ItemsLoadTask on RequestExecutor's default pool.
 * onPause resets the data model and removes the data listener.
 */
package com.pelneto.search;

import android.os.AsyncTask;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.TopicRepository;
import com.pelneto.data.AppConfig;
import com.pelneto.data.AppConstants;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.ItemsLoadTask;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class SourceSuggestionsFragment extends MyInterestsFragment {

    private List<Object> loadInitialItems() {
        // Passes whatever the data model's getIds(1) returns to loadResults.
        List<String> result = feedManager.getDataModel().getIds(1);

        return loadResults(result);
    }
    @Override
    public void loadInitialData() {
        // Only wiring happens here; no items are loaded.
        searchButtonWrapper.setOnClickListener(null);

        swipeLayout.setOnRefreshListener(refreshListener);
        registerDataListener();
    }

    @Override
    public List<Object> getInitialItems() {
        // LOADED is set before reading, so the rows come from ids already in the model.
        loadState = AppConstants.FeedState.LOADED;
        return loadInitialItems();
    }

    @Override
    public void setupListeners() {
        // Sets contentType 12 and this screen's analytics referrer; no listeners are attached.
        this.contentType = 12;
        this.referrer = AnalyticsEvents.Screen.sourceInterestsView.getViewName();
    }

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
		public void onRefresh() {
            // Clearing loadState undoes the LOADED mark that getInitialItems sets.
            loadState = null;
            AsyncTask<String, String, List<Object>> task = new ItemsLoadTask(SourceSuggestionsFragment.this, 0);
            RequestExecutor.getInstance();
            task.executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
        }
    };

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // The source ids written here are the ones getInitialItems later reads.
        feedManager.getDataModel().saveIds(feedManager.getSourceIds());
    }

    @Override
    public List<Object> loadResults(List<String> result) {
        // An empty or missing page yields an empty list; otherwise the id store is non-empty.
        if (ListUtils.isEmpty(result)) {
            return new ArrayList<>();
        }
        String lastId = feedManager.getDataModel().getAllIds().get(feedManager.getDataModel().getAllIds().size() - 1);

        // Topics are looked up by the fragment's language field.
        TopicRepository store = TopicRepository.forLanguage(this.language);
        List<Object> topicsList = new ArrayList<>(store.getTopics(result));
        // a trailing null marks that more items can be loaded
        if (lastId.equalsIgnoreCase(result.get(result.size() - 1))) {
            return topicsList;
        } else {
            topicsList.add(null);
            return topicsList;
        }
    }

    @Override
    public void onPause() {
        super.onPause();


        // The data model is cleared on every pause; bindViews is where it gets seeded.
        feedManager.resetDataModel();
        AccountActions.FollowListener listener = this.dataListener;
        if (listener != null) {
            feedManager.removeListener(listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // needsReload is cleared before reloading, so one flag set triggers one reload.
        if (adapter != null && needsReload) {
            needsReload = false;
            loadState = null;
            new ItemsLoadTask(this, 0).executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
        }

        feedManager.refreshState();
        // Runs after refreshState and may start a second task, passing false, in the same resume.
        if (feedManager.hasPendingChanges()) {
            loadState = null;
            new ItemsLoadTask(this, 0, false).executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
        }
    }
}
