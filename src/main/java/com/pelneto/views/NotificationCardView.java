/*
 * Feed card for a notification about a magazine or a shared story. bindPost resolves everything
 * for the card up front: the owner metadata, an optional shared story looked up by id, the
 * magazine (taken from the post and saved to the local store, or read from a cache), and a card
 * type taken from the owner's rank. The steps that follow read these fields. The header text and
 * the avatar depend on the magazine and the card type, and only type 3 with a shared story shows
 * an image. Taps on the content or the avatar are forwarded to the feed actions handler.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.RequestOptions;
import com.pelneto.R;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.CardMeta;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.Language;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.images.GlideApi;
import com.pelneto.cards.CardProperties;
import com.pelneto.cards.MagazineRepository;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.TimeUtils2;

import java.util.List;

public class NotificationCardView extends FeedCardView implements View.OnClickListener {
    private LinearLayout contentWrapper;
    private CustomTextView titleView;
    private CustomTextView summaryView;
    private ARImageView imageView;
    private CustomTextView metadataView;
    private ImageView shareIcon;
    private ImageView notifyImage;
    private ImageView icon360;
    private FeedCardView rootView;
    private View dividerView;
    CircleImageView profilePicture;
    private CustomTextView commentView;
    private ImageView saveIcon;
    /**
     * Owner metadata of the post currently bound, set again on every bindPost.
     */
    private CardMeta author;
    /**
     * Image height cap. It is used as a raw value when media is missing and as a dp value in the
     * final conversion.
     */
    private int maxCardHeight = 60;
    /**
     * Chooses the header wording: 2 means created, 3 means added a story, 4 means shared. The
     * default is replaced by the owner's rank on each bind.
     */
    private int cardType = 2;
    /**
     * Height in pixels, written by applyCardProperties and by computeCardHeight.
     */
    private int cardHeight;
    /**
     * Magazine for the current bind, or null. When it is null, buildHeaderText falls back to the
     * generic shared wording and loadAvatar uses no magazine image.
     */
    private ArticlePost magazine;
    /**
     * Story looked up from the owner's extra id. It is reset to null on every bind so that a story
     * from the previous post never carries over.
     */
    private Post sharedPost;
    private ImageView videoOverlay;

    public NotificationCardView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        rootView = (FeedCardView) LinearLayout.inflate(context, R.layout.list_notifications_card_view, this);
        bindViews();
    }

    /**
     * Returns null for empty input. Any value not starting with "https" gets "https:" added in
     * front, so a protocol-relative value beginning with "//" becomes an https address. The
     * large-size query is always appended.
     */
    private String buildImageUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) return null;
        if (!imageUrl.startsWith("https"))
            imageUrl = "https:" + imageUrl;
        return imageUrl + "?type=large";
    }

    /**
     * The text is built from the post, magazine and sharedPost fields, so bindPost must set those
     * first. A card type other than 2, 3 or 4 with a magazine present gives null.
     */
    private SpannableString buildHeaderText(Post post) {
        SpannableString text = null;
        // Without a magazine, the post's title and category fill a plain shared sentence with no
        // bold part.
        if (this.magazine == null) {
            text = new SpannableString(post.getTitle() + " shared" + " " + "\"" + post.getCategory() + "\" magazine");
            return text;
        }
        String owner = this.magazine.getSummary();
        // The owner name is the magazine's summary, and only that prefix is bolded. For example, a
        // 5-character owner gets bold on characters 0 to 4.
        if (cardType == 2) {
            text = new SpannableString(owner + " created a new magazine " + "\"" + magazine.getTitle() + "\"");
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, owner.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (cardType == 3) {
            if (sharedPost == null) {
                text = new SpannableString(owner + " added the Story" + " to " + "\"" + magazine.getTitle() + "\"");
            } else
                text = new SpannableString(owner + " added the Story " + "\"" + sharedPost.getCategory() + "\" to " + "\"" + magazine.getTitle() + "\"");

            text.setSpan(new StyleSpan(Typeface.BOLD), 0, owner.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (cardType == 4) {
            text = new SpannableString(post.getTitle() + " shared" + " " + "\"" + magazine.getTitle() + "\"" + " magazine");
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, post.getTitle().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return text;
    }

    /**
     * The avatar address comes from the magazine's section. For owner rank 4 it is replaced by the
     * post's source name. The profile picture is always made visible and the notify image hidden,
     * but when the address is empty nothing is loaded into the picture. The default user icon
     * covers both loading and failure, and exceptions from the request are only printed.
     */
    private void loadAvatar(Post post) {
        String imageUrl = null;
        if (magazine != null) {
            imageUrl = magazine.getSection();
            imageUrl = buildImageUrl(imageUrl);
        }
        if (post.getOwner().getRank() == 4) {
            imageUrl = post.getSourceName();
            imageUrl = buildImageUrl(imageUrl);
        }

        notifyImage.setVisibility(GONE);
        profilePicture.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                GlideApi.getRequestManager(profilePicture.getContext())
                        .load(imageUrl)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_action_default_user)
                                .error(R.drawable.ic_action_default_user))
                        .into(profilePicture);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The image view is made visible first. A missing first media item or a null large URL hides
     * it again through initStyle.
     */
    private void loadImage(Post post) {
        List<MediaItem> mediaItems = post.getItems();
        imageView.setVisibility(VISIBLE);

        if (ListUtils.isEmpty(mediaItems)) {
            initStyle();
            updateState(post, false);
            return;
        }

        MediaItem mediaItem = mediaItems.get(0);
        String imageUrl = mediaItem.getLargeUrl();
        if (imageUrl == null) {
            initStyle();
            updateState(post, false);
            return;
        }
        int position = getPosition();
        // Position 0 is mapped to 5, so the first card does not take palette entry 0. The same
        // colored drawable serves as the immediate image, the placeholder and the error image.
        if (getPosition() == 0) position = 5;
        Drawable res = new ColorDrawable(Color.parseColor(ColorPalette.getColor(position)));
        imageView.setImageDrawable(res);

        // This updates the cardHeight field only. The view's height is set elsewhere, by
        // applyCardProperties.
        computeCardHeight(post);
        GlideApi.getRequestManager(imageView.getContext())
                .load(imageUrl)
                .apply(new RequestOptions()
                        .placeholder(res)
                        .error(res))
                .into(imageView);
    }

    /**
     * The relative time comes from the post's rank value. The text is 12sp when large text is
     * enabled and 11sp otherwise.
     */
    private void bindMetadata(Post post) {
        String timestamp = TimeUtils2.formatRelativeTime(post.getRank(), getContext());
        metadataView.setText(timestamp);
        if (DimenUtils.getInstance(getContext()).isLargeText()) {
            metadataView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            metadataView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }
    }

    /**
     * The overlay is shown only when the post type equals "video", ignoring case. A null post
     * hides it.
     */
    private void setVideoOverlayVisibility(Post post) {
        if (post == null) {
            videoOverlay.setVisibility(GONE);
            return;
        }
        if (post.getType().equalsIgnoreCase("video")) {
            videoOverlay.setVisibility(VISIBLE);
        } else {
            videoOverlay.setVisibility(GONE);
        }
    }

    /**
     * The title line is the header text, then a " · " separator, then the relative time. The time
     * is drawn at 90% size in a medium sans-serif face, and its color depends on the full-screen
     * setting.
     */
    private void bindTitle(Post post) {
        final Settings settings = SettingsModel.getInstance().getSettings();

        titleView.setTypeface(post.getLanguage());
        String pubTime = TimeUtils2.formatRelativeTime(post.getRank(), getContext());
        int textColor = settings.isFullScreen() ? R.color.list_btns_dark : R.color.list_source_text_light;
        SpannableString clickableContent = buildHeaderText(post);
        SpannableString timeText = new SpannableString(pubTime);
        if (!TextUtils.isEmpty(timeText)) {
            timeText.setSpan(new RelativeSizeSpan(0.9f), 0, timeText.length(), 0);
            timeText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), textColor)), 0, pubTime.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            timeText.setSpan(new TypefaceSpan("sans-serif-medium"), 0, pubTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            final String bullet = " " + "\u00b7" + " ";
            titleView.setText(TextUtils.concat(clickableContent, bullet, timeText));
        } else {
            titleView.setText(TextUtils.concat(buildSharedText(post), clickableContent));
        }
        // Both language branches give the same result: 15sp with large text and 14sp otherwise.
        if (post.getLanguage().equalsIgnoreCase(Language.MALAYALAM.getCode()) || post.getLanguage().equalsIgnoreCase(Language.TAMIL.getCode())) {
            if (DimenUtils.getInstance(getContext()).isLargeText()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            if (DimenUtils.getInstance(getContext()).isLargeText()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // The bottom padding is 5, or 8 when the settings report both English and Indonesia.
        titleView.setPadding(0, 0, 0, 5);
        if (settings.isEnglish() && settings.isIndonesia()) {
            titleView.setPadding(0, 0, 0, 8);
        }
    }

    private void setClickListeners() {
        contentWrapper.setOnClickListener(this);
        profilePicture.setOnClickListener(this);
    }

    /**
     * The image gets full width and the given height, a height override, and the same height
     * recorded in the card properties.
     */
    private void setImageViewHeight(int cardHeight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight);
        imageView.setLayoutParams(params);
        imageView.setHeightOverride(cardHeight);
        getCVProperties().setHeight(cardHeight);
    }

    private void bindViews() {
        contentWrapper = findViewById(R.id.list_card_content_wrapper);
        LinearLayout textWrapper = findViewById(R.id.list_card_text_wrapper);
        LinearLayout dataWrapper = findViewById(R.id.data_wrapper);

        titleView = findViewById(R.id.list_card_title);
        summaryView = findViewById(R.id.list_card_summary);
        metadataView = findViewById(R.id.list_card_metadata);

        // This local variable shadows the contentWrapper field. The field, which receives clicks,
        // still holds the list_card_content_wrapper view found above.
        LinearLayout contentWrapper = findViewById(R.id.content_wrapper);
        imageView = findViewById(R.id.list_card_image);

        LinearLayout llSave = findViewById(R.id.card_save_wrapper);
        LinearLayout llDelete = findViewById(R.id.card_delete_wrapper);
        LinearLayout llShare = findViewById(R.id.card_share_wrapper);
        LinearLayout ll360 = findViewById(R.id.card_360_wrapper);

        saveIcon = findViewById(R.id.card_img_save);
        shareIcon = findViewById(R.id.card_img_share);
        icon360 = findViewById(R.id.card_360_icon);
        ImageView deleteIcon = findViewById(R.id.card_img_delete);
        notifyImage = findViewById(R.id.notify_image);
        videoOverlay = findViewById(R.id.notification_video_overlay);

        dividerView = findViewById(R.id.list_card_divider);
        this.profilePicture = findViewById(R.id.friendProfilePicture);

        commentView = findViewById(R.id.list_card_comment);
    }

    /**
     * Nothing happens unless card properties exist and are enabled. The height is read after
     * reset, so it reflects whatever reset leaves, and setImageViewHeight then writes it back into
     * the properties.
     */
    private void applyCardProperties() {
        CardProperties cardProperties = getCVProperties();
        if (cardProperties == null || !cardProperties.isEnabled()) return;
        Log.d(String.format("LNCV - %s", getPelnetoPost().getPostId()),
                String.format("Setting card types from card properties"));
        getCVProperties().reset();
        cardHeight = getCVProperties().getHeight();
        setImageViewHeight(cardHeight);
    }

    /**
     * Light-mode resource ids are the defaults and are all replaced in night mode. The ids are
     * turned into colors only when they are applied.
     */
    private void applyTheme() {
        boolean isDarkMode = isNightMode();
        int bgColor = R.color.recycle_bg_white;
        int titleColor = R.color.list_text_color_light;
        int summaryColor = R.color.list_summary_light;
        int sourceColor = R.color.list_source_text_light;
        int commentColor = R.color.list_btns_dark;
        int dividerColor = R.color.list_divider_light;
        int iconColor = R.color.bottom_btn_color_light;
        int imageDividerColor = R.color.list_divider_light;

        if (isDarkMode) {
            bgColor = R.color.recycle_bg_dark;
            titleColor = R.color.list_text_color_dark;
            summaryColor = R.color.list_summary_dark;
            sourceColor = R.color.list_source_text_dark;
            commentColor = R.color.list_source_text_dark;
            dividerColor = R.color.list_divider_dark;
            iconColor = R.color.bottom_btn_color_dark;
            imageDividerColor = R.color.list_divider_dark;
        }

        // The background drawable is cleared before the plain color is set, so no earlier drawable
        // stays behind it.
        rootView.setBackground(null);
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), bgColor));
        titleView.setTextColor(ContextCompat.getColor(getContext(), titleColor));
        summaryView.setTextColor(ContextCompat.getColor(getContext(), summaryColor));
        metadataView.setTextColor(ContextCompat.getColor(getContext(), sourceColor));
        commentView.setTextColor(ContextCompat.getColor(getContext(), commentColor));
        dividerView.setBackgroundColor(ContextCompat.getColor(getContext(), dividerColor));
        imageView.setBackgroundColor(ContextCompat.getColor(getContext(), imageDividerColor));

        // One SRC_ATOP filter tints the save, share and 360 icons in the theme's icon color.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), iconColor),
                PorterDuff.Mode.SRC_ATOP);
        saveIcon.setColorFilter(filter);
        shareIcon.setColorFilter(filter);
        icon360.setColorFilter(filter);
    }

    private void updateState(Post post, boolean forceScroll) {
    }

    private void onPreBind() {

    }

    /**
     * Does nothing when no handler is set. The content area opens the notification and the avatar
     * opens the friend's profile, each with the stored post and position.
     */
    @Override
    public void onClick(View v) {
        if (getFeedActionsHandler() == null) return;
        int viewID = v.getId();
        switch (viewID) {
            case R.id.list_card_content_wrapper:
                getFeedActionsHandler().onNotificationCardClick(getPelnetoPost(), getPosition());
                break;
            case R.id.friendProfilePicture:
                getFeedActionsHandler().onFriendProfileClick(getPelnetoPost(), getPosition());
                break;
        }
    }

    /**
     * INVISIBLE hides the image but keeps its layout space, unlike GONE.
     */
    public void initStyle() {
        imageView.setVisibility(INVISIBLE);
    }

    /**
     * A null post or owner stops the bind before any field changes. The rest of the method depends
     * on order: the owner, story, magazine and card type are resolved first, then the post and
     * position are stored, and only then do the theme, properties, title, avatar and metadata
     * steps read them.
     */
    @Override
    public void bindPost(Post post, int position) {
        if (rootView == null) return;
        if (post == null || post.getOwner() == null) return;
        author = post.getOwner();
        sharedPost = null;
        if (author != null && StringUtils.isNotBlank(author.getExtra()))
            sharedPost = StoryRepository.getInstance().getStoryById(author.getExtra());
        // Owner rank 4 takes the magazine from the post and saves it to the local store. Other
        // ranks read a cached magazine keyed by the owner's target URL, which may be null.
        if (post.getOwner().getRank() == 4) {
            magazine = post.getAction();
            if (magazine != null)
                CouchbaseStore.getInstance().save(magazine);
        } else {
            SettingsModel.getInstance().getSettings();
            magazine = MagazineRepository.getInstance().getCachedMagazine(author.getTargetUrl());
        }
        // The card type is the owner's rank, so rank 4 also selects the shared wording in
        // buildHeaderText.
        cardType = author.getRank();
        setPelnetoPost(post);
        setPosition(position);

        setClickListeners();
        onPreBind();
        applyTheme();
        applyCardProperties();

        bindTitle(post);
        loadAvatar(post);
        bindMetadata(post);
        // Only a story-add card (type 3) that has a resolved shared story shows an image, and it
        // is the story's image. All other cases hide the image view.
        if (cardType == 3) {
            if (sharedPost != null)
                loadImage(sharedPost);
            else
                initStyle();
        } else {
            initStyle();
        }
        setVideoOverlayVisibility(post);
    }

    /**
     * An empty title gives an empty bolded string. Otherwise extra viewers are counted: a view
     * count of 3 turns the title into title plus " and 2 more shared".
     */
    private SpannableString buildSharedText(Post post) {
        String title = post.getTitle();
        String sharedText = "";

        if (!TextUtils.isEmpty(title)) {
            if (post.getViewCount() > 1) {
                title = title + " and " + (post.getViewCount() - 1) + " more";
            }
            sharedText = title + " shared";
        }

        SpannableString clickableContent = new SpannableString(sharedText);
        clickableContent.setSpan(new StyleSpan(Typeface.BOLD), 0, clickableContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return clickableContent;
    }

    /**
     * Empty media, or a zero height or width, sets the raw value 60 and returns early, before any
     * dp conversion.
     */
    public void computeCardHeight(Post post) {
        List<MediaItem> mediaItems = post.getItems();
        if (ListUtils.isEmpty(mediaItems)) {
            cardHeight = maxCardHeight;
            return;
        }

        MediaItem mediaItem = mediaItems.get(0);
        if (mediaItem.getHeight() == 0 || mediaItem.getWidth() == 0) {
            cardHeight = maxCardHeight;
            return;
        }

        // The height is scaled against a width of 60 with integer division and capped at 60. For
        // example, height 600 and width 1000 give 36.
        int h = mediaItem.getHeight() * 60 / mediaItem.getWidth();
        cardHeight = h > maxCardHeight ? maxCardHeight : h;

        // The result is then replaced by maxCardHeight converted from dp to pixels. At a density
        // of 2.0 that is 120 pixels, whatever the media size.
        cardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                maxCardHeight, getResources().getDisplayMetrics());
    }
}
