package com.pelneto.cards;

/**
 * TopicIdStore.
 */
public class TopicIdStore
{
}
