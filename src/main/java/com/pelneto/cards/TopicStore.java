package com.pelneto.cards;

/**
 * TopicStore.
 */
public class TopicStore
{
}
