/*
 * Thin static entry points, each building the target screen's intent or item and starting it from
 * the given activity. Screens started for a result report back to that activity's onActivityResult
 * under the target's request code.
 */
package com.pelneto.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelneto.activities.ExternalActivity;
import com.pelneto.activities.FeedbackActivity;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.SourceActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.TopicsSourcesTabbedActivity;
import com.pelneto.activities.VideoViewActivity;
import com.pelneto.cards.AppFlavor;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.FeedItem;
import com.pelneto.promo.PromptManager;

/**
 * Opens the app's screens for the web page bridge, the prompts and onboarding.
 */
public class ActivityLauncher {

    public static void openHome(Activity activity, boolean fromNotification, boolean fromFln, boolean fromDigest,
                                boolean hasTabPosition, int tabPosition, boolean forceAppUpdate, boolean isNewUser) {
        HomeActivity.startHomeWithTab(activity, fromNotification, fromFln, fromDigest, hasTabPosition, tabPosition,
                forceAppUpdate, isNewUser);
    }

    /**
     * Shows url in the in-app web screen under title; source names the page that asked for it.
     */
    public static void openWeb(Activity activity, String url, String title, String source) {
        // Opened for a result, so the caller's onActivityResult hears when the web screen closes.
        ExternalActivity.startForResult(activity, url, title, true);
    }

    /**
     * Opens the story storyId on its page of kind index (TextWebRelBuzzActivity.PAGE_*, -1 for
     * its text); show360 also offers its related stories.
     */
    public static void openTextWebRelBuzz(Activity activity, String storyId, int index, boolean show360) {
        TextWebRelBuzzActivity.startStoryPlain(activity, storyId, index, show360);
    }

    /** Plays the video at url, or the one of the stored story storyId. */
    public static void openVideo(Activity activity, String url, String storyId) {
        // lang is null here, so the player gets no language. The result comes back under
        // VideoViewActivity.REQUEST_CODE, 9000.
        VideoViewActivity.start(activity, url, storyId, null);
    }

    /**
     * Opens the feed of the topic topicId, followable, as a page of pageType ("topic" when null);
     * index is the topic's place on the page that named it, which the topic screen doesn't use.
     */
    public static void openTopic(Activity activity, String topicId, int index, String pageType) {
        // A BaseFeedItem carrying only the id stands for the topic; every other field keeps its
        // default.
        BaseFeedItem topic = new BaseFeedItem();
        topic.setId(topicId);
        // For example, a null pageType opens the topic as "topic", while "category" passes through
        // as given.
        TopicActivity.start(activity, topic, true, pageType == null ? "topic" : pageType);
    }

    /** Opens the feed of the source sourceId; source names the page that asked for it. */
    public static void openSource(Activity activity, String sourceId, boolean showFollow, String source) {
        // The FeedItem carries only the feed id; showFollow is passed on unchanged.
        FeedItem item = new FeedItem();
        item.setFeedId(sourceId);
        SourceActivity.start(activity, item, showFollow);
    }

    /**
     * Opens the topics and sources to add to one's interests on the page tabPosition, in the
     * language language (the user's when null), for the result 2578.
     */
    public static void openTopicsSources(Activity activity, int tabPosition, String language) {
        Intent intent = new Intent(activity, TopicsSourcesTabbedActivity.class);
        // Both origin flags are false, so the screen is opened from neither a source nor a group.
        intent.putExtra("isFromSource", false);
        intent.putExtra("isFromGroup", false);
        intent.putExtra("tabPosition", tabPosition);
        // A null language still puts the key, with a null value.
        intent.putExtra("lang", language);
        activity.startActivityForResult(intent, 2578);
    }

    /** Hands url to the browser. */
    public static void openUrl(Activity activity, String url) {
        // The system picks the app that handles the url; no in-app screen is involved.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the app's listing in the store of this build's flavor. */
    public static void openPlayStore(Activity activity) {
        // Goes through openUrl, so the market url leaves the app like any other link.
        openUrl(activity, AppFlavor.getInstance().getMarketUrl());
    }

    public static void openLanguageFeedback(Activity activity, boolean fromSettings) {
        // Pure pass-through; fromSettings reaches FeedbackActivity unchanged.
        FeedbackActivity.start(activity, fromSettings);
    }

    /** Asks the store whether a newer version of the app is out, and offers it. */
    public static void checkForUpdates(Activity activity) {
        // The update prompt comes from the shared PromptManager for this activity, which does the
        // check itself.
        PromptManager.getInstance(activity).getUpdatePrompt().checkForUpdate();
    }
}
