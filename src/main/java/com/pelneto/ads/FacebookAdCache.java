/*
 * Implements AdCache with the Facebook Audience Network SDK and exposes two lazily created
 * singletons. requestAd derives an ad unit id, a slot type and a size from the post and builds a
 * map key from them. If no ready entry exists under that key, it stores a new entry in status 1
 * and starts either a banner AdView for slot 1 or a NativeAd for slot 2. SDK callbacks update the
 * entry through updateEntryStatus with the captured timestamp, so callbacks belonging to a
 * replaced entry are ignored. A successful load notifies the primary listener with code 1.
 */
package com.pelneto.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FacebookAdCache extends AdCache {

    private static final String logTag = "com.pelneto.c.h";

    /**
     * Two independent caches, each with its own entry map and listeners; AdCache.getCache uses the
     * secondary one for read posts.
     */
    private static FacebookAdCache defaultInstance;
    private static FacebookAdCache secondaryInstance;

    static String getLogTag() {
        return logTag;
    }

    /**
     * Private, so instances come only from the two getters.
     */
    private FacebookAdCache() {
        final Random random = new Random();
        final Map<String, String[]> testDevices = new HashMap<String, String[]>();
    }

    public static FacebookAdCache getDefaultInstance() {
        if (defaultInstance == null) {
            // Double-checked creation; both getters lock on the class object.
            synchronized (FacebookAdCache.class) {
                if (defaultInstance == null) {
                    defaultInstance = new FacebookAdCache();
                }
            }
        }
        return defaultInstance;
    }

    public static FacebookAdCache getSecondaryInstance() {
        if (secondaryInstance == null) {
            synchronized (FacebookAdCache.class) {
                if (secondaryInstance == null) {
                    secondaryInstance = new FacebookAdCache();
                }
            }
        }
        return secondaryInstance;
    }

    @Override
    void requestAd(final Context context, final Post post) {
        // Skips when the post's slot is already in status 1, judged by the post-based key that
        // getAdStatus uses.
        if (isRequestInProgress(context, post)) {
            Log.d(logTag, "MAR: Another ad request already in progress, not making ad request");
            return;
        }

        MediaItem mediaItem = AdUtils.getFirstAdData(post);
        String adUnitId = AdUtils.getAdUnitId(mediaItem);
        // Each early return here leaves the map untouched and notifies no listener.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.d(logTag, "MAR: AdUnitId is empty, not making ad request");
            return;
        }

        // Slot 1 loads a banner view and slot 2 a native ad; any other value passes both branches
        // below without making a request.
        int adType = AdUtils.getAdSlot(post);

        AdSize facebookAdSize = AdUtils.createFacebookAdSizeForPost(context, mediaItem, adType);
        if (facebookAdSize == null) {
            Log.d(logTag, "MAR: AdSize is null, not making ad request");
            return;
        }

        final String mapKey = AdUtils.buildAdMobMapKey(context, adUnitId, facebookAdSize);
        if (TextUtils.isEmpty(mapKey)) {
            Log.d(logTag, "MAR: MapKey is empty, not making ad request");
            return;
        }

        AdEntry entry = entries.get(mapKey);
        // A ready entry is kept as it is. A failed entry, a loaded one with no ad object, or a
        // loading one not caught above is replaced by a new entry with a new timestamp, so the old
        // entry's pending callbacks are then ignored.
        if (entry != null && entry.isReady()) {
            return;
        }

        Log.d(logTag, String.format("MAR: AdEntry with mapKey %s is null or its adView is null, creating new AdEntry", mapKey));

        if (adType == 1) {
            // The listener captures createdAt, so each callback updates only the entry made here.
            final long createdAt = System.currentTimeMillis();
            entry = new AdEntry(createdAt, 1);
            // The computed facebookAdSize only shapes the map key; the view always uses the fixed
            // rectangle size.
            final AdView adView = new AdView(context, adUnitId, AdSize.RECTANGLE_HEIGHT_250);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    updateEntryStatus(mapKey, createdAt, 2);
                    Log.d(getLogTag(), "Error: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    updateEntryStatus(mapKey, createdAt, 3);
                    // Only the primary listener is told, with code 1, meaning ready; errors
                    // notify no one.
                    notifyPrimaryListener(1);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            // Initiate a request to load an ad.
            entry.view = adView;
            // Stored before loadAd so the entry exists when a callback calls updateEntryStatus; a
            // missing entry makes that call return without effect.
            entries.put(mapKey, entry);
            adView.loadAd();
        } else if (adType == 2) {
            final long createdAt = System.currentTimeMillis();
            entry = new AdEntry(createdAt, 1);
            // Stored and given its NativeAd before loading, for the same reason as in the banner
            // branch. isReady counts nativeAd once status reaches 3, while a failure sets status 2
            // and notifies no one.
            entries.put(mapKey, entry);
            NativeAd facebookNativeAd = new NativeAd(context, adUnitId);
            entry.nativeAd = facebookNativeAd;
            facebookNativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                    Log.e(getLogTag(), "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    updateEntryStatus(mapKey, createdAt, 2);
                    Log.e(getLogTag(), "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    updateEntryStatus(mapKey, createdAt, 3);
                    // Status is set to 3 first, so anything reading this entry from the listener
                    // sees it as loaded.
                    notifyPrimaryListener(1);
                    Log.d(getLogTag(), "Native ad is loaded and ready to be displayed!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    Log.d(getLogTag(), "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    Log.d(getLogTag(), "Native ad impression logged!");
                }
            });

            // Loading starts only after the listener is attached, so each outcome reaches it.
            facebookNativeAd.loadAd();
        }
    }
}
