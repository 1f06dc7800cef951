/*
 * Receives push messages and forwards each one to the push SDK's listener before applying its own
 * filters: the sender must match one of two IDs, the bundle must be non-empty, and the device id
 * must match. A message that passes is copied into a NotificationPayload and routed by type.
 * Magazine, FLN and app-update messages are shown directly. Any other message is dropped if its
 * hash repeats the last one pushed; web messages are then shown at once, while the rest go through
 * NotificationTask on the worker pool, which calls back into showNotification via the listener.
 * showNotification queues every payload and posts a system notification that opens
 * SplashScreenActivity with extras chosen by type.
 */
package com.pelneto.notifications.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;
import com.ixtelin.androidsdk.cloudservices.ApxGCMListenerService;
import com.squareup.picasso.Picasso;
import com.pelneto.R;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.helpers.ThreadPools;
import com.pelneto.model.ReadStatusManager;
import com.pelneto.notifications.NotificationHub;
import com.pelneto.notifications.NotificationPayload;
import com.pelneto.notifications.NotificationQueue;
import com.pelneto.tasks.PushAckTask;
import com.pelneto.util.AppUtils;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.StringUtils;
import com.pelneto.utils.TimeUtils;

import java.io.IOException;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * This callback lets NotificationTask hand a prepared payload back to the service's display
     * path from a pool thread.
     */
    interface NotificationListener {
        void onNotificationReady(NotificationPayload notificationData);
    }

    /**
     * A message is processed only when its sender equals one of these two IDs, compared
     * case-insensitively.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String SENDER_ID_DEV = "YOUR_GCM_DEV_SENDER_ID";

    /**
     * This listener only routes to showNotification, so on the task path the notification is built
     * on the worker thread.
     */
    NotificationListener notificationListener = new NotificationListener() {
        @Override
        public void onNotificationReady(NotificationPayload notificationData) {
            showNotification(notificationData);
        }
    };

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The system hands a GCM message to this service only; the push SDK's listener gets it here.
        startService(new Intent("com.google.android.c2dm.intent.RECEIVE", null, this, ApxGCMListenerService.class).putExtras(data).putExtra("from", from));

        // The filters run in this order: empty sender, unknown sender, empty bundle, then device
        // id. Each filter returns silently.
        if (TextUtils.isEmpty(from)) return;

        if (!from.equalsIgnoreCase(SENDER_ID) && !from.equalsIgnoreCase(SENDER_ID_DEV))
            return;

        if (data.isEmpty()) return;

        String notificationType = data.getString("notificationType");
        String hash = data.getString("urlHash");
        String lang = data.getString("lang");
        String period = data.getString("period");
        String label = data.getString("lbl");
        String title = data.getString("title");
        String imgHash = data.getString("imageURLHash");
        String deviceId = data.getString("deviceId");
        String imgURL = data.getString("imageURL");
        String view = data.getString("view");
        String notificationTitle = data.getString("notificationTitle");
        String widgetTitle = data.getString("wT");
        String widgetURL = data.getString("wU");
        String updateURL = data.getString("upU");
        String updateHash = data.getString("upH");
        String updateVersion = data.getString("upV");

        String strImToss = data.getString("isToss");
        String mID = data.getString("mId");

        // Calling equals on the app's own id means a bundle without deviceId (null) fails the test
        // and is dropped instead of throwing.
        if (!AppUtils.getDeviceId().equals(deviceId)) return;

        boolean isToss = false;
        // Boolean.parseBoolean is true only for "true" in any case; any other text leaves isToss
        // false.
        if (!TextUtils.isEmpty(strImToss)) isToss = Boolean.parseBoolean(strImToss);

        // Several payload fields are reused for other keys. Widget title and URL go to category
        // and subCategory, update URL goes to section, update version goes to digestText, isToss
        // goes to pinned, and mId goes to channelName. createLaunchIntent reads the widget, update
        // URL and version values back from those same slots.
        NotificationPayload notification = new NotificationPayload();
        notification.setUrlHash(hash);
        notification.setSummary(title);
        notification.setType(notificationType);
        notification.setPeriod(period);
        notification.setLabel(label);
        notification.setLanguage(lang);
        notification.setImageHash(imgHash);
        notification.setImageUrl(imgURL);
        notification.setSubLabel(view);
        notification.setCategory(widgetTitle);
        notification.setSubCategory(widgetURL);
        notification.setSection(updateURL);
        notification.setDescription(updateHash);
        notification.setDigestText(updateVersion);
        notification.setPinned(isToss);
        notification.setChannelName(mID);
        if (data.containsKey("nId")) {
            // A non-numeric nId throws NumberFormatException out of this method, because unlike nS
            // it is not caught. Without nId, the current time cast to int keeps only the low 32
            // bits and can be negative.
            notification.setDefaultId(Integer.parseInt(data.getString("nId").trim()));
        } else {
            notification.setDefaultId((int) System.currentTimeMillis());
        }

        try {
            if (data.containsKey("nS")) {
                // A bad nS value is printed and skipped, leaving visibility at the payload's
                // default while processing continues.
                notification.setVisibility(Integer.parseInt(data.getString("nS").trim()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a supplied title, a digest gets its own default title and every other type gets
        // the alert title.
        if (TextUtils.isEmpty(notificationTitle)) {
            if (notification.isDigest()) {
                notificationTitle = "NewsPlus Digest";
            } else if (notification.isStory()) {
                notificationTitle = "NewsPlus Alert";
            } else {
                notificationTitle = "NewsPlus Alert";
            }

        }

        notification.setAppName(notificationTitle);
        // The summary text is required. This check comes after the app name is set, but a message
        // without a title is dropped before any tracking.
        if (TextUtils.isEmpty(title)) return;


        if (notification.isMagazine()) {
            // For a tossed magazine with app name Weekly and title Travel, the summary becomes
            // Weekly "Travel" magazine.
            if (isToss && StringUtils.isNotEmpty(notification.getAppName()) &&
                    StringUtils.isNotEmpty(notification.getSummary())) {
                notification.setSummary(notification.getAppName() + " \"" + notification.getSummary() + "\" magazine");
            }

            Analytics.getInstance().track(AnalyticsEvents.buildNotificationReceivedParams(
                    mID,
                    notificationType,
                    period,
                    label
            ));

            showNotification(notification);
            // The magazine id is acknowledged on the task executor after the notification is
            // queued for display.
            PushAckTask pushAckTask = new PushAckTask(null);
            pushAckTask.executeOnExecutor(ThreadPools.TASK_EXECUTOR, mID);

        } else if (notificationType.equalsIgnoreCase(NotificationPayload.TYPE_FLN)) {
            // FLN messages are tracked and shown only while this stored flag is false; otherwise
            // they are dropped silently.
            if (!AppPreferences.getInstance().getBoolean("lgS")) {
                Analytics.getInstance().track(AnalyticsEvents.buildNotificationReceivedParams(
                        hash,
                        notificationType,
                        period,
                        label
                ));
                showNotification(notification);
            }
        } else if (notification.isAppUpt()) {
            showNotification(notification);
            Analytics.getInstance().track(AnalyticsEvents.buildNotificationReceivedParams(
                    hash,
                    notificationType,
                    period,
                    label
            ));
        } else {
            AppPreferences pref = AppPreferences.getInstance();
            // The last pushed hash is compared case-insensitively. A payload with no hash skips
            // the check and never overwrites the stored hash, so such messages are never treated
            // as repeats.
            String lastPushedPrimeHash = pref.getString("LRPushedHash");
            String sameHash = notification.getUrlHash();

            // the same story was already pushed last time
            if (sameHash != null && sameHash.equalsIgnoreCase(lastPushedPrimeHash)) {
                return;
            }

            // The time is saved for every non-repeat in this branch, even if NotificationTask
            // later shows nothing.
            pref.saveNotificationTime();
            if (!TextUtils.isEmpty(notification.getUrlHash())) {
                pref.putString("LRPushedHash", notification.getUrlHash());
            }

            Analytics.getInstance().track(AnalyticsEvents.buildNotificationReceivedParams(
                    hash,
                    notificationType,
                    period,
                    label
            ));
            // dispatch sends the tracked event right away instead of waiting for a later batch.
            Analytics.getInstance().dispatch();

            if (notification.isWeb()) {
                showNotification(notification);
            } else {
                NotificationTask notificationTask = new NotificationTask(notification, notificationListener);
                // initialize runs before WORKER_POOL is used, as downloadBitmap also does before
                // loading.
                ThreadPools.initialize();
                ThreadPools.WORKER_POOL.submit(notificationTask);
            }
        }
    }

    /**
     * This task runs on the worker pool. It preloads read status for the hash, then passes only
     * story or digest payloads to the listener, so any other type is dropped here. An exception is
     * printed and drops only this notification.
     */
    public class NotificationTask implements Runnable {
        NotificationPayload notification;
        NotificationListener listener;

        public NotificationTask(NotificationPayload notification, NotificationListener listener) {
            this.notification = notification;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                String url = notification.getUrlHash();
                if (!TextUtils.isEmpty(url)) {
                    ReadStatusManager.getInstance().preload(url);
                }
                if (notification.isStory()) {
                    // For a story, the hub is marked before display; a digest skips this step.
                    NotificationHub.getInstance().markNotifyReceived();
                    listener.onNotificationReady(notification);
                } else if (notification.isDigest()) {
                    listener.onNotificationReady(notification);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showNotification(NotificationPayload notification) {
        // Every payload is enqueued first. A system notification is built only when the queue
        // reports it is ready, and after posting the queue's pending flag is cleared.
        NotificationQueue notificationState = NotificationQueue.getInstance();
        notificationState.enqueue(notification);

        Log.d("MyGcmListenerService", "showNotification " + notificationState.isReadyToShow());
        if (!notificationState.isReadyToShow()) {
            //Ignore
        } else {
            PendingIntent contentIntent = createContentIntent(notification);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setContentTitle(notification.getAppName());
            builder.setContentText(notification.getSummary());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Every notification uses this one fixed channel id, and the channel is created
                // again on each call. Recreating an existing channel does not change its
                // importance.
                String channelId = "9654";
                String channelName = this.getChannelName(notification);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(channelId);
            }
            builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryColor));
            if (AppUtils.supportsHighPriority()) {
                // High priority is requested only where AppUtils reports support for it.
                builder.setPriority(Notification.PRIORITY_HIGH);
            }
            builder.setAutoCancel(true);
            builder.setSmallIcon(getNotificationIcon(notification));
            // The launcher bitmap is the large icon only below Lollipop when no image loads. It is
            // also the picture in the pinned layout when no image loads.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);


            Bitmap image = null;
            String imgURL = notification.getImageUrl();

            // A failed download is printed and the notification is still posted, just without an
            // image.
            try {
                if (!TextUtils.isEmpty(imgURL))
                    image = downloadBitmap(imgURL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (image != null) {
                builder.setLargeIcon(image);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    builder.setLargeIcon(bm);
                }
            }

            // Sound plays only when the queue says it is daytime and the payload is marked
            // visible; otherwise the notification is silent.
            if (notificationState.isDaytime() && notification.isVisible()) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }

            Notification publicNotification = builder.build();

            // Payloads that are not pinned, and all magazines, use the default layout. Pinned
            // payloads use the toss layout if an image loaded, or the launcher-icon layout if not.
            if (!notification.isPinned() || notification.isMagazine()) {
                publicNotification.contentView = buildDefaultView(notification);
            } else {
                if (image != null) {
                    publicNotification.contentView = buildTossView(notification, image);
                } else {
                    publicNotification.contentView = buildNotificationView(bm, notification);
                }
            }


            // The expanded image view is added only when an image loaded and AppUtils reports
            // big-view support.
            if (image != null) {
                if (AppUtils.supportsBigContentView())
                    publicNotification.bigContentView = buildBigImageView(image, notification);
            }

            // The tap intent is set on the built notification, because the builder was never given
            // one.
            publicNotification.contentIntent = contentIntent;
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same notification id replaces the earlier notification
            // instead of adding another.
            notificationManager.notify(notification.getNotificationId(), publicNotification);
            notificationState.setPendingShow(false);
        }
    }

    public String getChannelName(NotificationPayload notification) {
        // A type of "Story" in any case gives the Story channel name; any other type, or a null
        // payload, gives Special.
        String channelName = "Special";
        if (notification != null && notification.getType().equalsIgnoreCase("Story")) {
            channelName = "Story";
        }

        return channelName;
    }

    private RemoteViews buildTossView(NotificationPayload notification, Bitmap bitmap) {
        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.toss_notification_layout);
        views.setTextViewText(R.id.notifications_title, notification.getAppName());
        views.setTextViewText(R.id.notifications_summary, notification.getSummary());
        views.setImageViewBitmap(R.id.notification_image, bitmap);
        // Each layout's timestamp is the time the view is built, not the time carried in the
        // message.
        views.setTextViewText(R.id.notifications_timestamp, TimeUtils.getNewsTime(System.currentTimeMillis()));

        return views;
    }

    private RemoteViews buildNotificationView(Bitmap bitmap, NotificationPayload notification) {
        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.notification_layout);
        views.setTextViewText(R.id.notifications_title, notification.getAppName());
        views.setTextViewText(R.id.notifications_summary, notification.getSummary());
        views.setImageViewBitmap(R.id.notification_image, bitmap);
        views.setTextViewText(R.id.notifications_timestamp, TimeUtils.getNewsTime(System.currentTimeMillis()));

        return views;
    }

    private RemoteViews buildDefaultView(NotificationPayload notification) {
        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.notification_default_layout);
        views.setTextViewText(R.id.notifications_summary, notification.getSummary());
        views.setTextViewText(R.id.notifications_timestamp, TimeUtils.getNewsTime(System.currentTimeMillis()));
        return views;
    }

    private RemoteViews buildBigImageView(Bitmap image, NotificationPayload notification) {
        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_image_layout);
        views.setImageViewBitmap(R.id.notification_big_image, image);

        // The share button and the image each get their own pending intent, so createContentIntent
        // and createLaunchIntent run again here.
        views.setOnClickPendingIntent(R.id.notification_big_share_image, createShareIntent(notification));
        views.setOnClickPendingIntent(R.id.notification_big_image, createContentIntent(notification));
        views.setTextViewText(R.id.notifications_title, notification.getSummary());
        if (TextUtils.isEmpty(notification.getUrlHash())) {
            views.setTextViewText(R.id.notifications_timestamp, TimeUtils.getNewsTime(System.currentTimeMillis()));
        } else {
            // Building this view also marks the story as read under "appnotifications" whenever a
            // hash is present.
            ReadStatusManager.getInstance().markRead(notification.getUrlHash(), "appnotifications");
            views.setTextViewText(R.id.notifications_timestamp, TimeUtils.getNewsTime(System.currentTimeMillis()));
        }
        return views;
    }

    private PendingIntent createContentIntent(NotificationPayload notification) {
        Intent appIntent = createLaunchIntent(notification, false);
        // The request code comes from the clock, so two notifications a millisecond apart get
        // codes n and n+1. FLAG_CANCEL_CURRENT replaces any pending intent with the same code, so
        // its extras are never stale.
        PendingIntent pendIntent = PendingIntent.getActivity(
                getApplicationContext(),
                (int) System.currentTimeMillis(),
                appIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        return pendIntent;
    }

    private PendingIntent createShareIntent(NotificationPayload notification) {
        Intent appIntent = createLaunchIntent(notification, true);
        // The negated clock value keeps this request code apart from the content intent's.
        PendingIntent pendIntent = PendingIntent.getActivity(
                getApplicationContext(),
                -(int) System.currentTimeMillis(),
                appIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        return pendIntent;
    }

    /**
     * Builds an explicit intent to SplashScreenActivity. NEW_TASK together with CLEAR_TASK makes
     * the tap replace any existing task. Types are checked in the order app update, web, story,
     * digest, magazine, and only the first match adds extras; iSC is added only for a story opened
     * from the share button.
     */
    public Intent createLaunchIntent(NotificationPayload notification, boolean iSC) {
        Intent appIntent = new Intent();
        appIntent.putExtra("notificationId", notification.getNotificationId());
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The hub is marked each time an intent is built, which is when the notification is
        // prepared, not when it is tapped.
        NotificationHub.getInstance().markNotifyReceived();
        appIntent.setComponent(new ComponentName(getBaseContext(), SplashScreenActivity.class));
        if (!TextUtils.isEmpty(notification.getType())) {
            appIntent.putExtra("type", notification.getType());
        }

        if (notification.isAppUpt()) {
            appIntent.putExtra("type", notification.getType());
            appIntent.putExtra("upU", notification.getSection());
            appIntent.putExtra("upH", notification.getSummaryText());
            appIntent.putExtra("upV", notification.getDigestText());
        } else if (notification.isWeb()) {
            appIntent.putExtra("type", notification.getType());
            appIntent.putExtra("wT", notification.getCategory());
            appIntent.putExtra("wU", notification.getSubCategory());
            appIntent.putExtra("lbl", notification.getLabel());
        } else if (notification.isStory()) {
            appIntent.putExtra("hash", notification.getUrlHash());
            appIntent.putExtra("lbl", notification.getLabel());
            appIntent.putExtra("link", notification.getUrlHash());
            appIntent.putExtra("title", notification.getSummary());
            appIntent.putExtra("displayType", notification.getCampaign());
            appIntent.putExtra("isTossed", notification.isPinned());
            if (iSC) {
                appIntent.putExtra("iSC", true);
            }
            appIntent.putExtra("type", notification.getType());
        } else if (notification.isDigest()) {
            appIntent.putExtra("title", notification.getAppName())
                    .putExtra("type", notification.getType())
                    .putExtra("period", notification.getPeriod())
                    .putExtra("lbl", notification.getLabel())
                    .putExtra("link", notification.getUrlHash());
        } else if (notification.isMagazine()) {
            appIntent.putExtra("mID", notification.getChannelName())
                    .putExtra("type", notification.getType())
                    .putExtra("lbl", notification.getLabel())
                    .putExtra("title", notification.getSummary())
                    .putExtra("isTossed", notification.isPinned());
        }

        return appIntent;
    }

    public Bitmap downloadBitmap(String url) throws IOException {
        if (TextUtils.isEmpty(url)) return null;

        String newImgURL = url.replace("small", "large");

        // URLs that already start with http or https pass through unchanged; others, such as
        // protocol-relative ones, get http: in front.
        if (!newImgURL.startsWith("http")) {
            newImgURL = "http:" + newImgURL;
        }

        newImgURL = newImgURL.replaceAll("imh.cdn.example", "img.cdn.example");

        ThreadPools.initialize();
        Bitmap image = Picasso.with(this).
                load(newImgURL).get();

        return image;
    }

    private int getNotificationIcon(NotificationPayload notification) {
        // Every notification type gets the same small icon; the payload argument is unused.
        return R.drawable.ic_stat_notifications;
    }
}
