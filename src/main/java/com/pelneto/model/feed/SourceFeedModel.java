/*
 * Builds the request URL for the feed of a single source, adding the page, language, page size,
 * the held feed's checksum and the settings country. Both overloads without a page ask for page 1,
 * and skipPosts is always sent as true, whatever flag is passed.
 */
package com.pelneto.model.feed;

import android.net.Uri;

import com.pelneto.api.URLPatterns;
import com.pelneto.cards.SettingsModel;

public class SourceFeedModel extends FeedModel {

    public SourceFeedModel(FeedProperties properties) {
        super(properties);
    }

    @Override
    public String getFeedUrl() {
        return getFeedUrl(1);
    }

    @Override
    public String getFeedUrl(boolean skipPosts) {
        return getFeedUrl();
    }

    public String getFeedUrl(int page) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(URLPatterns.SCHEMA)
                .authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("feed")
                .appendQueryParameter("pageType", "source")
                .appendQueryParameter("sourceId", getFeedProperties().getTopicId())
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage())
                .appendQueryParameter("feedItemCount", Integer.toString(getPostsForPage()))
                .appendQueryParameter("checksum", feed.getChecksum())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountry())
                .appendQueryParameter("skipPosts", "true");

        return builder.build().toString();
    }

}
