/*
 * Default methods chain the loading callbacks. setLoading fans out to both setRefreshing and
 * showLoading, and onFeedResult passes through onFeedLoaded to onListLoaded. An implementer
 * overrides only the end it needs; FeedTask calls setLoading and onFeedLoaded.
 */
package com.pelneto.tasks;

import com.pelneto.data.BaseFeedItem;

import java.util.List;

/**
 * Receives a loaded list of topics, sources or places, and the loading state.
 */
public interface FeedResultListener
{
    default void setLoading(boolean loading) { setRefreshing(loading); showLoading(loading); }
    default void setRefreshing(boolean refreshing) { }
    default void showLoading(boolean visible) { }
    default void onFeedResult(List<BaseFeedItem> items) { onFeedLoaded(items); }
    default void onFeedLoaded(List<BaseFeedItem> items) { onListLoaded(items); }
    default void onListLoaded(List<BaseFeedItem> items) { }
}
