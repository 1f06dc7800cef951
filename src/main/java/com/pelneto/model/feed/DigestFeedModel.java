/*
 * Builds the request URL for the digest feed. FeedModel calls getFeedUrl() when it first loads
 * from the network and getFeedUrl(boolean) when it refreshes. Both give page 1, and the country
 * and language come from the current settings, not from the feed properties.
 */
package com.pelneto.model.feed;

import android.net.Uri;

import com.pelneto.api.URLPatterns;
import com.pelneto.cards.SettingsModel;

/**
 * This is Digest Feed Model class
 * this class is used to get the feed URL
 * This model is used for Digest page
 */

public class DigestFeedModel extends FeedModel {


    public DigestFeedModel(FeedProperties feedProperties) {
        super(feedProperties);
    }

    @Override
    public String getFeedUrl() {
        return getFeedUrl(1);
    }

    /**
     * The flag is ignored, so refreshFeed(false) still requests skipPosts=true.
     */
    @Override
    public String getFeedUrl(boolean skipPosts) {
        return getFeedUrl();
    }

    public String getFeedUrl(int page) {
        Uri.Builder builder = new Uri.Builder();

        // feedItemCount is FeedModel's posts-per-page value, 10, so page 1 gives
        // page=1&feedItemCount=10. The checksum is the current feed's, and getFeedFromNetwork
        // keeps the existing feed when the reply is 304.
        String url = builder.scheme(URLPatterns.SCHEMA)
                .authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("feed")
                .appendQueryParameter("pageType", FeedProperties.PELNETO_DIGEST)
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getPostsForPage()))
                .appendQueryParameter("checksum", feed.getChecksum())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountry())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage())
                .appendQueryParameter("skipPosts", "true")
                .build()
                .toString();
        return url;
    }
}
