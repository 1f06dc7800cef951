/*
 * Receives Firebase cloud messages, drops those from unknown senders or with empty data, and turns
 * the data map into a NotificationPayload. Depending on the payload's kind it calls
 * showNotification and logs a received event, either at once or after a random delay.
 * showNotification passes the payload through the shared NotificationQueue and builds and posts a
 * notification only when the queue reports it ready, choosing a custom RemoteViews layout from the
 * payload flags and whether an image could be loaded. Taps open SplashScreenActivity through
 * PendingIntents wrapping buildLaunchIntent. A new token clears a preference flag and queues
 * registration work.
 */
package com.pelneto.notifications.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelneto.R;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.MagazineRepository;
import com.pelneto.data.CardType;
import com.pelneto.images.GlideApi;
import com.pelneto.net.RequestExecutor;
import com.pelneto.notifications.NotificationHub;
import com.pelneto.notifications.NotificationPayload;
import com.pelneto.notifications.NotificationQueue;
import com.pelneto.notifications.gcm.RegistrationIntentService;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.TimeUtils2;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class MyFcmListenerService extends FirebaseMessagingService {

    private PendingIntent buildPendingIntent(NotificationPayload payload) {
        Intent resultIntent = buildLaunchIntent(payload, false);
        // The current time cast to int serves as request code, so each notification gets its own
        // PendingIntent; FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
        return PendingIntent.getActivity(
                getApplicationContext(),
                (int) System.currentTimeMillis(),
                resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    /**
     * Pending intent for the share action of the expanded view.
     */
    private PendingIntent buildExpandedPendingIntent(NotificationPayload payload) {
        Intent resultIntent = buildLaunchIntent(payload, true);
        // The negated time keeps this request code apart from buildPendingIntent's when both are
        // built in the same millisecond, so neither cancels the other.
        return PendingIntent.getActivity(
                getApplicationContext(),
                -(int) System.currentTimeMillis(),
                resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    private void showNotification(NotificationPayload payload) {
        // enqueue may reject the payload, but posting depends only on isReadyToShow: notifications
        // enabled, a pending flag and a non-empty queue. The flag is reset at the end so nothing
        // is posted again without a new accepted item.
        NotificationQueue queue = NotificationQueue.getInstance();
        queue.enqueue(payload);
        Log.d("MyFcmListenerService", "showNotification " + queue.isReadyToShow());
        if (queue.isReadyToShow()) {
            PendingIntent resultPendingIntent = buildPendingIntent(payload);
            // The single-argument builder has no channel; on Android O and later the channel id is
            // set below.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
            mBuilder.setContentTitle(payload.getAppName());
            mBuilder.setContentText(payload.getSummary());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A channel is created on every post with a fixed id and a name picked by
                // getChannelName from the payload.
                String userVisibleChannelName = getChannelName(payload);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel("9654", userVisibleChannelName, importance);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // Ongoing payloads vibrate the device right away, 500 ms at amplitude 10, and turn
                // on vibration for the channel; the channel settings are applied again after the
                // try even if vibrating throws.
                if (payload.isOngoing()) {
                    Vibrator v = null;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(VibrationEffect.createOneShot(500, 10));
                        } else {
                            v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(150);
                        }
                        notificationChannel.setVibrationPattern(new long[]{2000L, 2000L});
                        notificationChannel.enableVibration(true);
                    } catch (Exception e) {
                    }
                    notificationChannel.setVibrationPattern(new long[]{2000L, 2000L});
                    notificationChannel.enableVibration(true);
                }
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                mBuilder.setChannelId("9654");
            }
            // getIconResId returns the same drawable for every payload.
            int smallIcon = getIconResId(payload);
            mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryColor));
            mBuilder.setSmallIcon(smallIcon);

            if (payload.isOngoing()) {
                mBuilder.setVibrate(new long[]{2000L, 2000L});
            }
            mBuilder.setAutoCancel(true);
            Bitmap largeImage = null;
            String imageUrl = payload.getImageUrl();
            try {
                // loadBitmap waits for the image; any failure leaves largeImage null, which makes
                // the layout builders pick their icon-only or text layouts.
                largeImage = loadBitmap(imageUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (largeImage != null) {
                mBuilder.setLargeIcon(largeImage);
            }
            // Ongoing payloads always vibrate and also sound in daytime when visible; other payloads
            // only sound, and only in daytime when visible.
            if (payload.isOngoing()) {
                if (queue.isDaytime() && payload.isVisible()) {
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                } else {
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                }
            } else {
                if (queue.isDaytime() && payload.isVisible()) {
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                }
            }
            // The built notification gets its contentView replaced: a social payload with a
            // non-blank url hash uses the social layout, a pinned non-magazine payload the toss
            // layout, everything else the text layout.
            Notification parent = mBuilder.build();
            if (payload.isSocial() && StringUtils.isNotBlank(payload.getUrlHash())) {
                RemoteViews notificationLayout = buildSocialNotificationViews(payload, largeImage);
                parent.contentView = notificationLayout;
            } else {
                if (payload.isPinned() && !payload.isMagazine()) {
                    RemoteViews notificationLayout = buildTossNotificationViews(payload, largeImage);
                    parent.contentView = notificationLayout;
                } else {
                    RemoteViews notificationLayout = buildTextNotificationViews(largeImage, payload);
                    parent.contentView = notificationLayout;
                }
            }
            // The expanded image view is added only when an image was loaded, on Oreo or later,
            // and never for social payloads.
            if (largeImage != null && AppUtils.isOreoOrLater()) {
                if (!payload.isSocial()) {
                    RemoteViews bigImageLayout = buildBigImageViews(largeImage, payload);
                    parent.bigContentView = bigImageLayout;
                }
            }
            parent.contentIntent = resultPendingIntent;
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an id already in the tray replaces that notification.
            mNotificationManager.notify(payload.getNotificationId(), parent);
            queue.setPendingShow(false);
        }
    }

    private int getIconResId(NotificationPayload payload) {
        return R.drawable.ic_stat_notifications;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        // Messages with no sender are ignored before any other work.
        if (TextUtils.isEmpty(from)) {
            return;
        }

        // Only the two configured sender ids, compared ignoring case, or any topic sender are
        // accepted.
        if (!from.equalsIgnoreCase("FCM_SENDER_ID_PRIMARY") &&
                !from.equalsIgnoreCase("FCM_SENDER_ID_SECONDARY") && !from.startsWith("/topics/")) {
            return;
        }

        // Analytics are flushed for every accepted sender, even when the data map then turns out
        // to be empty.
        Analytics.getInstance().flush();
        if (data.isEmpty()) {
            return;
        }
        String logNotificationTag = "MyFcmListenerService";
        String notificationType = data.get("notificationType");
        String type = data.get("type");
        String urlHash = data.get("urlHash");
        String topicId = data.get("topicId");
        String topicName = data.get("topicName");
        String language = data.get("lang");
        String period = data.get("period");
        String label = data.get("lbl");
        String title = data.get("title");
        String articleImage = data.get("imageURLHash");
        String deviceID = data.get("deviceId");
        String imageURL = data.get("imageURL");
        String view = data.get("view");
        String appName = data.get("notificationTitle");
        String wT = data.get("wT");
        String wU = data.get("wU");
        String upU = data.get("upU");
        String upH = data.get("upH");
        String upV = data.get("upV");
        String toss = data.get("isToss");
        String kNotifyParamForYou = data.get("forYou");
        String magazineId = data.get("mId");
        String source = data.get("source");
        String category = data.get("category");
        String tag = data.get("tag");

        // Boolean.parseBoolean gives true only for "true" ignoring case, so a missing or malformed
        // "vb" means not ongoing.
        boolean notify_tray = Boolean.parseBoolean(data.get("vb"));

        boolean fullPayload = Boolean.parseBoolean(data.get("loadFromPayload"));
        boolean isTossed = !TextUtils.isEmpty(toss) && Boolean.parseBoolean(toss);
        boolean isSilent = !TextUtils.isEmpty(kNotifyParamForYou) && Boolean.parseBoolean(kNotifyParamForYou);
        // Data keys are copied into payload fields whose setter names differ from the keys;
        // buildLaunchIntent reads them back through the matching getters, for example topicId is
        // stored with setSubtitle and sent again as "topicId".
        NotificationPayload notificationPayload = new NotificationPayload();
        notificationPayload.setUrlHash(urlHash);
        notificationPayload.setSummary(title);
        notificationPayload.setSubtitle(topicId);
        notificationPayload.setExtraHash(topicName);
        notificationPayload.setCampaign(notificationType);
        notificationPayload.setType(type);
        notificationPayload.setPeriod(period);
        notificationPayload.setLabel(label);
        notificationPayload.setLanguage(language);
        notificationPayload.setImageHash(articleImage);
        notificationPayload.setImageUrl(imageURL);
        notificationPayload.setSubLabel(view);
        notificationPayload.setCategory(wT);
        notificationPayload.setSubCategory(wU);
        notificationPayload.setSection(upU);
        notificationPayload.setDescription(upH);
        notificationPayload.setDigestText(upV);
        notificationPayload.setPinned(isTossed);
        notificationPayload.setSilent(isSilent);
        notificationPayload.setChannelName(magazineId);
        notificationPayload.setBody(source);
        notificationPayload.setDescriptionText(category);
        notificationPayload.setSource(tag);
        notificationPayload.setDismissed(fullPayload);
        notificationPayload.setOngoing(notify_tray);
        // With loadFromPayload set, every data entry is copied into a Bundle; buildLaunchIntent
        // later merges it into story launch intents, where isDismissed carries this same flag.
        if (fullPayload) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            notificationPayload.setExtras(bundle);
        }
        if (data.containsKey("fontSize")) {
            // The value is read back as the summary text size in sp by the toss and text layouts;
            // a non-numeric value throws NumberFormatException, which is not caught here.
            int textSize = Integer.parseInt(data.get("fontSize"));
            notificationPayload.setRetryDelay(textSize);
        }
        if (data.containsKey("nId")) {
            // A given "nId" is trimmed and parsed without a catch; otherwise the current time,
            // truncated to int, is used.
            notificationPayload.setDefaultId(Integer.parseInt(data.get("nId")
                    .trim()));
        } else {
            notificationPayload.setDefaultId((int) System.currentTimeMillis());
        }
        try {
            // Unlike "nId", a bad "nS" value is caught and only printed, and the payload keeps its
            // default visibility.
            if (data.containsKey("nS")) {
                notificationPayload.setVisibility(Integer.parseInt(data.get("nS").trim()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Payloads without a title or type are reported with the whole data map and never shown,
        // which also lets getChannelName rely on a non-null type.
        if (StringUtils.isBlank(title) || StringUtils.isBlank(notificationPayload.getType())) {
            Analytics.getInstance().logException(new Exception(data.toString()), logNotificationTag,
                    data);
            return;
        }
        String displayAppName = "NewsPlus";
        // Only tossed, magazine and social payloads may take the sent "notificationTitle";
        // digests, stories and the rest keep the default name.
        if (isTossed || notificationPayload.isMagazine() || notificationPayload.isSocial()) {
            if (!StringUtils.isBlank(appName)) {
                displayAppName = appName;
            }
        } else if (notificationPayload.isDigest()) {

        } else if (notificationPayload.isStory()) {

        }
        notificationPayload.setAppName(displayAppName);
        // Social, magazine, the FLN type, app update and topic payloads each return early;
        // everything else goes on to the story path below with hash de-duplication and immediate
        // analytics.
        if (notificationPayload.isSocial()) {
            showNotification(notificationPayload);
            trackDelayedAnalytics(urlHash, notificationType, period, label);
            return;
        } else if (notificationPayload.isMagazine()) {
            if (isTossed && StringUtils.isNotBlank(notificationPayload.getAppName()) && StringUtils.isNotBlank(notificationPayload.getSummary())) {
                // Example: app name "Weekly" and title "Cars" become the summary: Weekly "Cars"
                // magazine.
                notificationPayload.setSummary(notificationPayload.getAppName() + " \"" + notificationPayload.getSummary() + "\" " + "magazine");
            }
            trackDelayedAnalytics(magazineId, notificationType, period, label);
            showNotification(notificationPayload);
            // The magazine fetch runs on the shared request pool after the notification is
            // handled.
            MagazineSubscribeTask magazineSubscribeTask = new MagazineSubscribeTask(magazineId);
            RequestExecutor.defaultPool.submit(magazineSubscribeTask);
            return;
        } else if (NotificationPayload.TYPE_FLN.equalsIgnoreCase(notificationType)) {
            // FLN payloads are shown only while the "lgS" preference is false and log no
            // analytics.
            if (!AppPreferences.getInstance().getBoolean("lgS")) {
                showNotification(notificationPayload);
            }
            return;
        } else if (notificationPayload.isAppUpt()) {
            showNotification(notificationPayload);
            trackDelayedAnalytics(urlHash, notificationType, period, label);
            return;
        } else if (notificationPayload.isTopic()) {
            showNotification(notificationPayload);
            trackDelayedAnalytics(urlHash, notificationType, period, label);
            return;
        }
        AppPreferences appPreferences = AppPreferences.getInstance();
        // A url hash equal to the last pushed one is dropped. A null url hash is not compared.
        if (notificationPayload.getUrlHash() != null && notificationPayload.getUrlHash().equalsIgnoreCase(appPreferences.getLrPushedHash())) {
            return;
        }
        appPreferences.getLauncherHash();
        // Storing the hash makes a later message with the same hash stop at the check above; empty
        // hashes are never stored.
        if (!TextUtils.isEmpty(notificationPayload.getUrlHash())) {
            appPreferences.setLrPushedHash(notificationPayload.getUrlHash());
        }
        // Source, category and tag are added only when non-blank, and the event is flushed and
        // sent before the notification is shown.
        Map<String, String> logEvent = AnalyticsEvents.buildNotificationReceivedParams(urlHash, notificationType, period, label);
        if (StringUtils.isNotBlank(source)) {
            logEvent.put("source", source);
        }
        if (StringUtils.isNotBlank(category)) {
            logEvent.put("category", category);
        }
        if (StringUtils.isNotBlank(tag)) {
            logEvent.put("tag", tag);
        }
        Analytics.getInstance().logEvent(logEvent);
        Analytics.getInstance().flush();
        Analytics.getInstance().send();
        showNotification(notificationPayload);
    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyFcmListenerService", "Refreshed token");

        AppPreferences.getInstance().setFIfRts(false);
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // JobIntentService expects one fixed job id for all work enqueued for the same service
        // class.
        JobIntentService.enqueueWork(getApplicationContext(), RegistrationIntentService.class, 10002, intent);
    }

    public Bitmap loadBitmap(String imageURL) throws InterruptedException, ExecutionException {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(imageURL)) {
            return null;
        }

        // String.replace changes every occurrence of "small", not only the first.
        imageURL = imageURL.replace("small", "large");
        if (!imageURL.startsWith("http")) {
            imageURL = "http:" + imageURL;
        }

        // Map the legacy image host to the current one
        imageURL = imageURL.replaceAll("imh.news-images.example", "img.news-images.example");
        bitmap = GlideApi.getRequestManager(this)
                .asBitmap()
                .load(imageURL)
                .submit()
                .get();
        return bitmap;
    }

    /**
     * Picks the icon-only layout when there is no image. The play icon shows only for VIDEO or
     * BUZZ_VIDEO sub-labels, and with an image such a video payload also hides the bottom launcher
     * icon.
     */
    private RemoteViews buildTossNotificationViews(NotificationPayload notificationPayload, Bitmap largeImage) {
        RemoteViews notificationLayout = null;
        if (largeImage == null) {
            notificationLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.toss_notification_icon_layout);
        } else {
            notificationLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.toss_notification_layout);
        }
        if (!CardType.VIDEO.name().equalsIgnoreCase(notificationPayload.getSubLabel())
                && !CardType.BUZZ_VIDEO.name().equalsIgnoreCase(notificationPayload.getSubLabel())) {
            notificationLayout.setViewVisibility(R.id.video_play_icon, View.GONE);
        } else {
            if (largeImage != null) {
                notificationLayout.setViewVisibility(R.id.bottom_launcher_icon, View.GONE);
            }
            notificationLayout.setViewVisibility(R.id.video_play_icon, View.VISIBLE);
        }
        // The summary size comes from the "fontSize" value stored through setRetryDelay.
        notificationLayout.setTextViewTextSize(R.id.notifications_summary, TypedValue.COMPLEX_UNIT_SP, notificationPayload.getRetryDelay());
        notificationLayout.setTextViewText(R.id.notifications_title, notificationPayload.getAppName());
        notificationLayout.setTextViewText(R.id.notifications_summary, notificationPayload.getSummary());
        if (largeImage != null) {
            notificationLayout.setImageViewBitmap(R.id.notification_image, largeImage);
        }
        notificationLayout.setTextViewText(R.id.notifications_timestamp, TimeUtils2.formatTime(System.currentTimeMillis()));
        return notificationLayout;
    }

    private RemoteViews buildBigImageViews(Bitmap bitmap, NotificationPayload notificationPayload) {
        RemoteViews notificationLayout = null;
        notificationLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_image_layout);

        // The play icon is shown only for VIDEO or BUZZ_VIDEO sub-labels, compared ignoring case;
        // a null sub-label hides it.
        if (!CardType.VIDEO.name().equalsIgnoreCase(notificationPayload.getSubLabel())
                && !CardType.BUZZ_VIDEO.name().equalsIgnoreCase(notificationPayload.getSubLabel())) {
            notificationLayout.setViewVisibility(R.id.video_play_icon, View.GONE);
        } else {
            notificationLayout.setViewVisibility(R.id.video_play_icon, View.VISIBLE);
        }

        // Tapping the share image sends the share variant of the launch intent, which for stories
        // carries "iSC"; tapping the big image opens the normal launch intent.
        notificationLayout.setImageViewBitmap(R.id.notification_big_image, bitmap);
        notificationLayout.setOnClickPendingIntent(R.id.notification_big_share_image, buildExpandedPendingIntent(notificationPayload));
        notificationLayout.setOnClickPendingIntent(R.id.notification_big_image, buildPendingIntent(notificationPayload));
        // In the expanded view the title row shows the summary, not the app name.
        notificationLayout.setTextViewText(R.id.notifications_title, notificationPayload.getSummary());

        if (!TextUtils.isEmpty(notificationPayload.getUrlHash())) {
            notificationLayout.setTextViewText(R.id.notifications_timestamp, TimeUtils2.formatTime(System.currentTimeMillis()));
        } else {
            notificationLayout.setTextViewText(R.id.notifications_timestamp, TimeUtils2.formatTime(System.currentTimeMillis()));
        }
        return notificationLayout;
    }

    public String getChannelName(NotificationPayload payload) {
        // A null payload or any payload that is neither a topic nor of type "Story", ignoring
        // case, gets "Special".
        String channelName = "Special";
        if (payload != null) {
            if (payload.isTopic()) {
                channelName = "Topic";
            } else if (payload.getType().equalsIgnoreCase("Story")) {
                channelName = "Story";
            }
        }
        return channelName;
    }

    /**
     * Same layout and play-icon rules as the toss view, but it sets no text size and no timestamp.
     */
    private RemoteViews buildSocialNotificationViews(NotificationPayload notificationPayload, Bitmap bitmap) {
        RemoteViews notificationLayout = null;
        if (bitmap == null) {
            notificationLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.social_notification_icon_layout);
        } else {
            notificationLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.social_notification_layout);
        }
        if (!CardType.VIDEO.name().equalsIgnoreCase(notificationPayload.getSubLabel())
                && !CardType.BUZZ_VIDEO.name().equalsIgnoreCase(notificationPayload.getSubLabel())) {
            notificationLayout.setViewVisibility(R.id.video_play_icon, View.GONE);
        } else {
            if (bitmap != null) {
                notificationLayout.setViewVisibility(R.id.bottom_launcher_icon, View.GONE);
            }
            notificationLayout.setViewVisibility(R.id.video_play_icon, View.VISIBLE);
        }
        notificationLayout.setTextViewText(R.id.notifications_title, notificationPayload.getAppName());
        notificationLayout.setTextViewText(R.id.notifications_summary, notificationPayload.getSummary());
        if (bitmap != null) {
            notificationLayout.setImageViewBitmap(R.id.notification_image, bitmap);
        }
        return notificationLayout;
    }

    private RemoteViews buildTextNotificationViews(Bitmap bitmap, NotificationPayload notificationPayload) {
        RemoteViews notificationLayout = null;
        // Without an image the text-only layout is used; with one, the icon layout shows the
        // bitmap.
        if (bitmap == null) {
            notificationLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_text_layout);
        } else {
            notificationLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_icon_layout);
        }
        if (!CardType.VIDEO.name().equalsIgnoreCase(notificationPayload.getSubLabel())
                && !CardType.BUZZ_VIDEO.name().equalsIgnoreCase(notificationPayload.getSubLabel())) {
            notificationLayout.setViewVisibility(R.id.video_play_icon, View.GONE);
        } else {
            notificationLayout.setViewVisibility(R.id.video_play_icon, View.VISIBLE);
        }
        notificationLayout.setTextViewText(R.id.notifications_title, notificationPayload.getAppName());
        notificationLayout.setTextViewText(R.id.notifications_summary, notificationPayload.getSummary());
        notificationLayout.setTextViewTextSize(R.id.notifications_summary, TypedValue.COMPLEX_UNIT_SP, notificationPayload.getRetryDelay());
        if (bitmap != null) {
            notificationLayout.setImageViewBitmap(R.id.notification_image, bitmap);
        }
        notificationLayout.setTextViewText(R.id.notifications_timestamp, TimeUtils2.formatTime(System.currentTimeMillis()));
        return notificationLayout;
    }

    public Intent buildLaunchIntent(NotificationPayload payload, boolean isForShare) {
        // Every intent targets SplashScreenActivity with NEW_TASK and CLEAR_TASK, so opening it
        // replaces the app's existing task.
        Intent notificationIntent = new Intent();
        notificationIntent.putExtra("notificationId", payload.getNotificationId());
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The hub is marked each time an intent is built, which happens when the notification is
        // posted, not when it is tapped.
        NotificationHub.getInstance().markNotifyReceived();
        notificationIntent.setComponent(new ComponentName(getBaseContext(), SplashScreenActivity.class));
        // Kinds are tested in this order and only the first match adds extras; most keys repeat
        // the incoming data keys.
        if (payload.isFln()) {
            notificationIntent.putExtra("type", payload.getType());
        } else if (payload.isSocial()) {

            notificationIntent.putExtra("type", payload.getType());
            notificationIntent.putExtra("hash", payload.getUrlHash());
            notificationIntent.putExtra("lbl", payload.getLabel());
            notificationIntent.putExtra("link", payload.getUrlHash());
            notificationIntent.putExtra("title", payload.getSummary());
            notificationIntent.putExtra("displayType", payload.getCampaign());
        } else if (payload.isAppUpt()) {
            notificationIntent.putExtra("type", payload.getType());
            notificationIntent.putExtra("upU", payload.getSection());
            notificationIntent.putExtra("upH", payload.getSummaryText());
            notificationIntent.putExtra("upV", payload.getDigestText());
        } else if (payload.isWeb()) {
            notificationIntent.putExtra("type", payload.getType());
            notificationIntent.putExtra("wT", payload.getCategory());
            notificationIntent.putExtra("wU", payload.getSubCategory());
            notificationIntent.putExtra("lbl", payload.getLabel());
        } else if (payload.isStory()) {
            notificationIntent.putExtra("loadFromPayload", false);
            // For full-payload stories not marked "video", all original data extras go in first;
            // the explicit extras below overwrite any keys they share, and "loadFromPayload"
            // becomes true.
            if (payload.isDismissed() && !"video".equalsIgnoreCase(payload.getSubLabel())) {
                notificationIntent.putExtras(payload.getExtras());
                notificationIntent.putExtra("loadFromPayload", payload.isDismissed());
            }
            notificationIntent.putExtra("hash", payload.getUrlHash());
            notificationIntent.putExtra("lbl", payload.getLabel());
            notificationIntent.putExtra("link", payload.getUrlHash());
            notificationIntent.putExtra("title", payload.getSummary());
            notificationIntent.putExtra("displayType", payload.getCampaign());
            notificationIntent.putExtra("isTossed", payload.isPinned());
            notificationIntent.putExtra("source", payload.getBody());
            notificationIntent.putExtra("category", payload.getDescription());
            notificationIntent.putExtra("tag", payload.getSource());
            // Only the share variant carries "iSC", and only for stories.
            if (isForShare) {
                notificationIntent.putExtra("iSC", true);
            }
            notificationIntent.putExtra("type", payload.getType());
        } else if (payload.isTopic()) {
            notificationIntent.putExtra("topicId", payload.getSubtitle());
            notificationIntent.putExtra("topicName", payload.getExtraHash());
            notificationIntent.putExtra("forYou", payload.isSilent());
            notificationIntent.putExtra("lbl", payload.getLabel());
            notificationIntent.putExtra("title", payload.getSummary());
            notificationIntent.putExtra("displayType", payload.getCampaign());
            notificationIntent.putExtra("type", payload.getType());
        } else if (payload.isDigest()) {
            // Digests use the display app name as title instead of the summary.
            notificationIntent.putExtra("title", payload.getAppName()).putExtra("type", payload.getType())
                    .putExtra("period", payload.getPeriod())
                    .putExtra("lbl", payload.getLabel())
                    .putExtra("link", payload.getUrlHash());
        } else if (payload.isMagazine()) {
            notificationIntent.putExtra("mID", payload.getChannelName())
                    .putExtra("type", payload.getType())
                    .putExtra("lbl", payload.getLabel())
                    .putExtra("title", payload.getSummary())
                    .putExtra("isTossed", payload.isPinned());
        }
        return notificationIntent;
    }

    /**
     * Logs after a random delay of 0 to 9 whole seconds. The Handler is bound to the main
     * looper.
     */
    private void trackDelayedAnalytics(String urlHash, String notificationType, String period, String label) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Analytics.getInstance().logEvent(AnalyticsEvents.buildNotificationReceivedParams(urlHash, notificationType, period, label));
            }
        };
        // Example: nextInt(10) returning 7 delays the log by 7000 ms; the runnable runs on the
        // main thread with the arguments captured at call time.
        handler.postDelayed(r, TimeUnit.SECONDS.toMillis(new Random().nextInt(10)));
    }

    /**
     * Carries one magazine id so fetchMagazines runs on the request pool instead of the messaging
     * thread.
     */
    private class MagazineSubscribeTask implements Runnable {

        private String magazineId;

        public MagazineSubscribeTask(String magazineId) {
            this.magazineId = magazineId;
        }

        @Override
        public void run() {
            MagazineRepository.getInstance().fetchMagazines(Arrays.asList(magazineId), null);
        }
    }
}
