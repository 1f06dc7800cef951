/*
 * Keeps one interstitial ad, served through either Facebook or AdMob, for the whole app.
 * Construction through initialize restores a saved ad unit id and type from the Couchbase store
 * and builds the matching ad object. If nothing is saved, or the saved data is a day old or more,
 * it starts AdFetchTask instead. The task stores server settings in AppPreferences, takes the ad
 * unit id and type from the first post, saves the manager through toMap and then loads the ad.
 * Callers check shouldShowInterstitial and isTimeGapPassed, then call showForPlacement or
 * showNonFeedAd; the callbacks of both networks count shows in "isc" and notify the AdListener2.
 */
package com.pelneto.ads;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.AdDataResponse;
import com.pelneto.data.Settings;
import com.pelneto.data.json.FeedItemJson;
import com.pelneto.listeners.AdListener2;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.TimeUtils2;
import com.pelneto.util.ToastUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Singleton that keeps one interstitial, either Facebook (adType 4) or AdMob, for the ad unit id
 * from the server, and persists that id and type via Couchable so a later launch can skip the
 * fetch.
 */
public class InterstitialAdManager extends AdListener implements Couchable {

    /**
     * Age at which saved ad data is fetched again, 86,400,000 ms; isRefreshDue compares it with
     * lastLoadTime.
     */
    public static long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Created once in the constructor, and initAd executes it at most once on each of its paths,
     * since an AsyncTask instance can run only once.
     */
    private AdFetchTask fetchTask;
    private com.facebook.ads.InterstitialAd facebookAd;
    private AdListener2 callback;
    private InterstitialAd adMobAd;
    /**
     * Comes from saved state or from the server; while it is blank, loadAd and toMap return early
     * and no ad object exists.
     */
    private String adUnitId;
    private Context context;
    //minimum time gap between ads in seconds
    private int minTimeGapSeconds = 60 * 15;
    
    /**
     * Determines whether the ad to be reloaded upon close
     */
    boolean reloadOnClose = false;
    private int adType = 0; //4 - Facebook, otherwise AdMob
    /**
     * Epoch millis of the last fetch or save, restored from the saved document's timestamp key; 0
     * means nothing was ever loaded.
     */
    private long lastLoadTime = 0l;

    /**
     * Private; instances come only from initialize, so the first context passed there is the one
     * every ad object and toast uses.
     */
    private InterstitialAdManager(Context context) {
        this.context = context;
        fetchTask = new AdFetchTask();
        initAd();
    }

    private boolean isRefreshDue() {
        // With lastLoadTime 0 the difference is the whole current epoch time, so a refresh is
        // always due; a load 23 hours ago gives false.
        long difference = System.currentTimeMillis() - getLastLoadTime();
        return difference >= ONE_DAY_MILLIS;
    }
    /*
     * Below method states whether we can show the interstitial based on
     * the allowed ad count and the number of ads shown so far.
     * Returns true when no ad has been shown yet; the shown count is
     * reset once the stored show time has expired.
     * */

    public static boolean canShowInterstitial() {
        AppPreferences preferences = AppPreferences.getInstance();
        int maxInterstitialAdCount = preferences.getInt("interstitialadcount");
        int adsShownCount = preferences.getInt("isc");
        long firstAdShownTimestamp = preferences.getLong("interstitialAds.lru");
        // No first-show time has been stamped yet, so no cap applies; only showForPlacement with
        // "inFeed" writes this key.
        if (firstAdShownTimestamp == 0l) return true;
        boolean expired = TimeUtils2.isExpired(firstAdShownTimestamp);
        if (expired) {
            // Writing 0 back makes the count restart for the new window, not just for this check.
            preferences.putInt("isc", 0);
            adsShownCount = 0;
        }
        // With a cap of 3, two shows give true and three give false.
        return maxInterstitialAdCount > adsShownCount;
    }


    /**
     * Called when an ad is clicked and about to return to the application.
     */
    @Override
    public void onAdClicked() {
    	Log.d("interstitialAds", "onAdClicked");
        Analytics.getInstance().logEvent(AnalyticsEvents.interstitialEvent(AnalyticsEvents.INTERSTITIAL_AD_CLICK, null));
    }

    /**
     * Called when the ad is closed.
     */
    @Override
    public void onAdClosed() {
    	Log.d("interstitialAds", "onAdClosed");
        Analytics.getInstance().logEvent(AnalyticsEvents.interstitialEvent(AnalyticsEvents.INTERSTITIAL_AD_CLOSED, null));
        // The listener hears about the close before any reload starts.
        if (callback != null) {
        	callback.onAdClosed();
        }
        // True after showForPlacement and false after showNonFeedAd, so only the feed path
        // preloads the next ad.
        if(reloadOnClose) {
        	loadAd();
        }
    }

    /**
     * Called when an ad request failed.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
    	// Failure is only logged; the ad stays unloaded until something calls loadAd again.
    	Log.d("interstitialAds", "onAdFailedToLoad");
        Analytics.getInstance().logEvent(AnalyticsEvents.interstitialEvent(AnalyticsEvents.INTERSTITIAL_AD_FAILED, null));
    }

    /**
     * Called when an ad leaves the application (e.g., to go to the browser).
     */
    @Override
    public void onAdLeftApplication() {
    	Log.d("interstitialAds", "onAdLeftApplication");
    }

    /**
     * Called when an ad is loaded.
     */
    @Override
    public void onAdLoaded() {
    	Log.d("interstitialAds", "onAdLoaded");
    }

    /**
     * Called when an ad opens an overlay that covers the screen.
     */
    @Override
    public void onAdOpened() {
    	Log.d("interstitialAds", "onAdOpened");
    	AppPreferences appPreferences = AppPreferences.getInstance();
        // Shared show counter that canShowInterstitial compares with the cap; the Facebook
        // listener raises it on display in the same way.
        int interstitialShownCount = appPreferences.getInt("isc");
        
        appPreferences.putInt("isc", interstitialShownCount + 1);

        // onDone marks the opening, while onAdClosed in onAdClosed marks the end.
        if(callback != null) {
        	callback.onDone();
        }
    }


    @Override
    public Map<String, Object> toMap() {
        // With no ad unit id there is nothing to persist, so null is returned instead of a
        // document.
        if (StringUtils.isBlank(adUnitId)) return null;
        Map<String, Object> doc = new LinkedHashMap<String, Object>();
        doc.put(getKey(), adUnitId);
        doc.put("adType", adType);
        // The save time becomes lastLoadTime when loadSavedState reads this document on a later
        // launch.
        doc.put(getTimestampKey(), System.currentTimeMillis());
        return doc;
    }

    /**
     * Loads the ad data saved in the local Couchbase store.
     */
    private void loadSavedState() {
        // Looked up with the same key that toMap writes under, so one document holds the id, type
        // and timestamp.
        Map<String, Object> doc = CouchbaseStore.getInstance().get(getKey());
        if (doc == null) return;
        Log.d("add event :: ", doc.toString());
        if (doc.containsKey(getKey())) {
            adUnitId = (String) doc.get(getKey());
            if (doc.containsKey("adType")) {
                adType = (int) doc.get("adType");
            }
            lastLoadTime = (long) doc.get(getTimestampKey());
            
            // A positive gap stored from a server response replaces the default of 900 seconds.
            int lastTimeGap = AppPreferences.getInstance().getInt("intAdTimeGap");
            if (lastTimeGap > 0) minTimeGapSeconds = lastTimeGap;
        }
    }

    public static InterstitialAdManager getInstance() {
        // Null until initialize has run.
        return instance;
    }

    /**
     * Creates the ad from the saved state, or fetches the ad data from the server
     * when nothing is saved or the saved data is older than a day.
     */
    private void initAd() {
        loadSavedState();
        // Nothing saved: only the fetch runs, and its onPostExecute builds and loads the ad.
        if (StringUtils.isBlank(adUnitId)) {
            fetchTask.executeOnExecutor(RequestExecutor.defaultPool, new Void[0]);
            return;
        }
        // A restored ad is only created here, not loaded; a later loadAd call requests it.
        if (adType == 4) {
            facebookAd = new com.facebook.ads.InterstitialAd(context, adUnitId);
            facebookAd.setAdListener(facebookListener);
        } else {
            adMobAd = new InterstitialAd(context);
            adMobAd.setAdUnitId(adUnitId);
            adMobAd.setAdListener(this);
        }
        // Saved data is stale, so it is refetched; onPostExecute then replaces the ad object just
        // built with a fresh one.
        if (isRefreshDue() && fetchTask.getStatus() != AsyncTask.Status.RUNNING) {
            fetchTask.executeOnExecutor(RequestExecutor.defaultPool, new Void[0]);
        }
    }

    /**
     * Runs fetchAdFromServer on RequestExecutor.defaultPool and builds the ad on the main thread
     * afterwards; the fetch writes the manager's fields directly from the background thread.
     */
    class AdFetchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... args) {
            return fetchAdFromServer();
        }

        /**
         * Once the fetch has finished, creates the Facebook ad (adType 4) or the AdMob ad
         * for the current ad unit id and starts loading it.
         * */
        @Override
        protected void onPostExecute(String adUnitId) {
            try {
                // Reads the outer field, not the parameter, so if the fetch failed the ad is
                // rebuilt and loaded with the id restored from saved state.
                if (StringUtils.isNotBlank(InterstitialAdManager.this.adUnitId)) {
                	if(adType == 4) {
                		facebookAd = new com.facebook.ads.InterstitialAd(context, InterstitialAdManager.this.adUnitId);
                		facebookAd.setAdListener(facebookListener);
                		loadAd();
                	} else {
                		adMobAd = new InterstitialAd(context);
                		adMobAd.setAdUnitId(InterstitialAdManager.this.adUnitId);
                		adMobAd.setAdListener(InterstitialAdManager.this);
                		loadAd();
                	}
                }
            } catch (Exception e) {
            }
        }

        /**
         * This method will fetch the Ad data from server and parse those data.
         * It will also save those data in local couchBase database for the quick access in next time.
         * */
        public String fetchAdFromServer() {
        	Log.d("interstitialAds", "From Server");
            try {
                // Adding 0.5 before truncation rounds to the nearest dp, so 411.4 gives 411 and
                // 411.6 gives 412.
                int width = (int) (DeviceProfile.getInstance().getWidthDp() + 0.5f);
                int height = (int) (DeviceProfile.getInstance().getHeightDp() + 0.5f);
                Settings settings = SettingsModel.getInstance().getSettings();
                
                Uri.Builder builder = AppUtils.newCommonUriBuilder();
                builder.appendPath("api").appendPath("v2").appendPath("vsc").appendPath("get")
                        .appendQueryParameter("adType", "interstitial")
                        .appendQueryParameter("p", "foryou")
                        .appendQueryParameter("page", String.valueOf(1))
                        .appendQueryParameter("platform", "android")
                        .appendQueryParameter("dst", "GooglePlay")
                        .appendQueryParameter("appv", "17.3.162460")
                        .appendQueryParameter("nightMode", String.valueOf(settings.isFullScreen()))
                        .appendQueryParameter(AnalyticsEvents.APP_NAME_KEY, "com.pelneto")
                        .appendQueryParameter("ilmd", String.valueOf(DeviceProfile.getInstance().isTv()))
                        .appendQueryParameter("ads", "1")
                        .appendQueryParameter("autoplay", settings.getLanguageCodeOrDefault())
                        .appendQueryParameter("dW", "" + width)
                        .appendQueryParameter("dH", "" + height);
                // The city parameter is added only when a locale is set.
                if (!TextUtils.isEmpty(settings.getLocale())) {
                    builder.appendQueryParameter("city", settings.getLocale());

                }

                builder.appendQueryParameter("hAds", String.valueOf(true));
                String url = builder.build().toString();

                RequestParams requestParams = new RequestParams();
                requestParams.setUrl(url);
                requestParams.setMethod("GET");


                // A blocking call, made on the task's background thread.
                HttpResponse response = RequestExecutor.getInstance().execute(requestParams);

                // A null response or any status other than 200 leaves the fields unchanged and
                // returns null.
                if (response != null && response.getStatusCode() == 200) {
                    String body = response.getBody();
                    if (body == null) {
                        Log.d("TestFeedSources ", "json null");
                        return null;
                    }
                    JSONObject json = new JSONObject(body);

                    if (!json.has("d")) {
                        Log.d("TestFeedSources ", "No data");
                        return null;
                    } else {
                        JSONObject jsonObject = json.getJSONObject("d");

                        // Each setting is written only when present, so absent keys keep the
                        // values stored by earlier responses.
                        if(jsonObject.has("exitIntTime")) {
                            AppPreferences.getInstance().putInt("exitIntTime", jsonObject.getInt("exitIntTime"));
                        }

                        if(jsonObject.has("exitScreenPopUp")) {
                            AppPreferences.getInstance().putBoolean("exitScreenPopUp", jsonObject.getBoolean("exitScreenPopUp"));
                        }

                        if(jsonObject.has("showinterstitial")) {
                            AppPreferences.getInstance().putBoolean("showinterstitial", jsonObject.getBoolean("showinterstitial"));
                        }
                        if(jsonObject.has("interstitialadcount")) {
                            AppPreferences.getInstance().putInt("interstitialadcount", jsonObject.getInt("interstitialadcount"));
                        }
                        if(jsonObject.has("ixtelinPushEnable")) {
                            AppPreferences.getInstance().putBoolean("ixtelinPushEnable", jsonObject.getBoolean("ixtelinPushEnable"));
                        }
                        if(jsonObject.has("intAdShowInFeed")) {
                            AppPreferences.getInstance().putBoolean("intAdShowInFeed", jsonObject.getBoolean("intAdShowInFeed"));
                        }
                        if(jsonObject.has("intMinStorySwipe")) {
                            AppPreferences.getInstance().putInt("intMinStorySwipe", jsonObject.getInt("intMinStorySwipe"));
                        }
                        if(jsonObject.has("intAdTimeGap")) {
                        	// Updated both in memory and in preferences so that loadSavedState
                        	// restores it on the next launch.
                        	minTimeGapSeconds = jsonObject.getInt("intAdTimeGap");
                        	AppPreferences.getInstance().putInt("intAdTimeGap", minTimeGapSeconds);
                        }

                        AdDataResponse result = FeedItemJson.parseItem(jsonObject);
                        if (result != null && ListUtils.isNotEmpty(result.getPosts())) {
                            try {
                                // The URL of the first item of the first post is the ad unit id;
                                // an empty list throws, is caught, and leaves the previous id and
                                // type in place.
                                adUnitId = result.getPosts().get(0).getItems().get(0).getUrl();
                                adType = AdUtils.getPostType(result.getPosts().get(0));
                                lastLoadTime = System.currentTimeMillis();
                                AppPreferences.getInstance().putLong("iduat", lastLoadTime);
                            } catch (Exception jeo) {
                                jeo.printStackTrace();
                            }
                        }
                        // Saved even when no post was parsed; toMap stamps the current time, which
                        // a later launch reads as lastLoadTime.
                        CouchbaseStore.getInstance().save(InterstitialAdManager.this);
                        // Returns the field, which may still hold the previously saved id.
                        return adUnitId;
                    }
                } else {
                    Log.d("TestFeedSources ", "responce code ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * @return whether ad is already loaded
     */
    public boolean isAdLoaded() {
        // For type 4 with no Facebook object, the AdMob check below decides, and gives false when
        // no AdMob ad exists.
        if(adType == 4) {
        	if(facebookAd != null) {
        		return facebookAd.isAdLoaded();
        	}
        }
        return adMobAd != null && adMobAd.isLoaded();
    }

    /**
     * Call to load interstitial ad
     */
    public void loadAd() {
        if (StringUtils.isBlank(adUnitId)) return;
        if(adType == 4) {
        	if(facebookAd != null && !(facebookAd.isAdLoaded() || isAdLoaded())) {
        		Analytics.getInstance().logEvent(AnalyticsEvents.interstitialEvent(AnalyticsEvents.INTERSTITIAL_AD_REQUESTED, null));
        		facebookAd.loadAd();
        		// Returns so that AdMob is not also requested for a Facebook ad.
        		return;
        	}
        }
        // Skips while a request is in flight or an ad is ready, so repeated calls do not stack
        // requests.
        if (adMobAd != null && !(adMobAd.isLoading() || isAdLoaded())) {
        	Analytics.getInstance().logEvent(AnalyticsEvents.interstitialEvent(AnalyticsEvents.INTERSTITIAL_AD_REQUESTED, null));
        	adMobAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private static InterstitialAdManager instance;

    /**
     * Later calls are ignored once an instance exists, including calls with a different context.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) instance = new InterstitialAdManager(context);
            }
        }
    }

    /**
     * Shows the loaded interstitial ad
     * @param placement
     */
    public void showForPlacement(String placement) {
        if (isAdLoaded()) {
        	// Only the "inFeed" placement, in any case, needs the server's in-feed flag, and it
        	// stamps the show time that canShowInterstitial and millisSinceLastShown read.
        	if("inFeed".equalsIgnoreCase(placement)){
            	AppPreferences appPreferences = AppPreferences.getInstance();
            	boolean showInFeed = appPreferences.getBooleanFlag("intAdShowInFeed");
            	if(!showInFeed) return;
            	appPreferences.putLong("interstitialAds.lru", System.currentTimeMillis());
            }
            
            // With type 4 but no Facebook object, isAdLoaded was true only through a loaded AdMob
            // ad, so the AdMob branch shows that ad.
            if(adType == 4 && facebookAd != null) {
            	facebookAd.show();
            } else {
            	adMobAd.show();
            }
            
            // notify analytics.
            Analytics.getInstance().logEvent(AnalyticsEvents.interstitialEvent(AnalyticsEvents.INTERSTITIAL_AD_SHOWN, placement));
            reloadOnClose = true;
        }
    }

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    /**
     * Unlike showForPlacement, it stamps no show time, so these shows affect neither the time gap
     * nor the window of the show cap, and no reload follows on close.
     */
    public void showNonFeedAd(String placement){
        if (isAdLoaded()) {
        	if(adType == 4 && facebookAd != null) {
            	facebookAd.show();
            } else {
            	adMobAd.show();
            }
            // notify analytics.
            Analytics.getInstance().logEvent(AnalyticsEvents.interstitialEvent(AnalyticsEvents.INTERSTITIAL_AD_SHOWN, placement));
            reloadOnClose = false;
        }
    }

    public static boolean shouldShowInterstitial(boolean onExit, Context context) {
        // The server's showinterstitial flag must be true before the show cap is checked.
        boolean canShow = AppPreferences.getInstance().getBoolean("showinterstitial", false);
        if (!canShow)
            return false;
        return canShowInterstitial();
    }

    public static long millisSinceLastShown() {
        long lru = AppPreferences.getInstance().getLong("interstitialAds.lru");
        // If no show was ever stamped, lru is 0 and the result is the whole epoch time, so any gap
        // counts as passed.
        return System.currentTimeMillis() - lru;
    }
    

    /*
     *Interstitial could be shown with some minimum gap between them.
     */

    public void setMinTimeGap(int seconds) {
        // Kept in memory only; a value set here is not persisted, unlike the server's
        // intAdTimeGap.
        minTimeGapSeconds = seconds;
    }

    public boolean isTimeGapPassed(Context context) {
        // With a gap of 900 s and a show 10 minutes ago, 600 < 900 gives false.
        long lastAdShownInSeconds = TimeUnit.MILLISECONDS.toSeconds(millisSinceLastShown());
        return lastAdShownInSeconds >= minTimeGapSeconds;
    }

    public void setListener(AdListener2 callback) {
        this.callback = callback;
    }

    public String getTimestampKey() {
        return "interstitialAds.lut";
    }

    @Override
    public String getKey() {
        return "interstitialAds";
    }
    
    /**
     * A field initializer, so it already exists when the constructor's initAd attaches it to a
     * Facebook ad.
     */
    InterstitialAdListener facebookListener = new InterstitialAdListener() {
		
		@Override
		public void onLoggingImpression(Ad ad) {
		}
		
		@Override
		public void onError(Ad ad, AdError adError) {
			// Shows a toast to the user on every Facebook load or show error, besides logging it.
			ToastUtils.showSimpleToast(context, "Interstitial failed : facebook");
			Analytics.getInstance().logEvent(AnalyticsEvents.interstitialEvent(AnalyticsEvents.INTERSTITIAL_AD_FAILED, null));
		}
		
		@Override
		public void onAdLoaded(Ad ad) {
		}
		
		@Override
		public void onAdClicked(Ad ad) {
			Analytics.getInstance().logEvent(AnalyticsEvents.interstitialEvent(AnalyticsEvents.INTERSTITIAL_AD_CLICK, null));
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			Analytics.getInstance().logEvent(AnalyticsEvents.interstitialEvent(AnalyticsEvents.INTERSTITIAL_AD_CLOSED, null));
	        // Same close handling as the AdMob onAdClosed, including the reload decided by
	        // reloadOnClose.
	        if (callback != null) {
	        	callback.onAdClosed();
	        }
	        if(reloadOnClose) {
	        	loadAd();
	        }
		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			// Raises the same "isc" show counter as the AdMob onAdOpened, so the show cap covers
			// both networks.
			AppPreferences appPreferences = AppPreferences.getInstance();
	        int interstitialShownCount = appPreferences.getInt("isc");
	        
	        appPreferences.putInt("isc", interstitialShownCount + 1);

	        if(callback != null) {
	        	callback.onDone();
	        }
		}
		
	};
}
