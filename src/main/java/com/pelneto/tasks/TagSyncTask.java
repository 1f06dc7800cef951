/*
 * Sends a block or follow change to the backend on a background thread, then mirrors it in the
 * stored profile. doInBackground builds one POST URL from the common l/sl/g parameters, the seed's
 * id, and one repeated parameter for each added or removed profile. It calls keep only when the
 * answer is HTTP 200, and keep edits the seed's id list and saves it through CouchBaseManager. The
 * relation string is fixed at construction and picks both the URL path segment and the id list
 * that keep edits.
 */
package com.pelneto.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.UserProfile;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends to the server the people the seed user (ArticleTagger's seed) blocked and unblocked:
 * POST /api/v2/authors/block/update with the seed as "aNI", one "aI" per added id and one "rI" per
 * removed id; once the server took it, the seed's kept profile gets the same change.
 * UntagSyncTask sends the authors followed and unfollowed the same way.
 */
public class TagSyncTask extends AsyncTask<String, String, Boolean> {

    /**
     * Only the exact value "block" makes keep edit the blocked list; any other value edits the
     * following list.
     */
    private final String relation;
    private final UserProfile seed;
    private final List<UserProfile> added;
    private final List<UserProfile> removed;

    public TagSyncTask(UserProfile seed, List<UserProfile> added, List<UserProfile> removed) {
        this("block", seed, added, removed);
    }

    /**
     * Lets a subclass reuse the whole flow with its own relation; the lists are held by reference
     * as given, and either may be null.
     */
    protected TagSyncTask(String relation, UserProfile seed, List<UserProfile> added, List<UserProfile> removed) {
        this.relation = relation;
        this.seed = seed;
        this.added = added;
        this.removed = removed;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Ids travel as repeated query keys: added [a, b] and removed [c] give a query ending
            // aNI=seed&aI=a&aI=b&rI=c.
            Uri.Builder builder = AppUtils.newCommonUriBuilder()
                    .appendPath("api").appendPath("v2").appendPath("authors")
                    .appendPath(relation).appendPath("update")
                    .appendQueryParameter("aNI", seed.getId());
            if (added != null)
                for (UserProfile user : added) builder.appendQueryParameter("aI", user.getId());
            if (removed != null)
                for (UserProfile user : removed) builder.appendQueryParameter("rI", user.getId());
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl(builder.build().toString());
            requestParams.setMethod("POST");
            HttpResponse response = RequestExecutor.getInstance().execute(requestParams);
            // A null response, any status other than 200, or a thrown exception all return false,
            // and the stored profile is then left as it was.
            if (response != null && response.getStatusCode() == 200) {
                keep();
                return true;
            }
            Log.d("TagSyncTask", relation + " update failed for " + seed.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** The server took it: the seed's kept profile gets the same change (its blocked or followed ids). */
    private void keep() {
        List<String> ids = "block".equals(relation) ? seed.getBlocked() : seed.getFollowing();
        if (ids == null) ids = new ArrayList<>();
        // New ids go to the front one by one, so added [a, b] on [x] gives [b, a, x]; an id
        // already present is not added again.
        if (added != null)
            for (UserProfile user : added) if (!ids.contains(user.getId())) ids.add(0, user.getId());
        if (removed != null)
            for (UserProfile user : removed) ids.remove(user.getId());
        if ("block".equals(relation)) seed.setBlocked(ids);
        else seed.setFollowing(ids);
        // Runs on the background thread, after the setter has put the edited list on the seed
        // object.
        CouchBaseManager.getInstance().save(seed);
    }
}
