/*
 * Exercises feed and settings storage without any UI. The feed test loads the politics topic page
 * from BackendServer and records each story's JSON as StoryJson.storyToMap renders it. It then
 * loads again through a new FeedSource and expects the same ids, cursor and story JSON back from
 * CouchbaseStore, before backdating the page to test the staleness limit. The settings test saves
 * a Settings object through SettingsModel, then compares its JSON form read back first from
 * AppPreferences and then, after the key is removed, from the document store.
 */
package com.pelneto;

import com.pelneto.cards.SettingsModel;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.data.Settings;
import com.pelneto.data.json.SettingsConverter2;
import com.pelneto.data.json.StoryJson;
import com.pelneto.feed.FeedRequest;
import com.pelneto.feed.FeedSource;
import com.pelneto.feed.TopicFeedRequest;
import com.pelneto.util.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The data rules the feeds rest on: a feed page and its stories, as the server sent them, are
 * kept in the document store and come back unchanged on the next load, until the page is 15
 * minutes old; the user's settings come back from the preferences, and from the document store
 * when the preferences lost them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void feedPageAndStoriesComeBackFromStoreUntilStale() throws Exception {
        // TestApplication.server() is touched before loading so the backend exists for the first,
        // uncached request.
        TestApplication.server();
        PostPage fetched = politics().loadFeed();
        assertFalse("first load should come from the server", fetched.isFromCache());
        assertNotNull("no posts from the server", fetched.getPosts());
        Set<String> titles = new HashSet<>();
        // Builds the expected titles from the store's English politics stories; each loaded post's
        // getCategory is checked against them below.
        for (Map<String, Object> story : TestApplication.store().stories.values())
            if ("en".equals(story.get("lang")) && ((List<?>) story.get("topics")).contains("politics"))
                titles.add((String) story.get("title"));
        Map<String, String> wire = new HashMap<>();
        for (Post post : fetched.getPosts()) {
            assertTrue("not a politics story: " + post.getCategory(), titles.contains(post.getCategory()));
            // Keeps each story's serialized map keyed by post id; entries are removed as they
            // match, so any leftovers name stories that were not read back.
            wire.put(post.getPostId(), new JSONObject(StoryJson.storyToMap(post)).toString());
        }

        // A second, separate FeedSource loads the same topic, and isFromCache must now be true.
        FeedSource again = politics();
        PostPage cached = again.loadFeed();
        assertTrue("second load should come from the store", cached.isFromCache());
        assertEquals(fetched.getIds(), cached.getIds());
        assertEquals(fetched.getCursor(), cached.getCursor());
        for (Post post : cached.getPosts())
            if (wire.containsKey(post.getPostId()))
                assertEquals("story changed in the store", wire.remove(post.getPostId()),
                        new JSONObject(StoryJson.storyToMap(post)).toString());
        assertTrue("stories not read back from the store: " + wire.keySet(), wire.isEmpty());
        assertFalse("a page just fetched is not stale", again.isExpired());

        // Writes a time 16 × 60 × 1000 = 960,000 ms before now through setTotalCount and saves it
        // over the stored page, which puts it one minute past the 15-minute limit.
        cached.setTotalCount(System.currentTimeMillis() - 16 * 60 * 1000L);
        CouchbaseStore.getInstance().save(cached, true);
        FeedSource later = politics();
        // fetchCachedTags reads the backdated page, so isExpired judges it by the stored time.
        later.fetchCachedTags();
        assertTrue("a page fetched 16 minutes ago is stale", later.isExpired());
    }

    @Test
    public void settingsComeBackFromPrefsAndStore() {
        SettingsModel model = SettingsModel.getInstance();
        Settings settings = model.getSettings();
        // Each field gets a value chosen to be non-default, so a field lost in storage would
        // change the JSON compared below; the values need not make sense together.
        settings.setCountryCode("hi");
        settings.setStateName("Kerala");
        settings.setCountryName("IN");
        settings.setLanguageCode("wifi");
        settings.setNightMode(true);
        settings.setFullScreen(true);
        settings.setNotifications(false);
        settings.setDailyDigest(false);
        settings.setSearchQuery("weekly");
        model.saveSettings(settings);
        String saved = kept(settings);

        assertEquals("settings read back from the preferences", saved, kept(model.getCachedSettings()));
        // Removing the preferences key makes getCachedSettings fall back to the document store.
        AppPreferences.getInstance().removeKey(settings.getKey());
        assertEquals("settings read back from the document store", saved, kept(model.getCachedSettings()));
    }

    /** The settings' stored form without the flag that marks them as not yet sent. */
    private static String kept(Settings settings) {
        JSONObject json = SettingsConverter2.toJson(settings);
        // Dropping updateSettings lets the two reads compare equal whatever that flag holds after
        // saveSettings.
        json.remove("updateSettings");
        return json.toString();
    }

    private static FeedSource politics() {
        // Requests the English politics topic feed, with the third argument passed as null.
        return new TopicFeedRequest(new FeedRequest("topic", "politics", null, "en"));
    }
}
