/*
 * Registers the device for push messages and reports sign-in or sign-out to the server on a
 * background thread. Nothing happens when no network is available. The registration id is stored
 * in preferences, and type[0] picks the sign-in or sign-out URL for a POST through DataManager. On
 * HTTP 200 the data object's PLAY_SESSION value is saved as the profile cookie. A deregister
 * response or an explicit isVerified of false clears the local sign-in. Every exception is printed
 * and swallowed, and the task always returns null.
 */
package com.pelneto.downloader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelneto.Application;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.EventUtils;
import com.pelneto.network.DataManager;
import com.pelneto.network.NetworkManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;
import com.pelneto.utils.MyPreferences;
import com.pelneto.utils.Properties;
import com.pelneto.utils.Utils;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class SyncGCMTask extends AsyncTask<String, String, String> {

    MyPreferences preferences;
    Context context;
    String regId;
    private static GoogleCloudMessaging gcmObj;

    private static final SyncGCMTask GCMTask = null;

    /**
     * GCMTask is a constant null, so each call builds a new task. This fits AsyncTask, since one
     * instance can execute only once.
     */
    public static SyncGCMTask getInstance(Context c) {
        return GCMTask == null ? new SyncGCMTask(c) : GCMTask;
    }

    private SyncGCMTask(Context c) {
        context = c;
        preferences = MyPreferences.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... type) {

        try {
            if (NetworkManager.getInstance().isNetworkAvailable()) {

                gcmObj = GoogleCloudMessaging
                        .getInstance(context);

                // register makes a blocking network call, which is one reason this work sits in
                // doInBackground.
                regId = gcmObj
                        .register("YOUR_GCM_SENDER_ID");

                preferences.setSharedPreference("regId", regId);


                // The id is read back from preferences right after being stored, so regId holds
                // the stored value.
                regId = preferences.getSharedPreference("regId");

                String url;
                // The comparison ignores case. Any value other than GSM_REGISTER, not only
                // GSM_DEREGISTER, selects the sign-out URL.
                if (type[0].equalsIgnoreCase(Properties.GSM_REGISTER)){
                    url = Properties.getGSMSigninUrl(context);
                } else {
                    url = Properties.getGSMSignoutUrl(context);
                }

                PelnetoRequest pelnetoRequest = new PelnetoRequest();
                pelnetoRequest.setUrl(url);
                pelnetoRequest.setMethodtype("POST");

                PelnetoResponse response = DataManager.getInstance()
                        .submitRequest(pelnetoRequest);
                if (response != null && response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // A body that is not a JSON object throws here and skips all later steps.
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    // This runs before data is read, so the local sign-out happens even if the
                    // response lacks data or PLAY_SESSION.
                    if (type[0].equalsIgnoreCase(Properties.GSM_DEREGISTER))
                        signiOutSuccess();

                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    // Example: PLAY_SESSION "abc" is stored as the string PLAY_SESSION="abc"; with
                    // the value in double quotes and a trailing semicolon.
                    preferences.setSharedPreference(Properties.PROFILECOOKIE,
                            "PLAY_SESSION" + "=\""
                                    + dataObject.getString("PLAY_SESSION")
                                    + "\";");

                    // A missing or JSON-null isVerified keeps the session. Only an explicit false
                    // clears the sign-in prefs and posts a sign-out.
                    if (!dataObject.isNull("isVerified")) {
                        boolean isVerified = dataObject
                                .getBoolean("isVerified");

                        if (!isVerified) {
                            preferences.setSignoutPrefs();
                            url = Properties.getGSMSignoutUrl(context);

                            PelnetoRequest signOutRequest = new PelnetoRequest();
                            signOutRequest.setUrl(url);
                            signOutRequest.setMethodtype("POST");

                            // response is replaced, so the logged code is the sign-out request's
                            // code whenever that request was sent.
                            response = DataManager.getInstance()
                                    .submitRequest(signOutRequest);

                        }
                    }

                    Log.d("GCM Response: ", "" + response.getResponseCode());
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
    }

    /**
     * Clears local sign-in state. When called from doInBackground it runs on the worker thread. It
     * sets LOGGEDIN to false and signedout to true, logs out of Facebook for "fb" users, resets
     * sign-out prefs, deletes the cache and records a sign-out analytics event.
     */
    public void signiOutSuccess(){

        Application.getPreferences().setBooleanPreference(Properties.LOGGEDIN, false);
        Application.getPreferences().setBooleanPreference("signedout", true);

        try {
            // The empty catch keeps a failure in the Facebook step, such as a null network value,
            // from stopping the steps that follow.
            String network = Utils.getNetwork(Application.getContext());
            if (network.equalsIgnoreCase("fb"))
                LoginManager.getInstance().logOut();
        } catch (Exception e) {  }
        Application.getPreferences().setSignoutPrefs();

        Utils.deleteCache(Application.getContext());

        //Add Analytics
        Analytics.getInstance();
        Analytics.addEvent(EventUtils.getSignoutSuccessEvent());


    }
}
