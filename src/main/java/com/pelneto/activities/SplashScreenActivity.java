package com.pelneto.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneto.activities.ui.ActivityNavigator;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.analytics.DeepLinkCallback;
import com.pelneto.analytics.DeepLinkHandler;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.notifications.NotificationPayload;
import com.pelneto.util.AppPreferences;

/**
 * The launcher, also opened by every notification and by the web sign-in/sign-out calls. It lets
 * DeepLinkHandler apply a dynamic link's parameters, then opens onboarding on a first run, the
 * screen a notification names, or home, and finishes.
 */
public class SplashScreenActivity extends AppCompatActivity implements DeepLinkCallback {

    /**
     * Restarts the app from the splash screen in a fresh task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLinkHandler.handleDynamicLink(this, this);
    }

    /**
     * A first run (no guided tour yet, no language chosen) goes to onboarding: the language tiles,
     * or straight on to home (board type 1) when a dynamic link has already set the language.
     * The screen a link names then opens on top (ActivityNavigator.openAppLink): on a first run the
     * link DeepLinkHandler kept ("deeplink"), otherwise the app link the launch carries.
     */
    @Override
    public void onDeepLinkResult(boolean linked) {
        AppPreferences prefs = AppPreferences.getInstance();
        String type = getIntent().getStringExtra("type");
        if (prefs.isFirstLaunch() && !prefs.getBooleanFlag("lgS"))
            OnBoardActivity.start(this, prefs.getBoolean("showLanguageScreen", true) ? 0 : 1);
        else if (type == null)
            HomeActivity.startHome(this, false, false, false, null, false, false);
        else
            openNotification(getIntent(), type);
        String link = linked && prefs.isFirstLaunch() ? prefs.getString("deeplink") : getIntent().getDataString();
        if (type == null && !TextUtils.isEmpty(link))
            ActivityNavigator.openAppLink(this, Uri.parse(link));
        finish();
    }

    /**
     * Home opens under the notification's own screen: a story opens in NotificationActivity with
     * the notification's extras, a topic one in its feed, a magazine one in the magazine, a web
     * notification in ExternalActivity. Digest and first-launch notifications open home on its
     * first tab, social ones on the profile tab.
     */
    private void openNotification(Intent launch, String type) {
        String hash = launch.getStringExtra("hash");
        String typeId = launch.hasExtra("topicId") ? launch.getStringExtra("topicId") : launch.getStringExtra("mID");
        Analytics.getInstance().logEvent(AnalyticsEvents.buildNotificationOpenedByTypeParams(typeId, hash, type,
                launch.getStringExtra("period"), launch.getStringExtra("lbl")));

        Intent home = HomeActivity.createIntent(this, true,
                type.equalsIgnoreCase(NotificationPayload.TYPE_FLN),
                type.equalsIgnoreCase(NotificationPayload.TYPE_DIGEST), type,
                type.equalsIgnoreCase(NotificationPayload.TYPE_APP_UPT), false);
        if (type.equalsIgnoreCase(NotificationPayload.TYPE_STORY) || type.equalsIgnoreCase(NotificationPayload.TYPE_CLICK)) {
            Intent story = new Intent(this, NotificationActivity.class).putExtras(launch).putExtra("urlHash", hash);
            startActivities(new Intent[]{home, story});
        } else if (type.equalsIgnoreCase(NotificationPayload.TYPE_TOPIC)) {
            BaseFeedItem topic = new BaseFeedItem();
            topic.setId(launch.getStringExtra("topicId"));
            topic.setName(launch.getStringExtra("topicName"));
            startActivities(new Intent[]{home, TopicActivity.createIntent(this, topic, true, "topic", false, 0, true, null)});
        } else if (type.equalsIgnoreCase(NotificationPayload.TYPE_MAGAZINE)) {
            startActivities(new Intent[]{home,
                    new Intent(this, MagazineDetailActivity.class).putExtra("mID", launch.getStringExtra("mID"))});
        } else if (type.equalsIgnoreCase(NotificationPayload.TYPE_WEB)) {
            startActivities(new Intent[]{home,
                    ExternalActivity.createIntent(this, launch.getStringExtra("wU"), launch.getStringExtra("wT"), true)});
        } else {
            startActivity(home);
        }
    }
}
