package com.pelneto.listeners;

/**
 * The discover action of an empty follow list.
 */
public interface DiscoverListener
{
}
