/*
 * Drives HomeActivity under Robolectric from a first-run state with English chosen, against the
 * test backend's Store, which tests seed with addStory, trim, and read under its lock. startHome
 * applies the settings, builds and shows Home and idles. feedList and waitForFeed then poll until
 * the current sub-tab's list has cards and lay it out, so assertions can read both FeedAdapter
 * posts and child views. Titles are read from each Post's getCategory, while topics and timestamps
 * are looked up in the store by post id. Screen changes are seen through shadow intents, and popup
 * menus are driven by calling their listeners directly.
 */
package com.pelneto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.pelneto.activities.ExitAdActivity;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.adapters.FeedAdapter;
import com.pelneto.adapters.TopicFeedAdapter;
import com.pelneto.cards.SettingsModel;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.CardType;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.fragments.HomeFeedFragment;
import com.pelneto.fragments.TabsFragment;
import com.pelneto.reordering.ReorderTabsActivity;
import com.pelneto.util.AppPreferences;
import com.pelneto.views.PostCardViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Store;

import static com.pelneto.Screens.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Home's tabs and their feeds, from a first run that chose English. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Next page at the end of the list, pull to refresh, and Back (to the top and refreshed, or out). */
    @Test
    public void feedPagesRefreshesAndGoesBackToTop() throws Exception {
        // Twelve stories at 1,700,000,000,001 to ...012 ms; number 1 is the oldest, so a
        // newest-first feed puts it beyond the first page.
        for (int i = 1; i <= 12; i++)
            addStory("en-page-" + i, "Older story number " + i, 1_700_000_000_000L + i, "politics");
        HomeActivity home = startHome();
        RecyclerView list = feedList(home);
        assertFalse("the first page already holds the older stories", titles(list).contains("Older story number 1"));

        // the user scrolls to the end of the list: the next page follows
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // reportedRows follows the adapter's change notifications; reported[0] must equal the row
        // count after paging, so every added row has to be announced.
        int[] reported = Screens.reportedRows(adapter);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        // After jumping to the last row, a real upward drag feeds touch events through the list so
        // that its scroll handling runs.
        drag(list, 1200, 600);
        // Up to 50 idle rounds for the next page to arrive.
        for (int i = 0; i < 50 && !titles(list).contains("Older story number 1"); i++)
            Screens.idle();
        assertTrue("next page not loaded: " + titles(list), titles(list).contains("Older story number 1"));
        assertEquals("the list's reported changes should add up to its rows", adapter.getItemCount(), reported[0]);

        // pull to refresh: a story published since shows at the top
        addStory("en-new-1", "Fresh story after a pull", System.currentTimeMillis(), "politics");
        SwipeRefreshLayout swipe = feedFragment(home).getView().findViewById(R.id.swipe_layout);
        // The refresh listener is a private field of SwipeRefreshLayout; it is read by reflection
        // and called as a finished pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitForTitle(home, "Fresh story after a pull");
        // the refreshed list is the server's first page: newest first, the new story on top
        List<Post> shown = ((FeedAdapter) feedList(home).getAdapter()).getItems();
        assertEquals("Fresh story after a pull", shown.get(0).getCategory());
        // Timestamps must not rise down the list. Cards that are not stories get -1 from storyTs
        // and pass without moving last, so times 500, -1, 400 pass.
        long last = Long.MAX_VALUE;
        for (Post p : shown) {
            assertTrue("not newest first: " + titles(feedList(home)), storyTs(p.getPostId()) <= last);
            if (storyTs(p.getPostId()) > 0) last = storyTs(p.getPostId());
        }

        // Back on a scrolled feed: the list goes to the top and reloads
        list = feedList(home);
        drag(list, 1500, 300);
        // A drag from 1500 to 300 must leave a non-zero scroll distance, or the Back case below
        // would start at the top.
        assertTrue("the drag didn't scroll", feedFragment(home).getScrollDistance() > 0);
        addStory("en-new-2", "Fresh story after Back", System.currentTimeMillis(), "politics");
        // Back on a scrolled feed must scroll to the top and reload without finishing Home.
        home.onBackPressed();
        waitForTitle(home, "Fresh story after Back");
        list = feedList(home);
        layout(list);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertFalse(home.isFinishing());

        // Back at the top of the feed leaves the app
        home.onBackPressed();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ExitAdActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /** A card's tap opens the story screen on that story; the overflow menu shares, saves, blocks, reports. */
    @Test
    public void cardOpensStoryAndOverflowActionsReachServer() throws Exception {
        HomeActivity home = startHome();
        RecyclerView list = feedList(home);
        // the first story card (a video card's tap plays the video)
        int at = 0;
        while (CardType.VIDEO.name().equalsIgnoreCase(((FeedAdapter) list.getAdapter()).getItems().get(at).getType())) at++;
        View card = list.getChildAt(at);
        Post post = ((FeedAdapter) list.getAdapter()).getItems().get(at);
        // its picture is as tall as the story's 640x360 media at the card's 120dp width: 67dp
        assertEquals(Math.round(67 * home.getResources().getDisplayMetrics().density),
                layout(list).getChildAt(at).findViewById(R.id.list_card_image).getMeasuredHeight());
        // a top-stories shelf row bound as a list row and then as the hero frames the hero picture whole
        TopicFeedAdapter shelf = new TopicFeedAdapter(home);
        shelf.setFeedType(TopicFeedAdapter.HEAD_FEED_TOP_STORIES);
        shelf.setItems(new ArrayList<Object>(((FeedAdapter) list.getAdapter()).getItems().subList(at, at + 2)));
        PostCardViewHolder shelfRow = (PostCardViewHolder) shelf.onCreateViewHolder(list, TopicFeedAdapter.HEAD_FEED_TOP_STORIES);
        shelf.onBindViewHolder(shelfRow, 1);
        shelf.onBindViewHolder(shelfRow, 0);
        assertEquals(shelfRow.imageHeight, layout(shelfRow.itemView).findViewById(R.id.list_card_image_wrapper).getMeasuredHeight());

        card.findViewById(R.id.list_card_content_wrapper).performClick();
        Intent story = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull("card tap opened nothing", story);
        assertEquals(TextWebRelBuzzActivity.class.getName(), story.getComponent().getClassName());
        // The story screen is chosen by the "hash" extra, which must be the card's post id.
        assertEquals(post.getPostId(), story.getStringExtra("hash"));
        // The story activity is built from the captured intent to check that it does not finish at
        // once.
        Activity storyScreen = Robolectric.buildActivity(TextWebRelBuzzActivity.class, story).setup().get();
        assertFalse(storyScreen.isFinishing());

        // Share, offered where WhatsApp is installed, offers the story's link (the host has no mail app)
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // A package named com.whatsapp is added to the shadow package manager so that Share is
        // offered.
        Shadows.shadowOf(home.getPackageManager()).installPackage(whatsapp);
        pickOverflow(card, R.id.share);
        Intent share = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull("Share opened nothing", share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, whose text must end with the
        // post id.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(post.getPostId()));

        Store store = TestApplication.store();
        // Save, Report and Block are picked one after another; the loop below then polls up to 50
        // idle rounds until all three reach the store.
        pickOverflow(card, R.id.save);
        pickOverflow(card, R.id.report);
        pickOverflow(card, R.id.block);
        String sourceId = post.getSource().getId();
        boolean saved = false, reported = false, blocked = false;
        for (int i = 0; i < 50 && !(saved && reported && blocked); i++) {
            Screens.idle();
            synchronized (store) {
                // Saved when any user's saves hold the post, reported when a card event has t
                // "report" and uh equal to the post id, and blocked when any follow map's
                // "blocked-source" set holds the source id.
                for (Map<String, Long> s : store.saves.values()) saved |= s.containsKey(post.getPostId());
                for (Map<String, Object> e : store.cardEvents)
                    reported |= "report".equals(e.get("t")) && post.getPostId().equals(e.get("uh"));
                for (Map<String, Set<String>> f : store.follows.values())
                    blocked |= f.getOrDefault("blocked-source", Set.of()).contains(sourceId);
            }
        }
        assertTrue("Save didn't reach the server", saved);
        assertTrue("Report didn't reach the server", reported);
        assertTrue("Block didn't reach the server", blocked);
        // the blocked source's stories leave the feed at once
        for (Post p : ((FeedAdapter) feedList(home).getAdapter()).getItems())
            assertFalse(p.getSource() != null && sourceId.equals(p.getSource().getId()));
    }

    /** Home's sub-tabs (raw home_tabs) and main tabs load their feeds; reordered sub-tabs keep their order. */
    @Test
    public void tabsLoadTheirFeedsAndReorderedSubTabsKeepTheirOrder() throws Exception {
        HomeActivity home = startHome();
        TabsFragment tabs = tabsFragment(home);
        TabLayout tabLayout = tabs.getView().findViewById(R.id.tabsLayout);
        List<String> names = tabNames(tabLayout);
        // The sub-tabs come from the raw home_tabs list, with "For You" first.
        assertEquals("For You", names.get(0));
        assertTrue(names.toString(), names.contains("Politics") && names.contains("Technology"));

        // the Technology tab shows the technology stories
        tabLayout.getTabAt(names.indexOf("Technology")).select();
        Screens.idle();
        RecyclerView list = waitForFeed(tabs);
        for (Post p : ((FeedAdapter) list.getAdapter()).getItems())
            if (p.getCategory() != null)
                assertTrue(p.getCategory(), storyTopics(p.getPostId()).contains("technology"));

        // the main Videos tab shows the video stories; Back from it returns to the first tab
        TabLayout mainTabs = home.findViewById(R.id.toolbar_tabs);
        // Main tab 1 is the Videos tab; its feed is found through Home's selected fragment rather
        // than the sub-tabs.
        mainTabs.getTabAt(1).select();
        Screens.idle();
        RecyclerView videos = waitForFeed(home::getSelectedFragment);
        for (Post p : ((FeedAdapter) videos.getAdapter()).getItems())
            if (p.getCategory() != null)
                assertTrue(p.getCategory(), storyHas(p.getPostId(), "video"));
        home.onBackPressed();
        Screens.idle();
        assertEquals(0, mainTabs.getSelectedTabPosition());

        // personalise: the reorder screen (request 50007) moves Technology first and saves
        tabs.getView().findViewById(R.id.personalizeTabs_wrapper).performClick();
        // The reorder screen is started for a result with request code 50007; the same intent is
        // passed back with its result below.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(50007, request.requestCode);
        ReorderTabsActivity reorder = Robolectric.buildActivity(ReorderTabsActivity.class, request.intent).setup().get();
        RecyclerView rows = reorder.findViewById(R.id.reorder_tabs_list);
        layout(rows);
        // Finds Technology's row index among the laid-out rows; if it is missing, from stays -1
        // and no moves are made.
        int from = -1;
        for (int i = 0; i < rows.getChildCount(); i++)
            if ("Technology".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.textview_name)).getText()))
                from = i;
        // Moves the row up one place at a time, e.g. from 3 the moves are 3→2, 2→1, 1→0.
        for (int i = from; i > 0; i--) reorder.onItemMoved(i, i - 1);
        // Clicks the menu item with id 1, which must save the order and finish the screen, as the
        // next assertion checks.
        Shadows.shadowOf(reorder).clickMenuItem(1);
        assertTrue(reorder.isFinishing());
        Shadows.shadowOf(home).receiveResult(request.intent, Shadows.shadowOf(reorder).getResultCode(),
                Shadows.shadowOf(reorder).getResultIntent());
        Screens.idle();
        assertEquals("Technology", tabNames(tabsFragment(home).getView().findViewById(R.id.tabsLayout)).get(0));

        // a new start of Home keeps the order; once closed, it leaves no settings listener behind
        int listening = homeSettingsListeners();
        ActivityController<HomeActivity> restart = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        HomeActivity again = restart.get();
        Screens.idle();
        assertEquals("Technology", tabNames(tabsFragment(again).getView().findViewById(R.id.tabsLayout)).get(0));
        restart.pause().stop().destroy();
        assertEquals(listening, homeSettingsListeners());
    }

    /** A sub-tab whose feed the server answers empty shows the empty state: no cards, no spinner. */
    @Test
    public void emptyFeedShowsEmptyState() {
        Store store = TestApplication.store();
        // The removed health stories are kept here so the finally block can put them back for
        // later tests.
        Map<String, Map<String, Object>> health = new HashMap<>();
        synchronized (store) {
            for (Map<String, Object> s : store.stories.values())
                if (storyTopics((String) s.get("id")).contains("health")) health.put((String) s.get("id"), s);
            store.stories.keySet().removeAll(health.keySet());
        }
        // as on a fresh install, no Health page is cached yet (all sub-tabs preload in earlier tests)
        CouchbaseStore.getInstance().delete("en-tp-health");
        try {
            HomeActivity home = startHome();
            TabsFragment tabs = tabsFragment(home);
            TabLayout tabLayout = tabs.getView().findViewById(R.id.tabsLayout);
            tabLayout.getTabAt(tabNames(tabLayout).indexOf("Health")).select();
            Screens.idle();
            View progress = null;
            // Polls up to 50 rounds until the current sub-tab has a progress container that is no
            // longer VISIBLE.
            for (int i = 0; i < 50 && (progress == null || progress.getVisibility() == View.VISIBLE); i++) {
                Screens.idle();
                Fragment f = tabs.getCurrentFragment();
                progress = f != null && f.getView() != null ? f.getView().findViewById(R.id.progress_container) : null;
            }
            assertNotNull(progress);
            assertEquals("the spinner still turns", View.GONE, progress.getVisibility());
            View page = tabs.getCurrentFragment().getView();
            assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipe_layout)).isRefreshing());
            // The empty state: the list's adapter holds no items at all.
            assertEquals(0, ((RecyclerView) page.findViewById(R.id.recycle_list)).getAdapter().getItemCount());
        } finally {
            synchronized (store) {
                store.stories.putAll(health);
            }
        }
    }

    /** A city picked in the Local sub-tab rebuilds Home's tabs: Local becomes the city's tab, with its stories. */
    @Test
    public void cityPickedInLocalTabBecomesTheCityTab() {
        // A story on topic "pune", which the city tab should list once Pune is picked.
        addStory("pune-metro", "Pune metro opens its second line", System.currentTimeMillis(), "pune");
        CouchbaseStore.getInstance().delete("en-PhomeTabs"); // Home's own tabs, not an earlier test's order
        HomeActivity home = startHome();
        TabLayout tabLayout = tabsFragment(home).getView().findViewById(R.id.tabsLayout);
        tabLayout.getTabAt(tabNames(tabLayout).indexOf("Local")).select();
        Screens.idle();
        View page = tabsFragment(home).getCurrentFragment().getView();
        RecyclerView cities = page.findViewById(R.id.topic_tilas);
        // as a user would, type once the tab's own list shows, so its late load can't replace the suggestions
        Screens.await("Local tab's list not shown", () -> {
            // idleDelayed is used while polling, so delayed tasks such as the list's load get a
            // chance to run.
            Screens.idleDelayed();
            return cities.getAdapter() != null && cities.getAdapter().getItemCount() > 0;
        });
        ((EditText) page.findViewById(R.id.search_suggestions)).setText("Pun");
        Screens.await("Pune not offered", () -> {
            Screens.idleDelayed();
            layout(cities);
            return cities.getChildCount() > 0
                    && "Pune".contentEquals(((TextView) cities.getChildAt(0).findViewById(R.id.list_text)).getText());
        });
        // Picking the first suggestion, Pune, rebuilds Home's tabs.
        cities.getChildAt(0).findViewById(R.id.topicCard).performClick();
        Screens.idle();

        // The tab layout is found again after the rebuild; the list of names must now hold Pune in
        // place of Local.
        tabLayout = tabsFragment(home).getView().findViewById(R.id.tabsLayout);
        List<String> names = tabNames(tabLayout);
        assertFalse("Home's tabs not rebuilt for the city: " + names, names.contains("Local"));
        tabLayout.getTabAt(names.indexOf("Pune")).select();
        Screens.idle();
        waitForTitle(home, "Pune metro opens its second line");
    }

    // --- helpers

    /** Home after a first run that chose English, as OnBoardActivity leaves it. */
    private static HomeActivity startHome() {
        // The settings are edited and applied through SettingsModel, with country code "en", then
        // the "lgS" preference is set and Home is started with isNewUser.
        Settings settings = SettingsModel.getInstance().getSettings();
        settings.setCountryCode("en");
        SettingsModel.getInstance().applySettings(settings);
        AppPreferences.getInstance().putBoolean("lgS", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("isNewUser", true);
        // setup and visible take Home through creation to a shown window, so its fragments create
        // their views.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().visible().get();
        Screens.idle();
        return home;
    }

    /** How many of the settings model's listeners belong to a Home screen. */
    private static int homeSettingsListeners() throws Exception {
        // listeners is a private field of SettingsModel read by reflection. A name prefix match
        // also counts nested and anonymous classes such as HomeActivity$1.
        Field field = SettingsModel.class.getDeclaredField("listeners");
        field.setAccessible(true);
        int count = 0;
        for (Object listener : (List<?>) field.get(SettingsModel.getInstance()))
            if (listener.getClass().getName().startsWith(HomeActivity.class.getName())) count++;
        return count;
    }

    private static TabsFragment tabsFragment(HomeActivity home) {
        // Only the visible TabsFragment among Home's top-level fragments counts; if there is none,
        // an AssertionError is thrown.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof TabsFragment && f.isVisible()) return (TabsFragment) f;
        throw new AssertionError("no home sub-tabs");
    }

    private static HomeFeedFragment feedFragment(HomeActivity home) {
        // The cast requires the current sub-tab to be a HomeFeedFragment.
        return (HomeFeedFragment) tabsFragment(home).getCurrentFragment();
    }

    /** The shown feed list once it has cards. */
    private static RecyclerView feedList(HomeActivity home) {
        return waitForFeed(tabsFragment(home));
    }

    private static RecyclerView waitForFeed(TabsFragment tabs) {
        return waitForFeed(tabs::getCurrentFragment);
    }

    /**
     * The supplier is called again each round, because the shown fragment and its view can change
     * while the app loads. After up to 40 rounds the list must exist and, once laid out, have
     * child views.
     */
    private static RecyclerView waitForFeed(java.util.function.Supplier<Fragment> shown) {
        RecyclerView list = null;
        for (int i = 0; i < 40; i++) {
            Fragment f = shown.get();
            list = f != null && f.getView() != null ? f.getView().findViewById(R.id.recycle_list) : null;
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) break;
            Screens.idle();
        }
        assertNotNull(list);
        layout(list);
        assertTrue("feed empty", list.getChildCount() > 0);
        return list;
    }

    private static void waitForTitle(HomeActivity home, String title) {
        // Each round calls feedList, which itself waits for cards, so the current list is found
        // again every time.
        for (int i = 0; i < 50 && !titles(feedList(home)).contains(title); i++)
            Screens.idle();
        List<String> titles = titles(feedList(home));
        assertTrue(title + " not shown: " + titles, titles.contains(title));
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Post p : ((FeedAdapter) list.getAdapter()).getItems())
            if (p.getCategory() != null) out.add(p.getCategory());
        return out;
    }

    private static List<String> tabNames(TabLayout layout) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < layout.getTabCount(); i++)
            out.add(((TextView) layout.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString());
        return out;
    }

    private static void pickOverflow(View card, int itemId) {
        // Opens the card's overflow menu, requires the item to be visible, then calls the popup's
        // listener with it and idles so that the action's request can run.
        card.findViewById(R.id.list_card_overflow_wrapper).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("overflow menu not shown", menu);
        MenuItem item = menu.getMenu().findItem(itemId);
        assertTrue(item.getTitle() + " not offered", item.isVisible());
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        Screens.idle();
    }

    private static boolean storyHas(String id, String key) {
        Store store = TestApplication.store();
        synchronized (store) {
            return store.stories.get(id).get(key) != null;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> storyTopics(String id) {
        Store store = TestApplication.store();
        synchronized (store) {
            // A story without topics gives an empty list.
            return (List<String>) store.stories.get(id).getOrDefault("topics", List.of());
        }
    }

    /** A stored story's time, or -1 for a card that is no story (a special card, an ad). */
    private static long storyTs(String id) {
        Store store = TestApplication.store();
        synchronized (store) {
            Map<String, Object> s = store.stories.get(id);
            // Ids that are not in the store, such as those of special cards and ads, return -1.
            return s == null ? -1 : Store.ts(s);
        }
    }

    private static void addStory(String id, String title, long ts, String topic) {
        // Each story has a language, title, summary, relative url and image paths, one topic, a
        // fixed source and no tags.
        Map<String, Object> s = new HashMap<>();
        s.put("id", id);
        s.put("lang", "en");
        s.put("title", title);
        s.put("summary", title + ".");
        s.put("url", "/articles/" + id);
        s.put("image", "/assets/images/" + id + ".jpg");
        s.put("topics", List.of(topic));
        s.put("source", "home-test-wire");
        s.put("tags", List.of());
        s.put("ts", ts);
        Store store = TestApplication.store();
        synchronized (store) {
            store.stories.put(id, s);
        }
    }

    /** A slow finger drag on the view from y1 to y2 (no fling). */
    private static void drag(View view, int y1, int y2) {
        // ACTION_DOWN at x 540, then 10 moves 500 ms apart in equal steps, e.g. 1200 to 600 gives
        // 1140, 1080 … 600, then ACTION_UP at 6000 ms. The low speed keeps the list from flinging.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, y1, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, 540, y1 + (y2 - y1) * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, 540, y2, 0));
        Screens.idle();
    }
}
