/*
 * Builds the v3 vzcache feed URL for the 360 page types, with buildUrl and getFeedUrl both asking
 * for page 1.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;

public  class VzcacheFeed extends FeedSource {
    public VzcacheFeed(FeedRequest request) {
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
     * pageType defaults to news360 and becomes Video360 or photo360 only on an exact,
     * case-sensitive match of the request type; any other type, such as video360, falls back to
     * news360.
     */
    public String buildPageUrl(int page) {
        String pageType = "news360";
        if(getRequest().getType().equals("news360"))
        {
            pageType = "news360";
        }
        else if(getRequest().getType().equals("Video360")){
            pageType = "Video360";
        }
        else if(getRequest().getType().equals("photo360")){
            pageType = "photo360";
        }

        Uri.Builder uriBuilder = AppUtils.newCommonUriBuilder();
        // link carries the request's count value, and langEdition carries the request's user key
        // rather than a settings value.
        uriBuilder
                .appendPath("api").appendPath("v3").appendPath("vzcache")
                .appendPath("feed")
                .appendQueryParameter("pageType", pageType)
                .appendQueryParameter("link", getRequest().getCount())
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
                .appendQueryParameter("checksum", feed.getCursor())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountryName())
                .appendQueryParameter("langEdition", getRequest().getUserKey())
                .appendQueryParameter("vzposts", "true")
        ;
        return uriBuilder.build().toString();
    }
}
