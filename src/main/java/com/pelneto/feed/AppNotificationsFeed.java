/*
 * Builds the request URL for the app-notifications feed page type on top of FeedSource. Both
 * buildUrl and getFeedUrl return the page-1 URL, so the end time passed to buildUrl has no effect
 * on the result.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;

public  class AppNotificationsFeed extends FeedSource {
    public AppNotificationsFeed(FeedRequest request) {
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
    public String buildPageUrl(int page) {
        Uri.Builder uriBuilder = AppUtils.newCommonUriBuilder();
        // The checksum parameter carries the current feed's cursor, while geo and langEdition come
        // from the shared settings' country name and country code.
        uriBuilder
                .appendPath("api").appendPath("v3")
                .appendPath("feed")
                .appendQueryParameter("pageType", "appnotifications")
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
