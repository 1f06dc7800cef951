/*
 * Shows the rewarded ad over the current screen when the "type" extra is 5, and closes at once for
 * any other type. It registers itself as the callback of the shared RewardedAdManager, so every
 * load, show, reward, close and failure event arrives here. The ad is either shown straight away
 * or loading starts and onAction shows it later. The callback is cleared again on destroy.
 */
package com.pelneto.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneto.R;
import com.pelneto.ads.RewardedAdManager;
import com.pelneto.listeners.ToggleListener;
import com.pelneto.util.ToastUtils;

/**
 * A see-through screen over the feed that plays a full-screen ad. Type 5 (from RewardedCardView)
 * is the rewarded ad: the loaded ad is shown at once, otherwise it is loaded and shown when ready;
 * the screen closes when the ad is closed or fails. The reward and its ad-free window are
 * RewardedAdManager's.
 */
public class TransperentActivity extends AppCompatActivity implements ToggleListener {

    private RewardedAdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transperent);
        // Returning right after finish leaves adManager null, which is why onDestroy checks it.
        if (getIntent().getIntExtra("type", 0) != 5) {
            finish();
            return;
        }
        adManager = RewardedAdManager.getInstance(this);
        adManager.setCallback(this);
        if (adManager.isRewardedAdLoaded()) {
            adManager.showAd();
        } else {
            adManager.loadAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the callback stops the shared manager from calling into this finished screen.
        if (adManager != null) adManager.setCallback(null);
        super.onDestroy();
    }

    /** The ad has loaded. */
    @Override
    public void onAction() {
        adManager.showAd();
    }

    /** The ad opened. */
    @Override
    public void onClick() {
    }

    /** The user watched the ad to the end. */
    @Override
    public void onToggle(boolean rewardEarned) {
        if (rewardEarned) ToastUtils.showSimpleToast(this, getString(R.string.rewarded_ad_earned));
    }

    /** The ad closed. */
    @Override
    public void onEnable(boolean rewardEarned) {
        // Closes whether or not the reward was earned; the earned toast comes from onToggle.
        finish();
    }

    /** The ad failed to load or to show. */
    @Override
    public void onSelect(int rewardSession) {
        ToastUtils.showSimpleToast(this, getString(R.string.rewarded_ad_failed));
        finish();
    }
}
