/*
 * Requests Google Mobile Ads banners and native ads for a post and records each one in the
 * inherited entries map. The map key is built from the ad unit id and the pixel size. requestAd
 * stores a fresh entry before it starts a load, and the listeners built here later update that
 * entry by key and timestamp. Each outcome is logged to analytics and sent to the secondary
 * listener when the post is read, otherwise to the primary one.
 */
package com.pelneto.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.util.AppPreferences;

public class AdMobPool extends AdCache {
    /**
     * Two separate pools: getInstance and getAltInstance each create their own object on first use
     * and keep returning it.
     */
    private static AdMobPool instance;
    private static AdMobPool altInstance;

    private AdMobPool() {

    }

    /**
     * The callbacks capture the post, map key and creation timestamp, so each result updates the
     * entry that requestAd created for this request.
     */
    private AdListener createBannerListener(final Post post, final long timestamp, final String mapKey) {
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // On failure this passes 2 to updateEntryStatus and notifies with 3; on success
                // below it passes 3 and notifies with 1. A read post goes to the secondary
                // listener and an unread one to the primary.
                updateEntryStatus(mapKey, timestamp, 2);
                Analytics.getInstance().log(AnalyticsEvents.buildAdEventResultParams(post.getPostId(), "AD__TYPE_BANNER", false));
                if(post.isRead()) {
                    notifySecondaryListener(3);
                } else {
                    notifyPrimaryListener(3);
                }
            }

            // Clicks, impressions and openings are only logged; they leave the entry untouched.
            @Override
            public void onAdClicked() {
                Analytics.getInstance().log(AnalyticsEvents.buildAdInteractionParams(post.getPostId(), "AD__TYPE_BANNER", AnalyticsEvents.CLICK));
            }

            @Override
            public void onAdImpression() {
                Analytics.getInstance().log(AnalyticsEvents.buildAdInteractionParams(post.getPostId(), "AD__TYPE_BANNER", AnalyticsEvents.IMPRESSION));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                updateEntryStatus(mapKey, timestamp, 3);
                try {
                    AdEntry adEntry = entries.get(mapKey);
                    entries.put(mapKey, adEntry);
                } catch (Exception e) {
                }
                Analytics.getInstance().log(AnalyticsEvents.buildAdEventResultParams(post.getPostId(), "AD__TYPE_BANNER", true));
                if(post.isRead()) {
                    notifySecondaryListener(1);
                } else {
                    notifyPrimaryListener(1);
                }
            }

            @Override
            public void onAdOpened() {
                Analytics.getInstance().log(AnalyticsEvents.buildAdInteractionParams(post.getPostId(), "AD__TYPE_BANNER", AnalyticsEvents.OPENED));
            }
        };

        return adListener;
    }

    /**
     * The null check is repeated inside the class lock, so two threads that both pass the outer
     * check still build only one pool. AdUtils.getUserKey runs once, when the pool is created.
     */
    public static AdMobPool getInstance() {
        if (instance == null) {
            synchronized (AdMobPool.class) {
                if (instance == null) {
                    instance = new AdMobPool();
                    AdUtils.getUserKey();
                }
            }
        }

        return instance;
    }

    public static AdMobPool getAltInstance() {
        if (altInstance == null) {
            synchronized (AdMobPool.class) {
                if (altInstance == null) {
                    altInstance = new AdMobPool();
                    AdUtils.getUserKey();
                }
            }
        }

        return altInstance;
    }

    /**
     * Synchronized, so two requests on this pool never run these checks at the same time. It logs
     * a reason and gives up when a request is already in progress or when the ad unit id, size or
     * key cannot be formed.
     */
    @Override
    synchronized void requestAd(Context context, Post post) {
        if(isRequestInProgress(context, post)) {
            Log.i("AdMobAdsPool", "MAR: Another ad request already in progress, not making ad request");
            return;
        }

        // The post's level picks the format: 1 builds a banner view and 2 a native loader. For any
        // other slot a new entry is still stored, but no load starts.
        int adSlot = AdUtils.getAdSlot(post);

        MediaItem firstAdData = AdUtils.getFirstAdData(post);
        String adUnitId = AdUtils.getAdUnitId(firstAdData);

        if(TextUtils.isEmpty(adUnitId)) {
            Log.i("AdMobAdsPool", "MAR: AdUnitId is empty, not making ad request");
            return;
        }

        com.google.android.gms.ads.AdSize adSize = AdUtils.createAdMobSizeForPost(context, firstAdData, adSlot);
        if(adSize == null) {
            Log.i("AdMobAdsPool", "MAR: AdSize is null, not making ad request");
            return;
        }

        // Every post whose ad resolves to the same key shares one entry. For example, unit id u1
        // at 300x250 dp on a density-3 screen gives u1_900_750.
        String mapKey = AdUtils.buildAdMobMapKey(context, adUnitId, adSize);
        if(TextUtils.isEmpty(mapKey)) {
            Log.i("AdMobAdsPool", "MAR: MapKey is empty, not making ad request");
            return;
        }

        AdEntry adEntry = entries.get(mapKey);
        // An existing entry is reused only when isReady. Otherwise it is replaced by a new AdEntry
        // built with the current time and 1, and it is stored before any load so the callbacks,
        // which look it up by mapKey, find it.
        if((adEntry == null) || !adEntry.isReady()) {
            Log.d("AdMobAdsPool", String.format("MAR: AdEntry with mapKey %s is null or its adView is null, " +
                    "creating new AdEntry", mapKey));
            final long timestamp = System.currentTimeMillis();
            adEntry = new AdEntry(timestamp, 1);
            entries.put(mapKey, adEntry);

            if(adSlot == 1) {
                AdView adView = createBannerView(context, post, adUnitId, adSize, mapKey, timestamp);
                // The banner view is attached at once, while a native entry gets its ad only when
                // onUnifiedNativeAdLoaded fires.
                adEntry.view = adView;
                entries.put(mapKey, adEntry);

                loadBannerAd(adView, post);
            } else if(adSlot == 2) {
                AdLoader adLoader = createNativeLoader(context, post, adUnitId, mapKey, timestamp);
                loadNativeAd(adLoader, post);
            }
        }
    }

    /**
     * Sets the unit id, size and banner callbacks on a new AdView and logs how many milliseconds
     * this took. Loading is started separately by loadBannerAd.
     */
    private AdView createBannerView(Context context, final Post post, String adUnitId, AdSize adSize, String mapKey, final long timestamp) {
        Log.i("AdMobAdsPool", "adUnitId: " + adUnitId);
        long t1 = System.currentTimeMillis();
        AdView adMobBadgeView = new AdView(context);
        adMobBadgeView.setAdUnitId(adUnitId);
        adMobBadgeView.setAdSize(adSize);
        AdListener badgeListener = createBannerListener(post, timestamp, mapKey);
        adMobBadgeView.setAdListener(badgeListener);

        long t2 = System.currentTimeMillis();
        Log.d("AdMobAdsPool", String.format("Time taken for NEAV creation = %s", (t2-t1)));

        return adMobBadgeView;
    }

    private AdLoader createNativeLoader(Context context, final Post post, String adUnitId, final String mapKey, final long timestamp) {
        Log.i("AdMobAdsPool", "adUnitId: " + adUnitId);
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // If no entry exists for mapKey, the access on null throws. The catch prints the
                // error, and the entry and listeners are then left unchanged.
                try {
                    final AdEntry adEntry = entries.get(mapKey);
                    adEntry.unifiedAd = ad;
                    entries.put(mapKey, adEntry);
                    updateEntryStatus(mapKey, timestamp, 3);
                    Analytics.getInstance().log(AnalyticsEvents.buildAdEventResultParams(post.getPostId(), "AD__TYPE_NATIVE", true));
                    if(post.isRead()) {
                        notifySecondaryListener(1);
                    } else {
                        notifyPrimaryListener(1);
                    }
                } catch(Exception exc) {
                    exc.printStackTrace();
                }
            }
        });

        // Native loads report failure through this AdListener and success through the listener
        // above. Failure is handled the same way as for banners.
        AdListener adListener = new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                updateEntryStatus(mapKey, timestamp, 2);
                Analytics.getInstance().log(AnalyticsEvents.buildAdEventResultParams(post.getPostId(), "AD__TYPE_NATIVE", false));
                if(post.isRead()) {
                    notifySecondaryListener(3);
                } else {
                    notifyPrimaryListener(3);
                }
            }
        };

        NativeAdOptions options = new NativeAdOptions.Builder().build();

        AdLoader adLoader = builder.withAdListener(adListener).withNativeAdOptions(options).build();
        return adLoader;
    }

    /**
     * A plain request with no extra targeting, used by both load paths.
     */
    private AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        return adRequest;
    }

    /**
     * Starts the load, then at once increments the P1 count in preferences and logs a requested
     * event. The result callbacks do their own logging later.
     */
    private void loadBannerAd(AdView adView, Post post) {
        adView.loadAd(buildAdRequest());
        AppPreferences.getInstance().incrementP1Count();
        Analytics.getInstance().log(AnalyticsEvents.buildAdRequestedParams(post.getPostId(), "AD_TYPE_BANNER"));
    }

    /**
     * Does the same bookkeeping as loadBannerAd, with the native type in the event.
     */
    private void loadNativeAd(AdLoader adLoader, Post post) {
        adLoader.loadAd(buildAdRequest());
        AppPreferences.getInstance().incrementP1Count();
        Analytics.getInstance().log(AnalyticsEvents.buildAdRequestedParams(post.getPostId(), "AD__TYPE_NATIVE"));
    }

}
