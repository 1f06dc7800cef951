/*
 * Builds the request URL for top stories of a region, taking the region from the properties rather
 * than the settings country. Of the feeds in this package, it alone passes the caller's skipPosts
 * flag through. The plain overload asks for page 1 with skipPosts true.
 */
package com.pelneto.model.feed;

import android.net.Uri;

import com.pelneto.api.URLPatterns;
import com.pelneto.cards.SettingsModel;

public class TopStoriesFeedModel extends FeedModel {

    public TopStoriesFeedModel(FeedProperties properties) {
        super(properties);
    }

    @Override
    public String getFeedUrl() {
        return getFeedUrl(1, true);
    }

    @Override
    public String getFeedUrl(boolean skipPosts) {
        return getFeedUrl(1, skipPosts);
    }

    public String getFeedUrl(int page, boolean skipPosts) {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(URLPatterns.SCHEMA)
                .authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("feed")
                .appendQueryParameter("pageType", "geotopstories")
                .appendQueryParameter("geo", getFeedProperties().getGeo())
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getPostsForPage()))
                .appendQueryParameter("checksum", feed.getChecksum())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage())
                .appendQueryParameter("skipPosts", String.valueOf(skipPosts));

        return builder.build().toString();
    }
}
