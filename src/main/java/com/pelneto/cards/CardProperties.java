package com.pelneto.cards;

/**
 * CardProperties.
 */
public class CardProperties
{
}
