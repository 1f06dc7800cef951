/*
 * Declares the callbacks of a sign-in page for submits, social sign-in choices, closing the view
 * and opening static pages.
 */
package com.pelneto.web.listeners;

import org.json.JSONObject;

public interface SigninActionHandler {
    void onPageLoaded();
    void onCloseView();
    void onSignInSubmit(String email);
    void onSignUpSubmit(String email);
    void onForgotPasswordClick(String data);
    void onFacebookSignin(String data);
    void onGoogleSignin(String data);
    void onTwitterSignin(String data);
    /**
     * Page details arrive here as a JSON object rather than a URL string.
     */
    void loadStaticPage(JSONObject pageInfo, String pageTitle);
    void onTermsOfServiceClick();
    void onSignUpClick(String data);
    void onForgotPasswordSubmit(String data);
}
