/*
 * Signs the user out by POSTing to the deregister URL. The PLAY_SESSION value from the reply is
 * then stored as a cookie string in AppPreferences and SessionManager. A ProgressCallback gets
 * "Signing out" before the request, then success on a 200 response or a retry message otherwise.
 * The constructor is private, so instances come from getInstance.
 */
package com.pelneto.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneto.cards.SessionManager;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.tasks.ProgressCallback;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppPreferences;

import org.json.JSONObject;

public class SignOutTask extends AsyncTask<String, String, HttpResponse> {
    private static final SignOutTask instance = null;

    Context context;
    AppPreferences preferences;
    ProgressCallback callback;


    private SignOutTask(Context context, ProgressCallback callback) {
        this.context = context;
        this.callback = callback;
        preferences = AppPreferences.getInstance();
    }

    public static SignOutTask getInstance(Context context, ProgressCallback callback) {
        return instance == null ? new SignOutTask(context, callback) : instance;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(callback!=null){
            callback.onProgress("Signing out");
        }
    }

    @Override
    protected HttpResponse doInBackground(String... strings) {
        try {
            // With no connection, null is returned before any request, and onPostExecute reports
            // it as a failure.
            if (!NetworkStatus.getInstance(context).isConnected()) {
                return null;
            }
            String url = ApiUrls.buildDeregisterUrl();
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl(url);
            requestParams.setMethod("POST");
            HttpResponse response = RequestExecutor.getInstance().execute(requestParams);
            // A non-200 response is returned unchanged, so onPostExecute can report the failure.
            if (response != null && response.getStatusCode() == 200) {
                String json = response.getBody();
                JSONObject jsonRoot = new JSONObject(json);
                // A missing "data" or PLAY_SESSION throws and is caught below, so null is returned
                // even after a 200 and the callback sees a failure.
                String newVal = jsonRoot.getJSONObject("data").getString("PLAY_SESSION");
                // Example: a value abc becomes PLAY_SESSION="abc"; before it is stored under
                // profileCookie.
                newVal = "PLAY_SESSION" + "=\"" + newVal + "\";";
                preferences.putString(ApiUrls.profileCookie, newVal);
                SessionManager.getInstance().storeCookie(context, newVal);
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
       // Without a callback the result is discarded.
       if(callback==null){
           return;
       }
       if(response==null||response.getStatusCode()!=200){
           callback.onFailure("Signout failed, please retry");
           return;
       }
       if(response.getStatusCode()==200){
           callback.onSuccess();
       }
    }
}
