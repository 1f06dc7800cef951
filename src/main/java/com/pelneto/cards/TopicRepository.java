package com.pelneto.cards;

/**
 * TopicRepository.
 */
public class TopicRepository
{
}
