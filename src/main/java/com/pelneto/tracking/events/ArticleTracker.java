/*
 * Builds one analytics event map from the shared base parameters and logs it through Analytics; no
 * state is kept between calls.
 */
package com.pelneto.tracking.events;

import android.app.Activity;

import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;

import java.util.Map;

/**
 * Analytics of an author's profile being saved from a story screen: one "saveProfieTap" user event
 * with the screen it came from, the item it concerns and whether it failed.
 */
public class ArticleTracker {

    public static void trackUpdate(Activity activity, String itemId, String screenName, boolean failed) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.SAVE_PROFILE_TAP);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        params.put(AnalyticsEvents.KEY_VIEW_NAME, screenName);
        // A null item id leaves the key out entirely, while the failed flag is always sent, as the
        // text "true" or "false".
        if (itemId != null)
            params.put("itemId", itemId);
        params.put("failed", String.valueOf(failed));
        Analytics.getInstance().log(params);
    }
}
