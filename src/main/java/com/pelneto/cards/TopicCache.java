package com.pelneto.cards;

/**
 * TopicCache.
 */
public class TopicCache
{
}
