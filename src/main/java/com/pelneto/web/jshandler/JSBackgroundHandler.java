/*
 * Carries messages from a WebView page's JavaScript into the app. jsToApp parses one JSON string
 * holding action, id and data. Depending on the action, it then calls the
 * BackgroundActionsHandular listener given to the constructor or shows a toast.
 */
package com.pelneto.web.jshandler;

import android.util.Log;

import com.pelneto.utils.ToastUtils;
import com.pelneto.web.listeners.BackgroundActionsHandular;

import org.json.JSONObject;

public class JSBackgroundHandler {

    private static final String TAG = "JS_BACKGROUND_INTERFACE";
    BackgroundActionsHandular mBackgroundActions;

    public JSBackgroundHandler(BackgroundActionsHandular jsBackgroundActions) {
        mBackgroundActions = jsBackgroundActions;
    }

    /**
     * Parsing stops at the first failing step but keeps what was already read. So
     * {"action":"pageLoaded"} without data still dispatches, with data left as an empty object.
     * Unreadable input leaves action empty and ends in the default toast.
     */
    @android.webkit.JavascriptInterface
    public String jsToApp(String jSonStr) {
        String action = "";
        String id = "";
        JSONObject data = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(jSonStr);
            action = jsonObject.getString("action");
            // isNull is true for a missing key or a JSON null, so id stays empty in both cases.
            if (!jsonObject.isNull("id")) {
                id = jsonObject.getString("id");
            }
            data = jsonObject.getJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (action) {
            case "imageDownloadStatus":
                Log.d(TAG, "imageDownloaded :: action :: " + action +
                        "data :: " + data.toString());
                mBackgroundActions.onImageDownloaded(id,data.toString());
                break;

            case "pageLoaded":
                Log.d(TAG, "pageLoaded");
                mBackgroundActions.onPageLoaded();
                break;

            // Matched only so that it skips the default toast.
            case "jsLoaded":
                break;
            case "showToast":
                try {
                    String message = data.getString("msg");
                    ToastUtils.showToast(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                ToastUtils.showToast(action);
                break;
        }
        return null;
    }

}
