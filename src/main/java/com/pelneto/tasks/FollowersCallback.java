package com.pelneto.tasks;

/**
 * The activity that hosts a followers or following list.
 */
public interface FollowersCallback
{
}
