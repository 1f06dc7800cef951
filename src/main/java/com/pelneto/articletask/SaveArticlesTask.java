/*
 * Saves one or more articles by posting their JSON to the articles save endpoint in the
 * background. Both constructors reduce their input to a list. onPreExecute turns that list into
 * {"d":[...]} through buildSaveJson, which serializes each item with buildArticleJson, and builds
 * the POST with user-agent and session cookie. doInBackground runs the request on the shared
 * client and returns the parsed reply. It returns null when there is no request, or when the call
 * or the parse fails.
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

import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveArticlesTask extends AsyncTask<Void, Long, JSONObject> {

    private Request request;
    private List<JarItem> articles;
    private int responseCode;

    /**
     * An exception partway through keeps the fields already put and returns the partly filled
     * object. For example, an invalid license string throws at "aCJ", so "aL" and "aLST" are left
     * out. The method returns null only for a null article.
     */
    private static JSONObject buildArticleJson(JarItem article) {
        if (article == null) { return null; }

        JSONObject articleJson = new JSONObject();

        try {
            if(!TextUtils.isEmpty(article.getName()))
                articleJson.put("aId", article.getName());

            if(!TextUtils.isEmpty(article.getSlug()))
                articleJson.put("aTY",article.getSlug());

            if(!TextUtils.isEmpty(article.getVersion()))
                articleJson.put("aIMG",article.getVersion());

            if(!TextUtils.isEmpty(article.getMimeType()))
                articleJson.put("acat",article.getMimeType());

            if(!TextUtils.isEmpty(article.getHomepage()))
                articleJson.put("aloc",article.getHomepage());

            articleJson.put("aIMGW",article.getCount());
            articleJson.put("aIMGH",article.getRank());
            if(!TextUtils.isEmpty(article.getPath()))
                articleJson.put("aD",article.getPath());

            if(!TextUtils.isEmpty(article.getDescription()))
                articleJson.put("aT",article.getDescription());

            if(!TextUtils.isEmpty(article.getLicense()))
                articleJson.put("aCJ",new JSONObject(article.getLicense()));

            articleJson.put("aL",article.getPlatform().getCode());
            articleJson.put("aLST",article.getReviewedTime());
        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return articleJson;
    }

    /**
     * Returns null, so no request is built, when ListUtils.isEmpty reports the list empty. Null
     * entries are skipped, so a list holding only nulls still produces {"d":[]}.
     */
    private static JSONObject buildSaveJson(List<JarItem> articles) {
        if (ListUtils.isEmpty(articles)) { return null; }

        JSONObject request = null;

        JSONArray saveList = new JSONArray();
        for( JarItem article : articles) {
            JSONObject articleJson = buildArticleJson(article);
            if(articleJson == null)
                continue;
            try {
                saveList.put(articleJson);
            } catch( Exception ex) {
                ex.printStackTrace();
            }
        }

        request = new JSONObject();
        try {
            request.put("d", saveList);
        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return request;
    }

    /**
     * The single article is wrapped in a one-element list. A null article therefore becomes a
     * skipped entry, and the request is sent with "d":[].
     */
    public SaveArticlesTask(JarItem article, long reqId) {
        this.articles = new LinkedList<>();
        this.articles.add(article);
    }

    /**
     * The list is kept by reference, so changes made to it before onPreExecute runs are included
     * in the request.
     */
    public SaveArticlesTask(List<JarItem> articles, long reqId) {
        this.articles = articles;
    }

    @Override
    protected void onPreExecute() {
        if( this.isCancelled()) { return; }

        MediaType contentType = MediaType.parse("text/plain");
        JSONObject saveRequest = buildSaveJson(this.articles);
        if( saveRequest == null) {
            Log.d("SaveArticlesTask", "Request JSON for save article request is null");
            return;
        }
        RequestBody body2 =RequestBody.create(contentType, saveRequest.toString());

        String url = AppUtils.newCommonUriBuilder()
                .appendPath("api")
                .appendPath("v2")
                .appendPath("authors")
                .appendPath("articles")
                .appendPath("save").build().toString();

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
        // The request is null when cancellation came before onPreExecute or when buildSaveJson
        // returned null.
        if( request == null) { return null; }
        JSONObject responseJson = null;

        OkHttpClient client = RequestExecutor.getClient();

        try {
            Call call = client.newCall(request);
            Response response = call.execute();
            this.responseCode = response.code();

            String jsonStr = response.body().string();
            Log.d("SaveArticlesTask", String.format("Save Article StatusCode = %s, Response = %s", this.responseCode, jsonStr));
            responseJson = new JSONObject(jsonStr);
            response.body().close();
        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return responseJson;
    }
}
