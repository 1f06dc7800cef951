/*
 * Wraps one report event for the story in a {data:[event]} JSON body and hands it to a ReportTask
 * on the shared pool, together with a loader for the app notifications feed in list mode. Failures
 * while building the body are printed and otherwise ignored.
 */
package com.pelneto.cards;

import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.DisplayMode;
import com.pelneto.data.Post;
import com.pelneto.data.json.FeedItemJson;
import com.pelneto.feed.FeedRequest;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.ReportTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports a story opened from a notification to the server, as the card event of type "report"
 * (POST /api/vsc/update) that the feeds' overflow menu sends.
 */
public class ReportManager {

    public void report(Post story) {
        try {
            JSONObject body = new JSONObject();
            body.put("data", new JSONArray().put(FeedItemJson.buildEventJson(
                    AnalyticsEvents.Screen.notificationsDetailView.getViewName(), story.getPostId(), "report", "report")));
            FeedRequest request = new FeedRequest();
            request.setType("appnotifications");
            // The task runs later, so this method returns before the report is sent.
            new ReportTask(new SpecialCardsLoader(request, DisplayMode.LIST), body.toString(), story.getPostId())
                    .executeOnExecutor(RequestExecutor.defaultPool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
