/*
 * Process-wide singleton that keeps NotificationListener callbacks and stores, under
 * "lastNotifyReceived" in AppPreferences, the time a notification launch intent was last built.
 */
package com.pelneto.notifications;

import com.pelneto.listeners.NotificationListener;
import com.pelneto.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class NotificationHub {
    private static NotificationHub instance;
    List<NotificationListener> listeners = new ArrayList<>();

    public static NotificationHub getInstance() {
        // Created lazily without synchronization.
        if (instance == null) {
            instance = new NotificationHub();
        }
        return instance;
    }

    public void notifyListeners() {
        // Listeners are called in the order they were added.
        for (NotificationListener listener: listeners) {
            listener.OnNotificationOpened();
        }
    }

    public void markNotifyReceived() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putLong("lastNotifyReceived", System.currentTimeMillis());
    }

    /**
     * The time saved by markNotifyReceived, 0 when none was.
     */
    public long getLastNotificationReceivedTime() {
        return AppPreferences.getInstance().getLong("lastNotifyReceived");
    }
}
