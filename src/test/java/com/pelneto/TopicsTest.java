/*
 * Robolectric tests that open the topic, source and blocked-source screens and check them against
 * the in-process store from TestApplication, which holds the seed stories, each user's follows and
 * the card events. Story titles read from the laid-out feed are compared with the seed stories,
 * and menu, popup and dialog clicks are checked by polling the store until the expected follow,
 * block or report shows up. Each store read holds the store's monitor, and each wait idles through
 * Screens for at most 40 rounds before failing.
 */
package com.pelneto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.activities.BlockSourceActivity;
import com.pelneto.activities.SourceActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.TopicSourcesModel;
import com.pelneto.fragments.HomeFeedFragment;
import com.pelneto.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.Store;

import static com.pelneto.Screens.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelneto.TestApplication.store;

/** Topic and source feeds, follow and unfollow, block and unblock, report. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    /** Titles of the seed stories of a topic (or, with source, of a source). */
    private static Set<String> seedTitles(String id, boolean source) {
        // A set, so stories that share a title count once; a topic matches by membership in the
        // story's "topics" list, a source by equality with its "source" field.
        Set<String> titles = new HashSet<>();
        synchronized (store()) {
            for (Map<String, Object> s : store().stories.values())
                if (source ? id.equals(s.get("source")) : Store.strings(s, "topics").contains(id))
                    titles.add((String) s.get("title"));
        }
        return titles;
    }

    /**
     * True if any user, not only this device, has the id under that kind ("topic", "source" or
     * "blocked-source"); a user with no entry for the kind counts as an empty set.
     */
    private static boolean serverHas(String kind, String id) {
        synchronized (store()) {
            for (Map<String, Set<String>> user : store().follows.values())
                if (user.getOrDefault(kind, Set.of()).contains(id)) return true;
        }
        return false;
    }

    private static void await(String what, BooleanSupplier done) {
        // The condition is checked before each idle round, so a condition that already holds costs
        // no idling; the final assert evaluates it once more, and its message describes the failed
        // state.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) Screens.idleDelayed();
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Null until a HomeFeedFragment has a view, so callers poll or must call it after the feed is
     * built.
     */
    private static RecyclerView feedList(Activity activity) {
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments())
            if (f instanceof HomeFeedFragment && f.getView() != null)
                return f.getView().findViewById(R.id.recycle_list);
        return null;
    }

    /** The story titles the feed screen shows, after waiting for its feed to load. */
    private static Set<String> shownTitles(Activity activity) {
        Set<String> titles = new HashSet<>();
        // Stops at the first round that yields any title; an empty result means 40 rounds passed
        // with no titled card on screen.
        for (int i = 0; i < 40 && titles.isEmpty(); i++) {
            Screens.idle();
            RecyclerView list = feedList(activity);
            if (list == null) continue;
            // Laying out the window and then the list makes RecyclerView bind its children, so
            // only cards that fit on screen are read, not the whole adapter.
            layout(activity.getWindow().getDecorView());
            layout(list);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView title = list.getChildAt(c).findViewById(R.id.list_card_title);
                // Cards whose title is blank, such as rows of another layout, are skipped.
                if (title != null && title.getText().length() > 0) titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static Activity open(Class<? extends Activity> type, String id, String name, String pageType) {
        Intent intent = new Intent(TestApplication.getContext(), type);
        intent.putExtra("viewName", pageType);
        intent.putExtra("topicId", id);
        intent.putExtra("topic", name);
        // Only the "source" page type sets isSource; the BlockSourceActivity call passes nulls, so
        // it gets null extras and false here.
        intent.putExtra("isSource", "source".equals(pageType));
        intent.putExtra("showFollow", true);
        // setup() drives the activity through create, start and resume, and visible() attaches its
        // window so views can be laid out and menus queried.
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        Screens.idle();
        return activity;
    }

    @Test
    public void topicAndSourceScreensShowTheirStories() {
        Set<String> shown = shownTitles(open(TopicActivity.class, "cricket", "Cricket", "topic"));
        Set<String> cricket = seedTitles("cricket", false);
        assertFalse("topic screen shows no story", shown.isEmpty());
        // A subset check rather than equality, because the screen shows only as many cards as fit
        // in the layout.
        assertTrue("topic screen shows other stories than cricket's: " + shown, cricket.containsAll(shown));

        shown = shownTitles(open(SourceActivity.class, "metro-times", "Metro Times", "source"));
        Set<String> metro = seedTitles("metro-times", true);
        assertFalse("source screen shows no story", shown.isEmpty());
        assertTrue("source screen shows other stories than the source's: " + shown, metro.containsAll(shown));
        // the source as the server sent it is what the device kept
        assertTrue(TopicSourcesModel.getInstance("en").getSource("metro-times").isHot2());
    }

    @Test
    public void followThenUnfollowFromTheTopicAndSourceScreens() {
        String lang = "en";
        Activity topic = open(TopicActivity.class, "technology", "Technology", "topic");
        // Menu item 1 is the follow toggle; its title must read topic_follow before the first
        // click.
        assertEquals(topic.getString(R.string.topic_follow), Shadows.shadowOf(topic).getOptionsMenu().findItem(1).getTitle().toString());
        Shadows.shadowOf(topic).clickMenuItem(1);
        // The server side is awaited first, then the menu title, which changes to following only
        // after the toggle has taken effect.
        await("server has no follow of technology", () -> serverHas("topic", "technology"));
        await("the menu does not say Following", () -> topic.getString(R.string.following)
                .equals(Shadows.shadowOf(topic).getOptionsMenu().findItem(1).getTitle().toString()));
        // The device's interests are kept per device id and language, here "en", so the lookup
        // must use the same pair the app uses.
        assertTrue(MyInterestsModel.forProfile(AppUtils.getDeviceId(), lang).getTopicIds().contains("technology"));
        Shadows.shadowOf(topic).clickMenuItem(1);
        await("server still has technology followed", () -> !serverHas("topic", "technology"));
        assertFalse(MyInterestsModel.forProfile(AppUtils.getDeviceId(), lang).getTopicIds().contains("technology"));

        Activity source = open(SourceActivity.class, "daily-courier", "Daily Courier", "source");
        // Only the server state and the source ids in the interests model are checked for the
        // source page, not the menu title.
        Shadows.shadowOf(source).clickMenuItem(1);
        await("server has no follow of the source", () -> serverHas("source", "daily-courier"));
        assertTrue(MyInterestsModel.forProfile(AppUtils.getDeviceId(), lang).getSourceIds().contains("daily-courier"));
        Shadows.shadowOf(source).clickMenuItem(1);
        await("server still has the source followed", () -> !serverHas("source", "daily-courier"));
        assertFalse(MyInterestsModel.forProfile(AppUtils.getDeviceId(), lang).getSourceIds().contains("daily-courier"));
    }

    /** Clicks the overflow of the feed's first card and picks the menu item. */
    private static String pickOnFirstCard(Activity activity, int item) {
        RecyclerView list = feedList(activity);
        View card = null;
        // Takes the first child that has an overflow wrapper, skipping rows without one.
        for (int c = 0; c < list.getChildCount() && card == null; c++)
            if (list.getChildAt(c).findViewById(R.id.list_card_overflow_wrapper) != null) card = list.getChildAt(c);
        assertNotNull("no card with an overflow menu", card);
        // The title is read before the click, since the chosen action may change or remove the
        // card.
        String title = ((TextView) card.findViewById(R.id.list_card_title)).getText().toString();
        card.findViewById(R.id.list_card_overflow_wrapper).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no overflow menu", popup);
        // The popup's listener is called directly with the item from the popup's own menu, so the
        // item must exist in that menu.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return title;
    }

    @Test
    public void blockedSourceLeavesTheFeedAndIsListedUntilUnblocked() {
        Activity topic = open(TopicActivity.class, "politics", "Politics", "topic");
        assertFalse(shownTitles(topic).isEmpty());
        String title = pickOnFirstCard(topic, R.id.block);
        // Maps the clicked title back to a source; if several stories share the title, the last
        // one met in the map's order wins.
        String source = null;
        synchronized (store()) {
            for (Map<String, Object> s : store().stories.values())
                if (title.equals(s.get("title"))) source = (String) s.get("source");
        }
        // An effectively final copy, so the lambdas below can capture it.
        String blocked = source;
        await("server has no block of " + blocked, () -> serverHas("blocked-source", blocked));
        // A fresh activity is opened so the feed is fetched again after the block.
        Set<String> shown = shownTitles(open(TopicActivity.class, "politics", "Politics", "topic"));
        assertFalse("the blocked source's story is still shown", shown.contains(title));

        Activity list = open(BlockSourceActivity.class, null, null, null);
        RecyclerView rows = list.findViewById(R.id.followers_recycler_view);
        await("blocked list is empty", () -> {
            layout(rows);
            // Passes only once the first row's userId shows the blocked source id, so the test
            // expects that source to be listed first.
            return rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.userId) != null
                    && blocked.equals(((TextView) rows.getChildAt(0).findViewById(R.id.userId)).getText().toString());
        });
        rows.getChildAt(0).findViewById(R.id.remove).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no unblock dialog", dialog);
        // The remove button only opens a dialog; its dialog_btn_ptv button starts the unblock.
        dialog.findViewById(R.id.dialog_btn_ptv).performClick();
        await("server still has the block", () -> !serverHas("blocked-source", blocked));

        // the topic feed, reopened and pulled to refresh, shows the source's stories again
        Activity again = open(TopicActivity.class, "politics", "Politics", "topic");
        assertFalse(shownTitles(again).isEmpty());
        SwipeRefreshLayout swipe = again.findViewById(R.id.swipe_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Each poll reads the feed afresh, so the story shows up once the refreshed feed is laid
        // out.
        await("the unblocked source's story is not back", () -> shownTitles(again).contains(title));
    }

    @Test
    public void reportFromTheCardMenuReachesTheServer() {
        Activity topic = open(TopicActivity.class, "cricket", "Cricket", "topic");
        assertFalse(shownTitles(topic).isEmpty());
        String title = pickOnFirstCard(topic, R.id.report);
        // Finds the reported story's id by matching the title taken from the card.
        String id = null;
        synchronized (store()) {
            for (Map<String, Object> s : store().stories.values())
                if (title.equals(s.get("title"))) id = (String) s.get("id");
        }
        String story = id;
        // A report is a card event with "t" equal to "report" and "uh" equal to the story id; any
        // such event passes.
        await("no report of " + story, () -> {
            synchronized (store()) {
                for (Map<String, Object> e : store().cardEvents)
                    if ("report".equals(e.get("t")) && story.equals(e.get("uh"))) return true;
            }
            return false;
        });
    }
}
