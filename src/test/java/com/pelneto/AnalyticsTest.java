/*
 * Checks the app's analytics path end to end under Robolectric. Each test opens Home through
 * Screens and waits for logged events to land in the shared store's events list behind
 * BackendServer's /user/analytics route. It then inspects AnalyticsDBManager to see whether the
 * local batch was deleted or kept. Every test starts from an empty server event list with tracking
 * on, and reads the store only while holding its lock, because the server writes to it from
 * another thread. One test swaps the route's handler by reflection to force a 500, and puts it
 * back in a finally block.
 */
package com.pelneto;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelneto.TestApplication.store;
import static com.pelneto.Screens.await;

/**
 * Analytics: events the app logs reach /user/analytics in the flusher's batches and leave the
 * local store after a 200; the do-not-track preference sends nothing; the lifecycle handler logs
 * open, foreground and background.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Runs before each test so event counts start at zero; the preference is reset here because
     * doNotTrackSendsNothing switches it on.
     */
    @Before
    public void clearServerEvents() {
        synchronized (store()) {
            store().events.clear();
        }
        doNotTrack(false);
    }

    /** Sets the opt-out where the app reads it (Application's context, kept for the process). */
    private static void doNotTrack(boolean on) {
        // commit() writes synchronously, unlike apply(), so the app already sees the value when
        // the next screen starts.
        PreferenceManager.getDefaultSharedPreferences(com.pelneto.Application.getContext()).edit()
                .putBoolean(com.pelneto.Application.getContext().getString(R.string.pref_do_not_track), on).commit();
    }

    @Test
    public void appOpenReachesServerOnceAndLeavesNoLocalBatch() {
        openHome();
        // The two waits must run in this order: the row reaches the server first, and only after a
        // 200 does the flusher delete the local batch, so checking the local store alone could
        // race it.
        await("appOpen on the server", () -> !serverEvents("appOpen").isEmpty());
        await("sent batch deleted locally", () -> localBatchesWith("appOpen").isEmpty());
        List<Map<String, Object>> rows = serverEvents("appOpen");
        assertEquals("appOpen events on the server: " + rows, 1, rows.size());
        // The stored row carries the header field osN, which shows that header and event arrived
        // together in one batch.
        assertEquals("batch header sent with the event", "android", rows.get(0).get("osN"));
    }

    @Test
    public void doNotTrackSendsNothing() {
        doNotTrack(true);
        openHome();
        // Three idle passes give the flusher its chances to run; with the opt-out on, nothing may
        // be sent and no batch may be kept.
        for (int i = 0; i < 3; i++)
            Screens.idle();
        synchronized (store()) {
            assertTrue("events sent despite opt-out: " + store().events, store().events.isEmpty());
        }
        assertTrue("events kept despite opt-out", localBatchesWith("appOpen").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void failedUploadKeepsBatchForNextFlush() throws Exception {
        BackendServer server = TestApplication.server();
        // The current handler is read from BackendServer's private routes map so it can be put
        // back afterwards; calling route() alone would overwrite it.
        Field routes = BackendServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        BackendServer.Handler analytics = ((Map<String, BackendServer.Handler>) routes.get(server)).get("/user/analytics");
        AtomicInteger failed = new AtomicInteger();
        // Every upload now gets a 500 and is counted, so the test knows at least one upload was
        // actually tried.
        server.route("/user/analytics", (r, s) -> {
            failed.incrementAndGet();
            return BackendServer.Reply.status(500);
        });
        try {
            openHome();
            await("an upload", () -> failed.get() > 0);
            // One more idle lets the failure handling finish before the test checks that the batch
            // is still stored.
            Screens.idle();
            assertFalse("batch dropped after a failed upload", localBatchesWith("appOpen").isEmpty());
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests with a route that
            // always fails.
            server.route("/user/analytics", analytics);
        }
        // dispatch() triggers the next flush by hand; the kept batch should now go up and then be
        // deleted locally.
        Analytics.getInstance().dispatch();
        await("appOpen on the server after the next flush", () -> !serverEvents("appOpen").isEmpty());
        await("sent batch deleted locally", () -> localBatchesWith("appOpen").isEmpty());
    }

    @Test
    public void lifecycleLogsOpenForegroundAndBackground() {
        // setup() takes the splash screen through create, start and resume; the pause and stop
        // after it leave no started activity, which the handler then sees as background.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Screens.idle();
        splash.pause().stop();
        // The handler checks for background 2 s after the last stop, then flushes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // aop, atf and atb are the three event names looked for; all must be on the server, in any
        // order.
        await("open, foreground and background events on the server",
                () -> !serverEvents("aop").isEmpty() && !serverEvents("atf").isEmpty() && !serverEvents("atb").isEmpty());
    }

    /** Splash, then on a first run the first language tile, then home (whose start dispatches). */
    private static Activity openHome() {
        Activity next = Screens.home();
        assertTrue("the start should reach HomeActivity, got " + next, next instanceof HomeActivity);
        return next;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> serverEvents(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (store()) {
            for (Object e : store().events) {
                // Each stored event is a map; rows are matched on their en field, which holds the
                // event name.
                Map<String, Object> row = (Map<String, Object>) e;
                if (name.equals(row.get("en")))
                    found.add(row);
            }
        }
        return found;
    }

    /** Ids of the local batches that still hold an event of that name. */
    private static List<String> localBatchesWith(String name) {
        List<String> ids = new ArrayList<>();
        AnalyticsDBManager db = AnalyticsDBManager.getInstance();
        List<String> all = db.getAllDocuments();
        // getAllDocuments may return null, which is treated as no batches at all.
        for (String id : all == null ? new ArrayList<String>() : all) {
            Map<String, Object> doc = db.get(id);
            // Each batch document holds its events under its own id as key, and the check is a
            // substring match on the JSON pair with both quotes. For example, the pattern
            // "en":"app" does not match a row holding "en":"appOpen", because the closing quote is
            // part of the pattern.
            if (doc != null && String.valueOf(doc.get(id)).contains("\"en\":\"" + name + "\""))
                ids.add(id);
        }
        return ids;
    }
}
