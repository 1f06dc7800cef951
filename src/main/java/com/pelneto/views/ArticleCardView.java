/*
 * Renders one article record as a list card with an optional image, a title, a summary and a
 * status and time line, in one of two layouts chosen at construction. The constructor reads the
 * user settings, works out a fixed 90dp image height in pixels, inflates the layout and looks up
 * its views. bind() then runs a fixed order: it stores the article and position, parses the
 * content into a body, wires listeners, applies night or day colours, binds the image, and from
 * there the title and summary, and finally the metadata. The body must be parsed before the image
 * step, because that step reads its images and text. Taps on the card, choices in the overflow
 * menu and a confirmed delete are all passed to one CardActionsHandler with the position and
 * article.
 */
package com.pelneto.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomAlertDialog;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.JarItem;
import com.pelneto.data.ArticleBody;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.CardType;
import com.pelneto.data.Language;
import com.pelneto.data.Settings;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.DialogListener;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.TimeUtils2;

import java.util.List;

/**
 * Serves as the click listener for the card surface and as the listener for its overflow menu. The
 * handler from setCardActionsHandler must be set before any user action, because every forwarding
 * call uses it directly.
 */
public class ArticleCardView extends LinearLayout implements View.OnClickListener, ArticleOverflowMenu.ArticleMenuListener {
    private LinearLayout cardContainer, cardLayout, imageWrapper, overflowWrapper, viewCountWrapper;
    private ARImageView image;
    private CustomTextView title, summary, metadata, viewCount;
    private ImageView overflowIcon, viewCountIcon;
    private View divider;
    private Context context;
    private CardActionsHandler actionsHandler;
    /**
     * List index from the last bind; it is passed to the handler and also picks the placeholder
     * colour.
     */
    private int position;
    private JarItem article;
    private ArticleBody body;
    private Settings userPrefs;
    /**
     * 90dp in pixels, set in setContext; it is the fixed image height for article cards and the
     * height budget for title lines.
     */
    private float imageHeight;
    /**
     * Built on the first delete request and reused after that.
     */
    private CustomAlertDialog deleteDialog;
	/**
	 * Selects the inflated layout and how the image is sized; the value is fixed for the life of
	 * the view.
	 */
	public static int ARTICLE_VIEW_TYPE = 0;
    public static int JRN_VIEW_TYPE = 1;
	private int viewType = ARTICLE_VIEW_TYPE;

    /**
     * The view type cannot change after this, because the matching layout is inflated only here.
     */
    public ArticleCardView(Context context, int viewType) {
        super(context);
        setContext(context);
        inflateCard(context, null, 0, viewType);
    }

    /**
     * Runs on every bind and replaces the previous listeners, with a new overflow menu object each
     * time.
     */
    private void bindListeners() {
        cardLayout.setOnClickListener(this);
        overflowWrapper.setOnClickListener(new ArticleOverflowMenu(this.getContext(), this));
    }

    /**
     * Only the positive button does anything. It reads the position and article at click time, so
     * a reused dialog reports whatever was bound most recently.
     */
    private CustomAlertDialog createDeleteDialog() {
        CustomAlertDialog d = new CustomAlertDialog(context, this);
        d.setStyle(CustomAlertDialog.AlertStyle.DEFAULT);
        d.setTitle("Delete the Article?");
        d.setDescription("Are you sure you really want to delete this article?");
        d.setPositiveText("Yes");
        d.setNegativeText("No");
        d.setListener(new DialogListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {

            }

            @Override
            public void onPositiveClick(Dialog dialog) {
                actionsHandler.onDeleteRequested(getPosition(), getArticle());
            }

            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onNeutralClick(Dialog dialog) {

            }

            @Override
            public void onDismiss(Dialog dialog) {

            }
        });
        return d;
    }

    /**
     * viewCountWrapper, viewCount and viewCountIcon are null-checked later, so the code treats
     * them as optional in the layout.
     */
    private void findViews() {
        cardLayout = this.findViewById(R.id.list_card);
        LinearLayout textWrapper = this.findViewById(R.id.list_card_text_wrapper);
        viewCountWrapper = this.findViewById(R.id.view_count_wrapper);
        overflowWrapper = this.findViewById(R.id.list_card_overflow_wrapper);
        title = this.findViewById(R.id.list_card_title);
        viewCount = this.findViewById(R.id.view_count);
        summary = this.findViewById(R.id.list_card_summary);
        metadata = this.findViewById(R.id.list_card_metadata);
        imageWrapper = this.findViewById(R.id.list_card_image_wrapper);
        image = this.findViewById(R.id.list_card_image);
        divider = this.findViewById(R.id.list_card_divider);
        overflowIcon = this.findViewById(R.id.list_card_overflow);
        viewCountIcon = this.findViewById(R.id.view_count_icon);

        // The cast needs cardLayout's parent to be a LinearLayout. High-density screens use the
        // _hdp dimensions, and the bottom margin is always zero.
        LinearLayout.LayoutParams cardLayoutParams = (LinearLayout.LayoutParams) cardLayout.getLayoutParams();
        int margin_side = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_sides);
        int margin_top = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_top);
        if (DimenUtils.getInstance(getContext()).isHighDensity()) {
            margin_side = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_sides_hdp);
            margin_top = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_top_hdp);
        }
        cardLayoutParams.setMargins(margin_side, margin_top, margin_side, 0);
    }

    private void hideImage() {
        imageWrapper.setVisibility(GONE);
    }

    /**
     * Picks colour resource ids for night or day first, then resolves them all at once. The
     * divider colour starts as the light value and only night mode overrides it.
     */
    private void applyTheme() {

        boolean night = userPrefs.isNightMode();

        int divColor = R.color.list_divider_light;
        Drawable cardBg;
        int bgColor, textColor, subtextColor, iconColor, imgBg;
        if (night) {
            bgColor = R.color.recycle_bg_dark;
            subtextColor = R.color.list_summary_dark;
            iconColor = R.color.bottom_btn_color_dark;
            cardBg = ContextCompat.getDrawable(getContext(), R.drawable.feed_background_night);
            imgBg = R.color.list_divider_dark;
            textColor = R.color.list_text_color_dark;
            divColor = R.color.list_divider_dark;
        } else {
            bgColor = R.color.recycle_bg_light;
            textColor = R.color.list_text_color_light;
            subtextColor = R.color.list_summary_light;
            iconColor = R.color.primaryColor;
            imgBg = R.color.list_divider_light;
            cardBg = ContextCompat.getDrawable(getContext(), R.drawable.feed_background_day);
        }

        cardLayout.setBackground(cardBg);
        // Each later background call replaces the earlier one, so the container ends up with the
        // bgColor resource loaded as a drawable.
        cardContainer.setBackground(null);
        cardContainer.setBackgroundColor(ContextCompat.getColor(getContext(), bgColor));
        cardContainer.setBackground(ContextCompat.getDrawable(getContext(), bgColor));
        title.setTextColor(ContextCompat.getColor(getContext(), textColor));
        summary.setTextColor(ContextCompat.getColor(getContext(), subtextColor));
        metadata.setTextColor(ContextCompat.getColor(getContext(), iconColor));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), divColor));

        // SRC_ATOP paints iconColor only over the icon's opaque pixels. The same filter object
        // tints both the overflow icon and the view-count icon.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), iconColor), PorterDuff.Mode.SRC_ATOP);
        overflowIcon.setColorFilter(colorFilter);
        image.setBackgroundColor(ContextCompat.getColor(getContext(), imgBg));

        if (viewCountIcon != null) {
            viewCountIcon.setColorFilter(colorFilter);
        }
        if (viewCount != null) {
            viewCount.setTextColor(ContextCompat.getColor(getContext(), iconColor));
        }
    }

    /**
     * Any exception from show() is printed and swallowed, so the card stays usable if the dialog
     * cannot appear.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null)
            deleteDialog = createDeleteDialog();
        try {
            deleteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Malayalam and Tamil titles get 14sp and all others get 16sp. The second setTypeface call
     * makes the title bold, and the bottom padding in pixels is 5, or 8 for English and Bahasa.
     */
    private void setTitleStyling(JarItem article) {
        title.setTypeface(article.getLanguage().getTypeface());
        if (Language.MALAYALAM.equals(article.getLanguage()) || Language.TAMIL.equals(article.getLanguage()))
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        else
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        title.setTypeface(article.getLanguage().getTypeface(), Typeface.BOLD);
        title.setPadding(0, 0, 0, 5);

        Language articleLang = article.getLanguage();
        if (Language.ENGLISH.equals(articleLang) || Language.BAHASA.equals(articleLang))
            title.setPadding(0, 0, 0, 8);

    }

    public JarItem getArticle() {
        return article;
    }

    public CardActionsHandler getCardActionsHandler() {
        return actionsHandler;
    }

    /**
     * Gives the overflow menu the same article that getArticle returns.
     */
    @Override
    public JarItem getJRNArticle() {
        return article;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onDelete() {
        showDeleteDialog();
    }

    /**
     * The menu callbacks map to handler methods with different names: onEdit goes to
     * onOverflowRequested, onEditorComments to onEditRequested, and onViewStory to
     * onShareRequested.
     */
    @Override
    public void onEdit() {
        actionsHandler.onOverflowRequested(this.getPosition(), this.getArticle());
    }

    @Override
    public void onEditorComments() {
        actionsHandler.onEditRequested(this.getPosition(), this.getArticle());
    }

    @Override
    public void onViewStory() {
        actionsHandler.onShareRequested(this.getPosition(), this.getArticle());
    }

    /**
     * Acts only on cardLayout, the single view that registers this listener.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == cardLayout.getId())
            actionsHandler.onCardClicked(this.getPosition(), this.getArticle());
    }

    protected void setArticle(JarItem article) {
        this.article = article;
    }

    public void setCardActionsHandler(CardActionsHandler cardActionsHandler) {
        this.actionsHandler = cardActionsHandler;
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    /**
     * Runs before inflation, so userPrefs and imageHeight are ready before any bind.
     */
    private void setContext(Context context) {
        this.context = context;
        userPrefs = SettingsModel.getInstance().getSettings();
        imageHeight = DimenUtils.dpToPx(getContext(), 90);
    }

    /**
     * JRN_PHOTO articles use the article's own image URL, and other articles use the first image
     * in the parsed body. With no usable image the wrapper is hidden and the text is bound without
     * an image. Every path calls bindTitleAndSummary exactly once.
     */
    private void bindImage(JarItem article) {
        String img = null;
        List<String> images = body.getImages();
        if (StringUtils.isNotBlank(article.getType()) && CardType.JRN_PHOTO.name().equalsIgnoreCase(article.getType())) {
            img = article.getImageUrl();
        } else if (ListUtils.isEmpty(images)) {
            hideImage();
            bindTitleAndSummary(article, false);
            return;
        } else {
            img = images.get(0);
        }

        if (TextUtils.isEmpty(img)) {
            hideImage();
            bindTitleAndSummary(article, false);
            return;
        }
        // Position 0 maps to palette entry 5, and any other position maps to itself; for example,
        // position 3 uses entry 3.
        int index = this.getPosition() == 0 ? 5 : this.getPosition();

        int colorInt = Color.parseColor(ColorPalette.getColorHex(index));

        // Night mode uses one fixed colour for the placeholder, while day mode uses the palette
        // colour.
        int defColor = userPrefs.isNightMode() ? ContextCompat.getColor(getContext(), R.color.list_news_night_image_bg)
                : colorInt;
        ColorDrawable placeHolderDrawable = new ColorDrawable(defColor);

        imageWrapper.setVisibility(VISIBLE);
        image.setImageDrawable(placeHolderDrawable);
        // Article cards use the fixed 90dp height, while JRN cards size the image from the screen
        // width and the article's image dimensions.
        if(viewType != JRN_VIEW_TYPE){
            image.setHeightOverride((int) imageHeight);
        }else{
            int ph = article.getImageHeight();
            int pw = article.getImageWidth();

            int deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
            // For example, a 1080px-wide screen at density 3 gives 13dp = 39px, so margins = 78
            // and imageWidth = 1002. An 800x600 image then gives 600*1002/800 = 751 after integer
            // division. If the width is 0, the height falls back to 1080.
            int margins = DimenUtils.dpToPx(getContext(), 13) * 2 ;
            int imageWidth = deviceWidth - margins;
            int imageHeight = deviceWidth; // fallback when the width is unknown
            if(pw != 0) {
                // maintain aspect ratio
                imageHeight = (ph * imageWidth) / pw;
            }

            image.setHeightOverride(imageHeight);
            image.setWidthOverride(imageWidth);
        }

        // The same colour drawable is used as placeholder and as error image, so a failed load
        // leaves the coloured block in place.
        GlideApi.with(image.getContext())
                .load(img)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .centerCrop().placeholder(placeHolderDrawable).error(placeHolderDrawable))
                .into(image);


        bindTitleAndSummary(article, true);
    }

    /**
     * Status precedence is draft, then published, then submitted, which is either waiting or
     * rejected. Any other state leaves the status empty, so the text then starts with a space
     * before the middle dot.
     */
    private void bindMetadata(JarItem article) {
        if(article == null){
            return;
        }

        String status = "";
        if (article.isDraft()) {
            status = ResourceUtils.getString(getContext(), R.string.ja_status_draft);
        } else if (article.isPublished()) {
            status = ResourceUtils.getString(getContext(), R.string.ja_status_published);
        } else if (article.isSubmitted()) {
            if (article.isWaiting()) {
                status = ResourceUtils.getString(getContext(), R.string.ja_status_waiting);
            } else if (article.isRejected()) {
                status = ResourceUtils.getString(getContext(), R.string.ja_status_rejected);
            }
        }

        String timeString = TimeUtils2.getTimeAgo(article.getUpdatedAt(), getContext());
        // A result of "just now" gives "Edited just now"; any other result gets " ago" appended,
        // for example "Edited 5 minutes ago" if getTimeAgo returns "5 minutes".
        timeString = "Edited " + (!"just now".equalsIgnoreCase(timeString) ? (timeString + " ago") : timeString);

        String metadataSubText = String.format("%s %s %s", status , "\u00b7" ,  timeString);

        metadata.setText(metadataSubText);

        if(viewCountWrapper == null){
            return;
        }

        // A count of zero or less makes the wrapper INVISIBLE, which keeps its space in the layout
        // so rows stay aligned.
        if(article != null && article.getViewCount() > 0 ){
            viewCountWrapper.setVisibility(VISIBLE);
            if(viewCount != null){
                viewCount.setText(AppUtils.formatCount(article.getViewCount(), 0));
            }
        }else{
            viewCountWrapper.setVisibility(INVISIBLE);
        }
    }


    /**
     * With a non-null root, inflate attaches the layout to this view and returns that root, so
     * cardContainer refers to this card itself.
     */
    private void inflateCard(Context context, AttributeSet attrs, int defStyleAttr, int viewType) {
        this.viewType = viewType;
        if( viewType == JRN_VIEW_TYPE) {
            cardContainer = (LinearLayout) LinearLayout.inflate(context, R.layout.list_jrn_photo_card_view, this);
        }else{
            cardContainer = (LinearLayout) LinearLayout.inflate(context, R.layout.list_article_card_view, this);
        }

        findViews();
    }

    /**
     * A missing layout or a null article returns early and leaves the previous content on screen,
     * which matters when a recycled view is rebound.
     */
    public void bind(JarItem article, int position) {
        if (cardContainer == null)
            return;

        if (article == null)
            return;

        this.setArticle(article);
        this.setPosition(position);
        loadJrnContent(article);
        bindListeners();
        applyTheme();
        bindImage(article);
        bindMetadata(article);
    }

    /**
     * Fills body, which bindImage and bindTitleAndSummary read later in the same bind.
     */
    private void loadJrnContent(JarItem article) {
        String content = article.getContent();
        body = ArticleBody.fromJson(content, ArticleBody.OutputMode.BASIC_HTML);
    }


    /**
     * An empty title becomes "Untitled Story", and empty stripped body text becomes "No Content".
     * Without an image the summary shows up to 3 lines. A JRN_PHOTO card with an image hides the
     * summary. In all other cases the layout waits for the pre-draw pass so the title's real line
     * count is known.
     */
    private void bindTitleAndSummary(final JarItem article, boolean isImageBinded) {
        setTitleStyling(article);
        String headline = article.getTitle();
        if (TextUtils.isEmpty(headline))
            headline = "Untitled Story";

        String c = StringUtils.stripHtml(body.getText());
        if (TextUtils.isEmpty(c))
            c = "No Content";

        title.setText(headline);
        summary.setText(c);

        if (!isImageBinded) {
            summary.setMaxLines(3);
            summary.setVisibility(VISIBLE);
            return;
        }

        if (StringUtils.isNotBlank(article.getType()) && CardType.JRN_PHOTO.name().equalsIgnoreCase(article.getType())) {
            summary.setVisibility(GONE);
            return;
        }

        title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so it runs once; each bind adds a fresh one.
                title.getViewTreeObserver().removeOnPreDrawListener(this);
                // Integer truncation of the height budget; for example, a 270px image height with
                // 60px title lines gives 4 lines.
                int maxHeadlineLines = (int) (imageHeight / title.getLineHeight());
                int lineCount = title.getLineCount();

                boolean hasEllipsis = false;
                // Returning false when the title overflows cancels this draw, so the next pass
                // draws with the new line limit already applied.
                if (lineCount > maxHeadlineLines) {
                    hasEllipsis = true;
                }

                title.setMaxLines(maxHeadlineLines);

                // A title of more than two lines leaves no room for a summary.
                if (lineCount > 2) {
                    summary.setVisibility(GONE);
                    return !hasEllipsis;
                }

                // A two-line title allows a two-line summary, and a one-line title allows three.
                // English and Bahasa get 15px of top padding in the two-line case.
                int maxExcerptLines = (lineCount == 2 ? 2 : 3);
                Language lang = article.getLanguage();

                if (maxExcerptLines == 2 && (Language.ENGLISH.equals(lang) || Language.BAHASA.equals(lang)))
                    summary.setPadding(0, 15, 0, 0);

                summary.setMaxLines(maxExcerptLines);
                summary.setVisibility(VISIBLE);

                return !hasEllipsis;
            }
        });
    }

    /**
     * Every callback receives the card's position and article as they are at the moment of the
     * action.
     */
    public interface CardActionsHandler {
        public void onDeleteRequested(int pos, JarItem article);

        public void onShareRequested(int pos, JarItem article);

        public void onCardClicked(int pos, JarItem article);

        public void onEditRequested(int pos, JarItem article);

        public void onOverflowRequested(int pos, JarItem article);
    }
}
