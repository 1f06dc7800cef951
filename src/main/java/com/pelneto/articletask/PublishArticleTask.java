/*
 * Sends one article to the publish endpoint and reports progress, result and cancellation to a
 * PublishListener, tagged with the caller's request id. onPreExecute serializes the article with
 * buildPublishJson and wraps the body in a ProgressRequestBody for upload percent. It then builds
 * the POST with user-agent and session cookie. doInBackground executes the request on the shared
 * client and parses the reply as JSON, and onPostExecute passes the status and JSON to
 * onPublished. parsePublishResponse, with parseFirstArticle and parseArticle, turns that pair into
 * a PublishResult for display.
 */
package com.pelneto.articletask;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.data.JarItem;
import com.pelneto.net.ByteArrayRequestBody;
import com.pelneto.net.ProgressRequestBody;
import com.pelneto.net.ProgressResponseBody;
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

public class PublishArticleTask extends AsyncTask<Void, Long, JSONObject>
        implements ProgressRequestBody.ProgressListener, ByteArrayRequestBody.UploadProgressListener,
        ProgressResponseBody.DownloadProgressListener {

    /**
     * onPublished and onPublishCancelled come from onPostExecute and onCancelled. The two percent
     * callbacks receive values from 0 to 100.
     */
    public interface PublishListener {
        void onPublishProgress(float persent, long reqID);
        void onPublished(int responseCode, JSONObject responseData, long reqID);
        void onPublishCancelled(long reqID);
        void onPublishResponsePercent(float persent, long reqID);
    }

    /**
     * failed starts true. errorCode stays 0 unless the response has an "ec" key, and article stays
     * null unless "d" holds an "arL" array whose first entry is an object.
     */
    public static class PublishResult {
        public boolean failed;
        public int errorCode;
        public String message;
        public ArticleData article;
    }

    public static class ArticleData {
        public boolean redirectEnabled;
        public boolean shownInList;
        public String detectedLanguage;
        public String detectedLanguageName;
    }

    private Request request;
    private JarItem article;
    private PublishListener listener;
    private long requestId;
    private int responseCode;
    private boolean isUpdate;

    /**
     * String fields are sent only when non-empty, while "aIMGW", "aIMGH", "aL" and "aLST" are
     * written unconditionally. "aCJ" is parsed from the license string as a JSON object, so a
     * value that isn't a JSON object throws and the method returns null. When isUpdate is false,
     * "aSLC":"1" is added at top level next to "d".
     */
    private static JSONObject buildPublishJson(JarItem article, boolean isUpdate) {
        if (article == null) { return null; }

        JSONObject request = null;

        try {
            JSONObject articleJson = new JSONObject();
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

            JSONArray publishList = new JSONArray();
            publishList.put(articleJson);

            request = new JSONObject();
            request.put("d", publishList);
            if(!isUpdate) {
                request.put("aSLC", "1");
            }
        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return request;
    }

    /**
     * Returns null for a null or empty array. It also returns null when the first element isn't a
     * JSON object, because optJSONObject yields null and parseArticle then returns null.
     */
    public static ArticleData parseFirstArticle(JSONArray alist) {
        if( alist == null) { return null;}
        if( alist.length() == 0) { return null;}

        JSONObject json = alist.optJSONObject(0);
        return parseArticle(json);
    }

    /**
     * Missing keys fall back to defaults: the language fields become "", redirectEnabled becomes
     * true because "iLDR" defaults to "1", and shownInList becomes false because "iLS" defaults to
     * "0". Only the value "1", compared case-insensitively, counts as true. optString turns a
     * number into text, so "iLS":1 is also true, while "yes" is false.
     */
    public static ArticleData parseArticle(JSONObject json) {
        if( json == null) { return null;}

        ArticleData article = new ArticleData();
        article.detectedLanguage="";
        String stat="";

        stat = json.optString("arI","");
        article.detectedLanguage = json.optString("aDL","");
        article.detectedLanguageName = json.optString("aDLN","");

        stat = json.optString("iLDR","1");
        if( "1".equalsIgnoreCase(stat)) {
            article.redirectEnabled = true;
        } else {
            article.redirectEnabled = false;
        }

        stat = json.optString("iLS", "0");
        if( "1".equalsIgnoreCase(stat)) {
            article.shownInList = true;
        } else {
            article.shownInList = false;
        }

        return article;
    }

    /**
     * The order is null JSON, then 401, then "ec". Codes 20, 21 and 22 map to the profile, email
     * and language messages. Any other code, or an "ec" that isn't an int, still leaves failed
     * true. Without "ec" the publish counts as a success. "d" is read in both cases, so
     * {"ec":22,"d":{"arL":[{"aDL":"fr"}]}} gives failed true, errorCode 22 and an article whose
     * detectedLanguage is "fr".
     */
    public static PublishResult parsePublishResponse(int responseCode, JSONObject json) {
        PublishResult result = new PublishResult();
        result.failed = true;

        if( json == null) {
            result.message = "Error while publishing article!";
        } else if( responseCode == 401){
            result.message = "Please login to publish article!";
        } else {
            if( json.has("ec")) {
                try {
                    // Handling all error codes here
                    result.errorCode = json.getInt ("ec");

                    if( result.errorCode == 20) {
                        result.message = "Please complete your profile information to publish articles!";
                    } else if ( result.errorCode == 21) {
                        result.message = "Please verify your email to publish articles!";
                    } else if( result.errorCode == 22) {
                        result.message = "Please confirm the language of your article!";
                    } else {
                        result.message = "Unknown error code in response!";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.message = "Error in parsing response!";
                }
            } else {
                result.message = "Article submitted for publishing!";
                result.failed = false;
            }

            // Check for data object in response
            if( json.has("d")) {
                try {
                    JSONObject data = json.getJSONObject("d");
                    if( data.has("arL") ) {
                        result.article = parseFirstArticle(data.getJSONArray("arL"));
                    }
                } catch( Exception ex) {
                }
            }
        }

        return result;
    }

    /**
     * requestId is echoed in every listener callback. isUpdate decides whether "aSLC" is sent.
     */
    public PublishArticleTask(JarItem article, PublishListener listener, long requestId, boolean isUpdate) {
        this.article = article;
        this.listener = listener;
        this.requestId = requestId;
        this.isUpdate = isUpdate;
    }

    @Override
    protected void onPreExecute() {
        if( this.isCancelled()) { return; }

        MediaType contentType = MediaType.parse("text/plain");
        JSONObject publishRequest = buildPublishJson(this.article,isUpdate);
        if( publishRequest == null) {
            Log.d("PublishArticleTask", "Request JSON for publish article request is null");
            return;
        }
        RequestBody body =RequestBody.create(contentType, publishRequest.toString());

        // The wrapper reports write progress to this task as its ProgressListener, which is what
        // drives onPublishProgress.
        RequestBody requestBody = new ProgressRequestBody(body, this);

        String url = AppUtils.newCommonUriBuilder()
                .appendPath("api")
                .appendPath("v2")
                .appendPath("authors")
                .appendPath("articles")
                .appendPath("publish").build().toString();

        this.request = new Request.Builder()
                .addHeader("User-Agent", Application.getUserAgent())
                .addHeader("Cookie", AppUtils.getPlaySession())
                .url(url)
                .post(requestBody)
                .build();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        if( this.isCancelled()) { return null; }
        // The request is null when cancellation came before onPreExecute built it, or when the
        // JSON couldn't be built. onPostExecute then still calls onPublished with code 0 and null
        // data.
        if( request == null) { return null; }
        JSONObject responseJson = null;

        OkHttpClient client = RequestExecutor.getClient();

        try {
            Call call = client.newCall(request);
            Response response = call.execute();
            this.responseCode = response.code();

            String jsonStr = response.body().string();
            Log.d("PublishArticleTask", String.format("Publish Article StatusCode = %s, Response = %s", this.responseCode, jsonStr));
            responseJson = new JSONObject(jsonStr);
            response.body().close();
        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return responseJson;
    }

    @Override
    protected void onPostExecute(JSONObject data) {
        this.listener.onPublished(this.responseCode, data, this.requestId);
    }

    @Override
    protected void onCancelled(JSONObject data) {
        this.listener.onPublishCancelled(this.requestId);
    }

    /**
     * Dividing 300 of 1200 bytes gives 25.0. The early return keeps a zero or negative total from
     * reaching the division.
     */
    @Override
    public void onProgress(long progress, long total) {
        if( total <= 0) {
            this.listener.onPublishProgress(0.0f, this.requestId);
            return;
        }

        float persent = (float)progress * 100.0f / (float)total;
        this.listener.onPublishProgress(persent, this.requestId);
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, long completeLength, boolean done) {
        float persent = 0f;
        if( contentLength > 0) {
            persent = (float)bytesRead * 100.0f / (float)contentLength;
        }
        this.listener.onPublishResponsePercent(persent, this.requestId);
    }
}
