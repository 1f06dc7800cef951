/*
 * Topic-interests screen built on MyInterestsFragment that pages topic ids from feedManager's data
 * store and loads them through ItemsLoadTask. bindViews seeds the store with feedManager's topic
 * ids. getInitialItems turns page 1 into repository topics, or into home tabs for content type 17.
 * loadResults appends a trailing null while more ids remain. Swipe refresh and onStart each clear
 * loadState before starting an ItemsLoadTask.
 */
package com.pelneto.search;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.AppFlavor;
import com.pelneto.cards.TabUtils;
import com.pelneto.cards.TopicRepository;
import com.pelneto.data.AppConfig;
import com.pelneto.data.AppConstants;
import com.pelneto.data.Tab;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.ItemsLoadTask;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicInterestsFragment extends MyInterestsFragment {

    @Override
    public void loadInitialData() {
        // On this screen, the search button reports its clicks to this fragment.
        searchButtonWrapper.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(refreshListener);
        // The search box listener is added only when a flavor check passes and contentType is 15,
        // 17 or 18.
        if (AppFlavor.getInstance().isPrimary() || AppFlavor.getInstance().isEnabled()) {
            if (contentType == 15
                    || contentType == 17
                    || contentType == 18) {
                // Assumes the host is a SearchActivity here; any other host fails the cast.
                AppCompatEditText mq = ((SearchActivity) getActivity()).getSearchBox();
                mq.addTextChangedListener(this);
            }
        }
        registerDataListener();
    }

    @Override
    public List<Object> getInitialItems() {
        loadState = AppConstants.FeedState.LOADED;
        // Content type 17 shows home tabs instead of topic pages. Every other type reads page 1 of
        // the store.
        if (contentType == 17) {
            return loadInitialItems();
        }
        return loadTopicPage();
    }

    private List<Object> loadTopicPage() {
        return loadResults(feedManager.getDataStore().getPage(1));
    }

    private List<Object> loadInitialItems() {
        // When no home tabs are returned, the tabs falls back to the "home_tabs" list for the
        // fragment's language. Empty tabs are then removed and the first two are skipped. Example:
        // five remaining tabs give the last three, copied into a new list.
        List<Tab> tabs = TabUtils.getHomeTabs(getContext(), true);
        if (ListUtils.isEmpty(tabs)) {
            tabs = TabUtils.getTabs(getContext(), "home_tabs", language);
        }
        TabUtils.removeEmptyTabs(tabs);
        List<Tab> suggTabs = tabs.subList(2, tabs.size());
        List<Object> items = new ArrayList<>(suggTabs);
        return items;
    }

    @Override
    public void setupListeners() {
        contentType = 9;
        referrer = AnalyticsEvents.Screen.topicInterestsView.getViewName();
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        feedManager.getDataStore().setIds(feedManager.getTopicIds());
    }


    @Override
    public List<Object> loadResults(List<String> gIds) {
        if (feedManager.getDataStore().isLoadComplete() || ListUtils.isEmpty(gIds)) {
            return null;
        }
        String lastLoadId = feedManager.getDataStore().getIds().get(feedManager.getDataStore().getIds().size() - 1);
        List<Object> items = new ArrayList<>(TopicRepository.getInstance(language).getByIds(gIds));
        if (lastLoadId.equalsIgnoreCase(gIds.get(gIds.size() - 1))) {
            return items;
        }
        items.add(null); //adding null placeholder for loader
        return items;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // State is saved here and restored in onStart, so isExpired is judged against the saved
        // state.
        feedManager.saveState();
        feedManager.removeListener(dataListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null && needsReload) {
            needsReload = false;
            loadState = null;
            new ItemsLoadTask(this, 0).executeOnExecutor(RequestExecutor.defaultPool);
        }
        // After the cache is restored, an expired store starts a second load with false as its
        // third argument. This happens even if the needsReload branch has already started a load.
        feedManager.restoreFromCache();
        if (feedManager.isExpired()) {
            loadState = null;
            new ItemsLoadTask(this, 0, false).executeOnExecutor(RequestExecutor.defaultPool);
        }
    }

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // loadState is cleared before the load, so the list counts as not loaded while the
            // refresh runs.
            loadState = null;
            new ItemsLoadTask(TopicInterestsFragment.this, 0).executeOnExecutor(RequestExecutor.defaultPool);
        }
    };

}
