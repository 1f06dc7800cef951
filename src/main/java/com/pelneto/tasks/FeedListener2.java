/*
 * The single callback is a default no-op, so an implementer overrides it only if it shows feed
 * pages.
 */
package com.pelneto.tasks;

import com.pelneto.data.PostPage;

/**
 * The home feed screen as the feed tasks see it. FeedFetchTask hands it the loaded feed page
 * (null when nothing could be loaded); the other tasks hand their results to the screen through
 * its other callbacks.
 */
public interface FeedListener2
{
    default void onFeedLoaded(PostPage page, boolean refresh) { }
}
