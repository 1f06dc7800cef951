/*
 * Loads in the background a person's profile, then the profiles of their followers or followings
 * as the flag chooses, and stores both the updated profile and the id list with its time. It
 * returns a FeedResult holding all the ids, the first page of profiles and the signed-in user's
 * followings, and onPostExecute hands that to the listener on the main thread.
 */
package com.pelneto.cards;

import android.os.AsyncTask;

import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.FeedResult;
import com.pelneto.data.UserProfile;
import com.pelneto.tasks.FeedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reloads a person's followers from the server (FollowListFragment's followers page): the
 * person's profile, then the profiles of the ids in it, all kept in the store; the list is kept
 * under the person's followers key with the time ("upt") so the page knows when it is stale.
 * DiscoverTask does the same for the people the person follows.
 */
public class FollowingTask extends AsyncTask<String, String, FeedResult> {

    private final FeedListener listener;
    private final String userId;
    /**
     * The public constructor always sets this true; the protected one lets DiscoverTask set it
     * false.
     */
    private final boolean followers;

    public FollowingTask(FeedListener listener, String userId) {
        this(listener, userId, true);
    }

    protected FollowingTask(FeedListener listener, String userId, boolean followers) {
        this.listener = listener;
        this.userId = userId;
        this.followers = followers;
    }

    @Override
    protected FeedResult doInBackground(String... params) {
        UserDataMapper mapper = new UserDataMapper();
        List<UserProfile> users = mapper.fetchProfiles(Arrays.asList(userId));
        // When the person is neither fetched nor kept, null is returned and the listener is never
        // called.
        if (users.isEmpty())
            return null;
        UserProfile user = users.get(0);
        List<String> ids = followers ? user.getFollowerIds() : user.getFollowingIds();
        final List<String> list = ids != null ? ids : new ArrayList<String>();
        // The return value is ignored: this call only refreshes the stored profiles that
        // getProfiles reads below.
        mapper.fetchProfiles(list);
        final long now = System.currentTimeMillis();
        if (followers)
            user.setFollowLastTime(now);
        else
            user.setFollowOnlyLastTime(now);
        CouchBaseManager.getInstance().save(user);
        final String key = followers ? user.getFollowersKey() : user.getFollowingKey();
        // The list document stores the ids under the same string as its own key, plus "upt" for
        // the staleness check.
        CouchBaseManager.getInstance().save(new Couchable() {
            @Override
            public Map<String, Object> toMap() {
                Map<String, Object> map = new HashMap<>();
                map.put(key, list);
                map.put("upt", now);
                return map;
            }

            @Override
            public String getKey() {
                return key;
            }
        });
        FeedResult result = new FeedResult();
        result.setIds(list);
        result.setProfiles(mapper.getProfiles(result.getPage(1)));
        ArticleMeta me = SessionManager.getInstance().getUser();
        // Without a signed-in user, the followed ids are left unset.
        if (me != null)
            result.setFollowedIds(mapper.getFollowingIds(me.getUserId()));
        return result;
    }

    @Override
    protected void onPostExecute(FeedResult result) {
        if (listener != null && result != null)
            listener.onFeedLoaded(result, true);
    }
}
