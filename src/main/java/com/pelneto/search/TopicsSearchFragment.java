/*
 * Topics-search screen built on MyInterestsFragment that shows topics from the country's
 * TopicTiles2 store and refreshes them with TopicsLoadTask. When the loaded list is empty, a load
 * starts that reports to this fragment. When the list is expired but not empty, a load starts with
 * no listener and the items already shown stay on screen. onSearchVisible moves the host search
 * box's text listener to this fragment while it is active, and a null loadState makes it rebuild
 * the list.
 */
package com.pelneto.search;

import android.text.Editable;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TopicTiles2;
import com.pelneto.data.AppConfig;
import com.pelneto.data.AppConstants;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.TopicsLoadTask;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics search screen: shows topics from TopicTiles2 and reloads through TopicsLoadTask when empty
 * or expired.
 */
public class TopicsSearchFragment extends MyInterestsFragment {

    TopicTiles2 topicStore;

    @Override
    public void loadInitialData() {
        // The search button does nothing on this screen. Swipe-to-refresh clears loadState and
        // starts a mode 0 TopicsLoadTask.
        searchButtonWrapper.setOnClickListener(null);
        swipeLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public List<Object> getInitialItems() {
        // loadState is set here and again in loadInitialItems, which can clear it when it
        // starts a load.
        loadState = AppConstants.FeedState.LOADED;
        return loadInitialItems();
    }

    /**
     * Example: twelve unexpired topics are returned with loadState left as LOADED and no task
     * started. An expired store returns the same twelve and starts a listener-less load. An empty
     * store returns no items, sets loadState to null, and starts a load that reports to this
     * fragment. A detached fragment gets an empty list without topicStore being touched.
     */
    private List<Object> loadInitialItems() {
        loadState = AppConstants.FeedState.LOADED;
        List<Object> items = new ArrayList<>();
        if (getActivity() == null) {
            return items;
        }
        topicStore.load();
        List<Object> cachedItems = new ArrayList<>(topicStore.getTopics());
        if (ListUtils.isNotEmpty(cachedItems)) {
            items.addAll(cachedItems);
        }
        if (ListUtils.isEmpty(items)) {
            loadState = null;
            new TopicsLoadTask(this, 0).executeOnExecutor(RequestExecutor.defaultPool);
        } else if (topicStore.isExpired()) {
            loadState = null;
            new TopicsLoadTask(null, 0).executeOnExecutor(RequestExecutor.defaultPool);
        }
        return items;
    }

    @Override
    public String getInterestsListName() {
        return AnalyticsEvents.Screen.topicsSearchView.getViewName();
    }

    @Override
    public void setupAdapter() {
        adapter = new SearchFeedAdapter(this, getInterestsListName(), getActivity());
        adapter.setForceDefault(false);
    }

    @Override
    public void setupListeners() {
        contentType = 20;
        referrer = AnalyticsEvents.Screen.topicsSearchView.getViewName();
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        dataProvider = new TopicSuggestions();
        // topicStore is created here, so loadInitialItems must not run before bindViews.
        topicStore = TopicTiles2.getInstance(SettingsModel.getInstance().getSettings().getCountryCode());
    }

    @Override
    public void onSearchVisible(final boolean active) {
        // Delayed 50 ms so the host's search box exists; works with the SearchActivity host.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Work proceeds only while a SearchActivity host is still attached. Otherwise the
                // posted task does nothing.
                if (getActivity() != null && getActivity() instanceof SearchActivity) {
                    ((SearchActivity) getActivity()).getSearchBox().removeTextChangedListener(TopicsSearchFragment.this);
                    if (!active) {
                        return;
                    }
                    AppCompatEditText mq = ((SearchActivity) getActivity()).getSearchBox();
                    mq.addTextChangedListener(TopicsSearchFragment.this);
                    mq.setHint("Search Topics");
                    // A null loadState means nothing has loaded yet or a reload was requested, so
                    // the list is rebuilt instead of the query being replayed.
                    if (loadState == null) {
                        adapter.setItems(getInitialItems());
                        sendScreenAnalytics();
                        return;
                    }
                    Editable currentQuery = mq.getText();
                    // A non-empty query is replayed through the TextWatcher callbacks. With an
                    // empty box, a mode 1 load runs only when the store is not expired and no
                    // search results are shown.
                    if (currentQuery != null && currentQuery.toString().length() > 0) {
                        onTextChanged(currentQuery.toString(), 0, 0, 0);
                        afterTextChanged(mq.getText());
                    } else if (!topicStore.isExpired() && !resultsShown) {
                        new TopicsLoadTask(TopicsSearchFragment.this, 1).executeOnExecutor(RequestExecutor.defaultPool);
                    }
                    sendScreenAnalytics();
                }
            }
        }, 50);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dataListener != null) {
            feedManager.removeListener(dataListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // needsReload is not checked here. Every start with an adapter clears it, resets loadState
        // and starts a mode 0 load that reports to this fragment.
        if (adapter != null) {
            needsReload = false;
            loadState = null;
            new TopicsLoadTask(TopicsSearchFragment.this, 0).executeOnExecutor(RequestExecutor.defaultPool);
        }
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // loadState is cleared so the list counts as not loaded until the load reports back.
            loadState = null;
            new TopicsLoadTask(TopicsSearchFragment.this, 0).executeOnExecutor(RequestExecutor.defaultPool);
        }
    };

}
