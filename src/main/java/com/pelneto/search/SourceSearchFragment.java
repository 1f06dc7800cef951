/*
 * Source-search screen built on MyInterestsFragment, with SourceSuggestions as its data provider.
 * The initial items come straight from the provider's cache. When the cache is empty, a
 * SearchLoadTask refreshes it and reports back to this fragment; when it is only expired, the
 * refresh runs with no listener so the current items stay on screen. A null loadState acts as a
 * reload flag that makes the next onSearchVisible rebuild the list. onSearchVisible also moves the
 * host search box's text listener to this fragment while the fragment is active.
 */
package com.pelneto.search;

import android.text.Editable;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.AppConfig;
import com.pelneto.data.AppConstants;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class SourceSearchFragment extends MyInterestsFragment {

    @Override
    public void loadInitialData() {
        // The search button does nothing on this screen. Swipe-to-refresh starts a full mode 0
        // refresh of the provider.
        searchButtonWrapper.setOnClickListener(null);
        swipeLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public List<Object> getInitialItems() {
        return loadInitialItems();
    }

    /**
     * Example: three cached sources in a fresh provider are returned with loadState left as LOADED
     * and no task started. Three cached sources in an expired provider are also returned, and a
     * listener-less refresh starts. No cached sources returns an empty list, sets loadState to
     * null, and starts a task that delivers the refreshed items through this fragment.
     */
    private List<Object> loadInitialItems() {
        loadState = AppConstants.FeedState.LOADED;
        List<Object> items = new ArrayList<>();
        if (getActivity() == null) {
            return items;
        }
        List<Object> cachedItems = dataProvider.getCachedItems();
        if (ListUtils.isNotEmpty(cachedItems)) {
            items.addAll(cachedItems);
        }
        if (ListUtils.isEmpty(items)) {
            loadState = null;
            new SearchLoadTask(this, dataProvider, 0).executeOnExecutor(RequestExecutor.defaultPool);
        } else if (dataProvider.isExpired()) {
            loadState = null;
            new SearchLoadTask(null, dataProvider, 0).executeOnExecutor(RequestExecutor.defaultPool);
        }
        return items;
    }

    @Override
    public String getInterestsListName() {
        return AnalyticsEvents.Screen.sourceSearchView.getViewName();
    }

    @Override
    public void setupAdapter() {
        adapter = new SearchFeedAdapter(this, getInterestsListName(), getActivity());
        adapter.setForceDefault(false);
    }

    @Override
    public void setupListeners() {
        contentType = 3;
        referrer = AnalyticsEvents.Screen.sourceSearchView.getViewName();
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        // The provider is created only after the superclass binds its views. loadInitialItems,
        // onSearchVisible and onStart all read it, so none of them may run before bindViews.
        dataProvider = new SourceSuggestions();
    }

    @Override
    public void onSearchVisible(final boolean active) {
        // The work runs 50 ms later and rechecks the host, because by then the fragment may have
        // been detached or may sit in a different activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || !(getActivity() instanceof SearchActivity)) {
                    return;
                }
                ((SearchActivity) getActivity()).getSearchBox().removeTextChangedListener(SourceSearchFragment.this);
                if (!active) {
                    return;
                }
                AppCompatEditText mq = ((SearchActivity) getActivity()).getSearchBox();
                mq.addTextChangedListener(SourceSearchFragment.this);
                mq.setHint("Search Sources");
                // A null loadState means nothing has loaded yet or a reload was requested. In that
                // case the list is rebuilt from getInitialItems instead of replaying the query.
                if (loadState == null) {
                    adapter.setItems(getInitialItems());
                    sendScreenAnalytics();
                    return;
                }
                Editable currentQuery = mq.getText();
                // A non-empty query is replayed through the TextWatcher callbacks so the results
                // match the box text. With an empty box, a mode 1 task rereads the cached
                // suggestions, but only when the provider is fresh and no search results are
                // shown.
                if (currentQuery != null && currentQuery.toString().length() > 0) {
                    onTextChanged(currentQuery.toString(), 0, 0, 0);
                    afterTextChanged(mq.getText());
                } else if (!dataProvider.isExpired() && !resultsShown) {
                    new SearchLoadTask(SourceSearchFragment.this, dataProvider, 1).executeOnExecutor(RequestExecutor.defaultPool);
                }
                sendScreenAnalytics();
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
        // needsReload is cleared before the load starts, so a later onStart does not start it
        // again. restoreLastUpdated runs on every start, whether or not a reload happened.
        if (adapter != null && needsReload) {
            needsReload = false;
            loadState = null;
            new SearchLoadTask(this, dataProvider, 0).executeOnExecutor(RequestExecutor.defaultPool);
        }
        dataProvider.restoreLastUpdated();
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadState = null;
            RequestExecutor.getInstance();
            new SearchLoadTask(SourceSearchFragment.this, dataProvider, 0).executeOnExecutor(RequestExecutor.defaultPool);
        }
    };

}
