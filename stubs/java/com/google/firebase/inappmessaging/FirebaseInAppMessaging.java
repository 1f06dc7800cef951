package com.google.firebase.inappmessaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase In-App Messaging (served by no registry). There are no campaigns here, so
 * a triggered event shows nothing; the events are kept in order of triggering.
 */
public class FirebaseInAppMessaging {
    private static FirebaseInAppMessaging instance;

    private final List<String> triggeredEvents = new ArrayList<>();

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseInAppMessaging();
        }
        return instance;
    }

    public synchronized void triggerEvent(String eventName) {
        triggeredEvents.add(eventName);
    }

    public synchronized List<String> getTriggeredEvents() {
        return new ArrayList<>(triggeredEvents);
    }
}
