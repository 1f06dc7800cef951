/*
 * Groups the callbacks that the tasks in this package take, so a screen can implement them as
 * AccountActions members. The nested copies of top-level listeners add nothing of their own. The
 * nested ones with default methods chain their calls, so a screen overrides only the last link of
 * a chain. The tasks here call these from onPreExecute or onPostExecute, so on the main thread.
 */
package com.pelneto.tasks;

import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Post;

import java.util.List;

/**
 * The callback types of the account, feed and follow tasks. Those that also stand as top-level
 * types in this package are the same type: the nested one extends the top-level one, except
 * BuzzLoadListener, whose tasks take the nested type.
 */
public interface AccountActions
{
    /**
     * An empty extension: a type that implements this nested interface is also accepted wherever
     * the top-level FeedListener is.
     */
    interface FeedListener extends com.pelneto.tasks.FeedListener { }

    interface FeedListener2 extends com.pelneto.tasks.FeedListener2 { }

    interface FeedResultListener extends com.pelneto.tasks.FeedResultListener { }

    interface MagazineListener extends com.pelneto.tasks.MagazineListener { }

    interface ResponseCallback extends com.pelneto.tasks.ResponseCallback { }

    interface ProgressCallback extends com.pelneto.tasks.ProgressCallback { }

    /** Receives loaded buzz posts; every way they arrive ends in onStoriesLoaded. */
    interface BuzzLoadListener
    {
        /**
         * onPostsLoaded calls onLoaded, which calls onStoriesLoaded, so a listener that overrides
         * only onStoriesLoaded gets the posts whichever entry is called. Overriding a middle link
         * cuts the chain there. BuzzFetchTask calls onLoaded.
         */
        default void onPostsLoaded(List<Post> posts) { onLoaded(posts); }
        default void onLoaded(List<Post> posts) { onStoriesLoaded(posts); }
        default void onStoriesLoaded(List<Post> posts) { }
        /**
         * onDataChanged is not part of that chain and does nothing unless overridden.
         */
        default void onDataChanged(List<Post> posts) { }
    }

    /** A follow or unfollow done, and whether it succeeded. */
    interface FollowListener
    {
        void onFollowChanged(BaseFeedItem item, boolean success);
    }

    /** Items of a search or interests list loaded, and the loading state. */
    interface ItemsListener
    {
        /**
         * These are two chains: setLoading ends in setRefreshing, and onItemsLoaded ends in
         * showItems by way of onResultsLoaded. FeedFetchTask calls showItems directly with topic
         * tiles.
         */
        default void setLoading(boolean loading) { setRefreshing(loading); }
        default void setRefreshing(boolean refreshing) { }
        default void onItemsLoaded(List<Object> items) { onResultsLoaded(items); }
        default void onResultsLoaded(List<Object> items) { showItems(items); }
        default void showItems(List<Object> items) { }
        default void onSearchVisible(boolean visible) { }
        default void onFollowChanged(BaseFeedItem item, boolean success) { }
    }

    interface CommentsListener
    {
        /**
         * refresh and type come back unchanged from the CommentsLoadTask constructor.
         */
        void onCommentsLoaded(List<Post> comments, boolean refresh, String type);
    }

    interface FeedUpdateListener
    {
        void onFeedUpdated();
    }

    interface OnTopicsSelectedListener
    {
        void onTopicsSelected(List<String> topicIds);
    }
}
