/*
 * Keeps the signed-in state: login data is written to app preferences, a parsed user is cached in
 * memory, and registered screens are told when the state changes. saveLogin and saveSession store
 * the same four preference values; saveLogin also rebuilds the cached user and tells every
 * listener, while saveSession tells only DiscoverActivity listeners. logout stores a new cookie,
 * clears stored app data and tells every listener of the sign-out. isLoggedIn reads only the
 * stored flag, while getUser parses the stored profile JSON on demand.
 */
package com.pelneto.cards;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.pelneto.activities.DiscoverActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.Settings;
import com.pelneto.data.json.SessionParser;
import com.pelneto.listeners.StateListener;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

    public static SessionManager instance;

    ArticleMeta currentUser=null;
    /**
     * Kept in the order added; a listener added twice is called twice, and removeListener takes
     * out one copy per call.
     */
    ArrayList<StateListener> listeners=new ArrayList<>();


    public static SessionManager getInstance()  {
        if(null==instance)  {
            synchronized (SessionManager.class) {
                if (null == instance) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StateListener listener) {
        if(listeners.contains(listener))
            listeners.remove(listener);
    }

    public void clearUser()  {
        currentUser=null;
    }

    /**
     * Walks the live list, so a listener must not add or remove listeners from inside onSignedIn
     * or onSignedOut.
     */
    public void notifyScreens(boolean on) {
        for(StateListener listener: listeners)   {

            if(on)
                listener.onSignedIn();
            else
                listener.onSignedOut();

        }
    }


    /**
     * The cached user is dropped and rebuilt from the new JSON before listeners run, so a listener
     * calling getUser sees the new account.
     */
    public void saveLogin(String session, String fSID,boolean isaec) {

        AppPreferences preferences= AppPreferences.getInstance();

        preferences.putString(ApiUrls.profileJson,session);
        preferences.putString(ApiUrls.profileCookie,fSID);
        preferences.putBoolean(ApiUrls.profileAec,isaec);
        preferences.putBoolean(ApiUrls.loggedIn,true);

        currentUser=null;
        getUser();

        notifyScreens(true);

    }

    /**
     * Keeps a new session cookie (a guest session after sign-out) in place of the old one; the
     * cached user is dropped so the next read reflects the new session.
     */
    public void storeCookie(Context context, String cookie) {
        AppPreferences.getInstance().putString(ApiUrls.profileCookie, cookie);
        currentUser = null;
    }

    public void saveSession(String session, String fSID,boolean isaec) {

        AppPreferences preferences= AppPreferences.getInstance();

        preferences.putString(ApiUrls.profileJson,session);
        preferences.putString(ApiUrls.profileCookie,fSID);
        preferences.putBoolean(ApiUrls.profileAec,isaec);
        preferences.putBoolean(ApiUrls.loggedIn,true);

        notifyDiscover(true);

    }

    public void logout(Context context,String cookie) {

        AppPreferences preferences=AppPreferences.getInstance();

        preferences.clearPendingKeys();

        preferences.putString(ApiUrls.profileCookie,cookie);
        preferences.setFsInstallId(null);

        // This reads the cached field before clearUser drops it; if the user was never loaded into
        // the cache, no Firebase sign-out happens.
        if(null!=currentUser && currentUser.isPhotoProvider())
            FirebaseAuth.getInstance().signOut();

        clearUser();

        currentUser = null;

        AppUtils.clearAppData(context);

        Analytics.getInstance().logEvent(AnalyticsEvents.buildSignoutSuccessParams());

        notifyScreens(false);
    }

    public void notifyDiscover(boolean on){

        for (StateListener listener:listeners)  {

        if (listener instanceof DiscoverActivity){

        if(on)
        listener.onSignedIn();
        else
        listener.onSignedOut();
        }
        }

        }

        public boolean isLoggedIn() {
        return AppPreferences.getInstance().getBooleanFlag(ApiUrls.loggedIn);
        }

        /**
         * Returns the cached user when present; otherwise parses the stored profile JSON and
         * caches it. With no stored JSON, or JSON that fails to parse, it returns null and the
         * next call tries again.
         */
        public ArticleMeta getUser()    {
        if(null!=currentUser)
        return currentUser;

        String json= AppPreferences.getInstance().getString(ApiUrls.profileJson);

        if(TextUtils.isEmpty(json))
        return currentUser;

        try {

        currentUser= SessionParser.parse(new JSONObject(json));

        }catch (JSONException e)    {
        e.printStackTrace();
        }

        return currentUser;
        }


        /**
         * Writes only the stored JSON; the cached user is left as it is, so getUser keeps
         * returning the cached object until it is cleared.
         */
        public void saveUser(ArticleMeta user)  {
        if(user==null)
        return;

        JSONObject json= SessionParser.toJson(user);
        if(json==null)
        return;

        String data= json.toString();

        AppPreferences.getInstance().putString(ApiUrls.profileJson,data);
        }

        /**
         * Posts fbid with the edition's country code, plus the locale as city when one is set, and
         * returns data.PLAY_SESSION from the reply. A non-200 reply, a null data field, a missing
         * key or any exception gives null.
         */
        public static String fetchFacebookSession(String fbid) {

        try{
        Settings settings= SettingsModel.getInstance().getSettings();

        Uri.Builder builder=AppUtils.newCommonUriBuilder();

        builder.appendPath("api")
        .appendPath("auth")
        .appendPath("append")
        .appendPath("facebookid")
        .appendQueryParameter("fbId",fbid)
        .appendQueryParameter("langEdition", settings.getCountryCode());

        if(!TextUtils.isEmpty(settings.getLocale()))
        builder.appendQueryParameter("city",settings.getLocale());

        String url=builder.build().toString();

        RequestParams params= new RequestParams();
        params.setUrl(url);
        params.setMethod("POST");

        HttpResponse response= RequestExecutor.getInstance().execute(params);

        int status=response.getStatusCode();

        if(response!=null && status==200){
        JSONObject json=new JSONObject(response.getBody());
        if(json.isNull("data"))
        return null;

        JSONObject d=json.getJSONObject("data");
        String session=d.getString("PLAY_SESSION");
        return session;
        }

        }catch (Exception e)   {
        e.printStackTrace();
        }
        return null;
        }


}
