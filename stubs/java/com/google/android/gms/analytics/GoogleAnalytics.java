/*
 * Stand-in for Google Analytics (play-services-analytics). The last served version, 8.4.0, needs
 * classes that the play-services-basement in this build no longer has, so it can't load here.
 * Only the members the app calls; hits are kept in memory and sent nowhere.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final List<String> startedActivities = new ArrayList<>();
    private final Logger logger = new Logger();

    /** The SDK's own log settings. */
    public static class Logger {
        private int logLevel;

        public void setLogLevel(int logLevel) {
            this.logLevel = logLevel;
        }
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** A tracker for the configuration resource (R.xml.global_tracker). */
    public Tracker newTracker(int configResId) {
        // configResId is ignored here, while the library reads the tracking ID and tracker
        // settings from that XML resource.
        return new Tracker();
    }

    public Logger getLogger() {
        return logger;
    }

    public void reportActivityStart(Activity activity) {
        startedActivities.add(activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        startedActivities.remove(activity.getClass().getName());
    }
}
