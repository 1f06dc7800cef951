/*
 * Row callbacks as empty defaults, with both click forms landing in onItemClick.
 */
package com.pelneto.listeners;

import android.view.View;

/**
 * Rows of the blocked people and sources lists: a click on the row or the user, and a block or
 * unblock asked for.
 */
public interface BlockListener
{
    default void onItemClicked(int position, View view) { onItemClick(position, view); }
    default void onUserClick(int position, View view) { onItemClick(position, view); }
    default void onItemClick(int position, View view) { }
    /**
     * The flag is inverted on the way: a row now blocked (true) arrives as unblock false, and the
     * other way round.
     */
    default void onBlockStateChanged(int position, boolean blocked) { onUnblockRequested(position, !blocked); }
    default void onUnblockRequested(int position, boolean unblock) { }
    default void onDataUpdated() { }
    default void onDataCleared() { }
}
