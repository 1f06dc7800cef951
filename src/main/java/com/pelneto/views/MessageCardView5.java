/*
 * Renders a message card with a title, an HTML text body, an image from the first media item, and
 * one button labelled with a localized rating string. bindPost hides the second button, stores the
 * post and position, wires clicks, applies night or day colours, then binds the title, body,
 * button text and image. Of the clickable views, only the first button dispatches anything: a rate
 * click to the feed actions handler with the bound post and position.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.Language;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.images.GlideApi;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;

import java.util.List;

public class MessageCardView5 extends FeedCardView implements View.OnClickListener {

    private FeedCardView root;
    private LinearLayout contentWrapper;
    private CustomTextView titleView;
    private CustomTextView textView;
    private LinearLayout imageWrapper;
    private ImageView cardImage;
    private Button button1, button2;
    private View divider;

    public MessageCardView5(Context context) {
        super(context);
        inflateLayout(context, null, 0);
    }

    /**
     * Inflating with this view as the parent returns this view, so root is the card itself.
     */
    private void inflateLayout(Context context, AttributeSet attrs, int defStyle) {
        root = (FeedCardView) LinearLayout.inflate(
                context, R.layout.list_message_card_view, this);
        bindViews();
    }

    /**
     * The body text comes from post.getImageUrl() and is parsed as HTML, always in the English
     * typeface.
     */
    private void bindText(Post post) {
        textView.setTypeface(Language.ENGLISH.getCode());
        String msg = post.getImageUrl();
        textView.setText(Html.fromHtml(msg));
    }

    /**
     * The title is taken from post.getCategory().
     */
    private void bindTitle(Post post) {
        titleView.setText(post.getCategory());
    }

    /**
     * Four views get this card as their click listener, but onClick acts only on
     * message_card_button1.
     */
    private void initStyle() {
        contentWrapper.setOnClickListener(this);
        imageWrapper.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
    }

    private void bindViews() {
        contentWrapper = (LinearLayout) findViewById(R.id.list_mc_content_wrapper);
        LinearLayout textWrapper = (LinearLayout) findViewById(R.id.list_mc_text_wrapper);
        titleView = (CustomTextView) findViewById(R.id.list_mc_title);
        textView = (CustomTextView) findViewById(R.id.list_mc_text);
        imageWrapper = (LinearLayout) findViewById(R.id.list_mc_image_wrapper);
        cardImage = (ImageView) findViewById(R.id.list_mc_image);
        button1 = (Button) findViewById(R.id.message_card_button1);
        button2 = (Button) findViewById(R.id.message_card_button2);
        divider = findViewById(R.id.list_card_divider);
    }

    /**
     * Runs on every bind, so this card always shows a single button.
     */
    private void hideButton2() {
        button2.setVisibility(View.GONE);
    }

    /**
     * Chooses the background, title, summary and divider colour resources by mode, then resolves
     * each one through ContextCompat.
     */
    private void applyTheme() {
        boolean nightMode = this.isNightMode();
        int itemBg, titleTextColor, textColor, divColor;

        if (nightMode) {
            itemBg = R.color.recycle_bg_dark;
            titleTextColor = R.color.list_text_color_dark;
            textColor = R.color.list_summary_dark;
            divColor = R.color.list_divider_dark;
        } else {
            itemBg = R.color.recycle_bg_light;
            titleTextColor = R.color.list_text_color_light;
            textColor = R.color.list_summary_light;
            divColor = R.color.list_divider_light;
        }

        root.setBackgroundColor(ContextCompat.getColor(getContext(), itemBg));
        titleView.setTextColor(ContextCompat.getColor(getContext(), titleTextColor));
        textView.setTextColor(ContextCompat.getColor(getContext(), textColor));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), divColor));

    }

    /**
     * The label comes through ResourceUtils, so it follows the app's localized strings rather than
     * a fixed literal.
     */
    private void bindButtonText() {
        String text = ResourceUtils.getLocalizedString(getContext(), R.string.rate_btn_text);
        button1.setText(text);

    }

    /**
     * Does nothing without an actions handler. Only message_card_button1 maps to an action.
     */
    @Override
    public void onClick(View view) {
        if (this.getFeedActionsHandler() == null) {
            return;
        }

        int id = view.getId();

        switch (id) {
            case R.id.message_card_button1:
                this.getFeedActionsHandler().onRateClick(this.getPelnetoPost(), this.getPosition());
                break;
        }
    }

    /**
     * Ignored until the layout is inflated or when the post is null.
     */
    @Override
    public void bindPost(Post post, int position) {
        if (root == null) {
            return;
        }
        if (post == null) {

            return;
        }

        hideButton2();
        this.setPelnetoPost(post);
        this.setPosition(position);
        initStyle();
        applyTheme();
        bindTitle(post);
        bindText(post);
        bindButtonText();
        loadImage(post);

    }

    /**
     * With no items it returns early, and the image view keeps whatever it showed before. The URL
     * is ApiUrls.baseUrl() followed by the first item's scaled URL, so that value is treated as a
     * path under the base. A positional colour placeholder is shown until Glide finishes.
     */
    private void loadImage(Post post) {
        List<MediaItem> itemList = post.getItems();

        if (ListUtils.isEmpty(itemList)) {

            return;
        }

        // we have image
        MediaItem item = itemList.get(0);
        String thumbUrl = ApiUrls.baseUrl() + item.getScaledUrl();

        if (thumbUrl == null) {

            return;
        }

        // position 0 takes the placeholder colour of position 5
        int position = this.getPosition() == 0 ? 5 : this.getPosition();
        String imgHex = ColorPalette.colorHexForPosition(position);
        int bgColor = Color.parseColor(imgHex);
        final ColorDrawable placeholder = new ColorDrawable(bgColor);
        cardImage.setImageDrawable(placeholder);
        GlideApi.getRequestManager(cardImage.getContext())
                .load(thumbUrl)
                .into(cardImage);

    }
}
