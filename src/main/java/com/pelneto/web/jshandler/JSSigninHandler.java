/*
 * Carries messages from the sign-in page's JavaScript to a SigninActionHandler listener and
 * answers the page's request for its message content. jsToApp parses the JSON string into an
 * action and a data object and logs the action. It then calls the matching callback, Analytics, or
 * a toast. Content requests are answered through loadStaticPages, which hands a JSON object and
 * the page's callback name back to the listener.
 */
package com.pelneto.web.jshandler;

import android.util.Log;

import com.pelneto.analytics.Analytics;
import com.pelneto.model.feed.StaticPagesModel;
import com.pelneto.utils.ToastUtils;
import com.pelneto.web.listeners.SigninActionHandler;

import org.json.JSONObject;

/**
 * Responsible for JS ==> App :: Sign-in page
 */
public class JSSigninHandler {

    SigninActionHandler mSigninActions;
    private static final String TAG = "JS_SIGNIN_INTERFACE";

    public JSSigninHandler(SigninActionHandler jsSigninActions) {
        mSigninActions = jsSigninActions;
    }

    /**
     * Called from page script; always returns null. If data is absent, the action still dispatches
     * with an empty object. If parsing fails, the action is empty, is logged as such, and falls to
     * the default toast.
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

        Log.d("Signin", action);
        switch (action){
            case "pageLoaded":
                mSigninActions.onPageLoaded();
                break;

            case "trackEvent":
                Analytics.getInstance().addEvent(data.toString());
                break;

            case "closeView":
                mSigninActions.onCloseView();
                break;

            // learnMore is accepted and does nothing, which keeps it from the default toast.
            case "learnMore":
                break;

            case "termsOfService":
                mSigninActions.onTermsOfServiceClick();
                break;

            case "signInSubmit":
                mSigninActions.onSignInSubmit(data.toString());
                break;

            case "signUpSubmit":
                mSigninActions.onSignUpSubmit(data.toString());
                break;

            case "forgotPasswordSubmit":
                mSigninActions.onForgotPasswordSubmit(data.toString());
                break;

            case "forgotPasswordClick":
                mSigninActions.onForgotPasswordClick(data.toString());
                break;

            case "signUpClick":
                mSigninActions.onSignUpClick(data.toString());
                break;

            case "googleLogin":
                mSigninActions.onGoogleSignin(data.toString());
                break;

            case "facebookLogin":
                mSigninActions.onFacebookSignin(data.toString());
                break;

            case "twitterLogin":
                mSigninActions.onTwitterSignin(data.toString());
                break;

            case "showToast":
                try {
                    String message = data.getString("msg");
                    ToastUtils.showToast(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // properties holds JSON as text and is parsed again to read pageType, while success
            // names the page function to call. The content from StaticPagesModel.getSignedInJson
            // is wrapped as {"data": content} before it is sent. A missing key or unreadable
            // properties text skips the reply entirely.
            case "getSigninPageMessages":
                try {
                    String properties = data.getString("properties");
                    String jsMethod = data.getString("success");
                    JSONObject propertiesJson = new JSONObject(properties);
                    String pageType =  propertiesJson.getString("pageType");
                    JSONObject successJson = new JSONObject();
                    JSONObject staticJson = StaticPagesModel.getSignedInJson(pageType);
                    successJson.put("data", staticJson);
                    loadStaticPages(successJson, jsMethod);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Unknown or empty actions become a toast of the action name.
            default:
                ToastUtils.showToast(action);
                break;
        }
        return null;
    }

    /**
     * Passes the JSON object itself, followed by the callback name.
     */
    private void loadStaticPages(JSONObject jsonObject, String jsMethod) {
        mSigninActions.loadStaticPage(jsonObject,jsMethod);
    }
}
