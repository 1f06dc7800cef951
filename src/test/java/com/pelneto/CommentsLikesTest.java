/*
 * Drives the app under Robolectric against the test backend, whose store() is seeded and read
 * directly, always under its own lock, since the app's requests reach the same store. Tests that
 * need a signed-in user get one by minting a session in the store and handing its token to
 * SessionManager.saveLogin, skipping the sign-in screens. Screens are then driven through the
 * shared Screens helpers, and each outcome is checked twice, on screen and in the store. Methods
 * run in name order so that the saved-story test, which leaves state in the app's feed caches,
 * comes last.
 */
package com.pelneto;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelneto.activities.CommentsListActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.adapters.CommentsAdapter;
import com.pelneto.adapters.FeedAdapter;
import com.pelneto.cards.SessionManager;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.PostPage;
import com.pelneto.data.Post;
import com.pelneto.feed.FeedRequest;
import com.pelneto.feed.StoryStore;
import com.pelneto.fragments.BaseFeedFragment;
import com.pelneto.fragments.FullStoryFragment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelneto.TestApplication.store;

/**
 * Comments, likes and saved stories. The saved-story test runs last: it leaves a saved
 * story in the app's feed caches, which outlive a test in this JVM while its store does not.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommentsLikesTest {

    /** A signed-in user's saved list, kept on the device from 20 minutes ago, is fetched again once the app uses it. */
    @Test
    public void dueSavedListIsFetchedAgain() {
        // The first two story ids in the store's key-set order; at least two stories must be
        // seeded for subList(0, 2) to succeed.
        List<String> ids;
        String token;
        synchronized (store()) {
            store().profiles.put("sv-u1", new java.util.LinkedHashMap<>(Map.of("i", "sv-u1", "n", "Ravi Sen")));
            // newSession returns the token the server will accept for this user; it goes into the
            // PLAY_SESSION cookie below.
            token = store().newSession("sv-u1");
            ids = new ArrayList<>(store().stories.keySet()).subList(0, 2);
            // The server holds both stories as saved, but the device copy built below lists only
            // the first, so the second can be known as saved only after a fresh fetch.
            store().saved("sv-u1").put(ids.get(0), 1L);
            store().saved("sv-u1").put(ids.get(1), 2L);
        }
        SessionManager.getInstance().saveLogin("{\"i\":\"sv-u1\",\"n\":\"Ravi Sen\"}", "PLAY_SESSION=\"" + token + "\";", false);
        // The cached favourite page holds the first id only, and its total-count field is set to a
        // time 20 × 60,000 = 1,200,000 ms in the past.
        PostPage kept = new PostPage();
        kept.setRequest(new FeedRequest("favourite", null, null, "en"));
        kept.setIds(new ArrayList<>(List.of(ids.get(0))));
        kept.setTotalCount(System.currentTimeMillis() - 20 * 60_000L);
        // Written to the local Couchbase store, where StoryStore finds the saved feed before any
        // request is made.
        CouchbaseStore.getInstance().save(kept, true);

        Screens.home();
        // Polls up to 20 idle rounds, stopping as soon as the second id is reported as saved.
        for (int i = 0; i < 20 && !StoryStore.getSavedFeed("en").isSaved(ids.get(1)); i++)
            Screens.idle();
        assertTrue("the story saved since should be known as saved", StoryStore.getSavedFeed("en").isSaved(ids.get(1)));
    }

    /**
     * A signed-in user posts a comment from a card's comment button: it shows with its author, the
     * server holds it, and it is listed again when the screen reopens; an empty comment is refused.
     */
    @Test
    public void postedCommentShowsAndStaysAndEmptyOneIsRefused() throws Exception {
        String token;
        synchronized (store()) {
            store().profiles.put("cm-u1", new java.util.LinkedHashMap<>(Map.of("i", "cm-u1", "n", "Asha Rao")));
            // A fresh session token for cm-u1, used in the cookie handed to saveLogin below.
            token = store().newSession("cm-u1");
        }
        Activity home = Screens.home();
        // the state a sign-in leaves (AccountTest runs the sign-in itself); Home rebuilds its feeds
        SessionManager.getInstance().saveLogin("{\"i\":\"cm-u1\",\"n\":\"Asha Rao\"}", "PLAY_SESSION=\"" + token + "\";", false);
        RecyclerView feed = Screens.homeFeed(home);
        assertNotNull("Home shows no cards", feed);
        // The story on card 0; its id is later compared with the link of the comment the server
        // stores.
        Post post = ((FeedAdapter) feed.getAdapter()).getItem(0);
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_wrapper).performClick();
        Activity comments = Screens.followNext(home);
        assertTrue("the comment button should open CommentsListActivity, got " + comments, comments instanceof CommentsListActivity);
        // another story's comments, opened and closed meanwhile, leave this screen on its own story
        View other = null;
        // Finds the first card after position 0 whose comment button can be reached, scrolling it
        // into view and laying the list out so its view holder exists.
        for (int i = 1; other == null && i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            Screens.layout(feed);
            other = feed.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.comment_wrapper);
        }
        other.performClick();
        // The other story's comments screen is opened and closed at once, while the first comments
        // screen stays open beneath it.
        Screens.followNext(home).finish();
        // Card 0 must be laid out again so that its view holder exists when the comments screen is
        // reopened at the end.
        feed.scrollToPosition(0);
        Screens.layout(feed);

        // an empty (blank) comment is refused: nothing listed, nothing sent
        ((EditText) comments.findViewById(R.id.share_comment)).setText("   ");
        comments.findViewById(R.id.shareBtn).performClick();
        Screens.idle();
        RecyclerView list = comments.findViewById(R.id.reyclerview_message_list);
        // The adapter may hold null placeholders; the check passes only if no item is a real
        // comment.
        for (Post listed : ((CommentsAdapter) list.getAdapter()).getItems())
            assertTrue("a blank comment must not be listed", listed == null);
        synchronized (store()) {
            // The store's comments list starts empty for this test, so an empty list proves that
            // nothing was sent.
            assertTrue("a blank comment must not reach the server", store().comments.isEmpty());
        }

        ((EditText) comments.findViewById(R.id.share_comment)).setText("Good news for the city");
        comments.findViewById(R.id.shareBtn).performClick();
        Screens.idle();
        assertFirstComment(list, "Good news for the city", "Asha Rao");
        synchronized (store()) {
            List<Map<String, Object>> held = new ArrayList<>(store().comments);
            assertEquals("the server should hold exactly the one comment", 1, held.size());
            // The stored comment's link holds the id of the story it was made on.
            assertEquals(post.getPostId(), held.get(0).get("link"));
            assertEquals("Good news for the city", held.get(0).get("text"));
            assertEquals("cm-u1", held.get(0).get("user"));
        }

        // Reopening builds a new CommentsListActivity, so the comment it shows cannot come from
        // the closed screen's adapter.
        comments.finish();
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_wrapper).performClick();
        Activity again = Screens.followNext(home);
        assertFirstComment((RecyclerView) again.findViewById(R.id.reyclerview_message_list), "Good news for the city", "Asha Rao");
        // Drops the session so the signed-in state does not carry into the next test.
        SessionManager.getInstance().clearUser();
    }

    /** A card's like button shows the story as liked with its new count; unliking undoes it. */
    @Test
    public void likeShowsLikedWithNewCountAndUnlikeUndoesIt() {
        Activity home = Screens.home();
        RecyclerView feed = Screens.homeFeed(home);
        Post post = ((FeedAdapter) feed.getAdapter()).getItem(0);
        View card = feed.findViewHolderForAdapterPosition(0).itemView;
        int before;
        synchronized (store()) {
            // The like count at the server before the click; the card should then show one more,
            // e.g. 3 becomes "4".
            before = store().likers(post.getPostId()).size();
        }
        card.findViewById(R.id.likesWrapper).performClick();
        Screens.idle();
        // A like swaps the two wrappers: unLikesWrapper is shown with the new count and
        // likesWrapper is hidden.
        assertEquals(View.VISIBLE, card.findViewById(R.id.unLikesWrapper).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.likesWrapper).getVisibility());
        assertEquals(String.valueOf(before + 1), ((TextView) card.findViewById(R.id.unLikes_count)).getText().toString());
        synchronized (store()) {
            assertEquals("the server should count the like", before + 1, store().likers(post.getPostId()).size());
        }

        // Tapping the liked state unlikes, which restores both the wrappers and the server's
        // count.
        card.findViewById(R.id.unLikesWrapper).performClick();
        Screens.idle();
        assertEquals(View.VISIBLE, card.findViewById(R.id.likesWrapper).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.unLikesWrapper).getVisibility());
        synchronized (store()) {
            assertEquals("the server should drop the like", before, store().likers(post.getPostId()).size());
        }
    }

    /** A story saved from a card's menu is listed in the Me tab's Saved page, and reads with the server down. */
    @Test
    public void savedStoryIsInSavedAndReadsWithServerDown() {
        Activity home = Screens.home();
        RecyclerView feed = Screens.homeFeed(home);
        // The story on card 1, not card 0.
        Post post = ((FeedAdapter) feed.getAdapter()).getItem(1);
        String title;
        synchronized (store()) {
            // The stored title, compared later with the title the offline story screen shows.
            title = (String) store().stories.get(post.getPostId()).get("title");
        }
        feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_card_overflow_wrapper).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("the card menu should open", menu);
        // Calls the popup's item listener directly with the Save item, the same path a tap on that
        // menu entry takes.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.save));
        // Polls up to 10 idle rounds until some user's saves hold the story.
        for (int i = 0; i < 10 && !saved(post); i++)
            Screens.idle();
        assertTrue("the server should hold the saved story", saved(post));

        TabLayout tabs = home.findViewById(R.id.toolbar_tabs);
        // The last main tab hosts the fragment that savedList searches for.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        RecyclerView savedList = null;
        int position = -1;
        // Each round searches the fragment tree for the list again, because the Saved page may not
        // have been built yet. Every row is then scanned for the post id, so position ends at the
        // last row that matches.
        for (int i = 0; i < 20 && position < 0; i++) {
            Screens.idle();
            Screens.layout(home.getWindow().getDecorView());
            savedList = savedList(((AppCompatActivity) home).getSupportFragmentManager());
            if (savedList != null && savedList.getAdapter() instanceof FeedAdapter) {
                Screens.layout(savedList);
                FeedAdapter adapter = (FeedAdapter) savedList.getAdapter();
                for (int p = 0; p < adapter.getItemCount(); p++)
                    if (adapter.getItem(p) != null && post.getPostId().equals(adapter.getItem(p).getPostId()))
                        position = p;
            }
        }
        assertTrue("the Saved page should list the saved story", position >= 0);

        // with the server stopped (requests refused), the saved story still opens and reads
        BackendServer server = TestApplication.server();
        // From here the server refuses requests, so the story must open from what the device has
        // kept; the finally block restarts the server for later tests.
        server.stop();
        try {
            savedList.scrollToPosition(position);
            Screens.layout(savedList);
            savedList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_card_content_wrapper).performClick();
            Activity story = Screens.followNext(home);
            assertTrue("the saved story should open, got " + story, story instanceof TextWebRelBuzzActivity);
            String shown = "";
            // shown starts empty, so the loop runs at least once; it polls up to 20 rounds for a
            // FullStoryFragment with a view showing the title.
            for (int i = 0; i < 20 && !title.equals(shown); i++) {
                Screens.idle();
                for (Fragment f : ((AppCompatActivity) story).getSupportFragmentManager().getFragments())
                    if (f instanceof FullStoryFragment && f.getView() != null)
                        shown = ((TextView) f.getView().findViewById(R.id.full_story_title)).getText().toString();
            }
            assertEquals("the saved story should read offline", title, shown);
        } finally {
            try {
                // start() is followed by routeHttpTraffic so the app's HTTP requests reach the
                // restarted server; the IOException is rethrown unchecked.
                server.start().routeHttpTraffic();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * True if any user's saves map holds the post id.
     */
    private static boolean saved(Post post) {
        synchronized (store()) {
            for (Map<String, Long> s : store().saves.values())
                if (s.containsKey(post.getPostId()))
                    return true;
        }
        return false;
    }

    /** The list of the visible feed page of type "favourite" (the Me tab's Saved page). */
    private static RecyclerView savedList(FragmentManager manager) {
        // A depth-first search: a BaseFeedFragment whose type argument is "favourite" and whose
        // view exists wins, otherwise each fragment's child fragments are searched in turn.
        for (Fragment f : manager.getFragments()) {
            if (f instanceof BaseFeedFragment && f.getArguments() != null && "favourite".equals(f.getArguments().getString("type"))
                    && f.getView() != null)
                return f.getView().findViewById(R.id.recycle_list);
            // A fragment with no host is not attached, and asking for its child manager would
            // throw, so it is skipped.
            RecyclerView list = f.getHost() == null ? null : savedList(f.getChildFragmentManager());
            if (list != null)
                return list;
        }
        return null;
    }

    private static void assertFirstComment(RecyclerView list, String text, String author) {
        // Waits up to 20 idle rounds for the list to get an adapter with at least one row.
        for (int i = 0; i < 20 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++)
            Screens.idle();
        Screens.layout(list);
        assertTrue("no comment listed", list.getAdapter().getItemCount() > 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The text and its author are matched as substrings of all the row's text, so their order
        // and the exact views holding them don't matter.
        String all = texts(row);
        assertTrue("the comment row should show " + text + ", shows " + all, all.contains(text));
        assertTrue("the comment row should show its author " + author + ", shows " + all, all.contains(author));
    }

    /**
     * Joins the text of every TextView under the view in tree order, with "|" after each; views
     * reading "A" and "B" give "A|B|". TextView subclasses such as buttons count as well.
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
