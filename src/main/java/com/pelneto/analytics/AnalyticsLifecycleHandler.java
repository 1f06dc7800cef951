/*
 * Tracks every activity's lifecycle to set screen orientation, open and close the analytics
 * session, and report foreground and background moves. Shared counters make the first created
 * activity start Analytics with an open event, and make the last destroyed one log a close event,
 * reset the PromptManager counter and stop Analytics. Start and stop counts drive the foreground
 * flag. Each stop schedules a delayed background check that also flushes queued events.
 */
package com.pelneto.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.pelneto.activities.ImageViewActivity;
import com.pelneto.activities.VideoViewActivity;
import com.pelneto.model.DeviceModel;
import com.pelneto.promo.PromptManager;

public class AnalyticsLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private int resumed = 0;
    private int paused = 0;
    private int started = 0;
    private int stopped = 0;
    private int created = 0;
    private boolean isFourground = false;

    private String TAG = "Tracking";

    public AnalyticsLifecycleHandler() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
        int orientationType = DeviceModel.getInstance().getSupportedOrentation();

        // Orientation type 2, or an image or video viewer, lets the user rotate freely; every
        // other activity is locked to portrait.
        if (orientationType == 2 || activity instanceof ImageViewActivity ||
                activity instanceof VideoViewActivity) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (created == 1) {
            Analytics.getInstance().start();
            Analytics.getInstance().addEvent(EventUtils.getApplicationOpenedEvent());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        created--;

        if (created == 0) {
            Analytics.getInstance().addEvent(EventUtils.getApplicationClosedEvent());
            PromptManager.resetCounter();
            Analytics.getInstance().stop();
        }
        Log.w(TAG, "onActivityDestroyed :: " + created);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
        AppEventsLogger.activateApp(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
        AppEventsLogger.deactivateApp(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;

        GoogleAnalytics gai = GoogleAnalytics.getInstance(activity);
        gai.reportActivityStart(activity);

        // started > stopped means some activity is visible, and the flag keeps this to one event.
        // When activity A opens B, B starts before A stops, so the counts go 1/0 (event), 2/0
        // (none), then 2/1.
        if (started > stopped && !isFourground) {
            Log.w(TAG, "application is Foreground");
            Analytics.getInstance().addEvent(EventUtils.getAppToForeground());
            isFourground = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
        GoogleAnalytics gai = GoogleAnalytics.getInstance(activity);
        gai.reportActivityStop(activity);

        // Waits 2000 ms so that a stop quickly followed by another start, as when switching
        // activities, is not reported. The counters are read when the runnable runs, not when it
        // is posted.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                //check if no activity is running then notify server application is in background or stopped;
                if (started == stopped && created != 0) {
                    Log.w(TAG, "application is in background");
                    Analytics.getInstance().addEvent(EventUtils.getAppToBackground());
                    Analytics.getInstance().updateEndQueueToDB();
                    Analytics.getInstance().updateEndQueueToServer();
                    isFourground = false;
                }
            }

        }, 2000);
    }

    public boolean isAppForeGround() {
        return isFourground;
    }
}
