package com.pelneto.tasks;

/**
 * Receives a loaded feed.
 */
public interface FeedListener
{
}
