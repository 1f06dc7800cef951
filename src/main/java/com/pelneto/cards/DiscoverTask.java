/*
 * Runs the FollowingTask load with its followers flag off, so the following list is read and kept
 * instead.
 */
package com.pelneto.cards;

import com.pelneto.tasks.FeedListener;

/**
 * Reloads the people a person follows from the server (FollowListFragment's following page), as
 * FollowingTask does for followers.
 */
public class DiscoverTask extends FollowingTask {

    public DiscoverTask(FeedListener listener, String userId) {
        super(listener, userId, false);
    }
}
