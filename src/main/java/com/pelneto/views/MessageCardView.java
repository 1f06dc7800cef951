/*
 * Shows a message card with a title, a text body, an image from the post's first media item and a
 * rate button. The constructor inflates the layout into this view and looks up the children once.
 * bindPost then fills the text, loads the image, wires clicks and applies day or night colours. A
 * click on the rate button goes to the feed actions handler with the stored post and position.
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

public class MessageCardView extends FeedCardView implements View.OnClickListener {

    private FeedCardView baseView;
    private CustomTextView titleText;
    private CustomTextView messageText;
    private ImageView imageView;
    private Button rateButton;
    private Button hiddenButton;

    public MessageCardView(Context context) {
        super(context);
        inflateLayout(context, null, 0);
    }

    private void inflateLayout(Context context, AttributeSet attrs, int defStyle) {
        baseView = (FeedCardView) LinearLayout.inflate(context, R.layout.message_card_layout, this);

        initStyle();
    }

    /**
     * Performs the child view lookups as well as styling, so it must run after inflation and
     * before any bindPost; the second button is hidden for every card.
     */
    private void initStyle() {

        titleText = (CustomTextView) findViewById(R.id.message_card_title);
        messageText = (CustomTextView) findViewById(R.id.message_card_text);
        imageView = (ImageView) findViewById(R.id.message_card_image);
        rateButton = (Button) findViewById(R.id.message_card_button1);
        hiddenButton = (Button) findViewById(R.id.message_card_button2);

        hiddenButton.setVisibility(GONE);
    }

    /**
     * Night mode uses white for both texts on a dark background; day mode uses black titles, a
     * separate message colour and a light background.
     */
    public void applyTheme(boolean nightMode) {

        int titleColor;
        int messageColor;
        int backgroundColor;

        if (nightMode) {
            titleColor = ContextCompat.getColor(getContext(), R.color.White);
            messageColor = ContextCompat.getColor(getContext(), R.color.White);
            backgroundColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);

        } else {
            titleColor = ContextCompat.getColor(getContext(), R.color.Black);
            messageColor = ContextCompat.getColor(getContext(), R.color.about_us_textColor);
            backgroundColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_light);
        }

        titleText.setTextColor(titleColor);
        messageText.setTextColor(messageColor);
        baseView.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onClick(View view) {
        // Only the rate button has a case; clicks from the base view fall through the switch
        // without an action.
        switch (view.getId()) {
            case R.id.message_card_button1:
                getFeedActionsHandler().onRateClick(getPelnetoPost(), getPosition());
                break;
        }
    }

    @Override
    public void bindPost(Post post, int position) {
        // A null post leaves the card's previous content in place.
        if (post == null) return;
        setPosition(position);
        setPelnetoPost(post);

        loadImage(post);

        // The title comes from the post's category and the body from its image URL field; both are
        // parsed as HTML, so markup in them renders as styled text.
        titleText.setText(Html.fromHtml(post.getCategory()));
        messageText.setText(Html.fromHtml(post.getImageUrl()));
        rateButton.setText(ResourceUtils.getLocalizedString(getContext(), R.string.rate_btn_text));

        // Listeners are set on every bind, and setting them again replaces the earlier ones.
        rateButton.setOnClickListener(this);
        baseView.setOnClickListener(this);

        final boolean nightMode = isNightMode();
        applyTheme(nightMode);
    }

    /**
     * Uses only the first media item; its scaled path is appended to the API base URL, and Glide
     * loads the result into imageView. An empty list returns early, leaving whatever image the
     * view already shows.
     */
    private void loadImage(Post post) {

        List<MediaItem> items = post.getItems();
        if (ListUtils.isEmpty(items)) return;

        MediaItem mediaItem = items.get(0);
        String url = ApiUrls.baseUrl() + mediaItem.getScaledUrl();
        if (url == null) return;

        GlideApi.getRequestManager(imageView.getContext())
                .load(url)
                .into(imageView);
    }
}
