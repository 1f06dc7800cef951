/*
 * Shows suggested people on a MyInterestsFragment screen. bindViews seeds the feed manager's data
 * model with the author ids. getInitialItems then reads ids from that model, and loadResults turns
 * them into UserProfile rows, adding a trailing null when more ids remain. Swipe-to-refresh and
 * onResume start an ItemsLoadTask on RequestExecutor's default pool; onPause removes dataListener
 * from the feed manager.
 */
package com.pelneto.search;

import android.os.AsyncTask;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.AppConfig;
import com.pelneto.data.AppConstants;
import com.pelneto.data.UserProfile;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.ItemsLoadTask;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class PeopleSuggestionsFragment extends MyInterestsFragment {

    /**
     * Takes whatever the data model's getIds(1) returns and hands it to loadResults.
     */
    private List<Object> loadInitialItems() {
        List<String> result = feedManager.getDataModel().getIds(1);
        return loadResults(result);
    }

    @Override
    public void loadInitialData() {
        // Only wiring happens here: the search button loses its click handler, refresh is hooked
        // up and the data listener is registered; no items load.
        searchButtonWrapper.setOnClickListener(null);

        swipeLayout.setOnRefreshListener(refreshListener);
        registerDataListener();
    }

    @Override
    public List<Object> getInitialItems() {
        // LOADED is set before the read, so the rows come from ids already in the data model.
        loadState = AppConstants.FeedState.LOADED;
        return loadInitialItems();
    }

    @Override
    public void setupListeners() {
        // Only fields are set here: contentType 10 and the analytics referrer for this screen.
        this.contentType = 10;
        this.referrer = AnalyticsEvents.Screen.peopleInterestsView.getViewName();
    }

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resetting loadState to null undoes the LOADED mark that getInitialItems sets before
            // a new task starts.
            loadState = null;
            AsyncTask<String, String, List<Object>> task = new ItemsLoadTask(PeopleSuggestionsFragment.this, 0);
            RequestExecutor.getInstance();
            task.executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
        }
    };

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // Runs after the base class has bound its views; the author ids written here are what
        // getInitialItems reads.
        feedManager.getDataModel().saveIds(feedManager.getAuthorIds());
    }

    @Override
    public List<Object> loadResults(List<String> result) {
        List<Object> items = new ArrayList<>();
        SessionManager sManager = SessionManager.getInstance();
        if (sManager.isLoggedIn() && sManager.getUser() != null && ListUtils.isNotEmpty(result)) {
            UserDataMapper mapper = new UserDataMapper();
            List<UserProfile> users =  mapper.getUsers(result);
            String lastId = feedManager.getDataModel().getAllIds().get(feedManager.getDataModel().getAllIds().size() - 1);

            List<Object> othList = new ArrayList<>(users);

            // a trailing null marks that more items can be loaded
            if (lastId.equalsIgnoreCase(result.get(result.size() - 1))) {

                return othList;
            } else {
                othList.add(null);
                return othList;
            }

        } else {
            return items;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // dataListener is removed only when it was set.
        AccountActions.FollowListener listener = this.dataListener;
        if (listener != null) {
            feedManager.removeListener(listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // needsReload is cleared before the reload starts, so one flag set causes one reload.
        if (adapter != null && needsReload) {
            needsReload = false;
            loadState = null;
            new ItemsLoadTask(this, 0).executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
        }

        // The pending-changes check runs after refreshState and can start a second task, passing
        // false, in the same resume.
        feedManager.refreshState();
        if (feedManager.hasPendingChanges()) {
            loadState = null;
            new ItemsLoadTask(this, 0, false).executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
        }
    }
}
