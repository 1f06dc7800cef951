/*
 * Drives update and prompt flows from end to end under Robolectric. release rewrites the store's
 * release list. openFromUpdateNotification passes a push through MyFcmListenerService and follows
 * the posted notification's tap intent through splash to home. runUpdater presses the update
 * dialog's positive button and runs the AppUpdaterService it starts until the service stops
 * itself. Dialogs are found as ShadowDialog's latest dialog and told apart by a view each kind
 * contains, and notifications are read from the shadow NotificationManager. Time-gated prompts are
 * driven by writing timestamps into AppPreferences and advancing the main looper's clock, with
 * newSession resetting PromptManager's counter between home visits.
 */
package com.pelneto;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.notifications.fcm.MyFcmListenerService;
import com.pelneto.promo.PromptManager;
import com.pelneto.services.AppUpdaterService;
import com.pelneto.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelneto.TestApplication.store;

/**
 * App update and prompts: an update notification opens home, which offers the
 * server's newer release and nothing for the same one; the updater downloads the release's file
 * and keeps it only when its SHA-256 is the server's; the notifications prompt waits for its
 * conditions. The device is a Xiaomi phone throughout: PromptManager is process-wide, and its
 * prompts read the device once, when the first home screen creates them.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The build the tests treat as the app's own: release keeps releases at or below it and adds
     * newer ones as APP_BUILD + 10, + 20 and + 30.
     */
    private static final long APP_BUILD = 162460;

    @Before
    public void device() {
        // Set before every test, so the first home screen of the run, whichever test opens it,
        // sees the same device.
        ShadowBuild.setManufacturer("Xiaomi");
        // the preferences singleton keeps the store it opened first; this test's app has its own
        AppPreferences.getInstance().init();
        // Both values are written again before every test, so none of them depends on what an
        // earlier test left in the preferences.
        AppPreferences.getInstance().putBoolean("lgS", true);
        AppPreferences.getInstance().setLrPushedHash("");
    }

    @Test
    public void updateNotificationOffersOnlyANewerServerVersion() throws Exception {
        // With no version, release only removes releases newer than APP_BUILD, so the server's
        // newest build is the app's own and home must show no update dialog.
        release(null, 0, null, null);
        openFromUpdateNotification("Update");
        assertNull("the same version at the server should offer no update", updateDialog());

        // Build 162470 with title "Version 17.4 is here"; the dialog's dialogTitle must carry the
        // server's title word for word.
        release("17.4", APP_BUILD + 10, "Version 17.4 is here", null);
        openFromUpdateNotification("Update again");
        Dialog dialog = updateDialog();
        assertNotNull("a newer version at the server should show the update prompt", dialog);
        assertEquals("Version 17.4 is here", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
    }

    @Test
    public void updaterKeepsTheServersFileOnlyWhenItsHashMatches() throws Exception {
        // sha256 is null here, so the release is stored with no sha256 key.
        Map<String, Object> good = release("17.5", APP_BUILD + 20, "Version 17.5", null);
        File apk = runUpdater("Update 17.5");
        assertTrue("install notification not shown", installNotificationShown());
        // The apk on disk, read back as UTF-8, must hold exactly the release's "file" string.
        assertEquals(good.get("file"), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        // Clearing every notification first keeps the ready notification of the first run from
        // satisfying installNotificationShown for the second.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // A sha256 that is not the file's digest; the updater must neither offer the download for
        // install nor keep it on disk.
        release("17.6", APP_BUILD + 30, "Version 17.6", "0000000000000000000000000000000000000000000000000000000000000000");
        File bad = runUpdater("Update 17.6");
        assertFalse("a file whose hash differs must not be offered for install", installNotificationShown());
        assertFalse("a file whose hash differs must be deleted", bad.exists());
    }

    @Test
    public void notificationsPromptShowsOnlyWhenItsConditionsAreMet() throws Exception {
        // a notification came an hour ago: the prompt waits a day after one
        AppPreferences.getInstance().saveNotificationTime();
        // 91 s of looper time passes, beyond the prompt's 90 s delay, so a missing prompt shows
        // that the one-day wait after a notification held it back, not the delay.
        newSession();
        openHome();
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS);
        assertNull("prompt shown within a day of a notification", promptDialog());

        // Two days back puts the last notification outside the one-day window.
        AppPreferences.getInstance().putLong("notificationTime", System.currentTimeMillis() - 2 * 86400_000L);
        newSession();
        openHome();
        // 60 s and then 31 s more: no prompt at 60 s but one at 91 s, which brackets the 90 s
        // delay.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull("prompt shown before its 90 s delay", promptDialog());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertNotNull("the notifications prompt should show after 90 s on home", promptDialog());

        // the in-app update's turn (its last check 3 days ago): it asks Play, which has no store
        // app to answer from here; the failure is taken and the check time renewed
        AppPreferences.getInstance().saveNotificationTime();
        // Three days back makes the in-app update check due, while the fresh notification time
        // saved just before keeps the notifications prompt out of this session.
        AppPreferences.getInstance().putLong("InAppUpdate", System.currentTimeMillis() - 3 * 86400_000L);
        newSession();
        openHome();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Idles up to 10 more times while InAppUpdate is still over a minute old; a value under 60
        // s old afterwards means the check ran and renewed it.
        for (int i = 0; i < 10 && System.currentTimeMillis() - AppPreferences.getInstance().getLong("InAppUpdate") > 60_000L; i++)
            Screens.idle();
        assertTrue("the in-app update prompt did not ask Play",
                System.currentTimeMillis() - AppPreferences.getInstance().getLong("InAppUpdate") < 60_000L);
    }

    /**
     * The for-you feed turns on the share and rate prompts: on Home's next start the share prompt
     * shows and its Share opens the share sheet; three days on, the rate prompt asks Play's
     * in-app review (not rebuilt) for its flow.
     */
    @Test
    public void feedTurnsOnTheShareAndRatePrompts() throws Exception {
        // The store's promptCards map names the prompts the feed turns on.
        synchronized (store()) {
            store().promptCards.put("sharecard", 5);
            store().promptCards.put("ratecard", 2000);
        }
        // A fresh notification time keeps the notifications prompt, which waits a day after one,
        // out of these sessions.
        AppPreferences.getInstance().saveNotificationTime();
        // The first home visit loads the feed that turns the prompts on; the share prompt is
        // expected only on the next start, after newSession.
        openHome();
        newSession();
        openHome();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The share prompt is told from other dialogs by its share button.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue("no share prompt on Home", share != null && share.isShowing() && share.findViewById(R.id.share) != null);
        assertEquals("Enjoying Pelneto? Share it with your friends.",
                ((TextView) share.findViewById(R.id.popup_text1)).getText().toString());
        share.findViewById(R.id.share).performClick();
        Screens.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // If Share showed nothing new, the latest dialog is still the prompt or is closed, so
        // header stays null and the assertion reports that no sheet opened.
        TextView header = sheet == share || !sheet.isShowing() ? null : sheet.findViewById(R.id.share_Header);
        assertEquals("Share opened no share sheet", "Tell a friend", header == null ? null : header.getText().toString());

        // Four days back puts the last review request beyond the three days the rate prompt waits
        // for.
        AppPreferences.getInstance().putLong("InAppReview", System.currentTimeMillis() - 4 * 86400_000L);
        newSession();
        openHome();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Screens.idle();
        List<String> asked = new ArrayList<>();
        // Drains every service intent the shadow application recorded and collects their actions;
        // Play's review request shows up as the finsky in-app review action.
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            asked.add(i.getAction());
        assertTrue("the rate prompt did not ask Play for its review: " + asked,
                asked.contains("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE"));
        // Cleared at the end so the prompt cards do not reach the feeds of later tests.
        synchronized (store()) {
            store().promptCards.clear();
        }
    }

    /** Leaves the server with the app's own release plus, when version is given, a newer one. */
    private static Map<String, Object> release(String version, long build, String title, String sha256) {
        synchronized (store()) {
            // Every release above APP_BUILD is removed first, so each call leaves at most one
            // newer release; builds 162470 and 162480 from earlier calls both go.
            store().releases.removeIf(r -> ((Number) r.get("build")).longValue() > APP_BUILD);
            if (version == null) return null;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("version", version);
            r.put("build", build);
            r.put("title", title);
            r.put("description", "What's new in " + version);
            r.put("type", "optional");
            // The file is "APK <version> " followed by 1024 characters (16 repeated 64 times),
            // which gives the download a known content for the byte comparison.
            r.put("file", "APK " + version + " " + "0123456789abcdef".repeat(64));
            // Without a sha256 argument the release has no such key at all, rather than a key
            // holding null.
            if (sha256 != null) r.put("sha256", sha256);
            store().releases.add(r);
            return r;
        }
    }

    /** An app-update push tapped: splash, then home, which asks the server for the update. */
    private static Activity openFromUpdateNotification(String title) {
        // Resetting first means any dialog found later was shown during this call.
        ShadowDialog.reset();
        // The bundle is the data of an appUPT push to the en topic, and the RemoteMessage built
        // from it goes straight to onMessageReceived.
        Bundle b = new Bundle();
        b.putString("from", "/topics/en");
        b.putString("type", "appUPT");
        b.putString("notificationType", "appUPT");
        b.putString("title", title);
        b.putString("lang", "en");
        b.putString("view", "NEWS");
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage(b));
        List<Notification> posted = posted();
        // The newest posted notification's contentIntent is a PendingIntent, and the Intent saved
        // in it is what a tap would start; here it opens splash.
        Intent tap = Shadows.shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        Screens.idle();
        Activity home = Screens.followNext(splash);
        assertTrue("the update notification should open HomeActivity, got " + home, home instanceof HomeActivity);
        // Up to 20 idles waiting for the update dialog, ending early once it shows; for a
        // same-version server it ends without one, which the caller checks.
        for (int i = 0; i < 20 && updateDialog() == null; i++)
            Screens.idle();
        return home;
    }

    /**
     * The same path as a launch with no extras: splash, then whatever it starts next, which must
     * be HomeActivity.
     */
    private static Activity openHome() {
        ShadowDialog.reset();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Screens.idle();
        Activity home = Screens.followNext(splash);
        assertTrue("splash should open HomeActivity, got " + home, home instanceof HomeActivity);
        return home;
    }

    /** The update prompt's "Update now", then the updater service it starts, run to its end. */
    private static File runUpdater(String title) throws Exception {
        Activity home = openFromUpdateNotification(title);
        Dialog dialog = updateDialog();
        assertNotNull("no update prompt", dialog);
        dialog.findViewById(R.id.positiveBtn).performClick();
        // The started service is looked up on the activity's shadow first and then on the
        // application's, as the start may be recorded on either context.
        Intent start = Shadows.shadowOf(home).getNextStartedService();
        if (start == null)
            start = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        assertNotNull("Update now started no service", start);
        assertEquals(AppUpdaterService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1; the loop below then idles until the
        // service has called stopSelf, for up to 50 rounds.
        Service service = Robolectric.buildService(AppUpdaterService.class, start).create().startCommand(0, 1).get();
        for (int i = 0; i < 50 && !Shadows.shadowOf(service).isStoppedBySelf(); i++)
            Screens.idle();
        assertTrue("the updater did not finish", Shadows.shadowOf(service).isStoppedBySelf());
        // The version comes from the UpdateInfo parcelable in the start intent. The path returned
        // is <APP_NAME>-<version>.apk in the service's external Downloads directory, whether or
        // not the file exists, so the hash test can check that it was deleted.
        String version = String.valueOf(((com.pelneto.data.UpdateInfo) start.getParcelableExtra("updateInfo")).getVersion());
        File dir = service.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, com.pelneto.data.AppConfig.APP_NAME + "-" + version + ".apk");
    }

    /**
     * True when any posted notification's title ends with "update is ready", the text of the
     * updater's install notification.
     */
    private static boolean installNotificationShown() {
        for (Notification n : posted()) {
            CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (t != null && t.toString().endsWith("update is ready"))
                return true;
        }
        return false;
    }

    /** A new session: the app resets its prompts when its last activity closes. */
    private static void newSession() {
        // Only the counter is reset; the activities of earlier home visits are left as they are.
        PromptManager.resetCounter();
    }

    /**
     * The update prompt is the latest showing dialog that has a dialogTitle view; any other dialog
     * reads as none.
     */
    private static Dialog updateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.dialogTitle) != null ? d : null;
    }

    /**
     * The notifications prompt is known by a list_mc_title reading exactly "Turn on
     * notifications", so other prompts with that title view do not count.
     */
    private static Dialog promptDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.findViewById(R.id.list_mc_title) == null)
            return null;
        TextView title = d.findViewById(R.id.list_mc_title);
        return "Turn on notifications".contentEquals(title.getText()) ? d : null;
    }

    private static List<Notification> posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(nm).getAllNotifications();
    }
}
