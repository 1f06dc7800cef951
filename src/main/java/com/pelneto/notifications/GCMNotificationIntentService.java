/*
 * Handles push message intents on the `IntentService` worker thread. `onHandleIntent` drops
 * messages meant for another device id or without a summary. It then builds a
 * `NotificationPayload` and routes it by type: FLN, engagement and click messages are shown at
 * once, and any other type is sent to a thread pool as a `NotificationTask`, which calls back into
 * `showNotification`. `showNotification` queues the payload and, only when the shared
 * `NotificationQueue` allows it, builds a system notification with custom layouts, an optional
 * downloaded image, and a launch intent to `SplashScreenActivity` carrying extras that depend on
 * the type.
 */
package com.pelneto.notifications;

import android.app.IntentService;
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
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.StoryRepository;
import com.pelneto.data.Post;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.TimeUtils2;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GCMNotificationIntentService extends IntentService implements com.pelneto.tasks.AccountActions.BuzzLoadListener {



  public GCMNotificationIntentService() {
    // The name given to the super constructor labels the service's worker thread.
    super("GcmIntentService");
  }

  /**
   * The timestamp is the time the notification is built, not a time taken from the message.
   */
  private RemoteViews buildRemoteViews(NotificationPayload notification) {
    RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
            R.layout.notification_default_layout);
    remoteViews.setTextViewText(R.id.notifications_summary, notification.getSummary());
    remoteViews.setTextViewText(R.id.notifications_timestamp,
            TimeUtils2.formatTime(System.currentTimeMillis()));
    return remoteViews;
  }


  /**
   * The current time truncated to an int is used as the request code, so each `PendingIntent` gets
   * its own slot. `FLAG_CANCEL_CURRENT` replaces any earlier intent with the same code.
   */
  private PendingIntent createContentIntent(NotificationPayload notification) {
    Intent intent = createIntent(notification, false);
    return PendingIntent.getActivity(
            getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
  }

  /**
   * Same as the content intent, but `createIntent` also adds the share flag extra for story and
   * click types.
   */
  private PendingIntent createBigShareIntent(NotificationPayload notification) {
    Intent intent = createIntent(notification, true);
    return PendingIntent.getActivity(
            getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
  }


  /**
   * Every payload is queued. A notification is posted only when the queue reports it is ready, and
   * after posting, the pending-show state is reset.
   */
  private void showNotification(NotificationPayload notification) {
    NotificationQueue queue = NotificationQueue.getInstance();
    queue.enqueue(notification);
    Log.d("Notifications", "showNotification " + queue.isReadyToShow());
    if (queue.isReadyToShow()) {
      PendingIntent intent = createContentIntent(notification);

      NotificationCompat.Builder builder
              = new NotificationCompat.Builder(getApplicationContext())
              .setContentTitle(notification.getAppName())
              .setContentText(notification.getSummary());


      // On Android O and later, a notification needs a channel. Creating a channel with an id that
      // already exists only updates its name, so calling this on every notification is harmless.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        String channelType = getChannelType(notification);
        NotificationChannel channel = new NotificationChannel("9654", channelType,
                NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        builder.setChannelId(channel.getId());

      }

      builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryColor));
      if (AppUtils.isLollipopOrLater()) {
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
      }
      builder.setAutoCancel(true);
      builder.setSmallIcon(getIconResource(notification));
      // The default icon is used only below Lollipop, and only when no image could be downloaded.
      Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

      Bitmap largeIcon = null;
      String imageUrl = notification.getImageUrl();
      // `downloadBitmap` blocks until Glide finishes. Any failure leaves `largeIcon` null, and the
      // notification is still posted without the image.
      try {
        largeIcon = downloadBitmap(imageUrl);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (largeIcon != null) {
        builder.setLargeIcon(largeIcon);
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        builder.setLargeIcon(defaultIcon);
      }

      // Sound is added only when the queue reports daytime; otherwise the notification is posted
      // silently.
      if (queue.isDaytime()) {
        builder.setDefaults(Notification.DEFAULT_SOUND);
      }

      Notification n = builder.build();
      // The built content view is replaced with the custom layout. The expanded image view is
      // attached only when an image was downloaded and the device runs KitKat or later.
      n.contentView = buildRemoteViews(notification);

      if (largeIcon != null && AppUtils.isKitKatOrLater()) {
        n.bigContentView = buildBigContentView(largeIcon, notification);
      }

      n.contentIntent = intent;
      NotificationManager notificationManager = (NotificationManager)
              getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
      // Posting with an id already in use replaces the earlier notification.
      notificationManager.notify(notification.getNotificationId(), n);
      queue.setPendingShow(false);
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // A message without extras is ignored.
    Bundle extras = intent.getExtras();
    if (extras == null) return;
    String notificationType = extras.getString("notificationType");
    String urlHash = extras.getString("urlHash");
    String language = extras.getString("lang");
    String period = extras.getString("period");
    String lbl = extras.getString("lbl");
    String summary = extras.getString("title");
    String imageHash = extras.getString("imageURLHash");
    String deviceId = extras.getString("deviceId");
    String imageUrl = extras.getString("imageURL");
    String appName = extras.getString("notificationTitle");

    // When the `deviceId` extra is missing or differs from this device's id, the message is
    // dropped before anything is recorded.
    if (!AppUtils.getDeviceId().equals(deviceId)) {
      return;
    }

    NotificationPayload notification = new NotificationPayload();
    notification.setUrlHash(urlHash);
    notification.setSummary(summary);
    notification.setType(notificationType);
    notification.setPeriod(period);
    notification.setLabel(lbl);
    notification.setLanguage(language);
    notification.setImageHash(imageHash);
    notification.setImageUrl(imageUrl);
    // The default id comes from the current time truncated to an int.
    notification.setDefaultId((int) System.currentTimeMillis());

    // A missing title falls back to a fixed digest or alert app name, depending on the payload
    // type.
    if(TextUtils.isEmpty(appName)) {
      if (notification.isDigest()) {
        appName = "NewsPlus Digest";

      } else {
        notification.isStory();
        appName = "NewsPlus Alert";
      }
    }
    notification.setAppName(appName);

    // A message without a summary is dropped even though the payload has been built.
    if(TextUtils.isEmpty(summary)){
      return;
    }
    AppPreferences pref = AppPreferences.getInstance();

    // FLN messages are tracked and shown only while the preference flag is false. They return
    // before the last-received time is recorded.
    if(notificationType.equalsIgnoreCase(NotificationPayload.TYPE_FLN)){
      if(!pref.getBooleanFlag("lgS")) {
        Analytics.getInstance().trackEvent(AnalyticsEvents.buildNotificationReceivedParams(urlHash, notificationType, period, lbl));
        showNotification(notification);
      }
      return;
    }

   // Engagement messages record the last-received time and are shown at once, but they do not
   // store the pushed hash.
   if(notificationType.equalsIgnoreCase(NotificationPayload.TYPE_ENGAGEMENT)) {
     pref.putLong("notificationLRT", System.currentTimeMillis());
     Analytics.getInstance().trackEvent(AnalyticsEvents.buildNotificationReceivedParams(urlHash, notificationType, period, lbl));
     showNotification(notification);
     return;
    }


    if (notificationType.equalsIgnoreCase(NotificationPayload.TYPE_FLN)) {
      return;
    }

    // From here on, every message records the receive time, and also the URL hash when there is
    // one.
    pref.putLong("notificationLRT", System.currentTimeMillis());
    if (!TextUtils.isEmpty(notification.getUrlHash())) {
      pref.putString("LRPushedHash", notification.getUrlHash());
    }
    // Click messages are logged as clicks and shown right away on this worker thread, and then the
    // analytics are flushed.
    if (notificationType.equalsIgnoreCase(NotificationPayload.TYPE_CLICK)) {
      Analytics.getInstance().trackEvent(AnalyticsEvents.buildClickParams(urlHash, notificationType, period, lbl));
      showNotification(notification);
      Analytics.getInstance().flush();

    } else {
      Analytics.getInstance().trackEvent(AnalyticsEvents.buildNotificationReceivedParams(urlHash, notificationType, period, lbl));
        Analytics.getInstance().endSession();
        Analytics.getInstance().flush();
      // Any other type ends the analytics session and is handed to the shared pool. The
      // notification is then shown from that pool thread through `callback`.
      NotificationTask task = new NotificationTask(notification, callback);
      RequestExecutor.defaultPool.submit(task);

    }
  }

  /**
   * Returns "Story" when the payload type equals "Story" ignoring case, and "Special" otherwise,
   * including when the payload is null. The value is used as the channel's visible name.
   */
  public String getChannelType(NotificationPayload notification)
  {
    String channelType = "Special";
    if(notification != null && notification.getType().equalsIgnoreCase("Story"))
    {
      channelType = "Story";
    }
    return channelType;
  }




  /**
   * In the expanded layout, tapping the image opens the content and tapping the share image opens
   * the share intent. Both are new `PendingIntent`s with time-based request codes.
   */
  private RemoteViews buildBigContentView(Bitmap largeIcon, NotificationPayload notification) {
    RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
            R.layout.notification_image_layout);
    remoteViews.setImageViewBitmap(R.id.notification_big_image, largeIcon);
    remoteViews.setOnClickPendingIntent(R.id.notification_big_share_image,
            createBigShareIntent(notification));
    remoteViews.setOnClickPendingIntent(R.id.notification_big_image,
            createContentIntent(notification));
    remoteViews.setTextViewText(R.id.notifications_title, notification.getSummary());
    if (TextUtils.isEmpty(notification.getUrlHash())) {
      remoteViews.setTextViewText(R.id.notifications_timestamp,
              TimeUtils2.formatTime(System.currentTimeMillis()));
    } else {
      StoryRepository.getInstance()
              .getStoryForPage(notification.getUrlHash(), "appnotifications", null);
      remoteViews.setTextViewText(R.id.notifications_timestamp,
              TimeUtils2.formatTime(System.currentTimeMillis()));
    }

    return remoteViews;
  }

  /**
   * Starts `SplashScreenActivity` as a new task, clearing the old one. The extras depend on the
   * type: engagement (an exact match) adds the type, the label when it is not blank, and the
   * title. Story or click adds the hash, the label, the link (the same URL hash), the title and
   * the type, plus the share flag when requested. Digest (matched ignoring case) adds the app name
   * as title, with the type, period, label and link. Each call also marks a notification as
   * received in `NotificationHub`.
   */
  public Intent createIntent(NotificationPayload notification, boolean launchWithShare) {

    Intent intent = new Intent();
    intent.putExtra("notificationId", notification.getNotificationId());
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


    NotificationHub.getInstance().markNotifyReceived();
    intent.setComponent(new ComponentName(this.getBaseContext(), SplashScreenActivity.class));
      if(notification.isFln()){
        intent.putExtra("type", notification.getType());
      }
    if (!TextUtils.isEmpty(notification.getType())  && notification.getType().equals(NotificationPayload.TYPE_ENGAGEMENT)) {
      intent.putExtra("type", notification.getType());
      if (StringUtils.isNotBlank(notification.getLabel())) {
        intent.putExtra("lbl", notification.getLabel());
      }
      intent.putExtra("title", notification.getSummary());
    } else if (!TextUtils.isEmpty(notification.getType()) &&
            (notification.getType().equals(NotificationPayload.TYPE_STORY) ||
                    (notification.getType().equals(NotificationPayload.TYPE_CLICK)))) {
      intent.putExtra("hash", notification.getUrlHash());
      intent.putExtra("lbl", notification.getLabel());
      intent.putExtra("link", notification.getUrlHash());
      intent.putExtra("title", notification.getSummary());
      if (launchWithShare) {
        intent.putExtra("iSC", true);
      }
        intent.putExtra("type", notification.getType());
    } else if (!TextUtils.isEmpty(notification.getType()) &&
            (notification.getType()).equalsIgnoreCase(NotificationPayload.TYPE_DIGEST)) {
      intent.putExtra("title", notification.getAppName())
              .putExtra("type", notification.getType()).putExtra("period", notification.getPeriod())
              .putExtra("lbl", notification.getLabel()).putExtra("link", notification.getUrlHash());
    }

    return intent;
  }

  /**
   * `NotificationTask` calls this on a pool thread, so `showNotification` then runs off the
   * service's worker thread.
   */
  NotificationCallback callback = new NotificationCallback() {
    @Override public void onNotification(NotificationPayload notification) {
      showNotification(notification);
    }
  };

  @Override public void onDataChanged(List<Post> clusters) {
    if (clusters != null && !clusters.isEmpty()) {
      Post firstCluster = clusters.get(0);
    }
  }

  /**
   * For stories, it fetches the stories for the URL hash and marks the hub before showing. Digests
   * are shown directly, and other types are not shown. Any exception is printed, and the
   * notification is then not shown.
   */
  public class NotificationTask implements Runnable {

    NotificationPayload notification;
    NotificationCallback callback;

    public NotificationTask(NotificationPayload notification, NotificationCallback callback) {
      this.notification = notification;
      this.callback = callback;
    }

    @Override public void run() {
      try {
        if (notification.isStory()) {
          StoryRepository.getInstance().fetchStoriesFor(notification.getUrlHash());
          NotificationHub.getInstance().markNotifyReceived();
          callback.onNotification(notification);

        } else if (notification.isDigest()) {
          callback.onNotification(notification);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  interface NotificationCallback {
    void onNotification(NotificationPayload notification);
  }

  public Bitmap downloadBitmap(String imageUrl) throws InterruptedException, ExecutionException {
    if (TextUtils.isEmpty(imageUrl)) {
      return null;
    }
    imageUrl = imageUrl.replace("http:" , "https:").replace("small", "large");
    if(!imageUrl.startsWith("http")) {
      imageUrl = "https:"+imageUrl;
    }

    imageUrl = imageUrl.replaceAll("imh.media.example" ,"img.media.example");

    Future<Bitmap> future = com.pelneto.images.GlideApi.getRequestManager(getApplicationContext()).asBitmap().load(imageUrl).submit();
    Bitmap bitmap = future.get();
    return bitmap;

  }

  /**
   * Every notification uses the same small status-bar icon, whatever its payload.
   */
  private int getIconResource(NotificationPayload notification) {

    return R.drawable.ic_stat_notifications;
  }

}
