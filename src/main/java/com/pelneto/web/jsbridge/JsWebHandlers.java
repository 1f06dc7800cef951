/*
 * Lets JavaScript running in a WebView drive the host app. Each bridge method takes a JSON string
 * from the page and turns it into an Android action: opening topic, story, video, photo or URL
 * screens, showing a share sheet, toast or dialog, hiding the load spinner, or finishing a sign-in
 * or account-linking flow. One instance is tied to the activity, optional progress bar and WebView
 * passed to the constructor, and every handler uses that activity as its context and the shared
 * AppPreferences for session state. WebView calls annotated methods on its own background thread,
 * so handlers that touch views post that work through runOnUiThread. Parse and key errors are
 * caught and printed, so a bad payload does nothing instead of throwing back into JavaScript.
 */
package com.pelneto.web.jsbridge;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneto.R;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.ImageViewActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.TwitterSigninActivity;
import com.pelneto.activities.VideoViewActivity;
import com.pelneto.activities.ui.ActivityNavigator;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.auth.social.facebook.FacebookLoginTask;
import com.pelneto.link.instagram.InstagramLinkTask;
import com.pelneto.signin.twitter.TwitterLinkTask;
import com.pelneto.signin.twitter.TwitterSigninTask;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.Language;
import com.pelneto.data.json.SessionParser;
import com.pelneto.fragments.ShareSheet;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.SyncTask;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;

import java.util.Locale;

import org.json.JSONObject;

public class JsWebHandlers {

    WebView mWebView;
    /**
     * Returned as-is by getPlatform. Because the field is public and not final, Java code can
     * change what the page sees.
     */
    public String platform = "android";
    /**
     * Context for every dialog, toast and startActivity call here. Some handlers also check for or
     * cast to a specific activity type to reach extra hooks.
     */
    AppCompatActivity mActivity;
    /**
     * May be null when the host page has no spinner; pageLoaded checks for that before using it.
     */
    ProgressBar mProgressbar;
    /**
     * Cached singleton that holds profile JSON, the session cookie, the logged-in flag, the host
     * name and the advertising id read and written below.
     */
    AppPreferences preferences;

    /**
     * Only stores references. The activity must stay alive while the page can call in, because
     * every handler dereferences it.
     */
    public JsWebHandlers(AppCompatActivity activity, ProgressBar progressBar, WebView webView) {
        this.mActivity = activity;
        this.mProgressbar = progressBar;
        this.mWebView = webView;
        this.preferences = AppPreferences.getInstance();
        Log.d("JavaScriptInterface 1", "JSWebHandlers");
    }

    /**
     * Not annotated, so script cannot call it. shareView uses it to append a download footer,
     * built as two blank lines, a label line, then a link whose path includes the current settings
     * language code before "/get". For language "en", the path ends in "/en/get".
     */
    public String getAppDownloadLink() {
        String link = "https://dailyreader.example/" + SettingsModel.getInstance().getSettings().getLanguage() + "/get";
        return "\n\n" + "Download app now" + "\n" + link;

    }


    /**
     * Reads the settings on every call, so the page sees a theme change without being reloaded.
     */
    @JavascriptInterface
    public boolean isNightMode() {
        return SettingsModel.getInstance().getSettings().isNightMode();
    }


    /**
     * An AlertDialog must be built and shown on the UI thread, not the WebView bridge thread that
     * runs this method. The message is shown verbatim under a fixed title and the launcher icon,
     * and the dialog has no buttons.
     */
    @JavascriptInterface
    public void showAlert(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(mActivity).setIcon(R.drawable.ic_launcher).setTitle("Dailyreader Alert").setMessage(message).create();
                dialog.show();
            }
        });

    }

    @JavascriptInterface
    public void showLog(String logMessage) {
        // Routes page logging into logcat under a fixed tag.
        Log.d("JavaScriptInterface", logMessage);
    }

    @JavascriptInterface
    public String getPlatform() {
        // Lets shared page script branch on the host platform. It returns the platform field, so
        // it gives "android" unless that field was changed.
        return platform;
    }

    //Show feed detail items
    @JavascriptInterface
    public void showFeed(final String jsonObj) {
        // The whole payload is parsed inside the posted runnable, so JSON errors are caught by the
        // inner handler. The outer catch only covers posting the runnable itself.
        System.out.println("feed json :: " + jsonObj);
        try {

            mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject jsonObject = new JSONObject(jsonObj);
                                                // Only a target of "new" opens a topic screen, and
                                                // the match ignores case. Any other value is
                                                // ignored, and a missing target throws and is
                                                // swallowed.
                                                if (jsonObject.get("target").toString().equalsIgnoreCase("new")) {
                                                    Intent intent = new Intent(mActivity, TopicActivity.class);
                                                    intent.putExtra("viewName", "topic");
                                                    intent.putExtra("updatePost", true);
                                                    intent.putExtra("url", jsonObject.getString("newsFeedURL"));
                                                    intent.putExtra("topic", jsonObject.getString("topicName"));
                                                    // These stay null when the page omits them, and the
                                                    // topic analytics event is then logged with nulls
                                                    // for those fields.
                                                    String source = null;
                                                    String campaign = null;
                                                    String topic = null;
                                                    // isNull is true both for a missing key and for an
                                                    // explicit JSON null, so either case leaves the
                                                    // extra unset.
                                                    if (!jsonObject.isNull(AnalyticsEvents.SOURCE)) {
                                                        source = jsonObject.getString(AnalyticsEvents.SOURCE);
                                                        intent.putExtra(AnalyticsEvents.SOURCE, source);
                                                    }
                                                    if (!jsonObject.isNull(AnalyticsEvents.CAMPAIGN)) {
                                                        campaign = jsonObject.getString(AnalyticsEvents.CAMPAIGN);
                                                        intent.putExtra(AnalyticsEvents.CAMPAIGN, campaign);
                                                    }
                                                    // The topicId extra is always present, falling back
                                                    // to an empty string, so the receiving screen can
                                                    // read it without a null check.
                                                    if (!jsonObject.isNull("topicId")) {
                                                        topic = jsonObject.getString("topicId");
                                                        intent.putExtra("topicId", topic);
                                                    } else {
                                                        intent.putExtra("topicId", "");
                                                    }
                                                    Analytics.getInstance().logEvent(AnalyticsEvents.topicEvent(source, topic, campaign, null));
                                                    // This uses has rather than isNull, so a key present
                                                    // with JSON null reaches getBoolean, which throws
                                                    // and cancels the launch.
                                                    if (jsonObject.has("isFollowed")) {
                                                        intent.putExtra("isFollowed", jsonObject.getBoolean("isFollowed"));
                                                    } else {
                                                        intent.putExtra("isFollowed", false);
                                                    }
                                                    if (jsonObject.has("showFollow")) {
                                                        intent.putExtra("showFollow", jsonObject.getString("showFollow"));
                                                    }
                                                    // Started for result with request code 1004, so the
                                                    // hosting activity's onActivityResult is where any
                                                    // update from the topic screen comes back.
                                                    mActivity.startActivityForResult(intent, 1004);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void show360View(String json) {
        // Every key read below is required. getString throws on a missing key, which aborts the
        // launch and only prints the stack trace.
        System.out.println("feed json :: " + json);
        try {

            JSONObject jsonObject = new JSONObject(json);

            final String webUrl = jsonObject.getString("webUrl");
            // These fields come from the page as relative paths and are joined onto
            // ApiUrls.baseUrl(). webUrl and shareUrl are passed through unchanged as absolute
            // URLs.
            String storyUrl = ApiUrls.baseUrl() + jsonObject.getString("storyUrl");
            String pelneto360Url = ApiUrls.baseUrl() + jsonObject.getString("pelneto360Url");
            String templateUrl = ApiUrls.baseUrl() + jsonObject.getString("templateUrl");
            String v360SummaryUrl = ApiUrls.baseUrl() + jsonObject.getString("v360SummaryUrl");
            String v360StoriesUrl = ApiUrls.baseUrl() + jsonObject.getString("v360StoriesUrl");
            String v360BuzzUrl = ApiUrls.baseUrl() + jsonObject.getString("v360BuzzUrl");
            String shareUrl = jsonObject.getString("shareUrl");
            String title = jsonObject.getString("title");
            String hash = jsonObject.getString("hash");
            // The show* flags are forwarded as strings, not booleans, so the detail screen must
            // read them with getStringExtra.
            String showV360Summary = jsonObject.getString("showV360Summary");
            String showV360Stories = jsonObject.getString("showV360Stories");
            String showV360Buzz = jsonObject.getString("showV360Buzz");
            String view = jsonObject.getString("view");
            String v360View = jsonObject.getString("v360View");

            // The intent is built on the bridge thread. Only startActivity is posted to the UI
            // thread.
            final Intent detailStory360_intent = new Intent(mActivity, TextWebRelBuzzActivity.class);
            detailStory360_intent.putExtra("hash", hash);
            detailStory360_intent.putExtra("title", title);
            detailStory360_intent.putExtra("webUrl", webUrl);
            detailStory360_intent.putExtra("storyUrl", storyUrl);
            detailStory360_intent.putExtra("pelneto360Url", pelneto360Url);
            detailStory360_intent.putExtra("v360SummaryUrl", v360SummaryUrl);
            detailStory360_intent.putExtra("v360StoriesUrl", v360StoriesUrl);
            detailStory360_intent.putExtra("v360BuzzUrl", v360BuzzUrl);
            detailStory360_intent.putExtra("shareUrl", shareUrl);
            detailStory360_intent.putExtra("showV360Summary", showV360Summary);
            detailStory360_intent.putExtra("showV360Stories", showV360Stories);
            detailStory360_intent.putExtra("showV360Buzz", showV360Buzz);
            detailStory360_intent.putExtra("view", view);
            detailStory360_intent.putExtra("v360View", v360View);
            // "v360" tells TextWebRelBuzzActivity to use its 360 tab set. showNewsArticle sends
            // "smart" to the same activity.
            detailStory360_intent.putExtra("viewName", "v360");

            mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mActivity.startActivity(detailStory360_intent);
                                        }
                                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Show feed detail items
    @JavascriptInterface
    public void showNewsArticle(String json) {
        // Same flow as show360View, with a smaller key set. Any missing key aborts the launch.
        System.out.println("feed json :: " + json);
        try {

            JSONObject jsonObject = new JSONObject(json);

            String templateUrl = ApiUrls.baseUrl() + jsonObject.getString("templateUrl");
            String webUrl = jsonObject.getString("webUrl");
            String storyUrl = ApiUrls.baseUrl() + jsonObject.getString("storyUrl");
            String pelneto360Url = ApiUrls.baseUrl() + jsonObject.getString("pelneto360Url");
            String shareUrl = jsonObject.getString("shareUrl");
            String title = jsonObject.getString("title");
            String hash = jsonObject.getString("hash");
            String showWeb = jsonObject.getString("showWeb");
            String showStory = jsonObject.getString("showStory");
            // The page sends this flag under the key showVeooz360, and it is forwarded under that
            // same extra name.
            String showPelneto360 = jsonObject.getString("showVeooz360");
            String view = jsonObject.getString("view");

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
            // "smart" selects the article view in TextWebRelBuzzActivity, as opposed to "v360".
            detailStory360_intent.putExtra("viewName", "smart");


            mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mActivity.startActivity(detailStory360_intent);
                                        }
                                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Show feed detail items
    @JavascriptInterface
    public void videoView(String jsonObject) {

        // The offline check runs before any parsing. With no connection the page only gets a
        // toast, even if the payload is invalid.
        if (!NetworkStatus.getInstance(mActivity).isConnected()) {
            ToastUtils.showSimpleToast(mActivity, mActivity.getString(R.string.dialog_title_offline));
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonObject);
            // A payload without feedType is ignored. Of the types that have one, only the video
            // type is handled here.
            if (jsonObj.has("feedType")) {

                String type = jsonObj.getString("feedType");
                String url = jsonObj.getString("url");

                if (ApiUrls.video.equalsIgnoreCase(type)) {

                    // TV devices skip the player and the story screen, and hand the URL straight
                    // to ActivityNavigator.openUrl.
                    if (DeviceProfile.getInstance().isTv()) {
                        ActivityNavigator.openUrl(mActivity, Uri.parse(url), 0);
                    } else {
                        // Links starting with the Twitter https prefix open in the story screen
                        // with the same "buzzPage" name and request code 5444 that detailView
                        // uses. All other URLs go to the native video player.
                        if (StringUtils.isNotBlank(url) && url.startsWith("https://twitter.com")) {
                            Uri uri = Uri.parse(url);
                            ActivityNavigator.openStory(mActivity, uri, null, "buzzPage", 5444);
                        } else {
                            // The payload's "text" field is passed as the epoch argument, and the
                            // language is fixed to the English code whatever the app settings say.
                            String epoch = jsonObj.getString("text");
                            VideoViewActivity.start(mActivity, url, null, Language.ENGLISH.getCode(), epoch);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Show feed detail items
    @JavascriptInterface
    public void photoView(String jsonObject) {

        // Same offline gate as videoView.
        if (!NetworkStatus.getInstance(mActivity).isConnected()) {
            ToastUtils.showSimpleToast(mActivity, mActivity.getString(R.string.dialog_title_offline));
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonObject);
            if (jsonObj.has("feedType")) {

                String type = jsonObj.getString("feedType");
                String url = jsonObj.getString("url");
                // Photo items use their URL as given. News items go through the normalisation
                // below.
                if (ApiUrls.photo.equalsIgnoreCase(type)) {

                    Intent intent = new Intent(mActivity, ImageViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("text", jsonObj.getString("text"));
                    mActivity.startActivity(intent);

                } else if ("news".equalsIgnoreCase(type)) {
                    // News image URLs can be relative, so the stored host name is needed to build
                    // an absolute URL.
                    String hostName = preferences.getString(ApiUrls.hostName);

                    Intent intent = new Intent(mActivity, ImageViewActivity.class);

                    if (url.startsWith("http") || url.startsWith("https")) {
                        intent.putExtra("url", "" + jsonObj.getString("url"));
                    } else if (url.startsWith("//")) {
                        intent.putExtra("url", "http:" + jsonObj.getString("url"));
                    } else if (hostName.endsWith("examplenews.example")) {
                        intent.putExtra("url", "https://" + hostName + jsonObj.getString("url"));
                    } else {
                        intent.putExtra("url", "http://" + hostName + jsonObj.getString("url"));
                    }

                    // Both branches require "text". If it is missing, the exception is thrown
                    // before startActivity and no screen opens.
                    intent.putExtra("text", jsonObj.getString("text"));
                    mActivity.startActivity(intent);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void shareView(String jsonObject) {

        // Same offline gate as the other content handlers.
        if (!NetworkStatus.getInstance(mActivity).isConnected()) {
            ToastUtils.showSimpleToast(mActivity, mActivity.getString(R.string.dialog_title_offline));
            return;
        }

        try {

            JSONObject jsonObj = new JSONObject(jsonObject);

            // With no url key nothing happens. A present but blank url shows a toast instead.
            if (jsonObj.has("url")) {

                final String url = jsonObj.getString("url");

                if (StringUtils.isNotBlank(url)) {

                    try {

                        // A nested try keeps share-sheet failures apart from parse failures of the
                        // outer payload, though both only print the stack trace.
                        ShareSheet shareSheet = new ShareSheet();

                        String subject = jsonObj.getString("text");
                        // The shared body is the item URL followed by the download footer from
                        // getAppDownloadLink. The page's "text" value becomes the subject.
                        String content = url + this.getAppDownloadLink();

                        Bundle args = new Bundle();
                        // The sheet title is localised to the language chosen in app settings
                        // rather than the device locale.
                        args.putString("windowTitle",
                                ResourceUtils.getStringForLocale(
                                        new Locale(SettingsModel.getInstance().getSettings().getLanguage()),
                                        R.string.action_share, mActivity));
                        args.putString("text", content);
                        args.putString("subject", subject);
                        args.putString("type", ShareSheet.TYPE_SHARE);
                        args.putString("viewName", "Buzz_share");
                        // These flags and the viewName tell ShareSheet that this share comes from
                        // the buzz page. The same URL is passed as both shareUrl and twUrl.
                        args.putBoolean("skipNewsplus", true);
                        args.putBoolean("buzzShare", true);
                        args.putString("lang", SettingsModel.getInstance().getSettings().getLanguage());
                        args.putString("shareUrl", url);
                        args.putString("twUrl", url);
                        shareSheet.setArguments(args);
                        // The sheet is shown through the activity's support fragment manager.
                        // getTag() on a fragment that has not been added yet gives no tag.
                        shareSheet.show(mActivity.getSupportFragmentManager(), shareSheet.getTag());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showSimpleToast(mActivity, "Unable to share Url");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Show feed detail items
    @JavascriptInterface
    public void detailView(String jsonObject) {

        // Same offline gate as the other content handlers.
        if (!NetworkStatus.getInstance(mActivity).isConnected()) {
            ToastUtils.showSimpleToast(mActivity, mActivity.getString(R.string.dialog_title_offline));
            return;
        }

        try {

            JSONObject jsonObj = new JSONObject(jsonObject);
            if (jsonObj.has("url")) {

                final String url = jsonObj.getString("url");
                // Blank URLs get a toast. Others open the story screen with the same "buzzPage"
                // name and request code 5444 as the Twitter video path.
                if (StringUtils.isNotBlank(url)) {
                    Uri uri = Uri.parse(url);
                    ActivityNavigator.openStory(mActivity, uri, null, "buzzPage", 5444);
                } else {
                    ToastUtils.showSimpleToast(mActivity, "Unable to load Url");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Open Topic link
    @JavascriptInterface
    public void openInChromeTab(final String jsonObj) {

        // The connectivity check runs on the bridge thread before anything is posted. Parsing
        // happens inside the runnable, so JSON errors are caught there.
        if (!NetworkStatus.getInstance(mActivity).isConnected()) {
            ToastUtils.showSimpleToast(mActivity, mActivity.getString(R.string.dialog_title_offline));
            return;
        }

        try {
            mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject jsonObject = new JSONObject(jsonObj);
                                                // As in showFeed, only target "new" acts, and the
                                                // match ignores case.
                                                if (jsonObject.get("target").toString().equalsIgnoreCase("new")) {
                                                    Intent intent = new Intent(mActivity, TopicActivity.class);
                                                    String url = jsonObject.getString("url");
                                                    String source = null;
                                                    String campaign = null;
                                                    // source and campaign are optional and stay null
                                                    // when absent. The analytics event always gets a
                                                    // null topic id here.
                                                    if (!jsonObject.isNull(AnalyticsEvents.SOURCE)) {
                                                        source = jsonObject.getString(AnalyticsEvents.SOURCE);
                                                    }
                                                    if (!jsonObject.isNull(AnalyticsEvents.CAMPAIGN)) {
                                                        campaign = jsonObject.getString(AnalyticsEvents.CAMPAIGN);
                                                        intent.putExtra(AnalyticsEvents.CAMPAIGN, campaign);
                                                    }
                                                    Analytics.getInstance().logEvent(AnalyticsEvents.topicEvent(source, null, campaign, null));
                                                    // The URL is handed to ActivityNavigator.openUrl
                                                    // with flag value 0, the same call TV devices use
                                                    // for video.
                                                    ActivityNavigator.openUrl(mActivity, Uri.parse(url), 0);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void pageLoaded(final String message) {
        // The message argument is ignored. The view changes are posted because the bridge thread
        // cannot touch views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressbar != null) {
                    // The bar is filled to 100 before it is hidden, so it never shows a partial
                    // value as it goes away.
                    mProgressbar.setProgress(100);
                    mProgressbar.setVisibility(View.GONE);
                }
            }
        });
    }


    //Finish activity
    @JavascriptInterface
    public void closeActivity(final String json) {
        // The json argument is ignored. Behaviour depends only on the stored profile, which signIn
        // saves as the raw user JSON.
        String userProfile = preferences.getString(ApiUrls.profileJson);
        try {
            ArticleMeta pelnetoUserParser = SessionParser.fromJson(new JSONObject(userProfile));
            // With no parsable profile the method returns without finishing the activity, so the
            // page stays open.
            if (pelnetoUserParser == null) return;
            // On the first close after a sign-in, the profile is marked shared and saved back, the
            // logged-in flag is set, and the app restarts at HomeActivity. Once the flag is set,
            // later calls only finish the current activity.
            if (!pelnetoUserParser.isShared()) {
                pelnetoUserParser.setShared(true);
                String profileJson = SessionParser.toJson(pelnetoUserParser).toString();
                preferences.putString(ApiUrls.profileJson, profileJson);
                preferences.putBoolean(ApiUrls.loggedIn, true);
                Intent mStartActivity = new Intent(mActivity, HomeActivity.class);
                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // makeRestartActivityTask builds an intent that clears the task and starts
                // HomeActivity as its new root, so the user cannot navigate back to the web
                // screens.
                Intent intent = Intent.makeRestartActivityTask(mStartActivity.getComponent());
                mActivity.startActivity(intent);
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Sign in without callback
    @JavascriptInterface
    public void signin() {
        // Starts the splash screen, then overrides the transition. overridePendingTransition must
        // follow startActivity to affect that transition.
        SplashScreenActivity.start(mActivity);
        mActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    //Sign in with callback
    @JavascriptInterface
    public void signInWithCallback(String message) {
        // The message is only logged. It does not affect which screen opens.
        Log.d("follow callback", "" + message);
        SigninActivity.start(mActivity);
    }

    //Store the signed-in user and close the sign-in screen
    @JavascriptInterface
    public void signIn(final String pelnetoUser) {
        // Runs on the UI thread because it finishes the activity and shows toasts. The cast
        // requires this bridge to be hosted by TwitterSigninActivity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwitterSigninActivity activity = (TwitterSigninActivity) mActivity;
                // Both a null argument and the literal string "undefined" count as no user, and
                // then only a toast is shown.
                if (pelnetoUser == null || pelnetoUser.toString().equalsIgnoreCase("undefined")) {
                    ToastUtils.showSimpleToast(mActivity, "Examplenewsuser undefined");
                } else {
                    try {
                        JSONObject pelnetoUserObject = new JSONObject(pelnetoUser);
                        if (pelnetoUserObject.has("sessionCookie")) {

                            // The session cookie is stored already formatted as a cookie header
                            // fragment, PLAY_SESSION="value"; with the value in quotes, so it can
                            // be sent as stored.
                            preferences.putString(ApiUrls.profileCookie, "PLAY_SESSION=" + "\"" + pelnetoUserObject.getString("sessionCookie") + "\"" + ";");

                        }
                        Log.d("LOGGEDIN", "profile stored");
                        // The raw user JSON string is kept as the profile, and closeActivity later
                        // parses it back through SessionParser.
                        AppPreferences.getInstance().putString(ApiUrls.profileJson, pelnetoUser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("SignIn :: ", "user received");
                    // This runs after the try block, so the logged-in flag is set, a sync starts
                    // on the shared pool and the screen closes even if parsing the user JSON
                    // failed.
                    preferences.putBoolean(ApiUrls.loggedIn, true);
                    SyncTask syncTask = new SyncTask();
                    syncTask.executeOnExecutor(RequestExecutor.getInstance().defaultPool);
                    activity.finish();
                    mActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }

            }
        });


    }

    @JavascriptInterface
    public void twitterCallback(String twitterJson) {

        // A null payload is logged and ignored.
        if (twitterJson == null) {
            Log.d("Twitter Login", "No twitter login responce");
            return;
        }

        try {
            JSONObject mJson = new JSONObject(twitterJson);
            // access_token, network_id and token_secret are all required. A missing key aborts the
            // sign-in before any task is created.
            String mAccessToken = mJson.getString("access_token");
            String mNetworkId = mJson.getString("network_id");
            String mTokenSecret = mJson.getString("token_secret");
            TwitterSigninTask twitterSigninTask = new TwitterSigninTask(mActivity, mAccessToken, mNetworkId, mTokenSecret, null);
            // reportResult must be set before execute so the task is configured when it starts.
            twitterSigninTask.reportResult(true);
            twitterSigninTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void facebookCallback(String facebookJson) {

        // A null payload is logged and ignored.
        if (facebookJson == null) {
            Log.d("Facebook Login", "No facebbok login responce");
            return;
        }

        try {
            JSONObject mJson = new JSONObject(facebookJson);
            // The Facebook payload needs only access_token and network_id, with no token secret,
            // and the task is started without a reportResult call.
            String mAccessToken = mJson.getString("access_token");
            String mNetworkId = mJson.getString("network_id");
            FacebookLoginTask facebookLinkTask = new FacebookLoginTask(mActivity, mAccessToken, mNetworkId, null);
            facebookLinkTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void twitterLinkCallback(String twitterJson) {

        // A null payload is logged and ignored.
        if (twitterJson == null) {
            Log.d("Twitter Login", "No twitter login responce");
            return;
        }

        try {
            JSONObject mJson = new JSONObject(twitterJson);
            String mAccessToken = mJson.getString("access_token");
            String mNetworkId = mJson.getString("network_id");
            String mTokenSecret = mJson.getString("token_secret");

            // The referrer name is only available when the host is TwitterSigninActivity. In any
            // other host it stays null.
            String referrer = null;
            if (mActivity instanceof TwitterSigninActivity) {
                TwitterSigninActivity signinActivity = (TwitterSigninActivity) mActivity;
                referrer = signinActivity.getReferrerName();
            }

            // As in twitterCallback, reportResult is set before execute.
            TwitterLinkTask twitterLinkTask = new TwitterLinkTask(mActivity, mAccessToken, mNetworkId, mTokenSecret, referrer, null);
            twitterLinkTask.reportResult(true);
            twitterLinkTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void instagramLinkCallback(String instagramJson) {

        // A null payload is logged and ignored.
        if (instagramJson == null) {
            Log.d("Twitter Login", "No twitter login responce");
            return;
        }

        try {

            // Uses the same payload keys and referrer lookup as twitterLinkCallback, but starts an
            // Instagram link task instead.
            JSONObject mJson = new JSONObject(instagramJson);
            String mAccessToken = mJson.getString("access_token");
            String mNetworkId = mJson.getString("network_id");
            String mTokenSecret = mJson.getString("token_secret");

            String referrer = null;
            if (mActivity instanceof TwitterSigninActivity) {
                TwitterSigninActivity signinActivity = (TwitterSigninActivity) mActivity;
                referrer = signinActivity.getReferrerName();
            }

            InstagramLinkTask instagramLinkTask = new InstagramLinkTask(mActivity, mAccessToken, mNetworkId, mTokenSecret, referrer, null);
            instagramLinkTask.reportResult(true);
            instagramLinkTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void connectToNetwork() {
        // Opens the system settings screen with request code 8000, so the hosting activity can
        // react in onActivityResult when the user comes back.
        mActivity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 8000);
    }

    @JavascriptInterface
    public void showToast(final String toast) {
        try {
            // The payload must be a JSON object with a "msg" string. A malformed payload or a
            // missing key shows nothing and logs nothing.
            JSONObject toastObject = new JSONObject(toast);
            String toastMessage = toastObject.getString("msg");
            ToastUtils.showSimpleToast(mActivity, toastMessage);
        } catch (Exception e) {

        }

    }

    @JavascriptInterface
    public String getDeviceId() {
        // Passes the app's device identifier straight through to the page.
        return AppUtils.getDeviceId();
    }


    @JavascriptInterface
    public void jsToApp(String data) {
        // The empty object is always replaced by the parsed payload. It only keeps the variable
        // assigned before the try block.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(data);
            String action = jsonObject.getString("action");
            // "reload" is the only action handled, and the match ignores case. Any other action is
            // ignored.
            if (action.equalsIgnoreCase("reload")) {
                // Only a TextWebRelBuzzActivity host forwards the reload, to whichever buzz page
                // it reports as current. The call does nothing if no page is current.
                if (mActivity != null && mActivity instanceof TextWebRelBuzzActivity) {
                    BuzzPageCallback buzzPageCallback = ((TextWebRelBuzzActivity) mActivity).getCurrentBuzzPage();
                    if (buzzPageCallback != null) buzzPageCallback.onReload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the raw payload is logged after the stack trace, to show what the page
            // sent.
            Log.d("jsToApp", "" + data);
        }

    }

    @JavascriptInterface
    public String getAdvertisingId() {
        // Returns whatever was last stored under "advertisingId" in preferences. Nothing here
        // fetches or refreshes that value.
        String advertisingId = preferences.getString("advertisingId");
        return advertisingId;
    }

    @JavascriptInterface
    public void trackEvent(String jsonString) {
    }
}
