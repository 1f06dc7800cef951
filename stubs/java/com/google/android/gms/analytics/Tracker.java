/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): keeps the hits it is given,
 * with the screen name set at the time, in memory.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (screenName != null)
            sent.put("&cd", screenName);
        hits.add(sent);
    }
}
