/*
 * Carries messages from the feed page's JavaScript to the app and sends data back. jsToApp parses
 * a JSON string into an action and a data object. It hands data, re-serialised as text, to the
 * matching FeedActionsHandular callback, to Analytics, or to a toast, and always returns null.
 * Replies travel the other way through the same listener: loadStaticPage for static page content,
 * evaluateJS for post and topic lists. The listener passed to the constructor is the only state
 * these methods use.
 */
package com.pelneto.web.jshandler;

import android.util.Log;

import com.pelneto.analytics.Analytics;
import com.pelneto.data.PelnetoPost;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.converters.PelnetoPostConverter;
import com.pelneto.data.converters.PelnetoTopicConverter;
import com.pelneto.model.feed.FeedProperties;
import com.pelneto.model.feed.StaticPagesModel;
import com.pelneto.utils.ToastUtils;
import com.pelneto.web.listeners.FeedActionsHandular;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSFeedHandler {

    FeedActionsHandular mJsFeedActions;
    private static final String TAG = "JS_INTERFACE";
    private static final String platform = "android";
    FeedProperties feedProperties;

    public JSFeedHandler(FeedActionsHandular jsFeedActions) {
        mJsFeedActions = jsFeedActions;
    }

    /**
     * Called from page script through the WebView bridge. If "data" is missing after a valid
     * "action", action is kept and data stays an empty object, so the callback receives "{}". If
     * the string does not parse at all, the raw input is logged and the empty action falls to the
     * default toast.
     */
    @android.webkit.JavascriptInterface
    public String jsToApp(String jSonStr) {

        String action = "";
        JSONObject data = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(jSonStr);
            action = jsonObject.getString("action");
            data = jsonObject.getJSONObject("data");

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("jsToApp", "" + jSonStr);
        }

        switch (action) {
            case "pullToRefresh":
                mJsFeedActions.onPullToRefresh();
                break;

            case "reload":
                mJsFeedActions.onReload();
                break;

            // jsLoaded forwards its data, while pageLoaded above calls its callback with no
            // argument.
            case "jsLoaded":
                mJsFeedActions.onJsLoaded(data.toString());
                break;

            case "pageLoaded":
                mJsFeedActions.onPageLoaded();
                break;

            // trackEvent passes the whole data object, as text, to the shared Analytics instance.
            case "trackEvent":
                Analytics.getInstance().addEvent(data.toString());
                break;

            // getData and getMyInterests are matched only so that they skip the default toast;
            // they do nothing.
            case "getData":
                break;

            case "cardFlick":
                mJsFeedActions.onCardFlick(data.toString());
                break;

            case "photoTap":
                mJsFeedActions.onPhotoTap(data.toString());
                break;

            case "videoTap":
                mJsFeedActions.onVideoTap(data.toString());
                break;

            case "dataContentTap":
                mJsFeedActions.onDataContentTap(data.toString());
                break;

            case "titleTap":
                mJsFeedActions.onTitleTap(data.toString());
                break;

            case "shareTap":
                mJsFeedActions.onShareTap(data.toString());
                break;

            case "360Tap":
                mJsFeedActions.on360Tap(data.toString());
                break;

            case "tagTap":
                mJsFeedActions.onTagTap(data.toString());
                break;

            // Incoming action names differ from the callback names here: swfTap goes to
            // onShareNowTap and rtaTap to onRateNowTap.
            case "swfTap":
                mJsFeedActions.onShareNowTap(data.toString());
                break;

            case "vscShown":
                mJsFeedActions.onVSCShown(data.toString());
                break;

            case "vscNeverTap":
                mJsFeedActions.onVSCNeverTap(data.toString());
                break;

            case "rtaTap":
                mJsFeedActions.onRateNowTap(data.toString());
                break;

            case "ltaNoTap":
                mJsFeedActions.onLikeThisAppNoTap(data.toString());
                break;

            case "ltaYesTap":
                mJsFeedActions.onLikeThisAppYesTap(data.toString());
                break;

            case "trendingTopicTap":
                mJsFeedActions.onTrendingTopicsTap(data.toString());
                break;

            case "cardTap":
                mJsFeedActions.onCardTap(data.toString());
                break;

            case "getMyInterests":

                break;

            case "saveStoryTap":
                mJsFeedActions.onSaveStoryTap(data.toString());
                break;

            case "deleteStoryTap":
                mJsFeedActions.onDeleteStoryTap(data.toString());
                break;

            // A showToast without a string msg is printed and ignored.
            case "showToast":
                try {
                    String message = data.getString("msg");
                    ToastUtils.showToast(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Expects data whose properties value is JSON stored as text, parsed a second time to
            // read pageType, and whose success value names the page function to call back. The
            // page type selects the content from StaticPagesModel.getUserMessagesJson, which goes
            // to loadStaticPages unwrapped. Any missing key or parse failure skips the callback,
            // and the page gets no reply.
            case "getStaticData":
                try {
                    String properties = data.getString("properties");
                    String jsMethod = data.getString("success");
                    JSONObject propertiesJson = new JSONObject(properties);
                    String pageType = propertiesJson.getString("pageType");
                    JSONObject staticJson = StaticPagesModel.getUserMessagesJson(pageType);
                    loadStaticPages(staticJson, jsMethod);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "signIn":
                mJsFeedActions.onSignInClick(data.toString());
                break;

            case "changeInterests":
                mJsFeedActions.onChangeInterestsClick(data.toString());
                break;

            case "sourceTap":
                mJsFeedActions.onSourceTap(data.toString());
                break;

            case "summaryTextTap":
                mJsFeedActions.onSummaryTextTap(data.toString());
                break;

            case "summaryIconTap":
                mJsFeedActions.onSummaryIconTap(data.toString());
                break;

            case "topCardCrossed":
                mJsFeedActions.onTopCardCrossed(data.toString());
                break;

            case "bottomCardCrossed":
                mJsFeedActions.onBottomCardCrossed(data.toString());
                break;

            case "scrollBoundReached":
                mJsFeedActions.onScrollBoundReached(data.toString());
                break;

            case "enableViewPTR":
                mJsFeedActions.onEnableViewPTR(data.toString());
                break;

            case "disableViewPTR":
                mJsFeedActions.onDisableViewPTR(data.toString());
                break;
            case "entityLinkTap":
                mJsFeedActions.onEntityLinkTap(data.toString());
                break;

            // Any action not listed, including the empty one left by a parse failure, is shown to
            // the user as a toast of its name.
            default:
                ToastUtils.showToast(action);
                break;
        }
        return null;
    }

    /**
     * Passes the callback name first and the content serialised as text.
     */
    private void loadStaticPages(JSONObject jsonObject, String jsMethod) {
        mJsFeedActions.loadStaticPage(jsMethod, jsonObject.toString());
    }


    public void AppToJS(String jsAction) {

    }

    /**
     * Converts posts to a JSON array, wraps it as {"data": [...]}, and asks the listener to run
     * JSMethod with that text. A conversion or put failure is printed, and nothing is sent.
     */
    private void loadPelnetoPosts(List<PelnetoPost> posts, String JSMethod) {
        try {
            JSONArray jsonArray = PelnetoPostConverter.getToJsonArray(posts);
            JSONObject feedJson = new JSONObject();
            feedJson.put("data", jsonArray);
            mJsFeedActions.evaluateJS(JSMethod, feedJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same wrapping as loadPelnetoPosts, using the topic converter.
     */
    private void loadPelnetoTopics(List<PelnetoTopic> topics, String JSMethod) {
        try {
            JSONArray jsonArray = PelnetoTopicConverter.toJsonArray(topics);
            JSONObject feedJson = new JSONObject();
            feedJson.put("data", jsonArray);
            mJsFeedActions.evaluateJS(JSMethod, feedJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
