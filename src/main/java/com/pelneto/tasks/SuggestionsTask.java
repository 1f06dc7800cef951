/*
 * Wraps one RequestExecutor call, so a screen can send any URL off the main thread and get the
 * response through ResponseCallback.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;

/**
 * Sends one request built by the caller (parameters: the URL and the method, "GET" by default)
 * off the main thread and hands the response, or null when it failed, to the callback.
 */
public class SuggestionsTask extends AsyncTask<String, Void, HttpResponse> {

    private final ResponseCallback callback;

    public SuggestionsTask(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    protected HttpResponse doInBackground(String... params) {
        try {
            RequestParams requestParams = new RequestParams();
            // params[0] is required: execute with no parameters throws inside the try and yields
            // null. For example, execute(url, "POST") sends a POST and execute(url) sends a GET.
            requestParams.setUrl(params[0]);
            requestParams.setMethod(params.length > 1 ? params[1] : "GET");
            return RequestExecutor.getInstance().execute(requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (callback != null) callback.onResponse(response);
    }
}
