/*
 * Holds preference key names and builds server URLs from the stored scheme and host. Each builder
 * reads the scheme and host through MyPreferences, where defaults apply when they are unset, and
 * then appends path segments and query parameters with Uri.Builder, which encodes each value. The
 * register and deregister URLs also add the device id, push token, advertising id and app language
 * from SettingsModel, and add state and city only when they are non-empty. Those two return null
 * when building fails; the other builders have no catch.
 */
package com.pelneto.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelneto.Application;
import com.pelneto.data.Settings;
import com.pelneto.cards.SettingsModel;

public class Properties {

    public static String CITY = "city";
    public static String STATE = "state";
    public static String SCHEMA = "schema";
    public static String HOSTNAME = "hostName";
    public static String TYPE = "type";
    public static String VZ = "vz";
    public static String LOGGEDIN = "loggedIn";
    public static String PROFILEJSON = "profileJson";
    public static String PROFILECOOKIE = "profileCookie";
    public static String IMAGE = "photo";
    public static String VIDEO = "video";

    public static String GSM_REGISTER = "register";
    public static String GSM_DEREGISTER = "deregister";

    public static String getGSMSigninUrl(Context context) {

        String HOST = MyPreferences.getInstance(context).getSharedPreference(
                HOSTNAME);
        String schema = MyPreferences.getInstance(context).getSharedPreference(
                SCHEMA);
        String GCMToken = MyPreferences.getInstance(context).getSharedPreference(
                "regId");

        // The settings are fetched outside the try block, but they are first used inside it, so a
        // null here ends in the catch and a null URL.
        Settings settings = SettingsModel.getInstance().getSettings();


        String url;

        try {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(schema)
                    .authority(HOST)
                    .appendPath("api")
                    .appendPath("device")
                    .appendPath(GSM_REGISTER)
                    .appendQueryParameter("deviceType", "android")
                    .appendQueryParameter("deviceId", Utils.urlEncode(Utils.getDeviceId(context)))
                    .appendQueryParameter("deviceToken", GCMToken)
                    .appendQueryParameter("appVersion", "3.9")
                    .appendQueryParameter("advertisingId",
                            Application.getPreferences().getSharedPreference("advertisingId"))
                    .appendQueryParameter("langEdition", settings.getLanguage());

            // An empty or null state id leaves the parameter out entirely rather than sending an
            // empty value.
            if (!TextUtils.isEmpty(settings.getStateId()))
                builder.appendQueryParameter("state", settings.getStateId());

            if (!TextUtils.isEmpty(settings.getCity()))
                builder.appendQueryParameter("city", settings.getCity());

            url = builder.build().toString();

        } catch (Exception e) {
            e.printStackTrace();
            url = null;
        }

        return url;


    }

    /**
     * Builds the same URL with a deregister segment and no appVersion parameter; any exception is
     * swallowed without logging, and null is returned.
     */
    public static String getGSMSignoutUrl(Context context) {

        String HOST = MyPreferences.getInstance(context).getSharedPreference(
                HOSTNAME);
        String schema = MyPreferences.getInstance(context).getSharedPreference(
                SCHEMA);
        String GCMToken = MyPreferences.getInstance(context).getSharedPreference(
                "regId");
        Settings settings = SettingsModel.getInstance().getSettings();

        String url = null;

        try {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(schema)
                    .authority(HOST)
                    .appendPath("api")
                    .appendPath("device")
                    .appendPath(GSM_DEREGISTER)
                    .appendQueryParameter("deviceType", "android")
                    .appendQueryParameter("deviceId", Utils.urlEncode(Utils.getDeviceId(context)))
                    .appendQueryParameter("deviceToken", GCMToken)
                    .appendQueryParameter("advertisingId",
                            Application.getPreferences().getSharedPreference("advertisingId"))
                    .appendQueryParameter("langEdition", settings.getLanguage());

            if (!TextUtils.isEmpty(settings.getStateId()))
                builder.appendQueryParameter("state", settings.getStateId());

            if (!TextUtils.isEmpty(settings.getCity()))
                builder.appendQueryParameter("city", settings.getCity());

            url = builder.build().toString();

        } catch (Exception e) {
        }

        return url;


    }

    public static String getLocationsURL(Activity context, String partQuery) {

        String HOST = MyPreferences.getInstance(context).getSharedPreference(
                HOSTNAME);
        String schema = MyPreferences.getInstance(context).getSharedPreference(
                SCHEMA);


        Uri.Builder builder = new Uri.Builder();
        builder.scheme(schema).authority(HOST);


        builder.appendPath("data");
        builder.appendQueryParameter("type", "location_suggestions");
        builder.appendQueryParameter("partQuery",
                partQuery);

        builder.appendQueryParameter("results", "5");
        return builder.build().toString();


    }

    public static String getTwitterAuthUrl(Context cxt) {
        String HOST = MyPreferences.getInstance(cxt).getSharedPreference(
                HOSTNAME);
        String schema = MyPreferences.getInstance(cxt).getSharedPreference(
                SCHEMA);


        Uri.Builder builder = new Uri.Builder();
        builder.scheme(schema).authority(HOST)
                .appendPath("api").appendPath("auth")
                .appendPath("login").appendPath("twitter");


        return builder.build().toString();
    }

    public static String getHostUrl() {

        String HOST = MyPreferences.getInstance(Application.getContext()).getSharedPreference(
                HOSTNAME);
        String schema = MyPreferences.getInstance(Application.getContext()).getSharedPreference(
                SCHEMA);


        Uri.Builder builder = new Uri.Builder();
        builder.scheme(schema).authority(HOST);

        return builder.toString();
    }
}
