/*
 * Builds the request URL for the home feed from the current settings country and language.
 * FeedModel uses getFeedUrl() on first load and getFeedUrl(boolean) on refresh, and both give page
 * 1 with skipPosts=true.
 */
package com.pelneto.model.feed;

import android.net.Uri;

import com.pelneto.api.URLPatterns;
import com.pelneto.cards.SettingsModel;

public class HomeFeedModel extends FeedModel {

    public HomeFeedModel(FeedProperties feedProperties) {
        super(feedProperties);
    }

    @Override
    public String getFeedUrl() {
        return getFeedUrl(1);
    }

    /**
     * The flag is ignored.
     */
    @Override
    public String getFeedUrl(boolean skipPosts) {
        return getFeedUrl();
    }

    public String getFeedUrl(int page) {
        Uri.Builder builder = new Uri.Builder();
        // geo comes from the settings country, while FeedProperties.getKey builds the home key
        // from the properties' geo field. For page 2 the query holds page=2 and feedItemCount=10.
        String url = builder.scheme(URLPatterns.SCHEMA)
                .authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("feed")
                .appendQueryParameter("pageType", FeedProperties.HOME_FEED)
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountry())
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getPostsForPage()))
                .appendQueryParameter("checksum", feed.getChecksum())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage())
                .appendQueryParameter("skipPosts", "true")
                .build()
                .toString();
        return url;
    }
}
