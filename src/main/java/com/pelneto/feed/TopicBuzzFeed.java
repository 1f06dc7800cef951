/*
 * Builds the request URL for a topic's native buzz page on the v3 buzz endpoint, and buildUrl and
 * getFeedUrl both ask for page 1.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;

public  class TopicBuzzFeed extends FeedSource {

    public TopicBuzzFeed(FeedRequest request) {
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
     * The topic id is the request's param and langEdition is the request's user key; unlike the
     * feed endpoints, it sends no checksum or vzposts flag.
     */
    public String buildPageUrl(int page) {
        Uri.Builder uriBuilder = AppUtils.newCommonUriBuilder();
        uriBuilder
                .appendPath("api").appendPath("v3").appendPath("buzz")
                .appendQueryParameter("pageType", "nativebuzz")
                .appendQueryParameter("topicId", getRequest().getParam())
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountryName())
                .appendQueryParameter("langEdition", getRequest().getUserKey())
        ;
        return uriBuilder.build().toString();
    }


}
