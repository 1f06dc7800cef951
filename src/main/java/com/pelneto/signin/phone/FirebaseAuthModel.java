/*
 * Keeps one lazily created instance that posts a phone sign-in token, user id and phone number to
 * the api/auth/phone/firebase/authorize endpoint, together with the country code and, when set,
 * the locale. It returns the raw response and leaves status and body handling to the caller.
 */
package com.pelneto.signin.phone;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.data.Settings;
import com.pelneto.cards.SettingsModel;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.net.HttpResponse;
import com.pelneto.util.AppUtils;

public class FirebaseAuthModel {

    private static FirebaseAuthModel instance = null;
    public static FirebaseAuthModel getInstance() {
        if(instance == null) {
            // The second check inside the lock stops a thread that waited on the lock from
            // creating another instance.
            synchronized (FirebaseAuthModel.class) {
                if(instance == null) {
                    instance = new FirebaseAuthModel();
                }
            }
        }
        return instance;
    }

    public HttpResponse authorize(String token, String uid, String phone) {
        Settings settings = SettingsModel.getInstance().getSettings();

        Uri.Builder builder = AppUtils.newCommonUriBuilder().appendPath("api").appendPath("auth").appendPath("phone")
                .appendPath("firebase").appendPath("authorize")
                .appendQueryParameter("", token)
                .appendQueryParameter("", uid)
                .appendQueryParameter("", phone)
                .appendQueryParameter("langEdition", settings.getCountryCode());

        // City is added only for a non-empty locale.
        if(!TextUtils.isEmpty(settings.getLocale())) {
            builder.appendQueryParameter("city", settings.getLocale());
        }

        String url = builder.build().toString();

        RequestParams params = new RequestParams();
        params.setUrl(url);
        params.setMethod("POST");

        HttpResponse response = RequestExecutor.getInstance().execute(params);
        // Only logs the status code; a null response is returned to the caller as is.
        if(response != null) {
            Log.d("EmailModel", "signin :: " + response.getStatusCode());
        }
        return response;
    }

}
