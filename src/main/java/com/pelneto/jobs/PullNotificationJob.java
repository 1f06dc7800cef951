/*
 * Periodically pulls the newest app-notification story and posts a local notification for it.
 * onRunJob checks the network, the auto-refresh setting and a six-hour gap. fetchNotificationUrl
 * then refreshes the notification feed and picks its first hash unless it matches the last pushed
 * one. The story's category and first image fill the bundle handed to NotificationBuilder. The
 * notification time, LRPushedHash and notificationLRT are shared through AppPreferences. SUCCESS
 * is returned only when a notification is built; every other path returns RESCHEDULE.
 */
package com.pelneto.jobs;

import android.content.Context;
import android.os.Bundle;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.pelneto.Application;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.net.NetworkStatus;
import com.pelneto.notifications.NotificationBuilder;
import com.pelneto.notifications.NotificationPayload;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.feed.AppNotificationsFeed;
import com.pelneto.feed.FeedRequest;
import com.pelneto.feed.FeedSource;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PullNotificationJob extends Job {

    public static void scheduleNotificationJob(int h, int m) {
        // Uses a period of h hours with a flex of m minutes: the default of 8 and 30 runs once in
        // the last 30 minutes of each 8-hour period, and only on a connected network.
        new JobRequest.Builder("PullNotificationJob")
                .setPeriodic(TimeUnit.HOURS.toMillis(h), TimeUnit.MINUTES.toMillis(m))
                .setUpdateCurrent(true)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .build()
                .schedule();
    }

    public static void scheduleDefault() {
        scheduleNotificationJob(8, 30);
    }

    public static boolean canPullNotification(){
        boolean isAutoRefresh= SettingsModel.getInstance().getSettings().isAutoRefresh();
        if(!isAutoRefresh){
            return false;
        }
        // diff is computed before a missing time is saved. On the first call the old value 0 makes
        // diff the full current epoch time, so the check passes. Later calls pass once 6 hours
        // (21,600,000 ms) have passed since the saved time.
        long notificationTime= AppPreferences.getInstance().getNotificationTime();
        long diff=System.currentTimeMillis()-notificationTime;
        if(notificationTime ==0){
            AppPreferences.getInstance().saveNotificationTime();
        }
        return diff>=TimeUnit.HOURS.toMillis(6);
    }

    public void onJobDone(){

    }

    /**
     * Returns the newest notification hash, or null when the page failed, is empty, or the hash
     * equals the last pushed one; onRunJob has checked that pulling is allowed. NotificationBuilder
     * saves a shown hash as LRPushedHash.
     */
    private synchronized String fetchNotificationUrl(){
        // synchronized stops two calls on the same job instance from refreshing the feed at the
        // same time.
        FeedRequest feedRequest= new FeedRequest();
        feedRequest.setType("appnotifications");
        FeedSource source= new AppNotificationsFeed(feedRequest);
        source.refresh();
        PostPage page=source.getPage();
        if(page!=null&&!page.hasError()) {
            List<String> pageList = page.getHashes();
            if (ListUtils.isNotEmpty(pageList)) {
                // Only the page's first hash is considered.
                String url = pageList.get(0);
                AppPreferences preferences = AppPreferences.getInstance();
                String pushedUrl = preferences.getString("LRPushedHash");
                if (pushedUrl.equalsIgnoreCase(url)) {
                    onJobDone();
                    return null;
                }
                // The looked-up story is discarded here, and onRunJob repeats the same lookup.
                // notificationLRT records when this pull happened.
                StoryRepository.getInstance().getStoryForPage(url,"appnotifications",null);
                AppPreferences.getInstance().putLong("notificationLRT", System.currentTimeMillis());
                return url;
            }
        }
        onJobDone();
        return null;
    }

    @Override
    @SuppressWarnings("WrongThread")
    protected Result onRunJob(Params params) {
        Context context = getContext();
        // Application.init runs before the preferences, settings and analytics singletons below
        // are used.
        Application.init(context);
        if(!NetworkStatus.getInstance(context).isConnected()){
            return Result.RESCHEDULE;
        }
        Analytics.getInstance().flush();
        if(!canPullNotification()){
            return Result.RESCHEDULE;
        }
        String hash = fetchNotificationUrl();
        if(StringUtils.isBlank(hash)) return  Result.RESCHEDULE;
        AppPreferences preferences = AppPreferences.getInstance();
        String pushedUrl = preferences.getLrPushedHash();
        // Checked again through getLrPushedHash, which compares the hash without ignoring a blank
        // result.
        if(hash.equalsIgnoreCase(pushedUrl)) return Result.RESCHEDULE;

        String type = NotificationPayload.TYPE_CLICK;
        Post stories = StoryRepository.getInstance()
                .getStoryForPage(hash, "appnotifications", null);

        // A story without a category gives no notification, because the category becomes its
        // title.
        if (stories != null && stories.getCategory() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("notificationType", type);
            bundle.putString("lang","en");
            bundle.putString("lbl", "client");
            bundle.putString("urlHash", hash);
            bundle.putString("deviceId", AppUtils.getDeviceId());
            bundle.putString("notificationTitle", "NewsPlus Alert");
            bundle.putString("title", stories.getCategory());
            // An error while reading the image is printed, and the notification is still built
            // without imageURL.
            try{
                if(ListUtils.isNotEmpty(stories.getItems())){
                    MediaItem item = stories.getItems().get(0);
                    bundle.putString("imageURL", item.getScaledUrl());
                }
            }catch(Exception e){e.printStackTrace();}


            Analytics.getInstance().logEvent(AnalyticsEvents.buildClientNotificationReceivedParams(hash, type, null, "client"));
            // Once the builder stores this hash as the pushed one, the next run skips the same
            // story.
            new NotificationBuilder(context).handleBundle(bundle);
            return Result.SUCCESS;
        }
        return Result.RESCHEDULE;
    }
}
