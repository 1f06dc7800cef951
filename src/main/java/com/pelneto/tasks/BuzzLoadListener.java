package com.pelneto.tasks;

/**
 * Receives loaded buzz posts.
 */
public interface BuzzLoadListener
{
}
