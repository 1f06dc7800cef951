/*
 * Builds the request URL for edition top stories from the geo and language edition in its
 * FeedProperties. Unlike the digest, edition, home and personal models, its skipPosts argument
 * reaches the query, so refreshFeed(false) can request skipPosts=false while getFeedUrl() defaults
 * to true.
 */
package com.pelneto.model.feed;

import android.net.Uri;

import com.pelneto.api.URLPatterns;

public class EditionTopStoriesFeedModel extends FeedModel {
    public EditionTopStoriesFeedModel(FeedProperties feedProperties) {
        super(feedProperties);
    }

    @Override
    public String getFeedUrl() {
        return getFeedUrl(1, true);
    }

    @Override
    public String getFeedUrl(boolean skipPosts) {
        return getFeedUrl(1, skipPosts);
    }

    /**
     * String.valueOf turns skipPosts into "true" or "false", and page is written in decimal, so
     * page 2 gives page=2.
     */
    public String getFeedUrl(int page, boolean skipPosts) {
        Uri.Builder builder = new Uri.Builder();
        String url = builder.scheme(URLPatterns.SCHEMA)
                .authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("feed")
                .appendQueryParameter("pageType", "editiontopstories")
                .appendQueryParameter("geo", getFeedProperties().getGeo())
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("langEdition", getFeedProperties().getLangEdition())
                .appendQueryParameter("feedItemCount", Integer.toString(getPostsForPage()))
                .appendQueryParameter("checksum", feed.getChecksum())
                .appendQueryParameter("skipPosts", String.valueOf(skipPosts))
                .build()
                .toString();
        return url;
    }
}
