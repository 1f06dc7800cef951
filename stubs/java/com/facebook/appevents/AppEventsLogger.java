/*
 * Stand-in for Facebook's AppEventsLogger (facebook-core 5.15.3). The served class needs the SDK
 * started by its content provider and the old support library, and then reports to Facebook's
 * servers; under Robolectric it can't run. This class takes its place in the build (javac's
 * output replaces the unpacked library class): only the members the app calls, with the events
 * kept in memory and sent nowhere.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    private static String userId;
    private static int activeActivities;
    private final List<String> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        activeActivities++;
    }

    public static void deactivateApp(Context context) {
        activeActivities--;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    /**
     * Only the event name is kept here and the parameters are dropped, whereas the SDK sends them
     * with the event.
     */
    public void logEvent(String eventName, Bundle parameters) {
        events.add(eventName);
    }
}
