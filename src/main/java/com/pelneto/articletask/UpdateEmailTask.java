/*
 * Submits a new email address and its confirmation as a form POST and reports success or failure
 * to a listener. onPreExecute builds the request on the calling thread, and doInBackground
 * executes it and parses the reply as JSON. onPostExecute reads the "eUS" flag and the "eUSC" code
 * from that JSON to choose a callback. The HTTP status is only logged; the outcome depends on the
 * JSON fields alone.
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

public class UpdateEmailTask extends AsyncTask<Void, Long, JSONObject> {
    private UpdateEmailListener listener;
    private String email;
    private String confirmEmail;
    private Request request;
    private int responseCode;
    private long requestId;

    public UpdateEmailTask(String email, String confirmEmail, UpdateEmailListener listener, long requestId) {
        this.email = email;
        this.confirmEmail = confirmEmail;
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
            Log.d("UpdateEmailTask",
                    String.format("UpdateEmail StatusCode = %s, Response = %s",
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
        // 90 is the failure code whenever there is no parsable reply or the reply carries no
        // "eUSC".
        int ERROR_SERVER_RESPONSE = 90;
        if (response == null) {
            listener.onEmailUpdateFailed(email, ERROR_SERVER_RESPONSE, requestId);
            return;
        }
        boolean eus = false;
        int eusc = ERROR_SERVER_RESPONSE;
        try {
            // A missing "eUS" counts as failure: {"eUS":false,"eUSC":3} reports code 3, and {}
            // reports 90.
            if (response.has("eUS")) {
                eus = response.getBoolean("eUS");
            }
            if (response.has("eUSC")) {
                // Fields are read in order, so a non-boolean "eUS" throws before "eUSC" is read,
                // and the failure is reported with 90.
                eusc = response.getInt("eUSC");
            }
        } catch (Exception e) {
            Log.d("UpdateEmailTask", "Error in parsing UpdateEmail response");
            e.printStackTrace();
        }

        if (eus) {
            listener.onEmailUpdated(email, requestId);
        } else {
            listener.onEmailUpdateFailed(email, eusc, requestId);
        }
    }

    @Override
    protected void onPreExecute() {
        // Returning early leaves request null, and doInBackground then returns null, which
        // onPostExecute reports as failure code 90 unless the task is already cancelled.
        if (isCancelled()) {
            return;
        }
        String url = AppUtils.getBaseUriBuilder()
                .appendPath("api")
                .appendPath("updateemail")
                .build()
                .toString();

        FormBody.Builder formBuilder = new FormBody.Builder();
        // Both values go into the form exactly as given; any check that they match is left to the
        // server.
        formBuilder.add("email", email);
        formBuilder.add("confirmEmail", confirmEmail);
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
        // The listener is called without a null check here and in onPostExecute, so it must be
        // non-null.
        listener.onEmailUpdateCancelled(email, requestId);
    }

    public interface UpdateEmailListener {
        void onEmailUpdated(String email, long requestId);

        void onEmailUpdateFailed(String email, int errorCode, long requestId);

        void onEmailUpdateCancelled(String email, long requestId);
    }
}
