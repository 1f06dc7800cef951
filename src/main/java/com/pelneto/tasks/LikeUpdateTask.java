/*
 * Sends a like action for one story to the API. When the response carries the updated story, it
 * merges that story into the local Couchbase copy. The task returns nothing and onPostExecute is
 * empty, so callers get no result.
 */
package com.pelneto.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.config.ApiConfig;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.Post;
import com.pelneto.data.json.StoryJson;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.StringUtils;

import org.json.JSONObject;

public class LikeUpdateTask extends AsyncTask<String, Void, Void> {
    String hashId;
    String userId;
    String action;


    public LikeUpdateTask(String hashId, String userId, String action) {
        this.hashId = hashId;
        this.userId = userId;
        this.action = action;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        // The post's language is needed for the request, so a story unknown to StoryRepository
        // ends the task before any request.
        Post post = StoryRepository.getInstance().getStoryById(hashId);
        if (post == null) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder();
        // Uri.Builder keeps path and query apart, so these query parameters still come after the
        // path appended below, giving
        // /api/v2/hashes/likes/update?l=...&sl=...&g=...&geo=...&langEdition=...&action=...&hashes=...
        builder.scheme(ApiConfig.SCHEME).authority(ApiConfig.AUTHORITY)

                .appendQueryParameter("l", post.getLanguage())
                .appendQueryParameter("sl", SettingsModel.getInstance().getSettings().getStateNameOrNone())
                .appendQueryParameter("g", SettingsModel.getInstance().getSettings().getCountryName());

        builder.appendPath("api").appendPath("v2").appendPath("hashes").appendPath("likes")
                .appendPath("update").appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountryName())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getCountryCode())
                .appendQueryParameter("action", action)
                .appendQueryParameter("hashes", hashId);

        // mID is sent only when the user id is non-blank.
        if (StringUtils.isNotBlank(userId)) {
            builder.appendQueryParameter("mID", userId);
        }

        String url = builder.toString();
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl(url);
        // Only the URL and the method are set, so all values travel in the query string.
        requestParams.setMethod("POST");

        HttpResponse httpResponse = RequestExecutor.getInstance().execute(requestParams);


        // A null response or any status other than 200 only logs and writes nothing.
        if (httpResponse != null && httpResponse.getStatusCode() == 200) {
            String json = httpResponse.getBody();
            if (json == null) {
                Log.d("TestAppTopics ", "json null");
                return null;
            }
            Post updStoryPost = null;
            try {
                JSONObject rootObj = new JSONObject(json);
                // Expects a body shaped like {"data": {"<hashId>": {...}}}; a missing data object
                // or key ends the task with no write.
                if (!rootObj.isNull("data") && !rootObj.getJSONObject("data").isNull(hashId)) {
                    JSONObject storyObj = rootObj.getJSONObject("data").getJSONObject(hashId);
                    if (storyObj == null) {
                        return null;
                    }
                    updStoryPost = StoryJson.storyFromJson(storyObj);

                } else {
                    return null;

                }
                Post filterPost = new Post();
                // A blank Post with only its media set to the hash id provides the key used to
                // find the stored copy.
                filterPost.setMedia(this.hashId);
                // Only update stories that are already stored locally
                Post ogStory = StoryJson.storyFromMap(CouchbaseStore.getInstance().get(filterPost.getKey()));
                if (ogStory == null) {
                    return null;
                }
                // The fetched story is merged with its cached version and saved; ogStory only
                // gates whether this happens.
                Post update = StoryJson.mergeWithCachedStory(updStoryPost);
                CouchbaseStore.getInstance().save(update);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.d("TestAppTopics ", "responce code ");


        }
        return null;
    }


    @Override
    protected void onPostExecute(Void v) {

    }
}
