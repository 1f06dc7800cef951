/*
 * Bridges JavaScript running in a WebView to the native app, so the page can read identifiers and
 * settings, show toasts, alerts and logs, sign the user in or out, and open native screens for
 * images, videos, topic feeds and articles. Android runs these bridge methods on a WebView
 * background thread, so methods that touch views, dialogs or the activity's finish post that work
 * with runOnUiThread. Most methods take one JSON string and parse it with org.json. Any parse
 * error or missing key is caught and printed, so a bad payload does nothing. Login state lives in
 * the shared preferences: signIn writes the LOGGEDIN flag and PROFILEJSON, closeActivity reads and
 * updates them, and signout clears them.
 */
package com.pelneto.web.jshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;
import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.ImageViewActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.TwitterSigninActivity;
import com.pelneto.activities.VideoViewActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.api.auth.twitter.TwitterAuthentication;
import com.pelneto.data.PelnetoUser;
import com.pelneto.data.converters.PelnetoUserConverter;
import com.pelneto.downloader.SourceIntrestsUpdater;
import com.pelneto.downloader.SyncGCMTask;
import com.pelneto.downloader.TopicsIntrestsUpdater;
import com.pelneto.cards.SettingsModel;
import com.pelneto.utils.MyPreferences;
import com.pelneto.utils.Properties;
import com.pelneto.utils.ToastUtils;
import com.pelneto.utils.Utils;

import org.json.JSONObject;

public class JavaScriptInterface {

    /**
     * Host activity that every launch, toast string and preference lookup uses; signIn also casts
     * it to TwitterSigninActivity.
     */
    Activity mActivity;
    /**
     * May be null; pageLoaded checks for that before hiding it.
     */
    ProgressBar mProgressbar;
    MyPreferences preferences;
    WebView mWebView;
    /**
     * Public and mutable, so whatever value it holds when getPlatform is called is what the page
     * receives.
     */
    public String platform = "android";

    public JavaScriptInterface(Activity cxt, ProgressBar progressBar, WebView webview) {
        this.mActivity = cxt;
        this.mProgressbar = progressBar;
        this.mWebView = webview;
        // Preferences are fetched once here and shared by the read and write paths below; some
        // methods fetch the singleton again, which gives the same store.
        preferences = MyPreferences.getInstance(mActivity);
    }

    @JavascriptInterface
    public String getAdvertisingId(){
        // Returns whatever was stored under "advertisingId" elsewhere; this method never fetches
        // or stores the id itself.
        return preferences.getSharedPreference("advertisingId");
    }

    @JavascriptInterface
    public String getDeviceId(){
        return Utils.getDeviceId(mActivity);
    }

    @JavascriptInterface
    public String getPlatform() {
        return platform;
    }

    @JavascriptInterface
    public void showLog(String message) {
        Log.d("JavaScriptInterface",message);
    }

    @JavascriptInterface
    public boolean isNightMode() {
        return SettingsModel.getInstance().getSettings().isNightMode();
    }
    /**
     * Expects a JSON object with a "msg" string, e.g. {"msg":"Saved"} shows "Saved". A plain
     * string or a missing key throws inside the try and is silently dropped.
     */
    @JavascriptInterface
    public void showToast(String toast) {
        try {
            JSONObject jsonObj = new JSONObject(toast);
            ToastUtils.showToast(jsonObj.getString("msg"));
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void signout() {
        if (!(Application.getNetworkState().isNetworkAvailable())) {
            ToastUtils.showToast(mActivity.getString(R.string.texterrornetworkissues));
        } else {
            SyncGCMTask.getInstance(mActivity).execute(Properties.GSM_DEREGISTER);
            MyPreferences.getInstance(mActivity).setBooleanPreference(Properties.LOGGEDIN, false);
            MyPreferences.getInstance(mActivity).setSignoutPrefs();
            Utils.deleteCache(mActivity);
            mActivity.finish();
            SplashScreenActivity.start(mActivity);
        }
    }

    @JavascriptInterface
    public void trackEvent(String event) {
        Analytics.getInstance().addEvent(event);
    }

    /**
     * Dialogs must be built on the UI thread, hence the post. The message is final because the
     * Runnable captures it.
     */
    @JavascriptInterface
    public void showAlert(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mActivity).setIcon(R.drawable.icon).setTitle("Pelneto Alert").setMessage(message).create().show();
            }
        });

    }

    @JavascriptInterface
    public void signin() {
        SplashScreenActivity.start(mActivity);
        mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

    }

    @JavascriptInterface
    public void signInWithCallback(String jsonData) {
        Log.d("follow callback", "" + jsonData);
        SigninActivity.start(mActivity);
    }

    @JavascriptInterface
    public void twitterCallback(String jsonObj) {
        if (jsonObj == null) {
            Log.d("Twitter Login", "No twitter login responce");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);
                String access_token = jsonObject.getString("access_token");
                String network_id = jsonObject.getString("network_id");
                String token_secret = jsonObject.getString("token_secret");
                new TwitterAuthentication(mActivity, access_token, network_id, token_secret).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @JavascriptInterface
    public void signIn(final String pelnetoUser) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwitterSigninActivity webSigninActivity = (TwitterSigninActivity) mActivity;
                if (pelnetoUser != null && !pelnetoUser.toString().equalsIgnoreCase("undefined")) {
                    try {
                        JSONObject json = new JSONObject(pelnetoUser);
                        // The cookie is stored already formatted as a header fragment, e.g.
                        // sessionCookie abc becomes PLAY_SESSION="abc"; .
                        if (json.has("sessionCookie")) {
                            preferences.setSharedPreference(Properties.PROFILECOOKIE, "PLAY_SESSION=\"" + json.getString("sessionCookie") + "\";");
                        }
                        Log.d("LOGGEDIN", "profile stored");
                        // The raw user JSON is saved as given; closeActivity later parses it back.
                        MyPreferences.getInstance(mActivity).setSharedPreference(Properties.PROFILEJSON, pelnetoUser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only the parsing above sits in the try, so even when the JSON is malformed
                    // the login flag, interest updaters and finish below still run.
                    Log.d("SignIn :: ", "user signed in");
                    preferences.setBooleanPreference(Properties.LOGGEDIN, true);
                    // Flurry gets a user id only when a network id is available; an empty one
                    // leaves it unset.
                    if (!TextUtils.isEmpty(Utils.getNetworkId())) {
                        FlurryAgent.setUserId(Utils.getNetworkId());
                    }
                    new SourceIntrestsUpdater().execute();
                    new TopicsIntrestsUpdater().execute();

                    webSigninActivity.finish();
                    webSigninActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);

                } else {
                    ToastUtils.showToast("Veoozuser undefined");
                }
            }
        });
    }

    /**
     * The argument is ignored. The decision comes from the stored profile: an unregistered user is
     * marked registered and the app restarts at HomeActivity, while a registered user just closes
     * this screen. A stored profile that cannot be parsed ends in the catch, and nothing happens.
     */
    @JavascriptInterface
    public void closeActivity(String jsonObj) {
        String veoozuser = preferences.getSharedPreference(Properties.PROFILEJSON);
        try {
            JSONObject jsonObject = new JSONObject(veoozuser);
            PelnetoUser user = PelnetoUserConverter.getFromJsonObject(jsonObject);
            if (user != null) {
                if (!user.isRegister()) {
                    user.setRegister(true);
                    // The updated user is converted back to JSON so the stored profile keeps its
                    // isRegister value for the next call.
                    veoozuser = PelnetoUserConverter.getJSONObject(user).toString();
                    preferences.setSharedPreference(Properties.PROFILEJSON, veoozuser);
                    preferences.setBooleanPreference(Properties.LOGGEDIN, true);
                    Intent myIntent = new Intent(mActivity, HomeActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Only the HomeActivity component is taken from this intent;
                    // makeRestartActivityTask builds a new intent that clears the current task and
                    // makes HomeActivity its root.
                    ComponentName cn = myIntent.getComponent();
                    Intent mainIntent = Intent.makeRestartActivityTask(cn);
                    mActivity.startActivity(mainIntent);
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.finish();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void connectToNetwork() {
        // Opens the system settings screen; the result comes back to the host activity's
        // onActivityResult under request code 8000.
        mActivity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 8000);
    }

    @JavascriptInterface
    public void pageLoaded(String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressbar != null) {
                    mProgressbar.setProgress(100);
                    mProgressbar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Needs feedType and url. For IMAGE the url is used as given. For "news" a relative url is
     * resolved against the stored host name, and any other type is ignored. A missing "text" key
     * throws before startActivity, so nothing opens.
     */
    @JavascriptInterface
    public void photoView(String json) {
        if (!(Application.getNetworkState().isNetworkAvailable())) {
            ToastUtils.showToast(mActivity.getString(R.string.texterrornetworkissues));
        } else {
            try {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.has("feedType")) {
                    String type = jsonObj.getString("feedType");
                    String srcUrl = jsonObj.getString("url");
                    if (Properties.IMAGE.equalsIgnoreCase(type)) {
                        Intent storyViewInent = new Intent(mActivity, ImageViewActivity.class);
                        storyViewInent.putExtra("url", srcUrl);
                        storyViewInent.putExtra("text", jsonObj.getString("text"));
                        mActivity.startActivity(storyViewInent);
                    } else if ("news".equalsIgnoreCase(type)) {
                        String host = preferences.getSharedPreference(Properties.HOSTNAME);
                        Intent storyViewInent = new Intent(mActivity, ImageViewActivity.class);
                        if (srcUrl.startsWith("http") || srcUrl.startsWith("https")) {
                            storyViewInent.putExtra("url", "" + jsonObj.getString("url"));
                        } else if (srcUrl.startsWith("//")) {
                            storyViewInent.putExtra("url", "http:" + jsonObj.getString("url"));
                        } else if (host.endsWith("pelneto.com")) {
                            storyViewInent.putExtra("url", "https://" + host + jsonObj.getString("url"));
                        } else {
                            storyViewInent.putExtra("url", "http://" + host + jsonObj.getString("url"));
                        }
                        storyViewInent.putExtra("text", jsonObj.getString("text"));
                        mActivity.startActivity(storyViewInent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void videoView(String json) {
        if (!(Application.getNetworkState().isNetworkAvailable())) {
            ToastUtils.showToast(mActivity.getString(R.string.texterrornetworkissues));
        } else {
            try {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.has("feedType")) {
                    String type = jsonObj.getString("feedType");
                    String srcUrl = jsonObj.getString("url");
                    if (Properties.VIDEO.equalsIgnoreCase(type)) {
                        Intent storyViewInent = new Intent(mActivity, VideoViewActivity.class);
                        storyViewInent.putExtra("url", srcUrl);
                        storyViewInent.putExtra("text", jsonObj.getString("text"));
                        mActivity.startActivity(storyViewInent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void showFeed(final String jsonObj) {
        System.out.println("feed json :: " + jsonObj);
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonObj);
                        if (jsonObject.get("target").toString().equalsIgnoreCase("new")) {
                            Intent myFeedActivity = new Intent(mActivity, TopicActivity.class);
                            myFeedActivity.putExtra("viewName", "topic");
                            myFeedActivity.putExtra("url", jsonObject.getString("newsFeedURL"));
                            myFeedActivity.putExtra("topic", jsonObject.getString("topicName"));
                            // Optional keys get defaults so the topic screen always receives
                            // topicId ("") and isFollowed (false). showFollow is passed as a
                            // string, and only when present.
                            if (jsonObject.has("topicId"))
                                myFeedActivity.putExtra("topicId", jsonObject.getString("topicId"));
                            else
                                myFeedActivity.putExtra("topicId", "");
                            if (jsonObject.has("isFollowed")) {
                                myFeedActivity.putExtra("isFollowed", jsonObject.getBoolean("isFollowed"));
                            } else {
                                myFeedActivity.putExtra("isFollowed", false);
                            }

                            if (jsonObject.has("showFollow")) {
                                myFeedActivity.putExtra("showFollow", jsonObject.getString("showFollow"));
                            }
                            // Started for a result with request code 1004, so the host activity
                            // can react when the topic screen returns.
                            mActivity.startActivityForResult(myFeedActivity, 1004);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void showNewsArticle(String jsonObj) {
        System.out.println("feed json :: " + jsonObj);
        try {
            JSONObject jsonObject = new JSONObject(jsonObj);
            final String templateUrl = Properties.getHostUrl() + jsonObject.getString("templateUrl");
            String webUrl = jsonObject.getString("webUrl");
            // Story and pelneto360 paths are treated as relative and prefixed with the host URL,
            // while webUrl and shareUrl are passed through as absolute.
            final String storyUrl = Properties.getHostUrl() + jsonObject.getString("storyUrl");
            final String pelneto360Url = Properties.getHostUrl() + jsonObject.getString("pelneto360Url");
            final String shareUrl = jsonObject.getString("shareUrl");
            final String title = jsonObject.getString("title");
            final String hash = jsonObject.getString("hash");
            final String showWeb = jsonObject.getString("showWeb");
            final String showStory = jsonObject.getString("showStory");
            // The JSON key "showVeooz360" is forwarded under the same extra name.
            final String showPelneto360 = jsonObject.getString("showVeooz360");
            final String view = jsonObject.getString("view");
            final Intent detailStory360_intent = new Intent(mActivity, TextWebRelBuzzActivity.class);
            detailStory360_intent.putExtra("hash", hash);
            detailStory360_intent.putExtra("title", title);
            detailStory360_intent.putExtra("webUrl", webUrl);
            detailStory360_intent.putExtra("storyUrl", storyUrl);
            detailStory360_intent.putExtra("pelneto360Url", pelneto360Url);
            detailStory360_intent.putExtra("shareUrl", shareUrl);
            detailStory360_intent.putExtra("showWeb", showWeb);
            detailStory360_intent.putExtra("showStory", showStory);
            detailStory360_intent.putExtra("showVeooz360", showPelneto360);
            detailStory360_intent.putExtra("view", view);
            // Marks this launch of TextWebRelBuzzActivity as "smart", as opposed to "v360" in
            // show360View.
            detailStory360_intent.putExtra("viewName", "smart");


            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.startActivity(detailStory360_intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void show360View(String jsonObj) {
        System.out.println("feed json :: " + jsonObj);
        try {
            JSONObject jsonObject = new JSONObject(jsonObj);
            final String webUrl = jsonObject.getString("webUrl");
            final String storyUrl = Properties.getHostUrl() + jsonObject.getString("storyUrl");
            final String pelneto360Url = Properties.getHostUrl() + jsonObject.getString("pelneto360Url");
            final String templateUrl = Properties.getHostUrl() + jsonObject.getString("templateUrl");
            final String summaryUrl = Properties.getHostUrl() + jsonObject.getString("v360SummaryUrl");
            final String v360StoriesUrl = Properties.getHostUrl() + jsonObject.getString("v360StoriesUrl");
            final String v360BuzzUrl = Properties.getHostUrl() + jsonObject.getString("v360BuzzUrl");
            final String shareUrl = jsonObject.getString("shareUrl");
            final String title = jsonObject.getString("title");
            final String hash = jsonObject.getString("hash");
            // The three show flags keep their JSON key names as extra names; only the local
            // variable names are reused from showNewsArticle.
            final String showWeb = jsonObject.getString("showV360Summary");
            final String showStory = jsonObject.getString("showV360Stories");
            final String showPelneto360 = jsonObject.getString("showV360Buzz");
            final String view = jsonObject.getString("view");
            final String v360View = jsonObject.getString("v360View");
            final Intent detailStory360_intent = new Intent(mActivity, TextWebRelBuzzActivity.class);
            detailStory360_intent.putExtra("hash", hash);
            detailStory360_intent.putExtra("title", title);
            detailStory360_intent.putExtra("webUrl", webUrl);
            detailStory360_intent.putExtra("storyUrl", storyUrl);
            detailStory360_intent.putExtra("pelneto360Url", pelneto360Url);
            detailStory360_intent.putExtra("v360SummaryUrl", summaryUrl);
            detailStory360_intent.putExtra("v360StoriesUrl", v360StoriesUrl);
            detailStory360_intent.putExtra("v360BuzzUrl", v360BuzzUrl);
            detailStory360_intent.putExtra("shareUrl", shareUrl);
            detailStory360_intent.putExtra("showV360Summary", showWeb);
            detailStory360_intent.putExtra("showV360Stories", showStory);
            detailStory360_intent.putExtra("showV360Buzz", showPelneto360);
            detailStory360_intent.putExtra("view", view);
            detailStory360_intent.putExtra("v360View", v360View);
            detailStory360_intent.putExtra("viewName", "v360");

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.startActivity(detailStory360_intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
