/*
 * Fetches a buzz feed for one story, keyed by the story's URL hash, without a checksum or
 * skipPosts parameter. getFeed goes to the network on every call and stores nothing, and
 * refreshFeed does nothing, so no copy is kept here.
 */
package com.pelneto.model.feed;

import android.net.Uri;

import com.pelneto.api.URLPatterns;
import com.pelneto.data.PelnetoFeed;
import com.pelneto.cards.SettingsModel;

public class StoryBuzzModel extends FeedModel {

    public StoryBuzzModel(FeedProperties properties) {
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

    /**
     * No checksum is sent, so building this URL never reads feed.
     */
    public String getFeedUrl(int page) {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(URLPatterns.SCHEMA)
                .authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("feed")
                .appendQueryParameter("pageType", "storybuzz")
                .appendQueryParameter("link", getFeedProperties().getURLHash())
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getPostsForPage()))
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountry())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage());

        return builder.build().toString();
    }

    /**
     * Each call builds the page 1 URL and returns the network result directly, leaving the
     * inherited feed untouched.
     */
    @Override
    public PelnetoFeed getFeed() {
        String feedUrl = getFeedUrl();
        return getFeedFromNetwork(feedUrl);
    }

    @Override
    public void refreshFeed() {
        ;
    }
}
