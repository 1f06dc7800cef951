/*
 * Sends the author's public or private choice to the server as a POST, then mirrors that flag
 * locally when type is TYPE_AUTHOR_PRIVATE. buildUrl puts type, isPublic and the session token
 * into query parameters. doInBackground reuses that same URL to build the JSON body. For the
 * private type, the flag is written into the settings and into the author profile held in
 * Couchbase. onPostExecute is empty and doInBackground returns null, so callers get no result
 * back.
 */
package com.pelneto.tasks;

import android.net.Uri;
import android.os.AsyncTask;

import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.data.UserProfile;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;

import java.util.List;

public class AuthorPrivacyTask extends AsyncTask<String, String, List<Post>> {
    /**
     * Type code checked in doInBackground; only this value triggers the local settings and profile
     * update after the request.
     */
    public static int TYPE_AUTHOR_PRIVATE = 1;

    private int type;
    private boolean isPublic;

    public AuthorPrivacyTask(int type, boolean isPublic) {
        this.type = type;
        this.isPublic = isPublic;
    }

    @Override
    protected List<Post> doInBackground(String... params) {
        String requestUrl = buildUrl();
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl(requestUrl);
        requestParams.setMethod("POST");
        // The body is derived from the query URL, so the body and the query carry the same
        // parameters. The response from execute is not read.
        String json = RequestExecutor.buildJsonFromQuery(requestUrl);
        requestParams.setBody(json);
        RequestExecutor.getInstance().execute(requestParams);

        if (type == TYPE_AUTHOR_PRIVATE) {
            Settings settings = SettingsModel.getInstance().getSettings();
            settings.setNightMode(isPublic);
            SettingsModel.getInstance().applySettings(settings);
            // The profile is looked up by this device's id, so the change lands on the author
            // signed in on this device.
            UserProfile author = new UserDataMapper().getUserByDevice(AppUtils.getDeviceId());
            author.setPublic(isPublic);
            CouchbaseStore.getInstance().save(author);
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(List<Post> stories) {

    }

    /**
     * Example: type 1 and isPublic true give the path api/v2/authors/private/update with fT=1,
     * iP=true and aNI set to the session token. Returns null if any step of building throws.
     */
    public String buildUrl() {
        Settings settings = SettingsModel.getInstance().getSettings();
        try {
            Uri.Builder uri = AppUtils.newCommonUriBuilder();
            uri.appendPath("api");
            uri.appendPath("v2").appendPath("authors").appendPath("private").appendPath("update")
                    .appendQueryParameter("fT", String.valueOf(type))
                    .appendQueryParameter("iP", String.valueOf(isPublic))
                    .appendQueryParameter("aNI", AppUtils.getSessionToken());
            return uri.build().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
