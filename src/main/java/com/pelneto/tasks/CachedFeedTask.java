/*
 * Loads a follower id list in the background and hands it, along with the signed-in user's
 * following ids, to a FeedListener on the main thread. doInBackground fetches followers through
 * MagazineRepository and stores the current user's following ids in feedIds. onPostExecute then
 * attaches those ids to the result and reports it with the refresh flag set to false.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.MagazineRepository;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.FeedResult;
import com.pelneto.data.UserProfile;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CachedFeedTask extends AsyncTask<String, String, FeedResult> {

    AccountActions.FeedListener listener;
    String feedType;
    UserProfile feed;
    List<String> feedIds;

    public CachedFeedTask(AccountActions.FeedListener listener, String secret, String userId, String feedType) {
        this.listener = listener;
        this.feedType = feedType;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected FeedResult doInBackground(String... params) {
        UserDataMapper store = new UserDataMapper();

        // fetchFollowers is given feedType, and the ids it returns become the result's id list
        // below.
        List<String> followerIds = new MagazineRepository().fetchFollowers(this.feedType);

        List<UserProfile> profileList = new ArrayList<UserProfile>();
        // Both checks guard the getUser() call; when either fails, profileList stays empty and
        // feedIds stays null until onPostExecute.
        if (SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getUser() != null) {
            profileList = store.getProfiles(Arrays.asList(SessionManager.getInstance().getUser().getUserId()));
        }

        if (ListUtils.isNotEmpty(profileList)) {

            feed = profileList.get(0);

            List<String> sid = new ArrayList<String>();
            // The profile's own following list is preferred, and the store is queried only when
            // that list is null or empty.
            if (ListUtils.isNotEmpty(feed.getFollowingIds())) {
                sid = feed.getFollowingIds();

            } else {
                sid = store.getFollowingIds(feed.getId());
            }
            this.feedIds = sid;

        }


        FeedResult feedResult = new FeedResult();
        feedResult.setIds(followerIds);

        List<UserProfile> profiles = store.getProfiles(feedResult.getIds(1));
        feedResult.setProfiles(profiles);

        return feedResult;
    }

    @Override
    protected void onPostExecute(FeedResult feedResult) {
        if (listener != null) {
            // A null or empty feedIds is replaced with a fresh empty list, so the listener always
            // receives a non-null following list.
            if (ListUtils.isEmpty(this.feedIds)) {
                feedIds = new ArrayList<String>();
            }

            feedResult.setFollowingIds(feedIds);
            listener.onFeedLoaded(feedResult, false);
        }

    }
}
