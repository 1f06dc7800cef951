/*
 * Shows a feed card that hosts a prebuilt ad view taken from a post's media entry. The constructor
 * inflates the layout into this view, looks up the child views and hides every fixed slot. Each
 * bindPost call stores the post and position, hooks the container click, applies day or night
 * colours and blanks the image. It then detaches the ad view left by the previous bind before
 * attaching the new one. The attached ad is tracked in currentAdView, so a recycled card never
 * holds two ads at once.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.ads.AdCache;
import com.pelneto.ads.AdUtils;
import com.pelneto.data.Post;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;

/**
 * Custom view for showing advertisement card.
 */
public class AdvtCardView extends FeedCardView  implements View.OnClickListener {

    /**
     * Result of inflating the layout with this view as root; inflate returns that root, so this is
     * the card itself, and it receives the background colour.
     */
    private FeedCardView baseView;
    private LinearLayout cardContainer;
    private TextView hintText;
    private ImageView adImage;
    private FrameLayout videoContainer;
    private TextView titleText;
    private TextView textView;
    private View fillerView;
    private Button actionButton;
    /**
     * Ad view attached by the latest bind, or null; bindPost uses it to detach the old ad from
     * cardContainer before another is added.
     */
    private View currentAdView;

    public AdvtCardView(Context context) {
        super(context);
        inflateLayout(context, null, 0);
    }

    /**
     * Adds an ad view only when AdUtils classifies the post as type 1; for any other type the card
     * keeps its hidden slots and no ad view.
     */
    private void bindAd(Post post) {

        int postType = AdUtils.getPostType(post);
        if (postType != 1) return;

        addAdView(post);
    }

    /**
     * Runs on every bind; registering this listener again simply replaces the earlier one.
     */
    private void initStyle() {
        cardContainer.setOnClickListener(this);
    }

    private void findViews() {
        cardContainer = (LinearLayout) findViewById(R.id.card_container);
        hintText = (TextView) findViewById(R.id.advt_card_hint);
        adImage = (ImageView) findViewById(R.id.advt_card_image);
        videoContainer = (FrameLayout) findViewById(R.id.advt_card_video_container);
        titleText = (CustomTextView) findViewById(R.id.advt_card_title);
        textView = (CustomTextView) findViewById(R.id.advt_card_text);
        fillerView = findViewById(R.id.advt_card_filler);
        actionButton = (Button) findViewById(R.id.advt_card_button);
    }

    /**
     * findViews must run after inflation, because the ids exist only once the layout is attached
     * to this view, and hideAll depends on those lookups.
     */
    private void inflateLayout(Context context, AttributeSet attrs, int defStyle) {
        baseView = (FeedCardView) LinearLayout.inflate(context, R.layout.advt_card_view, this);

        findViews();
        hideAll();
    }

    /**
     * Runs once at construction; bindPost never makes these slots visible again, so the card shows
     * only the ad view added to cardContainer.
     */
    private void hideAll() {

        hintText.setVisibility(View.GONE);
        adImage.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        fillerView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Clears the image view before new content is bound.
     */
    private void clearImage() {

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        adImage.setImageDrawable(colorDrawable);
    }

    /**
     * Picks three colours by mode: one for the whole card background, one for the hint line, and
     * one shared by the title and body text.
     */
    public void applyTheme(boolean nightMode) {

        int backgroundColor;
        int topMessageColor;
        int textColor;

        if (nightMode) {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.night_webview_color);
            topMessageColor = ContextCompat.getColor(getContext(), R.color.ad_card_promoted_text_color_dark);
            textColor = ContextCompat.getColor(getContext(), R.color.card_text_color_dark);
        } else {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.White);
            topMessageColor = ContextCompat.getColor(getContext(), R.color.ad_card_promoted_text_color_light);
            textColor = ContextCompat.getColor(getContext(), R.color.card_text_color_light);
        }

        baseView.setBackgroundColor(backgroundColor);
        hintText.setTextColor(topMessageColor);
        titleText.setTextColor(textColor);
        textView.setTextColor(textColor);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing when the layout was not inflated or the post is null, so a recycled card keeps
     * its old content in that case.
     */
    @Override
    public void bindPost(Post post, int position) {

        if (baseView == null) return;
        if (post == null) return;

        // On API 21 and later the card's elevation is forced to zero, which removes its shadow.
        if (AppUtils.isLollipopOrLater()) setElevation(0f);

        setPosition(position);
        setPelnetoPost(post);

        initStyle();

        final boolean night = isNightMode();
        applyTheme(night);

        clearImage();

        // Any ad view added by an earlier bind is removed before the new one is added.
        if (currentAdView != null) {
            cardContainer.removeView(currentAdView);
            currentAdView = null;
        }
        bindAd(post);
    }

    /**
     * Add ad view to the card container.
     *
     * @param post to search ad view from
     */
    private void addAdView(Post post) {

        // Each guard returns quietly, leaving currentAdView null, as bindPost already set it.
        if (post == null) return;

        AdCache.AdEntry ae = post.getMedia();
        if (ae == null) return;

        View adView = ae.view;
        if (adView == null) return;

        // remove from parent if any
        ViewGroup p = (ViewGroup) adView.getParent();
        // An Android view can have only one parent, and the cached ad view may still sit in
        // another card; addView would throw IllegalStateException if it were not detached first.
        if (p != null) p.removeView(adView);

        // add ad view
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The ad is appended after the container's existing children, with a 20dp top margin
        // converted to pixels for the current screen density.
        params.setMargins(0, DimenUtils.dpToPx(getContext(), 20), 0, 0);
        cardContainer.addView(adView, params);
        // Remembered so the next bindPost can detach it from this card.
        currentAdView = adView;
    }

}
