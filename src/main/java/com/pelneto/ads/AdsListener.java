/*
 * Receives word that ads became ready, failed, or were updated.
 */
package com.pelneto.ads;

public interface AdsListener {
    void onAdsReady();
    void onAdsFailed();
    void onAdsUpdated();
}
