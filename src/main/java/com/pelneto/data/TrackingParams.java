/*
 * Carries where a screen was opened from (a source key, page and source names and a sequence
 * number) and maps the source key to an analytics screen name taken from AnalyticsEvents.Screen.
 */
package com.pelneto.data;

import android.text.TextUtils;

import com.pelneto.analytics.AnalyticsEvents;

public class TrackingParams {

    String sourceKey;

    String pageName;

    String sourceName;

    int sequence;

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getPageName() {
        return pageName;
    }

    public int getSequence() {
        return sequence;
    }

    public String getSourceName() {
        if (TextUtils.isEmpty(sourceName)) {

        }
        // Returned exactly as stored, including when it is null or empty.
        return sourceName;
    }

    public String getAnalyticsPage() {

        String analyticsPage = null;
        // sourceKey must be set first, because a switch on a null String throws
        // NullPointerException. Matching is exact and case-sensitive: "home" and "myPelneto" share
        // the home screen, "search" and "interests" share interestsList, and any other key leaves
        // the result null.
        switch (sourceKey) {

            case "home":
            case "myPelneto":
                analyticsPage = AnalyticsEvents.Screen.home.getViewName();
                break;

            case "me":
                analyticsPage = AnalyticsEvents.Screen.metab.getViewName();
                break;

            case "state":
                analyticsPage = AnalyticsEvents.Screen.state.getViewName();
                break;

            case "play":
                analyticsPage = AnalyticsEvents.Screen.videoFeed.getViewName();
                break;

            case "viral":
                analyticsPage = AnalyticsEvents.Screen.viral.getViewName();
                break;

            case "settings":
                analyticsPage = AnalyticsEvents.Screen.settings.getViewName();
                break;

            case "search":
                analyticsPage = AnalyticsEvents.Screen.interestsList.getViewName();
                break;

            case "foryou":
                // "foryou" maps to the nativeBuzz screen, while "cforyou" below maps to
                // celebForYou.
                analyticsPage = AnalyticsEvents.Screen.nativeBuzz.getViewName();
                break;

            case "cforyou":
                analyticsPage = AnalyticsEvents.Screen.celebForYou.getViewName();
                break;

            case "subscribe":
                analyticsPage = AnalyticsEvents.Screen.followingmzPage.getViewName();
                break;
            case "interests":
                analyticsPage = AnalyticsEvents.Screen.interestsList.getViewName();
                break;
            case "notification":
                analyticsPage = AnalyticsEvents.Screen.notifications.getViewName();
                break;
        }
        return analyticsPage;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }
}
