/*
 * Carries messages from the video page's JavaScript to a VideoActionsHandular listener. jsToApp
 * parses the JSON string into an action and a data object. It then calls the matching callback
 * with data as text, records trackEvent through Analytics, or shows a short toast built directly
 * with the Application context.
 */
package com.pelneto.web.jshandler;

import android.widget.Toast;

import com.pelneto.Application;
import com.pelneto.analytics.Analytics;

import org.json.JSONObject;

/**
 * Responsible for JS ==> App :: Video Activity
 */
public class JSVideoHandler {

    VideoActionsHandular mVideoActions;

    public JSVideoHandler(VideoActionsHandular jsVideoActions) {
       mVideoActions = jsVideoActions;
    }

    /**
     * Called from page script; always returns null. A message with an action but no data still
     * dispatches with "{}". Unparseable input leaves action empty and reaches the default toast.
     */
    @android.webkit.JavascriptInterface
    public String jsToApp(String jSonStr) {

        String action = "";
        JSONObject data = new JSONObject();
        try{
            JSONObject jsonObject = new JSONObject(jSonStr);
            action = jsonObject.getString("action");
            data = jsonObject.getJSONObject("data");
        } catch (Exception e ){
            e.printStackTrace();
        }
        switch (action){
            case "shareTap":
                mVideoActions.onShareTap(data.toString());
                break;

            case "pageLoaded":
                mVideoActions.onPageLoaded();
                break;

            // The whole data object goes to the shared Analytics instance as text.
            case "trackEvent":
                Analytics.getInstance().addEvent(data.toString());
                break;

            case "videoTap":
                mVideoActions.onVideoTap(data.toString());
                break;

            case "enableViewPTR":
                mVideoActions.onEnableViewPTR(data.toString());
                break;

            case "disableViewPTR":
                mVideoActions.onDisableViewPTR(data.toString());
                break;

            case "saveStoryTap":
                mVideoActions.onSaveStoryTap(data.toString());
                break;

            case "deleteStoryTap":
                mVideoActions.onDeleteStoryTap(data.toString());
                break;

            // A missing msg is printed, and no toast appears.
            case "showToast":
                try {
                    String message = data.getString("msg");
                    Toast.makeText(Application.getContext(),message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "jsLoaded":
                mVideoActions.onJsLoaded(data.toString());
                break;

            case "entityLinkTap":
                mVideoActions.onEntityLinkTap(data.toString());
                break;

            // Unknown actions are shown as a toast of their own name.
            default:
                Toast.makeText(Application.getContext(), action, Toast.LENGTH_SHORT).show();
                break;
        }
        return null;
    }

    public void AppToJS(String jsAction) {

    }

}
