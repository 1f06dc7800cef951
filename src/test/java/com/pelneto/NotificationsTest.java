/*
 * Each test stages data in TestApplication's store under its lock and sets the preferences it
 * relies on. It then plays the system's part by hand: it builds listener services with a message,
 * resolves intents to services through the manifest, and runs scheduled jobs or an alarm's saved
 * intent. Afterwards it checks the NotificationManager shadow. Posted counts are always compared
 * with a count taken just before the step, so earlier posts never affect a result. tapOpensStory
 * then follows the newest notification's tap through SplashScreenActivity to NotificationActivity.
 * Waits use repeated Screens.idle or Screens.await, because services and screens finish their work
 * after the call returns.
 */
package com.pelneto;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.android.gms.iid.InstanceID;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.ixtelin.androidsdk.ApxSdkManager;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.NotificationActivity;
import com.pelneto.activities.OnBoardActivity;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.cards.MagazineRepository;
import com.pelneto.cards.SettingsModel;
import com.pelneto.fragments.HomeFeedFragment;
import com.pelneto.notifications.NotificationAlarmReceiver;
import com.pelneto.notifications.NotificationBootReceiver;
import com.pelneto.notifications.NotificationSchedulingService;
import com.pelneto.notifications.fcm.MyFcmListenerService;
import com.pelneto.notifications.gcm.MyGcmListenerService;
import com.pelneto.notifications.gcm.RegistrationIntentService;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import static com.pelneto.Screens.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelneto.TestApplication.store;

/**
 * Notifications: a push opens its story through the launcher, the notifications tab
 * lists the server's notifications, the push token is registered, and the daily alarms and the
 * pull job build their alerts from the backend. Preferences are the app's process-wide store,
 * so each test sets the ones it relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * One hour in milliseconds (3,600,000). It is used to backdate preference timestamps: 13 *
     * HOUR is 46,800,000 ms and 8 * HOUR is 28,800,000 ms.
     */
    private static final long HOUR = 3600_000L;
    /** A seed story (seed.json): "Parliament opens winter session with farm bill debate". */
    private static final String SEED_STORY = "a2bfe75780d14920";
    /**
     * The intent action that carries GCM messages. deliver() resolves it through the manifest to
     * the service that handles it.
     */
    private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** The preferences singleton keeps the store it opened first; this test's app has its own. */
    @Before
    public void preferences() {
        AppPreferences.getInstance().init();
    }

    @Test
    public void pushedStoryOpensItsStoryThroughSplash() throws Exception {
        // The seed story supplies the title that the push carries and that the story screen must
        // later show.
        Map<String, Object> story = store().stories.get(SEED_STORY);
        returningUser();
        // Counting before the push makes the asserts independent of anything already posted.
        int before = posted().size();
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // A data message for the seed story, with type and notificationType both set to "story".
        fcm.onMessageReceived(push("story", SEED_STORY, (String) story.get("title")));

        assertEquals("a story push should post one notification", before + 1, posted().size());
        // Checks that this one notification's tap leads through the splash to a screen showing the
        // story.
        tapOpensStory(story);

        // the same story pushed again is not shown a second time; one with no title shows nothing
        fcm.onMessageReceived(push("story", SEED_STORY, (String) story.get("title")));
        // A different hash with an empty title must post nothing, just as the repeat of the seed
        // story must post nothing, so the count stays at before + 1.
        fcm.onMessageReceived(push("story", "e5a1c7d9b3f20846", ""));
        assertEquals(before + 1, posted().size());
    }

    @Test
    public void gcmPushesReachTheAppAndThePushSdk() throws Exception {
        // Age 0 gives the new story the current time as its ts.
        Map<String, Object> story = addStory("b8e2f4a6c0d13579", "Ferry service adds a late crossing", 0);
        returningUser();
        int before = posted().size();
        // The message goes out as a broadcast-style intent, so the manifest decides which service
        // gets it. The sender id and device id match what the listener is given to check.
        deliver(new Intent(GCM_RECEIVE)
                .putExtra("from", MyGcmListenerService.SENDER_ID)
                .putExtra("notificationType", "story")
                .putExtra("urlHash", "b8e2f4a6c0d13579")
                .putExtra("title", (String) story.get("title"))
                .putExtra("lang", "en")
                .putExtra("deviceId", AppUtils.getDeviceId()));
        // Polls rather than checking once, because the chain of started services finishes after
        // deliver returns.
        Screens.await("a GCM story push should post one notification", () -> posted().size() == before + 1);
        tapOpensStory(story);

        // the push SDK's config message and a token refresh reach its services too
        InstanceID.setToken("push-token-5120");
        // A config-only message and an InstanceID refresh go through the same manifest routing as
        // the story push.
        deliver(new Intent(GCM_RECEIVE).putExtra("from", MyGcmListenerService.SENDER_ID).putExtra("config", "{\"pushEnabled\":true}"));
        deliver(new Intent("com.google.android.gms.iid.InstanceID"));
        // Waits until the push SDK manager holds the refreshed token. The config it got must then
        // have pushEnabled true.
        Screens.await("the push SDK should hold the refreshed token", () -> "push-token-5120".equals(ApxSdkManager.getInstance().getGcmToken()));
        assertTrue(ApxSdkManager.getInstance().getConfig().optBoolean("pushEnabled"));
    }

    @Test
    public void magazinePushIsAcknowledgedAndItsMagazineFetched() throws Exception {
        synchronized (store()) {
            // Map.of gives an immutable map, so it is copied into a LinkedHashMap that the store
            // can change later.
            store().magazines.put("mz-harbour", new LinkedHashMap<>(Map.of("id", "mz-harbour", "owner", "mz-editor", "mN", "Harbour stories")));
        }
        returningUser();
        int before = posted().size();
        // The intent has no action. It is handed straight to MyGcmListenerService rather than
        // routed through the manifest.
        Intent message = new Intent()
                .putExtra("from", MyGcmListenerService.SENDER_ID)
                .putExtra("notificationType", "magazine")
                .putExtra("title", "Harbour stories")
                .putExtra("mId", "mz-harbour")
                .putExtra("lang", "en")
                .putExtra("deviceId", AppUtils.getDeviceId());
        // startCommand(0, 1) passes no flags and start id 1, as the system would on a first start.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        // Idles up to 20 times until the magazine turns up in the repository cache, since it is
        // fetched after the notification is posted.
        for (int i = 0; i < 20 && MagazineRepository.getInstance().getCachedMagazine("mz-harbour") == null; i++)
            Screens.idle();
        assertEquals("a magazine push should post one notification", before + 1, posted().size());
        assertNotNull("PushAckTask did not fetch the pushed magazine", MagazineRepository.getInstance().getCachedMagazine("mz-harbour"));
    }

    @Test
    public void notificationsTabListsTheServersNotifications() throws Exception {
        Activity home = throughOnBoarding();
        // Stories are picked in the language chosen during onboarding, because the notifications
        // tab lists that language only.
        String lang = SettingsModel.getInstance().getSettings().getLanguage();
        List<String> inLang = new ArrayList<>();
        synchronized (store()) {
            for (Map<String, Object> s : store().stories.values()) if (lang.equals(s.get("lang"))) inLang.add((String) s.get("id"));
        }
        // Needs at least three stories, because the first and third are notified while the second
        // is left out as a control.
        assertTrue("seed.json should hold three stories in " + lang, inLang.size() >= 3);
        List<String> titles = new ArrayList<>();
        for (String id : new String[]{inLang.get(0), inLang.get(2)}) {
            // The timestamps are now and now minus 1 ms (titles.size() is 0, then 1), so the two
            // notifications never tie and the first is the newer.
            notify(id, lang, System.currentTimeMillis() - titles.size());
            titles.add((String) store().stories.get(id).get("title"));
        }

        TabLayout tabs = home.findViewById(R.id.toolbar_tabs);
        // Tab index 4 is the notifications tab; feedList below finds its list by the
        // "appnotifications" type.
        tabs.getTabAt(4).select();
        RecyclerView list = null;
        List<String> shown = new ArrayList<>();
        // Up to 50 idle passes. The list is looked up again each time, since the fragment and its
        // view may appear or be replaced while the data loads.
        for (int i = 0; i < 50 && !shown.containsAll(titles); i++) {
            Screens.idle();
            list = feedList(((AppCompatActivity) home).getSupportFragmentManager(), "appnotifications");
            shown.clear();
            if (list != null) {
                // Lays the list out before reading texts, because only rows already attached are
                // walked.
                layout(list);
                texts(list, shown);
            }
        }
        assertNotNull("no notifications list", list);
        assertTrue("notifications tab shows " + shown + ", not the server's " + titles, shown.containsAll(titles));
        synchronized (store()) {
            List<Object> notified = new ArrayList<>();
            for (Map<String, Object> n : store().notifications) notified.add(n.get("link"));
            // Every shown story must have a notification at the server. This is what catches the
            // unnotified second story if it appears in the list.
            for (Map<String, Object> s : store().stories.values())
                assertTrue("the list shows a story with no notification: " + s.get("title"),
                        notified.contains(s.get("id")) || !shown.contains(s.get("title")));
        }
    }

    @Test
    public void newPushTokenIsRegisteredAtTheServer() throws Exception {
        // Resets fregId before the new token arrives, so the token is treated as new.
        AppPreferences.getInstance().putString("fregId", "");
        InstanceID.setToken("push-token-7731");
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // The FCM token callback enqueues registration work. runJob checks it is pending under id
        // 10002 for RegistrationIntentService, then runs it.
        fcm.onNewToken("push-token-7731");
        runJob(10002, RegistrationIntentService.class, new Intent());

        Map<String, String> device;
        synchronized (store()) {
            // The test server keeps devices keyed by device id; the token it recorded must be the
            // one just issued.
            device = store().devices.get(AppUtils.getDeviceId());
        }
        assertNotNull("the server has no device " + AppUtils.getDeviceId(), device);
        assertEquals("push-token-7731", device.get("deviceToken"));
        assertTrue("registration not recorded as done", AppPreferences.getInstance().isRegistrationDone());
    }

    @Test
    public void bootSchedulesDailyAlarmsWhoseAlertComesFromTheBackend() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Plays the boot broadcast by hand; the receiver is expected to set the daily alarms on
        // the shadow AlarmManager.
        new NotificationBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> daily = new LinkedHashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Keeps only alarms whose saved intent has a type from 1 to 3 and that repeat once a
            // day. Other alarms the app sets are ignored.
            int type = Shadows.shadowOf(a.operation).getSavedIntent().getIntExtra("type", 0);
            if (type >= 1 && type <= 3 && a.getIntervalMs() == AlarmManager.INTERVAL_DAY) daily.put(type, a);
        }
        assertEquals("three daily alarms", 3, daily.size());
        // The expected hours are indexed by type minus one: type 1 fires at 8, type 2 at 14, type
        // 3 at 20.
        int[] hours = {8, 14, 20};
        for (int type = 1; type <= 3; type++) {
            Calendar at = Calendar.getInstance();
            // Calendar.getInstance uses the default time zone, so the hour is checked in local
            // time.
            at.setTimeInMillis(daily.get(type).getTriggerAtMs());
            assertEquals("alarm " + type + " hour", hours[type - 1], at.get(Calendar.HOUR_OF_DAY));
        }

        // the evening alarm fires 13 hours after the last alert: it shows the server's newest one
        Map<String, Object> story = addStory("9a7e55b0c1d3f260", "Night trains return to the coast line", 0);
        notify("9a7e55b0c1d3f260", "en", System.currentTimeMillis());
        // Backdates the last alert by 13 hours (46,800,000 ms) and clears the last-pushed hash, so
        // the evening alarm has a due alert to show.
        AppPreferences.getInstance().putLong("notificationLRT", System.currentTimeMillis() - 13 * HOUR);
        AppPreferences.getInstance().setLrPushedHash("");
        int before = posted().size();
        // The evening alarm is the type 3 alarm. Its saved PendingIntent intent is what the system
        // would deliver to the receiver.
        Intent evening = Shadows.shadowOf(daily.get(3).operation).getSavedIntent();
        new NotificationAlarmReceiver().onReceive(app, evening);
        // The receiver only enqueues work. Running the scheduling job with type 3 is what builds
        // and posts the alert.
        runJob(NotificationSchedulingService.JOB_ID, NotificationSchedulingService.class, new Intent().putExtra("type", 3));
        List<Notification> posted = posted();
        assertEquals("the evening alarm should post one alert", before + 1, posted.size());
        // The newest notification's tap intent must name the story the server notified, both by
        // hash and by title.
        Intent tap = Shadows.shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        assertEquals("9a7e55b0c1d3f260", tap.getStringExtra("hash"));
        assertEquals(story.get("title"), tap.getStringExtra("title"));
        tapOpensStory(story);
    }

    @Test
    public void pullJobShowsANewStorysAlertOnce() throws Exception {
        // The story is notified at the current time, so it is the server's newest alert.
        Map<String, Object> story = addStory("c3d9e1f04a6b7758", "Library opens a reading room for night owls", 0);
        notify("c3d9e1f04a6b7758", "en", System.currentTimeMillis());
        // a fresh install: no alert shown yet
        AppPreferences.getInstance().setLrPushedHash("");
        // Clearing the last-pushed hash and notificationTime sets the state of an install that has
        // not alerted yet.
        AppPreferences.getInstance().removeKey("notificationTime");
        // the app scheduled its jobs at start: the daily refresh and the 8-hourly pull
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("VZDailyJob").size());
        assertEquals(8 * HOUR, JobManager.instance().getAllJobRequestsForTag("PullNotificationJob").iterator().next().getIntervalMs());
        int before = posted().size();
        runPullJob();
        List<Notification> posted = posted();
        assertEquals("the first pull should post the new story's alert", before + 1, posted.size());
        // The alert's tap intent carries the new story's hash.
        assertEquals("c3d9e1f04a6b7758", Shadows.shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent().getStringExtra("hash"));
        tapOpensStory(story);

        // run again at once, and again once 6 hours have passed: the story is not alerted twice
        runPullJob();
        // Backdates notificationTime by seven hours, more than the six the comment above names, so
        // the third pull sees time as having passed. Even so, the count must not move past before
        // + 1.
        AppPreferences.getInstance().putLong("notificationTime", System.currentTimeMillis() - 7 * HOUR);
        runPullJob();
        assertEquals(before + 1, posted().size());
    }

    /** The user taps the newest alert: through the launcher, the story screen shows its title and text. */
    private static void tapOpensStory(Map<String, Object> story) {
        List<Notification> posted = posted();
        // Only the newest notification is followed, and its tap must go to the splash, not
        // straight to the story screen.
        Intent tap = Shadows.shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        // One idle lets the splash route the tap before the next screen is followed.
        Screens.idle();
        Activity opened = Screens.followNext(splash);
        assertTrue("the tap should open NotificationActivity, got " + opened, opened instanceof NotificationActivity);
        List<String> shown = new ArrayList<>();
        // Collects every text on the screen each time. The title must match a whole view, while
        // the summary may appear anywhere in the joined text.
        Screens.await("the story screen should show the story's title and text", () -> {
            shown.clear();
            texts(opened.getWindow().getDecorView(), shown);
            return shown.contains(story.get("title")) && String.join("|", shown).contains((String) story.get("summary"));
        });
        assertEquals(story.get("title"), ((TextView) opened.findViewById(R.id.full_story_title)).getText().toString());
    }

    /**
     * What the system does with a GCM or InstanceID intent: starts the service the manifest resolves
     * it to, then each service that one starts in turn.
     */
    @SuppressWarnings("unchecked")
    private static void deliver(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Starts with the given intent scoped to the app's package. Each pass starts whatever the
        // manifest resolves it to, then takes the next service that one started, until none is
        // left.
        for (Intent next = intent.setPackage(app.getPackageName()); next != null; next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            ResolveInfo target = app.getPackageManager().resolveService(next, 0);
            assertNotNull("the manifest declares no service for " + next, target);
            // The service class comes from the manifest entry found for the intent, so a wrong
            // declaration fails here or at the assert above.
            Robolectric.buildService((Class<? extends Service>) Class.forName(target.serviceInfo.name), next).create().startCommand(0, 1);
            Screens.idle();
        }
    }

    /** What the job scheduler does when the pull job the app scheduled is due. */
    private static void runPullJob() {
        // Uses the first request under the pull job's tag, which the test above checks is
        // scheduled.
        JobRequest pull = JobManager.instance().getAllJobRequestsForTag("PullNotificationJob").iterator().next();
        // Runs the job request synchronously, as the job library's common proxy does when the job
        // is due.
        new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("test"), pull.getJobId()).executeJobRequest(pull, null);
        Screens.idle();
    }

    /** A new story at the server, copied from a seed story. */
    private static Map<String, Object> addStory(String id, String title, int age) {
        synchronized (store()) {
            // Copies every field of the seed story (summary, language, source and the rest) and
            // then overrides id, title and ts, so the copy renders like a real story.
            Map<String, Object> s = new LinkedHashMap<>(store().stories.get(SEED_STORY));
            s.put("id", id);
            s.put("title", title);
            // age is subtracted in milliseconds; 0 gives the current time.
            s.put("ts", System.currentTimeMillis() - age);
            store().stories.put(id, s);
            return s;
        }
    }

    /** A notification the server sent for a story. */
    private static void notify(String id, String lang, long ts) {
        synchronized (store()) {
            // The server's notification entry links to a story by id. Its ts decides how new it
            // is.
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("link", id);
            n.put("lang", lang);
            n.put("ts", ts);
            store().notifications.add(n);
        }
    }

    /** A user who picked English earlier; notifications on. */
    private static void returningUser() {
        // Sets lgS to true so the splash skips onboarding, and clears the last-pushed hash so a
        // first push is not taken as a repeat.
        AppPreferences.getInstance().putBoolean("lgS", true);
        AppPreferences.getInstance().setLrPushedHash("");
    }

    /** A data message as the push service hands it to the listener. */
    private static RemoteMessage push(String type, String hash, String title) {
        // The message's fields are placed in the bundle that RemoteMessage reads them from.
        Bundle b = new Bundle();
        // The sender is the English topic, matching the "en" lang field.
        b.putString("from", "/topics/en");
        b.putString("type", type);
        b.putString("notificationType", type);
        b.putString("urlHash", hash);
        b.putString("title", title);
        b.putString("lang", "en");
        b.putString("view", "NEWS");
        b.putString("lbl", "editor");
        return new RemoteMessage(b);
    }

    private static List<Notification> posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists every notification the shadow NotificationManager holds, in posting order, so the
        // last entry is the newest.
        return Shadows.shadowOf(nm).getAllNotifications();
    }

    /** What the job scheduler does with work the app enqueued: runs it on the service. */
    private static void runJob(int jobId, Class<? extends JobIntentService> type, Intent work) throws Exception {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Fails early if the work was never enqueued, or if it was enqueued for another service
        // class under this id.
        assertNotNull("job " + jobId + " was not enqueued", scheduler.getPendingJob(jobId));
        assertEquals(type.getName(), scheduler.getPendingJob(jobId).getService().getClassName());
        JobIntentService service = Robolectric.buildService(type).create().get();
        // onHandleWork is protected in JobIntentService, so it is called through reflection on the
        // service built here.
        Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // The work runs on the test thread; Screens.idle then drains what it posted.
        handle.invoke(service, work);
        Screens.idle();
    }

    /** Splash, then the first language tile, as a first run goes; returns HomeActivity. */
    private static Activity throughOnBoarding() {
        // lgS false makes the splash take the first-run path through onboarding.
        AppPreferences.getInstance().putBoolean("lgS", false);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Screens.idle();
        Activity onBoard = Screens.followNext(splash);
        assertTrue("first run should open OnBoardActivity, got " + onBoard, onBoard instanceof OnBoardActivity);
        RecyclerView tiles = onBoard.findViewById(R.id.topic_tilas);
        layout(tiles);
        // The click goes to the languageCard inside the first tile, not to the tile's root view,
        // and picks the first language.
        tiles.getChildAt(0).findViewById(R.id.languageCard).performClick();
        Screens.idle();
        Activity home = Screens.followNext(onBoard);
        assertTrue("a language pick should open HomeActivity, got " + home, home instanceof HomeActivity);
        return home;
    }

    private static RecyclerView feedList(FragmentManager manager, String type) {
        // Searches depth first. It returns the list of the first HomeFeedFragment with a view
        // whose "type" argument matches, and otherwise recurses into child fragment managers.
        for (Fragment f : manager.getFragments()) {
            if (f instanceof HomeFeedFragment && f.getView() != null && f.getArguments() != null
                    && type.equals(f.getArguments().getString("type")))
                return f.getView().findViewById(R.id.recycle_list);
            // Fragments not yet attached have no host, and asking them for a child manager would
            // throw, so they are skipped.
            RecyclerView list = f.getHost() == null ? null : feedList(f.getChildFragmentManager(), type);
            if (list != null)
                return list;
        }
        return null;
    }

    /**
     * Walks the view tree depth first and adds each TextView's text in layout order; a TextView
     * that is also a ViewGroup has its children walked as well.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView)
            into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), into);
    }
}
