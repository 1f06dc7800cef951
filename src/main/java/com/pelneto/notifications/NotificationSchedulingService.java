/*
 * JobIntentService that NotificationAlarmReceiver runs with the alarm's type. onHandleWork
 * requires a connection and a due notification, then takes the newest hash from the
 * app-notifications feed and looks up its story. It logs a received event and passes handleBundle
 * a TYPE_CLICK bundle whose title is the story's category. The notificationType field, set from
 * each intent, shortens the due gap for type 3 and allows scheduleDigest to set a local digest
 * alarm. onTaskRemoved reschedules every alarm.
 */
package com.pelneto.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.pelneto.Application;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.feed.AppNotificationsFeed;
import com.pelneto.feed.FeedRequest;
import com.pelneto.feed.FeedSource;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.net.NetworkStatus;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;

import java.util.Calendar;
import java.util.List;

public class NotificationSchedulingService extends JobIntentService {

    /**
     * Passed to enqueueWork by NotificationAlarmReceiver for types other than 4.
     */
    public static int JOB_ID = 10001;

    /**
     * Overwritten from the intent at the start of each onHandleWork; 3 is the evening alarm's
     * type.
     */
    int notificationType = 1;

    // Fetches the newest app-notification hash when it is not the last pushed one
    private synchronized String fetchLatestHash() {
        FeedRequest feedRequest = new FeedRequest();
        feedRequest.setType("appnotifications");
        FeedSource appfeed = new AppNotificationsFeed(feedRequest);
        // refresh() runs before peekFeed(). A null or empty page falls back to scheduleDigest,
        // which acts only for type 3.
        appfeed.refresh();
        PostPage postpage = appfeed.peekFeed();
        String lrSeenHash = null;
        if (postpage == null || postpage.isEmpty()) {
            scheduleDigest();
            return null;
        } else {
            List<String> posts = postpage.getIds();
            if (ListUtils.isNotEmpty(posts)) {
                // Due-ness is checked again here. When the notification is not due, the method
                // returns null without a digest fallback.
                if (isNotificationDue()) {
                    lrSeenHash = posts.get(0);
                } else {
                    return null;
                }
                AppPreferences prefs = AppPreferences.getInstance();
                String frPushedHash = prefs.getString("LRPushedHash");
                // A case-insensitive match with the stored pushed hash means the newest story was
                // already sent, so only the digest fallback runs.
                if (frPushedHash.equalsIgnoreCase(lrSeenHash)) {
                    scheduleDigest();
                    return null;
                } else {
                    StoryRepository.getInstance().getStoryForPage(lrSeenHash,
                            "appnotifications", null);
                    // The push time is saved before the notification is shown, so a failure
                    // later in the run still counts as pushed; NotificationBuilder saves the hash.
                    prefs.putLong("notificationLRT", System.currentTimeMillis());
                }
            }
        }
        return lrSeenHash;
    }

    /**
     * Returns false when notifications are disabled or "notificationLRT" is 0. Type 3 is due after
     * 6 h (21,600,000 ms), and every other type after 12 h (43,200,000 ms). For example, 7 h after
     * the last push, type 3 is due but type 1 is not.
     */
    public boolean isNotificationDue() {
        if (!SettingsModel.getInstance().getSettings().isNotificationsEnabled()) {
            return false;
        }
        long lastNotifiedTime = AppPreferences.getInstance().getLong("notificationLRT");
        long notificationDiff = System.currentTimeMillis() - lastNotifiedTime;
        if (lastNotifiedTime == 0 ) {
            return false;
        }
        if (notificationType == 3 && notificationDiff >= 6 * 60 * 60 * 1000) {
            return true;
        } else if (notificationDiff >= 12 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    public void scheduleDigest() {
        // Only the evening type sets the digest alarm.
        if (notificationType != 3) {
            return;
        }
        Calendar expectedTime = Calendar.getInstance();
        expectedTime.setTimeInMillis(System.currentTimeMillis());
        expectedTime.add(Calendar.SECOND, 5);
        Bundle bundle = new Bundle();
        // Uses the keys NotificationBuilder.handleBundle reads, with type TYPE_FLN.
        bundle.putString("notificationType", NotificationPayload.TYPE_FLN);
        bundle.putString("lang", "en");
        bundle.putString("deviceId", AppUtils.getDeviceId());
        bundle.putString("notificationTitle", "NewsPlus Digest");
        bundle.putString("title", "Top stories for you from Politics, Entertainment and more");

        Intent intent = new Intent(this, GCMNotificationIntentService.class);
        intent.putExtras(bundle);
        // With flags 0, an existing PendingIntent matching request code 4608 and this Intent is
        // returned as it is.
        PendingIntent pintent = PendingIntent.getService(getBaseContext(), 4608, intent, 0);
        AlarmManager alarm = (AlarmManager) this.getSystemService(android.content.Context.ALARM_SERVICE);
        // A one-shot alarm five seconds from now; RTC does not wake a sleeping device.
        alarm.set(android.app.AlarmManager.RTC, expectedTime.getTimeInMillis(), pintent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Application.init(getApplicationContext());
        String hash = null;
        // Defaults to 3 when the intent has no "type".
        notificationType = intent.getIntExtra("type", 3);
        Context context = getApplicationContext();
        NetworkStatus appNet = NetworkStatus.getInstance(context);
        // Offline runs return before any analytics call.
        if (!appNet.isConnected()) {
            return;
        }
        Analytics.getInstance().flush();
        Analytics.getInstance().dispatch();
        if (!isNotificationDue()) {
            return;
        }
        hash = fetchLatestHash();
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        String category = null;
        // This local variable shadows the field. Its value TYPE_CLICK is the only type that
        // handleBundle shows.
        String notificationType = NotificationPayload.TYPE_CLICK;
        // Looks up the story for the hash again, after fetchLatestHash already requested it.
        Post post = StoryRepository.getInstance().getStoryForPage(hash, "appnotifications", null);
        if (post != null && post.getCategory() != null) {
            category = post.getCategory();
        } else {
            // If the story or its category is missing, the run returns without showing anything.
            return;
        }
        Analytics.getInstance().logEvent(
                AnalyticsEvents.buildNotificationReceivedParams(hash, notificationType,
                null, "client"));
        Analytics.getInstance().flush();
        Analytics.getInstance().dispatch();
        Bundle bundle = new Bundle();
        bundle.putString("notificationType", notificationType);
        bundle.putString("lang", "en");
        bundle.putString("lbl", "client");
        bundle.putString("urlHash", hash);
        bundle.putString("deviceId", AppUtils.getDeviceId());
        bundle.putString("notificationTitle", "NewsPlus Alert");
        // The category becomes the title, so handleBundle's empty-title check passes.
        bundle.putString("title", category);
        NotificationBuilder builder = new NotificationBuilder(this);
        builder.handleBundle(bundle);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // A new receiver instance reschedules every alarm. The daily alarms reuse their request
        // codes, so they replace the existing ones.
        NotificationAlarmReceiver alarm = new NotificationAlarmReceiver();
        alarm.scheduleAll(getApplicationContext());
    }
}
