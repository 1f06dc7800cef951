/*
 * Binds a notification post to a feed card. The card shows who shared it, the post's category and
 * a relative time, plus a profile or notify icon, a comment line, an image, a 360 button,
 * save/delete controls and a video overlay. The constructor inflates the layout into this view and
 * caches every child view, so each later call uses those fields. bindPost must run before clicks
 * are useful: it stores the post and position that onClick forwards, with the clicked view's id,
 * to the feed actions handler. bindPost also re-applies theme, card dimensions and every
 * visibility, so a recycled card shows no leftovers from the previous post.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.pelneto.R;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.CardProperties;
import com.pelneto.cards.SettingsModel;
import com.pelneto.feed.StoryStore;
import com.pelneto.data.CardType;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.Language;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.images.GlideApi;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.TimeUtils2;

import java.util.List;

public class ListNotificationsCardView extends FeedCardView implements View.OnClickListener {

    // region Variables
    public int cardHeight;
    public CustomTextView titleView;
    public CustomTextView summaryView;
    public CustomTextView commentView;
    public ImageView notifyImage;
    public CustomTextView metadataView;
    public ARImageView listImage;
    public ImageView saveIcon;
    public ImageView shareIcon;
    public ImageView icon360;
    public ImageView videoOverlay;
    public FeedCardView root;
    public View divider;
    public LinearLayout contentWrapper;
    public LinearLayout saveWrapper;
    public LinearLayout deleteWrapper;
    public LinearLayout shareWrapper;
    public LinearLayout wrapper360;
    CircleImageView profileImage;
    // endregion

    // region Constructors
    public ListNotificationsCardView(Context context) {
        super(context);
        init(context, null, 0);
    }
    // endregion

    private SpannableString buildSharerText(Post post) {
        String title = post.getTitle();
        String s = "";
        if (!TextUtils.isEmpty(title)) {
            if (post.getViewCount() > 1) {
                // Shared by many
                title = title + " and " + (post.getViewCount() - 1) + " more";
                s = title + " shared";
            } else {
                // Shared by single
                s = title + " shared";
            }
        }

        SpannableString sp = new SpannableString(s);
        if (StringUtils.isNotBlank(s)) {
            // Everything except the trailing " shared" is bolded, so the names and the "and N
            // more" part stand out.
            int forendIdx = sp.length();
            if (!TextUtils.isEmpty(title)) {
                forendIdx = sp.length() - 7;// 7 = " shared"
            }
            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, forendIdx, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return sp;
    }

    private void reset() {
    }

    @Override
    public void bindPost(Post post, int position) {
        // root is null only if init has not inflated the layout; binding would then fail on the
        // unset child views.
        if (root == null) return;
        if (post == null) return;
        reset();
        // The post and position are stored before listeners are attached, so any click after this
        // reports the current post and not a recycled one.
        setPelnetoPost(post);
        setPosition(position);
        setClickListeners();
        applyTheme();
        // Runs before bindImage so the image height is set before Glide loads into the view.
        applyCardProperties();
        bindTitle(post);
        bindProfileImage(post);

        bindMetadata(post);
        bindImage(post);
        bindComment(post);
        bindWrapper360(post);
        bindSaveDelete(post);
        setVideoOverlayVisibility(post);
    }

    /**
     * Shows the post's headline, all in italics, as a comment line; an empty or null headline
     * collapses the view with GONE.
     */
    private void bindComment(Post post) {
        String comment = post.getHeadline();
        if (!TextUtils.isEmpty(comment)) {
            commentView.setVisibility(View.VISIBLE);
            SpannableString s1 = new SpannableString(comment);
            s1.setSpan(new StyleSpan(Typeface.ITALIC), 0, s1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            commentView.setText(s1);
        } else {
            commentView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the first media item into listImage. Video posts use the scaled URL and other types
     * use the large URL.
     */
    private void bindImage(Post post) {
        List<MediaItem> items = post.getItems();

        // Made visible first because an earlier binding of this recycled view may have hidden it.
        listImage.setVisibility(View.VISIBLE);

        if (ListUtils.isEmpty(items)) {
            // INVISIBLE rather than GONE, so the image keeps its space in the layout.
            hideImage();
            bindPlaceholder(post, false);
            return;
        }

        MediaItem item = items.get(0);
        String url = item.getLargeUrl();
        if (post.getType().equalsIgnoreCase(CardType.VIDEO.toString())) {
            url = item.getScaledUrl();
        }

        if (url == null) {
            hideImage();
            bindPlaceholder(post, false);
            return;
        }

        // The list position picks the placeholder colour from the palette, except position 0,
        // which uses index 5. Position 3 uses ColorPalette.getColor(3), and position 0 uses
        // getColor(5).
        int colorIndex = getPosition();
        if (getPosition() == 0) {
            colorIndex = 5;
        }
        // Color.parseColor throws IllegalArgumentException if the palette string is not a colour
        // it can parse.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(ColorPalette.getColor(colorIndex)));
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(colorDrawable).error(colorDrawable);
        // The same solid colour serves as placeholder and error image; the loaded image is
        // center-cropped and cross-fades in over 300 ms.
        GlideApi.getRequestManager(listImage.getContext()).load(url).apply(requestOptions).centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade(300)).into(listImage);

    }

    private void bindPlaceholder(Post post, boolean isHighlighted) {

    }

    private void bindMetadata(Post post) {
        // The post's rank is formatted as relative time; the text is 12sp on large screens and
        // 11sp otherwise.
        String time = TimeUtils2.formatRelativeTime(post.getRank(), this.getContext());
        metadataView.setText(time);
        if (DimenUtils.getInstance(this.getContext()).isLargeScreen()) {
            metadataView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            metadataView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }
    }

    private void setVideoOverlayVisibility(Post post) {
        // Case-insensitive match against "video", so "VIDEO" or "Video" also shows the overlay.
        if (post != null && post.getType().equalsIgnoreCase("video")) {
            videoOverlay.setVisibility(View.VISIBLE);
        } else {
            videoOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one of the save and delete buttons is visible, chosen by whether StoryStore reports
     * this post ID as saved. onClick calls this again after a save or delete so the toggle follows
     * the new state.
     */
    private void bindSaveDelete(Post post) {
        String apiId = post.getPostId();
        if (StoryStore.getInstance().isSaved(apiId)) {
            saveWrapper.setVisibility(View.GONE);
            deleteWrapper.setVisibility(View.VISIBLE);
        } else {
            saveWrapper.setVisibility(View.VISIBLE);
            deleteWrapper.setVisibility(View.GONE);
        }
    }

    private void bindWrapper360(Post post) {
        // Highlighted cards never show the 360 button, whatever the post type.
        if (isHighlighted()) {
            wrapper360.setVisibility(View.GONE);
            return;
        }

        if (post.isNews()) {
            wrapper360.setVisibility(View.VISIBLE);
            int tint;
            if (post.isVideo()) {

                Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_360_list, null);
                icon360.setImageDrawable(drawable);

            } else {
                Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_360_list, null);
                icon360.setImageDrawable(drawable);
            }

            // The tint chosen here replaces the filter applyTheme set on icon360, since this runs
            // later in bindPost.
            int colorLight = ContextCompat.getColor(icon360.getContext(), R.color.bottom_btn_color_light);
            int colorDark = ContextCompat.getColor(icon360.getContext(), R.color.bottom_btn_color_dark);
            if (isNightMode()) {
                tint = colorDark;
            } else {
                tint = colorLight;
            }

            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
            icon360.setColorFilter(colorFilter);
        } else {
            wrapper360.setVisibility(View.GONE);
        }

        invalidate();
    }

    /**
     * Replaces the image's layout params with full width and the given height in pixels. It passes
     * the same height to the image view's override and writes it back into the card properties.
     */
    private void setImageViewHeight(int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        listImage.setLayoutParams(params);
        listImage.setHeightOverride(height);
        getCVProperties().setImageHeight(height);
    }

    private void setClickListeners() {
        contentWrapper.setOnClickListener(this);
        saveWrapper.setOnClickListener(this);
        deleteWrapper.setOnClickListener(this);
        shareWrapper.setOnClickListener(this);
        wrapper360.setOnClickListener(this);
        profileImage.setOnClickListener(this);
    }

    private void applyCardProperties() {

        // Returns early and leaves the image height as it was when there are no properties or they
        // say no image is needed.
        CardProperties properties = this.getCVProperties();
        if (properties == null || !properties.isImageNeeded()) {
            return;
        } else {
            // The log tag carries the post ID, so this reads the current post; bindPost sets it
            // earlier.
            Log.d(String.format("LNCV - %s", getPelnetoPost().getPostId()), String.format("Setting card types from card properties"));
        }

        // Dimensions are computed before the image height is read, so the height reflects the
        // current card properties.
        getCVProperties().computeDimensions();
        CardProperties cvProperties = getCVProperties();

        cardHeight = cvProperties.getImageHeight();
        setImageViewHeight(cardHeight);
    }

    private void applyTheme() {
        boolean night = isNightMode();

        // Defaults are the light-theme colour resources; night mode replaces all eight of them
        // below.
        int bgColor = R.color.recycle_bg_white;
        int textColorTitle = R.color.list_text_color_light;
        int textColorSummary = R.color.list_summary_light;
        int textColorComment = R.color.list_btns_dark;
        int dividerColor = R.color.list_divider_light;
        int textColorSource = R.color.list_source_text_light;
        int btnColor = R.color.bottom_btn_color_light;
        int imageBgColor = R.color.list_divider_light;

        if (night) {
            bgColor = R.color.recycle_bg_dark;
            textColorTitle = R.color.list_text_color_dark;
            textColorSummary = R.color.list_summary_dark;
            textColorComment = R.color.list_source_text_dark;
            textColorSource = R.color.list_source_text_dark;
            btnColor = R.color.bottom_btn_color_dark;
            imageBgColor = R.color.list_divider_dark;
            dividerColor = R.color.list_divider_dark;
        }

        // Clears any background drawable first so the plain colour set next is what is shown.
        root.setBackground(null);
        root.setBackgroundColor(ContextCompat.getColor(this.getContext(), bgColor));
        titleView.setTextColor(ContextCompat.getColor(this.getContext(), textColorTitle));
        summaryView.setTextColor(ContextCompat.getColor(this.getContext(), textColorSummary));
        metadataView.setTextColor(ContextCompat.getColor(this.getContext(), textColorSource));
        commentView.setTextColor(ContextCompat.getColor(this.getContext(), textColorComment));
        divider.setBackgroundColor(ContextCompat.getColor(this.getContext(), dividerColor));
        listImage.setBackgroundColor(ContextCompat.getColor(this.getContext(), imageBgColor));

        // Save, share and 360 icons all get the same SRC_ATOP tint, which recolours their visible
        // pixels and keeps the transparent ones.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(this.getContext(), btnColor), PorterDuff.Mode.SRC_ATOP);
        saveIcon.setColorFilter(colorFilter);
        shareIcon.setColorFilter(colorFilter);
        icon360.setColorFilter(colorFilter);
    }

    // region Init
    public void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflating with this view as the parent attaches the layout to it and returns this view,
        // so root is the card itself. initStyle must follow, because it looks up the child views
        // just inflated.
        this.root = (FeedCardView) LinearLayout.inflate(context, R.layout.list_notifications_card_view, this);
        initStyle();
    }
    // endregion

    // region Image Loading
    public String buildImageUrl(String imageUrl) {
        String image = "";
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        if (!imageUrl.startsWith("https")) {
            imageUrl = "https:" + imageUrl;
        }
        image = imageUrl;
        image += "?type=large";

        return image;
    }

    @Override
    public void onClick(View v) {
        // Without a handler every click is ignored; each case below passes the current post and
        // position to one handler callback.
        if (getFeedActionsHandler() == null) return;
        switch (v.getId()) {
            case R.id.list_card_image_wrapper:
                getFeedActionsHandler().onImageClick(getPelnetoPost(), getPosition());
                break;
            case R.id.card_save_wrapper:
                getFeedActionsHandler().onSaveClick(getPelnetoPost(), getPosition());
                // Re-binds right after the handler runs so the save/delete toggle reflects any
                // change to the saved state.
                bindSaveDelete(getPelnetoPost());
                break;
            case R.id.card_delete_wrapper:
                getFeedActionsHandler().onDeleteClick(getPelnetoPost(), getPosition());
                bindSaveDelete(getPelnetoPost());
                break;
            case R.id.card_share_wrapper:
                getFeedActionsHandler().onShareClick(getPelnetoPost(), getPosition());
                break;
            case R.id.card_360_wrapper:
                getFeedActionsHandler().on360Click(getPelnetoPost(), getPosition());
                break;
            case R.id.friendProfilePicture:
                getFeedActionsHandler().onProfilePictureClick(getPelnetoPost(), getPosition());
                break;
            case R.id.list_card_content_wrapper:
                getFeedActionsHandler().onContentClick(getPelnetoPost(), getPosition());
                break;
            case R.id.list_card_metadata:
                getFeedActionsHandler().onMetadataClick(getPelnetoPost(), getPosition());
                break;
        }

    }
    // endregion

    // region View Styling
    public void initStyle() {
        // Caches child views from the inflated layout into fields; bindPost and onClick use these
        // without looking them up again.
        contentWrapper = (LinearLayout) findViewById(R.id.list_card_content_wrapper);

        LinearLayout textWrapper = (LinearLayout) findViewById(R.id.list_card_text_wrapper);
        titleView = (CustomTextView) findViewById(R.id.list_card_title);
        summaryView = (CustomTextView) findViewById(R.id.list_card_summary);
        metadataView = (CustomTextView) findViewById(R.id.list_card_metadata);
        // This local shadows the contentWrapper field and looks up a different id,
        // content_wrapper; the field keeps list_card_content_wrapper.
        LinearLayout contentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
        listImage = (ARImageView) findViewById(R.id.list_card_image);

        saveWrapper = (LinearLayout) findViewById(R.id.card_save_wrapper);
        deleteWrapper = (LinearLayout) findViewById(R.id.card_delete_wrapper);
        shareWrapper = (LinearLayout) findViewById(R.id.card_share_wrapper);
        wrapper360 = (LinearLayout) findViewById(R.id.card_360_wrapper);
        saveIcon = (ImageView) findViewById(R.id.card_img_save);
        shareIcon = (ImageView) findViewById(R.id.card_img_share);
        icon360 = (ImageView) findViewById(R.id.card_360_icon);
        ImageView deleteIcon = (ImageView) findViewById(R.id.card_img_delete);
        notifyImage = (ImageView) findViewById(R.id.notify_image);
        videoOverlay = (ImageView) findViewById(R.id.notification_video_overlay);

        this.divider = (View) findViewById(R.id.list_card_divider);
        this.profileImage = (CircleImageView) findViewById(R.id.friendProfilePicture);

        commentView = (CustomTextView) findViewById(R.id.list_card_comment);

    }

    public void hideImage() {
        listImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Title text is the sharer prefix, then the category in quotes, then " · " and the relative
     * time when that time is non-empty.
     */
    public void bindTitle(Post post) {
        Settings settings = SettingsModel.getInstance().getSettings();

        titleView.setTypeface(post.getLanguage());

        String title = " \"" + post.getCategory() + "\"";
        String time = TimeUtils2.formatRelativeTime(post.getRank(), this.getContext());

        int colorId = R.color.list_source_text_light;
        // The time colour depends on the full-screen setting, not on night mode.
        if (settings.isFullScreen()) {
            colorId = R.color.list_btns_dark;
        }

        SpannableString titleStr = new SpannableString(title);
        SpannableString timeStr = new SpannableString(time);

        if (!TextUtils.isEmpty(timeStr)) {
            // The time is drawn at 90% of the title size, coloured and set in sans-serif-medium,
            // so it reads as secondary to the names.
            timeStr.setSpan(new RelativeSizeSpan(0.9f), 0, timeStr.length(), 0);
            timeStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), colorId)), 0, time.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            timeStr.setSpan(new TypefaceSpan("sans-serif-medium"), 0 ,time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String dot = " " + "\u00b7" + " ";
            titleView.setText(TextUtils.concat(buildSharerText(post), titleStr, dot, timeStr));
        } else {
            titleView.setText(TextUtils.concat(buildSharerText(post), titleStr));
        }


        // Text is 15sp on large screens and 14sp otherwise, for every language.
        if (post.getLanguage().equalsIgnoreCase(Language.MALAYALAM.getCode()) ||
                post.getLanguage().equalsIgnoreCase(Language.TAMIL.getCode())) {

            if (DimenUtils.getInstance(this.getContext()).isLargeScreen()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        } else {
            if (DimenUtils.getInstance(this.getContext()).isLargeScreen()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }

        // Bottom padding is in pixels: 5 normally, 8 when the settings are both English and
        // Indonesia.
        titleView.setPadding(0, 0, 0, 5);

        if (settings.isEnglish() && settings.isIndonesia()) {
            titleView.setPadding(0, 0, 0, 8);
        }
    }

    /**
     * The post's source name is treated as a profile image URL. When that URL exists it loads into
     * the circular image, with a default user icon while loading or on error. Otherwise a post ID
     * starting with "shr" shows the default icon directly, and any other post shows notifyImage
     * instead.
     */
    public void bindProfileImage(Post post) {
        String profileImg = buildImageUrl(post.getSourceName());
        if (!TextUtils.isEmpty(profileImg)) {
            notifyImage.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);

            try {
                GlideApi.getRequestManager(profileImage.getContext())
                        .load(profileImg)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_action_default_user)
                                .error(R.drawable.ic_action_default_user).centerCrop())
                        .into(profileImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (post.getPostId().startsWith("shr")) {
            notifyImage.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            profileImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_default_user));
        } else {
            profileImage.setVisibility(View.GONE);
            notifyImage.setVisibility(View.VISIBLE);
        }
    }
    // endregion View Styling
}
