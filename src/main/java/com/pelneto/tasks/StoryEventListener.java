package com.pelneto.tasks;

/**
 * Story events handed to the activity that shows them.
 */
public interface StoryEventListener
{
}
