/*
 * The default is a no-op, so implementers override onItemLoaded only when they show story pages.
 */
package com.pelneto.tasks;

import com.pelneto.data.PostPage;

/**
 * Receives the page of a story loaded for the screen that shows it.
 */
public interface StoryEventListener
{
    default void onItemLoaded(PostPage page) { }
}
