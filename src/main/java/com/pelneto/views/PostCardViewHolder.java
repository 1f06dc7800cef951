/*
 * Holds one row of a top stories or top videos list and binds a Post into it. layoutType decides
 * the image rules: the top-videos type gets a small square thumbnail and a play icon, while other
 * types show a large hero image at bind position 0 and a fixed-size rounded thumbnail beside the
 * title at later positions. bind sets title and source text, loads the image, then rewrites text
 * styles, padding and ConstraintLayout constraints for the hero or row shape, so a reused holder
 * is reset whichever shape it had before. Images go through Glide into a custom Target whose size
 * comes from the imageWidth and imageHeight fields that bindImage sets just before loading, and
 * preloadImages repeats the same size rules to warm Glide's cache. Taps on the image or title
 * report the post with the position field, which only setPosition changes.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.CharacterDrawable;
import com.pelneto.adapters.TopicFeedAdapter;
import com.pelneto.cards.CardProperties;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.CardType;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.FeedSource;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.images.CropResizeTransform;
import com.pelneto.images.GlideApi;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.web.handlers.FeedActionsHandler;

import java.util.List;

public class PostCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Replaced by the constructor argument and never changed afterwards; it picks the image rules
     * in bindImage and preloadImages and the play icon's visibility.
     */
    int layoutType = TopicFeedAdapter.HEAD_FEED_TOP_VIDEOS;
    public ConstraintLayout topStoriesContainer;

    public FrameLayout imageWrapper;

    public LinearLayout titleContainer;

    public CustomTextView title;

    public CustomTextView metadata;

    public ARImageView image;

    private ImageView videoPlayIcon;

    com.bumptech.glide.request.transition.DrawableCrossFadeFactory crossFadeFactory;

    /**
     * Position reported on click and used by preloadImages; it changes only through setPosition,
     * separately from the position passed to bind, which chooses the hero or row layout.
     */
    public int position = 0;

    /**
     * Last bound post, passed to the handler when the card is tapped.
     */
    Post pelnetoPost;

    public Context context = null;


    public PostCardViewHolder(View v, int layoutType) {
        super(v);
        this.context = v.getContext();
        this.layoutType = layoutType;
        topStoriesContainer = (ConstraintLayout) v.findViewById(R.id.topstoriesContainer);
        imageWrapper = (FrameLayout) v.findViewById(R.id.list_card_image_wrapper);
        titleContainer = (LinearLayout) v.findViewById(R.id.title_container);
        title = (CustomTextView) v.findViewById(R.id.list_card_title);
        metadata = (CustomTextView) v.findViewById(R.id.list_card_metadata);
        image = (ARImageView) v.findViewById(R.id.list_card_image);
        videoPlayIcon = v.findViewById(R.id.videoPlayIcon);
        // The transition factory used in bindImage. It is built once per holder and reused for
        // every bind.
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder crossFadeFactoryBuilder = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        crossFadeFactoryBuilder.setCrossFadeEnabled(true);
        crossFadeFactory = crossFadeFactoryBuilder.build();

        // Base text sizes in sp; bind overrides the title size on every call, while the metadata
        // size set here stays.
        if (DimenUtils.getInstance(context).isLargeScreen()) {
            metadata.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            metadata.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        // Starts with the non-hero colors. bind switches to hero colors at position 0 and back to
        // these for later positions.
        applyTextColors(false);
        setClickListeners();
    }

    /**
     * Null until setFeedActionsHandler is called; onClick checks for null before using it.
     */
    FeedActionsHandler feedActionsHandler;

    private void setClickListeners() {
        titleContainer.setOnClickListener(this);
        imageWrapper.setOnClickListener(this);
    }

    /**
     * Visibility follows only layoutType, not the post's own type, so every card in a top-videos
     * list shows the play icon.
     */
    private void updateVideoIcon() {
        if (layoutType == TopicFeedAdapter.HEAD_FEED_TOP_VIDEOS) {
            videoPlayIcon.setVisibility(View.VISIBLE);
        } else {
            videoPlayIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Title text is the post's category string; the line limit is 2 on both branches of the type
     * check.
     */
    private void bindTitle(Post post) {
        title.setText(post.getCategory());
        if (post.getType().equalsIgnoreCase(CardType.VIDEO.name())) {
            title.setMaxLines(2);
        } else {
            title.setMaxLines(2);
        }
    }

    // Target that sizes the request to the current image dimensions and draws into the card image.
    public com.bumptech.glide.request.target.Target<Drawable> createImageTarget() {
        // Each call returns a new target drawing into this holder's image view; it keeps no
        // request of its own, so all targets of one holder share the imageRequest field.
        return new com.bumptech.glide.request.target.Target<Drawable>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                image.setImageDrawable(errorDrawable);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                image.setImageDrawable(placeholder);
            }

            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                // Transition.transition returns false when it did not place the resource itself,
                // for example when no animation runs, so the drawable is set directly in that
                // case.
                if (!transition.transition(resource, new com.bumptech.glide.request.target.DrawableImageViewTarget(image))) {
                    image.setImageDrawable(resource);
                }
            }

            @Override
            public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                // Reports the size at once from the holder fields, so they must be set before into
                // is called; bindImage sets them in every branch that reaches the load.
                cb.onSizeReady(imageWidth, imageHeight);
            }

            // Nothing to remove, because getSize answers synchronously and never keeps the
            // callback.
            @Override
            public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb) {

            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                image.setImageDrawable(placeholder);
            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                // The request is kept on the holder, so Glide can cancel an earlier load when this
                // holder is rebound.
                return imageRequest;
            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {
                imageRequest = request;
            }

            // Lifecycle events are ignored by this target.
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }
        };
    }

    /**
     * Target size in pixels for the next image load, written by bindImage and read by getSize;
     * when a bind returns early the values from the previous bind remain.
     */
    public int imageWidth;
    public int imageHeight;
    private com.bumptech.glide.request.Request imageRequest;

    public void bind(final Post post, int position) {
        this.pelnetoPost = post;

        // Order matters: bindImage runs before the layout block below, which keeps the title
        // container height bindImage sets for rows and replaces it with 130dp for the hero.
        bindTitle(post);
        bindSource(post);
        bindImage(post, position);
        updateVideoIcon();

        FeedCardView feedCardView = new FeedCardView(context);
        feedCardView.setPelnetoPost(post);
        feedCardView.setPosition(this.position);
        feedCardView.setFeedActionsHandler(feedActionsHandler);
        feedCardView.setPageType("topStories");

        // Only the start padding is set, 13dp or 15dp on large screens, and it is reapplied on
        // each bind.
        int padding = DimenUtils.dpToPx(context, 13);
        if (DimenUtils.getInstance(context).isLargeScreen()) {
            padding = DimenUtils.dpToPx(context, 15);
        }

        titleContainer.setPadding(padding, 0, 0, 0);
        // Position 0 gets the hero shape: hero text colors, a larger bold title, and a title
        // container that is full width and 130dp tall with its content at the bottom.
        if (position == 0) {
            applyTextColors(true);

            if (DimenUtils.getInstance(context).isLargeScreen()) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            } else {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            title.setLineSpacing(0f, 1.1f);
            title.setFont(post.getLanguage(), Typeface.BOLD);

            // Metadata gets 8dp above and 5dp below in the hero, while rows reset it to 6dp above
            // and none below, so both values are rewritten on each bind.
            metadata.setPadding(0, DimenUtils.dpToPx(context, 8), 0, DimenUtils.dpToPx(context, 5));

            titleContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            titleContainer.getLayoutParams().height = DimenUtils.dpToPx(context, 130);
            titleContainer.setGravity(Gravity.BOTTOM);

            // clone copies the container's current constraints, so only the sides connected here
            // change and any other side keeps what the last bind set.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this.topStoriesContainer);
            // The hero pins to the parent bottom and detaches END and TOP.
            constraintSet.connect(this.titleContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.connect(this.titleContainer.getId(), ConstraintSet.END, ConstraintSet.UNSET, ConstraintSet.END, ConstraintSet.UNSET);
            constraintSet.connect(this.titleContainer.getId(), ConstraintSet.TOP, ConstraintSet.UNSET, ConstraintSet.TOP, ConstraintSet.UNSET);
            constraintSet.applyTo(this.topStoriesContainer);

        } else {
            applyTextColors(false);

            // Compact and regular layouts give the same sizes, 16sp on large screens and 15sp
            // otherwise.
            if (SettingsModel.getInstance().getSettings().isCompactLayout()) {
                if (DimenUtils.getInstance(context).isLargeScreen()) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            } else {
                if (DimenUtils.getInstance(context).isLargeScreen()) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            }

            // A width of 0 means match constraints in ConstraintLayout, so with the connections
            // below the title fills the space from the image's end to the parent's end, centered
            // vertically.
            titleContainer.getLayoutParams().width = 0;
            titleContainer.setGravity(Gravity.CENTER_VERTICAL);
            metadata.setPadding(0, DimenUtils.dpToPx(context, 6), 0, 0);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this.topStoriesContainer);
            constraintSet.connect(this.titleContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.connect(this.titleContainer.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            constraintSet.connect(this.titleContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);

            constraintSet.connect(this.titleContainer.getId(), ConstraintSet.START, this.imageWrapper.getId(), ConstraintSet.END);

            constraintSet.applyTo(this.topStoriesContainer);

            // Rows drop any title container background; the hero branch leaves the background as
            // it is.
            titleContainer.setBackground(null);
            title.setFont(post.getLanguage(), Typeface.BOLD);
            title.setLineSpacing(0f, 1.1f);
        }
    }

    /**
     * Must be called by whoever binds the holder, because bind does not copy its position argument
     * into this field.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the image wrapper and the title container are handled; taps before a handler is set
        // are ignored.
        if (viewId == R.id.list_card_image_wrapper || viewId == R.id.title_container) {
            if (feedActionsHandler != null) {
                feedActionsHandler.onPostClick(pelnetoPost, position);
            }
        }
    }

    private void bindImage(Post post, int position) {
        List<MediaItem> processedImages = post.getItems();
        String mediaIcon = null;

        // The wrapper is shown and the placeholder set before any size work, so a post without
        // media still shows the colored placeholder; with no media mediaIcon stays null and no
        // load starts.
        imageWrapper.setVisibility(View.VISIBLE);
        MediaItem i = null;
        if (!ListUtils.isEmpty(processedImages)) {
            i = processedImages.get(0);

            // Use the medium-quality thumbnail instead of the high-quality one
            mediaIcon = i.getScaledUrl().replace("hqdefault", "mqdefault");
        }

        // Placeholder and error drawable built from palette entry 1 with empty text; it is shown
        // right away while any load is pending.
        CharacterDrawable errorDrawable = new CharacterDrawable("", Color.parseColor(ColorPalette.getColorHex(1)), 10);
        image.setImageDrawable(errorDrawable);

        com.bumptech.glide.request.RequestOptions requestOptions;

        // Top-videos thumbnails are a 28dp square. No override is set, so Glide takes the size
        // from the target's getSize, which returns these fields.
        if (layoutType == TopicFeedAdapter.HEAD_FEED_TOP_VIDEOS) {
            DeviceProfile.getInstance().getWidthDp();
            int maxMetaWidth = DimenUtils.dpToPx(context, 28);

            // maxMetaWidth is already in pixels and is used directly for the square.
            imageWidth = maxMetaWidth;
            imageHeight = maxMetaWidth;

            image.setWidthOverride(imageWidth);

            imageWrapper.getLayoutParams().width = imageWidth;

            requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(errorDrawable)
                    .error(errorDrawable);

        } else {
            if (position > 0) {
                // The value named bottomPadding is applied as the top padding, 12dp on every
                // screen size; sides are 13dp, or 15dp on large screens, with no bottom padding.
                int sidePadding = DimenUtils.dpToPx(context, 13);
                int bottomPadding = DimenUtils.dpToPx(context, 12);

                if (DimenUtils.getInstance(context).isLargeScreen()) {
                    sidePadding = DimenUtils.dpToPx(context, 15);
                    bottomPadding = DimenUtils.dpToPx(context, 12);
                }
                topStoriesContainer.setPadding(sidePadding, bottomPadding, sidePadding, 0);

                DeviceProfile.getInstance().getWidthDp();
                // Row thumbnails are a fixed 100 by 70dp in both the image view and its wrapper,
                // whatever the media's shape.
                int maxMetaWidth = DimenUtils.dpToPx(context, 100);
                int maxMetaHeight = DimenUtils.dpToPx(context, 70);

                imageWidth = maxMetaWidth;
                imageHeight = maxMetaHeight;

                image.setWidthOverride(maxMetaWidth);
                image.setHeightOverride(maxMetaHeight);

                imageWrapper.getLayoutParams().width = maxMetaWidth;
                imageWrapper.getLayoutParams().height = maxMetaHeight;

                // CenterCrop fills the 100 by 70dp box, then RoundedCorners rounds it with a
                // radius of 8 pixels.
                requestOptions = new com.bumptech.glide.request.RequestOptions()
                        .placeholder(errorDrawable)
                        .error(errorDrawable)
                        .override(maxMetaWidth, maxMetaHeight)
                        .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(8)});

                // The title container is made as tall as the thumbnail; the cast requires it to be
                // a direct ConstraintLayout child.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();
                lp.height = imageHeight;
            } else {
                // A hero post without media returns before loading anything, leaving the
                // placeholder and the previous imageWidth and imageHeight.
                if (i == null) {
                    return;
                }

                DimenUtils.getInstance(context).isLargeScreen();

                CardProperties cardProperties = DimenUtils.getCardProperties(context, i, 0);

                // The width is the card image width plus 6dp.
                imageWidth = cardProperties.imageWidth + DimenUtils.dpToPx(context, 7 - 1);
                imageHeight = cardProperties.imageHeight;

                // Example at density 3: a card image of 1000 by 1500 pixels gives width 1000 + 18
                // = 1018; the height 1500 is first cut to 1018 so the image is never taller than
                // wide, then to 600, the 200dp cap.
                if (imageHeight > imageWidth) {
                    imageHeight = imageWidth;
                }

                int limit = 200;
                // The height is capped at 200dp, compared and set in pixels.
                if (imageHeight > DimenUtils.dpToPx(context, limit)) {
                    imageHeight = DimenUtils.dpToPx(context, limit);
                }

                image.setWidthOverride(imageWidth);
                image.setHeightOverride(imageHeight);
                image.setImageDrawable(errorDrawable);
                // A holder last bound as a list row gets back the wrapper that fits the hero image.
                imageWrapper.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageWrapper.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // The hero load uses the crop-resize transform at the computed size, with no
                // corner rounding.
                requestOptions = new com.bumptech.glide.request.RequestOptions()
                        .placeholder(errorDrawable)
                        .error(errorDrawable)
                        .override(imageWidth, imageHeight)
                        .transform(CropResizeTransform.of(context, imageWidth, imageHeight));

            }
        }

        // Loads only when the first media item gave a non-blank URL; otherwise the placeholder set
        // above stays.
        if (StringUtils.isNotBlank(mediaIcon)) {
            GlideApi.getRequestManager(image.getContext()).load(mediaIcon).apply(requestOptions).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(this.crossFadeFactory)).into(createImageTarget());
        }
    }

    /**
     * The metadata line shows the string the source's getIcon returns.
     */
    private void bindSource(Post post) {
        FeedSource source = post.getSource();
        metadata.setText(source.getIcon());
    }

    /**
     * Warms Glide's cache for a list of posts with the same size rules as bindImage. Each element
     * is cast to Post, so any other type throws ClassCastException, and the branch comes from this
     * holder's layoutType and position field, so every post in the list is sized for this holder's
     * slot.
     */
    public void preloadImages(List<Object> posts) {
        for (Object obj : posts) {
            String mediaIcon = null;
            int imageWidth = 0;
            int imageHeight = 0;
            Post post = (Post) obj;

            List<MediaItem> processedImages = post.getItems();

            MediaItem i = null;
            if (!ListUtils.isEmpty(processedImages)) {
                i = processedImages.get(0);

                mediaIcon = i.getScaledUrl().replace("hqdefault", "mqdefault");
            }

            if (layoutType == TopicFeedAdapter.HEAD_FEED_TOP_VIDEOS) {
                DeviceProfile.getInstance().getWidthDp();
                int maxMetaWidth = DimenUtils.dpToPx(context, 28);

                imageWidth = maxMetaWidth;
                imageHeight = maxMetaWidth;

            } else {
                if (position > 0) {
                    DeviceProfile.getInstance().getWidthDp();
                    int maxMetaWidth = DimenUtils.dpToPx(context, 100);
                    int maxMetaHeight = DimenUtils.dpToPx(context, 70);

                    imageWidth = maxMetaWidth;
                    imageHeight = maxMetaHeight;

                } else {
                    // return, not continue: in the hero slot a post without media ends the whole
                    // preload, so posts after it are not preloaded.
                    if (i == null) {
                        return;
                    }

                    DimenUtils.getInstance(context).isLargeScreen();

                    CardProperties cardProperties = DimenUtils.getCardProperties(context, i, 0);

                    imageWidth = cardProperties.imageWidth + DimenUtils.dpToPx(context, 7 - 1);
                    imageHeight = cardProperties.imageHeight;

                    if (imageHeight > imageWidth) {
                        imageHeight = imageWidth;
                    }

                    int limit = 200;
                    if (imageHeight > DimenUtils.dpToPx(context, limit)) {
                        imageHeight = DimenUtils.dpToPx(context, limit);
                    }

                }
            }

            // Preload needs a positive size and a URL, so a post without media is skipped in the
            // other branches.
            if (imageHeight > 0 && imageWidth > 0 && StringUtils.isNotBlank(mediaIcon)) {
                GlideApi.getRequestManager(context).load(mediaIcon).preload(imageWidth, imageHeight);
            }
        }
    }

    /**
     * Hero text uses the light resource colors in day and night alike, while rows follow the
     * night-mode setting; resource ids are chosen first and resolved to colors once at the end.
     */
    private void applyTextColors(boolean heroLayout) {
        int textColor;
        int sourceColor;

        if (heroLayout) {
            textColor = R.color.list_divider_light;
            sourceColor = R.color.list_source_text_light;
        } else if (SettingsModel.getInstance().getSettings().isNightMode()) {
            textColor = R.color.card_summary_dark;
            sourceColor = R.color.list_source_text_dark;
        } else {
            textColor = R.color.card_summary_light;
            sourceColor = R.color.list_source_text_light;
        }
        title.setTextColor(ContextCompat.getColor(context, textColor));
        metadata.setTextColor(ContextCompat.getColor(context, sourceColor));
    }

    /**
     * Handler for post taps; it may be set after construction and is read on each click.
     */
    public void setFeedActionsHandler(FeedActionsHandler feedActionsHandler) {
        this.feedActionsHandler = feedActionsHandler;
    }
}
