/*
 * Works in one of two modes fixed by the constructor: feed mode asks a FeedSource for a PostPage,
 * and tile mode reads topic tiles. A non-null tiles field selects tile mode in both doInBackground
 * and onPostExecute. forRequest maps a request's type string to the FeedSource that callers pass
 * to the feed constructor. In tile mode the returned page is always null, and the tile list
 * travels from the background thread to onPostExecute through the items field.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.TopicTiles2;
import com.pelneto.data.PostPage;
import com.pelneto.feed.AppNotificationsFeed;
import com.pelneto.feed.AuthorHashesFeed;
import com.pelneto.feed.EforyouFeed;
import com.pelneto.feed.FavouriteFeed;
import com.pelneto.feed.FeedRequest;
import com.pelneto.feed.FeedSource;
import com.pelneto.feed.FollowingFeed;
import com.pelneto.feed.ForYouFeed;
import com.pelneto.feed.LikedStoriesFeed;
import com.pelneto.feed.MagazineFeed;
import com.pelneto.feed.Mz360Feed;
import com.pelneto.feed.SharedWithMzFeed;
import com.pelneto.feed.SourceFeedRequest;
import com.pelneto.feed.SourceRelatedStoriesRequest;
import com.pelneto.feed.StoryBuzzRequest;
import com.pelneto.feed.TopVideosRequest;
import com.pelneto.feed.TopicBuzzFeed;
import com.pelneto.feed.TopicBuzzRequest;
import com.pelneto.feed.TopicFeedRequest;
import com.pelneto.feed.TopicVideosRequest;
import com.pelneto.feed.VzcacheFeed;
import com.pelneto.tasks.AccountActions.ItemsListener;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a feed page off the main thread and hands it to the feed screen (FeedListener2): the feed
 * source loads its page from memory, the store or the backend, or with refresh asks the backend
 * again; a page that came without its posts gets its first posts from the story store. Built with
 * a TopicTiles2 it loads the topic tiles instead (mode 0 from the backend, otherwise the kept ones)
 * and shows them on the list listener.
 */
public class FeedFetchTask extends AsyncTask<String, Integer, PostPage> {

    /**
     * These are the feed-mode fields; they stay null or false when the task is built for tiles.
     */
    private FeedListener2 listener;
    private boolean refresh;
    private FeedSource source;

    /**
     * These are the tile-mode fields; a non-null tiles also switches the task into tile mode.
     */
    private TopicTiles2 tiles;
    private ItemsListener itemsListener;
    private int mode;
    /**
     * items is written in doInBackground and read in onPostExecute. AsyncTask runs the two in that
     * order, so the list is complete when it is shown.
     */
    private List<Object> items;

    public FeedFetchTask(FeedListener2 listener, boolean refresh, FeedSource source) {
        this.listener = listener;
        this.refresh = refresh;
        this.source = source;
    }

    public FeedFetchTask(TopicTiles2 tiles, ItemsListener listener, int mode) {
        this.tiles = tiles;
        this.itemsListener = listener;
        this.mode = mode;
    }

    /** The feed source that serves the request's type (the topic feed for topic-like types). */
    public static FeedSource forRequest(FeedRequest request) {
        // Type strings match exactly and by case, so "Eforyou" and "foryou" are different feeds.
        // Several strings share one source; for example, foryou and sforyou both give ForYouFeed.
        // Any unlisted type, including a misspelled one, falls to TopicFeedRequest rather than
        // failing. A null type throws NullPointerException from the switch.
        switch (request.getType()) {
            case "foryou":
            case "sforyou":
                return new ForYouFeed(request);
            case "Eforyou":
                return new EforyouFeed(request);
            case "appnotifications":
                return new AppNotificationsFeed(request);
            case "news360":
            case "Video360":
            case "photo360":
                return new VzcacheFeed(request);
            case "topvideos":
                return new TopVideosRequest(request);
            case "topicvideos":
                return new TopicVideosRequest(request);
            case "nativebuzz":
            case "celebforyou":
                return new TopicBuzzFeed(request);
            case "topicbuzz":
                return new TopicBuzzRequest(request);
            case "storybuzz":
                return new StoryBuzzRequest(request);
            case "followingmzfeed":
                return new FollowingFeed(request);
            case "sharedwithmz":
                return new SharedWithMzFeed(request);
            case "mzP":
                return new MagazineFeed(request);
            case "mz360P":
                return new Mz360Feed(request);
            case "favourite":
                return new FavouriteFeed(request);
            case "likedstories":
                return new LikedStoriesFeed(request);
            case "published":
                return new AuthorHashesFeed(request);
            case "sourcerelatedstories":
                return new SourceRelatedStoriesRequest(request);
            case "source":
                return new SourceFeedRequest(request);
            default:
                return new TopicFeedRequest(request);
        }
    }

    @Override
    protected PostPage doInBackground(String... params) {
        if (tiles != null) {
            // Only mode 0 calls fetchTopics(0); the tiles are copied in every mode.
            if (mode == 0) {
                tiles.fetchTopics(0);
            }
            // A new list is made, so the listener holds its own list rather than the one
            // getTopicsWithTrends returned.
            items = new ArrayList<Object>(tiles.getTopicsWithTrends());
            return null;
        }
        PostPage page;
        // On refresh, the source is told to refresh and its current page is read; otherwise
        // loadFeed decides where the page comes from.
        if (refresh) {
            source.refresh();
            page = source.getPage();
        } else {
            page = source.loadFeed();
        }
        // A non-empty page that arrived without posts gets its first pageSize posts loaded here,
        // so that loading happens off the main thread.
        if (page != null && !page.isEmpty() && ListUtils.isEmpty(page.getPosts())) {
            page.setPosts(page.loadPosts(null, page.pageSize));
        }
        return page;
    }

    @Override
    protected void onPostExecute(PostPage page) {
        // Tile mode returns before the feed listener is reached; that listener is null in tile
        // mode anyway.
        if (tiles != null) {
            if (itemsListener != null) itemsListener.showItems(items);
            return;
        }
        // page may be null when the source found nothing, and it is passed on with the refresh
        // flag as given.
        if (listener != null) listener.onFeedLoaded(page, refresh);
    }
}
