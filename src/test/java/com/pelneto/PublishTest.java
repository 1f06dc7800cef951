/*
 * Robolectric tests that drive the app's publishing flows end to end against an in-process fake
 * server reached through TestApplication.store(): posting an image story, saving and deleting an
 * editor draft, building a magazine from a linked story and a Home card, and sharing a story's
 * link. Each test first calls signIn, which seeds both the server's session and profile and the
 * app's SessionManager, so the later requests are accepted. Every read or write of the store
 * happens inside synchronized(store()), because the app's requests touch it off the test thread.
 * Work the app finishes later is waited for with Screens.await polls. Views are located by the
 * recursive find and text searches instead of by id alone.
 */
package com.pelneto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.pelneto.activities.EditMagazineActivity;
import com.pelneto.activities.EditStoryActivity;
import com.pelneto.activities.PostAImageActivity;
import com.pelneto.cards.SessionManager;
import com.pelneto.fragments.CopyLinkBottomSheet;
import com.pelneto.fragments.MyStoriesFragment;
import com.pelneto.web.jsbridge.EditorJsBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelneto.TestApplication.store;
import static com.pelneto.Screens.await;

/** Post an image story, magazines, add a story by its link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {

    /** A signed-in author whose profile (name, email, phone) the server holds, as a sign-in leaves it. */
    private static String signIn(String user) throws Exception {
        // Creates a server session for the user and registers their profile, then saves matching
        // login JSON and a PLAY_SESSION cookie carrying the same token in SessionManager, so the
        // app's client state and the store agree; returns the token.
        String token;
        synchronized (store()) {
            token = store().newSession(user);
            // Map.of is unmodifiable, so the profile is stored as a LinkedHashMap copy that can
            // still be changed.
            store().profiles.put(user, new java.util.LinkedHashMap<>(Map.of("n", "Ann Author", "em", user + "@example.org", "ph", "+919876543210")));
        }
        JSONObject json = new JSONObject().put("i", user).put("n", "Ann Author").put("em", user + "@example.org")
                .put("ph", "+919876543210").put("nid", token);
        SessionManager.getInstance().saveLogin(json.toString(), "PLAY_SESSION=\"" + token + "\";", false);
        return token;
    }

    /** The profile's My Stories page, as a fresh visit shows it. */
    private static MyStoriesFragment myStories(FragmentActivity host) {
        // commitNow attaches the fragment synchronously, so its view exists as soon as this
        // returns; enableNestedScroll is the only argument it gets.
        MyStoriesFragment mine = new MyStoriesFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("enableNestedScroll", true);
        mine.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        return mine;
    }

    /**
     * Depth-first, children in index order, root included: returns the first view that is an
     * instance of type, or null when none is.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        return null;
    }

    @Test
    public void pickedImageWithTextPublishesAsStory() throws Exception {
        // Image story flow: pick an image, fail once on a five-word text, publish a nine-word one,
        // then find it under My Stories and on the author's profile as another user.
        signIn("author-1");
        Activity post = Robolectric.buildActivity(PostAImageActivity.class,
                new Intent().putExtra("eM", 1)).setup().visible().get();
        // the user taps the image area; the gallery answers with the picked JPEG
        post.findViewById(R.id.story_image_wrapper).performClick();
        // The tap only starts an activity for result; the shadow records it, so the test can check
        // it is a GET_CONTENT picker and answer it.
        Intent picker = Shadows.shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File jpg = new File(post.getCacheDir(), "picked.jpg");
        // Writes a real 64 by 48 JPEG so the app gets a decodable file behind the file Uri it is
        // handed.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        Shadows.shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        // The upload is asynchronous, so this polls until the store holds exactly one image.
        await("the picked image should reach the server", () -> {
            synchronized (store()) {
                return store().images.size() == 1;
            }
        });
        Screens.idle();

        // Publish is an action view in the toolbar menu, so its view is clicked rather than the
        // menu item.
        Menu menu = ((androidx.appcompat.widget.Toolbar) post.findViewById(R.id.toolbar_actionbar)).getMenu();
        View publish = menu.findItem(R.id.action_publish).getActionView();
        EditText text = post.findViewById(R.id.description);

        // a text of five words is refused by the app before anything is sent
        text.setText("too short to be published");
        // The first publish opens a dialog that needs a location and the terms box ticked before
        // submit.
        publish.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.location)).setText("Pune");
        ((CheckBox) dialog.findViewById(R.id.terms_of_service)).setChecked(true);
        dialog.findViewById(R.id.submit).performClick();
        Screens.idle();
        // "too short to be published" counts five words and is refused with this toast; the store
        // check confirms no article owned by author-1 was created.
        assertEquals("Description cannot be less than 5 words", ShadowToast.getTextOfLatestToast());
        synchronized (store()) {
            assertTrue(store().articles.values().stream().noneMatch(a -> "author-1".equals(a.get("owner"))));
        }

        String story = "A quiet morning at the river market in Pune";
        text.setText(story);
        publish.performClick();
        await("publishing should close the screen", post::isFinishing);
        synchronized (store()) {
            Map<String, Object> published = null;
            // Keeps the last story whose title matches, or null when none does.
            for (Map<String, Object> s : store().stories.values())
                if (story.equals(s.get("title"))) published = s;
            assertNotNull("the server should hold the published story", published);
            assertEquals("author-1", published.get("author"));
            String image = String.valueOf(published.get("image"));
            // The story's image is a URL; the part from "/media/" on is the key of the uploaded
            // image in the store, and a URL without "/media/" makes substring throw, which fails
            // the test.
            assertTrue("the story should carry the uploaded image: " + image,
                    store().images.containsKey(image.substring(image.indexOf("/media/"))));
        }

        // the published story shows under My Stories
        MyStoriesFragment mine = myStories(Robolectric.buildActivity(EditMagazineActivity.class).setup().visible().get());
        // Lists create child views only during layout, so each poll lays the page out again before
        // searching for the text.
        await("My Stories should list the published story", () -> {
            Screens.layout(mine.getView());
            return text(mine.getView(), story) != null;
        });

        // another reader opens the author's profile (kept by the people list they tapped it in) and
        // swipes to its Published tab: the story is there
        signIn("reader-1");
        // Loads the author's profile as the reader's people list would have, before
        // FriendsActivity opens on that user.
        new com.pelneto.cards.UserDataMapper().fetchProfiles(List.of("author-1"));
        Activity friend = Robolectric.buildActivity(com.pelneto.activities.FriendsActivity.class,
                new Intent().putExtra("nwI", "author-1")).setup().visible().get();
        androidx.viewpager.widget.ViewPager tabs = friend.findViewById(R.id.me_viewpager);
        tabs.setCurrentItem(1, false); // the first page is Posts
        await("the author's published feed should show the story", () -> {
            Screens.layout(friend.getWindow().getDecorView());
            View shown = text(tabs, story);
            // Starts at -1, so a story that is not found fails the check; a found one passes only
            // when its x position lies from 0 up to, but not including, 1080.
            int[] at = {-1, -1};
            if (shown != null) shown.getLocationOnScreen(at);
            return at[0] >= 0 && at[0] < 1080;
        });
    }

    /**
     * The editor refuses a blank title and a short story before anything is sent; Save keeps a
     * draft that My Stories lists and reopens in the editor; Delete takes it off both ends.
     */
    @Test
    public void savedDraftComesBackAndDeletedOneIsGone() throws Exception {
        // Draft flow: the editor's checks refuse bad input, Save stores a draft, My Stories
        // reopens it, and Delete marks it deleted at the server and hides it on screen.
        signIn("author-3");
        FragmentActivity host = Robolectric.buildActivity(EditMagazineActivity.class).setup().visible().get();
        MyStoriesFragment mine = myStories(host);
        await("My Stories should offer to write a story", () -> mine.getView().findViewById(R.id.write_stories) != null);
        mine.getView().findViewById(R.id.write_stories).performClick();
        Activity editor = Screens.followNext(host);
        EditorJsBridge page = editorPage(editor);

        // the page answers Publish with what it holds (WebView runs no page under Robolectric)
        String story = "Boats came in early and the fish market opened before dawn";
        // The page document is a JSON object whose "ops" array holds one insert of the story text
        // ending in a newline.
        String doc = new JSONObject().put("ops", new org.json.JSONArray().put(new JSONObject().put("insert", story + "\n"))).toString();
        // Menu item 2 only asks the page for its contents; the test confirms the
        // requestArticlePublish script was sent and then plays the page's answer itself.
        Shadows.shadowOf(editor).clickMenuItem(2);
        assertTrue(lastScript(editor).contains("requestArticlePublish"));
        // A title of two spaces counts as blank. The second answer has the three-word body "Rain
        // at dawn", and the toast asks for seven more, ten in all, while the eleven-word story
        // used later gets through.
        page.onPublishArticle("<p>" + story + "</p>", "  ", doc, false, 0, story, false);
        assertEquals("Title is Blank!", ShadowToast.getTextOfLatestToast());
        page.onPublishArticle("<p>Rain at dawn</p>", "Harbour morning", doc, false, 0, "Rain at dawn", false);
        assertEquals("Please write at least 7 more words", ShadowToast.getTextOfLatestToast());
        Screens.idle();
        synchronized (store()) {
            assertTrue("nothing should reach the server", store().articles.values().stream().noneMatch(a -> "author-3".equals(a.get("owner"))));
        }

        // Save: the page hands over its contents, the draft is kept and sent
        Shadows.shadowOf(editor).clickMenuItem(1);
        assertTrue(lastScript(editor).contains("requestFinish"));
        page.onFinishEditing("<p>" + story + "</p>", "Harbour morning", doc);
        assertEquals("Draft saved", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        await("the server should hold the draft", () -> {
            synchronized (store()) {
                // The draft is found by its title under "aT"; it counts as a draft while it has no
                // "published" value.
                for (Map<String, Object> a : store().articles.values())
                    if ("Harbour morning".equals(a.get("aT"))) return a.get("published") == null;
                return false;
            }
        });

        // a later visit to My Stories lists it; tapping it reopens the draft in the editor
        MyStoriesFragment again = myStories(Robolectric.buildActivity(EditMagazineActivity.class).setup().visible().get());
        await("My Stories should list the draft", () -> {
            Screens.layout(again.getView());
            return text(again.getView(), "Harbour morning") != null;
        });
        View card = text(again.getView(), "Harbour morning");
        while (card.getId() != R.id.list_card) card = (View) card.getParent();
        assertNotNull(text(card, story));
        // The status line joins "Draft" and "Edited just now" with a middle dot.
        assertNotNull(text(card, "Draft \u00b7 Edited just now"));
        card.performClick();
        Activity reopened = Screens.followNext(again.getActivity());
        editorPage(reopened);
        com.pelneto.data.JarItem draft = ((EditStoryActivity) reopened).getArticle();
        assertEquals("Harbour morning", draft.getTitle());
        // The reopened article carries the saved story text in the field read by getLicense.
        assertTrue(draft.getLicense().contains(story));

        // deleting it from its card's menu takes it off My Stories and off the server
        card.findViewById(R.id.list_card_overflow_wrapper).performClick();
        android.widget.PopupMenu menuOf = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked on screen; its listener is called directly with the delete
        // item.
        Shadows.shadowOf(menuOf).getOnMenuItemClickListener().onMenuItemClick(menuOf.getMenu().findItem(R.id.delete));
        Screens.idle();
        // Delete asks for confirmation first; this is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ptv).performClick();
        await("the deleted draft should be gone at the server", () -> {
            synchronized (store()) {
                for (Map<String, Object> a : store().articles.values())
                    if ("Harbour morning".equals(a.get("aT"))) return a.get("deleted") != null;
                return false;
            }
        });
        Screens.layout(again.getView());
        View gone = text(again.getView(), "Harbour morning");
        // Passes whether the card was removed from the list or is only hidden.
        assertTrue("My Stories should no longer list it", gone == null || !gone.isShown());
    }

    /** The editor page's bridge, as the page finds it once loaded. */
    private static EditorJsBridge editorPage(Activity editor) {
        // No page runs in the WebView under Robolectric, so this gets the bridge object registered
        // under ApiUrls.appTag and calls pageLoaded and then onArticleContentsLoaded, as a loaded
        // page would.
        Screens.idle();
        android.webkit.WebView web = (android.webkit.WebView) find(editor.getWindow().getDecorView(), android.webkit.WebView.class);
        EditorJsBridge page = (EditorJsBridge) Shadows.shadowOf(web).getJavascriptInterface(com.pelneto.util.ApiUrls.appTag);
        page.pageLoaded("{}");
        page.onArticleContentsLoaded();
        return page;
    }

    private static String lastScript(Activity editor) {
        // The most recent JavaScript the editor evaluated tells which request the app sent to the
        // page.
        return Shadows.shadowOf((android.webkit.WebView) find(editor.getWindow().getDecorView(), android.webkit.WebView.class))
                .getLastEvaluatedJavascript();
    }

    @Test
    public void magazineHoldsLinkedAndCardStoriesAndARemovedOneLeaves() throws Exception {
        // Magazine flow: create "River Reads", add a story by link and a Home card through the
        // picker, then remove the card from the magazine's detail screen.
        signIn("author-2");
        // a new magazine
        Activity edit = Robolectric.buildActivity(EditMagazineActivity.class).setup().visible().get();
        // The first EditText in the fragment container is the magazine name field; menu item 1
        // saves it.
        EditText name = (EditText) find(edit.findViewById(R.id.fragment_container), EditText.class);
        name.setText("River Reads");
        Shadows.shadowOf(edit).clickMenuItem(1);
        await("saving should close the editor", edit::isFinishing);
        Map<String, Object> mz = null;
        synchronized (store()) {
            for (Map<String, Object> m : store().magazines.values())
                if ("River Reads".equals(m.get("mN"))) mz = m;
            assertNotNull("the server should hold the magazine", mz);
            // A missing "stories" entry counts as an empty list.
            assertTrue(((List<?>) mz.getOrDefault("stories", List.of())).isEmpty());
        }

        // a story added by its link lands in the magazine picked for it
        String link = "https://news.example.org/2026/river-market";
        FragmentActivity host = Robolectric.buildActivity(EditMagazineActivity.class).setup().visible().get();
        CopyLinkBottomSheet sheet = new CopyLinkBottomSheet();
        sheet.show(host.getSupportFragmentManager(), "link");
        Screens.idle();
        ((EditText) sheet.getDialog().findViewById(R.id.link_url)).setText(link);
        sheet.getDialog().findViewById(R.id.add_action).performClick();
        pickFirstMagazine(host);
        // A final copy for the lambdas; each poll reads the store's own magazine map, so changes
        // the server makes to it show up there.
        Map<String, Object> magazine = mz;
        await("the linked story should land in the magazine", () -> {
            synchronized (store()) {
                List<?> stories = (List<?>) magazine.get("stories");
                // The magazine's single story id is resolved through store().stories, and its
                // "url" must be the pasted link.
                return stories != null && stories.size() == 1 && link.equals(store().stories.get(String.valueOf(stories.get(0))).get("url"));
            }
        });

        // a Home card goes in through its menu's Add and the same picker
        Activity home = Screens.home();
        androidx.recyclerview.widget.RecyclerView feed = Screens.homeFeed(home);
        // The card at adapter position 1 is used, and its post id is what must appear in the
        // magazine.
        com.pelneto.data.Post post = ((com.pelneto.adapters.FeedAdapter) feed.getAdapter()).getItem(1);
        feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_card_overflow_wrapper).performClick();
        android.widget.PopupMenu cardMenu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(cardMenu).getOnMenuItemClickListener().onMenuItemClick(cardMenu.getMenu().findItem(R.id.add));
        pickFirstMagazine((FragmentActivity) home);
        await("the Home story should join the magazine", () -> {
            synchronized (store()) {
                return ((List<?>) magazine.get("stories")).contains(post.getPostId());
            }
        });
        String linked, carded;
        synchronized (store()) {
            // Index 1 is read as the linked story, which matches only if the Home card was put
            // ahead of it in the list.
            linked = (String) store().stories.get(String.valueOf(((List<?>) magazine.get("stories")).get(1))).get("title");
            carded = (String) store().stories.get(post.getPostId()).get("title");
        }

        // the owner's magazine shows both; "Remove story" takes one out at the server and on screen
        Activity detail = Robolectric.buildActivity(com.pelneto.activities.MagazineDetailActivity.class, new Intent()
                .putExtra("mID", (String) mz.get("id")).putExtra("title", "River Reads").putExtra("aNI", "author-2")
                .putExtra("editable", true)).setup().visible().get();
        await("the magazine should show its two stories", () -> {
            Screens.layout(detail.getWindow().getDecorView());
            return text(detail.getWindow().getDecorView(), linked) != null && text(detail.getWindow().getDecorView(), carded) != null;
        });
        View card = text(detail.getWindow().getDecorView(), carded);
        while (card.findViewById(R.id.list_card_overflow_wrapper) == null) card = (View) card.getParent();
        card.findViewById(R.id.list_card_overflow_wrapper).performClick();
        android.widget.PopupMenu remove = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // Item 101 of the card menu is the one titled "Remove story".
        assertEquals("Remove story", String.valueOf(remove.getMenu().findItem(101).getTitle()));
        Shadows.shadowOf(remove).getOnMenuItemClickListener().onMenuItemClick(remove.getMenu().findItem(101));
        await("the removed story should leave the magazine", () -> {
            synchronized (store()) {
                return !((List<?>) magazine.get("stories")).contains(post.getPostId());
            }
        });
        // Only the removed card must vanish; the linked story must still show.
        await("the removed story should leave the screen", () -> {
            Screens.layout(detail.getWindow().getDecorView());
            return text(detail.getWindow().getDecorView(), carded) == null && text(detail.getWindow().getDecorView(), linked) != null;
        });
    }

    /** Taps the first magazine of the picker the activity shows. */
    private static void pickFirstMagazine(FragmentActivity host) {
        // The picker appears asynchronously, so this tries up to 40 idle rounds to find its list,
        // fails if it never shows, then waits for at least one magazine before clicking position
        // 0.
        ListView magazines = null;
        for (int i = 0; i < 40 && magazines == null; i++) {
            Screens.idle();
            magazines = pickerList(host.getSupportFragmentManager());
        }
        assertNotNull("the magazine picker should open", magazines);
        ListView list = magazines;
        await("the picker should list the user's magazine", () -> list.getAdapter().getCount() > 0);
        Shadows.shadowOf(list).performItemClick(0);
    }

    /**
     * Searches fragments depth-first, including child fragment managers, for a MagazinePickerSheet
     * whose view exists and returns the first ListView inside it.
     */
    private static ListView pickerList(androidx.fragment.app.FragmentManager manager) {
        for (androidx.fragment.app.Fragment f : manager.getFragments()) {
            if (f instanceof com.pelneto.fragments.MagazinePickerSheet && f.getView() != null)
                return (ListView) find(f.getView(), ListView.class);
            // A fragment without a host throws when asked for its child fragment manager, so those
            // are skipped.
            ListView list = f.getHost() == null ? null : pickerList(f.getChildFragmentManager());
            if (list != null) return list;
        }
        return null;
    }
    @Test
    public void sharingStoryHandsAndroidItsLink() {
        // No sign-in is needed here; the share sheet only builds an intent for the chosen app.
        FragmentActivity host = Robolectric.buildActivity(EditMagazineActivity.class).setup().visible().get();
        // a chat app on the device takes plain-text shares
        android.content.pm.ResolveInfo chat = new android.content.pm.ResolveInfo();
        chat.activityInfo = new android.content.pm.ActivityInfo();
        chat.activityInfo.packageName = "org.example.chat";
        chat.activityInfo.name = "org.example.chat.SendActivity";
        chat.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "org.example.chat";
        chat.nonLocalizedLabel = "Chat";
        // Makes the package manager resolve a plain-text ACTION_SEND to the fake chat app, so the
        // sheet lists it under the label "Chat".
        Shadows.shadowOf(host.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);

        // the share sheet as a story card opens it
        String link = "https://news.example.org/2026/river-market.html";
        com.pelneto.fragments.ShareSheet sheet = new com.pelneto.fragments.ShareSheet();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("windowTitle", "Share");
        args.putString("type", com.pelneto.fragments.ShareSheet.TYPE_SHARE);
        args.putString("subject", "River market");
        // The shared text puts a headline before the link; the test only requires that the sent
        // text contains the link.
        args.putString("text", "River market | via NewsPlus \n" + link);
        args.putString("hash", "story-9");
        args.putString("shareUrl", link);
        sheet.setArguments(args);
        sheet.show(host.getSupportFragmentManager(), "share");
        Screens.idle();
        View root = sheet.getDialog().getWindow().getDecorView();
        Screens.layout(root);
        View target = text(root, "Chat");
        assertNotNull("the sheet should offer the chat app", target);
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        // The click hands Android the share intent, which must be an ACTION_SEND aimed at the chat
        // app's package.
        Intent sent = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull("tapping the app should hand Android an intent", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.chat", sent.getComponent().getPackageName());
        assertTrue("the share should carry the story's link", String.valueOf(sent.getStringExtra(Intent.EXTRA_TEXT)).contains(link));
    }

    /**
     * Depth-first like find, but matches a TextView whose text equals the given string exactly;
     * contentEquals compares by characters, so styled text still matches.
     */
    private static View text(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = text(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }
}
