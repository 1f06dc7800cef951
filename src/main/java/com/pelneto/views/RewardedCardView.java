/*
 * Shows a tappable image card that leads to a rewarded ad. bindPost hands the first ad data's unit
 * ID and a session number from the post's rank to the shared RewardedAdManager, saves the category
 * as "RewardedText" in preferences and loads the card image. A tap shows a toast if the reward is
 * already earned or the device is offline; otherwise it opens TransperentActivity with type 5 and
 * logs a click event.
 */
package com.pelneto.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.TransperentActivity;
import com.pelneto.ads.AdUtils;
import com.pelneto.ads.RewardedAdManager;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.CardProperties;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.images.GlideApi;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.net.NetworkStatus;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;

import java.util.List;

public class RewardedCardView extends FeedCardView implements View.OnClickListener {


    private ARImageView image;


    public RewardedCardView(Context context) {
        super(context);
        init();
    }

    private void initStyle() {
        image  = (ARImageView) findViewById(R.id.rewarded_card_image);
        image.setOnClickListener(this);
        // The shown event is logged once per view construction, not on each bind, so a recycled
        // card is not counted again.
        Analytics.getInstance().logEvent(AnalyticsEvents.buildEvent(AnalyticsEvents.REWARDED_CARD_SHOWN, 0));
    }

    private void init() {
        View layout = LinearLayout.inflate(getContext(),
                R.layout.rewarded_card_view, this);
        // The inflated root is made non-clickable; taps are handled by the image listener set in
        // initStyle.
        layout.setClickable(false);
        initStyle();
    }

    @Override
    public void bindPost(Post post, int position) {
        if(post == null) return;
        setPosition(position);
        setPelnetoPost(post);
        RewardedAdManager adManager = RewardedAdManager.getInstance(getContext());
        String adId = AdUtils.getAdUnitId(AdUtils.getFirstAdData(post));
        adManager.setAdUnitId(adId);
        // The rank goes through its string form to an int; a value that is not a valid integer
        // string throws NumberFormatException.
        int rewardSession = Integer.parseInt(String.valueOf(post.getRank()));
        adManager.setRewardSession(rewardSession);
        if(StringUtils.isNotBlank(post.getCategory())) {
            // A blank category leaves any earlier "RewardedText" value in preferences unchanged.
            AppPreferences.getInstance().putString("RewardedText", post.getCategory());
        }
        loadImage(post);
        applyTheme(isNightMode());
    }

    public void applyTheme(boolean isNightMode){
        setBackgroundColor(isNightMode ?
                ContextCompat.getColor(getContext(), R.color.recycle_bg_dark) :
                ContextCompat.getColor(getContext(), R.color.recycle_bg_light));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rewarded_card_image:
                // The already-rewarded check runs before the network check, so a rewarded user
                // sees that toast even while offline.
                if (RewardedAdManager.getInstance(getContext()).isRewardEarned()) {
                    ToastUtils.showSimpleToast(getContext(), "Already Rewarded!");
                } else if (!NetworkStatus.getInstance(getContext()).isConnected()){
                    ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
                } else {
                    Intent fullScreenRewardedAd = new Intent();
                    fullScreenRewardedAd
                            .setComponent(new ComponentName(getContext(), TransperentActivity.class));
                    fullScreenRewardedAd.putExtra("type", 5);
                    getContext().startActivity(fullScreenRewardedAd);
                    Analytics.getInstance().logEvent(AnalyticsEvents.buildEvent(AnalyticsEvents.REWARDED_CARD_CLICK, 0));
                }
                break;
        }

    }

    private void loadImage(Post post) {
        List<MediaItem> items = post.getItems();
        if (ListUtils.isEmpty(items))
            return;

        MediaItem item = items.get(0);

        CardProperties p = DimenUtils.getCardProperties(getContext(), item, 0);
        int width = p.width;
        int height = p.height;
        // Height is capped at the width, so the image is never taller than wide: 1080×1350 becomes
        // 1080×1080, and 1080×600 stays 1080×600.
        int overrideHeight = height > width ? width : height;
        image.setWidthOverride(width);
        image.setHeightOverride(overrideHeight);
        String url = item.getScaledUrl();
        GlideApi.getRequestManager(image.getContext()).load(url).into(image);

    }
}
