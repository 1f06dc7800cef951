package com.pelneto.listeners;

/**
 * Clicks and block/unblock changes on the rows of the blocked people and sources lists.
 */
public interface BlockListener
{
}
