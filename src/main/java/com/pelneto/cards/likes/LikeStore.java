package com.pelneto.cards.likes;

/**
 * The stories a user liked.
 */
public class LikeStore
{
}
