/*
 * Renders an ad as a feed card: the constructor inflates vz_ad_view into this view and caches its
 * child views, setting wrapper margins sized for the screen, and bindPost fills them from a Post.
 * Binding stores the post and position on the base class and loads the first media item through
 * Glide at the card's width and aspect-ratio height. It then shows or hides the title, description
 * and call-to-action depending on whether each source string is blank, registers click listeners
 * and applies day or night colors. Taps on the wrapper or the button are passed to the feed
 * actions handler's onAdClick, but only when the post's group string is non-blank.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.cards.CardProperties;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.images.CropResizeTransform;
import com.pelneto.images.CornerTransform;
import com.pelneto.images.GlideApi;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.List;

public class AdCardView extends FeedCardView implements View.OnClickListener {

    /**
     * Child views looked up once in findViews after inflation; every bind and theme method expects
     * them to be non-null.
     */
    private TextView adTitle;
    private TextView adDescription;
    private Button callToAction;
    private ARImageView adImage;
    private LinearLayout adWrapper;
    private ConstraintLayout adContainer;
    private View divider;

    public AdCardView(Context context) {
        super(context);

        inflateLayout();
    }

    /**
     * Title text is the post's category string, parsed as HTML so markup in it is rendered; a
     * blank value hides the view with GONE so it takes no layout space.
     */
    private void bindTitle(Post ad) {
        if (StringUtils.isNotBlank(ad.getCategory())) {
            adTitle.setText(Html.fromHtml(ad.getCategory()));
            adTitle.setVisibility(View.VISIBLE);
        } else {
            adTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Button label is the post's tag string, set as plain text; a blank tag hides the button,
     * which also removes it as a tap target.
     */
    private void bindCallToAction(Post ad) {
        if (StringUtils.isNotBlank(ad.getTag())) {
            callToAction.setText(ad.getTag());
            callToAction.setVisibility(View.VISIBLE);
        } else {
            callToAction.setVisibility(View.GONE);
        }
    }

    private void bindImage(Post post) {
        List<MediaItem> processedImages = post.getItems();
        // With no media, or a first item whose width is 0, any Glide load still aimed at the view
        // is cleared and the drawable emptied before hiding it, so a reused card does not show an
        // image from an earlier bind; width 0 is checked because it is the divisor of the height
        // below.
        if (ListUtils.isEmpty(processedImages) || processedImages.get(0).getWidth() == 0) {
            GlideApi.getRequestManager(adImage.getContext()).clear(adImage);
            adImage.setImageDrawable(null);
            adImage.setVisibility(View.GONE);
            return;
        }
        adImage.setVisibility(View.VISIBLE);

        MediaItem i = processedImages.get(0);
        String url = i.getScaledUrl();

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        CardProperties cardProperties = new CardProperties();

        if (post.getRating() == 4 || post.getRating() == 5 || post.getRating() == 6) {
            cardProperties.extraMargin = (int) (20 * metrics.density);
        }

        // Same side margin that findViews puts on each side of the wrapper, with the larger
        // dimension on large screens, so the card width computed below fits inside the wrapper.
        int margin = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_sides);

        if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
            margin = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_sides_hdp);
        }

        // Fallback background color for the image area; a night-mode resource color replaces it,
        // and then the media item's own color string does when one is given.
        int color = Color.parseColor("#eaeaea");

        if (SettingsModel.getInstance().getSettings().isNightMode()) {
            color = ContextCompat.getColor(getContext(), R.color.list_news_night_image_bg);
        }

        // getCopyright is read as a color string here; Color.parseColor throws
        // IllegalArgumentException on a value it cannot parse, which is logged and leaves the
        // earlier color in place.
        try {
            if (StringUtils.isNotBlank(i.getCopyright())) {
                color = Color.parseColor(i.getCopyright());
            }
        } catch (Exception e) {
            Log.e("Color error", "" + i.getCopyright());
            e.printStackTrace();
        }

        // One solid-color drawable is shown at once and also used as Glide's placeholder and error
        // image, so the card keeps its color block while loading and when the load fails.
        ColorDrawable errorDrawable = new ColorDrawable(color);
        adImage.setImageDrawable(errorDrawable);

        cardProperties.screenWidth = metrics.widthPixels;

        // The card width is the screen width minus both side margins. The height keeps the image's
        // aspect ratio, for example 1000px width, 1200x600 image gives 500px. Media with a width
        // of 0 hides the image above.
        cardProperties.cardWidth = cardProperties.screenWidth - (margin * 2);
        int height = (cardProperties.cardWidth * i.getHeight()) / i.getWidth();

        // The view receives the computed size through its layout params and its height override,
        // matching the size Glide is told to load below.
        adImage.getLayoutParams().width = cardProperties.cardWidth;
        adImage.getLayoutParams().height = height;
        adImage.setHeightOverride(height);

        // The load is fixed to exactly the card size, cropped and resized to that size, then given
        // a corner transform with a 3dp value on the top corners.
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                .placeholder(errorDrawable)
                .error(errorDrawable)
                .override(cardProperties.cardWidth, height)
                .transform(CropResizeTransform.of(getContext(), cardProperties.cardWidth, height), new com.pelneto.images.CornerTransform(DimenUtils.dpToPx(getContext(), 3), 0, CornerTransform.CornerPosition.TOP));

        // A 300 ms cross-fade replaces the colored placeholder once the image is ready.
        GlideApi.getRequestManager(adImage.getContext()).load(url)
                .apply(requestOptions)
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(300))
                .into(adImage);
    }

    private void findViews() {
        adWrapper = (LinearLayout) findViewById(R.id.vz_ad_wrapper);
        adContainer = (ConstraintLayout) findViewById(R.id.adContainer);
        adTitle = (TextView) findViewById(R.id.vz_ad_title);
        divider = (View) findViewById(R.id.list_card_divider);
        adDescription = (TextView) findViewById(R.id.vz_ad_description);
        callToAction = (Button) findViewById(R.id.vz_ad_callToAction);
        adImage = (ARImageView) findViewById(R.id.vz_ad_imageView);

        // The wrapper's params are cast to LinearLayout.LayoutParams, so in vz_ad_view the wrapper
        // must be a LinearLayout child; margins go on both sides and the top, none at the bottom,
        // with larger dimensions on large screens.
        LinearLayout.LayoutParams adWrapperParams = (LinearLayout.LayoutParams) adWrapper.getLayoutParams();
        int marginSide = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_sides);
        int topPadding = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_top);

        if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
            topPadding = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_top_hdp);
            marginSide = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_sides_hdp);
        }

        adWrapperParams.setMargins(marginSide, topPadding, marginSide, 0);
        adWrapper.setLayoutParams(adWrapperParams);
    }

    /**
     * Inflates vz_ad_view with this view as parent so the children attach here; findViews has to
     * run second because it looks those children up.
     */
    private void inflateLayout() {
        LinearLayout.inflate(getContext(), R.layout.vz_ad_view, this);
        findViews();
    }

    /**
     * A null post returns before anything changes, leaving the previous content. Post and position
     * are stored first because onClick reads them, and theming runs last so colors apply after
     * text and visibility are set.
     */
    @Override
    public void bindPost(Post pelnetoPost, int position) {

        if (pelnetoPost == null) {
            return;
        }

        setPosition(position);
        setPelnetoPost(pelnetoPost);
        bindImage(pelnetoPost);
        bindTitle(pelnetoPost);
        bindDescription(pelnetoPost);
        bindCallToAction(pelnetoPost);
        initStyle();
        applyTheme(isNightMode());
    }

    /**
     * Picks one full set of resource colors and a background drawable by the flag and applies all
     * of them, so switching modes leaves no mixed colors; being public, it can be called again
     * without rebinding.
     */
    public void applyTheme(boolean isNight) {
        int titleColor;
        int ctaColor;
        int descColor;
        int backgroundColor;
        Drawable background;
        int dividerColor;

        if (isNight) {
            titleColor = ContextCompat.getColor(getContext(), R.color.ad_title_color_dark);
            backgroundColor = ContextCompat.getColor(getContext(), R.color.home_ad_background_dark);
            ctaColor = ContextCompat.getColor(getContext(), R.color.ad_cta_color_dark);
            descColor = ContextCompat.getColor(getContext(), R.color.ad_text_color_dark);
            dividerColor = ContextCompat.getColor(getContext(), R.color.list_divider_dark);
            background = ContextCompat.getDrawable(getContext(), R.drawable.feed_background_night);
        } else {
            titleColor = ContextCompat.getColor(getContext(), R.color.ad_title_color_light);
            backgroundColor = ContextCompat.getColor(getContext(), R.color.home_ad_background_light);
            ctaColor = ContextCompat.getColor(getContext(), R.color.ad_cta_color_light);
            descColor = ContextCompat.getColor(getContext(), R.color.ad_text_color_light);
            dividerColor = ContextCompat.getColor(getContext(), R.color.list_divider_light);
            background = ContextCompat.getDrawable(getContext(), R.drawable.feed_background_day);
        }

        adWrapper.setBackground(background);
        adTitle.setTextColor(titleColor);
        divider.setBackgroundColor(dividerColor);
        adContainer.setBackgroundColor(backgroundColor);
        callToAction.setTextColor(ctaColor);
        adDescription.setTextColor(descColor);
    }

    /**
     * Only the call-to-action button and the wrapper are handled, and a post with a blank group
     * string ignores the tap; the post and position sent are those stored by the last bindPost.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.vz_ad_callToAction || viewId == R.id.vz_ad_wrapper) {
            if (StringUtils.isNotBlank(getPelnetoPost().getGroup())) {
                getFeedActionsHandler().onAdClick(getPelnetoPost(), getPosition());
            }
        }
    }

    /**
     * Registers this view as the click listener on both targets; bindPost calls it on every bind,
     * which just sets the same listener again.
     */
    public void initStyle() {
        adWrapper.setOnClickListener(this);
        callToAction.setOnClickListener(this);
    }

    /**
     * Description text is taken from the post's getImageUrl value and parsed as HTML; a blank
     * value hides the view.
     */
    private void bindDescription(Post pelnetoPost) {
        if (StringUtils.isNotBlank(pelnetoPost.getImageUrl())) {
            adDescription.setText(Html.fromHtml(pelnetoPost.getImageUrl()));
            adDescription.setVisibility(View.VISIBLE);
        } else {
            adDescription.setVisibility(View.GONE);
        }
    }
}
