/*
 * A single abstract callback that receives the loaded feed items; every implementer must define
 * it.
 */
package com.pelneto.listeners;

import com.pelneto.data.ArticlePost;

import java.util.List;

/**
 * Receives the magazines of a loaded magazine feed.
 */
public interface FeedLoadListener
{
    void onFeedLoaded(List<ArticlePost> items);
}
