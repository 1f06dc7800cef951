/*
 * Binds one row of a search or suggestions list. The constructor finds the views, makes itself the
 * click listener for the card and the right-image wrapper, builds the cross-fade factory and color
 * filters, and applies theme colors, text sizes and the initial right-image visibility. bind()
 * reads the title, subtitle, image URL and flags from a BaseFeedItem, FeedItem, UserProfile,
 * ArticlePost or Tab. It then sets text, icons and visibility, draws a letter avatar and loads the
 * image through Glide into a custom target. onClick hides the keyboard, then either passes the
 * item and query to the ResultListener or removes a BaseFeedItem from recent topic searches.
 */
package com.pelneto.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.CharacterDrawable;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.FeedItem;
import com.pelneto.data.Language;
import com.pelneto.data.Tab;
import com.pelneto.data.UserProfile;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.ResultListener;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;

public class SearchItemViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ConstraintLayout card;


    public CustomTextView titleText;
    public CustomTextView subtitleText;
    /**
     * When false, bind skips the Glide request and leaves the letter avatar in place.
     */
    boolean loadImages = true;
    public ImageView leftImage, videoOverlay;
    /**
     * Language code read once at construction and given to the title's setTypeface; subtitles use
     * the English code instead.
     */
    String typeface;
    public View divider;
    /**
     * Recomputed as 16dp in pixels on each bind and used for both sides of the right image.
     */
    int iconSize;
    /**
     * Fixed at construction; even a clear-type row keeps the right image hidden when this is
     * false.
     */
    boolean rightImageVisible = true;
    public LinearLayout rightImageWrapper;
    public ImageView rightImage;
    public ImageView verifiedImage;
    public ImageView typeImage;
    public FrameLayout typeImageContainer;
    Activity activity;
    /**
     * Item from the most recent bind; onClick passes it on.
     */
    Object data;
    /**
     * Search text given to the constructor and forwarded with every card click.
     */
    String query;
    private ResultListener listener;
    /**
     * Built once in the constructor with cross-fade enabled and reused for every image load.
     */
    com.bumptech.glide.request.transition.DrawableCrossFadeFactory imageOptions;
    /**
     * Both filters tint with SRC_ATOP using colors read in the constructor; bind applies
     * grayFilter to the type icon and the clear icon.
     */
    PorterDuffColorFilter grayFilter, primaryFilter;

    Context context;
    /**
     * Every view id looked up must exist in itemView: card, the right-image wrapper and the themed
     * views are dereferenced right away.
     */
    public SearchItemViewHolder(View itemView, String query, Activity activity, boolean rightImageVisible) {
        super(itemView);
        this.query = query;
        context = itemView.getContext();
        this.activity = activity;
        this.rightImageVisible = rightImageVisible;
        divider = itemView.findViewById(R.id.list_divider);
        card = itemView.findViewById(R.id.topicCard);
        card.setOnClickListener(this);
        rightImageWrapper = itemView.findViewById(R.id.list_right_image_wrapper);
        rightImageWrapper.setOnClickListener(this);
        titleText = itemView.findViewById(R.id.list_text);
        subtitleText = itemView.findViewById(R.id.list_sub_text);
        leftImage = itemView.findViewById(R.id.list_left_image);
        videoOverlay = itemView.findViewById(R.id.video_image_overlay);
        rightImage = itemView.findViewById(R.id.list_right_image);
        verifiedImage = itemView.findViewById(R.id.list_verified_image);
        typeImage = itemView.findViewById(R.id.item_type_image);
        typeImageContainer = itemView.findViewById(R.id.item_type_image_container);
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder builder = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        builder.setCrossFadeEnabled(true);
        imageOptions = builder.build();
        typeface = SettingsModel.getInstance().getSettings().getLanguage();
        int grey = ContextCompat.getColor(context, R.color.light_gray);
        int primary = ContextCompat.getColor(context, R.color.primaryColor);
        grayFilter = new PorterDuffColorFilter(grey, PorterDuff.Mode.SRC_ATOP);
        primaryFilter = new PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_ATOP);
        // Theme colors and text sizes are read from settings only here, so later setting changes
        // reach only holders created afterwards.
        applyThemeColors();
        applyTextSizes();
        // Sets the starting visibility; bind overrides it for each row.
        if (!rightImageVisible) {
            rightImageWrapper.setVisibility(View.GONE);
            rightImage.setVisibility(View.GONE);
        } else {
            rightImageWrapper.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.VISIBLE);
        }

    }
    private void applyThemeColors() {
        // Dark and light themes each set the card background, both text colors and the divider
        // color.
        if (SettingsModel.getInstance().getSettings().isDarkTheme()) {
            card.setBackgroundColor(ContextCompat.getColor(context, R.color.recycle_bg_dark));
            titleText.setTextColor(ContextCompat.getColor(context, R.color.hzv_item_text_dark));
            subtitleText.setTextColor(ContextCompat.getColor(context, R.color.hzv_item_subtext_dark));
            divider.setBackgroundColor(ContextCompat.getColor(context,  R.color.list_divider_dark));
        } else {
            card.setBackgroundColor(ContextCompat.getColor(context, R.color.recycle_bg_light));
            titleText.setTextColor(ContextCompat.getColor(context, R.color.hzv_item_text_light));
            subtitleText.setTextColor(ContextCompat.getColor(context,  R.color.hzv_item_subtext_light));
            divider.setBackgroundColor(ContextCompat.getColor(context,  R.color.list_divider_light));
        }
    }


    private void applyTextSizes() {
        // Large screens get a 19sp title and others 16sp, with a 14sp subtitle on both. bind
        // resets the title to 16 or 18sp for BaseFeedItem rows, so 19sp lasts only for the other
        // item types.
        boolean isLargeScreen = DimenUtils.getInstance(context).isLargeScreen();
        if (isLargeScreen) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /** Rows of a loading (suggestions) list load their images; heading rows don't. */
    public void setLoading(boolean loading) {
        this.loadImages = loading;
    }

    public void setListener(ResultListener listener) {
        // Must be set before a card is clicked, since onClick calls it without a null check.
        this.listener = listener;
    }

    public void bind(Object item) {
        data = item;
        // Followed flags come from the interests model for this device id and the current
        // language.
        MyInterestsModel interests = MyInterestsModel.forProfile(AppUtils.getDeviceId(), SettingsModel.getInstance().getSettings().getLanguage());

        String title = null;
        String subtitle = null;
        String imageUrl = null;
        boolean hasOverlay = false;
        boolean interested = false;
        boolean isClear = false;
        boolean isTrending = false;
        boolean isUser = false;
        boolean isRecent = false;
        boolean hasSubtitle = false;

        // Branches are tried in order, so an item matching more than one type takes the first
        // matching branch.
        if (item instanceof BaseFeedItem) {
            BaseFeedItem fItem = (BaseFeedItem)item;
            title = fItem.getSubtitle();
            hasSubtitle = fItem.isNeedsRefresh();

            // A BaseFeedItem whose isNeedsRefresh() is true is drawn as a heading: its subtitle
            // becomes a bold 18sp title and every other view is hidden. The early return skips the
            // click, icon and avatar setup below.
            if (hasSubtitle) {
                titleText.setText(title);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleText.setTypeface(null, Typeface.BOLD);
                titleText.setPadding(0, 0, 0, 0);
                card.setPadding(DimenUtils.dpToPx(context, 15), DimenUtils.dpToPx(context, 20), 0, DimenUtils.dpToPx(context, 8));
                card.setVisibility(View.VISIBLE);
                subtitleText.setVisibility(View.GONE);
                videoOverlay.setVisibility(View.GONE);
                verifiedImage.setVisibility(View.GONE);
                rightImageWrapper.setVisibility(View.GONE);
                rightImage.setVisibility(View.GONE);
                leftImage.setVisibility(View.GONE);
                typeImageContainer.setVisibility(View.GONE);
                return;
            } else {
                // Holders are recycled, so a normal row restores the title size and paddings a
                // heading row may have changed.
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                card.setPadding(DimenUtils.dpToPx(context, 22), DimenUtils.dpToPx(context, 10), 0, DimenUtils.dpToPx(context, 10));
                titleText.setPadding(DimenUtils.dpToPx(context, 6), 0, 0, 0);
                subtitleText.setPadding(DimenUtils.dpToPx(context, 6), 0, 0, 0);
            }

            subtitle = fItem.getDescription();
            imageUrl = fItem.getImageUrl();
            // isClear and isRecent both come from isRecent(), so a recent item gets both the clear
            // button and the recent icon.
            isClear = fItem.isRecent();
            fItem.isExpanded();
            String itemId = fItem.getId();
            hasOverlay = fItem.hasVideo();
            interested = interests.isTopicFollowed(itemId);
            isRecent = fItem.isRecent();
            isTrending = fItem.isTrending();
        } else if (item instanceof FeedItem) {
            FeedItem fItem = (FeedItem)item;
            title = fItem.getTitle();
            subtitle = fItem.getDescription();
            imageUrl = fItem.getImageUrl();
            isClear = fItem.isRecent();
            String itemId = fItem.getId();
            hasOverlay = fItem.hasVideo();
            interested = interests.isTopicFollowed(itemId);
        } else if (item instanceof UserProfile) {
            UserProfile fItem = (UserProfile) item;
            title = fItem.getName();
            subtitle = fItem.getDescription();
            // Profile images go through buildImageUrl; other types use their image URL unchanged.
            imageUrl = buildImageUrl(fItem.getImageUrl(), fItem.getId());
            String userId = fItem.getId();
            isUser = fItem.isVerified();
            interested = interests.isAuthorFollowed(userId);
        } else if (item instanceof ArticlePost) {
            ArticlePost fItem = (ArticlePost) item;
            title = fItem.getName();
            subtitle = fItem.getDescription();
            imageUrl = fItem.getImageUrl();
            isUser = fItem.isVerified();
            interested = interests.isTopicFollowed(fItem.getId());
        } else if (item instanceof Tab) {
            Tab fItem = (Tab) item;
            title = fItem.getTitle(context);
            interested = interests.isTopicFollowed(fItem.getId());
        }

        // An empty title hides the whole card and returns early; the other views keep whatever an
        // earlier bind gave them.
        if (TextUtils.isEmpty(title)) {
            card.setVisibility(View.GONE);
            return;
        } else {
            card.setVisibility(View.VISIBLE);
        }

        titleText.setText(title);
        titleText.setTypeface(typeface);

        if (!TextUtils.isEmpty(subtitle)) {
            // Subtitles always use the English typeface code and are drawn at 0.8 alpha.
            subtitleText.setTypeface(Language.ENGLISH.getCode());
            subtitleText.setText(subtitle);
            this.subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setAlpha(0.8f);
        } else {
            this.subtitleText.setVisibility(View.GONE);
        }

        card.setClickable(true);
        Drawable iconDrawable;

         // Icon priority is trending, then recent, then the filled interests icon for an expanded
         // BaseFeedItem, else the search icon. Example: an item both trending and recent shows the
         // trending icon.
         if (isTrending) {
            iconDrawable = ContextCompat.getDrawable(this.context, R.drawable.ic_trending_topics);
            typeImage.setImageDrawable(iconDrawable);
        } else if(isRecent){
             iconDrawable = ContextCompat.getDrawable(this.context, R.drawable.icon_recent);
             typeImage.setImageDrawable(iconDrawable);
         }else {

            if (item instanceof BaseFeedItem && ((BaseFeedItem)item).isExpanded()) {
                iconDrawable = ContextCompat.getDrawable(this.context, R.drawable.ic_action_interests_fill);
            }else{
                iconDrawable = ContextCompat.getDrawable(this.context, R.drawable.ic_action_search);
            }
            typeImage.setImageDrawable(iconDrawable);
        }
        // The type icon is resized to 20dp on every bind and tinted gray.
        int typeIconSize = DimenUtils.dpToPx(this.context, 20);
        typeImage.getLayoutParams().height = typeIconSize;
        typeImage.getLayoutParams().width = typeIconSize;

        typeImage.setColorFilter(grayFilter);
        typeImageContainer.setVisibility(View.VISIBLE);


         // INVISIBLE keeps the left image's space in the layout. A BaseFeedItem shows it only when
         // locked, and a FeedItem always shows it. The clear branch below can hide it again.
         if (item instanceof BaseFeedItem) {
             boolean locked = ((BaseFeedItem) item).isLocked();
             if (locked) {
                 this.leftImage.setVisibility(View.VISIBLE);
                 videoOverlay.setVisibility(View.VISIBLE);
             } else {
                 this.leftImage.setVisibility(View.INVISIBLE);
                 videoOverlay.setVisibility(View.INVISIBLE);
             }
         } else if (item instanceof FeedItem) {
            this.leftImage.setVisibility(View.VISIBLE);
            videoOverlay.setVisibility(View.VISIBLE);
        } else {
            this.leftImage.setVisibility(View.INVISIBLE);
            videoOverlay.setVisibility(View.INVISIBLE);
        }

        // Clear rows show a clickable gray clear icon, visible only when rightImageVisible is
        // true. Other rows hide it and make the wrapper unclickable, so a recycled row never keeps
        // a live clear button.
        if (isClear) {
            androidx.vectordrawable.graphics.drawable.VectorDrawableCompat rightDrawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_clear, null);
            rightImage.setImageDrawable(rightDrawable);
            iconSize = DimenUtils.dpToPx(this.context, 16);
            rightImage.getLayoutParams().height = iconSize;
            rightImage.getLayoutParams().width = iconSize;
            rightImage.setColorFilter(grayFilter);
            rightImageWrapper.setVisibility(rightImageVisible ? View.VISIBLE : View.GONE);
            rightImage.setVisibility(rightImageVisible ? View.VISIBLE : View.GONE);
            rightImageWrapper.setClickable(true);
            rightImageWrapper.setBackground(null);
            this.leftImage.setVisibility(View.INVISIBLE);
            videoOverlay.setVisibility(View.INVISIBLE);
        } else {
            androidx.vectordrawable.graphics.drawable.VectorDrawableCompat rightDrawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_clear, null);
            rightImage.setImageDrawable(rightDrawable);
            iconSize = DimenUtils.dpToPx(this.context, 16);
            rightImage.getLayoutParams().height = iconSize;
            rightImage.getLayoutParams().width = iconSize;
            rightImageWrapper.setVisibility(View.GONE);
            rightImage.setVisibility(View.GONE);
            rightImageWrapper.setClickable(false);
            rightImageWrapper.setBackground(null);
        }


        // Runs after the left-image block and decides the overlay's final state: shown only for a
        // video item that is not a clear row.
        if (hasOverlay) {
            if (isClear) {
                videoOverlay.setVisibility(View.GONE);
            } else {
                videoOverlay.setVisibility(View.VISIBLE);
            }
        } else {
            videoOverlay.setVisibility(View.GONE);
        }

        // For users and article posts isUser is the verified flag; for other types it stays false,
        // so the badge is hidden.
        if (isUser) {
            verifiedImage.setVisibility(View.VISIBLE);
        } else {
            verifiedImage.setVisibility(View.GONE);
        }

        // The followed flag is stored as a Boolean tag on the right-image wrapper.
        rightImageWrapper.setTag(interested);

        // The title is non-empty here, so charAt(0) cannot fail.
        char firstChar = title.charAt(0);

        // hashtags use the character after '#' for the letter avatar
        if (title.startsWith("#") && title.length() > 1) {
            firstChar = title.charAt(1);
        }

        // The string from ColorPalette.getColor() is passed to Color.parseColor, which throws for
        // formats it does not accept.
        String color = ColorPalette.getColor();

        CharacterDrawable iconLetter = new CharacterDrawable(String.valueOf(firstChar), Color.parseColor(color), DimenUtils.dpToPx(context, 5));
        leftImage.setImageDrawable(iconLetter);

        // The letter avatar is the placeholder, fallback and error image. The loaded image is
        // sized to 60dp, center-cropped, rounded with radius 15 and cross-faded in.
        if (!TextUtils.isEmpty(imageUrl) && loadImages) {
            GlideApi.with(leftImage.getContext())
                    .load(imageUrl)
                    .apply((new com.bumptech.glide.request.RequestOptions())
                            .placeholder(iconLetter)
                            .fallback(iconLetter)
                            .error(iconLetter)
                            .override(DimenUtils.dpToPx(context, 60), DimenUtils.dpToPx(context, 60))
                            .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(15)))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(imageOptions))
                    .into(createImageTarget(leftImage, iconLetter));
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for both click targets before anything else.
        hideKeyboard(activity);
        switch (view.getId()) {
            case R.id.topicCard:
                listener.onResult(data, query);
                break;
            case R.id.list_right_image_wrapper:
                // The clear button acts only on a BaseFeedItem, removing it from the recent
                // searches of the current language; other item types do nothing.
                SessionManager.getInstance().isLoggedIn();

                String language = SettingsModel.getInstance().getSettings().getLanguage();
                RecentTopicSearches recentSearches = RecentTopicSearches.getInstance(language);
                if(data instanceof BaseFeedItem){
                    recentSearches.onTopicRemoved(data, true);
                }
                break;
        }
    }


    public void onToggle(boolean isChecked) {
    }


    public static void hideKeyboard(Activity activity) {
        // With no focused view, a new unattached View is used; its window token is null.
        if(activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if(v==null)
            v = new View(activity);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * The target always asks for a fixed 250x250 size and keeps its request on the image view, so a
     * later load into the same view replaces the previous one.
     */
    public com.bumptech.glide.request.target.Target createImageTarget(final ImageView _imageView,final Drawable placeholderImage) {

        return new com.bumptech.glide.request.target.Target<Drawable>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void getSize(com.bumptech.glide.request.target.SizeReadyCallback callback) {
                callback.onSizeReady(250, 250);
            }

            @Override
            public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback callback) {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Load start and clear both show the placeholder, which bind sets to the letter
                // avatar.
                _imageView.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                _imageView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                // The transition draws through a DrawableImageViewTarget wrapping the same view;
                // if it declines, the drawable is set directly.
                boolean handled=transition.transition(drawable,new com.bumptech.glide.request.target.DrawableImageViewTarget(_imageView));
                if(!handled)
                    _imageView.setImageDrawable(drawable);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                _imageView.setImageDrawable(placeholder);
            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                // The Glide request is kept in the image view's tag, so any other setTag on that
                // view makes this return null.
                Object tag = _imageView.getTag();
                return tag instanceof com.bumptech.glide.request.Request ? (com.bumptech.glide.request.Request) tag : null;
            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {
                _imageView.setTag(request);
            }
        };
    }

    private String buildImageUrl(String imgUrl, String feedId) {
        String fbHeader = "fb\t";

        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }

        if (!TextUtils.isEmpty(feedId) && feedId.startsWith(fbHeader)) {
            if (!imgUrl.startsWith("https")) {
                imgUrl = "https:" + imgUrl;
            }

            imgUrl = imgUrl + "?type=large";
        }

        return imgUrl;
    }
}
