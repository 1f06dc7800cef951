/*
 * Collects app analytics through one shared instance held in static fields. Events given to
 * addEvent or track become JSON objects on eventsQueue. AnalyticsFlusher is scheduled by start and
 * also submitted by stop and dispatch; it moves the queue into the analytics database and posts it
 * to the server. Screen views also go to Google Analytics, named events to Flurry, and caught
 * exceptions to Crashlytics. Most paths check the do-not-track preference first, and the Google
 * tracker and Flurry are set up only when start runs.
 */
package com.pelneto.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.network.DataManager;
import com.pelneto.utils.Utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Analytics {
    public static String ADVERTISING_ID;
    private static Analytics analytics;
    private static Context context;
    private static String TAG;
    private static AnalyticsFlusher analyticsFlusher;
    /**
     * Shared by the static add methods and the flusher, and created in getInstance.
     */
    private static Queue eventsQueue;
    private static AppEventsLogger appEventsLogger;
    private static boolean initialized;
    private static boolean sessionStarted;
    private static Tracker mGoogleTracker;
    /**
     * Both values are in seconds: the first scheduled upload comes 10 s after start, then one
     * every 60 s.
     */
    int startDelay = 10;
    int delay = 60;

    static {

        ADVERTISING_ID = null;
        TAG = "Analytics";
        analytics = null;
        analyticsFlusher = null;
    }

    private Analytics() {

    }

    public static Analytics getInstance() {
        if (analytics == null) {
            context = Application.getContext();
            // analytics must be set before AnalyticsFlusher.getInstance runs, because the
            // flusher's constructor calls Analytics.getInstance and would otherwise re-enter this
            // branch.
            analytics = new Analytics();
            eventsQueue = new Queue();
            analyticsFlusher = AnalyticsFlusher.getInstance();
            Log.d("SINGLE_TON", "New Analytics object created");
        }
        return analytics;
    }

    public static void addEvent(Map<String, String> map) {

        Log.d(TAG, "add event :: " + map.toString());

        // getInstance also creates the queue, so this static method works before anything else has
        // asked for the instance.
        if (!getInstance().doNotTrack()) {
            try {

                JSONObject jsonObject = new JSONObject();

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Entries with a null key or value are dropped, so {screen=null, action=open}
                    // stores only action.
                    if (entry.getValue() != null && entry.getKey() != null) {
                        // An entry under the view-name key is also sent to Google Analytics as a
                        // screen view.
                        if (entry.getKey().toString().equals(EventUtils.ParamKeys.VIEW_NAME.getValue())) {
                            Analytics.addToGoogleAnalytics(entry.getValue());
                        }
                        jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
                    }
                }

                eventsQueue.enqueue(jsonObject);
            } catch (Exception ex) {
                // Any failure while building or queuing drops the whole event after logging it.
                Log.w(TAG, "add event :: " + map.toString());
                ex.printStackTrace();
            }
        }
    }

    public static void addToGoogleAnalytics(String screenName) {
        if (!TextUtils.isEmpty(screenName)) {
            // Turns the stored view value into its screen name through EventUtils.ViewNames before
            // sending it.
            screenName = EventUtils.ViewNames.getNameByValue(screenName);
            mGoogleTracker.setScreenName(screenName);
            mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().build());
            Log.d("ViewName", screenName);
        }
    }

    /**
     * Synchronized and null-checked, so only one tracker is created however often this is called.
     */
    public synchronized void initGoogleTracker() {
        if (mGoogleTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mGoogleTracker = analytics.newTracker(R.xml.global_tracker);
            analytics.getLogger().setLogLevel(0);
        }
    }

    /**
     * With do-not-track on, nothing is set up and initialized stays false.
     */
    public void start() {

        if (!getInstance().doNotTrack()) {
            initGoogleTracker();
            initFlurry();
            startAnalyticsSheduler();
            initialized = true;
        }
    }

    public void startAnalyticsSheduler() {
        // scheduleAtFixedRate never runs the same task concurrently, so a run longer than 60 s
        // delays the next one.
        try {
            // periodically submits the collected analytics data to the server
            DataManager.getInstance().scheduledExecutorService.scheduleAtFixedRate(
                    analyticsFlusher,
                    this.startDelay,
                    this.delay,
                    TimeUnit.SECONDS);
        } catch (Exception error) {
            // A failed schedule is only printed, and start still marks the class as initialized.
            error.printStackTrace();
        }
    }

    public void stop() {

        if (!getInstance().doNotTrack()) {

            // The queue goes to the database first, so the upload submitted next includes the
            // latest events.
            updateEndQueueToDB();
            updateEndQueueToServer();

            Log.d(TAG,"Queue length :: "+this.eventsQueue.size());

        }
    }

    public void updateEndQueueToDB(){
        this.eventsQueue.updateEndQueueToDB();
    }

    public void updateEndQueueToServer(){
        // Adds one extra flusher run on the same executor as the scheduled runs.
        DataManager.getInstance().scheduledExecutorService.submit(analyticsFlusher);

    }

    public void initFlurry() {
        // A Flurry user id is set only when a network id exists.
        if (!TextUtils.isEmpty(Utils.getNetworkId())) {
            FlurryAgent.setUserId(Utils.getNetworkId());
        }
        FlurryAgent.setVersionName("3.9.602");
        new FlurryAgent.Builder().build(context, "YOUR_FLURRY_API_KEY");
    }

    public String getAdvertisingId() {
        return ADVERTISING_ID;
    }

    public void setAdvertisingId(String advertisingId) {
        ADVERTISING_ID = advertisingId;
    }

    /**
     * Only logs the string; it is neither queued nor sent.
     */
    public void addEvent(String event) {
        Log.d(TAG, "add event :: " + event);
    }

    /**
     * Queues an event built by AnalyticsEvents on the same queue as addEvent. A viewLoad event is
     * also sent to Google Analytics as a screen view under its Screen constant's name. With
     * do-not-track on, nothing is queued.
     */
    public static void track(Map<String, String> event) {
        if (event == null || getInstance().doNotTrack()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : event.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            eventsQueue.enqueue(jsonObject);
            String viewName = event.get(AnalyticsEvents.VALUE_KEY);
            // Needs a started tracker, so before start the event is still queued but no screen
            // view is sent. The raw view value is used when Screen has no name for it.
            if (AnalyticsEvents.VIEW_LOAD.equals(event.get(AnalyticsEvents.EVENT_NAME_KEY)) && mGoogleTracker != null
                    && !TextUtils.isEmpty(viewName)) {
                String screenName = AnalyticsEvents.Screen.screenNameForView(viewName);
                mGoogleTracker.setScreenName(screenName != null ? screenName : viewName);
                mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } catch (Exception ex) {
            Log.w(TAG, "track :: " + event, ex);
        }
    }

    /**
     * Reports a named event with its parameters to Flurry. Callers queue the same parameters with
     * track(Map) for the app's own upload.
     */
    public void track(String eventName, Map<String, String> params) {
        if (!TextUtils.isEmpty(eventName) && !doNotTrack()) {
            FlurryAgent.logEvent(eventName, params);
        }
    }

    /**
     * The log, logEvent and trackEvent variants all pass straight to one of the two track methods.
     */
    public void logEvent(Map<String, String> event) {
        track(event);
    }

    public void logEvent(String eventName, Map<String, String> params) {
        track(eventName, params);
    }

    public void log(Map<String, String> event) {
        track(event);
    }

    public void trackEvent(Map<String, String> event) {
        track(event);
    }

    public void trackEvent(String eventName, Map<String, String> params) {
        track(eventName, params);
    }

    /**
     * Reports a bare event name to Flurry.
     */
    public void trackEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName) && !doNotTrack()) {
            FlurryAgent.logEvent(eventName);
        }
    }

    /**
     * Reports a bare event name to Google Analytics as an event hit, once the tracker is started.
     */
    public void sendEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName) && mGoogleTracker != null && !doNotTrack()) {
            mGoogleTracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction(eventName).build());
        }
    }

    /**
     * Moves every queued event into the database, where the next upload picks it up.
     */
    public void flush() {
        updateEndQueueToDB();
    }

    /**
     * Stores the queued events and starts an upload now instead of waiting for the next run.
     * With do-not-track on, nothing is sent.
     */
    public void dispatch() {
        if (doNotTrack()) {
            return;
        }
        updateEndQueueToDB();
        updateEndQueueToServer();
    }

    public void send() {
        dispatch();
    }

    /**
     * True once start has set up the trackers and the upload schedule.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }

    /**
     * Only clears the flag; nothing is sent.
     */
    public void endSession() {
        sessionStarted = false;
    }

    /**
     * Facebook's event logger, created on first use.
     */
    public AppEventsLogger getTracker() {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(context);
        }
        return appEventsLogger;
    }

    public static void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            FlurryAgent.setUserId(userId);
            AppEventsLogger.setUserID(userId);
        }
    }

    /**
     * Sends the user's properties as a property-update event.
     */
    public static void setUserProperties(Map<String, String> properties) {
        track(propertiesEvent(AnalyticsEvents.USER_PROPERTIES, AnalyticsEvents.UP_EVENT_TYPE, properties));
    }

    /**
     * Starts the session and sends its properties as a session-start event.
     */
    public static void setSessionProperties(Map<String, String> properties) {
        // The flag is set before track, so a session counts as started even when do-not-track
        // drops the event.
        sessionStarted = true;
        track(propertiesEvent(AnalyticsEvents.SESSION_START, AnalyticsEvents.SYSTEM_EVENT_TYPE, properties));
    }

    private static Map<String, String> propertiesEvent(String eventName, String eventType, Map<String, String> properties) {
        Map<String, String> event = AnalyticsEvents.baseParams();
        if (properties != null) {
            event.putAll(properties);
        }
        // The name and type are put after the caller's properties, so they win over any property
        // with the same key.
        event.put(AnalyticsEvents.EVENT_NAME_KEY, eventName);
        event.put(AnalyticsEvents.EVENT_TYPE_KEY, eventType);
        return event;
    }

    public static void logException(Exception e) {
        logException(e, null, null);
    }

    public static void logException(Exception e, String message) {
        logException(e, message, null);
    }

    /**
     * Records a caught exception with Crashlytics, with the message and parameters as log lines.
     * Crashlytics needs a started FirebaseApp; without one the exception is only logged here.
     */
    public static void logException(Exception e, String message, Map<String, String> params) {
        Log.w(TAG, message, e);
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            if (!TextUtils.isEmpty(message)) {
                crashlytics.log(message);
            }
            if (params != null) {
                crashlytics.log(params.toString());
            }
            crashlytics.recordException(e);
        } catch (IllegalStateException noFirebase) {
            Log.w(TAG, "Crashlytics not available", noFirebase);
        }
    }

    public static void logError(Exception e, String message) {
        logException(e, message, null);
    }

    public Boolean doNotTrack() {
        // The preference is read on each call, so toggling it takes effect on the next event.
        return Application.getPreferences().getBooleanPreference(context.getString(R.string.pref_do_not_track)) ? Boolean.valueOf(true) : Boolean.valueOf(false);
    }
}
