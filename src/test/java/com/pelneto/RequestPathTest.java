/*
 * Drives one round trip through the app's network layer. It seeds the server's store with a
 * session and a followed topic, and puts the session cookie into the app's preferences. It then
 * applies settings and polls until the store holds them for this device id. Next it refreshes a
 * for-you feed and compares the post ids with the store's own newest-first selection. A second
 * refresh must keep the same page object.
 */
package com.pelneto;

import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.data.Settings;
import com.pelneto.feed.FeedRequest;
import com.pelneto.feed.ForYouFeed;
import com.pelneto.util.AppUtils;
import com.pelneto.utils.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** The app's request path (RequestExecutor, its headers and cookie) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {

    /**
     * A setting the app posts is stored for its device id; the for-you feed it then asks for
     * comes back as its own Post objects: the seed stories of the posted language plus those of
     * the topic that the session named by the PLAY_SESSION cookie follows, newest first.
     */
    @Test
    public void settingIsStoredAndFeedComesBackAsPostsForTheSession() {
        Store store = TestApplication.store();
        // The store is also read by the code that answers the app's requests, so every access here
        // holds its lock.
        synchronized (store) {
            store.sessions.put("session-7", "reader-7");
            store.followed("reader-7", "topic").add("hi-cricket");
        }
        // The cookie names session-7, which the seeded sessions map ties to reader-7, so the feed
        // is answered with reader-7's followed topic.
        Application.getPreferences().setSharedPreference(Properties.PROFILECOOKIE, "PLAY_SESSION=\"session-7\";");

        Settings settings = SettingsModel.getInstance().getSettings();
        settings.setCountryCode("en");
        settings.setAutoRefresh(false);
        SettingsModel.getInstance().applySettings(settings);
        Map<String, String> stored = null;
        // Settings are posted in the background. Up to ten idle rounds, each about a second of
        // real time, run until the stored map has the enable-notifications key; the assert below
        // expects it to be false, matching setAutoRefresh(false).
        for (int i = 0; i < 10 && (stored == null || !stored.containsKey("enable-notifications")); i++) {
            Screens.idle();
            synchronized (store) {
                stored = store.settings.get(AppUtils.getDeviceId());
                // The map is copied under the lock so the assertions read a snapshot that later
                // requests cannot change.
                stored = stored == null ? null : Map.copyOf(stored);
            }
        }
        assertNotNull("no settings stored for device " + AppUtils.getDeviceId(), stored);
        assertEquals("false", stored.get("enable-notifications"));
        assertEquals("en", stored.get("l"));

        ForYouFeed feed = new ForYouFeed(new FeedRequest("foryou", null, null, "en"));
        feed.refresh();
        PostPage page = feed.getPage();
        List<String> expected = new ArrayList<>();
        synchronized (store) {
            // Expected ids come from the store's own newest ordering, filtered to stories in en or
            // tagged with the followed topic hi-cricket.
            for (Map<String, Object> s : store.newest(s -> "en".equals(s.get("lang"))
                    || Store.strings(s, "topics").contains("hi-cricket"))) expected.add((String) s.get("id"));
        }
        List<String> ids = new ArrayList<>();
        for (Post p : page.getPosts()) {
            ids.add(p.getPostId());
            assertNotNull("post " + p.getPostId() + " has no title", p.getCategory());
        }
        assertEquals(expected, ids);

        // The same request again carries the page's checksum; the server answers 304 and the
        // client keeps the page it has.
        feed.refresh();
        // assertSame shows that the 304 answer kept the existing object rather than building an
        // equal new page.
        assertSame(page, feed.getPage());
        assertEquals(expected.size(), feed.getPage().getPosts().size());
    }
}
