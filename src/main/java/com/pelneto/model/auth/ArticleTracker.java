/*
 * Handles a phone sign-in reply. It parses the JSON body and stores any extra profiles, the login
 * and the user's profile. It logs success or failure to Analytics and, on success, closes the
 * calling activity. Every failure path logs a sign-in error and returns a string key built from
 * the status.
 */
package com.pelneto.model.auth;

import android.app.Activity;

import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.UserProfile;
import com.pelneto.data.json.ItemConverter;
import com.pelneto.data.json.SessionParser;
import com.pelneto.net.HttpResponse;

import org.json.JSONObject;

import java.util.List;

/**
 * Takes the reply of a sign-in at /api/auth/* ({status?, data:{user, PLAY_SESSION, aEC?, aFC?,
 * aFoC?, aVUId?, udgs?}}): saves the session and the user's profile and closes the sign-in screen
 * with result code 2000.
 */
public class ArticleTracker {

    /**
     * Returns message when the session was saved; otherwise the name of the string resource for
     * the reply's status ("auth.phone.status.<status>", the HTTP code when the body has none, 0
     * when there is no reply or no data).
     */
    public static String handleAuthResponse(Activity activity, HttpResponse response, String source, String message) {
        // Status starts as the HTTP code, or 0 with no response, and is replaced by the body's
        // status when one is present. A non-200 HTTP code skips straight to the error key: 500
        // gives "auth.phone.status.500".
        int status = response != null ? response.getStatusCode() : 0;
        try {
            if (response != null && status == 200) {
                JSONObject json = new JSONObject(response.getBody());
                if (!json.isNull("status"))
                    status = json.getInt("status");
                if (json.isNull("data")) {
                    Analytics.getInstance().log(AnalyticsEvents.buildSigninErrorParams("ph", status, source));
                    // A status of 200 without data maps to key 0: {"status":200} gives
                    // "auth.phone.status.0", while {"status":401} gives "auth.phone.status.401".
                    return "auth.phone.status." + (status == 200 ? 0 : status);
                }
                JSONObject data = json.getJSONObject("data");
                String user = data.getJSONObject("user").toString();
                // Example: a PLAY_SESSION value abc becomes the cookie string PLAY_SESSION="abc";
                // .
                String session = "PLAY_SESSION=\"" + data.getString("PLAY_SESSION") + "\";";
                // Profiles in udgs are stamped with the current time and saved before the login is
                // stored. If an exception comes later, they stay saved while the method still
                // returns the error key.
                if (data.has("udgs")) {
                    List<UserProfile> profiles = ItemConverter.parseList(data.getJSONArray("udgs"));
                    for (UserProfile profile : profiles)
                        profile.setSyncedTime(System.currentTimeMillis());
                    CouchBaseManager.getInstance().saveList(profiles);
                }
                SessionManager.getInstance().saveLogin(user, session, data.optBoolean("aEC"));
                // The user object, serialized above for saveLogin, is parsed again here. A null
                // mapping skips the counters and the profile save but still counts as success.
                UserProfile profile = new UserDataMapper().map(SessionParser.parseUser(new JSONObject(user)));
                if (profile != null) {
                    profile.setVideoUserId(data.optString("aVUId", null));
                    profile.setFollowerCount(data.optInt("aFC"));
                    profile.setFollowingCount(data.optInt("aFoC"));
                    CouchBaseManager.getInstance().save(profile);
                }
                Analytics.getInstance().log(AnalyticsEvents.buildSigninSuccessParams("ph", status, source));
                activity.setResult(2000, activity.getIntent());
                activity.finish();
                return message;
            }
        } catch (Exception e) {
            // Any JSON or mapping failure falls through to the error path with whatever status was
            // read so far.
            e.printStackTrace();
        }
        Analytics.getInstance().log(AnalyticsEvents.buildSigninErrorParams("ph", status, source));
        return "auth.phone.status." + status;
    }
}
