/*
 * Sends the access token and network id, with the country code and any locale, to the facebook
 * auth endpoint as a POST on a background thread. ArticleTracker.handleAuthResponse interprets the
 * response using the referrer. On the UI thread, any result other than "fb" shows a sign-in
 * failure toast.
 */
package com.pelneto.auth.social.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelneto.R;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Settings;
import com.pelneto.model.auth.ArticleTracker;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ToastUtils;

/**
 * Exchanges the Facebook token that the sign-in page handed to the bridge (facebookCallback) for
 * a session: POST /api/auth/facebook with access_token, network_id, langEdition and city.
 */
public class FacebookLoginTask extends AsyncTask<String, String, String> {

    /**
     * Used both by handleAuthResponse and, on the UI thread, for the failure toast.
     */
    private final Activity activity;
    private final String accessToken;
    private final String networkId;
    /**
     * Handed unchanged to handleAuthResponse.
     */
    private final String referrer;

    public FacebookLoginTask(Activity activity, String accessToken, String networkId, String referrer) {
        this.activity = activity;
        this.accessToken = accessToken;
        this.networkId = networkId;
        this.referrer = referrer;
    }

    @Override
    protected String doInBackground(String... strings) {
        Settings settings = SettingsModel.getInstance().getSettings();
        // AppUtils.newCommonUriBuilder supplies the base; the path becomes api/auth/facebook and
        // every value travels as a query parameter, with no request body.
        Uri.Builder builder = AppUtils.newCommonUriBuilder().appendPath("api").appendPath("auth").appendPath("facebook")
                .appendQueryParameter("access_token", accessToken)
                .appendQueryParameter("network_id", networkId)
                .appendQueryParameter("langEdition", settings.getCountryCode());
        // city is added only when the locale is non-empty; a null or empty locale leaves it out.
        if (!TextUtils.isEmpty(settings.getLocale()))
            builder.appendQueryParameter("city", settings.getLocale());
        RequestParams params = new RequestParams();
        params.setUrl(builder.build().toString());
        params.setMethod("POST");
        // A blocking call, which is why it runs in doInBackground.
        HttpResponse response = RequestExecutor.getInstance().execute(params);
        // "fb" marks a saved session; anything else is the failure's status
        return ArticleTracker.handleAuthResponse(activity, response, referrer, "fb");
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result also fails this check, so it shows the toast too.
        if (!"fb".equals(result))
            ToastUtils.showSimpleToast(activity, activity.getString(R.string.signin_failed));
    }
}
