/*
 * Carries messages from the story summary page's JavaScript to a StoryActionsHandular listener.
 * jsToApp parses the JSON string into an action and a data object. It then calls the matching
 * callback with data as text, records trackEvent through Analytics, or shows a toast through
 * ToastUtils. It always returns null.
 */
package com.pelneto.web.jshandler;

import com.pelneto.analytics.Analytics;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.converters.PelnetoTopicConverter;
import com.pelneto.utils.ToastUtils;
import com.pelneto.web.listeners.StoryActionsHandular;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible for JS ==> App :: Summary Activity
 */
public class JSStoryHandler {

    private static final String TAG = "JS_SUMMARY_INTERFACE";
    private static final String platform = "android";
    StoryActionsHandular mStoryActions;

    public JSStoryHandler(StoryActionsHandular jsStoryActions) {
        mStoryActions = jsStoryActions;
    }

    /**
     * Called from page script. A message with an action and no data still dispatches with "{}".
     * Unparseable input leaves action empty and ends at the default toast.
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
        }
        switch (action) {
            case "shareTap":
                mStoryActions.onShareTap(data.toString());
                break;

            case "tagTap":
                mStoryActions.onTagTap(data.toString());
                break;

            case "pageLoaded":
                mStoryActions.onPageLoaded();
                break;

            case "trackEvent":
                Analytics.getInstance().addEvent(data.toString());
                break;

            case "saveStoryTap":
                mStoryActions.onSaveStoryTap(data.toString());
                break;

            case "deleteStoryTap":
                mStoryActions.onDeleteStoryTap(data.toString());
                break;

            // titleTap falls through to fullStoryTap, and the action name is passed along so the
            // one callback can tell the two apart.
            case "titleTap":
            case "fullStoryTap":
                mStoryActions.onFullStoryTap(action, data.toString());
                break;

            case "showToast":
                try {
                    String message = data.getString("msg");
                    ToastUtils.showToast(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "sourceTap":
                mStoryActions.onSourceTap(data.toString());
                break;

            case "enableViewPTR":
                mStoryActions.onEnableViewPTR(data.toString());
                break;

            case "disableViewPTR":
                mStoryActions.onDisableViewPTR(data.toString());
                break;

            // summaryTextTap is accepted but does nothing here, which keeps it from the default
            // toast; summaryIconTap is forwarded.
            case "summaryTextTap":
                break;

            case "summaryIconTap":
                mStoryActions.onSummaryIconTap(data.toString());
                break;

            case "jsLoaded":
                mStoryActions.onJsLoaded(data.toString());
                break;

            // Any other action is shown as a toast of its name.
            default:
                ToastUtils.showToast(action);
                break;
        }
        return null;
    }


    public void AppToJS(String jsAction) {

    }

    /**
     * Converts topics into a JSON array and wraps it as {"data": [...]}. A failure in conversion
     * or put is printed and swallowed.
     */
    private void loadPelnetoTopics(List<PelnetoTopic> topics, String JSMethod) {
        try {
            JSONArray jsonArray = PelnetoTopicConverter.toJsonArray(topics);
            JSONObject feedJson = new JSONObject();
            feedJson.put("data", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
