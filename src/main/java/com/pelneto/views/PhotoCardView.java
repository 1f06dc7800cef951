/*
 * Shows a photo card whose image height comes from the card's measured size and is remembered per
 * post in CardProperties. bindPost resets per-bind layout state, stores the post and applies
 * colours. It then restores a cached layout through applyCardProperties, or, when nothing is
 * cached, schedules a pre-draw listener that records the measured sizes and runs the sizing step,
 * which acts only while pendingLayout is set. That step switches to a portrait layout when the
 * image would not fit; otherwise it caps the height in the normal image slot. Text, source icon,
 * 360 and share rows, and likes are filled from the post and from StoryRepository and StoryStore.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.RequestOptions;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.CardProperties;
import com.pelneto.cards.StoryRepository;
import com.pelneto.feed.StoryStore;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Language;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.images.GlideApi;
import com.pelneto.model.ui.ViewBitmapHelper;
import com.pelneto.util.ListUtils;
import com.pelneto.util.TimeUtils2;

import java.util.List;

/**
 * Custom view used for photo card.
 */
public class PhotoCardView extends FeedCardView implements View.OnClickListener {

    /**
     * Result of inflating the layout with this view as root, so it is the card itself and takes
     * the card click.
     */
    private FeedCardView baseView;
    private RelativeLayout cardContainer;
    private LinearLayout likesWrapper;
    private LinearLayout shareWrapper;
    private ImageView portraitImage;
    private ImageView image;
    private ImageView sourceImage;
    private CustomTextView authorText;
    private CustomTextView sourceText;
    private CustomTextView middotText;
    private CustomTextView metadataText;
    private CustomTextView timeAgoText;
    private CustomTextView titleText;
    private TextView likesCountText;
    private ImageView overflowIcon;
    private ImageView likesIcon;
    private ImageView card360Icon;
    private LinearLayout card360Wrapper;
    private ImageView shareIcon;

    // Captured dimensions (used in OnPreDrawListener)
    private int cardWidth;   // Total card width
    private int cardHeight;  // Total card height
    private int imageWidth;  // Width for image
    private int imageHeight; // Height for image
    /**
     * Set in captureSize to 40% of imageWidth, so 1000 px gives 400.
     */
    private int minImageHeight;  // Minimum image height

    // Source image dimensions, used for the aspect ratio
    private int sourceWidth;
    /**
     * resetState zeroes both, and applyImageSize derives a height from them only when both are
     * non-zero.
     */
    private int sourceHeight;

    /**
     * Subtracted from cardHeight to get the space left for the image; an image height that reaches
     * this space makes the card portrait.
     */
    private int reservedHeight;

    // Layout state
    private boolean measured;
    /**
     * Gate for applyImageSize; resetState clears it on every bind.
     */
    private boolean pendingLayout;
    /**
     * Bitmap waiting for the final image size; setImageViewFromBitmap consumes and clears it, and
     * resetState drops it.
     */
    private Bitmap pendingBitmap;
    private boolean sizeApplied;
    /**
     * Mirrored into CardProperties by switchToPortrait, so a later bind of the same post can
     * restore the portrait layout.
     */
    private boolean portraitMode;

    private LinearLayout contentLayout;
    private FrameLayout portraitImageHolder;
    private FrameLayout imageHolder;

    public PhotoCardView(Context context) {
        super(context);
        inflateLayout(context, null, 0);
    }

    /**
     * Reads the post again from StoryRepository by id, so the count shown is the repository's
     * rather than the bound post's. The row is hidden when the StoryStore for that post's language
     * contains the id. Otherwise a count of zero or less keeps the text INVISIBLE, which holds its
     * space, and a positive count such as 7 shows "7".
     */
    private void bindLikes(Post post) {

        String feedId = post.getPostId();

        // get the number of likes for given feedId
        Post p = StoryRepository.getInstance().getStory(feedId);

        boolean isHidden = StoryStore.get(p.getLanguage(), null).contains(feedId);
        if (isHidden) {
            likesWrapper.setVisibility(GONE);
        } else {
            likesWrapper.setVisibility(View.VISIBLE);
            if (p.getCount() <= 0) {
                likesCountText.setVisibility(View.INVISIBLE);
            } else {
                likesCountText.setVisibility(View.VISIBLE);
                likesCountText.setText(String.valueOf(p.getCount()));
            }
        }
    }

    /**
     * Private overload, distinct from the public bindPost(Post, int) by its parameters; it fills
     * only the source icon, author, source and time lines.
     */
    private void bindPost(Post post) {
        bindSourceIcon(post);
        bindAuthor(post);
        bindSource(post);
        bindTimeAgo(post);
    }

    private void bindSource(Post post) {
        FeedSource thumb = post.getThumb();
        if (thumb == null) return;

        String icon = thumb.getIcon();
        if (icon == null) return;

        // Source text always uses the English typeface code, while the author and title use the
        // post's language.
        sourceText.setTypeface(Language.ENGLISH.getCode());
        sourceText.setText(icon);
    }

    private void bindTimeAgo(Post post) {
        timeAgoText.setTypeface(Language.ENGLISH.getCode());
        timeAgoText.setText(TimeUtils2.formatRelativeTime(post.getRank(), getContext()));
        timeAgoText.setVisibility(GONE);
    }

    private void bindTitle(Post post) {
        titleText.setTypeface(post.getLanguage());
        titleText.setText(post.getCategory());
    }

    /**
     * Every clickable child routes to onClick, which dispatches by view id; the base view falls to
     * the default branch.
     */
    private void initStyle() {
        baseView.setOnClickListener(this);
        image.setOnClickListener(this);
        sourceImage.setOnClickListener(this);
        sourceText.setOnClickListener(this);
        titleText.setOnClickListener(this);
        card360Wrapper.setOnClickListener(this);
        shareWrapper.setOnClickListener(this);
    }

    /**
     * Skips measuring when CardProperties already holds a cached layout for this card; a null
     * CardProperties counts as not cached.
     */
    private void schedulePreDraw() {

        CardProperties cardProperties = getCVProperties();

        boolean isCachedAlready = cardProperties == null ? false : cardProperties.isCached(); // fail safe
        if (isCachedAlready) return;

        // Captured dimensions to FeedCardView
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // After captureSize sets measured, the next pre-draw pass removes this listener;
                // every pass returns true, so drawing is never cancelled.
                if (measured) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }

                captureSize();
                // applyImageSize runs right after the capture because it reads cardHeight,
                // imageWidth and minImageHeight.
                applyImageSize();

                return true;
            }
        });
    }

    /**
     * Applies the pending bitmap, if any, to the image view and clears it.
     *
     * @param iv image view to set image to
     */
    private void setImageViewFromBitmap(ImageView iv) {

        if (pendingBitmap == null) return;

        // The matrix comes from createBitmapScaleMatrix for the final imageWidth by imageHeight,
        // and the MATRIX scale type makes the view use it instead of its own scaling.
        iv.setImageMatrix(createBitmapScaleMatrix(pendingBitmap, imageWidth, imageHeight));
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        ViewBitmapHelper.setImageBitmap(iv, getContext(), pendingBitmap);
        // Cleared so the bitmap is applied only once.
        pendingBitmap = null;
    }

    private void captureSize() {

        // Uses the container's laid-out size, which is valid only after layout has run; that is
        // why this happens in a pre-draw pass.
        cardWidth = cardContainer.getWidth();
        cardHeight = cardContainer.getHeight();
        imageWidth = cardWidth;
        minImageHeight = (int) (imageWidth * 0.4);
        measured = true;

        // Storing the measured sizes lets a later bind of the same post skip measuring.
        CardProperties cp = getCVProperties();
        cp.setCardWidth(cardWidth);
        cp.setCardHeight(cardHeight);
        cp.setImageWidth(imageWidth);
    }

    /**
     * Caps the image at the card height, so 1200 on a 900 card becomes 900, then shows the
     * portrait holder with the content block pinned to the bottom.
     */
    private void switchToPortrait() {

        portraitMode = true;

        CardProperties cp = getCVProperties();
        cp.setPortrait(portraitMode);

        imageHeight = Math.min(imageHeight, cardHeight);

        setImageHeight(portraitImage, imageHeight);

        // Portrait cards always use the night colours, whatever the current setting.
        final boolean night = true;
        applyTheme(night);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.setLayoutParams(params);

        setImageViewFromBitmap(portraitImage);

        // Only one image holder is visible at a time, and here the normal one is hidden.
        imageHolder.setVisibility(View.GONE);
        portraitImageHolder.setVisibility(VISIBLE);
    }

    private void findViews() {
        cardContainer = (RelativeLayout) findViewById(R.id.card_container);

        likesWrapper = (LinearLayout) findViewById(R.id.likesWrapper);
        shareWrapper = (LinearLayout) findViewById(R.id.card_share_wrapper);

        portraitImageHolder = (FrameLayout) findViewById(R.id.photo_card_portrait_image_holder);
        portraitImage = (ImageView) findViewById(R.id.photo_card_portrait_image);

        contentLayout =  (LinearLayout) findViewById(R.id.photo_card_content);
        imageHolder = (FrameLayout) findViewById(R.id.photo_card_image_holder);

        image = (ImageView) findViewById(R.id.photo_card_image);
        sourceImage = (ImageView) findViewById(R.id.photo_card_source_image);
        authorText = (CustomTextView) findViewById(R.id.photo_card_author);
        sourceText = (CustomTextView) findViewById(R.id.photo_card_source);
        middotText = (CustomTextView) findViewById(R.id.photo_card_middot);
        metadataText = (CustomTextView) findViewById(R.id.list_card_metadata);
        likesCountText = (TextView) findViewById(R.id.likes_count);
        overflowIcon = (ImageView) findViewById(R.id.list_card_overflow);
        likesIcon = (ImageView) findViewById(R.id.likesImage);
        timeAgoText = (CustomTextView) findViewById(R.id.photo_card_timeago);
        titleText = (CustomTextView) findViewById(R.id.photo_card_title);
        card360Wrapper = (LinearLayout) findViewById(R.id.card_360_wrapper);
        card360Icon = (ImageView) findViewById(R.id.card_360_icon);
        shareIcon = (ImageView) findViewById(R.id.share_icon);
    }

    private void hideMetadata() {
        metadataText.setVisibility(View.GONE);
    }

    /**
     * Restores a cached layout on a recycled card: only when CardProperties is cached are the
     * stored sizes copied in and the portrait or normal image height reapplied. An uncached card
     * returns here and is measured by the pre-draw listener instead.
     */
    private void applyCardProperties() {
        CardProperties cp = getCVProperties();

        boolean isCachedAlready = cp == null ? false : cp.isCached(); // fail safe
        if (!isCachedAlready) return;

        // The log tag includes the post id, so the lines for one card can be filtered.
        String logSuffix = String.format("PCV - %s", getPelnetoPost().getPostId());
        Log.d(logSuffix, String.format("Setting card types from card properties"));

        cardWidth = getCVProperties().getCardWidth();
        cardHeight = getCVProperties().getCardHeight();
        imageWidth = getCVProperties().getImageWidth();
        imageHeight = getCVProperties().getImageHeight();

        if (cp.isPortrait()) {
            switchToPortrait();
            Log.d(logSuffix, String.format("Card converted to portrait from card properties"));

        } else {
            setImageHeight(image, cp.getImageHeight());
            Log.d(logSuffix, String.format("Card is simple, from card properties. FinalImageHeight=%s",
                    cp.getImageHeight()));
        }
    }

    /**
     * Sets the size of the image to be displayed. Decides whether portrait mode
     * should be used or not.
     */
    private void applyImageSize() {
        // Returns without any change unless pendingLayout is set.
        if (!pendingLayout) return;

        if (sourceWidth != 0 && sourceHeight != 0) {
            // The height follows the source aspect ratio and is then raised to the minimum; for
            // example, 1000 wide with a 1000x300 source gives 300, which is raised to 400.
            computeHeightFromRatio(sourceWidth, sourceHeight);
            imageHeight = Math.max(imageHeight, minImageHeight);
        }

        // With a card height of 900 and a reserved height of 300, 600 is available: an image of
        // 650 goes portrait, while 500 stays normal, capped by the view's max height.
        int availableHeight = cardHeight - reservedHeight;
        if (imageHeight >= availableHeight)
            switchToPortrait();
        else {
            imageHeight = Math.min(imageHeight, image.getMaxHeight());
            setImageHeight(image, imageHeight);
            setImageViewFromBitmap(image);
        }

        // Marks the card as cached, so the next bind restores it through applyCardProperties
        // instead of measuring again.
        sizeApplied = true;
        getCVProperties().setCached(sizeApplied);
    }

    /**
     * Calculates image height for given ratio.
     * imageWidth should be scaled by ratio h:w.
     *
     * @param w width of ratio
     * @param h height of ratio
     */
    private void computeHeightFromRatio(int w, int h) {
        // A zero side leaves imageHeight unchanged; otherwise 1080 wide at 4:3 (w 4, h 3) gives
        // 1080 * 0.75 = 810.
        if (w == 0 || h == 0) return;
        imageHeight = (int) (imageWidth * ((float) h / w));
    }

    /**
     * Set height of image view to given value.
     *
     * @param iv image view to set height
     * @param height height to be set
     */
    private void setImageHeight(ImageView iv, int height) {
        // Replaces the layout params outright, with match-parent width and the given height.
        FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        iv.setLayoutParams(ivParams);
        // Stores the field imageHeight rather than the height argument; the two are equal at every
        // call in this class.
        getCVProperties().setImageHeight(imageHeight);
    }

    /**
     * Called at the start of each bind so layout flags, source sizes and pending bitmaps from the
     * previous post do not carry over; measured sizes such as cardWidth are kept.
     */
    private void resetState() {
        measured = false;
        pendingLayout = false;
        sizeApplied = false;
        sourceWidth = 0;
        sourceHeight = 0;
        pendingBitmap = null;
        portraitMode = false;
    }

    /**
     * The title and meta texts share the summary colour; the likes count and the likes, overflow
     * and share icons share one neutral colour; the 360 icon gets the accent colour, which in
     * night mode equals the neutral one.
     */
    public void applyTheme(boolean nightMode) {

        int backgroundColor;
        int refreshBtnColor;
        int summaryTextColor;
        int topMessageColor;

        if (nightMode) {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.night_webview_color);
            topMessageColor = ContextCompat.getColor(getContext(), R.color.bottom_btn_color_dark);
            refreshBtnColor = topMessageColor;
            summaryTextColor = ContextCompat.getColor(getContext(), R.color.card_summary_dark);


        } else {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.White);
            refreshBtnColor = ContextCompat.getColor(getContext(), R.color.bottom_btn_color_light);
            summaryTextColor = ContextCompat.getColor(getContext(), R.color.card_summary_light);
            topMessageColor = ContextCompat.getColor(getContext(), R.color.primaryColor);
        }

        authorText.setTextColor(summaryTextColor);
        sourceText.setTextColor(summaryTextColor);
        middotText.setTextColor(summaryTextColor);
        timeAgoText.setTextColor(summaryTextColor);
        titleText.setTextColor(summaryTextColor);

        likesCountText.setTextColor(refreshBtnColor);


        PorterDuffColorFilter topMessageColorFilter = new PorterDuffColorFilter(topMessageColor, PorterDuff.Mode.SRC_ATOP);
        card360Icon.setColorFilter(topMessageColorFilter);


        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(refreshBtnColor, PorterDuff.Mode.SRC_ATOP);
        likesIcon.setColorFilter(colorFilter);

        PorterDuffColorFilter NeutralColorFilter = new PorterDuffColorFilter(refreshBtnColor, PorterDuff.Mode.SRC_ATOP);
        overflowIcon.setColorFilter(NeutralColorFilter);

        PorterDuffColorFilter shareColorFilter = new PorterDuffColorFilter(refreshBtnColor, PorterDuff.Mode.SRC_ATOP);
        shareIcon.setColorFilter(shareColorFilter);

        cardContainer.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onClick(View view) {

        // Without a handler, clicks are dropped.
        if (getFeedActionsHandler() == null) return;

        switch (view.getId()) {
            case R.id.photo_card_source:
            case R.id.photo_card_author:
            case R.id.photo_card_source_image:
                getFeedActionsHandler().onSourceClick(getPelnetoPost(), getPosition());
                break;
            case R.id.photo_card_title:
                getFeedActionsHandler().onCardClick(getPelnetoPost(), getPosition());
                break;
            case R.id.card_360_wrapper:
                getFeedActionsHandler().onCard360Click(getPelnetoPost(), getPosition());
                break;
            case R.id.card_share_wrapper:
                getFeedActionsHandler().onShareClick(getPelnetoPost(), getPosition());
                break;
            case R.id.photo_card_image:
                getFeedActionsHandler().onImageClick(getPelnetoPost(), getPosition());
                break;
            // Other views, including the card body itself, open the card.
            default:
                getFeedActionsHandler().onCardClick(getPelnetoPost(), getPosition());
                break;
        }
    }

    private void inflateLayout(Context context, AttributeSet attrs, int defStyle) {
        baseView = (FeedCardView) LinearLayout.inflate(context, R.layout.photo_card_view, this);
        findViews();
    }

    private void bindAuthor(Post p) {
        FeedSource thumb = p.getThumb();
        if (thumb == null) return;

        String icon = thumb.getIcon();
        if (icon == null) return;

        authorText.setTypeface(p.getLanguage());
        authorText.setText(icon);
    }

    private void loadImage(Post post) {

        List<MediaItem> items = post.getItems();
        if (ListUtils.isEmpty(items)) return;

        // The first media item's scaled URL is used directly, with no base URL prefix.
        String url = items.get(0).getScaledUrl();
        if (url == null) return;

        GlideApi.getRequestManager(image.getContext())
                .load(url)
                .into(image);

    }

    /**
     * The order matters: resetState clears the previous flags before anything reads them, and the
     * theme is applied before applyCardProperties, so a cached portrait card ends with night
     * colours. schedulePreDraw runs after binding, and it only measures uncached cards.
     */
    @Override
    public void bindPost(Post post, int position) {

        if (baseView == null) return;
        if (post == null) return;

        resetState();

        // save post and position
        setPosition(position);
        setPelnetoPost(post);

        initStyle();

        final boolean night = isNightMode();
        applyTheme(night);

        applyCardProperties();

        // Calls the private single-argument overload, not this method.
        bindPost(post);
        bindTitle(post);
        setCard360Visibility(post);
        loadImage(post);
        bindLikes(post);

        schedulePreDraw();
        hideMetadata();

    }

    private void setCard360Visibility(Post post) {
        // The 360 row is shown for news posts and hidden for all others, since cards are recycled.
        if (post.isNews()) {
            card360Wrapper.setVisibility(VISIBLE);
        } else {
            card360Wrapper.setVisibility(GONE);
        }
    }

    /**
     * The icon URL comes from the thumb's parent; the default source icon shows while loading and
     * on error.
     */
    private void bindSourceIcon(Post post) {

        FeedSource thumb = post.getThumb();
        if (thumb == null) return;
        if (thumb.getParent() == null) return;

        String iconUrl = thumb.getParent().getScaledUrl();
        if (iconUrl == null) return;

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_news_source_icon)
                .error(R.drawable.ic_news_source_icon);

        GlideApi.getRequestManager(sourceImage.getContext())
                .load(iconUrl)
                .apply(requestOptions)
                .into(sourceImage);
    }
}
