/*
 * Signs the user in on a background thread with a Facebook access token and user id.
 * doInBackground posts both to the server's facebook auth path, with the same language and
 * location parameters as the email flow. On a 200 reply whose JSON carries a data object, it saves
 * the profile and session cookie to preferences, marks the user logged in, sets the Flurry user
 * id, refreshes the source and topic interests, and finishes the launching activity with result
 * 2000. Every other outcome only records a sign-in error event, and the task always yields null.
 */
package com.pelneto.api.auth.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.EventUtils;
import com.pelneto.data.Settings;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.SourcesInterestsModel;
import com.pelneto.model.TopicInterestsModel;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;
import com.pelneto.utils.MyPreferences;
import com.pelneto.utils.Properties;
import com.pelneto.utils.Utils;

import org.json.JSONObject;

public class FacebookAuthentication extends AsyncTask<String, String, String> {

    private String TAG ="Facebook";
    /**
     * Kept for the task's lifetime; doInBackground finishes it on success.
     */
    Activity mActivity;
    MyPreferences preferences;
    String userId;
    /**
     * The token and id given by the caller are sent unchanged as access_token and network_id.
     */
    String fb_token;

    public FacebookAuthentication(Activity activity,String token,String user_id)
    {
        mActivity = activity;
        preferences = MyPreferences.getInstance(mActivity);
        this.fb_token = token;
        this.userId = user_id;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();



    }

    @Override
    protected String doInBackground(String... args)
    {

        try {

            Settings settings =SettingsModel.getInstance().getSettings();
            Uri.Builder builder = new Uri.Builder();
            // Scheme and host are read from stored preferences, as in the email requests.
            builder.scheme(MyPreferences.getInstance(mActivity).getSharedPreference(Properties.SCHEMA));
            builder.authority(MyPreferences.getInstance(mActivity).getSharedPreference(Properties.HOSTNAME));

            builder.appendPath("api");
            builder.appendPath("auth");
            builder.appendPath("facebook");

            builder.appendQueryParameter("access_token", fb_token);
            builder.appendQueryParameter("network_id", userId);
            builder.appendQueryParameter("langEdition", settings.getLanguage());

            if(!TextUtils.isEmpty(settings.getStateId()))
                builder.appendQueryParameter("state", settings.getStateId());

            if(!TextUtils.isEmpty(settings.getCity()))
                builder.appendQueryParameter("city", settings.getCity());

            String url = builder.build().toString();
            PelnetoRequest pelnetoRequest = new PelnetoRequest();
            pelnetoRequest.setUrl(url);
            pelnetoRequest.setMethodtype("POST");
            PelnetoResponse pelnetoResponse = DataManager.getInstance().submitRequest(pelnetoRequest);
            // The value -1 marks a missing response so that the error event still carries a
            // number. After a 200, the body's status field replaces the HTTP code when present: an
            // HTTP 200 with status 403 and null data logs an error event with 403.
            int statuscode = pelnetoResponse != null ? pelnetoResponse.getResponseCode() : -1;
            if(pelnetoResponse!=null && statuscode==200)
            {
                JSONObject jsonObject = new JSONObject(pelnetoResponse.getBody());
                if(!jsonObject.isNull("status"))
                    statuscode = jsonObject.getInt("status");
                // isNull is true both when data is absent and when it is JSON null, so either case
                // counts as a failed sign-in.
                if(jsonObject.isNull("data"))
                {
                    Analytics analytics = Analytics.getInstance();
                    analytics.addEvent(EventUtils.getSigninErrorEvent("fb",statuscode));


                }
                else
                {
                    jsonObject = jsonObject.getJSONObject("data");
                    // The user object is stored as JSON text. The session value is wrapped as a
                    // cookie: a session abc is saved as PLAY_SESSION="abc";.
                    preferences.setSharedPreference(Properties.PROFILEJSON, jsonObject.getJSONObject("user").toString());
                    preferences.setSharedPreference(Properties.PROFILECOOKIE, "PLAY_SESSION=\"" + jsonObject.getString("PLAY_SESSION") + "\";");

                    // The Flurry user id is set only when the network id is non-empty.
                    if(!TextUtils.isEmpty(Utils.getNetworkId()))
                        FlurryAgent.setUserId(Utils.getNetworkId());

                    // The logged-in flag is set before the interest models are refreshed, and the
                    // user id for them is read from Utils after the profile has been stored.
                    preferences.setBooleanPreference(Properties.LOGGEDIN,true);
                    Analytics analytics = Analytics.getInstance();
                    analytics.addEvent(EventUtils.getSigninSuccessEvent("fb",statuscode));
                    String language = SettingsModel.getInstance().getSettings().getLanguage();
                    String pelnetoUserId = Utils.getPelnetoUserId();
                    SourcesInterestsModel sourceIntrestsModel =  SourcesInterestsModel.getInstance(pelnetoUserId, language);
                    sourceIntrestsModel.refreshSources();
                    TopicInterestsModel topicIntrestsModel = TopicInterestsModel.getInstance(pelnetoUserId,language);
                    topicIntrestsModel.refreshTopics();
                    // Result 2000 with the activity's own intent is set only on this success path,
                    // and finish then closes the screen.
                    mActivity.setResult(2000,mActivity.getIntent());
                    mActivity.finish();



        }

            }
            else
            {
                Analytics analytics = Analytics.getInstance();
                analytics.addEvent(EventUtils.getSigninErrorEvent("fb",statuscode));
            }

        }
        catch (Exception e)
        {
            // Any exception, such as unparsable JSON or missing user or PLAY_SESSION keys, is only
            // printed, and no error event is sent. If PLAY_SESSION is missing, the profile has
            // already been saved but the cookie and login flag are not.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

    }
}
