/*
 * Manages one rewarded AdMob ad and whether the user currently holds a reward. A caller sets the
 * ad unit id and a ToggleListener, calls loadAd, waits for onAction from onRewardedAdLoaded, then
 * calls showAd with an Activity context. An earned reward sets rewardEarned, stores the time and
 * session, and raises a persistent reward count sent as a user property. updateRewardEligibility
 * treats the reward as valid for rewardSession whole days after that stored time.
 */
package com.pelneto.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.listeners.ToggleListener;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.StringUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Rewarded ad manager
 * Uses {@link ToggleListener} for updates
 */
public class RewardedAdManager extends RewardedAdLoadCallback {
    private String adUnitId;
    private RewardedAd rewardedAd; //admob rewarded ad
    private ToggleListener callback;
    private Context context;
    /**
     * True while the last stored reward is within the session window, or after a reward is earned
     * in this process.
     */
    boolean rewardEarned = false;
    /**
     * Length in days of reward validity, default 1; every rewarded analytics event and the
     * onSelect callback also carry it.
     */
    private int rewardSession = 1;
    /**
     * Set by loadAd, and cleared when the ad opens, fails to show or fails to load.
     */
    boolean isLoading = false;
    private RewardedAdManager(Context context) {
        this.context = context;
        // Restores eligibility from the stored reward time as soon as the singleton is created.
        updateRewardEligibility();
    }

    public boolean isRewardedAdLoaded() {
        if(rewardedAd == null) return false;
        return rewardedAd.isLoaded();
    }

    public void updateRewardEligibility() {
        AppPreferences preferences = AppPreferences.getInstance();
        long sessionStartTime = preferences.getLong("rewardedAds.shownAt");
        if (sessionStartTime == 0) {
            // With no stored time, diff below is the whole epoch time, so the result at the end is
            // also false.
            rewardEarned = false;
        }
        long diff = System.currentTimeMillis() - sessionStartTime;
        long daysDiff = TimeUnit.MILLISECONDS.toDays(diff);
        // toDays truncates: a reward 10 hours ago gives 0 < 1, true, and one 30 hours ago gives 1
        // < 1, false.
        rewardEarned = daysDiff < getRewardSession();
    }

    public void recordRewardEarned() {
        AppPreferences preferences = AppPreferences.getInstance();
        int pastCount = preferences.getInt("rewardedTimes");
        // Both branches add one to the stored count, so 0 becomes 1 and 4 becomes 5.
        int rewardCount = pastCount == 0 ? 1 : pastCount + 1;
        preferences.putInt("rewardedTimes", rewardCount);
        HashMap<String, String> property = new HashMap<>();
        property.put("rewardedTimes", String.valueOf(rewardCount));
        // The running count goes out as a string user property, and flush sends the queued
        // analytics.
        Analytics.setUserProperties(property);
        Analytics.getInstance().flush();
    }

    public void loadAd() {
        if(StringUtils.isBlank(adUnitId)) return;
        // Stops a second request while one is running; opening the ad, a failed show or a failed
        // load clears it.
        if(isLoading) return;
        isLoading = true;
        Log.d("rewardedAds", "Requesting ad");
        // A fresh RewardedAd object is built for each request, replacing any earlier one, with
        // this manager as its load callback.
        rewardedAd = new RewardedAd(context, adUnitId);
        rewardedAd.loadAd(new AdRequest.Builder().build(), this);
    }

    public void showAd() {
        if(isRewardedAdLoaded()) {
            // The stored context must be an Activity; getInstance keeps it current when callers
            // pass one.
            rewardedAd.show((Activity)context, rewardedAdCallback);
            Analytics.getInstance().logEvent(AnalyticsEvents.rewardedEvent(AnalyticsEvents.REWARDED_AD_SHOWN, rewardSession));
        }
    }

    //rewarded ad callback
    RewardedAdCallback rewardedAdCallback = new RewardedAdCallback() {

        @Override
        public void onRewardedAdOpened() {
            // Opening ends the loading state, so loadAd can request the next ad.
            isLoading = false;
            if(callback != null) callback.onClick();
            // Ad opened.
        }

        @Override
        public void onRewardedAdClosed() {
            // Ad closed.
            Analytics.getInstance().logEvent(AnalyticsEvents.rewardedEvent(AnalyticsEvents.REWARDED_AD_CLOSED, rewardSession));
            // Reports the current rewardEarned, which is true if a reward was earned during this
            // ad or an earlier one still counts.
            if(callback != null)
            callback.onEnable(rewardEarned);

        }

        @Override
        public void onUserEarnedReward(RewardItem reward) {
            // User earned reward.
            rewardEarned = true;
            AppPreferences preferences = AppPreferences.getInstance();
            // This time is what updateRewardEligibility measures the session window from.
            preferences.putLong("rewardedAds.shownAt", System.currentTimeMillis());
            preferences.putString("rewardedSession", rewardSession+"");
            Analytics.getInstance().logEvent(AnalyticsEvents.rewardedEvent(AnalyticsEvents.REWARDED_AD_EARNED, rewardSession));
            recordRewardEarned();
            if(callback != null)
            callback.onToggle(rewardEarned);
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            // A failed show is reported as onSelect with the session length, the same as a failed
            // load.
            isLoading = false;
            if(callback != null)
            callback.onSelect(rewardSession);
        }
    };


    @Override
    public void onRewardedAdFailedToLoad(int loadAdError) {
        Analytics.getInstance().logEvent(AnalyticsEvents.rewardedEvent(AnalyticsEvents.REWARDED_AD_FAILED, rewardSession));
        isLoading = false;
        if(callback != null) callback.onSelect(rewardSession);
    }

    @Override
    public void onRewardedAdLoaded() {
        // Without a callback, the loaded event is not logged either.
        if(callback == null) return;
        Analytics.getInstance().logEvent(AnalyticsEvents.rewardedEvent(AnalyticsEvents.REWARDED_AD_LOADED, rewardSession));
        callback.onAction();
    }

    private static RewardedAdManager instance;

    public static RewardedAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RewardedAdManager.class) {
                // The first context passed creates the instance.
                if (instance == null) instance = new RewardedAdManager(context);
            }
        }
        // A later Activity context replaces the stored one, so showAd can cast it and new ads use
        // it.
        if (context instanceof Activity) instance.context = context;
        return instance;
    }

    public boolean isRewardEarned() {
        return rewardEarned;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRewardEarned(boolean rewardEarned) {
        this.rewardEarned = rewardEarned;
    }

    public int getRewardSession() {
        return rewardSession;
    }

    public void setRewardSession(int rewardSession) {
        this.rewardSession = rewardSession;
    }

    public void setCallback(ToggleListener callback) {
        this.callback = callback;
    }
}
