/*
 * Exchanges a Twitter access token and secret for a server session on a background thread. It
 * builds a POST URL from the scheme and host stored in preferences, adds the credentials, language
 * and, when set, state and city as query parameters, and sends it through DataManager. On HTTP 200
 * with a "data" object, it stores the user profile and a PLAY_SESSION cookie, marks the user
 * logged in, refreshes the source and topic interests, logs success and finishes the activity with
 * result 2000. Any other outcome logs a sign-in error event. doInBackground always returns null,
 * so onPostExecute receives null.
 */
package com.pelneto.api.auth.twitter;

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

import java.net.HttpURLConnection;

public class TwitterAuthentication extends AsyncTask<String, String, String> {

    Activity mActivity;
    MyPreferences preferences;
    String tw_token;
    String token_secret;
    String userId;
    private String TAG = "Twitter";

    /**
     * The parameters come in the order token, user id, secret, which differs from the order the
     * fields are declared in; the activity is kept for preference lookups and for setting its
     * result.
     */
    public TwitterAuthentication(Activity mActivity, String tw_token, String userId, String token_secret) {
        this.mActivity = mActivity;
        preferences = MyPreferences.getInstance(mActivity);
        this.tw_token = tw_token;
        this.token_secret = token_secret;
        this.userId = userId;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {

        try {
            // Settings supplies the language sent as langEdition and the optional state and city
            // filters.
            Settings settings = SettingsModel.getInstance().getSettings();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(
                    MyPreferences
                            .getInstance(mActivity).getSharedPreference(
                            Properties.SCHEMA)).authority(MyPreferences.getInstance(mActivity).getSharedPreference(Properties.HOSTNAME))
                    .appendPath("api").appendPath("auth").appendPath("twitter")
                    .appendQueryParameter("access_token", tw_token)
                    .appendQueryParameter("network_id", userId)
                    .appendQueryParameter("token_secret", token_secret)
                    .appendQueryParameter("langEdition", settings.getLanguage());

            // An empty or null state or city is left out of the query rather than sent blank.
            if (!TextUtils.isEmpty(settings.getStateId()))
                builder.appendQueryParameter("state", settings.getStateId());
            if (!TextUtils.isEmpty(settings.getCity()))
                builder.appendQueryParameter("city", settings.getCity());

            String url = builder.build().toString();
            PelnetoRequest request = new PelnetoRequest();
            request.setUrl(url);
            request.setMethodtype("POST");
            PelnetoResponse response = DataManager.getInstance().submitRequest(request);
            // status starts as the HTTP code and is replaced by the body's "status" field when
            // present, so the analytics events carry the server's own status when it gives one and
            // the HTTP code otherwise.
            int status = response.getResponseCode();
            if (response != null && response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = new JSONObject(response.getBody());
                if (!jsonObject.isNull("status"))
                    status = jsonObject.getInt("status");
                if (jsonObject.isNull("data")) {
                    Analytics.getInstance().addEvent(EventUtils
                            .getSigninErrorEvent("tw", status));
                } else {
                    jsonObject = jsonObject.getJSONObject("data");
                    preferences.setSharedPreference(Properties.PROFILEJSON, jsonObject.getJSONObject("user").toString());
                    // The cookie is stored as PLAY_SESSION="value"; with the session value wrapped
                    // in double quotes.
                    preferences.setSharedPreference(Properties.PROFILECOOKIE, "PLAY_SESSION=" + '"' + jsonObject.getString("PLAY_SESSION") + '"' + ";");

                    if (!TextUtils.isEmpty(Utils.getNetworkId())) {
                        FlurryAgent.setUserId(Utils.getNetworkId());
                    }

                    preferences.setBooleanPreference(Properties.LOGGEDIN, true);
                    String lang = SettingsModel.getInstance().getSettings().getLanguage();
                    // This local userId hides the Twitter network id field; it is the app's own
                    // user id, which keys both interest models together with the language.
                    String userId = Utils.getPelnetoUserId();
                    SourcesInterestsModel sourceIntrestsModel = SourcesInterestsModel.getInstance(userId, lang);
                    sourceIntrestsModel.refreshSources();
                    TopicInterestsModel topicIntrestsModel = TopicInterestsModel.getInstance(userId, lang);
                    topicIntrestsModel.refreshTopics();
                    Analytics.getInstance().addEvent(EventUtils
                            .getSigninSuccessEvent("tw", status));
                    // Result code 2000 hands the activity's own starting intent back to whichever
                    // activity launched it.
                    mActivity.setResult(2000, mActivity.getIntent());
                    mActivity.finish();
                }
            } else {
                Analytics.getInstance().addEvent(EventUtils
                        .getSigninErrorEvent("tw", status));
            }

        } catch (Exception e) {
            // Any failure, such as a malformed body or a missing "user" or "PLAY_SESSION" key, is
            // only printed, so no result is set and the activity stays open.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
