/*
 * Row callbacks, all empty defaults that forward nowhere, each given the position the adapter
 * passes. Because every method has a body, a screen that overrides the wrong one gets no compile
 * error, only no reaction.
 */
package com.pelneto.listeners;

import android.view.View;

/**
 * Clicks on the rows of a list (a click, a selection, a delete, a follow, a tab) reported by its
 * adapter to the screen; the screen overrides the ones its list has.
 */
public interface ItemClickListener
{
    default void onItemClick(int position, View view) { }
    default void onItemSelected(int position) { }
    default void onItemDeselected(int position) { }
    default void onItemDelete(int position) { }
    default void onItemDismissed(int position) { }
    default void onItemChanged(int position) { }
    default void onItemAction(int position) { }
    default void onItemSecondaryAction(int position) { }
    default void onFollowClick(int position) { }
    default void onRateClick(int position) { }
    default void onShareClick(int position) { }
    default void onTabClick(int position, View view) { }
    default void onTopicClick(int position, View view) { }
    default void addTopic(int position) { }
    default void removeTopic(int position) { }
    default void onSuggestionSelected(int position) { }
    default void onSuggestionRemoved(int position) { }
    default void onLinkClick(int position, View view) { }
}
