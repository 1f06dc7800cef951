/*
 * Builds the list of tabs a user can pick on the personalize-tabs screen and shows them as
 * wrapping bubbles through TopicBubbleAdapter. After the view is created, LoadTabsTask reads
 * cached topics on a background pool. An empty result, or a cached list the repository reports as
 * stale, starts LoadPersonalizedTabsTask, which checks the network and fetches topics and media
 * items. Both tasks pass their items to buildTabList, which orders tabs by mode, keys them by
 * display name and drops tabs that are already selected or already home tabs. The result is stored
 * in topics and shown after the adapter's current selections, and setSelectedTabs must come before
 * onViewCreated for the tab cap to count those selections.
 */
package com.pelneto.reordering;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.pelneto.R;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TabUtils;
import com.pelneto.cards.TopicTiles;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Settings;
import com.pelneto.data.Tab;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ReorderTabsFragment extends Fragment
        implements ItemClickListener, MaterialSearchView.TabSelectionListener
{
    private TopicBubbleAdapter adapter;
    /**
     * Chooses the tab set in buildTabList: 2 gives magazine tabs only, 0 gives the full mix, and
     * any other value gives source tabs only.
     */
    private int mode = 0;
    private RecyclerView tabsRecyclerView;

    Settings profile;
    TopicTiles topicRepository;

    /**
     * Last list produced by a load task; getTabsToShow appends it after the adapter's selections.
     */
    List<Tab> topics = new ArrayList<>();
    /**
     * Source tabs collected by buildTopicTabs and buildTabList. Entries are only ever appended, so
     * each load adds its sources again; the display-name map in buildTabList collapses the
     * repeats.
     */
    List<Tab> sourceTopics = new ArrayList<>();
    /**
     * Tabs chosen before this screen opened, keyed by display name; buildTabList leaves them out
     * of the list and onViewCreated subtracts their count from the adapter's cap.
     */
    LinkedHashMap<String, Tab> selectedTabs = new LinkedHashMap<>();

    public int getMode() {
        return mode;
    }

    public ReorderTabsFragment() {
    }

    /**
     * Home tabs stored for the profile's language; buildTabList places them first in mode 0.
     */
    private List<Tab> loadHomeTabs() {
        Settings profile = SettingsModel.getInstance().getSettings();
        String language = profile.getLanguage();

        List<Tab> storedTabs = TabUtils.getTabs(getContext(), "home_tabs", language);

        // Remove custom tab
        if (ListUtils.isNotEmpty(storedTabs)) {
            return storedTabs.subList(1, storedTabs.size());
        }

        return storedTabs;
    }

    /**
     * Turns the cached interest items for this device and language into topic tabs; as a side
     * effect their source items land in sourceTopics.
     */
    private List<Tab> loadTopics() {
        Settings profile = SettingsModel.getInstance().getSettings();
        String language = profile.getLanguage();

        List<BaseFeedItem> items = MyInterestsModel
                .forProfile(AppUtils.getDeviceId(), language)
                .getCachedItems();

        return buildTopicTabs(items);
    }

    /**
     * Every magazine tab gets category "magazine" and type "mzP"; the adapter marks that type with
     * a "(magazine)" suffix.
     */
    private List<Tab> buildMagazineTabs(List<ArticlePost> items) {
        List<Tab> tabs = new ArrayList<>();
        if (ListUtils.isNotEmpty(items)) {
            for (ArticlePost item : items) {
                Tab tab = new Tab();
                tab.setCategory("magazine");
                tab.setType("mzP");
                tab.setName(item.getName());
                tab.setId(item.getId());
                tabs.add(tab);
            }
        }

        return tabs;
    }

    private List<Tab> buildTopicTabs(List<BaseFeedItem> items) {
        List<Tab> tabs = new ArrayList<>();
        if (ListUtils.isEmpty(items)) {
            return tabs;
        }

        for (BaseFeedItem item : items) {
            // Strip any parenthesised suffix from the name
            String name = item.getName().replaceAll("\\(.+\\)", "").trim();
            Tab tab = new Tab();
            tab.setName(name);
            tab.setCategory(item.getId());
            tab.setId(item.getId());
            // Source items go only to the shared sourceTopics field, not to the returned list.
            if (item.isSource()) {
                tab.setType("source");
                sourceTopics.add(tab);
            } else {
                tab.setType("topic");
                tabs.add(tab);
            }
        }

        return tabs;
    }

    public TopicBubbleAdapter getAdapter() {
        return adapter;
    }

    public void loadTabs() {
        // Starts the cached load on the download pool; results arrive in
        // LoadTabsTask.onPostExecute on the main thread.
        new LoadTabsTask().executeOnExecutor(RequestExecutor.downloadPool);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setMode(int mode) {
        // The mode is stored before the load starts because buildTabList reads it on the
        // background thread.
        this.mode = mode;
        new LoadTabsTask().executeOnExecutor(RequestExecutor.downloadPool);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reorder_tabs_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        profile = SettingsModel.getInstance().getSettings();
        topicRepository = TopicTiles.forLanguage(profile.getLanguage());

        tabsRecyclerView = (RecyclerView) view.findViewById(R.id.searchTabsRecycleView);
        String language = SettingsModel.getInstance().getSettings().getLanguage();
        String analyticsSource = AnalyticsEvents.Screen.personalizeTabsView.getViewName();

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        tabsRecyclerView.setLayoutManager(layoutManager);

        adapter = new TopicBubbleAdapter((AppCompatActivity) getActivity());
        adapter.setDarkTheme(profile.isDarkTheme());
        // Caps new picks at 15 minus the tabs already chosen, so 4 preselected tabs leave room for
        // 11; only selectedTabs set before this point are counted.
        adapter.reduceMaxTabs(selectedTabs.size());
        tabsRecyclerView.setAdapter(adapter);
        loadTabs();
    }

    /**
     * Selected tabs come first, then the loaded topics whose display name is not selected.
     */
    public List<Tab> getTabsToShow() {
        LinkedHashMap<String, Tab> inactiveTabs = adapter.getSelectedTabsMap();
        List<Tab> remainingTabs = new ArrayList<>();
        remainingTabs.addAll(inactiveTabs.values());
        if (ListUtils.isEmpty(topics)) {
            return remainingTabs;
        }

        for (Tab topic : topics) {
            // Matching on display name keeps a tab the user has already picked from appearing
            // twice.
            if (inactiveTabs.containsKey(topic.getDisplayName(getContext()))) {
                continue;
            }

            remainingTabs.add(topic);
        }

        return remainingTabs;
    }

    public void setSelectedTabs(LinkedHashMap<String, Tab> selectedTabs) {
        // An empty map is ignored, leaving the current map in place.
        if (ListUtils.isEmpty(selectedTabs)) {
            return;
        }

        this.selectedTabs = selectedTabs;
    }

    /**
     * Network-backed load, run on the default pool after LoadTabsTask finds no cached records or
     * finds them stale.
     */
    private class LoadPersonalizedTabsTask extends AsyncTask<String, Void, List<Tab>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Tab> doInBackground(String... params) {
            // Offline gives an empty list, which onPostExecute applies only when nothing is shown
            // yet.
            if (!NetworkStatus.getInstance(getContext()).isConnected()) {
                return new ArrayList<>();
            }

            // Reads the settings again so the fetch uses the language current at this moment.
            profile = SettingsModel.getInstance().getSettings();
            topicRepository = TopicTiles.forLanguage(profile.getLanguage());

            // Page 0 of topics and of media items; the media items feed magazine tabs in modes 0
            // and 2.
            List<BaseFeedItem> items = topicRepository.fetchTopics(0);
            List<ArticlePost> mediaItems = topicRepository.getMediaItems(0);
            // No topics means no tabs at all, even in mode 2 when media items came back.
            if (ListUtils.isEmpty(items)) {
                return new ArrayList<>();
            }

            return buildTabList(items, mediaItems);
        }

        @Override
        protected void onPostExecute(List<Tab> records) {
            // Fills the list if the cached load left it empty, and replaces a cached list already
            // on screen when fresh records arrived.
            if ((ListUtils.isEmpty(topics) || ListUtils.isNotEmpty(records))
                    && getActivity() != null && !isDetached() && !isRemoving()) {
                // Fill the tabs
                ReorderTabsFragment.this.topics = records;
                adapter.setItems(getTabsToShow());
            }
        }
    }

    private class LoadTabsTask extends AsyncTask<String, Void, List<Tab>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Tab> doInBackground(String... params) {
            // Always take latest profile
            profile = SettingsModel.getInstance().getSettings();
            topicRepository = TopicTiles.forLanguage(profile.getLanguage());

            // Cached topics only
            List<BaseFeedItem> items = topicRepository.getTopics(0);
            if (ListUtils.isEmpty(items)) {
                return new ArrayList<>();
            }

            return buildTabList(items, null);
        }

        @Override
        protected void onPostExecute(List<Tab> records) {
            // The fragment may have been detached while the task ran; in that case the adapter and
            // activity are left alone.
            if (getActivity() == null || isDetached() || isRemoving()) {
                return;
            }

            if (ListUtils.isEmpty(records)) {
                // No cached tabs, so the network fetch runs and fills the empty list.
                new LoadPersonalizedTabsTask().executeOnExecutor(RequestExecutor.defaultPool);
            } else {
                if (getActivity() == null || isDetached() || isRemoving()) {
                    return;
                }

                // Fill the tabs
                ReorderTabsFragment.this.topics = records;
                adapter.setItems(getTabsToShow());
                // Stale cached data is shown now and a fetch runs afterwards, which replaces the
                // list when it returns records.
                if (topicRepository.isStale()) {
                    new LoadPersonalizedTabsTask().executeOnExecutor(RequestExecutor.defaultPool);
                }
            }
        }
    }

    private List<Tab> buildTabList(List<BaseFeedItem> items, List<ArticlePost> magazineItems) {
        // Called from doInBackground; returns an empty list when there is no context, since
        // display names need one.
        if (getActivity() == null || isDetached() || isRemoving() || getContext() == null) {
            return new ArrayList<>();
        }

        // Keyed by display name, so a later tab with a name already used replaces the earlier
        // tab's value but keeps the first position.
        LinkedHashMap<String, Tab> tabsToReturn = new LinkedHashMap<>();
        List<Tab> personalizedTabs = new ArrayList<>();
        if (getMode() == 2) {
            // Mode 2 ignores items; the cached path passes null for magazineItems.
            personalizedTabs = buildMagazineTabs(magazineItems);
        } else {
            List<Tab> featuredTabs = new ArrayList<>();
            List<Tab> followedTabs = new ArrayList<>();
            if (ListUtils.isNotEmpty(items)) {
                for (BaseFeedItem item : items) {
                    Tab tabToAdd = new Tab();
                    tabToAdd.setCategory(item.getId());
                    tabToAdd.setName(item.getName());
                    tabToAdd.setId(item.getId());
                    if (item.isSource()) {
                        tabToAdd.setType("source");
                        sourceTopics.add(tabToAdd);
                    } else {
                        tabToAdd.setType("topic");

                        // Featured topics are kept apart from followed ones so that mode 0 can add
                        // them last, with followed topics after them.
                        if (item.isFeatured()) {
                            featuredTabs.add(tabToAdd);
                        } else {
                            followedTabs.add(tabToAdd);
                        }
                    }
                }
            }

            // Must run before sourceTopics is appended below, because loading interest topics adds
            // their sources to that field.
            List<Tab> topics = loadTopics();
            if (getMode() == 0) {
                featuredTabs.addAll(followedTabs);

                // Mode 0 order: home tabs, sources, interest topics, magazine tabs, featured
                // topics, then followed topics.
                personalizedTabs = loadHomeTabs();
                personalizedTabs.addAll(sourceTopics);
                personalizedTabs.addAll(topics);

                List<Tab> magazineTabs = buildMagazineTabs(magazineItems);
                personalizedTabs.addAll(magazineTabs);
                personalizedTabs.addAll(featuredTabs);
            } else {
                // Modes other than 0 and 2 show only sources, including those that earlier loads
                // added to the field.
                personalizedTabs = sourceTopics;
            }
        }

        for (Tab tab : personalizedTabs) {
            String tabKey = tab.getDisplayName(getContext());
            // Already selected tabs are left out of the list.
            if (selectedTabs.containsKey(tabKey)) {
                continue;
            }
            tabsToReturn.put(tab.getDisplayName(getContext()), tab);
        }

        // Drop tabs that are already home tabs
        List<Tab> homeTabs = TabUtils.getHomeTabs(getContext(), false);
        for (Tab homeTab : homeTabs) {
            String tabKey = homeTab.getDisplayName(getContext());
            // Tabs are removed by display name, so a topic whose name matches a home tab is
            // dropped even when it is a different item.
            if (tabsToReturn.containsKey(tabKey) || selectedTabs.containsKey(tabKey)) {
                tabsToReturn.remove(tabKey);
            }
        }

        return new ArrayList<>(tabsToReturn.values());
    }

    @Override
    public void onTabClick(int position, View view) {
        // Shows the tapped tab's display name as a toast.
        String keyword = adapter.getTab(position).getDisplayName(getContext());
        ToastUtils.showSimpleToast(getContext(), keyword);
    }

    @Override
    public void onSuggestionSelected(int position) {

    }

    @Override
    public void onSuggestionRemoved(int position) {

    }
}
