/*
 * Robolectric tests of first run, the settings screens, country and city picks, feedback and
 * about. Each test checks up to three places: what the UI shows, what SettingsModel and
 * AppPreferences keep, and what the server's store holds for this device id. Activities are built
 * directly with the intents their callers send, and their results are handed back with
 * receiveResult. storedSetting and poll advance the looper clock and give real time until the
 * server has caught up. freshInstall resets the singleton state before every test.
 */
package com.pelneto;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.pelneto.activities.AboutUsActivity;
import com.pelneto.activities.CountryActivity;
import com.pelneto.activities.FeedbackActivity;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.LocationActivity;
import com.pelneto.activities.OnBoardActivity;
import com.pelneto.activities.SettingsActivity;
import com.pelneto.activities.ui.settings.Preference;
import com.pelneto.activities.ui.settings.PreferenceSwitch;
import com.pelneto.adapters.TopicGridAdapter;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Settings;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import backend.BackendServer;
import backend.Feeds;
import backend.Store;

import static com.pelneto.Screens.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** First run, settings, country and city, feedback and about, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** A fresh install: no language picked and default settings (the app's models outlive one test). */
    @Before
    public void freshInstall() {
        // The tests treat lgS as the language-picked flag: a tile pick must set it true, and a
        // skip must leave it false.
        AppPreferences.getInstance().putBoolean("lgS", false);
        // Saves a default Settings so values from an earlier test, such as notifications or night
        // mode, do not carry over.
        SettingsModel.getInstance().saveSettings(new Settings());
    }

    /** A language tile on the first-run screen saves the language, posts it, schedules the daily alarms and opens Home. */
    @Test
    public void firstRunLanguagePickIsSavedPostedAndOpensHome() {
        Activity onBoard = Robolectric.buildActivity(OnBoardActivity.class).setup().visible().get();
        RecyclerView tiles = onBoard.findViewById(R.id.topic_tilas);
        layout(tiles);
        assertTrue("no language tile shown", tiles.getChildCount() > 0);
        // The first tile's language is read from the adapter before the click, so the asserts do
        // not depend on which languages are offered.
        String lang = ((TopicGridAdapter) tiles.getAdapter()).getItem(0).getSecond();
        tiles.getChildAt(0).findViewById(R.id.languageCard).performClick();
        Screens.idle();

        assertEquals(lang, SettingsModel.getInstance().getSettings().getCountryCode());
        assertTrue("language pick not marked done", AppPreferences.getInstance().getBooleanFlag("lgS"));
        // storedSetting polls until the server holds the language under key l. On timeout it
        // returns the last value read, and assertEquals reports the mismatch.
        assertEquals(lang, storedSetting("l", lang));
        AlarmManager alarms = (AlarmManager) onBoard.getSystemService(Context.ALARM_SERVICE);
        // At least three alarms are required, not exactly three, so other alarms the app schedules
        // do not break the test.
        assertTrue("daily alarms not scheduled", Shadows.shadowOf(alarms).getScheduledAlarms().size() >= 3);
        Intent next = Shadows.shadowOf(onBoard).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(onBoard.isFinishing());
    }

    /** Back on the first-run screen asks whether to skip; yes opens the language feedback and saves no language. */
    @Test
    public void backOnFirstRunOffersSkip() {
        Activity onBoard = Robolectric.buildActivity(OnBoardActivity.class).setup().visible().get();
        // Back is called directly on the activity; the dialog is checked after an idle so anything
        // it posts has run.
        onBoard.onBackPressed();
        Screens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("Back shows no dialog", dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Skip Language Selection", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The button with id dialog_btn_ptv takes the skip.
        dialog.findViewById(R.id.dialog_btn_ptv).performClick();
        Screens.idle();

        Intent next = Shadows.shadowOf(onBoard).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(onBoard.isFinishing());
        // After a skip the flag is still false, so the skip is not recorded as a pick.
        assertFalse(AppPreferences.getInstance().getBooleanFlag("lgS"));
    }

    /**
     * Switches on SettingsActivity: notifications are saved and posted (the server holds the new
     * value); night mode is saved and the screen turns dark.
     */
    @Test
    public void settingChangedOnSettingsIsSavedPostedAndTakesEffect() {
        pickLanguage("en");
        Activity settings = openSettings();
        PreferenceSwitch notifications = settings.findViewById(R.id.pref_key_notifications);
        SwitchCompat toggle = notifications.findViewById(R.id.pref_switch);
        // The starting state is read rather than assumed, so the test works whichever default
        // Settings has.
        boolean was = toggle.isChecked();
        notifications.performClick();
        Screens.idle();
        assertEquals(!was, toggle.isChecked());
        // The notifications switch is read back through isAutoRefresh and posted as
        // enable-notifications, as the string true or false.
        assertEquals(!was, SettingsModel.getInstance().getPrefsSettings().isAutoRefresh());
        assertEquals(String.valueOf(!was), storedSetting("enable-notifications", String.valueOf(!was)));

        // Night mode is read back through isFullScreen; with the defaults saved by freshInstall it
        // must start off.
        assertFalse(SettingsModel.getInstance().getSettings().isFullScreen());
        settings.findViewById(R.id.pref_key_night_mode).performClick();
        Screens.idle();
        assertTrue(SettingsModel.getInstance().getPrefsSettings().isFullScreen());
        View pager = settings.findViewById(R.id.topic_viewpager);
        // The pager background must be a ColorDrawable for this cast. Its color is compared with
        // night_webview_color resolved against the settings activity.
        assertEquals(ContextCompat.getColor(settings, R.color.night_webview_color),
                ((ColorDrawable) pager.getBackground()).getColor());
    }

    /**
     * A country picked on CountryActivity goes back to Home (request 7000), becomes the app's
     * country, and the feed Home asks for next carries it.
     */
    @Test
    public void countryPickReturnsToHomeIsStoredAndChangesHomeFeed() throws Exception {
        pickLanguage("en");
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Wraps the normal feed handler to record the g parameter of every feed request, then
        // answers as usual. The list is synchronized because requests are handled off the test
        // thread.
        BackendServer.Handler feed = (r, st) -> {
            asked.add(r.param("g"));
            return Feeds.feed(r, st);
        };
        // Both feed routes are wrapped so the request is seen whichever one Home uses.
        TestApplication.server().route("/api/v3/feed", feed).route("/api/v3/vzcache/feed", feed);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        Screens.idle();
        CountryActivity.start(home);
        ShadowActivity.IntentForResult request = Shadows.shadowOf(home).getNextStartedActivityForResult();
        // Other activities Home started for a result are skipped until the CountryActivity request
        // is found.
        while (request != null && !CountryActivity.class.getName().equals(request.intent.getComponent().getClassName()))
            request = Shadows.shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(7000, request.requestCode);
        Activity country = Robolectric.buildActivity(CountryActivity.class, request.intent).setup().visible().get();
        ListView list = country.findViewById(R.id.locationsList);
        layout(list);
        // The last country is picked. The assert below shows it was never asked for before, so a
        // later request for it can only come from the pick.
        int pick = list.getAdapter().getCount() - 1;
        Shadows.shadowOf(list).performItemClick(pick);
        assertTrue(country.isFinishing());
        Intent result = Shadows.shadowOf(country).getResultIntent();
        String countryId = result.getStringExtra("countryId");
        assertNotNull(countryId);
        assertFalse(asked.contains(countryId));

        // Delivers the pick to Home as the result of the request it made.
        Shadows.shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        Screens.idle();
        // Home's next load from the server (a pull to refresh) asks for the picked country's feed
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_layout);
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection. That starts a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh request runs off the test thread, so the list is polled until the id
        // appears.
        poll(() -> asked.contains(countryId));
        assertTrue("Home's feed request lacks the country: " + asked, asked.contains(countryId));
        Settings stored = SettingsModel.getInstance().getPrefsSettings();
        // The picked id is read back through getCountryName and the shown name through
        // getRegionName.
        assertEquals(countryId, stored.getCountryName());
        assertEquals(result.getStringExtra("countryName"), stored.getRegionName());
        assertEquals(countryId, storedSetting("g", countryId));
    }

    /** City on Settings: LocationActivity searches the server's places; a pick is saved, posted and shown on Settings. */
    @Test
    public void cityPickedInLocationActivityIsSavedPostedAndShown() {
        pickLanguage("en");
        Activity settings = openSettings();
        settings.findViewById(R.id.pref_key_location).performClick();
        // Clicking the location row must start LocationActivity for a result; its intent is reused
        // to build the activity and to deliver the result later.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity location = Robolectric.buildActivity(LocationActivity.class, request.intent).setup().visible().get();
        Screens.idle();
        ((EditText) location.findViewById(R.id.search_suggestions)).setText("Pun");
        // The polled check lays the list out each time so its rows exist, and waits until the
        // first row reads Pune after the Pun query.
        RecyclerView list = location.findViewById(R.id.topic_tilas);
        poll(() -> layout(list).getChildCount() > 0
                && "Pune".equals(((TextView) list.getChildAt(0).findViewById(R.id.list_text)).getText().toString()));
        list.getChildAt(0).findViewById(R.id.topicCard).performClick();
        Screens.idle();

        // Saving and posting are checked before Settings receives the result; the row summary is
        // checked only after receiveResult and a layout.
        assertTrue(location.isFinishing());
        // The city is kept and posted as the lowercase id pune, while the summary shows Pune.
        assertEquals("pune", SettingsModel.getInstance().getPrefsSettings().getCity());
        assertEquals("pune", storedSetting("city", "pune"));
        Intent result = Shadows.shadowOf(location).getResultIntent();
        Shadows.shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, result);
        Screens.idle();
        layout(settings.getWindow().getDecorView());
        Preference pref = settings.findViewById(R.id.pref_key_location);
        assertEquals("Pune", summary(pref));
    }

    /** Feedback from Settings: an empty one is refused on the screen; a written one reaches the server, which thanks the user. */
    @Test
    public void feedbackReachesServerAndEmptyIsRefused() {
        pickLanguage("en");
        Activity settings = openSettings();
        settings.findViewById(R.id.pref_key_feedback).performClick();
        Activity feedback = Screens.followNext(settings);
        assertTrue("feedback row opens " + feedback, feedback instanceof FeedbackActivity);
        // The server writes to this store from its own thread, so every read here holds the
        // store's lock.
        Store store = TestApplication.server().store();

        // Submitting with both boxes empty must show the error under the message box and send
        // nothing.
        feedback.findViewById(R.id.feedback_submit).performClick();
        Screens.idle();
        assertEquals("Please give your feedback",
                String.valueOf(((TextInputLayout) feedback.findViewById(R.id.feedback_layout_message)).getError()));
        synchronized (store) {
            assertTrue(store.feedback.isEmpty());
        }

        ((EditText) feedback.findViewById(R.id.feedback_message)).setText("The city feed is great");
        ((EditText) feedback.findViewById(R.id.feedback_email)).setText("reader@example.org");
        feedback.findViewById(R.id.feedback_submit).performClick();
        poll(() -> {
            synchronized (store) {
                return !store.feedback.isEmpty();
            }
        });
        synchronized (store) {
            @SuppressWarnings("unchecked")
            Map<String, Object> row = (Map<String, Object>) store.feedback.get(0);
            assertEquals("The city feed is great", row.get("feedback"));
            assertEquals("reader@example.org", row.get("email"));
        }
        // The thank-you dialog follows the server's answer, so it is polled on its own after the
        // row appears.
        poll(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Thank you", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
    }

    /**
     * Autoplay videos, reached from Home's Me tab: its list shows the network options, and the
     * pick is shown on the row and kept in the settings.
     */
    @Test
    public void autoplayPickFromHomeIsShownAndSaved() {
        // Starts from the splash through Screens.home; lgS is false after freshInstall, so
        // onboarding is passed first and pickLanguage is not needed.
        HomeActivity home = (HomeActivity) Screens.home();
        Screens.meTab(home).getView().findViewById(R.id.collapsing_toolbar_settings).performClick();
        Activity settings = Screens.followNext(home);
        settings.findViewById(R.id.pref_key_autoplay).performClick();
        Screens.idle();
        // The autoplay options appear in the list of the most recent dialog.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        layout(options);
        // Row 1 is expected to read Wi-Fi only; the text is asserted before the click, so a
        // reordered list fails here rather than saving another choice.
        View wifi = options.getChildAt(1);
        assertEquals("Wi-Fi only", ((TextView) wifi.findViewById(R.id.pref_listitem_textview)).getText().toString());
        wifi.performClick();
        Screens.idle();

        layout(settings.getWindow().getDecorView());
        assertEquals("Wi-Fi only", summary(settings.findViewById(R.id.pref_key_autoplay)));
        // The autoplay choice is read back through getLanguageCode and kept as wifi.
        assertEquals("wifi", SettingsModel.getInstance().getPrefsSettings().getLanguageCode());
    }

    /** About us on Settings opens the about screen with the app's version. */
    @Test
    public void aboutUsOpensFromSettings() {
        pickLanguage("en");
        Activity settings = openSettings();
        settings.findViewById(R.id.pref_key_about_us).performClick();
        Activity about = Screens.followNext(settings);
        assertTrue("about row opens " + about, about instanceof AboutUsActivity);
        // Only the Version prefix is checked, so the version number itself does not matter.
        assertTrue(((TextView) about.findViewById(R.id.about_us_version)).getText().toString().startsWith("Version "));
    }

    /** The state after a first-run pick of the language. */
    private static void pickLanguage(String lang) {
        // Reaches the state a first-run pick leaves without OnBoardActivity: it applies the
        // language, sets lgS and waits until the server holds the language.
        Settings s = SettingsModel.getInstance().getSettings();
        s.setCountryCode(lang);
        SettingsModel.getInstance().applySettings(s);
        AppPreferences.getInstance().putBoolean("lgS", true);
        // The returned value is not used; the call only waits until the post has arrived, so later
        // reads of the store see it.
        storedSetting("l", lang);
    }

    private static Activity openSettings() {
        Intent intent = new Intent(Application.getContext(), SettingsActivity.class);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
        Screens.idle();
        // The screen is laid out so its preference rows can be clicked and their summaries read.
        layout(settings.getWindow().getDecorView());
        return settings;
    }

    /** The value the server holds for this device's setting once it equals the expected one (polled). */
    private static String storedSetting(String key, String expected) {
        Store store = TestApplication.server().store();
        // The one-cell array lets the lambda hand the last value it read back to the caller.
        String[] value = new String[1];
        poll(() -> {
            synchronized (store) {
                Map<String, String> s = store.settings.get(AppUtils.getDeviceId());
                value[0] = s == null ? null : s.get(key);
            }
            // Calling equals on expected means a missing map or key just counts as not there yet.
            return expected.equals(value[0]);
        });
        return value[0];
    }

    private static String summary(Preference pref) {
        TextView view = pref.findViewById(R.id.pref_summary);
        // Null when the preference row has no summary view.
        return view == null ? null : view.getText().toString();
    }

    /** Lets time pass on the main looper (the app's delayed posts run) until done, at most ~10 s. */
    private static void poll(Supplier<Boolean> done) {
        // Each of up to 10 rounds moves the looper clock on 200 ms and then idles for about a
        // second of real time. It returns quietly on timeout and leaves the failure to the
        // caller's assert.
        for (int i = 0; i < 10 && !done.get(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Screens.idle();
        }
    }
}
