package com.pelneto.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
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

/**
 * Singleton that queues events, reports screen views to Google Analytics, starts Flurry and
 * schedules AnalyticsFlusher on the shared executor.
 */
public class Analytics {
    public static String ADVERTISING_ID;
    private static Analytics analytics;
    private static Context context;
    private static String TAG;
    private static AnalyticsFlusher analyticsFlusher;
    private static Queue eventsQueue;
    private static Tracker mGoogleTracker;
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

    /**
     * Not synchronized. Its first call also creates AnalyticsFlusher, whose constructor calls back
     * into getInstance after analytics is already assigned, so there is no recursion.
     */
    public static Analytics getInstance() {
        if (analytics == null) {
            context = Application.getContext();
            analytics = new Analytics();
            eventsQueue = new Queue();
            analyticsFlusher = AnalyticsFlusher.getInstance();
            Log.d("SINGLE_TON", "New Analytics object created");
        }
        return analytics;
    }

    public static void addEvent(Map<String, String> map) {

        Log.d(TAG, "add event :: " + map.toString());

        if (!getInstance().doNotTrack()) {
            try {

                JSONObject jsonObject = new JSONObject();

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (entry.getValue() != null && entry.getKey() != null) {
                        // Events that carry a view name are also sent as a Google Analytics screen
                        // view.
                        if (entry.getKey().toString().equals(EventUtils.ParamKeys.VIEW_NAME.getValue())) {
                            Analytics.addToGoogleAnalytics(entry.getValue());
                        }
                        jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
                    }
                }

                eventsQueue.enqueue(jsonObject);
            } catch (Exception ex) {
                Log.w(TAG, "add event :: " + map.toString());
                ex.printStackTrace();
            }
        }
    }

    public static void addToGoogleAnalytics(String screenName) {
        if (!TextUtils.isEmpty(screenName)) {
            screenName = EventUtils.ViewNames.getNameByValue(screenName);
            // initGoogleTracker must have run first (through start); if it has not, mGoogleTracker
            // is null and this throws. The exception is caught in addEvent.
            mGoogleTracker.setScreenName(screenName);
            mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().build());
            Log.d("ViewName", screenName);
        }
    }

    public synchronized void initGoogleTracker() {
        if (mGoogleTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mGoogleTracker = analytics.newTracker(R.xml.global_tracker);
            analytics.getLogger().setLogLevel(0);
        }
    }

    public void start() {

        // With do-not-track on, nothing is started, and addEvent drops every event.
        if (!getInstance().doNotTrack()) {
            initGoogleTracker();
            initFlurry();
            startAnalyticsSheduler();
        }
    }

    public void startAnalyticsSheduler() {
        try {
            // periodically submits the collected analytics data to the server
            DataManager.getInstance().scheduledExecutorService.scheduleAtFixedRate(
                    analyticsFlusher,
                    this.startDelay,
                    this.delay,
                    TimeUnit.SECONDS);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void stop() {

        if (!getInstance().doNotTrack()) {

            // The queue is written to the database before the flush is submitted, so the flush can
            // pick up the newest events.
            updateEndQueueToDB();
            updateEndQueueToServer();

            Log.d(TAG,"Queue length :: "+this.eventsQueue.size());

        }
    }

    public void updateEndQueueToDB(){
        this.eventsQueue.updateEndQueueToDB();
    }

    public void updateEndQueueToServer(){
        DataManager.getInstance().scheduledExecutorService.submit(analyticsFlusher);

    }

    public void initFlurry() {
        if (!TextUtils.isEmpty(Utils.getNetworkId())) {
            FlurryAgent.setUserId(Utils.getNetworkId());
        }
        FlurryAgent.setVersionName("3.9.602");
        FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
    }

    public String getAdvertisingId() {
        return ADVERTISING_ID;
    }

    public void setAdvertisingId(String str) {
        ADVERTISING_ID = str;
    }

    /**
     * Only logs; this overload queues nothing.
     */
    public void addEvent(String str) {
        Log.d(TAG, "add event :: " + str);
    }

    public Boolean doNotTrack() {
        return Application.getPreferences().getBooleanPreference(context.getString(R.string.pref_do_not_track)) ? Boolean.valueOf(true) : Boolean.valueOf(false);
    }
}
