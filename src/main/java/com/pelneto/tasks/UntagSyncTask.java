/*
 * Reuses TagSyncTask's request and local update with the "follow" relation, so keep edits the
 * seed's following list.
 */
package com.pelneto.tasks;

import com.pelneto.data.UserProfile;

import java.util.List;

/**
 * Sends to the server the authors the seed user followed (added) and unfollowed (removed): POST
 * /api/v2/authors/follow/update, as TagSyncTask.
 */
public class UntagSyncTask extends TagSyncTask {

    public UntagSyncTask(UserProfile seed, List<UserProfile> added, List<UserProfile> removed) {
        super("follow", seed, added, removed);
    }
}
