package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;

import com.pelneto.data.FeedItem;
import com.pelneto.data.PelnetoSource;

/**
 * A source's feed: the topic screen with page type "source", whose follow action follows the
 * source.
 */
public class SourceActivity extends TopicActivity {

    public static void start(Activity activity, FeedItem source, boolean showFollow) {
        activity.startActivity(createIntent(activity, source, showFollow, "source"));
    }

    /** An older screen's source, for the result code 7999, as the topic screen. */
    public static void startActivityForResult(Activity activity, PelnetoSource source, boolean showFollow, String pageType) {
        FeedItem item = new FeedItem();
        item.setFeedId(source.getSourceId());
        item.setFeedTitle(source.getSourceName());
        activity.startActivityForResult(createIntent(activity, item, showFollow, pageType), 7999);
    }

    private static Intent createIntent(Activity activity, FeedItem source, boolean showFollow, String pageType) {
        Intent intent = TopicActivity.createIntent(activity, source, showFollow, pageType, false, 7999, false, null);
        intent.setClass(activity, SourceActivity.class);
        intent.putExtra("isSource", true);
        return intent;
    }
}
