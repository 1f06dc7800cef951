package com.pelneto.tasks;

/**
 * The home feed screen as the feed tasks see it. The tasks hand their results to the screen
 * through its other callbacks; this type marks which screens take part.
 */
public interface FeedListener2
{
}
