/*
 * Builds the request URLs for the following feed, while loading and caching come from FeedSource.
 * Both URL methods ask for page 1.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;

public class FollowingFeed extends FeedSource {


    public FollowingFeed(FeedRequest request) {
        super(request);
    }

    /**
     * The checksum argument is ignored; the URL carries the current page's cursor instead.
     */
    @Override
    public String buildUrl(long checksum) {
        return getFeedUrl();
    }

    @Override
    public String getFeedUrl() {
        return buildPageUrl(1);
    }

    /**
     * The current page's cursor is sent as checksum, and the country name and country code go out
     * as geo and langEdition. feedItemCount is FeedSource's fixed 30.
     */
    public String buildPageUrl(int pageNo) {
        Uri.Builder builder = AppUtils.newCommonUriBuilder();
        builder.appendPath("api").appendPath("v3")
                .appendPath("feed")
                .appendQueryParameter("pageType", "followingmzfeed")
                .appendQueryParameter("page", Integer.toString(pageNo))
                .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
                .appendQueryParameter("checksum", feed.getCursor())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountryName())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getCountryCode())
                .appendQueryParameter("vzposts", "true");

        return builder.build().toString();
    }
}
