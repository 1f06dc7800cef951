/*
 * Builds the request URL for a related-items feed keyed by the story's URL hash, adding the page
 * size, the held feed's checksum and the user's country and language from the settings. Both
 * overloads without a page ask for page 1, and skipPosts is always sent as false, whatever flag is
 * passed.
 */
package com.pelneto.model.feed;

import android.net.Uri;

import com.pelneto.api.URLPatterns;
import com.pelneto.cards.SettingsModel;

public class RelatedFeedModel extends FeedModel {

    public RelatedFeedModel(FeedProperties properties) {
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
        // Any page type other than the three checked values falls back to the initial value.
        // getPageType must not return null, since equals is called on it.
        String buildPageType = "news360";
        if (getFeedProperties().getPageType().equals("news360"))
            buildPageType = "news360";
        else if (getFeedProperties().getPageType().equals("Video360"))
            buildPageType = "Video360";
        else if (getFeedProperties().getPageType().equals("photo360"))
            buildPageType = "photo360";

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(URLPatterns.SCHEMA)
                .authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("feed")
                .appendQueryParameter("pageType", buildPageType)
                .appendQueryParameter("link", getFeedProperties().getURLHash())
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getPostsForPage()))
                .appendQueryParameter("checksum", feed.getChecksum())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountry())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage())
                .appendQueryParameter("skipPosts", "false");

        return builder.build().toString();
    }
}
