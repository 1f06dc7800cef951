/*
 * Builds the request URL for an edition feed, identified by the topic id and language edition held
 * in its FeedProperties. FeedModel calls getFeedUrl() on first load and getFeedUrl(boolean) on
 * refresh, and both produce page 1 with skipPosts=true.
 */
package com.pelneto.model.feed;

import android.net.Uri;

import com.pelneto.api.URLPatterns;

public class EditionFeedModel extends FeedModel {
    public EditionFeedModel(FeedProperties feedProperties) {
        super(feedProperties);
    }

    @Override
    public String getFeedUrl() {
        return getFeedUrl(1);
    }

    /**
     * skipPosts is ignored, so refreshFeed(false) still sends skipPosts=true.
     */
    @Override
    public String getFeedUrl(boolean skipPosts) {
        return getFeedUrl();
    }

    public String getFeedUrl(int page) {
        Uri.Builder builder = new Uri.Builder();

        // Unlike the home and digest models, topic and language come from the feed properties
        // rather than the settings.
        String url = builder.scheme(URLPatterns.SCHEMA)
                .authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("feed")
                .appendQueryParameter("pageType", "edition")
                .appendQueryParameter("topicId", getFeedProperties().getTopicId())
                .appendQueryParameter("langEdition", getFeedProperties().getLangEdition())
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getPostsForPage()))
                .appendQueryParameter("checksum", feed.getChecksum())
                .appendQueryParameter("skipPosts", "true")
                .build()
                .toString();
        return url;
    }
}
