/*
 * Posts a delete request for one article to the articles delete endpoint in the background.
 * onPreExecute runs first and turns the article into a body of the form {"d":[{"aId":name}]}, then
 * builds the POST with user-agent and session-cookie headers. doInBackground runs that request
 * synchronously on the shared client and parses the reply as JSON. If the body can't be built,
 * request stays null and doInBackground returns null without making a network call.
 */
package com.pelneto.articletask;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.data.JarItem;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.AppUtils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteArticleTask extends AsyncTask<Void, Long, JSONObject> {

    private Request request;
    private JarItem article;
    private int responseCode;

    /**
     * Wraps the article in a one-element "d" array. "aId" is left out when the name is empty,
     * which gives {"d":[{}]}. If a JSON exception is thrown before the outer object exists, the
     * method returns null, and onPreExecute treats that as no request.
     */
    private static JSONObject buildDeleteJson(JarItem article) {
        if (article == null) { return null; }

        JSONObject request = null;

        try {
            JSONObject articleJson = new JSONObject();

            if( !TextUtils.isEmpty(article.getName()))
                articleJson.put("aId", article.getName());

            JSONArray deleteList = new JSONArray();
            deleteList.put(articleJson);

            request = new JSONObject();
            request.put("d", deleteList);
        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return request;
    }

    public DeleteArticleTask(JarItem article, long reqId) {
        this.article = article;
    }

    @Override
    protected void onPreExecute() {
        if( this.isCancelled()) { return; }

        MediaType contentType = MediaType.parse("text/plain");
        JSONObject saveRequest = buildDeleteJson(this.article);
        if( saveRequest == null) {
            Log.d("DeleteArticleTask", "Request JSON for delete article request is null");
            return;
        }
        RequestBody body2 =RequestBody.create(contentType, saveRequest.toString());

        String url = AppUtils.newCommonUriBuilder()
                .appendPath("api")
                .appendPath("v2")
                .appendPath("authors")
                .appendPath("articles")
                .appendPath("delete").build().toString();

        this.request = new Request.Builder()
                .addHeader("User-Agent", Application.getUserAgent())
                .addHeader("Cookie", AppUtils.getPlaySession())
                .url(url)
                .post(body2)
                .build();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        if( this.isCancelled()) { return null; }
        // The request is null when cancellation skipped onPreExecute's work or when
        // buildDeleteJson returned null.
        if( request == null) { return null; }
        JSONObject responseJson = null;

        OkHttpClient client = RequestExecutor.getClient();

        try {
            Call call = client.newCall(request);
            Response response = call.execute();
            // The status is stored before the body is read, so it is kept even when the body then
            // fails to parse and the method returns null.
            this.responseCode = response.code();

            String jsonStr = response.body().string();
            Log.d("DeleteArticleTask", String.format("Delete Article StatusCode = %s, Response = %s", this.responseCode, jsonStr));
            responseJson = new JSONObject(jsonStr);
            response.body().close();
        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return responseJson;
    }
}
