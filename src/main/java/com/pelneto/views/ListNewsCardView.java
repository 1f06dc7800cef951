/*
 * Shows one feed post as a list card with a title, a category and source line, a thumbnail, and
 * like, unlike, 360 and share controls. bindPost drives a bind: it clears per-bind flags, applies
 * the theme, restores any saved image size from CardProperties, binds the text, starts a Glide
 * load over a colour placeholder, and sets the like state. For unsaved cards, a pre-draw listener
 * reads the laid-out width of the image wrapper and sizes the image from the first photo item's
 * aspect ratio, capped at the view's maximum height. The measured width, height and applied flag
 * go back into CardProperties, so a later bind of a saved card sets the height without waiting for
 * layout.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.CardProperties;
import com.pelneto.cards.StoryRepository;
import com.pelneto.feed.StoryStore;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.FeedSource;
import com.pelneto.data.LinkType;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.images.GlideApi;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.model.ui.ViewBitmapHelper;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.MediaUtils;

import java.util.List;

public class ListNewsCardView extends FeedCardView implements View.OnClickListener {

    private FeedCardView root;
    private LinearLayout contentWrapper;
    private LinearLayout unLikesWrapper;
    private LinearLayout likesWrapper;
    private TextView unLikesCountView;
    private TextView likesCountView;
    private CustomTextView titleView;
    private CustomTextView metadataView;
    private LinearLayout imageWrapper;
    private ARImageView cardImage;
    private View divider;
    private LinearLayout card360Wrapper;
    private LinearLayout cardShareWrapper;
    private ImageView likesIcon;
    private ImageView card360Icon;
    private ImageView shareIcon;
    private ImageView overflowIcon;
    /**
     * Bitmap held until the image size is known; applyPendingBitmap draws it scaled to that size
     * and then clears it.
     */
    private Bitmap pendingBitmap;
    private int imageWidth;
    private int imageHeight;
    /**
     * Fallback media size that initStyle reads only when useSavedSize is true and the first item
     * reports a zero width or height.
     */
    private int savedWidth;
    private int savedHeight;
    // Request state
    private boolean hasNoImage;
    private boolean useSavedSize;
    /**
     * Set by applyHeight; once true, the pre-draw listener removes itself on its next pass.
     */
    private boolean heightApplied;


    /**
     * Inflation must happen here, because bindPost returns without binding anything while root is
     * null.
     */
    public ListNewsCardView(Context context) {
        super(context);
        inflateLayout(context, null, 0);
    }

    private void applyPendingBitmap() {
        if (pendingBitmap == null) {

            return;
        }

        // The matrix targets 4 px less than the measured size in each dimension, so a 400x225 slot
        // scales the bitmap to 396x221.
        Matrix matrix = FeedCardView.createBitmapScaleMatrix(pendingBitmap, imageWidth - 4, imageHeight - 4);
        cardImage.setImageMatrix(matrix);
        // MATRIX scale type is needed, or the view ignores the matrix set just above.
        cardImage.setScaleType(ImageView.ScaleType.MATRIX);
        ViewBitmapHelper.setImageBitmap(cardImage, getContext(), pendingBitmap);
        // Cleared so that later pre-draw passes do not redraw the same bitmap.
        pendingBitmap = null;
    }

    /**
     * Decides whether the post's first media item is a photo whose size can drive the image
     * height, and sets hasNoImage when the post is missing, has no items, or its first item is not
     * a photo.
     */
    private void initStyle() {

        Post post = this.getPelnetoPost();

        if (post == null) {
            hasNoImage = true;

            return;
        }

        List<MediaItem> itemList = post.getItems();

        if (ListUtils.isEmpty(itemList)) {
            hasNoImage = true;

            return;
        }

        // get first item
        MediaItem item = itemList.get(0);
        String type = item.getType();

        // compare with photo type
        String photoType = MediaUtils.formatNameFromCode(LinkType.PHOTO.getCode());
        // The case-insensitive match is against the display name derived from the PHOTO link code.
        if (!type.equalsIgnoreCase(photoType)) {
            hasNoImage = true;

            return;
        }

        int w = item.getWidth();
        int h = item.getHeight();

        // if no size, check for saved
        if (w == 0 || h == 0) {

            // The assignments inside the condition replace the item's zero size with the saved
            // size, but only when useSavedSize is on and both saved values are nonzero. Otherwise
            // the height is computed as a square: with imageWidth 600 and a max height of 400, it
            // becomes 400. heightApplied is then reset to false, and hasNoImage makes the listener
            // remove itself on the next pass.
            if (!useSavedSize || (w = savedWidth) == 0 || (h = savedHeight) == 0) {
                hasNoImage = true;
                computeImageHeight(imageWidth, imageWidth);
                applyHeight();
                heightApplied = false;
                getCVProperties().setHeightApplied(heightApplied);

                return;
            }
        }

        // Worked case: a 1200x800 item in a 600 px wide slot gives a ratio of 0.667 and a height
        // of 400.
        computeImageHeight(w, h);
        applyHeight();
    }

    private void bindClickListeners() {
        contentWrapper.setOnClickListener(this);
        imageWrapper.setOnClickListener(this);
        card360Wrapper.setOnClickListener(this);
        cardShareWrapper.setOnClickListener(this);
        likesWrapper.setOnClickListener(this);
        unLikesWrapper.setOnClickListener(this);
    }

    /**
     * Fresh LinearLayout params replace the view's previous ones, keeping the width at
     * MATCH_PARENT; the height is also recorded in CardProperties for later restores.
     */
    private void setImageViewHeight(int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        cardImage.setLayoutParams(layoutParams);
        cardImage.setHeightOverride(height);
        getCVProperties().setImageHeight(height);
    }

    /**
     * Saved cards skip the listener, since restoreCardProperties has already set their height.
     */
    private void registerPreDrawListener() {
        // if saved, no need to register
        CardProperties cardProperties = getCVProperties();
        boolean isSaved;
        if (cardProperties != null && cardProperties.isSaved()) {
            isSaved = true;
        } else {
            isSaved = false;
        }

        if (isSaved) {

            return;
        }

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets each frame draw. The listener only unregisters itself once
                // there is no image or a height is applied, so it keeps trying on every frame
                // until then.
                if (hasNoImage || heightApplied) {
                    // no image or already applied, skip
                    getViewTreeObserver().removeOnPreDrawListener(this);

                    return true;
                }

                // The width must be read before initStyle, because computeImageHeight scales by
                // imageWidth.
                measureWidth();

                initStyle();

                // The pending bitmap is drawn only on the saved-size path, and only after a height
                // was applied.
                if (useSavedSize) {
                    if (heightApplied) {// initStyle succeeded
                        applyPendingBitmap();
                    }
                }

                return true;
            }
        });
    }

    /**
     * Uses the wrapper's laid-out width, which is known only after layout, hence the call from
     * onPreDraw.
     */
    private void measureWidth() {
        imageWidth = imageWrapper.getWidth();
        getCVProperties().setImageWidth(imageWidth);
    }

    private void bindViews() {
        contentWrapper = (LinearLayout) findViewById(R.id.list_card_content_wrapper);
        likesWrapper = (LinearLayout) findViewById(R.id.likesWrapper);
        unLikesWrapper = (LinearLayout) findViewById(R.id.unLikesWrapper);
        cardShareWrapper = (LinearLayout) findViewById(R.id.card_share_wrapper);
        likesCountView = (TextView) findViewById(R.id.likes_count);
        unLikesCountView = (TextView) findViewById(R.id.unLikes_count);
        titleView = (CustomTextView) findViewById(R.id.list_card_title);
        metadataView = (CustomTextView) findViewById(R.id.list_card_metadata);
        imageWrapper = (LinearLayout) findViewById(R.id.list_card_image_wrapper);
        cardImage = (ARImageView) findViewById(R.id.list_card_image);
        divider = findViewById(R.id.list_card_divider);
        card360Wrapper = (LinearLayout) findViewById(R.id.card_360_wrapper);
        likesIcon = (ImageView) findViewById(R.id.likesImage);
        card360Icon = (ImageView) findViewById(R.id.card_360_icon);
        shareIcon = (ImageView) findViewById(R.id.share_icon);
        overflowIcon = (ImageView) findViewById(R.id.list_card_overflow);
    }

    /**
     * For saved cards, takes the stored width and height and sizes the image at once; the post
     * must already be set, because the log tag reads its id.
     */
    private void restoreCardProperties() {
        CardProperties cardProperties = this.getCVProperties();
        boolean isSaved;
        if (cardProperties != null && cardProperties.isSaved()) {
            isSaved = true;
        } else {
            isSaved = false;
        }

        if (isSaved) {
            String tag = String.format("LPCV - %s", getPelnetoPost().getPostId());
            String message = String.format("Setting card types from card properties");
            Log.d(tag, message);

            imageWidth = this.getCVProperties().getImageWidth();
            imageHeight = this.getCVProperties().getImageHeight();

            setImageViewHeight(imageHeight);
        }
    }

    /**
     * Picks the dark or light resource set, then tints the four icons with one filter that uses
     * SRC_ATOP, so the icon shapes keep their alpha.
     */
    private void applyTheme() {
        boolean nightMode = this.isNightMode();
        int itemBg, titleTextColor, summaryTextColor, divColor, iconColor;

        if (nightMode) {
            itemBg = R.color.recycle_bg_dark;
            titleTextColor = R.color.card_text_color_dark;
            summaryTextColor = R.color.card_text_color_dark;
            divColor = R.color.list_divider_dark;
            iconColor = R.color.bottom_btn_color_dark;
        } else {
            itemBg = R.color.recycle_bg_light;
            titleTextColor = R.color.card_text_color_light;
            summaryTextColor = R.color.card_text_color_light;
            divColor = R.color.list_divider_light;
            iconColor = R.color.bottom_btn_color_light;
        }

        root.setBackgroundColor(ContextCompat.getColor(getContext(), itemBg));
        titleView.setTextColor(ContextCompat.getColor(getContext(), titleTextColor));
        metadataView.setTextColor(ContextCompat.getColor(getContext(), summaryTextColor));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), divColor));
        likesCountView.setTextColor(ContextCompat.getColor(getContext(), iconColor));

        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(getContext(), iconColor),
                PorterDuff.Mode.SRC_ATOP);
        likesIcon.setColorFilter(filter);
        card360Icon.setColorFilter(filter);
        shareIcon.setColorFilter(filter);
        overflowIcon.setColorFilter(filter);
    }

    /**
     * The flag is mirrored into CardProperties so that a saved card remembers that its height was
     * applied.
     */
    private void applyHeight() {
        setImageViewHeight(imageHeight);
        heightApplied = true;
        getCVProperties().setHeightApplied(heightApplied);
    }

    /**
     * Views are reused across posts, so a stale heightApplied or hasNoImage from the previous post
     * would make the new listener skip sizing.
     */
    private void resetState() {
        hasNoImage = false;
        useSavedSize = false;
        heightApplied = false;
        savedWidth = 0;
        savedHeight = 0;
        pendingBitmap = null;
    }

    /**
     * Forwards each wrapper click to the actions handler with the post and its position, and does
     * nothing when no handler is set.
     */
    @Override
    public void onClick(View view) {
        if (getFeedActionsHandler() == null) {

            return;
        }

        switch (view.getId()) {
            case R.id.card_360_wrapper: {
                getFeedActionsHandler().onCard360Click(getPelnetoPost(), getPosition());
            }
            break;
            case R.id.list_card_content_wrapper: {
                getFeedActionsHandler().onContentClick(getPelnetoPost(), getPosition());
            }
            break;
            case R.id.list_card_image_wrapper: {
                getFeedActionsHandler().onImageClick(getPelnetoPost(), getPosition());
            }
            break;
            case R.id.card_share_wrapper: {
                getFeedActionsHandler().onShareClick(getPelnetoPost(), getPosition());
            }
            break;
            case R.id.likesWrapper: {
                getFeedActionsHandler().onLikeClick(getPelnetoPost(), getPosition());
                // Rebinding after the handler call flips between the like and unlike wrappers
                // according to the store's updated state.
                bindLikeState(getPelnetoPost());
            }
            break;
            case R.id.unLikesWrapper: {
                getFeedActionsHandler().onUnlikeClick(getPelnetoPost(), getPosition());
                bindLikeState(getPelnetoPost());
            }
            break;
        }
    }

    private void inflateLayout(Context context, AttributeSet attrs, int defStyle) {
        // Inflating with this view as the parent attaches the layout to it, so the returned root
        // is this card itself.
        root = (FeedCardView) LinearLayout.inflate(context, R.layout.list_news_card_view, this);
        bindViews();
    }

    /**
     * Loads the first item's large URL; when there are no items or the URL is null, it falls back
     * to the thumb's parent image.
     */
    private void loadThumbnail(Post post) {
        List<MediaItem> itemList = post.getItems();

        if (ListUtils.isEmpty(itemList)) {
            loadImageWithPlaceholder(post);

            return;
        }

        // we have image
        String url = itemList.get(0).getLargeUrl();

        if (url == null) {
            loadImageWithPlaceholder(post);

            return;
        }

        // position 0 takes the placeholder colour of position 5
        int position = this.getPosition() == 0 ? 5 : this.getPosition();
        String imgHex = ColorPalette.colorHexForPosition(position);
        int bgColor = Color.parseColor(imgHex);
        final ColorDrawable placeholder = new ColorDrawable(bgColor);
        // The palette colour fills the slot until Glide replaces it with the loaded image.
        cardImage.setImageDrawable(placeholder);
        GlideApi.getRequestManager(cardImage.getContext())
                .load(url)
                .into(cardImage);
    }

    /**
     * Reads the cached story for its like count and language. If the post is not cached, the
     * wrappers keep whatever visibility they had.
     */
    private void bindLikeState(Post viewPost) {
        Post cached = StoryRepository.getInstance().getStoryById(viewPost.getPostId());
        if (cached == null) {
            return;
        }

        StoryStore storyStore = StoryStore.getInstance(cached.getLanguage(), null);
        boolean alreadyLiked = storyStore.isLiked(viewPost.getPostId());

        if (alreadyLiked) {
            likesWrapper.setVisibility(View.GONE);
            unLikesWrapper.setVisibility(View.VISIBLE);
            unLikesCountView.setText(AppUtils.formatCount(cached.getCount(), 0));

            return;
        }

        likesWrapper.setVisibility(View.VISIBLE);
        unLikesWrapper.setVisibility(View.GONE);

        // INVISIBLE rather than GONE hides a zero or negative count while keeping its space in the
        // row.
        if (cached.getCount() <= 0) {
            likesCountView.setVisibility(View.INVISIBLE);
        } else {
            likesCountView.setVisibility(View.VISIBLE);
        }

        likesCountView.setText(AppUtils.formatCount(cached.getCount(), 0));
    }

    /**
     * Builds a label such as "SPORT · Daily  · ", with the thumb's icon string uppercased as the
     * category and the source's icon string after it. A missing thumb icon leaves the category
     * empty.
     */
    private void bindMetadata(Post post) {
        FeedSource metaSource = post.getSource();
        String sourceName = "";

        if (metaSource != null) {
            sourceName = metaSource.getIcon();
        }

        FeedSource subject = post.getThumb();
        String category = "";

        if (subject != null) {
            category = subject.getIcon() == null ? "" : subject.getIcon().toUpperCase();
        }

        String label = String.format("%s %s %s  %s ",
                category, "\u00b7", sourceName, "\u00b7");
        metadataView.setText(label);
    }

    private void bindTitle(Post post) {
        // The typeface is chosen from the post's language, and the title text comes from
        // getCategory.
        titleView.setTypeface(post.getLanguage());
        titleView.setText(post.getCategory());
    }

    /**
     * The order matters: state is reset first, and the post is set before restoreCardProperties
     * and the listener read it. Nothing is bound if the layout was not inflated or the post is
     * null.
     */
    @Override
    public void bindPost(Post post, int position) {
        if (root == null) {
            return;
        }

        if (post == null) {
            return;
        }

        resetState();
        setPelnetoPost(post);
        setPosition(position);
        bindClickListeners();
        applyTheme();
        restoreCardProperties();
        bindTitle(post);
        bindMetadata(post);
        loadThumbnail(post);
        registerPreDrawListener();
        bindLikeState(post);
    }

    /**
     * A zero dimension leaves imageHeight unchanged; the cast to int truncates, so 337.8 becomes
     * 337.
     */
    private void computeImageHeight(int mediaWidth, int mediaHeight) {
        if (mediaWidth == 0 || mediaHeight == 0) {

            return;
        }

        float ratio = (float) mediaHeight / (float) mediaWidth;
        int computed = (int) (imageWidth * ratio);
        int maxAllowed = cardImage.getMaxHeight();
        imageHeight = Math.min(maxAllowed, computed);
    }

    /**
     * Shows the palette colour immediately. When the thumb's parent has a scaled URL, the same
     * drawable is Glide's placeholder and error image, so a failed load still leaves the colour.
     */
    private void loadImageWithPlaceholder(Post post) {
        FeedSource feedSource = post.getThumb();
        String url = "";

        if (feedSource != null && feedSource.getParent() != null) {
            url = feedSource.getParent().getScaledUrl();
        }

        // position 0 takes the placeholder colour of position 5
        int position = this.getPosition() == 0 ? 5 : this.getPosition();
        String imgHex = ColorPalette.colorHexForPosition(position);
        int bgColor = Color.parseColor(imgHex);
        final ColorDrawable placeholder = new ColorDrawable(bgColor);
        cardImage.setImageDrawable(placeholder);

        if (!TextUtils.isEmpty(url)) {
            GlideApi.getRequestManager(cardImage.getContext())
                    .load(url)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(placeholder)
                            .error(placeholder))
                    .into(cardImage);
        }
    }
}
