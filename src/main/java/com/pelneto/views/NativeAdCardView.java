/*
 * Shows a native ad inside a feed card: the constructor inflates list_advt_card_view, and bindPost
 * records the post and position, then bindCard uses the AdUtils post type to decide whether to
 * fill the header with an ad (types 1 and 4) or collapse it. bindAdCard then branches on the ad
 * slot: slot 1 attaches a view already held in the post's cache entry, and slot 2 builds a
 * Facebook native ad layout or, when the entry has no Facebook ad, a unified native ad view. Ad
 * views go into headerLayout and are remembered in currentAdView, so the next bind can remove the
 * one left by the previous bind. Colours follow night mode.
 */
package com.pelneto.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.pelneto.R;
import com.pelneto.ads.AdCache;
import com.pelneto.ads.AdUtils;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdCardView extends FeedCardView{
    private RelativeLayout adContainer;
    private LinearLayout headerLayout;
    /**
     * The ad view that attachAdView or bindFacebookAd last placed in headerLayout; it is kept so a
     * later bind removes it instead of stacking ads.
     */
    private View currentAdView;
    private Context context;
    /**
     * Padding in dp above and below the header for slot-1 items of height -1; it is public and
     * static, so a change applies to every instance.
     */
    public static int headerPadding =50;

    public NativeAdCardView(final Context context) {
        super(context);
        initView(context, null, 0);
        // Assigned only after initView returns, so it is still null while initView and initStyle
        // run; the binding and theming methods that read it run later.
        this.context = context;
    }

    private void initView(Context context, AttributeSet attr, int defStyle) {
        LinearLayout.inflate(context, R.layout.list_advt_card_view, this);
        initStyle();
    }

    private void bindCard(Post post) {
        // Types 1 and 4 both bind an ad; any other type zeroes the header margins and hides the
        // header, so the card takes up no header space.
        int type = AdUtils.getPostType(post);
        switch (type) {
            case 1:
                bindAdCard(post);
                break;

            case 4:
                bindAdCard(post);
                break;

            default:
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                headerLayout.setLayoutParams(layoutParams);
                headerLayout.setVisibility(GONE);
                break;

        }
    }




    private void initStyle() {
        this.adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        this.headerLayout = (LinearLayout) findViewById(R.id.list_card_header);
    }

    public void setShowDivider(boolean showDivider) {
    }

    @Override
    public void bindPost(Post post, int position) {
        if (post == null)
            return;
        this.setPosition(position);
        this.setPelnetoPost(post);

        headerLayout.setClickable(false);
        adContainer.setClickable(false);

        bindCard(post);
    }

    private void bindAdCard(Post post) {
        // Posts with no media entry bind nothing, leaving the header as an earlier bind left it.
        if(post!=null && (post.getMedia() != null)){
            // Check Ad slot
            int slot = AdUtils.getAdSlot(post);
            // Set ad container background
            Drawable day_bg = ContextCompat.getDrawable(getContext(), R.drawable.feed_background_day);
            // The night-mode flag is read from the SettingsModel singleton here, while
            // applyAdTheme uses isNightMode().
            Drawable bg = com.pelneto.cards.SettingsModel.getInstance().getSettings().isNightModeEnabled()
                    ? ContextCompat.getDrawable(getContext(), R.drawable.feed_background_night) : day_bg;

            View content = findViewById(R.id.adContainer);
            content.setBackground(bg);
            // The header is shown again here because bindCard's default branch may have hidden it
            // on an earlier bind of this card.
            headerLayout.setVisibility(VISIBLE);
            if (slot == 1) {
                // Slot 1 takes a ready-made ad view from the cache entry, and reading get(0) needs
                // the post to have at least one item.
                final View adView = post.getMedia().view;
                MediaItem mediaItem = post.getItems().get(0);
                // For a first item of height -1 the header gets headerPadding dp top and bottom
                // and a black background; the padding set below replaces this padding, but the
                // black background stays.
                if(mediaItem.getHeight()==-1) {
                    int imagePadding = DimenUtils.dpToPx(context,headerPadding);
                    headerLayout.setPadding(0, imagePadding, 0, imagePadding);
                    headerLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.Black));

                }
                // Top padding is 20 dp, or 30 dp for post type 4, and bottom padding is always 30
                // dp, each converted to pixels.
                int paddingTop = DimenUtils.dpToPx(context,20);
                if(AdUtils.getPostType(post)== 4){
                    paddingTop = DimenUtils.dpToPx(context,30);
                }
                int padding = DimenUtils.dpToPx(context,30);
                headerLayout.setPadding(0,paddingTop,0,padding);

                attachAdView(adView);
            } else if (slot == 2) {
                // In slot 2 the entry's Facebook ad takes priority; the unified ad is used only
                // when nativeAd is null.
                AdCache.AdEntry ad = post.getMedia();
                NativeAd facebookAd = ad.nativeAd;
                if (facebookAd != null) {
                    bindFacebookAd(facebookAd);
                } else {
                    bindUnifiedAd(ad);
                }
            }
        }

    }

    /**
     * The ad is first unregistered from any views it was attached to before, and is registered
     * with the new layout at the end. The container is inflated without attaching, then the
     * previous ad view is swapped out for it.
     */
    private void bindFacebookAd(NativeAd facebookAd) {
        facebookAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
// Add the Ad view into the ad container.
        @SuppressLint("WrongViewCast") RelativeLayout container = (RelativeLayout) inflater.inflate(R.layout.facebook_native_ad_container, headerLayout, false);
        container.setBackground(null); /*clear background*/
        // Each bind adds a new container to the header, and the ad view a previous bind left
        // there is removed first.
        if (currentAdView != null)
            headerLayout.removeView(currentAdView);
        // The container is appended at the end of the header, whereas attachAdView inserts at
        // index 0.
        headerLayout.addView(container);
        currentAdView = container;

        NativeAdLayout nativeAdLayout = container.findViewById(R.id.native_ad_container);
        LinearLayout adLayout = (LinearLayout) inflater.inflate(R.layout.facebook_native_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adLayout);

// Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        // The options view is built for this ad and layout; ad_choices_container is looked up
        // across the whole card and cleared first, so repeated binds show a single icon.
        AdOptionsView adChoicesView = new AdOptionsView(getContext(), facebookAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

// Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        float density = metrics.density;
        float deviceWidth = DeviceProfile.getInstance().getWidthDp();
        int numerator = 9;
        int denominator = 16;
        // The media height in dp is 9/16 of the device width in dp, plus 1; for a width of 360 dp
        // that is (int) 202.5 + 1 = 203 dp, which is converted to pixels when an image child is
        // added.
        final int imageHeight = (int) (deviceWidth * numerator / denominator) + 1;
        Log.d("Ads_Height","height: "+imageHeight+" deviceWidth: "+deviceWidth+" :: root: "+headerLayout.getWidth());
        // The ad library adds the media view's children. An image child gets the 16:9 height and
        // centre crop, and any other child instead makes the media view itself 250 dp tall.
        nativeAdMedia.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView imageChild = (ImageView) child;
                    ViewGroup.LayoutParams layoutParams = imageChild.getLayoutParams();
                    layoutParams.height = DimenUtils.dpToPx(getContext(), imageHeight);
                    imageChild.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    ViewGroup.LayoutParams layoutParams = nativeAdMedia.getLayoutParams();
                    layoutParams.height = DimenUtils.dpToPx(getContext(), 250);
                }

            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
// Set the Text.
        nativeAdTitle.setText(facebookAd.getAdvertiserName());
        nativeAdBody.setText(facebookAd.getAdBodyText());
        nativeAdSocialContext.setText(facebookAd.getAdSocialContext());
        // INVISIBLE hides the button but keeps its space in the layout.
        nativeAdCallToAction.setVisibility(facebookAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(facebookAd.getAdCallToAction());
        sponsoredLabel.setText(facebookAd.getSponsoredTranslation());

// Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

// Register the Title and CTA button to listen for clicks.
        facebookAd.registerViewForInteraction(
                adLayout,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews
        );
    }

    /**
     * Does nothing when the entry holds no unified ad. Each asset view is both filled and
     * registered with the UnifiedNativeAdView through its setter, so the ad library knows which
     * view shows which asset.
     */
    private void bindUnifiedAd(AdCache.AdEntry adEntry) {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        if (adEntry.unifiedAd != null) {
            adContainer.setPadding(0, 0, 0, 0);
            final UnifiedNativeAd nativeAd = adEntry.unifiedAd;
            final UnifiedNativeAdView container = (UnifiedNativeAdView) inflater.inflate(R.layout.unified_ad_content, headerLayout, false);
            container.setBackground(null); /*clear background*/
            // Headline
            TextView headlineView = container.findViewById(R.id.contentad_headline);
            headlineView.setText(nativeAd.getHeadline());
            container.setHeadlineView(headlineView);
            TextView adAttribution = container.findViewById(R.id.adAttribution);
            // Sub headline
            TextView subHeadline = container.findViewById(R.id.contentad_body);
            subHeadline.setText(nativeAd.getBody());
            container.setBodyView(subHeadline);
            // button
            Button ctaBtn = container.findViewById(R.id.contentad_call_to_action);
            ctaBtn.setText(nativeAd.getCallToAction());
            container.setCallToActionView(ctaBtn);
            // applyAdTheme also sets the header background colour, not just the three views passed
            // in.
            applyAdTheme(headlineView, subHeadline, ctaBtn);
            // show ad icon
                ImageView imageView = container.findViewById(R.id.contentad_logo);
                // The icon is optional, and its view is hidden when the ad has none.
                if (nativeAd.getIcon() != null) {
                    imageView.setImageDrawable(nativeAd.getIcon().getDrawable());
                    container.setIconView(imageView);
                } else
                    imageView.setVisibility(View.GONE);

            // video or image content
            VideoController videoController = nativeAd.getVideoController();

            final com.google.android.gms.ads.formats.MediaView mediaView = container.findViewById(R.id.contentad_media);
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int height = metrics.heightPixels;
            float density = metrics.density;
            float deviceWidth = DeviceProfile.getInstance().getWidthDp();
            int numerator = 9;
            int denominator = 16;
            // Uses the same 9/16 width-plus-one height as the Facebook path, e.g. 203 dp for a 360
            // dp wide device.
            final int imageHeight = (int) (deviceWidth * numerator / denominator) + 1;
            Log.d("Ads_Height","height: "+imageHeight+" deviceWidth: "+deviceWidth+" :: root: "+headerLayout.getWidth());
            mediaView.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageChild = (ImageView) child;
                        ViewGroup.LayoutParams layoutParams = imageChild.getLayoutParams();
                        layoutParams.height = DimenUtils.dpToPx(getContext(), imageHeight);
                        imageChild.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
                        layoutParams.height = DimenUtils.dpToPx(getContext(), 250);
                    }

                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
            // The attribution label is hidden when the ad has video content and shown otherwise.
            if (videoController.hasVideoContent()) {
                adAttribution.setVisibility(View.GONE);
                container.setMediaView(mediaView);
            } else {
                adAttribution.setVisibility(View.VISIBLE);
            }
            container.setMediaView(mediaView);
            // The native ad is set after every asset view has been registered on the container.
            container.setNativeAd(nativeAd);
            attachAdView(container);
        }
    }

    /**
     * Removes the previous ad view unless the same view is being rebound. It then detaches the
     * view from any current parent, since Android throws if a view that already has a parent is
     * added elsewhere, and inserts it at index 0 so the ad comes before the header's other
     * children.
     */
    private void attachAdView(View view) {
        if (currentAdView != null && currentAdView != view)
            headerLayout.removeView(currentAdView);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
        headerLayout.addView(view,0);
        currentAdView = view;
    }

    /**
     * The stroke is 1 dp wide and uses the same colour as the CTA text; night mode uses the dark
     * ad colours, and day mode uses the light ones with primaryColor for the CTA. Casting the
     * button background to GradientDrawable requires the CTA layout to use a shape drawable,
     * otherwise the cast throws ClassCastException.
     */
    private void applyAdTheme(TextView adTitle, TextView adText, Button cta) {
        int pxStroke = DimenUtils.dpToPx(getContext(), 1);

        // check night mode
        if (isNightMode()) {
            headerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ad_bg_color_dark));

            if (adTitle != null)
                adTitle.setTextColor(ContextCompat.getColor(context, R.color.ad_title_color_dark));
            if (adText != null)
                adText.setTextColor(ContextCompat.getColor(context, R.color.ad_text_color_dark));
            if (cta != null) {
                int colorId = ContextCompat.getColor(context, R.color.ad_cta_color_dark);
                cta.setTextColor(colorId);
                GradientDrawable shape = (GradientDrawable) cta.getBackground();
                shape.setStroke(pxStroke, colorId);
            }
        } else {
            headerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ad_bg_color_light));

            if (adTitle != null)
                adTitle.setTextColor(ContextCompat.getColor(context, R.color.ad_title_color_light));
            if (adText != null)
                adText.setTextColor(ContextCompat.getColor(context, R.color.ad_text_color_light));
            if (cta != null) {
                int colorId = ContextCompat.getColor(context, R.color.primaryColor);
                cta.setTextColor(colorId);
                GradientDrawable shape = (GradientDrawable) cta.getBackground();
                shape.setStroke(pxStroke, colorId);
            }
        }
    }
}
