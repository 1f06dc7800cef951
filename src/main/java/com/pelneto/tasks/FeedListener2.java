package com.pelneto.tasks;

/**
 * The home feed's part in a feed load: refresh, cache, server load, saved stories.
 */
public interface FeedListener2
{
}
