package com.pelneto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.CardProperties;
import com.pelneto.cards.StoryRepository;
import com.pelneto.feed.StoryStore;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Language;
import com.pelneto.data.LinkType;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.images.GlideApi;
import com.pelneto.model.ui.ViewBitmapHelper;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.MediaUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.TimeUtils2;

import java.util.List;

/**
 * This component represents a single news card
 * in the News feed.
 */
public class NewsCardView extends FeedCardView implements View.OnClickListener {

    // ------------- Instance Fields -----------------

    /**
     * Card Width, captured after view rendering
     * is complete. Width won't change once captured.
     */
    private int cardWidth = 0;

    /**
     * Card Height, captured after view rendering
     * is complete. Height won't change once captured.
     */
    private int cardHeight = 0;

    /**
     * Image bitmap width. Zero value
     * indicates that width is not known.
     */
    private int bitmapWidth = 0;

    /**
     * Image bitmap height. Zero value
     * indicates that height is not known.
     */
    private int bitmapHeight = 0;

    /**
     * Image view width, captured after view rendering
     * is complete. Width won't change once captured.
     */
    private int imageWidth = 0;

    /**
     * Image view height, captured after view rendering
     * is complete. Height won't change once captured
     * for simple / non-portrait News cards.
     */
    private int imageHeight = 0;

    /**
     * Minimum acceptable image height.
     * If height is less than this limit, it is
     * set to this value.
     */
    private int minImageHeight = 0;

    /**
     * Metadata height.
     */
    private int metadataHeight = 0;

    /**
     * News Title line height, captured after view
     * rendering is complete. Height won't change
     * once captured.
     */
    private int titleLineHeight = 0;

    /**
     * News Title height, dynamically captured after
     * view rendering is complete.
     */
    private int titleHeight = 0;

    /**
     * News Summary line height, captured after view
     * rendering is complete. Height won't change
     * once captured.
     */
    private int summaryLineHeight = 0;

    /**
     * News Summary height, dynamically captured after
     * view rendering is complete.
     *
     * This height may be changed programmatically also
     * if summary text is shrunk for vertical space accommodation.
     */
    private int summaryHeight = 0;

    /**
     * Bottom Bar height, dynamically captured after
     * view rendering is complete. Height won't change once captured.
     */
    private int bottomBarHeight = 0;

    /**
     * This flag indicates that a problem prevented
     * News card size from being loaded.
     *
     * It is set within {@link #measureImage()} and
     * reset within {@link #resetState()}.
     */
    private boolean dataMissing = false;

    /**
     * This flag indicates that card layout is done.
     * No more layout needs to be done for card.
     *
     * It is set within {@link #applyImageSize()},
     * {@link #measureImage()} or within {@link #fitTextOnlyLayout()}.
     *
     * It is reset within {@link #resetState()} and {@link #measureImage()}.
     */
    private boolean layoutDone = false;

    /**
     * Flag indicating whether bitmap size is available
     * as a fallback for image dimensions.
     *
     * It is only reset within {@link #resetState()}.
     */
    private boolean hasStoredSize = false;

    /**
     * This is the bitmap instance used for
     * setting an image to the card's image view.
     * After setting, it shall be set to null.
     */
    private Bitmap pendingBitmap;

    /**
     * This flag indicates whether current card
     * layout is portrait or simple.
     *
     * It is only set within the {@link #switchToPortrait()}
     * method.
     */
    private boolean portraitMode = false;

    /**
     * This flag indicates whether the card
     * shows text only, without an image.
     */
    private boolean textOnly = false;
    /**
     * Holds the GridView in which all the content of card resides and placed either below {@link #metadataWrapper}
     * or {@link #portraitImage}
     *
     */

    private GridLayout contentLayout;
    /**
     * Holds the {@link #metadataText}
     * and decides placement of card content(Text, Picture etc) based on this widget height
     */
    private FrameLayout metadataWrapper;
    /**
     * Holds the {@link #image}.
     */
    private FrameLayout imageHolder;

    /**
     * Holds the {@link #portraitImage}.
     */
    private FrameLayout portraitImageHolder;

    private CustomTextView metadataText;
    private CustomTextView topicTagText;
    private CustomTextView titleText;
    private CustomTextView summaryText;
    private LinearLayout card360Wrapper;
    private TextView likesCountText;
    private TextView unLikesCountText;
    private ImageView likesIcon;
    private ImageView unLikesIcon;
    private ImageView shareIcon;
    private ImageView overflowIcon;
    private ImageView card360Icon;
    private FeedSource topic;
    private FeedCardView baseView;
    private RelativeLayout cardContainer;
    private LinearLayout unLikesWrapper;
    private LinearLayout likesWrapper;
    private LinearLayout shareWrapper;
    private ConstraintLayout bottomButtonWrapper;
    private ImageView portraitImage;
    private ImageView image;
    private float defaultTitleTextSize;
    private float defaultSummaryTextSize;
    private int defaultSummaryMaxLines;

    // ------------ Constructors --------------------

    public NewsCardView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    // ------------- Cleanup Helper Methods --------------

    /**
     * This method shrinks News title and summary text size, if required.
     *
     * Further, maximum summary height that will fit vertically is calculated.
     * Summary height is then reduced so that the final vertical card
     * size fits within total card area.
     */
    private void fitTextOnlyLayout() {

        textOnly = true;
        getCVProperties().setTextOnly(textOnly);

        // Read after the views were laid out with the bound text, so these are the full, unclipped
        // heights.
        titleHeight = titleText.getHeight();
        summaryHeight = summaryText.getHeight();

        Post post = getPelnetoPost();

        String tag = String.format("NCV - %s", post.getPostId());

        Log.d(tag, "Separator ---------------------------------------------------------------------------- Separator");
        Log.d(tag, String.format("URLHash=%s, Title: %s", post.getPostId(), post.getTitle()));
        Log.d(tag, String.format("CardWidth=%s, CardHeight=%s", cardWidth, cardHeight));
        Log.d(tag, String.format("ImageWidth=%s, ImageHeight=%s, ImageMinHeight=%s", imageWidth, imageHeight, minImageHeight));
        Log.d(tag, String.format("TitleLineHeight=%s, TitleHeight=%s", titleLineHeight, titleHeight));
        Log.d(tag, String.format("SummaryLineHeight=%s, SummaryHeight=%s", summaryLineHeight, summaryHeight));
        Log.d(tag, String.format("BBHeight=%s", bottomBarHeight));

        // Total vertical margin or space that is used by all views
        // except ImageView in the news card
        FrameLayout.LayoutParams metaParams = (FrameLayout.LayoutParams) metadataWrapper.getLayoutParams();
        int metaMargin = metaParams.topMargin + metaParams.bottomMargin;
        GridLayout.LayoutParams titleParams = (GridLayout.LayoutParams) titleText.getLayoutParams();
        int titleMargin = titleParams.topMargin + titleParams.bottomMargin;
        GridLayout.LayoutParams summParams = (GridLayout.LayoutParams) summaryText.getLayoutParams();
        int summaryMargin = summParams.topMargin + summParams.bottomMargin;
        int totalMargin = metaMargin + titleMargin + summaryMargin;

        // ----- Log Start -----
        Log.d(tag, String.format("MetadataMargin=%s, TitleMargin=%s, SummaryMargin=%s, TotalMargin=%s",
                metaMargin, titleMargin, summaryMargin, totalMargin));
        // ----- Log End -----

        // Change values of these constants to control
        // amount of buffer space required between image and summary
        int extraBufferSpace = 0;
        // ----- Log Start -----
        Log.d(tag, String.format("Extra Buffer Space Removed = %s", extraBufferSpace));
        // ----- Log End -----

        int summaryFitHeight = cardHeight
                - metadataHeight
                - titleHeight
                - bottomBarHeight
                - totalMargin
                - extraBufferSpace;

        if (summaryHeight > summaryFitHeight) {
            // This TextOnly card can't fit full Summary text,
            // we will shrink Title / Summary font-sizes
            Log.d(tag, String.format("Full summary won't fit in this text-only news card"));

            // New Title / Summary size is decided based on language
            String lang = post.getLanguage();
            boolean englishNews = Language.ENGLISH.getCode().equalsIgnoreCase(lang);
            if (englishNews) {
                // English news card can shrink Title / Summary font-size
                Log.d(tag, String.format("Reducing title font-size"));

                shrinkTitleText();
                titleLineHeight = titleText.getLineHeight();
                // getHeight still holds the size from before the shrink until the next layout
                // pass, so the text is measured again straight away.
                titleHeight = measureTextHeight(titleText);
                // Recomputed after the title shrinks; the buffer is added here but subtracted
                // above, which only matters while it is nonzero.
                summaryFitHeight = cardHeight
                        - metadataHeight
                        - titleHeight
                        - bottomBarHeight
                        - totalMargin
                        + extraBufferSpace;
                // ----- Log Start -----
                Log.d(tag, String.format("New TitleLineHeight=%s, TitleHeight=%s", titleLineHeight, titleHeight));
                Log.d(tag, String.format("New SpaceForSummary=%s", summaryFitHeight));
                // ----- Log End -----
                if (summaryHeight > summaryFitHeight) {
                    // ----- Log Start -----
                    Log.d(tag, String.format("Reducing summary font-size also"));
                    // ----- Log End -----
                    shrinkSummaryText();
                    summaryLineHeight = summaryText.getLineHeight();
                    summaryHeight = measureTextHeight(summaryText);
                    // ----- Log Start -----
                    Log.d(tag, String.format("New SummaryLineHeight=%s, SummaryHeight=%s", summaryLineHeight, summaryHeight));
                    // ----- Log End -----
                }

                if (summaryHeight <= summaryFitHeight) {
                    // ----- Log Start -----
                    Log.d(tag, String.format("Full summary fits in the card when title/summary are shrunk"));
                    // ----- Log End -----
                    // Full Summary now fits in the current card
                    // layout instance. No further changes are done.
                    layoutDone = true;
                    getCVProperties().setLayoutDone(layoutDone);
                    return;
                } else {
                    // ----- Log Start -----
                    Log.d(tag, String.format("Full summary won't fit in the card even when title/summary are shrunk"));
                }
            }
            // Either we can't shrink the Title/Summary font.
            // Or Title/Summary font shrunk, still couldn't fit Full Summary
            // Current maximum height for Summary is used.
            // Only limited number of summary lines are visible
            int summaryLines = (summaryFitHeight / summaryLineHeight);
            summaryText.setMaxLines(summaryLines);
            getCVProperties().setSummaryMaxLines(summaryLines);
            // ----- Log Start -----
            Log.d(tag, String.format("SummaryMaxLines=%s", summaryLines));
            // ----- Log End -----
        }
        // When layout can accommodate the full title/summary text
        layoutDone = true;
        getCVProperties().setLayoutDone(layoutDone);
    }

    // ------------- Helper Methods -----------------------

    /**
     * This method resets per-binding state fields to initial values.
     */
    private void resetState() {
        dataMissing = false;
        hasStoredSize = false;
        layoutDone = false;
        bitmapWidth = 0;
        bitmapHeight = 0;
        // Card sizes are not reset here; a rebind relies on the next measure or
        // on card properties to overwrite them.
        pendingBitmap = null;
        portraitMode = false;
        textOnly = false;
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleTextSize);
        summaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSummaryTextSize);
        summaryText.setMaxLines(defaultSummaryMaxLines);
        imageHolder.setVisibility(VISIBLE);
        portraitImageHolder.setVisibility(GONE);
    }

    /**
     * This method shrinks summary text-size. Size is read from
     * dimension resources.
     */
    private void shrinkSummaryText() {
        int newSize = (int) getResources().getDimension(R.dimen.card_summary_shrunk_text_size);
        summaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);

        // Card properties is also updated to reflect that the current
        // News card summary is shrunk to fit into layout.
        getCVProperties().setSummaryShrunk(true);
    }

    /**
     * This method shrinks title text-size. Size is read from
     * dimension resources.
     */
    private void shrinkTitleText() {
        int newSize = (int) getResources().getDimension(R.dimen.card_title_shrunk_text_size);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);

        // Card properties is also updated to reflect that the current
        // News card title is shrunk to fit into layout.
        getCVProperties().setTitleShrunk(true);
    }

    private void setClickListeners() {
        // Click listeners
        cardContainer.setOnClickListener(this);
        topicTagText.setOnClickListener(this);
        titleText.setOnClickListener(this);
        summaryText.setOnClickListener(this);
        card360Wrapper.setOnClickListener(this);
        shareWrapper.setOnClickListener(this);
        likesWrapper.setOnClickListener(this);
        unLikesWrapper.setOnClickListener(this);
    }

    private void schedulePreDraw() {
        // A card whose properties were already worked out skips measuring and listening;
        // applyCardProperties has already set it up.
        boolean cardPopulated = getCVProperties() != null && getCVProperties().isPopulated();
        if (!cardPopulated) {
            // News card from card properties is not available.
            // We have to render it and calculate its size and attributes.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    // Listening stops once layout is done
                    // or the card data is missing.
                    boolean cardSizeKnown = dataMissing || layoutDone;
                    if (cardSizeKnown) {
                        // No further layout is done for this card,
                        // so we stop listening for pre-draw events of this view.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }

                    // Capturing all views size and margins
                    // which may be changed programmatically.
                    captureSize();
                    // Calculation of image height of this news card
                    // must be tried after size of the card and other views
                    // has been measured. It also decides the
                    // layout type (Simple / Portrait)
                    measureImage();
                    if(layoutDone && !textOnly){
                        // Layout is done and the card has an image
                        prepareImage();
                    }
                    // Returning true lets the frame draw; the bitmap is only applied once layout
                    // is done and a stored bitmap size exists.
                    if (!hasStoredSize||!layoutDone) {
                        return true;
                    }
                    // Layout is done and a bitmap size was known,
                    // so the pending bitmap is set immediately.
                    if(portraitMode){
                        setImageViewFromBitmap(portraitImage);
                    }else{
                        setImageViewFromBitmap(image);
                    }
                    return true;
                }
            });
        }
    }

    private void setImageViewFromBitmap(ImageView imageView) {

        if (pendingBitmap == null) {
            // No Pending Image to be set in this News Card
            return;
        }

        // Bitmap is scaled with a matrix so that it fits
        // the image width and height of this card.
        Matrix scale = createBitmapScaleMatrix(pendingBitmap,
                imageWidth, imageHeight);
        imageView.setImageMatrix(scale);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        ViewBitmapHelper.setImageBitmap(imageView,
                getContext(), pendingBitmap);
        // Since the bitmap is already set to ImageView,
        // we shall avoid holding this resource in memory
        // since it is no longer needed here.
        pendingBitmap = null;
    }

    /**
     * This method captures size of different elements of this news card
     * and stores them in instance fields for future access.
     */
    private void captureSize() {

        cardWidth = cardContainer.getWidth();
        cardHeight = cardContainer.getHeight();

        metadataHeight = metadataWrapper.getHeight();

        // Calculate individual line height of news title and summary text
        // Actual height of title and summary is calculated
        // after these views are setup with actual title / summary.
        titleLineHeight = titleText.getLineHeight();
        summaryLineHeight = summaryText.getLineHeight();

        // Size of bottom button bar.
        bottomBarHeight = bottomButtonWrapper.getHeight();

        // By default, image is displayed at full width of News card.
        // Hence, imageWidth is set to card width
        imageWidth = cardWidth;
        String language = getPelnetoPost().getLanguage();
        boolean englishCard = Language.ENGLISH.getCode().equalsIgnoreCase(language);
        if (englishCard) {
            // English language news card shall display its image min-height at 40% width of card.
            minImageHeight = (int) (cardWidth * 0.4);
        } else {
            // Other language news card shall display its image min-height at 50% width of card.
            minImageHeight = (int) (cardWidth * 0.5);
        }
        // Card properties are updated with captured
        // values. These shall be used for binding the
        // UI elements of the card using properties instead of
        // letting the properties be computed again.
        getCVProperties().setCardWidth(cardWidth);
        getCVProperties().setCardHeight(cardHeight);
        getCVProperties().setImageWidth(imageWidth);
    }

    /**
     * This method measures news image attributes
     * from the post's first media item, or from the
     * bitmap size as a fallback.
     * Subsequently, it calculates height
     * of image in the news card view.
     *
     * It may set {@link #portraitMode} to
     * <code>true</code> on finding the best
     * media layout for news card.
     */
    private void measureImage() {

        Post post = getPelnetoPost();

        if (post==null) {
            // Can't proceed any further
            dataMissing = true;
            return;
        }

        List<MediaItem> mediaList = post.getItems();
        if (ListUtils.isEmpty(mediaList)) {
            // Post renders only title and summary.
            // Post contains no media item at all.
            fitTextOnlyLayout();
            return;
        }

        MediaItem mediaItem = mediaList.get(0);
        String typePhoto = MediaUtils.formatNameFromCode(LinkType.PHOTO.getCode());
        // Only the first media item decides the layout; any type other than the photo format name
        // makes the card text only, even when later items are photos.
        if (!mediaItem.getType().equalsIgnoreCase(typePhoto)) {
            // This post is not a photo card.
            fitTextOnlyLayout();
            return;
        }
        // These locals shadow the fields of the same name, and computeImageHeight reads the field
        // imageWidth as the view width, so the two must not be confused.
        int imageWidth = mediaItem.getWidth();
        int imageHeight = mediaItem.getHeight();
        // A zero in either media dimension would make the aspect ratio undefined, so a bitmap size
        // from an earlier load is tried before giving up.
        if (imageWidth == 0 || imageHeight == 0) {
            // Image dimensions shall be read
            // from media item, if available.
            // Otherwise, we will try getting it
            // from the bitmap size.
            boolean doFallback = hasStoredSize
                    && bitmapWidth != 0
                    && bitmapHeight != 0;
            if (doFallback) {
                imageWidth = bitmapWidth;
                imageHeight = bitmapHeight;
            } else {
                dataMissing = true;

                // Here the arguments are the view width and the minimum height, so the image
                // height becomes minImageHeight scaled by width over width, which is the minimum
                // height itself. Example: width 1000 on an English card gives a 400 pixel image.
                computeImageHeight(this.imageWidth, this.minImageHeight);
                applyImageSize();
                // Layout is forced back to not done after applyImageSize may have set it, so card
                // properties never record this guessed size as final, while dataMissing stops the
                // pre-draw listener on its next call.
                layoutDone = false;
                getCVProperties().setLayoutDone(layoutDone);
                // Size metrics and attributes of this
                // news card can't be extracted from
                // media item or bitmap.
                return;
            }
        }
        // Only image height will be adjusted if required.
        // Finally, the pruning and size decrement strategy will be applied
        // if image is the largest widget in News card layout.

        computeImageHeight(imageWidth, imageHeight);
        applyImageSize();
    }

    /**
     * This method shall be called when a News card shall be displayed
     * in Portrait layout type i.e. when it has been detected that Image
     * height is larger than vertical available height in News card.
     *
     * This method sets final height of image view.
     * It also sets number of displayed lines for summary.
     *
     * Finally, card content is positioned at bottom of the card.
     */
    private void switchToPortrait() {

        portraitMode = true;
        getCVProperties().setPortrait(portraitMode);

        // Image height is limited to the card height.
        imageHeight = Math.min(imageHeight, this.cardHeight);
        // The field is set before the call so that setImageHeight stores the clamped value in card
        // properties.
        setImageHeight(portraitImage, imageHeight);

        // Only 3 summary lines are shown in portrait card.
        summaryText.setMaxLines(3);

        // Dark theme colors are applied to
        // title, summary and source & time line.
        applyTheme(true);

        // Card content is now displayed at
        // the bottom, over the image view
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Fresh parameters replace the layout's own, so any rules or margins set for contentLayout
        // in the layout file are dropped.
        contentLayout.setLayoutParams(contentParams);
        // Only one of the two image holders is shown at a time.
        imageHolder.setVisibility(GONE);
        portraitImageHolder.setVisibility(VISIBLE);
    }

    /**
     * This method finds all views that are present
     * in the layout. It doesn't perform any un-necessary
     * operation on view-layer e.g. measure, setPadding etc.
     */
    private void findViews() {

        cardContainer = (RelativeLayout) findViewById(R.id.card_container);

        likesWrapper = (LinearLayout) findViewById(R.id.likesWrapper);
        unLikesWrapper = (LinearLayout) findViewById(R.id.unLikesWrapper);
        shareWrapper = (LinearLayout) findViewById(R.id.card_share_wrapper);

        bottomButtonWrapper = (ConstraintLayout) findViewById(R.id.bottom_btns_bar);
        portraitImageHolder = findViewById(R.id.news_card_portrait_image_holder);
        portraitImage = findViewById(R.id.news_card_portrait_image);
        contentLayout = findViewById(R.id.news_card_content);
        imageHolder = findViewById(R.id.news_card_image_holder);
        image = findViewById(R.id.news_card_image);

        likesCountText = findViewById(R.id.likes_count);
        unLikesCountText = findViewById(R.id.unLikes_count);

        overflowIcon = findViewById(R.id.list_card_overflow);
        likesIcon = findViewById(R.id.likesImage);
        unLikesIcon = findViewById(R.id.unLikesImage);

        metadataWrapper = findViewById(R.id.news_card_metadata_wrapper);
        metadataText = findViewById(R.id.list_card_metadata);
        topicTagText = findViewById(R.id.news_card_topic_tag);
        titleText = findViewById(R.id.news_card_title);
        summaryText = findViewById(R.id.news_card_summary);

        card360Wrapper = findViewById(R.id.card_360_wrapper);
        card360Icon = findViewById(R.id.card_360_icon);

        shareIcon = findViewById(R.id.share_icon);

        defaultTitleTextSize = titleText.getTextSize();
        defaultSummaryTextSize = summaryText.getTextSize();
        defaultSummaryMaxLines = summaryText.getMaxLines();

    }
    private void applyCardProperties() {

        CardProperties cardProperties = getCVProperties();
        boolean cardPopulated = cardProperties != null && cardProperties.isPopulated();
        if (!cardPopulated) {
            return;
        }

        // ---------------- Application of properties calculated earlier - start -------------------
        String tag = String.format("NCV - %s", getPelnetoPost().getPostId());
        String log = String.format("Setting card types from card properties");
        Log.d(tag, log);

        // Properties of News card which have been identified earlier
        // shall now be applied to attributes of current News card
        // to avoid wastage of calculation.
        cardWidth = getCVProperties().getCardWidth();
        cardHeight = getCVProperties().getCardHeight();
        imageWidth = getCVProperties().getImageWidth();
        imageHeight = getCVProperties().getImageHeight();
        // Fonts are only ever shrunk here; resetState sets them back to full size before each
        // bind.
        if (cardProperties.isTitleShrunk()) {
            // Title of News card
            // has shrunk size
            shrinkTitleText();
            // ----- Log -----
            log = String.format("Card Title shrunk from card properties");
            Log.d(tag, log);
        }

        if (cardProperties.isSummaryShrunk()) {
            // It was decided earlier that
            // news summary needs shrunk size
            shrinkSummaryText();
            // ----- Log -----
            log = String.format("Card Summary shrunk from card properties");
            Log.d(tag, log);
        }

        int cardSummaryLines = cardProperties.getSummaryMaxLines();
        // Zero means no line limit was stored, so the summary keeps its line setting.
        if (cardSummaryLines > 0) {
            // News card summary needs
            // limiting number of lines
            summaryText.setMaxLines(cardProperties.getSummaryMaxLines());
            // ----- Log -----
            log = String.format("Card Summary MaxLines=%s from card properties", cardProperties.getSummaryMaxLines());
            Log.d(tag, log);
        }

        if (!cardProperties.isTextOnly()) {
            // This card is having an attached photo.
            // Picture will be rendered at height specified in its card properties
            // ----- Log -----
            log = String.format("Card Not TextOnly, from card properties");
            Log.d(tag, log);

            prepareImage();


            if (cardProperties.isPortrait()) {

                switchToPortrait();
                // ----- Log -----
                log = String.format("Card converted to portrait from card properties");
                Log.d(tag, log);
            } else {
                // News card is having simple layout.
                // Final image height of simple card properties is used.
                // ----- Log Start -----
                int info = cardProperties.getImageHeight();
                log = String.format("Card is simple, from card properties. FinalImageHeight=%s", info);
                Log.d(tag, log);
                // ----- Log End -----
                setImageHeight(image, cardProperties.getImageHeight());
            }
        }
        // ---------------- Application of properties calculated earlier - end -------------------
    }

    /**
     * This method applies height to image
     * and summary (if news card is full sized).
     *
     * It also switches card type to Portrait
     * mode if larger image height is detected
     */
    private void applyImageSize() {

        // After setting news title and summary text
        // we will get full height of both text views
        this.titleHeight = titleText.getHeight();
        this.summaryHeight = summaryText.getHeight();

        // The name is in constant style, yet the value is worked out per card from heights
        // captured at pre-draw.
        int PHOTO_AVAILABLE_HEIGHT = cardHeight
                - bottomBarHeight;

        // An image as tall as the card minus the bottom bar leaves no room for text, so the card
        // turns portrait and the text is drawn over the image.
        if (imageHeight >= PHOTO_AVAILABLE_HEIGHT) {
            // News card can't fit photo and text
            // Layout type is changed to portrait
            switchToPortrait();
            this.layoutDone = true;
            getCVProperties().setLayoutDone(layoutDone);
            return;
        }

        Post post = getPelnetoPost();
        String tag = String.format("NCV - %s", post.getPostId());
        String log;
        // ----------- Log Start ------------
        Log.d(tag, "Separator ---------------------------------------------------------------------------- Separator");
        Log.d(tag, String.format("URLHash=%s, Title: %s", post.getPostId(), post.getTitle()));
        Log.d(tag, String.format("CardWidth=%s, CardHeight=%s", cardWidth, cardHeight));
        Log.d(tag, String.format("ImageWidth=%s, ImageHeight=%s, ImageMinHeight=%s", imageWidth, imageHeight, minImageHeight));
        Log.d(tag, String.format("TitleLineHeight=%s, TitleHeight=%s", titleLineHeight, titleHeight));
        Log.d(tag, String.format("SummaryLineHeight=%s, SummaryHeight=%s", summaryLineHeight, summaryHeight));
        Log.d(tag, String.format("BBHeight=%s", bottomBarHeight));
        // ----------- Log End ------------

        // Total vertical margin or space that is used by Title and summary views
        // except ImageView in the news card
        GridLayout.LayoutParams titleParams = (GridLayout.LayoutParams) titleText.getLayoutParams();
        int titleMargin = titleParams.topMargin + titleParams.bottomMargin;
        GridLayout.LayoutParams summParams = (GridLayout.LayoutParams) summaryText.getLayoutParams();
        int summaryMargin = summParams.topMargin + summParams.bottomMargin;
        int totalMargin = titleMargin + summaryMargin;

        // ---------- Log Start ------------
        Log.d(tag, String.format("TitleMargin=%s, SummaryMargin=%s, TotalMargin=%s", titleMargin, summaryMargin, totalMargin));
        // ---------- Log End ------------

        // No buffer space between image and summary is removed.
        // ---------- Log Start ------------
        Log.d(tag, String.format("Extra Buffer Space Removed = %s", 0));
        // ---------- Log End ------------

        // Final News card layout adjustment will be done here.
        // If image height is too big for current layout, then title / summary
        // font-size or number of summary lines will be reduced and the image
        // height limited so that title and text are readable in News card.
        int spaceForPhoto = cardHeight - titleHeight - summaryHeight - bottomBarHeight - totalMargin - 0;
        // Compares against the room left when title and full summary are both shown at their
        // measured heights.
        boolean arImageTooLarge = imageHeight > spaceForPhoto;

        // English language news card can also shrink
        // title / summary text font size.
        String language = post.getLanguage();
        boolean englishNews = Language.ENGLISH.getCode().equalsIgnoreCase(language);
        if (arImageTooLarge) {
            // Space left for the summary when the image is held at its minimum height. Example:
            // card 1200, minimum 400, title 150, bottom bar 100, margins 50 gives 500.
            int spaceForSummary = cardHeight - minImageHeight - titleHeight - bottomBarHeight - totalMargin - 0;
            // News card can't fit its image in the card
            // when full-summary is visible
            // -------------- Log Start ----------------
            log = String.format("ARImageHeight=%s > SpaceForPicture=%s", imageHeight, spaceForPhoto);
            Log.d(tag, log);
            log = String.format("SpaceForSummary=%s, PhotoMaxHeight=%s", spaceForSummary, minImageHeight);
            Log.d(tag, log);
            log = String.format("AR image height larger than available picture size when full summary visible");
            Log.d(tag, log);
            // -------------- Log End ----------------
            if (summaryHeight <= spaceForSummary) {
                // ----------------- Log Start-----------------------
                log = String.format("SummaryHeight=%s <= SpaceForSummary=%s", summaryHeight, spaceForSummary);
                Log.d(tag, log);
                log = String.format("Full summary fits when we use least allowed height for image");
                Log.d(tag, log);
                // ----------------- Log End-----------------------
                int spareHeight = (spaceForSummary - summaryHeight);
                // The image is clamped between minImageHeight and minImageHeight plus the spare
                // room. Example: minimum 400, spare 80, scaled height 900 gives 480; a scaled
                // height of 300 is raised to 400.
                imageHeight = Math.max(imageHeight, minImageHeight);
                int lim = minImageHeight + spareHeight;
                imageHeight = Math.min(imageHeight, lim);
                setImageHeight(image, imageHeight);
            } else {
                // ----------------- Log Start-----------------------
                log = String.format("Full summary won't fit even when we use least allowed height for image");
                Log.d(tag, log);
                // ----------------- Log End-----------------------
                if (englishNews) {
                    // English News card is having extra option of shrinking font-size of title / summary
                    log = String.format("Reducing title font-size");
                    Log.d(tag, log);
                    // Following statement changes size of
                    // News title / summary even before full layout pass.
                    shrinkTitleText();
                    titleLineHeight = titleText.getLineHeight();
                    titleHeight = measureTextHeight(titleText);
                    // Recomputed with the shrunk title height; the image is still assumed to sit
                    // at its minimum height.
                    spaceForSummary = cardHeight - minImageHeight - titleHeight - bottomBarHeight - totalMargin + 0;
                    // ----------------- Log Start -----------------
                    log = String.format("New TitleLineHeight=%s, TitleHeight=%s", titleLineHeight, titleHeight);
                    Log.d(tag, log);
                    log = String.format("New SpaceForSummary=%s, PhotoMaxHeight=%s", spaceForSummary, minImageHeight);
                    Log.d(tag, log);
                    // ----------------- Log end -----------------
                    if (summaryHeight > spaceForSummary) {
                        // --------------- Log Start ----------------
                        log = String.format("Reducing summary font-size also");
                        Log.d(tag, log);
                        // --------------- Log End ----------------
                        shrinkSummaryText();
                        summaryLineHeight = summaryText.getLineHeight();
                        summaryHeight = measureTextHeight(summaryText);
                        // ------------ Log Start -----------
                        log = String.format("New SummaryLineHeight=%s, SummaryHeight=%s", summaryLineHeight, summaryHeight);
                        Log.d(tag, log);
                        // ------------ Log End -----------
                    }
                    if (summaryHeight <= spaceForSummary) {
                        // --------------- Log Start ----------------
                        log = String.format("After shrinking, Full summary fits when we use least allowed height for image");
                        Log.d(tag, log);
                        // --------------- Log End ----------------
                        int spareHeight = (spaceForSummary - summaryHeight);
                        imageHeight = Math.max(imageHeight, minImageHeight);
                        int lim = minImageHeight + spareHeight;
                        imageHeight = Math.min(imageHeight, lim);
                        setImageHeight(image, imageHeight);

                        // Final image height has been decided
                        // for this News card layout
                        this.layoutDone = true;
                        getCVProperties().setLayoutDone(layoutDone);
                        // --------------- Log Start ----------------
                        log = String.format("FinalImageHeight=%s", imageHeight);
                        Log.d(tag, log);
                        // --------------- Log End ----------------
                        return;
                    }
                    // --------------- Log Start ----------------
                    log = String.format("After Shrinking, Full summary won't fit even when we use least allowed height for image");
                    Log.d(tag, log);
                    // --------------- Log End ----------------

                }

                // Either shrunk summary won't fit within this limit.
                // Or this news card can't be reduced in font-size.
                // Only some summary lines will be visible to user.
                int summaryLines = (spaceForSummary / summaryLineHeight);
                summaryText.setMaxLines(summaryLines);
                getCVProperties().setSummaryMaxLines(summaryLines);
                // The pixels left under the last whole summary line go to the image, so the card
                // height is used up without showing a partial line.
                int spareHeight = (spaceForSummary - summaryLineHeight * summaryLines);
                imageHeight = Math.max(imageHeight, minImageHeight);
                int lim = minImageHeight + spareHeight;
                imageHeight = Math.min(imageHeight, lim);
                setImageHeight(image, imageHeight);
                // ----------- Log Start -----------
                log = String.format("FinalImageHeight=%s, SummaryMaxLines=%s", imageHeight, summaryLines);
                Log.d(tag, log);
                // ----------- Log End -----------
            }
        } else {
            // Full height picture fits well within this card
            // together with the full text.
            // ----------- Log Start -----------
            log = String.format("Full AR Image fits with full summary visible");
            Log.d(tag, log);
            // ----------- Log End -----------
            setImageHeight(image, imageHeight);
            // Only this branch stores the height directly here; the other branches store it
            // through setImageHeight.
            getCVProperties().setImageHeight(imageHeight);
        }

        // Final image height has been decided
        // for this News card layout
        this.layoutDone = true;
        getCVProperties().setLayoutDone(layoutDone);
    }

    // --------- Click Listener Method ----------------------

    @Override
    public void onClick(View view) {

        // Without a handler every click is ignored.
        if (getFeedActionsHandler() == null) {
            // Can't proceed forward
            // if click handler is null
            return;
        }

        switch (view.getId()) {

            case R.id.card_360_wrapper:
                getFeedActionsHandler().onCard360Click(getPelnetoPost(), getPosition());

                break;
            case R.id.list_card_metadata:
                getFeedActionsHandler().onMetadataClick(getPelnetoPost(), getPosition());

                break;
            case R.id.news_card_topic_tag:
                getFeedActionsHandler().onTopicClick(getPelnetoPost(), topic, getPosition());
                break;
            case R.id.news_card_image:
                getFeedActionsHandler().onImageClick(getPelnetoPost(), getPosition());

                break;
            case R.id.news_card_summary:
                getFeedActionsHandler().onSummaryClick(getPelnetoPost(), getPosition());

                break;
            case R.id.news_card_title:
                getFeedActionsHandler().onTitleClick(getPelnetoPost(), getPosition());

                break;

            case R.id.card_share_wrapper:
                getFeedActionsHandler().onShareClick(getPelnetoPost(), getPosition());

                break;
            case R.id.likesWrapper:
                getFeedActionsHandler().onLikeClick(getPelnetoPost(), getPosition());
                // Likes are bound again right after the handler, so the counts and icons show the
                // new state.
                bindLikes(getPelnetoPost());
                break;
            case R.id.unLikesWrapper:
                getFeedActionsHandler().onUnlikeClick(getPelnetoPost(), getPosition());
                bindLikes(getPelnetoPost());
                break;
            // Any other view, including the card container, counts as a click on the card.
            default:
                getFeedActionsHandler().onCardClick(getPelnetoPost(), getPosition());

                break;
        }
    }

    // ----------- Private Bind Methods ---------------------
    /**
     * This method loads the news image into the ImageView.
     */
    private void bindImage(Post post) {
        List<MediaItem> mediaList = post.getItems();
        if (ListUtils.isEmpty(mediaList)) {
            return;
        }
        MediaItem mediaItem = mediaList.get(0);
        String url = mediaItem.getScaledUrl();
        if (url == null) {
            return;
        }
        GlideApi.getRequestManager(image.getContext()).load(url).into(image);
        GlideApi.getRequestManager(portraitImage.getContext()).load(url).into(portraitImage);
    }

    private void bindLikes(Post post) {
        String postId = post.getPostId();
        Post story = StoryRepository.getInstance().getStory(postId);
        // A post with no stored story shows the like control with a hidden zero count.
        if (story == null) {
            likesWrapper.setVisibility(View.VISIBLE);
            unLikesWrapper.setVisibility(View.GONE);
            likesCountText.setVisibility(View.INVISIBLE);
            likesCountText.setText(0 + "");
            return;
        }
        StoryStore store = StoryStore.forLanguage(story.getLanguage(), null);
        // An unliked post shows only the unlike control with its count; the like control is
        // hidden.
        if (store.isUnliked(postId)) {
            likesWrapper.setVisibility(View.GONE);
            unLikesWrapper.setVisibility(View.VISIBLE);
            unLikesCountText.setText(AppUtils.formatCount(story.getCount(), 0));
        } else {

            likesWrapper.setVisibility(View.VISIBLE);
            unLikesWrapper.setVisibility(View.GONE);
            // A zero count keeps its space but is not shown, so the row does not shift when the
            // count changes.
            if (story.getCount() > 0) {
                likesCountText.setVisibility(View.VISIBLE);
            } else {
                likesCountText.setVisibility(View.INVISIBLE);
            }

            likesCountText.setText(AppUtils.formatCount(story.getCount(), 0));
        }
    }

    private void bindMetadata(Post post) {

        long timeMillis = post.getPublishTime();
        String relativeTime = TimeUtils2.formatRelativeTime(timeMillis, getContext());

        // Metadata / line containing source and time text
        // is composed of word source, a bullet char followed by time
        FeedSource source = post.getSource();
        String sourceName = "";
        if (source != null) {
            sourceName = source.getName();
            // A null source name is shown as empty rather than calling toUpperCase on null.
            sourceName = sourceName == null ? "" : sourceName;
            sourceName = sourceName.toUpperCase();
        }
        // Without a hidden card the time is left out, so the metadata ends in the bullet.
        String metadata = String.format("%s  %s ", sourceName, "\u00b7");
        if (isHidden()) {
            // Hidden Cards also display the relative time
            metadata = String.format("%s %s %s ",
                    sourceName,
                    "\u00b7",
                    relativeTime);
        }
        metadataText.setText(metadata);
        bindTopicTag(post);
    }

    private void bindSummary(Post post) {

        summaryText.setTypeface(post.getLanguage());

        String formattedText = post.getSummaryHtml();
        // A formatted summary takes priority; only a blank one falls back to the plain summary.
        if (StringUtils.isNotBlank(formattedText)) {
            Spanned html = Html.fromHtml(formattedText);
            summaryText.setText(html);
        } else {
            // Plain summary text is used
            // when no formatted summary exists.
            summaryText.setText(post.getSummary());
        }
    }

    private void bindTitle(Post post) {

        titleText.setTypeface(post.getLanguage());
        titleText.setText(post.getTitle());
    }

    // --------------- Theme Methods --------------------------

    public void applyTheme(boolean nightMode) {

        int screenBgColor;
        int likeIconColor;
        int metadataTextColor;
        int summaryTextColor;
        int titleTextColor;
        int mutedColor;

        if (nightMode) {
            screenBgColor = ContextCompat.getColor(getContext(), R.color.night_webview_color);
            likeIconColor = ContextCompat.getColor(getContext(), R.color.bottom_btn_color_dark);
            titleTextColor = ContextCompat.getColor(getContext(), R.color.card_text_color_dark);
            summaryTextColor = ContextCompat.getColor(getContext(), R.color.card_summary_dark);
            metadataTextColor = ContextCompat.getColor(getContext(), R.color.card_metadata_color_dark);
            mutedColor = likeIconColor;
        } else {
            screenBgColor = ContextCompat.getColor(getContext(), R.color.White);
            likeIconColor = ContextCompat.getColor(getContext(), R.color.bottom_btn_color_light);
            titleTextColor = ContextCompat.getColor(getContext(), R.color.card_text_color_light);
            summaryTextColor = ContextCompat.getColor(getContext(), R.color.card_summary_light);
            mutedColor = ContextCompat.getColor(getContext(), R.color.primaryColor);
            metadataTextColor = ContextCompat.getColor(getContext(), R.color.card_metadata_color_light);
        }
        metadataText.setTextColor(metadataTextColor);
        titleText.setTextColor(titleTextColor);
        likesCountText.setTextColor(likeIconColor);
        unLikesCountText.setTextColor(likeIconColor);
        summaryText.setTextColor(summaryTextColor);

        // SRC_ATOP tints only the icon's own drawn pixels with the solid colour.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(mutedColor, PorterDuff.Mode.SRC_ATOP);

        card360Icon.setColorFilter(filter);

        filter = new PorterDuffColorFilter(likeIconColor, PorterDuff.Mode.SRC_ATOP);

        likesIcon.setColorFilter(filter);
        unLikesIcon.setColorFilter(filter);
        overflowIcon.setColorFilter(filter);
        shareIcon.setColorFilter(filter);
        cardContainer.setBackgroundColor(screenBgColor);
    }

    // ------------ Init View -------------------

    private void initView(Context context, AttributeSet attrs, int defStyle) {

        // News card layout file is attached as a view
        // to this instance of news card view.
        baseView = (FeedCardView) LinearLayout.inflate(context,
                R.layout.news_card_view, this);
        findViews();
    }

    // ------------- Bind Implementation --------------------

    @Override
    public void bindPost(Post post, int position) {

        // baseView is null only when inflation returned nothing, in which case there are no views
        // to bind.
        if (baseView == null) {
            // News card not inflated into view.
            return;
        }

        if (post == null) {
            // News post is unavailable to be bound to news card.
            return;
        }

        resetState();
        // News card view is setup with
        // latest position and post.
        setPosition(position);
        setPelnetoPost(post);

        // Hooking different click listener
        // to all views of this News card.
        setClickListeners();
        // News card is visible to user in light
        // or dark mode as set by user settings.
        applyTheme(isNightMode());

        // Card is setup in proper
        // layout type and other attributes
        applyCardProperties();

        // Views are populated with data from Post instance.
        bindMetadata(post);
        bindTitle(post);
        bindSummary(post);
        setCard360Visibility(post);
        bindImage(post);
        bindLikes(post);


        // layout size is measured once the card is about to be drawn
        schedulePreDraw();
    }

    private void computeImageHeight(int imageWidth, int imageHeight) {
        // Image height in this News card is scaled
        // from the image aspect ratio to the image view width.
        if (imageWidth != 0 && imageHeight != 0) {
            // Scales the source aspect ratio to the view width held in the field, not the
            // parameter. Example: field width 1000, source 800x600 gives 1000 * 0.75 = 750. When
            // either argument is zero the previous field value is kept unchanged.
            this.imageHeight = (int) (this.imageWidth * ((float) imageHeight / imageWidth));
        }
    }
    private void setImageHeight(ImageView image,int imageHeight){
        image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,imageHeight));
        // Stores the field imageHeight, not the parameter, so card properties only match the
        // applied height when the caller has already copied the value into the field, as the
        // portrait path does.
        getCVProperties().setImageHeight(this.imageHeight);
    }
    //Show 360 button when available
    private void setCard360Visibility(Post post) {

        // The 360 control is shown only for a post with a 360 view.
        if (post.has360View()) {
            card360Wrapper.setVisibility(VISIBLE);
        } else {
            card360Wrapper.setVisibility(GONE);
        }
    }
    // --------------- Private Implementation ----------------
    /**
     * This method is used to measure height of
     * title or summary text at the current view width.
     * The view is measured with its width as upper limit and
     * no height restriction. Subsequently, value returned by
     * {@link TextView#getMeasuredHeight()} is reported as final height.
     *
     * @param textView Title or summary view instance
     * @return Measured height of title or summary view
     */
    private int measureTextHeight(TextView textView) {

        int result = 0;
        if (textView == null) {
            return result;
        }

        // Title/summary width is supplied as the maximum width.
        int spec = MeasureSpec.makeMeasureSpec(textView.getWidth(), MeasureSpec.AT_MOST);
        // This measure happens outside the normal layout pass; the view keeps its old laid out
        // size until the next layout.
        textView.measure(spec, MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        result = textView.getMeasuredHeight();
        return result;
    }

    private void bindTopicTag(Post post) {
        List<FeedSource> topics = post.getTopics();
        if (ListUtils.isEmpty(topics)) {
            topic = null;
            topicTagText.setVisibility(GONE);
            return;
        }
        // The first topic is kept for the topic click.
        topic = topics.get(0);
        topicTagText.setTypeface(topic.getLanguage());
        topicTagText.setText(topic.getName());
        topicTagText.setVisibility(VISIBLE);
    }
    private void prepareImage(){
    }
}
