/*
 * Adds two alternative entry points that both forward to onFeedLoaded from FeedLoadListener, so an
 * implementer overrides onFeedLoaded alone.
 */
package com.pelneto.tasks;

import com.pelneto.data.ArticlePost;
import com.pelneto.listeners.FeedLoadListener;

import java.util.List;

/**
 * Receives loaded magazines; every way they arrive ends in onFeedLoaded.
 */
public interface MagazineListener extends FeedLoadListener
{
    default void onLoaded(List<ArticlePost> items) { onFeedLoaded(items); }
    default void onArticlesLoaded(List<ArticlePost> items) { onFeedLoaded(items); }
}
