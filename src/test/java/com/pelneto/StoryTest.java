/*
 * Robolectric tests that open stories from Home cards and from the page JavaScript bridge, and
 * check the launched activities, their fragments and the loaded content against the stories and
 * sources seeded in TestApplication.server().store(). Each test starts from Screens.home, clicks a
 * view, and takes the launched activity from Screens.followNext. Views and fragments that fill in
 * later are waited for by calling Screens.idle up to 20 times. Private helpers pick a laid-out
 * card by its video flag, wait for FullStoryFragment text, and walk view trees for text or a
 * WebView. The store is shared by every test in the JVM, so new entries go in under its lock.
 */
package com.pelneto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.activities.ExternalActivity;
import com.pelneto.activities.ImageViewActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.activities.VideoViewActivity;
import com.google.android.material.tabs.TabLayout;
import com.pelneto.adapters.FeedAdapter;
import com.pelneto.data.Post;
import com.pelneto.fragments.FullStoryFragment;
import com.pelneto.fragments.HomeFeedFragment;
import com.pelneto.fragments.PhotoViewFragment;
import com.pelneto.fragments.VideoPlayerFragment;
import com.pelneto.fragments.VideoViewFragment;
import com.pelneto.fragments.WebViewFragment;
import com.pelneto.web.jsbridge.JsWebHandlers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Opening a story: its text, its web page, the photo and video views, related stories. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    /** A Home card opens the story screen with the story's title, source, time and related stories. */
    @Test
    public void homeCardOpensStoryWithRelatedStories() {
        Activity home = Screens.home();
        RecyclerView feed = Screens.homeFeed(home);
        assertNotNull("Home shows no cards", feed);
        // cardOf picks the first laid-out card without a "video" entry whose post id is in the
        // store, so the seed map below exists for it.
        int position = cardOf(feed, false);
        Post post = ((FeedAdapter) feed.getAdapter()).getItem(position);
        // The seed map keyed by the post id holds the title, source key and summary compared
        // against the story screen below.
        Map<String, Object> seed = TestApplication.server().store().stories.get(post.getPostId());
        // The click goes to the card's content wrapper view rather than the whole item view.
        feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_card_content_wrapper).performClick();

        Activity story = Screens.followNext(home);
        assertTrue("a card should open TextWebRelBuzzActivity, got " + story, story instanceof TextWebRelBuzzActivity);
        View page = waitForText(story, R.id.full_story_title);
        assertEquals(seed.get("title"), text(page, R.id.full_story_title));
        // The source's name comes in two steps: the story's "source" value is a key into the
        // store's sources map, whose entry holds "name".
        String source = (String) TestApplication.server().store().sources.get(seed.get("source")).get("name");
        assertEquals(source, text(page, R.id.full_story_source));
        // Only a non-empty time is asserted; its exact text is not compared.
        assertTrue("no time shown", text(page, R.id.full_story_time).length() > 0);
        String body = "";
        // The body can arrive after the title, so the loop idles up to 20 times, each time joining
        // every TextView under story_text_container with "|" separators; contains lets other text
        // surround the summary.
        for (int i = 0; i < 20 && !body.contains((String) seed.get("summary")); i++) {
            Screens.idle();
            body = texts(page.findViewById(R.id.story_text_container));
        }
        assertTrue("the story's text from the server should show, shows " + body, body.contains((String) seed.get("summary")));

        RecyclerView related = page.findViewById(R.id.related_recycleview);
        // The related list may get its adapter late or start empty, so the loop waits until it has
        // an adapter with at least one item.
        for (int i = 0; i < 20 && (related.getAdapter() == null || related.getAdapter().getItemCount() == 0); i++)
            Screens.idle();
        assertTrue("no related stories shown", related.getAdapter() != null && related.getAdapter().getItemCount() > 0);
    }

    /** The story's title opens its publisher's page in the in-app web screen; its image the photo view. */
    @Test
    public void storyTitleOpensWebPageAndImageOpensPhotoView() {
        Activity home = Screens.home();
        RecyclerView feed = Screens.homeFeed(home);
        int position = cardOf(feed, false);
        Post post = ((FeedAdapter) feed.getAdapter()).getItem(position);
        feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_card_content_wrapper).performClick();
        Activity story = Screens.followNext(home);
        View page = waitForText(story, R.id.full_story_title);

        // The same page's title and image are clicked in turn, and each launch is taken with the
        // story screen as the origin.
        page.findViewById(R.id.full_story_title).performClick();
        Activity web = Screens.followNext(story);
        assertTrue("the title should open ExternalActivity, got " + web, web instanceof ExternalActivity);
        String url = TestApplication.server().store().stories.get(post.getPostId()).get("url").toString();
        WebView view = findWebView(web.getWindow().getDecorView());
        assertNotNull("no web view on the web screen", view);
        // The shadow records the last URL given to the WebView; endsWith lets the loaded URL carry
        // a scheme and host in front of the stored "url" value.
        String loaded = Shadows.shadowOf(view).getLastLoadedUrl();
        assertTrue("web screen loaded " + loaded + ", not " + url, loaded != null && loaded.endsWith(url));

        page.findViewById(R.id.story_image).performClick();
        Activity photo = Screens.followNext(story);
        assertTrue("the image should open ImageViewActivity, got " + photo, photo instanceof ImageViewActivity);
        // The photo screen gets the image through its "url" extra, again compared by suffix
        // against the stored "image".
        assertTrue(photo.getIntent().getStringExtra("url").endsWith(
                TestApplication.server().store().stories.get(post.getPostId()).get("image").toString()));
    }

    /** A video card opens the story's video page, whose picture opens the player with the story's video. */
    @Test
    public void videoCardOpensVideoScreen() throws Exception {
        Activity home = Screens.home();
        RecyclerView feed = Screens.homeFeed(home);
        // With true, cardOf returns -1 when no laid-out card has a stored "video", which the next
        // assertion turns into a clear failure.
        int position = cardOf(feed, true);
        assertTrue("Home shows no video card", position >= 0);
        Post post = ((FeedAdapter) feed.getAdapter()).getItem(position);
        // a video card's tap plays it in place; its 360 button opens the story screen
        feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_360_wrapper).performClick();
        Activity story = Screens.followNext(home);
        assertTrue("a video card should open the story screen, got " + story, story instanceof TextWebRelBuzzActivity);
        Fragment videoPage = null;
        // The video page is a fragment inside the story screen that appears after some idling; a
        // view is required too, because its picture is clicked next.
        for (int i = 0; i < 20 && videoPage == null; i++) {
            Screens.idle();
            for (Fragment f : ((AppCompatActivity) story).getSupportFragmentManager().getFragments())
                if (f instanceof VideoViewFragment && f.getView() != null)
                    videoPage = f;
        }
        assertNotNull("no video page on the story screen", videoPage);
        videoPage.getView().findViewById(R.id.video_image).performClick();
        Activity player = Screens.followNext(story);
        assertTrue("the video picture should open VideoViewActivity, got " + player, player instanceof VideoViewActivity);
        // The player screen's "link" extra carries the post id, not the video URL.
        assertEquals(post.getPostId(), player.getIntent().getStringExtra("link"));
        String video = TestApplication.server().store().stories.get(post.getPostId()).get("video").toString();
        Fragment playing = ((AppCompatActivity) player).getSupportFragmentManager().findFragmentById(R.id.video_fragment_container);
        assertTrue("no player on the video screen", playing instanceof VideoPlayerFragment);
        // videoId is read by reflection and must equal the text after the stored URL's last '/';
        // for ".../clip" the expected id is "clip".
        Field videoId = VideoPlayerFragment.class.getDeclaredField("videoId");
        videoId.setAccessible(true);
        assertEquals("the player should load the story's video", video.substring(video.lastIndexOf('/') + 1), videoId.get(playing));
    }

    /** The page bridge's calls open what they name: a story, a photo, a video, a web page. */
    @Test
    public void pageBridgeOpensWhatItNames() throws Exception {
        Activity home = Screens.home();
        JsWebHandlers bridge = new JsWebHandlers((AppCompatActivity) home, null, new WebView(home));
        // A copy of an existing story is changed, so the original seed entry stays as it was while
        // the new id gets its own title and a true "photo" flag.
        Map<String, Object> photoStory = new HashMap<>(TestApplication.server().store().stories.get("a2bfe75780d14920"));
        photoStory.put("id", "c0055a5b56908f9a");
        photoStory.put("title", "River banks in pictures");
        photoStory.put("photo", true);
        // The store is locked while writing because the server reads it from its own threads.
        synchronized (TestApplication.server().store()) {
            TestApplication.server().store().stories.put("c0055a5b56908f9a", photoStory);
        }
        // The payload's link parameters all name the new photo story; flags are passed as the
        // strings "true" and "false".
        JSONObject article = new JSONObject().put("templateUrl", "/template?pageType=storybuzz&link=c0055a5b56908f9a")
                .put("webUrl", "http://127.0.0.1/articles/a2bfe75780d14920").put("storyUrl", "/story?link=c0055a5b56908f9a")
                .put("pelneto360Url", "/template?pageType=news360&link=c0055a5b56908f9a").put("shareUrl", "")
                .put("title", "River banks").put("hash", "c0055a5b56908f9a").put("showWeb", "true").put("showStory", "true")
                .put("showVeooz360", "false").put("view", "story");
        bridge.showNewsArticle(article.toString());
        Activity story = Screens.followNext(home);
        assertTrue("showNewsArticle should open the story screen, got " + story, story instanceof TextWebRelBuzzActivity);
        Fragment photoPage = null;
        for (int i = 0; i < 20 && photoPage == null; i++) {
            Screens.idle();
            for (Fragment f : ((AppCompatActivity) story).getSupportFragmentManager().getFragments())
                if (f instanceof PhotoViewFragment && f.getView() != null)
                    photoPage = f;
        }
        assertNotNull("a photo story should show the photo view", photoPage);
        // The photo text must be the new title, which shows the screen loaded the copied entry
        // rather than the story it was copied from.
        assertEquals("River banks in pictures", text(photoPage.getView(), R.id.photo_text));
        // its web tab shows the publisher's page; a certificate error there asks the user,
        // and "continue" goes on with the page
        ((TabLayout) story.findViewById(R.id.story_tabs)).getTabAt(1).select();
        WebView tab = null;
        for (int i = 0; i < 20 && tab == null; i++) {
            Screens.idle();
            for (Fragment f : ((AppCompatActivity) story).getSupportFragmentManager().getFragments())
                if (f instanceof WebViewFragment && f.getView() != null)
                    tab = findWebView(f.getView());
        }
        assertNotNull("no web page on the story's web tab", tab);
        // A one-element array lets the anonymous handler record that proceed was called.
        final boolean[] proceeded = {false};
        // The client's onReceivedSslError is called directly with an untrusted-certificate error
        // and no certificate; the app's answer should be a dialog, not an immediate proceed.
        Shadows.shadowOf(tab).getWebViewClient().onReceivedSslError(tab, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "http://127.0.0.1/articles/a2bfe75780d14920"));
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("a certificate error should ask whether to continue", asked != null && asked.isShowing());
        // Clicking the positive button and idling must reach the handler's proceed.
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue("continue should load the page", proceeded[0]);

        bridge.photoView(new JSONObject().put("feedType", "photo").put("url", "http://127.0.0.1/assets/images/c187b6d10acaadd7.jpg")
                .put("text", "A photo").toString());
        Activity photo = Screens.followNext(home);
        assertTrue("photoView should open ImageViewActivity, got " + photo, photo instanceof ImageViewActivity);

        bridge.videoView(new JSONObject().put("feedType", "video").put("url", "https://www.youtube.com/watch?v=abcdefghijk")
                .put("text", "A video").toString());
        Activity video = Screens.followNext(home);
        assertTrue("videoView should open VideoViewActivity, got " + video, video instanceof VideoViewActivity);
        // The video screen keeps the whole watch URL in its "url" extra.
        assertEquals("https://www.youtube.com/watch?v=abcdefghijk", video.getIntent().getStringExtra("url"));
        // a shared watch link plays the video that its v parameter names
        bridge.videoView(new JSONObject().put("feedType", "video").put("url", "https://www.youtube.com/watch?v=abcdefghijk&feature=share")
                .put("text", "A video").toString());
        Fragment player = ((AppCompatActivity) Screens.followNext(home)).getSupportFragmentManager().findFragmentById(R.id.video_fragment_container);
        Field videoId = VideoPlayerFragment.class.getDeclaredField("videoId");
        videoId.setAccessible(true);
        assertEquals("abcdefghijk", videoId.get(player));

        // page script calls the bridge on the WebView's own thread; its alert still shows
        Thread script = new Thread(() -> bridge.showAlert("Saved"));
        script.start();
        script.join();
        Screens.idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("the page's alert should show", alert != null && alert.isShowing());
        assertEquals("Saved", Shadows.shadowOf(alert).getMessage().toString());

        // Unlike the title case above, the detail view must load the given URL exactly, so
        // equality is asserted.
        bridge.detailView(new JSONObject().put("url", "http://127.0.0.1/articles/8252b2dce1a30d94").toString());
        Activity web = Screens.followNext(home);
        assertTrue("detailView should open ExternalActivity, got " + web, web instanceof ExternalActivity);
        assertEquals("http://127.0.0.1/articles/8252b2dce1a30d94", Shadows.shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /** Home's buzz tab (nativebuzz, /api/v3/buzz) lists the stories around the user's language. */
    @Test
    public void buzzTabShowsBuzzStories() {
        Activity home = Screens.home();
        Screens.homeFeed(home);
        TabLayout tabs = home.findViewById(R.id.toolbar_tabs);
        // Tab index 2 is taken as the buzz tab; its feed fragment may be nested inside other
        // fragments.
        tabs.getTabAt(2).select();
        String shown = "";
        // Each pass idles and lays out the window again, since the buzz list gets items only after
        // data and layout have both happened.
        for (int i = 0; i < 20 && shown.isEmpty(); i++) {
            Screens.idle();
            Screens.layout(home.getWindow().getDecorView());
            shown = buzzTitles(((AppCompatActivity) home).getSupportFragmentManager());
        }
        assertTrue("the buzz tab should list stories of the server", shown.length() > 0);
    }

    /** The titles of seed stories on the visible nativebuzz page. */
    private static String buzzTitles(FragmentManager manager) {
        StringBuilder out = new StringBuilder();
        // Fragments with a nativebuzz "type" argument are read; any other fragment with a host is
        // searched through its child manager, so nested fragments are reached at any depth.
        for (Fragment f : manager.getFragments()) {
            if (f instanceof HomeFeedFragment && f.getView() != null && f.getArguments() != null
                    && "nativebuzz".equals(f.getArguments().getString("type"))) {
                RecyclerView list = f.getView().findViewById(R.id.recycle_list);
                // The list is laid out before its adapter is read.
                Screens.layout(list);
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    Post post = ((FeedAdapter) list.getAdapter()).getItem(i);
                    // Only items whose post id is a seeded story are counted, and ids rather than
                    // titles are collected; any non-empty result passes the test.
                    if (post != null && TestApplication.server().store().stories.containsKey(post.getPostId()))
                        out.append(post.getPostId()).append(' ');
                }
            } else if (f.getHost() != null) {
                out.append(buzzTitles(f.getChildFragmentManager()));
            }
        }
        return out.toString();
    }

    /** The first card of the feed that is (or is not) a video story, laid out; -1 if none. */
    private static int cardOf(RecyclerView feed, boolean video) {
        FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Post post = adapter.getItem(i);
            // Items with no post, no id or no store entry are skipped, since the callers read the
            // store entry of the card they get.
            if (post == null || post.getPostId() == null || !TestApplication.server().store().stories.containsKey(post.getPostId()))
                continue;
            // A card counts as video when its store entry has a non-null "video" value.
            boolean isVideo = TestApplication.server().store().stories.get(post.getPostId()).get("video") != null;
            if (isVideo != video)
                continue;
            // Scrolling and laying out make the card's view holder exist; if there is still none,
            // the search moves on to later positions.
            feed.scrollToPosition(i);
            Screens.layout(feed);
            if (feed.findViewHolderForAdapterPosition(i) != null)
                return i;
        }
        return -1;
    }

    /** The story screen's text page once its view with the id shows text. */
    private static View waitForText(Activity story, int id) {
        // Up to 20 idle passes are tried, returning the first FullStoryFragment page whose view
        // with the id has non-empty text.
        for (int i = 0; i < 20; i++) {
            Screens.idle();
            for (Fragment f : ((AppCompatActivity) story).getSupportFragmentManager().getFragments()) {
                if (f instanceof FullStoryFragment && f.getView() != null && text(f.getView(), id).length() > 0)
                    return f.getView();
            }
        }
        // On failure, the message lists each fragment's class and the id's text where it has a
        // view, to show what the screen held instead.
        StringBuilder shown = new StringBuilder();
        for (Fragment f : ((AppCompatActivity) story).getSupportFragmentManager().getFragments())
            shown.append(f.getClass().getSimpleName()).append(f.getView() == null ? "" : ": " + text(f.getView(), id)).append("; ");
        throw new AssertionError("the story screen shows no story text; its pages: " + shown);
    }

    private static String text(View page, int id) {
        TextView view = page.findViewById(id);
        // A missing view or null text gives "", so callers can call length or equals on the result
        // without null checks.
        return view == null || view.getText() == null ? "" : view.getText().toString();
    }

    private static String texts(View view) {
        // Each TextView's text is followed by "|"; groups are walked depth-first in child order,
        // and other views add nothing.
        if (view instanceof TextView)
            return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    private static WebView findWebView(View view) {
        // The first WebView in a depth-first walk is returned, or null when the tree has none.
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
