package com.pelneto.listeners;

/**
 * Clicks on the items of a list: open, select, deselect, delete, follow.
 */
public interface ItemClickListener
{
}
