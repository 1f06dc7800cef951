/*
 * Fetches an ad configuration from the server once, on a background executor, and stores several
 * returned flags in AppPreferences. On the main thread it then builds an AdsManager from that
 * configuration and keeps one ad Post ready. The singleton listens to that manager: onAdsReady
 * pulls the manager's current ad into preloadedAd, and onAdsUpdated clears it. Callers take the ad
 * through takePreloadedAd or consumeAd, which hand back a clone and pull the next ad. getBannerAd
 * scans the same configuration for one specific banner post.
 */
package com.pelneto.ads;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.activities.HomeActivity;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.AdDataResponse;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.data.json.FeedItemJson;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Prefetch Ads in the background
 * - Use the config of Ad
 */
public class AdsPreFetcher implements AdsListener {

    /**
     * Created once by initInstance and assigned only while null, so the constructor's server fetch
     * runs at most once per process.
     */
    private static AdsPreFetcher instance;
    /**
     * Replaced on every getInstance call; the network check and the HomeActivity banner load use
     * whichever activity is current when they run.
     */
    private Activity activity;
    /**
     * The ad ready to hand out; null means none, which hasPreloadedAd reports as false.
     */
    private Post preloadedAd;
    private static String logTag = AdsPreFetcher.class.getSimpleName();
    /**
     * Null until onPostExecute has run initAdManager; the listener callbacks and getInstance check
     * it before use.
     */
    private AdsManager adPool;
    /**
     * Written on the background thread by fetchFromServer and read on the main thread by
     * onPostExecute, initAdManager and getBannerAd; stays null if the fetch fails.
     */
    private AdDataResponse adConfig;
    private long lastFetchTime;
    private String result;

    private AdsPreFetcher(Activity acti) {
        this.activity = acti;
        // Starts the fetch during construction on the download pool executor, so results arrive
        // later through onPostExecute.
        new PrefetchTask().executeOnExecutor(RequestExecutor.downloadPool);
    }

    /**
     * With no ad held it first calls refillAd, then answers from preloadedAd as it stands
     * afterwards.
     */
    public boolean hasPreloadedAd() {
        if(preloadedAd == null)
            refillAd();
        else
            Log.d(logTag, "adPost isAdAvailible");

        return preloadedAd != null;
    }


    public void refillAd() {
    }

    public void onAdStateChanged(boolean isWithAd) {

    }

    /**
     * Ignored until the pool exists; otherwise the pool's current ad replaces whatever was held.
     */
    @Override
    public void onAdsReady() {
        Log.i(logTag, "onAdAvailable");
        if (adPool != null) {
            preloadedAd = adPool.fetchCurrentAd();
            onAdStateChanged(true);
        }

    }

    @Override
    public void onAdsFailed() {
        Log.i(logTag, "onAdPopped");
    }

    /**
     * Clears the held ad, so hasPreloadedAd reports false until the next onAdsReady pulls a fresh
     * one.
     */
    @Override
    public void onAdsUpdated() {
        Log.i(logTag, "onAdFailed");
        if (adPool != null) {
            preloadedAd = null;
        }
    }

    /**
     * Creates the singleton on first use and swaps in the caller's activity every time. Once the
     * pool exists, it registers with the pool again on every call.
     */
    public static AdsPreFetcher getInstance(Activity acti) {
        if (instance == null)
            initInstance(acti);
        instance.setActivity(acti);
        if (instance.adPool != null)
            instance.adPool.registerListener(instance);
        return instance;
    }

    public static void initInstance(Activity acti) {
        if (instance == null) {
            // Double-checked creation, using the DeviceProfile class object as the lock.
            synchronized (DeviceProfile.class) {
                if (instance == null) {
                    instance = new AdsPreFetcher(acti);
                    Log.i(logTag, "init");
                }
            }
        }
    }

    /**
     * Returns without effect when no configuration has arrived. Otherwise it builds the pool from
     * the configuration, configures it from the entry under the key shown, starts it and listens
     * to it.
     */
    public void initAdManager() {
        Log.i(logTag, "init AdManager");
        if (adConfig == null)
            return;
        List<Post> posts = adConfig.getPosts();
        // Marks the first post read; AdCache.getCache sends read posts to the alternate AdMob pool
        // or the secondary Facebook cache. An empty list would throw here, which onPostExecute
        // avoids by checking for posts first.
        posts.get(0).setRead(true);
        adConfig.setPosts(posts);
        adPool = new AdsManager(activity, adConfig, true);
        AdConfig config = adConfig.getAdConfig("ATV");

        adPool.setMaxPosition(10);
        adPool.configure(config);
        adPool.start();
        // Registers the singleton, which is this same object when reached from onPostExecute.
        adPool.registerListener(instance);

        Log.i(logTag, "Exit init Admanager func");
    }

    public void setActivity(Activity acti) {
        this.activity = acti;

    }

    /**
     * Returns a clone of the held ad, then resets the pool and pulls its current ad as the next
     * one held; returns null when nothing is held. preloadedAd is only ever set from adPool, so
     * adPool is non-null on this path.
     */
    public Post takePreloadedAd() {
        if (this.preloadedAd != null) {
            Post ad = (Post) this.preloadedAd.clone();
            this.preloadedAd = null;
            adPool.reset();
            this.preloadedAd = adPool.fetchCurrentAd();
            return ad;
        }
        return null;
    }

    /**
     * Behaves as takePreloadedAd followed by refillAd; the ad returned is the one held before the
     * call.
     */
    public Post consumeAd() {
        Post ad = takePreloadedAd();
        refillAd();
        return ad;
    }

    /**
     * Returns the first post whose id matches the string shown, ignoring case, and whose first
     * media item has a non-blank URL. A matching post without such an item is skipped and the scan
     * goes on. Returns null when none qualifies or no configuration exists.
     */
    public Post getBannerAd() {
        Post adpost = null;
        if (adConfig != null && ListUtils.isNotEmpty(adConfig.getPosts())) {
            for (Post post : adConfig.getPosts()) {
                if (post.getPostId().equalsIgnoreCase("vsc_advt_en_adpbnr")) {
                    if (ListUtils.isNotEmpty(post.getItems())) {
                        MediaItem item = post.getItems().get(0);
                        if (StringUtils.isNotBlank(item.getUrl())) {
                            adpost = post;
                            if (post.getRank() != null) {
                                // Stores the rank as an int by way of its decimal string; a rank
                                // beyond int range, such as 3000000000, makes parseInt throw
                                // NumberFormatException.
                                AppPreferences.getInstance().putInt("adbhd", Integer.parseInt(Long.toString(post.getRank())));
                            }
                            return adpost;
                        }
                    }
                }
            }
        }
        return adpost;
    }


    /**
     * doInBackground does the request and parsing off the main thread; onPostExecute, run on the
     * main thread, then builds the pool from the parsed configuration.
     */
    class PrefetchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            fetchFromServer();
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Returns null on every path shown; its effects are the preference writes and adConfig.
         * Any exception, from the network or from JSON, is printed and leaves adConfig as it was.
         */
        public String fetchFromServer() {
            Log.i(logTag, "From Server");
            try {
                if (!NetworkStatus.getInstance(activity).isConnected()) {
                    return null;
                }

                // Adding 0.5 before the int cast rounds to the nearest dp for positive values:
                // 411.43 becomes 411 and 411.5 becomes 412.
                int dW = (int) (DeviceProfile.getInstance().getWidthDp() + 0.5f);
                int dH = (int) (DeviceProfile.getInstance().getHeightDp() + 0.5f);
                Settings settings = SettingsModel.getInstance().getSettings();

                final Uri.Builder builder = AppUtils.newCommonUriBuilder();
                builder
                        .appendPath("api")
                        .appendPath("v2")
                        .appendPath("vsc")
                        .appendPath("get")
                        .appendQueryParameter("adType", "prerequest")
                        .appendQueryParameter("p", "foryou")
                        .appendQueryParameter("page", String.valueOf(1))
                        .appendQueryParameter("platform", "android")
                        .appendQueryParameter("dst", "GooglePlay")
                        .appendQueryParameter("appv", "17.3.162460")
                        .appendQueryParameter("nightMode", String.valueOf(settings.isFullScreen()))
                        .appendQueryParameter(AnalyticsEvents.PM_KEY, "com.pelneto")
                        .appendQueryParameter("ads", "1")
                        .appendQueryParameter("autoplay", settings.getAutoPlay())
                        .appendQueryParameter("dW", "" + dW)
                        .appendQueryParameter("dH", "" + dH);

                // The city parameter is sent only when a locale is set.
                if (!TextUtils.isEmpty(settings.getLocale())) {
                    builder.appendQueryParameter("city", settings.getLocale());
                }

                builder.appendQueryParameter("hAds", String.valueOf(true));
                final String url = builder.build().toString();

                RequestParams params = new RequestParams();
                params.setUrl(url);
                params.setMethod("GET");

                HttpResponse httpResponse = RequestExecutor.getInstance().execute(params);
                // A missing response or any status other than 200 ends the fetch with no
                // preferences written.
                if (httpResponse == null || httpResponse.getStatusCode() != 200) {
                    Log.i(logTag, "responce code ");
                    return null;
                }

                String json = httpResponse.getBody();
                if (json == null) {
                    Log.i(logTag, "json null");
                    return null;
                }

                JSONObject root = new JSONObject(json);
                // Everything used below, including the ad configuration, sits under the "d"
                // object; without it nothing is stored.
                if (!root.has("d")) {
                    Log.i(logTag, "No data");
                    return null;
                }
                JSONObject jsonObject = root.getJSONObject("d");

                // Each optional flag under "d" is copied into preferences only when present, so an
                // earlier stored value survives when the server omits that flag.
                if (jsonObject.has("exitIntTime")) {

                    AppPreferences.getInstance().putInt("exitIntTime", jsonObject.getInt("exitIntTime"));
                }

                if (jsonObject.has("exitScreenPopUp")) {

                    AppPreferences.getInstance().putBoolean("exitScreenPopUp", jsonObject.getBoolean("exitScreenPopUp"));
                }
                if (jsonObject.has("showinterstitial")) {

                    AppPreferences.getInstance().putBoolean("showinterstitial", jsonObject.getBoolean("showinterstitial"));
                }

                if (jsonObject.has("interstitialadcount")) {

                    AppPreferences.getInstance().putInt("interstitialadcount", jsonObject.getInt("interstitialadcount"));
                }

                // A top-level value is written after the one under "d", so the top-level value
                // wins when both exist; ixtelinPushEnable follows the same order.
                if (root.has("exitIntTime")) {

                    AppPreferences.getInstance().putInt("exitIntTime", root.getInt("exitIntTime"));
                }

                // Read only at the top level, not under "d"; when absent, the stored value is
                // reset to 2 on every fetch.
                if (root.has("inappMsgTime")) {

                    AppPreferences.getInstance().putInt("inappMsgTime", root.getInt("inappMsgTime"));
                } else {
                    AppPreferences.getInstance().putInt("inappMsgTime", 2);
                }

                if (jsonObject.has("ixtelinPushEnable")) {

                    AppPreferences.getInstance().putBoolean("ixtelinPushEnable", jsonObject.getBoolean("ixtelinPushEnable"));
                }

                if (root.has("ixtelinPushEnable")) {

                    AppPreferences.getInstance().putBoolean("ixtelinPushEnable", root.getBoolean("ixtelinPushEnable"));
                }


                // Parsed after the preference writes, so a parse failure still leaves those values
                // stored while adConfig stays unchanged.
                adConfig = FeedItemJson.parseItem(jsonObject);
                return result;

            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        /**
         * The response argument is not used; the work depends on adConfig holding at least one
         * post. Any exception is printed and swallowed, so a failure partway can leave the pool
         * built with no ad held.
         */
        @Override
        public void onPostExecute(String response) {
            if (adConfig != null && ListUtils.isNotEmpty(adConfig.getPosts())) {
                try {
                    // The banner load runs only when the current activity is a HomeActivity, and
                    // it runs before the pool is built.
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).loadBannerAd(0);
                    }

                    lastFetchTime = System.currentTimeMillis();
                    initAdManager();
                    // Resets the new pool and pulls its current ad, so an ad can be held without
                    // waiting for onAdsReady.
                    adPool.reset();
                    preloadedAd = adPool.fetchCurrentAd();
                    refillAd();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }
}
