/*
 * Drives the app's link handling end to end under Robolectric. Two tests hand SplashScreenActivity
 * dynamic-link data packed into its launch intent, then read the stored settings and preferences
 * and the screens that were started. Two call the web-page bridge on a live ExternalActivity and
 * inspect the intent it starts. Started screens are taken from the shadow's queue with
 * getNextStartedActivity and followed with Screens.followNext, and Screens.idle runs pending work
 * between steps. SettingsModel and AppPreferences are process-wide singletons, so the second link
 * in the first test is checked against the values the first link stored.
 */
package com.pelneto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.pelneto.activities.ExternalActivity;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.OnBoardActivity;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.VideoViewActivity;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Settings;
import com.pelneto.fragments.TabsFragment;
import com.pelneto.util.AppPreferences;
import com.pelneto.web.jsbridge.JsWebHandlers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Links into the app (dynamic links at the splash) and links inside it (routing). */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * A first run from a dynamic link naming a story: its settings are stored as DeepLinkHandler
     * stores them, the language screen is skipped for Home (with the linked tab), and the story
     * opens. A later link opens the topic it names and leaves the settings alone.
     */
    @Test
    public void dynamicLinksSetUpTheFirstRunAndOpenWhatTheyName() {
        // The query carries the region and city fields, two utm fields and a tab, and each one is
        // checked after the splash finishes: g, sl, cId and cN turn up in the Settings getters
        // exactly as asserted below.
        String deepLink = "storyline://shared/story/c187b6d10acaadd7?g=IN&sl=Karnataka&cId=blr&cN=Bengaluru"
                + "&utm_source=mail&utm_campaign=spring&tab=Space,science,2";
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        // Packs the link the way the dynamic-links library reads it back from the intent: no
        // extras, and zero for the numeric fields. Without this extra the splash would see a plain
        // launch with no link.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("https://pelneto.page.link/abc", deepLink,
                0, 0L, null, null), launch, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        // setup() runs the activity through create, start and resume, so the splash begins reading
        // the link at once.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Runs at most 20 idle passes, stopping as soon as the splash finishes, so the test cannot
        // hang if the splash never closes.
        for (int i = 0; i < 20 && !splash.isFinishing(); i++)
            Screens.idle();

        // Settings come from the SettingsModel singleton, so these asserts see whatever the splash
        // stored from the link.
        Settings settings = SettingsModel.getInstance().getSettings();
        assertEquals("en", settings.getCountryCode());
        assertEquals("IN", settings.getCountryName());
        assertEquals("Karnataka", settings.getStateName());
        assertEquals("blr", settings.getLocale());
        assertEquals("Bengaluru", settings.getDateFormat());
        // The utm fields and the full link text are kept in AppPreferences under their own keys.
        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals("mail", prefs.getString("utm_source"));
        assertEquals("spring", prefs.getString("utm_campaign"));
        assertEquals(deepLink, prefs.getString("deeplink"));
        // The tab value is stored with ",en" added after the link's "Space,science,2", which ties
        // the tab to the language taken from the link.
        assertEquals("Space,science,2,en", prefs.getString("tab"));

        // the story opens last, on top of onboarding and Home
        Intent story = Shadows.shadowOf(splash).getNextStartedActivity();
        // Reading the story first relies on the splash having started it last. The next screen
        // followed from the splash is onboarding, and Home comes after that.
        assertNotNull("the linked story didn't open", story);
        assertEquals(TextWebRelBuzzActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("c187b6d10acaadd7", story.getStringExtra("hash"));
        // A first run still passes through OnBoardActivity even though the link supplies the
        // language.
        Activity onBoard = Screens.followNext(splash);
        assertTrue("first run should go through OnBoardActivity, got " + onBoard, onBoard instanceof OnBoardActivity);

        Activity home = Screens.followNext(onBoard);
        assertTrue("the link's language skips the language tiles for Home, got " + home, home instanceof HomeActivity);
        // Collects every tab label from each TabsFragment on Home that has a view. Labels come
        // from each tab's custom view, not from the tab text.
        List<String> tabs = new ArrayList<>();
        for (Fragment f : ((HomeActivity) home).getSupportFragmentManager().getFragments()) {
            if (!(f instanceof TabsFragment) || f.getView() == null) continue;
            TabLayout layout = f.getView().findViewById(R.id.tabsLayout);
            for (int i = 0; i < layout.getTabCount(); i++)
                tabs.add(((TextView) layout.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString());
        }
        // indexOf gives -1 when "Space" is missing, so this single check catches both an absent
        // tab and a wrong position.
        assertEquals("the linked tab isn't second on Home: " + tabs, 1, tabs.indexOf("Space"));

        // a later link (the app now set up) opens the topic it names and changes no settings
        String topicLink = "http://127.0.0.1/api/v3/vzcache/feed?pageType=topic&topicId=cricket&g=US&utm_source=ad";
        // The later link arrives both as the intent's data and as dynamic-link data. Its g=US and
        // utm_source=ad must not overwrite the stored IN and mail.
        Intent again = new Intent(Intent.ACTION_VIEW, Uri.parse(topicLink), RuntimeEnvironment.getApplication(),
                SplashScreenActivity.class);
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("https://pelneto.page.link/xyz", topicLink,
                0, 0L, null, null), again, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        Activity splash2 = Robolectric.buildActivity(SplashScreenActivity.class, again).setup().get();
        // Uses the same bounded wait of 20 idle passes as the first launch.
        for (int i = 0; i < 20 && !splash2.isFinishing(); i++)
            Screens.idle();
        // The country name and utm_source still hold the first link's values, which shows that a
        // link into an app already set up changes no settings.
        assertEquals("IN", SettingsModel.getInstance().getSettings().getCountryName());
        assertEquals("mail", prefs.getString("utm_source"));
        Intent topic = Shadows.shadowOf(splash2).getNextStartedActivity();
        assertNotNull("the linked topic didn't open", topic);
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("cricket", topic.getStringExtra("topicId"));
        // After the topic screen comes Home; this time there is no onboarding.
        assertTrue(Screens.followNext(splash2) instanceof HomeActivity);
    }

    /** The page bridge's links: the app's own open their screens, an outside one goes to the browser. */
    @Test
    public void pageLinksOpenTheirScreensAndOutsideLinksTheBrowser() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), ExternalActivity.class)
                .putExtra("url", "http://127.0.0.1/articles/c187b6d10acaadd7").putExtra("title", "Story");
        ExternalActivity web = Robolectric.buildActivity(ExternalActivity.class, page).setup().get();
        // The bridge is built on the live page activity, so the intents it starts show up in that
        // activity's shadow queue.
        JsWebHandlers bridge = new JsWebHandlers(web, null, null);

        // A custom-scheme story link opens TextWebRelBuzzActivity with the hash taken from the
        // last path segment.
        Intent story = open(web, bridge, "storyline://shared/story/a2bfe75780d14920");
        assertEquals(TextWebRelBuzzActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("a2bfe75780d14920", story.getStringExtra("hash"));

        // A web address under a shared/video path opens the native video screen, not a web view.
        Intent video = open(web, bridge, "https://storyline.example/shared/video/8252b2dce1a30d94.html");
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());

        // A feed address with pageType=topic opens TopicActivity, and its topicId is passed on as
        // an extra.
        Intent topic = open(web, bridge, "http://127.0.0.1/api/v3/vzcache/feed?pageType=topic&topicId=politics");
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("politics", topic.getStringExtra("topicId"));

        // An address on the app's own server that is neither a story, a video nor a topic stays in
        // the app: ExternalActivity gets the full address unchanged as "url".
        String other = "http://127.0.0.1/api/v3/buzz?pageType=toptweets&link=c187b6d10acaadd7";
        Intent inApp = open(web, bridge, other);
        assertEquals(ExternalActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals(other, inApp.getStringExtra("url"));

        // A host that is not the app's goes out as a plain ACTION_VIEW with the address as its
        // data, so the system picks the browser.
        String outside = "https://www.publisher.example/2026/12/story.html";
        Intent browser = open(web, bridge, outside);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());
    }

    /** A page's showFeed opens the feed its address names: here a source's, by pageType and topicId. */
    @Test
    public void pageShowFeedOpensTheFeedItsAddressNames() {
        // The page activity is the bridge's host; the showFeed call below starts the next screen
        // from it.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), ExternalActivity.class)
                .putExtra("url", "http://127.0.0.1/articles/c187b6d10acaadd7").putExtra("title", "Story");
        ExternalActivity web = Robolectric.buildActivity(ExternalActivity.class, page).setup().get();
        // The JSON names a source feed by pageType=source and topicId=metro-times. The stories
        // shown must all come from that source.
        new JsWebHandlers(web, null, null).showFeed("{\"target\":\"new\",\"topicName\":\"Metro Times\","
                + "\"newsFeedURL\":\"http://127.0.0.1/api/v3/vzcache/feed?pageType=source&topicId=metro-times\"}");
        Screens.idle();
        // Screens.homeFeed reads the feed list from the screen that the page started next.
        RecyclerView feed = Screens.homeFeed(Screens.followNext(web));
        assertNotNull("the feed shows nothing", feed);
        Set<String> metro = new HashSet<>();
        // Reads the store under its own lock, as every other reader of TestApplication.store()
        // does.
        synchronized (TestApplication.store()) {
            for (Map<String, Object> s : TestApplication.store().stories.values())
                if ("metro-times".equals(s.get("source"))) metro.add((String) s.get("title"));
        }
        Set<String> shown = new HashSet<>();
        // Only rows that are currently attached count, and rows without a title view are skipped.
        for (int c = 0; c < feed.getChildCount(); c++) {
            TextView title = feed.getChildAt(c).findViewById(R.id.list_card_title);
            if (title != null) shown.add(title.getText().toString());
        }
        // Without this check an empty feed would pass the containsAll test below, because every
        // set contains the empty set.
        assertFalse("the feed shows no story", shown.isEmpty());
        // Each shown title must belong to a metro-times story in the store. The feed need not show
        // all of them.
        assertTrue("not all Metro Times stories: " + shown, metro.containsAll(shown));
    }

    /** The bridge call a page makes for a link ("target" new), and the screen it started. */
    private static Intent open(Activity activity, JsWebHandlers bridge, String url) {
        // The address is spliced into the JSON as is, so it must not contain quotes or
        // backslashes.
        bridge.openInChromeTab("{\"target\":\"new\",\"url\":\"" + url + "\"}");
        Screens.idle();
        // Takes the intent the bridge started from the page's shadow queue; a missing intent fails
        // with the address in the message.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(url + " opened nothing", next);
        return next;
    }
}
