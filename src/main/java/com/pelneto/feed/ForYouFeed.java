/*
 * Builds the request URLs for the foryou feed page type and sets a five-minute expiry.
 * buildPageUrl asks for a numbered page, while buildUrl asks for posts relative to an end time
 * passed as lvt, with skipPosts set.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;

public  class ForYouFeed extends FeedSource {

    public ForYouFeed(FeedRequest request) {
        super(request);
    }

    public String buildPageUrl(int page) {
        String pageType = "foryou";
        Uri.Builder uriBuilder = AppUtils.newCommonUriBuilder();
        // langEdition carries the state name or none from settings, not the country code that most
        // sibling feeds send.
        uriBuilder
                .appendPath("api").appendPath("v3")
                .appendPath("feed")
                .appendQueryParameter("pageType", pageType)
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
                .appendQueryParameter("checksum", feed.getCursor())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountryName())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getStateNameOrNone())
                .appendQueryParameter("vzposts", "true")
        ;
        return uriBuilder.build().toString();
    }

    @Override
    public String getFeedUrl() {
        return buildPageUrl(1);
    }

    /**
     * A last fetch time of 0 means never fetched and is not expired; otherwise the limit is
     * 5*60*1000 = 300000 ms, so a fetch 4 minutes ago gives false and one 6 minutes ago gives
     * true.
     */
    @Override
    public boolean isExpired() {
        long lastfetchtime = System.currentTimeMillis() - getLastFetchTime();
        if (getLastFetchTime() == 0)
            return false;

        if (lastfetchtime >= 5*60*1000)
            return true;

        return false;
    }

    /**
     * No page parameter is sent; the end time goes out as lvt alongside the current item count.
     */
    @Override
    public String buildUrl(long endTime) {

        Uri.Builder uriBuilder = AppUtils.newCommonUriBuilder();
        uriBuilder
                .appendPath("api").appendPath("v3")
                .appendPath("feed")
                .appendQueryParameter("pageType", "foryou")
                .appendQueryParameter("lvt", Long.toString(endTime))
                .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
                .appendQueryParameter("checksum", feed.getCursor())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountryName())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getStateNameOrNone())
                .appendQueryParameter("vzposts", "true")
                .appendQueryParameter("skipPosts", "true");
        ;
        return uriBuilder.build().toString();
    }
}
