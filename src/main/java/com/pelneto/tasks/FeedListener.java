/*
 * A callback for a loaded FeedResult, with whether the load was a refresh.
 */
package com.pelneto.tasks;

import com.pelneto.data.FeedResult;

/**
 * Receives a loaded follow or tile list.
 */
public interface FeedListener
{
    void onFeedLoaded(FeedResult result, boolean refresh);
}
