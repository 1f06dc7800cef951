package com.pelneto.cards;

/**
 * FeedCache.
 */
public class FeedCache
{
}
