package com.pelneto.cards;

/**
 * PostCache.
 */
public class PostCache
{
}
