/*
 * Links a Twitter account through the server on a background thread and stores the login and
 * profile data from the reply locally. doInBackground builds a POST URL from the constructor's
 * tokens and the current settings, sends it through the shared request executor, and parses the
 * JSON body. A reply with a "data" object saves the session through SessionManager, caches the
 * user's profile and any "udgs" list in the Couchbase store, tracks a sign-in success and closes
 * the activity with result code 2000. Failure paths print a stack trace or track an error, then
 * call reportResult(false).
 */
package com.pelneto.signin.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelneto.activities.TwitterSigninActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.Settings;
import com.pelneto.data.UserProfile;
import com.pelneto.data.json.PostConverter;
import com.pelneto.data.json.SessionParser;
import com.pelneto.data.json.ItemConverter;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.net.HttpResponse;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterLinkTask extends AsyncTask<String, String, String> {

    /**
     * Caller's credentials and ids, each sent as a query parameter of the link request.
     */
    String accessToken;
    String networkId;
    String tokenSecret;
    String referrer;
    String extra;
    /**
     * Host screen; it is finished on success and, when it is a TwitterSigninActivity, told about
     * failures.
     */
    Activity activity;

    public TwitterLinkTask(Activity activity, String accessToken, String networkId, String tokenSecret, String extra, String referrer) {
        this.activity = activity;

        // Called only for its side effect; the returned instance is not kept.
        AppPreferences.getInstance();
        this.accessToken = accessToken;
        this.tokenSecret = tokenSecret;
        this.networkId = networkId;
        this.referrer = referrer;
        this.extra = extra;
    }

    @Override
    protected String doInBackground(String... strings) {

        try {

            Settings settings = SettingsModel.getInstance().getSettings();

            // Builds api/link/twitter on the common base URI; Uri.Builder percent-encodes each
            // value, so raw tokens are passed in.
            Uri.Builder builder = AppUtils.newCommonUriBuilder().appendPath("api").appendPath("link").appendPath("twitter")
                    .appendQueryParameter("access_token", accessToken)
                    .appendQueryParameter("network_id", networkId)
                    .appendQueryParameter("token_secret", tokenSecret)
                    .appendQueryParameter("langEdition", settings.getCountryCode());

            // The extra value is added only when it is non-null and non-empty.
            if(!TextUtils.isEmpty(extra)) {
                builder.appendQueryParameter("", extra);
            }
            // City is sent only when the settings carry a non-empty locale.
            if(!TextUtils.isEmpty(settings.getLocale())) {
                builder.appendQueryParameter("city", settings.getLocale());
            }

            String url = builder.build().toString();

            RequestParams params = new RequestParams();
            params.setUrl(url);
            // All parameters travel in the query string; no body is set on the request here.
            params.setMethod("POST");

            HttpResponse response = RequestExecutor.getInstance().execute(params);

            // A null response or any non-200 status skips parsing and tracks an error with status
            // 0.
            if(response != null && response.getStatusCode() == 200) {

                // Analytics gets the HTTP code, 200, unless the body has a non-null "status"; a
                // body with "status": 7 reports 7.
                int appStatus = response.getStatusCode();
                // A body that is not a JSON object throws into the outer catch, which reports
                // failure without tracking an event.
                JSONObject json = new JSONObject(response.getBody());
                if(!json.isNull("status")) {
                    appStatus = json.getInt("status");
                }

                if(!json.isNull("")) {
                    JSONObject nested = json.getJSONObject("");
                    if(!nested.isNull("")) {
                        JSONArray array = nested.getJSONArray("");
                        List<ArticlePost> posts = PostConverter.parsePosts(array);
                        // Posts are cached before the data check and stay saved whatever the rest
                        // of the reply holds.
                        CouchbaseStore.getInstance().saveList(posts);

                        // With data, the screen is closed below, once its result is set.
                        if(json.isNull("data")) {
                            activity.finish();
                        }
                    }
                }

                // For a posts-only reply the activity was finished above, and this else still
                // tracks an error and calls reportResult(false).
                if(!json.isNull("data")) {
                    JSONObject object = json.getJSONObject("data");
                    // A missing "user" object throws and falls to the outer catch before any
                    // session is saved.
                    JSONObject jsonUser = object.getJSONObject("user");

                    String user = jsonUser.toString();
                    // Wraps the server's session value in a cookie-style pair; abc becomes
                    // PLAY_SESSION="abc";.
                    String session = "PLAY_SESSION=\"" + object.getString("PLAY_SESSION") + "\";";

                    // Defaults kept when the reply omits a field or the reads below throw.
                    int rank = 0;
                    int score = 0;
                    String wallet = "";
                    int level = 0;
                    boolean active = false;
                    // One try covers every read, so a throw on one field leaves the later fields
                    // at their defaults and skips the udgs save.
                    try {
                        if(object.has("")) {
                            active = object.getBoolean("");
                        }
                        if(object.has("")) {
                            rank = object.getInt("");
                        }
                        if(object.has("")) {
                            level = object.getInt("");
                        }
                        if(object.has("")) {
                            score = object.getInt("");
                        }
                        if(object.has("")) {
                            wallet = object.getString("");
                        }
                        if(object.has("udgs")) {
                            JSONArray udgs = object.getJSONArray("udgs");
                            List<UserProfile> profiles = ItemConverter.parseList(udgs);
                            for (UserProfile profile : profiles) {
                                // Each setter reads the clock again, so the four times can differ
                                // by a few milliseconds.
                                profile.setUpdatedTime(System.currentTimeMillis());
                                profile.setSyncedTime(System.currentTimeMillis());
                                profile.setPublishedTime(System.currentTimeMillis());
                                profile.setCachedTime(System.currentTimeMillis());
                            }

                            CouchbaseStore.getInstance().saveList(profiles);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs even when the optional reads failed, so the login is kept with default
                    // values.
                    SessionManager.getInstance().saveLogin(user, session, active);

                    // record analytics
                    Analytics.getInstance().track(AnalyticsEvents.buildSigninSuccessParams("", appStatus, referrer));

                    // Only JSONException is caught; any other exception reaches the outer catch
                    // and reports failure after the login is already saved.
                    try {

                        ArticleMeta meta = SessionParser.parseUser(new JSONObject(user));
                        UserProfile profile = new UserDataMapper().mapToProfile(meta);
                        // These values overwrite what the mapper set, including zero and empty
                        // defaults.
                        profile.setExtra(wallet);
                        profile.setRank(rank);
                        profile.setLevel(level);
                        profile.setScore(score);
                        CouchbaseStore.getInstance().save(profile);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Hands back the launching intent unchanged with result code 2000, then closes
                    // the screen.
                    activity.setResult(2000, activity.getIntent());
                    activity.finish();

                } else {
                    // record analytics
                    Analytics.getInstance().track(AnalyticsEvents.buildSigninErrorParams("", appStatus, referrer));
                    reportResult(false);
                }
            } else {
                // record analytics
                Analytics.getInstance().track(AnalyticsEvents.buildSigninErrorParams("", 0, referrer));
                reportResult(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportResult(false);
        }

        // Always null; outcomes are reported from doInBackground, so onPostExecute has nothing to
        // act on.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
    }

    /**
     * Ignores hosts that are not a TwitterSigninActivity; the callback is posted to the UI thread
     * because it is called from the background thread.
     */
    public void reportResult(final boolean success) {
        if(activity instanceof TwitterSigninActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TwitterSigninActivity)activity).onSigninResult(success);
                }
            });
        }
    }
}
