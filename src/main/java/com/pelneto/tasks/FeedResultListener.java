package com.pelneto.tasks;

/**
 * Receives a loaded feed result.
 */
public interface FeedResultListener
{
}
