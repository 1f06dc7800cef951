/*
 * Uploads a list of article records to the sync endpoint and hands the server's JSON reply back to
 * a listener. onPreExecute serialises the list and builds the OkHttp request on the calling
 * thread, keeping it in the request field. doInBackground, which AsyncTask runs afterwards,
 * executes that stored request with the shared client, records the HTTP code and parses the body.
 * The listener receives the code with the parsed object, or only the request id when the task is
 * cancelled.
 */
package com.pelneto.articletask;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.data.JarItem;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncArticlesTask extends AsyncTask<Void, Long, JSONObject> {

    private List<JarItem> articles;
    private SyncArticlesListener callback;
    private Request request;
    private int responseCode;
    private long requestId;

    public SyncArticlesTask(List<JarItem> articles, SyncArticlesListener syncArticlesListener, long requestId) {
        this.articles = articles;
        this.callback = syncArticlesListener;
        this.requestId = requestId;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // callback is dereferenced without a check, so it must be non-null. A failed call arrives
        // as (0, null), and a non-JSON body as the real HTTP code with null.
        callback.onSyncResult(responseCode, response, requestId);
    }

    @Override
    protected void onPreExecute() {
        // Returning here leaves request null, which makes doInBackground return null without any
        // network call.
        if (isCancelled()) {
            return;
        }

        MediaType mediaType = MediaType.parse("text/plain");
        JSONObject articlesData = articlesToJson(articles);
        if (articlesData == null) {
            Log.d("SyncArticlesQueryTask", "Request JSON for sync articles request is null");
            return;
        }
        // The JSON text is posted with a text/plain media type.
        RequestBody body = RequestBody.create(mediaType, articlesData.toString());
        String url = AppUtils.getBaseUriBuilder()
                .appendPath("api")
                .appendPath("v2")
                .appendPath("authors")
                .appendPath("articles")
                .appendPath("sync")
                .build()
                .toString();
        request = new Request.Builder()
                .addHeader("User-Agent", Application.getUserAgent())
                .addHeader("Cookie", AppUtils.getPlaySession())
                .url(url)
                .post(body)
                .build();
    }

    private static JSONObject articlesToJson(List<JarItem> articles) {
        // A null or empty list still produces {"d":[]}, and that body is sent.
        JSONArray array = new JSONArray();
        if (ListUtils.isNotEmpty(articles)) {
            for (JarItem article : articles) {
                JSONObject articleObject = articleToJson(article);
                if (articleObject == null) {
                    continue;
                }
                try {
                    array.put(articleObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        JSONObject data = new JSONObject();
        try {
            data.put("d", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private static JSONObject articleToJson(JarItem article) {
        // name goes to "aId" and path to "aD" only when non-empty, while "aLST" is always written.
        // An article named "a1" with an empty path and reviewed time 1000 becomes
        // {"aId":"a1","aLST":1000}.
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(article.getName())) {
                object.put("aId", article.getName());
            }
            if (!TextUtils.isEmpty(article.getPath())) {
                object.put("aD", article.getPath());
            }
            object.put("aLST", article.getReviewedTime());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }

        if (request == null) {
            return null;
        }

        OkHttpClient client = RequestExecutor.getClient();
        JSONObject jsObj = null;
        try {

            Response response = client.newCall(request).execute();

            // If execute throws before this line, responseCode keeps its default of 0.
            responseCode = response.code();
            String responseString = response.body().string();
            Log.d("SyncArticlesQueryTask",
                    String.format("Sync Article StatusCode = %s, Response = %s",
                            responseCode, responseString));
            jsObj = new JSONObject(responseString);
            response.body().close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsObj;
    }

    @Override
    protected void onCancelled(JSONObject cancelArgs) {
        callback.onSyncCancelled(requestId);
    }

    public interface SyncArticlesListener {
        void onSyncResult(int responseCode, JSONObject response, long requestId);

        void onSyncCancelled(long requestId);
    }
}
