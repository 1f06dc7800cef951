package com.pelneto.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneto.R;
import com.pelneto.ads.AdsPreFetcher;
import com.pelneto.ads.InterstitialAdManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Post;
import com.pelneto.listeners.AdListener2;
import com.pelneto.util.AppPreferences;
import com.pelneto.views.NativeAdCardView;

/**
 * The screen shown when the user leaves the app with Back on an empty home feed. Over an
 * interstitial ("isFromInterstitialAd") it only waits for the ad to close; otherwise it shows the
 * ad loaded ahead of time, if any, until the user exits or the server's "exitIntTime" (seconds)
 * has passed. Leaving it closes the app.
 */
public class ExitAdActivity extends AppCompatActivity implements AdListener2 {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_ad);
        findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });

        if (getIntent().getBooleanExtra("isFromInterstitialAd", false) && InterstitialAdManager.getInstance() != null) {
            InterstitialAdManager.getInstance().setListener(this);
            return;
        }

        AdsPreFetcher preFetcher = AdsPreFetcher.getInstance(this);
        Post ad = preFetcher.hasPreloadedAd() ? preFetcher.takePreloadedAd() : null;
        if (ad != null) {
            NativeAdCardView card = new NativeAdCardView(this);
            card.setNightMode(SettingsModel.getInstance().getSettings().isFullScreen());
            card.bindPost(ad, 0);
            ((FrameLayout) findViewById(R.id.exit_ad_container)).addView(card);
        }

        int seconds = AppPreferences.getInstance().getInt("exitIntTime");
        if (seconds > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishAffinity();
                }
            }, seconds * 1000L);
        }
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (InterstitialAdManager.getInstance() != null) InterstitialAdManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void onDone() {
    }

    /** The interstitial shown on exit was closed: the app closes. */
    @Override
    public void onAdClosed() {
        finishAffinity();
    }
}
