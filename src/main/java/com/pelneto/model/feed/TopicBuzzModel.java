/*
 * Builds and fetches the buzz feed for a topic, paging by post timestamps taken from the held
 * feed. getFeed loads page 1 from the network only when the held feed is empty and appends the
 * result. refreshFeed does nothing. Both overloads without a page ask for page 1, and no skipPosts
 * or checksum is sent.
 */
package com.pelneto.model.feed;

import android.net.Uri;

import com.pelneto.api.URLPatterns;
import com.pelneto.data.PelnetoFeed;
import com.pelneto.data.PelnetoPost;
import com.pelneto.cards.SettingsModel;

public class TopicBuzzModel extends FeedModel {

    public TopicBuzzModel(FeedProperties properties) {
        super(properties);
    }

    @Override
    public String getFeedUrl() {
        return getFeedUrl(1);
    }

    @Override
    public String getFeedUrl(boolean skipPosts) {
        return getFeedUrl(1);
    }

    public String getFeedUrl(int page) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(URLPatterns.SCHEMA)
                .authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("feed")
                .appendQueryParameter("pageType", "topicbuzz")
                .appendQueryParameter("topicId", getFeedProperties().getTopicId())
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getPostsForPage()))
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountry())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage());

        // page 0 asks for posts newer than the first one, later pages for posts older than the last one
        if (page == 0) {
            // The first post of page 1 supplies endtime. When there are no posts yet, the
            // parameter is left out and the request is a plain page 0.
            PelnetoPost firstPost = feed.getFirstPost(page + 1);
            if (firstPost != null) {
                builder.appendQueryParameter("endtime", String.valueOf(firstPost.getTimeStamp()));
            }
        } else if (page > 1) {
            // For example, page 3 uses the last post of page 2 as starttime, while page 1 sends no
            // time bound.
            PelnetoPost lastPost = feed.getLastPost(page - 1);
            if (lastPost != null) {
                builder.appendQueryParameter("starttime", String.valueOf(lastPost.getTimeStamp()));
            }
        }

        return builder.build().toString();
    }

    @Override
    public PelnetoFeed getFeed() {
        // feed must already exist on the fetch path, because the network result is appended to it
        // rather than assigned.
        if (feed != null && !feed.isEmpty()) {
            return feed;
        } else {
            String feedUrl = getFeedUrl();
            PelnetoFeed newFeed = getFeedFromNetwork(feedUrl);

            // Posts and hashes are appended in two separate calls, each in the order the network
            // returned them.
            feed.appendPelnetoPosts(newFeed.getPelnetoPosts());
            feed.appendHashes(newFeed.getHashList());

            return feed;
        }
    }

    @Override
    public void refreshFeed() {
        ;
    }
}
