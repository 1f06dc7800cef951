/*
 * Builds the request URL for the sharedwithmz feed page type on top of FeedSource. buildUrl and
 * getFeedUrl both return the page-1 URL, so callers never reach a later page through them.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;

public  class SharedWithMzFeed extends FeedSource {
    public SharedWithMzFeed(FeedRequest request) {
        super(request);
    }

    @Override
    public String buildUrl(long endTime) {
        return getFeedUrl();
    }

    @Override
    public String getFeedUrl() {
        return buildPageUrl(1);
    }

    /**
     * The query shape matches the notifications feed: page, item count, the current cursor as
     * checksum, and the settings' country name and code.
     */
    public String buildPageUrl(int page) {
        Uri.Builder uriBuilder = AppUtils.newCommonUriBuilder();
        uriBuilder
                .appendPath("api").appendPath("v3").appendPath("feed")
                .appendQueryParameter("pageType", "sharedwithmz")
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
                .appendQueryParameter("checksum", feed.getCursor())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountryName())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getCountryCode())
                .appendQueryParameter("vzposts", "true")

        ;
        return uriBuilder.build().toString();
    }
}
