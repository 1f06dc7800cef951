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
import com.pelneto.activities.PostAImageActivity;
import com.pelneto.cards.SessionManager;
import com.pelneto.fragments.CopyLinkBottomSheet;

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
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 16: post an image story, magazines, add a story by its link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {

    private static Store store() {
        return TestApplication.server().store();
    }

    private static void await(String what, BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) Screens.idle();
        assertTrue(what, done.getAsBoolean());
    }

    /** A signed-in author whose profile (name, email, phone) the server holds, as a sign-in leaves it. */
    private static String signIn(String user) throws Exception {
        String token;
        synchronized (store()) {
            token = store().newSession(user);
            store().profiles.put(user, new java.util.LinkedHashMap<>(Map.of("n", "Ann Author", "em", user + "@example.org", "ph", "+919876543210")));
        }
        JSONObject json = new JSONObject().put("i", user).put("n", "Ann Author").put("em", user + "@example.org")
                .put("ph", "+919876543210").put("nid", token);
        SessionManager.getInstance().saveLogin(json.toString(), "PLAY_SESSION=\"" + token + "\";", false);
        return token;
    }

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
        signIn("author-1");
        Activity post = Robolectric.buildActivity(PostAImageActivity.class,
                new Intent().putExtra("eM", 1)).setup().visible().get();
        // the user taps the image area; the gallery answers with the picked JPEG
        post.findViewById(R.id.story_image_wrapper).performClick();
        Intent picker = Shadows.shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File jpg = new File(post.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        Shadows.shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        await("the picked image should reach the server", () -> {
            synchronized (store()) {
                return store().images.size() == 1;
            }
        });
        Screens.idle();

        Menu menu = ((androidx.appcompat.widget.Toolbar) post.findViewById(R.id.toolbar_actionbar)).getMenu();
        View publish = menu.findItem(R.id.action_publish).getActionView();
        EditText text = post.findViewById(R.id.description);

        // a text of five words is refused by the app before anything is sent
        text.setText("too short to be published");
        publish.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.location)).setText("Pune");
        ((CheckBox) dialog.findViewById(R.id.terms_of_service)).setChecked(true);
        dialog.findViewById(R.id.submit).performClick();
        Screens.idle();
        assertEquals("Description cannot be less than 5 words", ShadowToast.getTextOfLatestToast());
        synchronized (store()) {
            assertTrue(store().articles.isEmpty());
        }

        String story = "A quiet morning at the river market in Pune";
        text.setText(story);
        publish.performClick();
        await("publishing should close the screen", post::isFinishing);
        synchronized (store()) {
            Map<String, Object> published = null;
            for (Map<String, Object> s : store().stories.values())
                if (story.equals(s.get("title"))) published = s;
            assertNotNull("the server should hold the published story", published);
            assertEquals("author-1", published.get("author"));
            String image = String.valueOf(published.get("image"));
            assertTrue("the story should carry the uploaded image: " + image,
                    store().images.containsKey(image.substring(image.indexOf("/media/"))));
        }

        // the published story shows under My Stories
        FragmentActivity host = Robolectric.buildActivity(EditMagazineActivity.class).setup().visible().get();
        com.pelneto.fragments.MyStoriesFragment mine = new com.pelneto.fragments.MyStoriesFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("enableNestedScroll", true);
        mine.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        await("My Stories should list the published story", () -> {
            Screens.layout(mine.getView());
            return text(mine.getView(), story) != null;
        });

        // deleting it from its card's menu takes it off My Stories and off the server
        View card = text(mine.getView(), story);
        while (card.findViewById(R.id.list_card_overflow_wrapper) == null) card = (View) card.getParent();
        card.findViewById(R.id.list_card_overflow_wrapper).performClick();
        android.widget.PopupMenu menuOf = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menuOf).getOnMenuItemClickListener().onMenuItemClick(menuOf.getMenu().findItem(R.id.delete));
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ptv).performClick();
        await("the deleted story should be gone at the server", () -> {
            synchronized (store()) {
                for (Map<String, Object> a : store().articles.values())
                    if (story.equals(a.get("aT"))) return a.get("deleted") != null;
                return true;
            }
        });
        Screens.layout(mine.getView());
        View gone = text(mine.getView(), story);
        assertTrue("My Stories should no longer list it", gone == null || !gone.isShown());
    }

    @Test
    public void linkedStoryLandsInNewMagazine() throws Exception {
        signIn("author-2");
        // a new magazine
        Activity edit = Robolectric.buildActivity(EditMagazineActivity.class).setup().visible().get();
        EditText name = (EditText) find(edit.findViewById(R.id.fragment_container), EditText.class);
        name.setText("River Reads");
        Shadows.shadowOf(edit).clickMenuItem(1);
        await("saving should close the editor", edit::isFinishing);
        Map<String, Object> mz = null;
        synchronized (store()) {
            for (Map<String, Object> m : store().magazines.values())
                if ("River Reads".equals(m.get("mN"))) mz = m;
            assertNotNull("the server should hold the magazine", mz);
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
        ListView magazines = null;
        for (int i = 0; i < 40 && magazines == null; i++) {
            Screens.idle();
            for (androidx.fragment.app.Fragment f : host.getSupportFragmentManager().getFragments())
                if (f instanceof com.pelneto.fragments.MagazinePickerSheet && f.getView() != null)
                    magazines = (ListView) find(f.getView(), ListView.class);
        }
        assertNotNull("an added link should open the magazine picker", magazines);
        ListView list = magazines;
        await("the picker should list the user's magazine", () -> list.getAdapter().getCount() > 0);
        Shadows.shadowOf(list).performItemClick(0);
        Map<String, Object> magazine = mz;
        await("the linked story should land in the magazine", () -> {
            synchronized (store()) {
                List<?> stories = (List<?>) magazine.get("stories");
                return stories != null && stories.size() == 1 && link.equals(store().stories.get(String.valueOf(stories.get(0))).get("url"));
            }
        });
    }
    @Test
    public void sharingStoryHandsAndroidItsLink() {
        FragmentActivity host = Robolectric.buildActivity(EditMagazineActivity.class).setup().visible().get();
        // a chat app on the device takes plain-text shares
        android.content.pm.ResolveInfo chat = new android.content.pm.ResolveInfo();
        chat.activityInfo = new android.content.pm.ActivityInfo();
        chat.activityInfo.packageName = "org.example.chat";
        chat.activityInfo.name = "org.example.chat.SendActivity";
        chat.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "org.example.chat";
        chat.nonLocalizedLabel = "Chat";
        Shadows.shadowOf(host.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);

        // the share sheet as a story card opens it
        String link = "https://news.example.org/2026/river-market.html";
        com.pelneto.fragments.ShareSheet sheet = new com.pelneto.fragments.ShareSheet();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("windowTitle", "Share");
        args.putString("type", com.pelneto.fragments.ShareSheet.TYPE_SHARE);
        args.putString("subject", "River market");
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
        Intent sent = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull("tapping the app should hand Android an intent", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.chat", sent.getComponent().getPackageName());
        assertTrue("the share should carry the story's link", String.valueOf(sent.getStringExtra(Intent.EXTRA_TEXT)).contains(link));
    }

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
