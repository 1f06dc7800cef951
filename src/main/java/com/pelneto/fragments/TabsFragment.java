/*
 * Shows a horizontal set of feed tabs, picked by the "vt" argument, with one child fragment per
 * tab in a swipeable pager. onCreate stores the arguments. onViewCreated then binds the views and
 * reads settings, applies the theme and builds the tab list and tab views in loadTabs. It next
 * builds the child fragments in createFragments and attaches the pager in setupViewPager. The
 * `tabs` list, the `fragments` list and the TabLayout tabs are indexed alike, so position i means
 * the same tab in all three. Two listeners keep the strip and pager in step: choosing a tab moves
 * the pager, and swiping selects the tab.
 */
package com.pelneto.fragments;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.pelneto.R;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.HorizontalViewPager;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.managers.PostsModel;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TabUtils;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.Settings;
import com.pelneto.data.Tab;
import com.pelneto.data.UserProfile;
import com.pelneto.notifications.NotificationPayload;
import com.pelneto.reordering.ReorderTabsActivity;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Host fragment whose public methods let the parent screen refresh, query and notify the child
 * feeds after the view is created.
 */
public class TabsFragment extends Fragment {

    LinearLayout contentLoaderContainer;
    TextView progressBarText;
    LinearLayout personalizeTabsWrapper;
    ImageView personalizeTabsIcon;
    TabLayout tabsLayout;
    HorizontalViewPager tabsViewPager;
    TabsPagerAdapter pagerAdapter;
    private String viewName;
    private String networkId;
    /**
     * Passed unchanged to every child fragment as "tabPosition"; it is not used to select anything
     * here.
     */
    private int tabPosition = 0;
    /**
     * Index of the tab selected first. loadTabs resets it to 0 when out of range, and
     * setupViewPager may replace it when opened from a social notification.
     */
    private int subtabPosition = 0;
    /**
     * Kept in the same order as `fragments` and the TabLayout tabs, since every lookup uses one
     * shared index.
     */
    List<Tab> tabs;
    /**
     * When true, setupViewPager selects the first "local" or "city" tab instead of subtabPosition.
     */
    private boolean renderCityTab = false;
    private boolean isNewUser = false;
    private boolean canPersonalizeTabs = false;
    Settings prefs;
    View tabsDivider;
    private boolean fromNotification = false;
    /**
     * Chooses the tab set in loadTabs: 1 video, 2 notifications, 3 settings, 4 buzz, 5 celeb; any
     * other value, including the default 0, gives home tabs.
     */
    private int viewType = 0;
    private String notificationType;
    /**
     * Stays null until createFragments runs, so the public accessors check it before indexing.
     */
    private List<Fragment> fragments = null;

    /**
     * Returns the child at the tab strip's selected index, which works only because fragments and
     * tabs share ordering.
     */
    public Fragment getCurrentFragment() {

        if (tabsLayout == null)
            return null;
        int position = tabsLayout.getSelectedTabPosition();

        return ListUtils.isNotEmpty(fragments) && tabsLayout != null ? fragments.get(position) : null;
    }

    /**
     * Returns a child only when the first tab is selected and its feed type is "foryou", ignoring
     * case.
     */
    public HomeFeedFragment getForYouFragment() {
        if (tabsLayout == null)
            return null;
        int position = tabsLayout.getSelectedTabPosition();
        if (!ListUtils.isNotEmpty(fragments) || tabsLayout == null || position != 0) return null;
        Fragment fragment = fragments.get(position);
        String tempType = tabs.get(position).getFeedType();
        if (fragment instanceof BaseFeedFragment && tempType.equalsIgnoreCase("foryou")) {
            return (HomeFeedFragment) fragment;
        }
        return null;
    }

    /**
     * Uses the pager's current item rather than the tab selection; the two match once the
     * listeners have synced them.
     */
    public void refreshCurrentFragment() {
        if (!(ListUtils.isNotEmpty(fragments) && tabsViewPager != null))
            return;
        Fragment fragment = fragments.get(tabsViewPager.getCurrentItem());
        if (fragment instanceof BaseFeedFragment) {
            ((BaseFeedFragment) fragment).refresh();
        }
    }

    /**
     * Full-screen mode uses the dark palette; both modes use the primary color for the icon.
     * Requires bindViews to have run first, because it reads prefs and the bound views.
     */
    public void applyTheme() {
        int bgColour, selColor;
        if (prefs.isFullScreen()) {
            bgColour = ContextCompat.getColor(getContext(), R.color.inner_tabs_bg_dark);
            selColor = ContextCompat.getColor(getContext(), R.color.primaryColor);
            progressBarText.setTextColor(ContextCompat.getColor(getContext(), R.color.category_tab_default_dark));
        } else {
            bgColour = ContextCompat.getColor(getContext(), R.color.White);
            selColor = ContextCompat.getColor(getContext(), R.color.primaryColor);
            tabsDivider.setBackgroundResource(R.drawable.toolbar_dropshadow_light);
            progressBarText.setTextColor(ContextCompat.getColor(getContext(), R.color.category_tab_default_light));
        }
        // SRC_ATOP paints the color only where the icon already has pixels, so the icon keeps its
        // shape but takes the new color.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(selColor, PorterDuff.Mode.SRC_ATOP);

        personalizeTabsIcon.setColorFilter(filter);
        // Tints the button's background drawable with the strip background so the button blends
        // into the tab bar.
        personalizeTabsWrapper.getBackground().setColorFilter(bgColour, PorterDuff.Mode.SRC_ATOP);
        tabsLayout.setBackgroundColor(bgColour);
    }

    /**
     * Shows the reorder button only when the "canPersonalizeTabs" argument was true; otherwise it
     * hides it and clears the strip's padding.
     */
    private void setupPersonalizeButton() {
        if (canPersonalizeTabs) {
            personalizeTabsWrapper.setVisibility(View.VISIBLE);
        } else {
            personalizeTabsWrapper.setVisibility(View.GONE);
            tabsLayout.setPadding(0, 0, 0, 0);
        }
        personalizeTabsWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReorderTabsActivity.start(getActivity());
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            viewType = getArguments().getInt("vt", viewType);
            viewName = getArguments().getString("viewName");
            renderCityTab = getArguments().getBoolean("renderCityTab");
            tabPosition = getArguments().getInt("tabPosition");
            subtabPosition = getArguments().getInt("subtabPosition");
            isNewUser = getArguments().getBoolean("isNewUser");
            networkId = getArguments().getString("nwI");
            canPersonalizeTabs = getArguments().getBoolean("canPersonalizeTabs");
            notificationType = getArguments().getString("notificationType");
            fromNotification = getArguments().getBoolean("iFN", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        applyTheme();
        loadTabs(getContext());
        setupPersonalizeButton();
        createFragments();
        setupViewPager();
        contentLoaderContainer.setVisibility(View.GONE);
        tabsLayout.setSmoothScrollingEnabled(true);
        tabsLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Loads the shared settings into prefs along with the views, because every styling method
     * reads prefs.
     */
    private void bindViews(View view) {
        getActivity();
        prefs = SettingsModel.getInstance().getSettings();
        RelativeLayout container = view.findViewById(R.id.container);

        personalizeTabsWrapper = view.findViewById(R.id.personalizeTabs_wrapper);
        personalizeTabsIcon = view.findViewById(R.id.personalizeTabs_icon);
        tabsLayout = view.findViewById(R.id.tabsLayout);
        tabsViewPager = view.findViewById(R.id.tabs_viewpager);
        contentLoaderContainer = view.findViewById(R.id.content_loader_container);
        progressBarText = view.findViewById(R.id.progressBarinsideText);
        tabsDivider = view.findViewById(R.id.tabs_divider);
    }

    /**
     * Attaches an adapter that serves the prebuilt fragments and picks the starting tab. Any
     * exception is printed and swallowed, leaving whatever was already set.
     */
    private void setupViewPager() {
        try {
            pagerAdapter = null;
            tabsViewPager.setOnPageChangeListener(pageChangeListener);
            pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
            tabsViewPager.setAdapter(pagerAdapter);
            // A limit equal to the fragment count keeps every page alive once created, so
            // switching tabs does not rebuild feeds.
            tabsViewPager.setOffscreenPageLimit(fragments.size());
            // The tab listener is not attached yet, so this selection does not restyle anything;
            // both tabs are styled by hand below.
            if (!renderCityTab) {
                // Opening from a social notification overrides the argument position with the
                // index of the "magazinesfeed" tab.
                if (fromNotification && StringUtils.isNotEmpty(notificationType) && notificationType.equals(NotificationPayload.TYPE_SOCIAL) && ListUtils.isNotEmpty(tabs)) {
                    subtabPosition = TabUtils.indexOfTab(tabs, "magazinesfeed");

                }
                int previouslySelectedTab = tabsLayout.getSelectedTabPosition();
                tabsLayout.getTabAt(subtabPosition).select();
                tabsViewPager.setCurrentItem(subtabPosition);
                setTabUnselectedStyle(tabsLayout.getTabAt(previouslySelectedTab).getCustomView(), previouslySelectedTab);
                updateSelectedTabStyle(tabsLayout.getTabAt(subtabPosition).getCustomView());
            } else {
                // Defaults to the first tab when no tab is local or city. Example: tabs [foryou,
                // city, sports] stop at index 1.
                int cityPos = 0;
                for (int tabPos = 0; tabPos < tabs.size(); tabPos++) {
                    String tabType = tabs.get(tabPos).getTabType();
                    if (tabType.equalsIgnoreCase("local") || tabType.equalsIgnoreCase("city")) {
                        cityPos = tabPos;
                        break;
                    }
                }
                int previouslySelectedTab = tabsLayout.getSelectedTabPosition();
                tabsLayout.getTabAt(cityPos).select();
                tabsViewPager.setCurrentItem(cityPos);
                setTabUnselectedStyle(tabsLayout.getTabAt(previouslySelectedTab).getCustomView(), previouslySelectedTab);
                updateSelectedTabStyle(tabsLayout.getTabAt(cityPos).getCustomView());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs the tab strip with swipes. Selecting a tab here triggers onTabSelected, which sets the
     * pager to the same page without animation.
     */
    HorizontalViewPager.OnPageChangeListener pageChangeListener = new HorizontalViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pos) {
            // The check avoids re-selecting a tab that is already current, which would fire
            // onTabReselected and refresh the feed.
            if (tabsLayout.getSelectedTabPosition() != pos) {
                tabsLayout.getTabAt(pos).select();
            }
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).loadBannerAdIfEmpty();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the indicator in step with the drag. For example, position 1 with offset 0.5
            // places it halfway between tabs 1 and 2.
            tabsLayout.setScrollPosition(position, positionOffset, false);
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).loadBannerAdIfEmpty();
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };


    /**
     * Builds one child per tab, in tab order, choosing the fragment class and its arguments by tab
     * type. The "magazines" and "post" branches add their own fragment and skip the shared tail.
     * Every other type not handled earlier ends in the tail, which creates a HomeFeedFragment.
     */
    private void createFragments() {
        fragments = new ArrayList<>();
        // An empty networkId falls back to the session token, so later branches and the shared
        // tail see that value.
        if (StringUtils.isEmpty(networkId)) {
            networkId = AppUtils.getSessionToken();
        }
        for (Tab tab : tabs) {
            Fragment fragment;
            Bundle params = new Bundle();
            params.putInt("tabPosition", tabPosition);
            params.putInt("subtabPosition", tab.getSubtabPosition());
            params.putString("viewName", tab.getViewName(viewName));

            // Recent and shared-with-you tabs get a plain HomeFeedFragment keyed by the tab's feed
            // type.
            if (tab.getTabType().equalsIgnoreCase("recent") || tab.getTabType().equalsIgnoreCase("sharedwithyou")) {
                fragment = new HomeFeedFragment();
                params.putString("type", tab.getFeedType());
                if (tab.getTabType().equalsIgnoreCase("sharedwithyou")) {
                    params.putBoolean("isShareWithYou", true);
                }
                if (tab.getTabType().equalsIgnoreCase("magazinesfeed")) {
                    params.putBoolean("isSocialFeed", true);
                }
                fragment.setArguments(params);
                fragments.add(fragment);
            } else {
                if (tab.getTabType().equalsIgnoreCase("local")) {
                    fragment = new LocationSearchFragment();
                    params.putString("type", tab.getFeedType());
                    fragment.setArguments(params);
                    fragments.add(fragment);

                } else {
                    if (tab.getTabType().equalsIgnoreCase("city")) {
                        params.putBoolean("isCityFeed", true);
                        params.putString("type", "topic");
                    } else if (tab.getTabType().equalsIgnoreCase("myPelneto")) {
                        params.putString("type", tab.getFeedType());
                        params.putBoolean("isFollowTopicCard", false);
                        params.putBoolean("isTrendingTopicCard", true);
                        params.putBoolean("isNewUser", isNewUser);
                        params.putBoolean("buzznative", tab.isBuzzNative());
                        params.putString("topic", tab.getTabName(getContext()));
                        if (tab.getFeedType().equalsIgnoreCase("sforyou")) {
                            params.putString("lang", prefs.getStateNameOrNone());
                        }
                    } else if (tab.getFeedType().equalsIgnoreCase("category")) {
                        params.putString("type", "topic");
                        params.putBoolean("buzznative", tab.isBuzzNative());
                        params.putString("topic", tab.getTabName(getContext()));
                    } else if (tab.getTabType().equalsIgnoreCase("magazines")) {
                        // Uses its own bundle, so none of the common params (tabPosition,
                        // subtabPosition, topicId) reach this fragment.
                        fragment = new SuggestionsFragment2();
                        Bundle bundle = new Bundle();
                        bundle.putString("viewName", tab.getViewName(viewName));
                        bundle.putString("lang", prefs.getCountryCode());
                        bundle.putString("nwI", networkId);
                        bundle.putInt("type", 2);
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                        continue;
                    } else if (tab.getTabType().equalsIgnoreCase("post")) {
                        // Logged-in users load the post through a model keyed by their own network
                        // id; guests with a networkId use the device id instead. With neither,
                        // only a device-based topicId is set.
                        String countryCode = SettingsModel.getInstance().getSettings().getCountryCode();
                        if (SessionManager.getInstance().isLoggedIn()) {
                            if (StringUtils.isEmpty(networkId)) {
                                networkId = SessionManager.getInstance().getUser().getNetworkId();
                            }
                            ArticlePost articlePost = PostsModel.getInstance(SessionManager.getInstance().getUser().getNetworkId(), countryCode).getPost(networkId);
                            params.putString("topic", articlePost.getTopic());
                            params.putString("nwI", articlePost.getNetworkId());
                            params.putString(ApiUrls.userId, articlePost.getNetworkId());
                            params.putString("pelnetoUserId", articlePost.getPelnetoUserId());
                            params.putString("topicId", articlePost.getTopicId());
                            params.putBoolean("isAuthorSubscribed", SessionManager.getInstance().getUser().isAuthorSubscribed());
                        } else if (StringUtils.isNotEmpty(networkId)) {
                            ArticlePost articlePost = PostsModel.getInstance(AppUtils.getDeviceId(), countryCode).getPost(networkId);
                            params.putString("topic", articlePost.getTopic());
                            params.putString("nwI", articlePost.getNetworkId());
                            params.putString(ApiUrls.userId, articlePost.getNetworkId());
                            params.putString("pelnetoUserId", articlePost.getPelnetoUserId());
                            params.putString("topicId", articlePost.getTopicId());
                        } else {
                            params.putString("topicId", AppUtils.getDeviceId() + "-post");
                        }
                        params.putBoolean("enableNestedScroll", true);
                        params.putBoolean("isPostsPage", true);
                        params.putString("lang", countryCode);
                        params.putBoolean("isFromMagazine", true);
                        params.putBoolean("showBigCardView", true);
                        params.putString("type", "mzP");
                        // Overwrites the shared viewName field, so any tab after this one receives
                        // the magazine detail view name through getViewName.
                        viewName = AnalyticsEvents.Screen.magazineDetailPage.getViewName();
                        params.putString("viewName", viewName);
                        params.putBoolean("showMzremoveStoryMenuItem", true);
                        params.putBoolean("enableNestedScroll", true);
                        fragment = new HomeFeedFragment();
                        fragment.setArguments(params);
                        fragments.add(fragment);
                        continue;
                    } else if (tab.getTabType().equalsIgnoreCase("ps")) {
                        params.putString("type", tab.getFeedType());
                        params.putString("topicId", tab.getTopicId());
                        params.putString(ApiUrls.userId, networkId);
                        params.putBoolean("enableNestedScroll", true);
                    } else {
                        params.putString("type", tab.getFeedType());
                        params.putString("topic", tab.getTabName(getContext()));
                    }
                    // Runs for every branch that reaches the tail and replaces any topicId set
                    // above with the tab's own topic id.
                    params.putString("topicId", tab.getTopicId());
                    // A user id is sent only when networkId is non-empty, even after the
                    // session-token fallback above.
                    if (!TextUtils.isEmpty(networkId)) {
                        params.putString(ApiUrls.userId, networkId);
                    }
                    fragment = new HomeFeedFragment();
                    fragment.setArguments(params);
                    fragments.add(fragment);
                }
            }
        }
    }

    /**
     * Picks the tab definitions for viewType, rebuilds the TabLayout with custom views, and styles
     * the starting tab as selected.
     */
    private void loadTabs(Context context) {
        String countryCode = prefs.getCountryCode();

        if (viewType == 4) {
            tabs = TabUtils.getTabs(context, "buzz_tabs", countryCode);
        } else if (viewType == 5) {
            tabs = TabUtils.getTabs(context, "celeb_foryou_tabs", countryCode);
        } else if (viewType == 1) {
            tabs = TabUtils.getTabs(context, "video_tabs", countryCode);
        } else if (viewType == 2) {
            tabs = TabUtils.getTabs(context, "notif_tabs", countryCode);
        } else if (viewType == 3) {
            UserProfile profile = new UserDataMapper().getUserProfile(networkId);
            tabs = TabUtils.buildTabs(getContext(), "settings_tabs", countryCode, true, profile);

        } else {
            // Home tabs come from the stored list first, then from the "home_tabs" config. After
            // empty tabs are removed, a lone For You tab is used if nothing is left, so the home
            // list is never empty.
            this.tabs = TabUtils.getHomeTabs(getContext(), true);
            if (ListUtils.isEmpty(tabs)) {
                this.tabs = TabUtils.getTabs(context, "home_tabs", countryCode);
            }
            List<Tab> tabs = this.tabs;
            TabUtils.removeEmptyTabs(tabs);
            this.tabs = tabs;
            if (ListUtils.isEmpty(tabs)) {
                tabs = new ArrayList<>();
                tabs.add(TabUtils.createForYouTab(context));
                this.tabs = tabs;
            }

        }
        // Detached while tabs are removed and re-added, so the automatic selection of the first
        // added tab does not move the pager or touch fragments.
        tabsLayout.removeOnTabSelectedListener(tabSelectedListener);
        if (tabsLayout.getTabCount() > 0) {
            tabsLayout.removeAllTabs();
        }
        for (int i = 0; i < tabs.size(); i++) {
            View view = createTabView(i, false);
            TabLayout.Tab tab = tabsLayout.newTab();
            tab.setCustomView(view);
            tabsLayout.addTab(tab);
        }
        if (ListUtils.isNotEmpty(tabs)) {
            // Clamps an out-of-range start index. Example: subtabPosition 7 with five tabs finds
            // no tab, so 0 is styled and later selected.
            if (tabsLayout.getTabAt(subtabPosition) == null) {
                subtabPosition = 0;
            }
            TabLayout.Tab tab = tabsLayout.getTabAt(subtabPosition);
            updateSelectedTabStyle(tab.getCustomView());
        }
    }

    /**
     * Keeps pager and child fragments in step with user taps on the tab strip.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Tapping the already selected tab refreshes that feed.
            if (ListUtils.isEmpty(fragments)) return;
            Fragment fragment = fragments.get(tab.getPosition());
            if (fragment instanceof BaseFeedFragment) {
                ((BaseFeedFragment) fragment).refresh();
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tabs without a custom view are ignored; the pager is then not moved for them.
            if (tab.getCustomView() == null) return;
            updateSelectedTabStyle(tab.getCustomView());
            // Jumps without animation so a tap far away does not scroll through the pages in
            // between.
            tabsViewPager.setCurrentItem(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Lets the feed being left react to losing focus, after its label is dimmed.
            setTabUnselectedStyle(tab.getCustomView(), tab.getPosition());
            Fragment fragment = fragments.get(tab.getPosition());
            if (fragment instanceof BaseFeedFragment) {
                ((BaseFeedFragment) fragment).onDeselected();
            }
        }
    };

    /**
     * Selected and unselected tabs differ only in color; both use the bold font chosen for the
     * current country code.
     */
    public void updateSelectedTabStyle(View mTabView) {
        int selColor;
        if (prefs.isFullScreen()) {
            selColor = ContextCompat.getColor(getContext(), R.color.category_tab_selected_dark);
        } else {
            selColor = ContextCompat.getColor(getContext(), R.color.category_tab_selected_light);
        }
        CustomTextView textView = mTabView.findViewById(R.id.tab_text);
        textView.setTextColor(selColor);
        textView.setFont(prefs.getCountryCode(), Typeface.BOLD);
    }

    /**
     * Moves the pager to the first page; the page listener then selects tab 0.
     */
    public void scrollToFirstPage(int reorderbtn) {
        if (ListUtils.isNotEmpty(fragments) && tabsLayout != null) {
            tabsViewPager.setCurrentItem(0);
        }
    }

    /**
     * Only a true hint is passed on, and only to the selected child if it is a feed. Hiding is not
     * forwarded to children here.
     */
    @Override
    public void setUserVisibleHint(boolean hint) {
        if (ListUtils.isNotEmpty(fragments) && tabsLayout != null && hint) {
            Fragment fragment = fragments.get(tabsLayout.getSelectedTabPosition());
            if (fragment instanceof BaseFeedFragment) {
                fragment.setUserVisibleHint(true);

            }
        }
    }

    public void setTabUnselectedStyle(View mTabView, int pos) {
        int unselColor;
        if (prefs.isFullScreen()) {
            unselColor = ContextCompat.getColor(getContext(), R.color.category_tab_default_dark);
        } else {
            unselColor = ContextCompat.getColor(getContext(), R.color.category_tab_default_light);
        }
        CustomTextView textView = mTabView.findViewById(R.id.tab_text);
        textView.setTextColor(unselColor);
        textView.setFont(prefs.getCountryCode(), Typeface.BOLD);

    }

    /**
     * Inflates with no parent so the TabLayout supplies the layout params. The view is tagged by
     * tab type or category and starts in the unselected style.
     */
    public View createTabView(int position, boolean isSubTab) {
        View mTabView = LayoutInflater.from(getContext()).inflate(R.layout.tab_text, null);
        CustomTextView textView = mTabView.findViewById(R.id.tab_text);
        try {
            Tab tab = tabs.get(position);
            String tabName = tab.getTabName(getContext());
            if (tab.getTabType().equalsIgnoreCase("local")) {
                mTabView.setTag("local");
            } else {
                // Tag fallback chain: the category name, then "Top " plus the topic id, then "Top
                // " plus the index. Example: a third tab with neither gives "Top 2".
                String categoryName = tab.getCategoryName();
                if (StringUtils.isEmpty(categoryName) && StringUtils.isNotEmpty(tab.getTopicId())) {
                    categoryName = "Top " + tab.getTopicId();
                } else if (StringUtils.isEmpty(categoryName)) {
                    categoryName = "Top " + position;
                }
                mTabView.setTag(categoryName);
            }
            Log.d("TAGNAME", mTabView.getTag().toString());
            // The For You label in non-English locales gets 2dp of bottom padding.
            if (tab.getFeedType().equalsIgnoreCase("sforyou") && !prefs.isEnglish()) {
                textView.setPadding(0, 0, 0, DimenUtils.dpToPx(getContext(), 2));
            }

            textView.setText(tabName);
            if (DimenUtils.getInstance(getContext()).isTablet()) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setTabUnselectedStyle(mTabView, position);
        return mTabView;
    }

    /**
     * Passes the visibility flag to every feed child, selected or not.
     */
    public void notifyChildrenVisible(boolean visibleNew) {
        if (!ListUtils.isNotEmpty(fragments)) return;
        for (Fragment fragment : fragments) {
            if (!(fragment instanceof BaseFeedFragment)) continue;

            ((BaseFeedFragment) fragment).setDelayedRefresh(visibleNew);
        }
    }

    /**
     * Read only by setupViewPager, which runs from onViewCreated, so calling this later does not
     * change the selection.
     */
    public void setRenderCityTab(boolean city) {
        renderCityTab = city;

    }

    /**
     * Serves the prebuilt fragments list instead of creating pages on demand.
     */
    public class TabsPagerAdapter extends FragmentStatePagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                super.destroyItem(container, position, object);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.registerDataSetObserver(observer);
            }
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
