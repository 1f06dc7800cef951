/*
 * Uploads a JPEG byte array as a multipart form to the media image upload endpoint and reports
 * progress and the result to an UploadListener, tagged with the caller's request id. onPreExecute
 * builds the request and wraps the bytes in a ByteArrayRequestBody that takes this task as its
 * progress listener. The two-argument onProgress turns that into upload percent. doInBackground
 * adds a network interceptor that swaps the response body for a ProgressResponseBody, and the
 * four-argument onProgress turns that into response percent. onPostExecute or onCancelled then
 * hands the outcome to the listener, and parseUploadResponse turns the status and JSON into a
 * message for the user.
 */
package com.pelneto.articletask;

import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.net.ByteArrayRequestBody;
import com.pelneto.net.ProgressRequestBody;
import com.pelneto.net.ProgressResponseBody;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.AppUtils;
import com.pelneto.util.StringUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ImageUploadTask extends AsyncTask<Void, Long, JSONObject>
        implements ProgressRequestBody.ProgressListener, ByteArrayRequestBody.UploadProgressListener,
        ProgressResponseBody.DownloadProgressListener {

    /**
     * Every callback carries the request id given to the constructor, so one listener can tell
     * concurrent uploads apart. onUploadFinished and onUploadCancelled come from onPostExecute and
     * onCancelled.
     */
    public interface UploadListener {
        void onUploadFinished(int responseCode, JSONObject responseData, long reqID);
        void onUploadPercent(float percent, long reqID);
        void onResponsePercent(float percent, long reqID);
        void onUploadCancelled(long reqID);
    }

    /**
     * failed starts true and is cleared only after an image URL was read. width and height stay 0
     * when the response lacks "iW" or "iH".
     */
    public static class UploadResult {
        public boolean failed;
        public String message;
        public String imageUrl;
        public int width;
        public int height;
    }

    private UploadListener listener;
    private byte[] imageData;
    private Request request;
    private long requestId;
    private int responseCode;
    private String cookie;

    /**
     * Checks run in order and the first match wins: null JSON, then HTTP 401, then an "ec", "iFM"
     * or "iSE" key, each with its own message. "iU" is read only when none of these matches. For
     * example, {"iU":"x.jpg","iW":800} gives failed false, width 800 and height 0. A missing "iU"
     * throws and is reported as the URL not being received.
     */
    public static UploadResult parseUploadResponse(int responseCode, JSONObject json) {
        UploadResult result = new UploadResult();
        result.failed = true;

        if( json == null) {
            result.message = "Error while uploading image!";
        } else if( responseCode == 401){
            result.message = "Please login to upload images!";
        } else  if( json.has("ec")) {
            result.message = "Image upload error!";
        } else if ( json.has("iFM")) {
            result.message = "Only JPEG images are allowed!";
        } else if( json.has("iSE")) {
            result.message = "Image exceeds max file size!";
        } else {
            try {
                result.message = "Image upload finished!";
                result.imageUrl = json.getString("iU");
                if( json.has("iW")) {
                    result.width = json.getInt("iW");
                }
                if( json.has("iH")) {
                    result.height = json.getInt("iH");
                }
                result.failed = false;
            } catch( Exception ex) {
                Log.d("ImageUploadTask", "Image upload response parse exception: " + ex);
                ex.printStackTrace();
                result.message = "Image URL not received in upload response!";
            }
        }

        return result;
    }

    public ImageUploadTask(byte[] iData, UploadListener lsnr, long reqId) {
        this.listener = lsnr;
        this.imageData = iData;
        this.requestId = reqId;
    }

    // Overload that takes an explicit cookie string for the upload request
    public ImageUploadTask(byte[] iData, UploadListener lsnr, long reqId, String cookieString) {
        this.listener = lsnr;
        this.imageData = iData;
        this.requestId = reqId;
        this.cookie = cookieString;
    }

    @Override
    protected void onPreExecute() {
        if( this.isCancelled()) { return; }

        MediaType mediaType = MediaType.parse("image/jpg");
        RequestBody body = new ByteArrayRequestBody(mediaType,this.imageData, this);
        // The part's file name joins the session token and the current millisecond time, so token
        // "abc" at time 12345 gives "abc_12345.jpg".
        String imageName = AppUtils.getSessionToken() + "_" + Long.valueOf(System.currentTimeMillis()) + ".jpg";
        MultipartBody multipart = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("im",imageName, body)
                .build();

        String url = AppUtils.newCommonUriBuilder()
                .appendPath("media")
                .appendPath("jrn")
                .appendPath("image")
                .appendPath("upload").build().toString();

        Request.Builder builder = new Request.Builder()
                .addHeader("User-Agent", Application.getUserAgent())
                .url(url)
                .post(multipart);

        // A cookie passed to the four-argument constructor is used when StringUtils.isNotBlank
        // accepts it; otherwise the stored session cookie is sent. Either way exactly one Cookie
        // header is added.
        if(StringUtils.isNotBlank(cookie)) {
            builder.addHeader("Cookie", cookie);
        } else {
            builder.addHeader("Cookie", AppUtils.getPlaySession());
        }

        this.request = builder.build();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        if( this.isCancelled()) { return  null; }
        JSONObject json = null;

        // Replacing the body here means that reading it in doInBackground drives the
        // response-percent callbacks. The wrapper is also given the response headers.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                ProgressResponseBody rspBody = new ProgressResponseBody(response.body(), ImageUploadTask.this);
                rspBody.parseContentRange(response.headers());
                return  response.newBuilder().body(rspBody).build();
            }
        };

        // newBuilder derives a separate client from the shared one, so this interceptor applies
        // only to this upload and the shared client is left unchanged.
        OkHttpClient client = RequestExecutor.getClient()
                .newBuilder()
                .addNetworkInterceptor(interceptor)
                .build();

        try {
            Call call = client.newCall(this.request);
            Response response = call.execute();
            this.responseCode = response.code();

            String jsonStr = response.body().string();
            Log.d("ImageUploadTask", String.format("Image Upload StatusCode = %s, Response = %s", this.responseCode, jsonStr));
            json = new JSONObject(jsonStr);
            response.body().close();
        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }

    @Override
    protected void onPostExecute(JSONObject data) {
        // data is null when the call or the JSON parse failed. responseCode stays 0 if no response
        // arrived at all.
        this.listener.onUploadFinished(this.responseCode, data, this.requestId);
    }

    @Override
    protected void onCancelled(JSONObject data) {
        // AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled upload
        // never reaches onUploadFinished.
        this.listener.onUploadCancelled(this.requestId);
    }

    /**
     * Scales bytes written to 0-100, so 512 of 2048 gives 25.0. A total of zero or less reports 0.
     */
    @Override
    public void onProgress(long progress, long total) {
        float persent = 0f;
        if( total > 0) {
            persent = (float)progress * 100.0f / (float)total;
        }
        this.listener.onUploadPercent(persent, this.requestId);
    }

    /**
     * Uses the same scaling for the response against contentLength. completeLength and done are
     * not used.
     */
    @Override
    public void onProgress(long bytesRead, long contentLength, long completeLength, boolean done) {
        float persent = 0f;
        if( contentLength > 0) {
            persent = (float)bytesRead * 100.0f / (float)contentLength;
        }
        this.listener.onResponsePercent(persent, this.requestId);
    }
}
