package com.pelneto.tasks;

/**
 * Followers list events handed to its activity.
 */
public interface FollowersCallback
{
}
