/*
 * Keeps ad slots in a concurrent map keyed by a string, and each AdEntry carries a load status and
 * a creation timestamp. Subclasses start loads in requestAd, and their asynchronous callbacks
 * write status through updateEntryStatus, which drops any callback whose timestamp no longer
 * matches the stored entry. Callers read status through getAdStatus, by way of isRequestInProgress
 * and isAdLoaded, and take finished entries out with popEntry. One primary and one secondary
 * listener receive integer event codes. getCache picks one of four singleton caches from a post's
 * type and read flag.
 */
package com.pelneto.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelneto.data.Post;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AdCache {

    private static final String logTag = "com.pelneto.c.f";
    /**
     * Each listener slot holds a single listener; a set call replaces the previous one, and the
     * remove methods clear it only for that same instance.
     */
    private AdsListener primaryListener = null;
    private AdsListener secondaryListener = null;
    /**
     * Keyed by the string map keys that subclasses build. ConcurrentHashMap lets updateEntryStatus
     * and subclass requestAd read and write it without holding this object's lock, which the
     * synchronized methods take.
     */
    protected ConcurrentHashMap<String, AdEntry> entries = new ConcurrentHashMap<String, AdEntry>();

    AdCache() {
    }

    /**
     * Compares by identity, so a listener that has already been replaced cannot clear its
     * successor.
     */
    protected void removePrimaryListener(final AdsListener listener) {
        if(this.primaryListener == listener) {
            this.primaryListener = null;
        }
    }

    /** As removePrimaryListener, for the secondary listener. */
    protected void removeSecondaryListener(final AdsListener listener) {
        if(this.secondaryListener == listener) {
            this.secondaryListener = null;
        }
    }

    protected void setSecondaryListener(final AdsListener adsListener) {
        this.secondaryListener = adsListener;
    }

    protected void setPrimaryListener(final AdsListener adsListener) {
        this.primaryListener = adsListener;
    }

    /**
     * Removes and returns the AdEntry for the post, if it exists, or null.
     */
    synchronized AdEntry popEntry(final Context context, final Post post) {
        String mapKey = AdUtils.createPostMapKey(context, post);
        if (TextUtils.isEmpty(mapKey)) {
            Log.d(logTag, String.format("RAV: MapKey %s is empty, returning null", mapKey));
            return null;
        }

        // The get and the remove are separate calls; the method's lock orders them against the
        // other synchronized methods of this cache.
        final AdEntry entry = entries.get(mapKey);
        if (entry == null) {
            Log.d(logTag, String.format("RAV: AdEntry with mapKey %s is null, returning null", mapKey));
            return null;
        }

        // Once the entry is removed, getAdStatus for this post reports 0 until a new entry is
        // stored, and the cache keeps no reference to it, so the caller is left holding its view
        // or ad object.
        entries.remove(mapKey);
        return entry;
    }

    /**
     * In FacebookAdCache this stores a new entry in status 1 and starts the SDK load.
     */
    abstract void requestAd(final Context context, final Post post);

    /**
     * Code 1 fires only onAdsReady. Code 3 fires onAdsUpdated and then onAdsFailed through the
     * fall-through; code 2 fires only onAdsFailed. Any other value does nothing.
     */
    protected void notifySecondaryListener(final int eventCode) {
        if (secondaryListener != null) {
            switch (eventCode) {
                case 1:
                    secondaryListener.onAdsReady();
                    break;
                case 3:
                    secondaryListener.onAdsUpdated();
                    // falls through
                case 2:
                    secondaryListener.onAdsFailed();
                default:
                    break;
            }
        }
    }

    /**
     * True only for status 1; absent, failed and loaded slots all give false.
     */
    synchronized boolean isRequestInProgress(final Context context, final Post post) {
        final int status = getAdStatus(context, post);
        return status == 1;
    }

    /**
     * Dispatches codes exactly as notifySecondaryListener does, but to the primary listener.
     */
    protected void notifyPrimaryListener(final int eventCode) {
        if (primaryListener != null) {
            switch (eventCode) {
                case 1:
                    primaryListener.onAdsReady();
                    break;
                case 3:
                    primaryListener.onAdsUpdated();
                    // falls through
                case 2:
                    primaryListener.onAdsFailed();
                default:
                    break;
            }
        }
    }

    /**
     * Tests status 3 only, so unlike AdEntry.isReady it does not require an ad object to be
     * present.
     */
    synchronized boolean isAdLoaded(final Context context, final Post post) {
        final int status = getAdStatus(context, post);
        return status == 3;
    }

    /**
     * One cached slot. Subclasses fill view, unifiedAd or nativeAd after construction, and status
     * moves from 1 to 2 or 3 through updateEntryStatus.
     */
    public static class AdEntry {

        public View view;
        public UnifiedNativeAd unifiedAd;
        public NativeAd nativeAd;
        /**
         * Acts as a generation stamp: callbacks carry the value captured when the entry was made,
         * and updateEntryStatus ignores them once a newer entry holds a different stamp.
         */
        long createdAt;
        // 0 = absent, 1 = loading, 2 = error, 3 = loaded
        int status;

        public AdEntry(final long createdAt, final int status) {
            this.createdAt = createdAt;
            this.status = status;
        }

        /**
         * Status 3 alone is not enough. An entry marked loaded with all three ad fields null
         * returns false, so requestAd in FacebookAdCache would build a new entry in its place.
         */
        public boolean isReady() {
            return status == 3 && (view != null || unifiedAd != null || nativeAd != null);
        }

        public void destroyView() {
            if (view == null)
                return;
            // Only the two Google view types get destroy(); any other View is just unreferenced,
            // and nativeAd and unifiedAd are left as they are.
            if (view instanceof NativeExpressAdView) {
                ((NativeExpressAdView) view).destroy();
            } else if (view instanceof AdView) {
                ((AdView) view).destroy();
            }
            // Clearing the field makes a second call return at once.
            view = null;
        }
    }

    /**
     * Example: an entry created at 1000 is replaced by one created at 2000. A late callback
     * passing 1000 finds createdAt 2000 and leaves the new entry's status alone.
     */
    protected void updateEntryStatus(
            final String mapKey,
            final long createdAt,
            final int status) {

        final AdEntry entry = entries.get(mapKey);
        // A popped or never-stored key means the callback has nothing to update.
        if (entry == null) {
            return;
        }

        if(entry.createdAt!=createdAt)
        { // Ignore callbacks for an entry that has since been replaced.
            return;
        }

        Log.d(logTag, String.format("UAS: Updating %s status to AdEntry with mapKey %s and creation timestamp %s", status, mapKey, createdAt));

        entry.status = status;
    }

    /**
     * Reports 0 for an empty key or a missing entry, and otherwise the status stored on the entry.
     */
    protected int getAdStatus(final Context context, final Post post) {
        String mapKey = AdUtils.createPostMapKey(context, post);
        if (TextUtils.isEmpty(mapKey)) {
            Log.d(logTag, String.format("GAS: MapKey %s is empty, returning ad absent status", mapKey));
            return 0;
        }

        final AdEntry entry = entries.get(mapKey);
        if (entry == null) {
            Log.d(logTag, String.format("GAS: AdEntry with mapKey %s is null, returning ad absent status", mapKey));
            return 0;
        }

        Log.d(logTag, String.format("GAS: AdEntry with mapKey %s has status %s", mapKey, entry.status));

        return entry.status;
    }

    /**
     * Type 1 maps to the AdMob pools and type 4 to the Facebook caches, with read posts going to
     * the alternate or secondary instance. Any other type returns null, so callers must check the
     * result.
     */
    public static AdCache getCache(final Post post) {
        switch (AdUtils.getPostType(post)) {
            case 1: {
                return post.isRead() ? AdMobPool.getAltInstance() : AdMobPool.getInstance();
            }
            case 4: {
                return post.isRead() ? FacebookAdCache.getSecondaryInstance() : FacebookAdCache.getDefaultInstance();
            }
        }
        return null;
    }
}
