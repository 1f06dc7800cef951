/*
 * Carries messages from the photo page's JavaScript to a PhotoActionsHandular listener. jsToApp
 * parses the JSON string into an action and a data object. It then calls the matching callback
 * with data as text, records trackEvent through Analytics, or shows a toast. Toasts here are built
 * directly with Toast.makeText and the Application context rather than through a helper.
 */
package com.pelneto.web.jshandler;

import android.widget.Toast;

import com.pelneto.Application;
import com.pelneto.analytics.Analytics;

import org.json.JSONObject;

/**
 * Responsible for JS ==> App :: Photo Activity
 */
public class JSPhotoHandler {

    PhotoActionsHandular mPhotoActions;

    public JSPhotoHandler(PhotoActionsHandular jsPhotoActions) {
       mPhotoActions = jsPhotoActions;
    }

    /**
     * Called from page script; always returns null. A message with an action but no data still
     * dispatches with "{}". An unparseable one leaves action empty and reaches the default toast.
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
                mPhotoActions.onShareTap(data.toString());
                break;

            case "pageLoaded":
                mPhotoActions.onPageLoaded();
                break;

            case "trackEvent":
                Analytics.getInstance().addEvent(data.toString());
                break;

            case "saveStoryTap":
                mPhotoActions.onSaveStoryTap(data.toString());
                break;

            case "deleteStoryTap":
                mPhotoActions.onDeleteStoryTap(data.toString());
                break;

            // A missing msg is printed, and no toast is shown.
            case "showToast":
                try {
                    String message = data.getString("msg");
                    Toast.makeText(Application.getContext(),message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "photoTap":
                mPhotoActions.onPhotoTap(data.toString());
                break;

            case "enableViewPTR":
                mPhotoActions.onEnableViewPTR(data.toString());
                break;

            case "disableViewPTR":
                mPhotoActions.onDisableViewPTR(data.toString());
                break;

            case "jsLoaded":
                mPhotoActions.onJsLoaded(data.toString());
                break;

            case "entityLinkTap":
                mPhotoActions.onEntityLinkTap(data.toString());
                break;

            // Unknown actions are shown as a short toast of their own name.
            default:
                Toast.makeText(Application.getContext(), action, Toast.LENGTH_SHORT).show();
                break;
        }
        return null;
    }

    public void AppToJS(String jsAction) {

    }

}
