/*
 * A single empty default, so implementers need not override it.
 */
package com.pelneto.listeners;

/**
 * The "discover people" action of an empty follow list.
 */
public interface DiscoverListener
{
    default void onDiscoverClicked() { }
}
