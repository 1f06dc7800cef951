package com.pelneto.listeners;

/**
 * Progress of a feed load reported to its screen.
 */
public interface FeedLoadListener
{
}
