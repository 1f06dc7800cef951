/*
 * Background job that fetches the push token, stores it and posts it to the device register
 * endpoint. On a 200 reply it stores the returned session cookie and sets the done flags. Any
 * failure leaves those flags unset, so a later run tries again.
 */
package com.pelneto.notifications.gcm;

import android.content.Intent;
import android.net.Uri;

import androidx.core.app.JobIntentService;

import com.google.android.gms.iid.InstanceID;
import com.pelneto.Application;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;

import org.json.JSONObject;

/**
 * Gets this device's push token and registers it with the backend, as
 * ApxRegistrationIntentService does for the vendor SDK: the token is kept as "fregId" and posted
 * to /api/device/register, whose answer carries the session cookie. Enqueued (job id 10002) when
 * FCM hands out a new token, by the engagement alarm until registration is done, and on an
 * InstanceID token refresh. "fIfRts" (and "IGRTS") turn true once the server took the token.
 */
public class RegistrationIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        Application.init(getApplicationContext());
        AppPreferences prefs = AppPreferences.getInstance();
        try {
            // onHandleWork runs on a JobIntentService worker thread, so this blocking token fetch
            // and the request below do not hold up the main thread.
            String token = InstanceID.getInstance(this).getToken(MyGcmListenerService.SENDER_ID, "GCM", null);
            // The token and IGTG are stored before the request, so they stay saved even when
            // registration then fails.
            prefs.putString("fregId", token);
            prefs.putBoolean("IGTG", true);
            RequestParams params = new RequestParams();
            params.setUrl(buildRegisterUrl(token));
            params.setMethod("POST");
            HttpResponse response = RequestExecutor.getInstance().execute(params);
            if (response == null || response.getStatusCode() != 200) {
                // No reply or a non-200 code ends the work quietly, without setting IGRTS or
                // fIfRts.
                return;
            }
            JSONObject data = new JSONObject(response.getBody()).getJSONObject("data");
            // Same format as at sign-in: a PLAY_SESSION value abc becomes PLAY_SESSION="abc"; .
            String cookie = "PLAY_SESSION" + "=\"" + data.getString("PLAY_SESSION") + "\";";
            prefs.putString(ApiUrls.profileCookie, cookie);
            // The cookie is stored twice: in the preferences under ApiUrls.profileCookie and
            // through SessionManager.
            SessionManager.getInstance().storeCookie(this, cookie);
            prefs.putBoolean("IGRTS", true);
            // The flags are set last, so they turn true only after the cookie is stored.
            prefs.setFIfRts(true);
        } catch (Exception e) {
            // Token, network and JSON failures all end here and are only logged.
            e.printStackTrace();
        }
    }

    private String buildRegisterUrl(String token) {
        Uri.Builder builder = AppUtils.newCommonUriBuilder();
        // Uri.Builder encodes the query values; the language edition is read from the current
        // settings at call time.
        builder.appendPath("api").appendPath("device").appendPath("register")
                .appendQueryParameter("deviceType", "android")
                .appendQueryParameter("deviceId", AppUtils.getDeviceId())
                .appendQueryParameter("deviceToken", token)
                .appendQueryParameter("appVersion", "17.3")
                .appendQueryParameter("advertisingId", AppPreferences.getInstance().getString("advertisingId"))
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage());
        return builder.build().toString();
    }
}
