/*
 * Asks the server to replace a user's vuId with a new one through a form POST and reports the
 * result to a listener. onPreExecute builds the request on the calling thread, and doInBackground
 * executes it and parses the reply as JSON. onPostExecute reads "vUUS", "vUUSC" and "vUUST" from
 * that JSON to pick a callback. Every callback carries the original vuId, and the HTTP status is
 * only logged.
 */
package com.pelneto.articletask;

import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.AppUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class UpdatePelnetoUserIdTask extends AsyncTask<Void, Long, JSONObject> {
    private UpdatePelnetoUserIdListener listener;
    private String vuId;
    private String newVuId;
    private Request request;
    private int responseCode;
    private long requestId;

    public UpdatePelnetoUserIdTask(String vuId, String newVuId, UpdatePelnetoUserIdListener listener, long requestId) {
        this.vuId = vuId;
        this.newVuId = newVuId;
        this.listener = listener;
        this.requestId = requestId;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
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

            responseCode = response.code();
            String responseString = response.body().string();
            Log.d("UpdatePelnetoUserIdTask",
                    String.format("UpdatePelnetoUserId StatusCode = %s, Response = %s",
                            responseCode, responseString));
            jsObj = new JSONObject(responseString);

            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsObj;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // 90 is the failure code when there is no parsable reply or no "vUUSC" field.
        int ERROR_SERVER_RESPONSE = 90;
        if (response == null) {
            listener.onUpdateFailed(vuId, ERROR_SERVER_RESPONSE, null, requestId);
            return;
        }
        boolean vuus = false;
        int vuusc = ERROR_SERVER_RESPONSE;
        String vuust = null;
        try {
            // Fields are read in order and one exception skips the rest: {"vUUS":false,"vUUSC":7}
            // reports code 7 with a null status. A non-integer "vUUSC" reports 90 and leaves
            // "vUUST" unread.
            if (response.has("vUUS")) {
                vuus = response.getBoolean("vUUS");
            }
            if (response.has("vUUSC")) {
                vuusc = response.getInt("vUUSC");
            }
            // vuust stays null unless the reply carries a readable "vUUST"; it reaches the
            // listener only on failure.
            if (response.has("vUUST")) {
                vuust = response.getString("vUUST");
            }
        } catch (Exception e) {
            Log.d("UpdatePelnetoUserIdTask", "Error in parsing UpdatePelnetoUserId response");
            e.printStackTrace();
        }

        if (vuus) {
            listener.onUpdateSucceeded(vuId, requestId);
        } else {
            listener.onUpdateFailed(vuId, vuusc, vuust, requestId);
        }
    }

    @Override
    protected void onPreExecute() {
        // Returning early leaves request null, so doInBackground returns null without a network
        // call.
        if (isCancelled()) {
            return;
        }
        String url = AppUtils.getBaseUriBuilder()
                .appendPath("api")
                .appendPath("updatevzuid")
                .build()
                .toString();

        FormBody.Builder formBuilder = new FormBody.Builder();
        // The current id goes under "vuId" and the requested one under "cVuId".
        formBuilder.add("vuId", vuId);
        formBuilder.add("cVuId", newVuId);
        FormBody formBody = formBuilder.build();

        request = new Request.Builder()
                .addHeader("User-Agent", Application.getUserAgent())
                .addHeader("Cookie", AppUtils.getPlaySession())
                .url(url)
                .post(formBody)
                .build();
    }

    @Override
    protected void onCancelled(JSONObject result) {
        // Cancellation reports the original vuId, not the requested new one.
        listener.onUpdateCancelled(vuId, requestId);
    }

    public interface UpdatePelnetoUserIdListener {
        void onUpdateSucceeded(String vuId, long requestId);

        void onUpdateFailed(String vuId, int errorCode, String status, long requestId);

        void onUpdateCancelled(String vuId, long requestId);
    }
}
