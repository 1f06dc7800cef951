/*
 * Runs UserDataMapper.fetchProfiles for a single user id on an AsyncTask background thread.
 */
package com.pelneto.cards;

import android.os.AsyncTask;

import com.pelneto.data.UserProfile;

import java.util.Arrays;
import java.util.List;

/**
 * Refreshes one person's kept profile from the server (UserDataMapper.fetchProfiles).
 */
public class AuthorSyncTask extends AsyncTask<String, String, List<UserProfile>> {

    private final String userId;

    public AuthorSyncTask(String userId) {
        this.userId = userId;
    }

    @Override
    protected List<UserProfile> doInBackground(String... params) {
        // Arrays.asList wraps the one id in a fixed-size, one-element list.
        return new UserDataMapper().fetchProfiles(Arrays.asList(userId));
    }
}
