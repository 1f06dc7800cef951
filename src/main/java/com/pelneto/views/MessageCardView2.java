/*
 * Shows a message card with a title, HTML body text, an optional image and two buttons. The
 * constructor inflates the layout and caches the child views. bindPost fills them from the post
 * and stores the post and position. It attaches this view as the click listener on both buttons
 * and the card, then applies the day or night theme. Button clicks go to the feed actions
 * handler's feedback or rate callback.
 */
package com.pelneto.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.images.GlideApi;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;

import java.util.List;

public class MessageCardView2 extends FeedCardView implements View.OnClickListener {

    private CustomTextView title, text;

    private Button feedbackButton;

    private Button rateButton;

    private ImageView image;

    private FeedCardView root;

    public MessageCardView2(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * The inflated layout is attached to this view, and root is this card; initStyle then caches
     * the child views.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        root = (FeedCardView) LinearLayout.inflate(context, R.layout.message_card_layout, this);
        initStyle();

    }

    private void initStyle() {
        title = (CustomTextView)findViewById(R.id.message_card_title);
        text = (CustomTextView)findViewById(R.id.message_card_text);
        image = (ImageView)findViewById(R.id.message_card_image);
        feedbackButton = (Button) findViewById(R.id.message_card_button1);
        rateButton = (Button) findViewById(R.id.message_card_button2);
    }

    /**
     * Night uses white title and body text on the dark background. Day uses black titles and a
     * separate body colour on the light background. Only the feedback button gets the fixed
     * black-on-colour styling; the rate button keeps its layout style.
     */
    public void applyTheme(boolean isNight) {
        int textColor;
        int bgColor;
        int cardTextColor;
        if (isNight) {
            textColor = ContextCompat.getColor(getContext(), R.color.White);
            bgColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
            cardTextColor = ContextCompat.getColor(getContext(), R.color.White);
        } else {
            textColor = ContextCompat.getColor(getContext(), R.color.Black);
            bgColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_light);
            cardTextColor = ContextCompat.getColor(getContext(), R.color.about_us_textColor);
        }

        int buttonTextColor = ContextCompat.getColor(getContext(), R.color.Black);
        int buttonBackground = ContextCompat.getColor(getContext(), R.color.list_timeago_dark);

        feedbackButton.setBackgroundColor(buttonBackground);
        feedbackButton.setTextColor(buttonTextColor);

        title.setTextColor(textColor);
        text.setTextColor(cardTextColor);
        root.setBackgroundColor(bgColor);
    }

    @Override
    public void onClick(View view) {
        // Clicks on the card itself reach the default case and do nothing.
        switch (view.getId()){
            case R.id.message_card_button1:
                //Feedback clicked
                getFeedActionsHandler().onFeedbackClick(getPelnetoPost(), getPosition());
                break;
            case R.id.message_card_button2:
                //Rate clicked
                getFeedActionsHandler().onRateClick(getPelnetoPost(), getPosition());
                break;
            default:
                break;
        }
    }

    @Override
    public void bindPost(Post post, int position) {
        if(post == null) return;

        setPosition(position);
        setPelnetoPost(post);

        loadImage(post);
        title.setText(post.getCategory());
        // The body text is the post's image URL field parsed as HTML, so tags in it become styled
        // text.
        text.setText(Html.fromHtml(post.getImageUrl()));

        feedbackButton.setText("Feedback");
        feedbackButton.setOnClickListener(this);

        // The rate label comes from the localized string resource, while the feedback label is a
        // fixed literal.
        rateButton.setText(ResourceUtils.getLocalizedString(getContext(), R.string.rate_btn_text));
        rateButton.setOnClickListener(this);
        root.setOnClickListener(this);
        applyTheme(isNightMode());
    }

    /**
     * Loads only the first media item, building its URL by prepending the API base URL to its
     * scaled path; a post with no items leaves the image as it was.
     */
    private void loadImage(Post post) {
        List<MediaItem> items = post.getItems();
        if(ListUtils.isEmpty(items)) return;
        MediaItem item = items.get(0);
        String fullUrl = ApiUrls.baseUrl() + item.getScaledUrl();
        if(fullUrl == null) return;
        GlideApi.getRequestManager(image.getContext()).load(fullUrl).into(image);
    }



}
