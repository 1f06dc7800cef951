/*
 * Builds a POST to the comment add endpoint with all its data as query parameters, and runs it on
 * the background thread. On success it stores the comments the server returns. The result is true
 * only when a 200 reply with a body parses to a d object. This class defines no onPostExecute, so
 * nothing here acts on the Boolean.
 */
package com.pelneto.cards;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.config.ApiConfig;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.Post;
import com.pelneto.data.json.StoryJson;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * Sends one comment the user wrote on a story. The comments screen has already shown and stored
 * it under the id made on the device, so the server keeps it under that same id; the copy the
 * server hands back (with the author as the server knows it) replaces the local one in the store.
 */
public class PostCommentTask extends AsyncTask<String, Void, Boolean> {

    String userId;
    String mediaId;
    String link;
    String message;
    String commentId;

    public PostCommentTask(String userId, String mediaId, String link, String message, String commentId) {
        this.userId = userId;
        this.mediaId = mediaId;
        this.link = link;
        this.message = message;
        this.commentId = commentId;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Uri.Builder builder = new Uri.Builder();
        // Language, sub-language and group come from the current settings; cmtid carries the id
        // made on the device.
        builder.scheme(ApiConfig.SCHEME)
                .authority(ApiConfig.AUTHORITY)
                .appendPath("api")
                .appendPath("v3")
                .appendPath("comment")
                .appendPath("add")
                .appendQueryParameter("l", SettingsModel.getInstance().getSettings().getLanguage())
                .appendQueryParameter("sl", SettingsModel.getInstance().getSettings().getSubLanguage())
                .appendQueryParameter("g", SettingsModel.getInstance().getSettings().getGroup())
                .appendQueryParameter("cmtid", commentId)
                .appendQueryParameter("cmt", message);
        // Blank user, media or link values are left out of the URL rather than sent empty.
        if (StringUtils.isNotBlank(userId)) {
            builder.appendQueryParameter("uID", userId);
        }
        if (StringUtils.isNotBlank(mediaId)) {
            builder.appendQueryParameter("mID", mediaId);
        }
        if (StringUtils.isNotBlank(link)) {
            builder.appendQueryParameter("link", link);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.setUrl(builder.toString());
        requestParams.setMethod("POST");
        HttpResponse response = RequestExecutor.getInstance().execute(requestParams);
        // A non-200 reply, a missing body or a failed request returns false without touching the
        // store, so the local copy stays as the device wrote it.
        if (response == null || response.getStatusCode() != 200 || response.getBody() == null) {
            Log.d("PostCommentTask", "comment not sent " + commentId);
            return false;
        }
        try {
            JSONObject d = new JSONObject(response.getBody()).getJSONObject("d");
            // A reply without cmtL still counts as success; stored comments are replaced only by a
            // present, non-empty list.
            if (d.has("cmtL")) {
                List<Post> saved = StoryJson.storiesFromJsonArray(d.getJSONArray("cmtL"));
                if (ListUtils.isNotEmpty(saved)) {
                    CouchBaseManager.getInstance().saveList(saved);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when parsing the reply throws.
        return false;
    }
}
