/*
 * Posts an author's article ids through the shared OkHttp client, with the app's user agent and
 * session cookie. It reports the parsed reply or a failure to FetchListener on the main thread.
 * The timeStamp given at construction goes back in both callbacks, so the caller can match a
 * result to the sync that started it.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.Application;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Fetches an author's articles by id from /api/v2/authors/articles/get (JSON {aNI, aIdL:[id]},
 * answered as {d:{arL:[article]}}): the ids the sync named as new on the server and the dirty
 * ones. The listener gets the reply with the dirty ids and all ids asked for.
 */
public class FetchTask extends AsyncTask<Void, Void, JSONObject> {

    public interface FetchListener {
        void onFetchFailed(long timeStamp);

        void onFetchResponse(int code, JSONObject json, List<String> dirtyArticles, List<String> ids, long timeStamp);
    }

    private final String userId;
    private final List<String> dirtyIds;
    /**
     * New ids come first, then dirty ids; a null list is skipped. An id in both lists is sent
     * twice: newIds [a, b] and dirtyIds [b] give [a, b, b].
     */
    private final List<String> ids = new ArrayList<>();
    private final FetchListener listener;
    private final long timeStamp;
    /**
     * responseCode is set from the HTTP status before the body is parsed, so a non-200 reply with
     * a valid JSON body still counts as a failure.
     */
    private int responseCode;

    public FetchTask(String userId, List<String> newIds, List<String> dirtyIds, FetchListener listener, long timeStamp) {
        this.userId = userId;
        this.dirtyIds = dirtyIds;
        this.listener = listener;
        this.timeStamp = timeStamp;
        if (newIds != null) ids.addAll(newIds);
        if (dirtyIds != null) ids.addAll(dirtyIds);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            JSONObject body = new JSONObject().put("aNI", userId).put("aIdL", new JSONArray(ids));
            String url = AppUtils.getBaseUriBuilder().appendPath("api").appendPath("v2").appendPath("authors")
                    .appendPath("articles").appendPath("get").build().toString();
            Request request = new Request.Builder()
                    .addHeader("User-Agent", Application.getUserAgent())
                    .addHeader("Cookie", AppUtils.getPlaySession())
                    .url(url)
                    .post(RequestBody.create(MediaType.parse("text/plain"), body.toString()))
                    .build();
            Response response = RequestExecutor.getClient().newCall(request).execute();
            responseCode = response.code();
            // A body that is not a JSON object throws here, and the resulting null is reported as
            // a failure.
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // dirtyIds is passed as given, possibly null, while ids is the combined list that was
        // sent.
        if (json == null || responseCode != 200)
            listener.onFetchFailed(timeStamp);
        else
            listener.onFetchResponse(responseCode, json, dirtyIds, ids, timeStamp);
    }
}
