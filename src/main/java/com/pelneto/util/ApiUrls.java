/*
 * Holds static aliases of keys from utils.Properties plus a few literal ones. Its small URL
 * helpers either delegate to Properties or build a data query on ApiConfig's scheme and authority.
 */
package com.pelneto.util;

import android.net.Uri;

import com.pelneto.Application;
import com.pelneto.config.ApiConfig;
import com.pelneto.utils.Properties;

/**
 * Key names shared by preferences, intents and pages, and backend URLs built on the host
 * setting (utils.Properties HOSTNAME and SCHEMA). The keys are the ones utils.Properties holds.
 */
public class ApiUrls {

    /**
     * These fields are public and not final, so assigning one changes the key that every later
     * reader uses.
     */
    public static String loggedIn = Properties.LOGGEDIN;
    public static String profileJson = Properties.PROFILEJSON;
    public static String profileCookie = Properties.PROFILECOOKIE;
    public static String profileAec = "profileAec";
    public static String hostName = Properties.HOSTNAME;
    public static String type = Properties.TYPE;
    public static String video = Properties.VIDEO;
    public static String photo = Properties.IMAGE;
    public static String userId = "userId";
    /** Name of the app's JavaScript interface in its web pages. */
    public static String appTag = Properties.VZ;

    /** scheme://host of the backend. */
    public static String baseUrl() {
        return Properties.getHostUrl();
    }

    /** Ends this device's push registration; the server answers with a guest session. */
    public static String buildDeregisterUrl() {
        // Takes the application context from Application, so it can be called without an Activity.
        return Properties.getGSMSignoutUrl(Application.getContext());
    }

    /** At most count places whose names match the typed text. */
    public static String placeSuggestionsUrl(String query, int count) {
        // Uri.Builder percent-encodes the typed text: "New York" with count 5 gives the query
        // type=location_suggestions&partQuery=New%20York&results=5.
        return new Uri.Builder().scheme(ApiConfig.SCHEME).authority(ApiConfig.AUTHORITY)
                .appendPath("data")
                .appendQueryParameter("type", "location_suggestions")
                .appendQueryParameter("partQuery", query)
                .appendQueryParameter("results", String.valueOf(count))
                .build().toString();
    }
}
