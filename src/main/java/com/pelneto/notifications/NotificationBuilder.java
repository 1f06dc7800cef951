/*
 * Turns a Bundle of string fields into a NotificationPayload and, for TYPE_CLICK payloads that
 * pass its filters, posts a system notification built from custom RemoteViews. handleBundle drops
 * payloads with an empty title, TYPE_FLN payloads and repeats of the last pushed hash. It then
 * records the push in AppPreferences, logs analytics and calls showNotification. showNotification
 * goes through NotificationQueue, loads the image synchronously, builds the collapsed view and,
 * when there is an image, the expanded view, and posts under the payload's notification id. Every
 * launch intent opens SplashScreenActivity with payload fields as extras.
 */
package com.pelneto.notifications;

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
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.StoryRepository;
import com.pelneto.images.GlideApi;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.TimeUtils2;

import java.util.concurrent.ExecutionException;

public class NotificationBuilder {
    /**
     * Used for resources and system services, and as the owner of every PendingIntent built here.
     */
    private Context context;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    /**
     * Tapping the image opens the content intent and the share icon opens the share variant. Both
     * branches set the timestamp to now; when a url hash is present, the story is first requested
     * from StoryRepository under the "appnotifications" page.
     */
    private RemoteViews buildExpandedView(Bitmap image, NotificationPayload payload) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_image_layout);
        view.setImageViewBitmap(R.id.notification_big_image, image);
        view.setOnClickPendingIntent(R.id.notification_big_share_image, createShareIntent(payload));
        view.setOnClickPendingIntent(R.id.notification_big_image, createContentIntent(payload));
        view.setTextViewText(R.id.notifications_title, payload.getSummary());
        String url_hash = payload.getUrlHash();
        if (TextUtils.isEmpty(url_hash)) {
            view.setTextViewText(R.id.notifications_timestamp, TimeUtils2.formatTime(System.currentTimeMillis()));
        } else {
            StoryRepository.getInstance().getStoryForPage(payload.getUrlHash(),
                    "appnotifications", null);
            view.setTextViewText(R.id.notifications_timestamp, TimeUtils2.formatTime(System.currentTimeMillis()));
        }
        return view;
    }

    private PendingIntent createContentIntent(NotificationPayload payload) {
        Intent intent = buildLaunchIntent(payload, false);
        // The request code is the low 32 bits of the current time, so each call gets its own
        // PendingIntent; FLAG_CANCEL_CURRENT cancels an earlier one with the same code and intent.
        return PendingIntent.getActivity(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createShareIntent(NotificationPayload payload) {
        Intent intent = buildLaunchIntent(payload, true);
        // The bitwise complement keeps this code apart from the content code computed in the same
        // millisecond; for a low-bit value of 5 this gives -6.
        return PendingIntent.getActivity(context, ~(int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void showNotification(NotificationPayload payload) {
        NotificationQueue queue = NotificationQueue.getInstance();
        // Every payload is queued, but one is posted only when the queue reports it ready;
        // setPendingShow(false) follows the post.
        queue.enqueue(payload);
        if (queue.isReadyToShow()) {
            PendingIntent resultPendingIntent = createContentIntent(payload);
            NotificationCompat.Builder b = new NotificationCompat.Builder(context);
            b.setContentTitle(payload.getAppName());
            b.setContentText(payload.getSummary());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is fixed, so every payload shares one channel; only its visible
                // name comes from getChannelName.
                String channelId = getChannelName(payload);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("9654", channelId, importance);
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.createNotificationChannel(channel);
                b.setChannelId("9654");
            }
            b.setColor(ContextCompat.getColor(context, R.color.primaryColor));
            if (AppUtils.isLollipopOrLater()) {
                b.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }
            b.setAutoCancel(true);
            b.setSmallIcon(getSmallIcon(payload));
            Bitmap largeicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            String pic = payload.getImageUrl();
            Bitmap image = null;
            try {
                // loadBitmap blocks on a network fetch, so this must not run on the main thread.
                // Any failure leaves image null and the notification falls back to the text layout.
                image = loadBitmap(pic);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The downloaded image becomes the large icon. Without one, the launcher icon is used
            // only below Lollipop.
            if (image != null) {
                b.setLargeIcon(image);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                b.setLargeIcon(largeicon);
            }
            // Sound is added only when NotificationQueue.isDaytime() is true.
            if (queue.isDaytime()) {
                b.setDefaults(Notification.DEFAULT_SOUND);
            }
            b.setLocalOnly(true);
            Notification notification = b.build();
            RemoteViews collapsedView = buildCollapsedView(image, payload);
            // The custom views are assigned after build(), on the Notification object itself.
            notification.contentView = collapsedView;
            if (image != null && AppUtils.isKitKatOrLater()) {
                RemoteViews expandedView = buildExpandedView(image, payload);
                notification.bigContentView = expandedView;
            }
            notification.contentIntent = resultPendingIntent;
            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Fln and digest payloads use fixed ids, so each replaces the previous one of its
            // kind; other payloads get a time-based id.
            notifyMgr.notify(payload.getNotificationId(), notification);
            queue.setPendingShow(false);
        }
    }

    public void handleBundle(Bundle bundle) {
        String type = bundle.getString("notificationType");
        String url_hash = bundle.getString("urlHash");
        String lang = bundle.getString("lang");
        String period = bundle.getString("period");
        String label = bundle.getString("lbl");
        String title = bundle.getString("title");
        String image_hash = bundle.getString("imageURLHash");
        String image_url = bundle.getString("imageURL");
        String appTitle = bundle.getString("notificationTitle");
        NotificationPayload payload = new NotificationPayload();
        payload.setUrlHash(url_hash);
        payload.setSummary(title);
        payload.setType(type);
        payload.setPeriod(period);
        payload.setLabel(label);
        payload.setLanguage(lang);
        payload.setImageHash(image_hash);
        payload.setImageUrl(image_url);
        // Low 32 bits of the current time, used by getNotificationId for payloads that are neither
        // fln nor digest.
        payload.setDefaultId((int) System.currentTimeMillis());
        // All three branches assign the same string, so an empty "notificationTitle" always yields
        // that one default.
        if (TextUtils.isEmpty(appTitle)) {
            if (payload.isDigest()) {
                appTitle = "NewsPlus";
            } else if (payload.isStory()) {
                appTitle = "NewsPlus";
            } else {
                appTitle = "NewsPlus";
            }
        }
        payload.setAppName(appTitle);
        // Without a title, nothing is recorded or shown.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (type.equalsIgnoreCase(NotificationPayload.TYPE_FLN)) {
            return;
        }
        AppPreferences prefs = AppPreferences.getInstance();
        // A case-insensitive match with the last pushed hash stops the same story from being
        // notified twice.
        String frPushedHash = prefs.getLrPushedHash();
        // A null "urlHash" throws here.
        if (payload.getUrlHash().equalsIgnoreCase(frPushedHash)) {
            return;
        }
        // The time and hash are saved before the type check, so payloads other than TYPE_CLICK are
        // recorded but not shown.
        prefs.saveNotificationTime();
        if (StringUtils.isNotBlank(payload.getUrlHash())) {
            prefs.setLrPushedHash(payload.getUrlHash());
        }
        // TYPE_CLICK is the only type that reaches showNotification; its opened event is logged
        // before the notification is built.
        if (type.equalsIgnoreCase(NotificationPayload.TYPE_CLICK)) {
            Analytics.getInstance().logEvent(
                    AnalyticsEvents.buildNotificationOpenedParams(url_hash, type, period, label));
            showNotification(payload);

            // Flushes and dispatches analytics after the notification attempt, including the event
            // logged above.
            Analytics.getInstance().flush();
            Analytics.getInstance().dispatch();
        }
    } // handle bundle

    /**
     * Returns "Story" only when the type equals "Story" ignoring case; otherwise, and for a null
     * payload, it returns "Special". A non-null payload must have a non-null type.
     */
    public String getChannelName(NotificationPayload payload) {
        String category = "Special";
        if (payload != null) {
            String type = payload.getType();
            if (type.equalsIgnoreCase("Story")) {
                category = "Story";
            }
        }
        return category;
    }

    private RemoteViews buildCollapsedView(Bitmap image, NotificationPayload payload) {
        RemoteViews view;
        // The text layout is used without an image and the icon layout with one; both get title,
        // summary and current time.
        if (image == null) {
            view = new RemoteViews(context.getPackageName(), R.layout.notification_text_layout);
        } else {
            view = new RemoteViews(context.getPackageName(), R.layout.notification_icon_layout);
        }
        view.setTextViewText(R.id.notifications_title, payload.getAppName());
        view.setTextViewText(R.id.notifications_summary, payload.getSummary());
        if (image != null) {
            view.setImageViewBitmap(R.id.notification_image, image);
        }
        view.setTextViewText(R.id.notifications_timestamp, TimeUtils2.formatTime(System.currentTimeMillis()));
        return view;
    }

    /**
     * Every call also stores the current time through NotificationHub.markNotifyReceived. Building
     * the content and share intents therefore writes it twice. NEW_TASK with CLEAR_TASK makes the
     * splash screen start a fresh task.
     */
    public Intent buildLaunchIntent(NotificationPayload payload, boolean shareable) {
        Intent intent = new Intent();
        intent.putExtra("notificationId", payload.getNotificationId());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotificationHub.getInstance().markNotifyReceived();
        intent.setComponent(new ComponentName(context, SplashScreenActivity.class));
        // isFln dereferences the type, so the payload's type must be non-null here.
        if (payload.isFln()) {
            intent.putExtra("type", payload.getType());
        }
        // Story and click types are compared case-sensitively. The url hash goes into both "hash"
        // and "link", and "iSC" is set only for the share intent.
        if (!TextUtils.isEmpty(payload.getType()) && (payload.getType().equals(NotificationPayload.TYPE_STORY) || payload.getType().equals(NotificationPayload.TYPE_CLICK))) {
            intent.putExtra("hash", payload.getUrlHash());
            intent.putExtra("lbl", payload.getLabel());
            intent.putExtra("link", payload.getUrlHash());
            intent.putExtra("title", payload.getSummary());
            if (shareable) {
                intent.putExtra("iSC", true);
            }
            intent.putExtra("type", payload.getType());
        } else if (!TextUtils.isEmpty(payload.getType()) && payload.getType().equalsIgnoreCase(NotificationPayload.TYPE_DIGEST)) {
            intent.putExtra("title", payload.getAppName())
                    .putExtra("type", payload.getType())
                    .putExtra("period", payload.getPeriod())
                    .putExtra("lbl", payload.getLabel())
                    .putExtra("link", payload.getUrlHash());
        }
        return intent;
    }

    public Bitmap loadBitmap(String pic) throws InterruptedException, ExecutionException {
        if (TextUtils.isEmpty(pic)) {
            return null;
        }
        pic = pic.replace("small", "large");
        if (!pic.startsWith("http")) {
            pic = "http:" + pic;
        }
        pic = pic.replaceAll("imh.media-cdn.example", "img.media-cdn.example");
        return GlideApi.with(context)
                .asBitmap()
                .load(pic)
                .submit()
                .get();
    }

    /**
     * Returns the same drawable for every payload.
     */
    private int getSmallIcon(NotificationPayload payload) {
        return R.drawable.ic_stat_notifications;
    }
}
