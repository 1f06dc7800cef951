/*
 * Renders a feed post as a message card: the constructor inflates message_card_layout into the
 * view itself and looks up its children, and bindPost then fills in the category title, an
 * HTML-rendered body, the first media item's image and a share button, and colours them for day or
 * night. bindPost also stores the post and position, so onClick can hand them to the feed actions
 * handler's sharePost when button1 is tapped. Taps on the card itself also reach onClick but match
 * no branch, and the second button is always hidden.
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
import com.pelneto.images.GlideApp;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.ListUtils;

import java.util.List;

public class MessageCardView3 extends FeedCardView implements View.OnClickListener {

    private FeedCardView cardView;
    private CustomTextView titleView;
    private CustomTextView textView;
    private ImageView imageView;
    private Button button1;
    private Button button2;



    public MessageCardView3(Context context) {
        super(context);
        initView(context, null, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Inflating with this as root attaches the layout to this view and returns this, so
        // cardView is the card itself; initStyle must run afterwards because the children exist
        // only once inflated.
        cardView = (FeedCardView) LinearLayout.inflate(context, R.layout.message_card_layout, this);
        initStyle();
    }

    private void initStyle() {
        this.titleView = (CustomTextView) findViewById(R.id.message_card_title);
        this.textView = (CustomTextView) findViewById(R.id.message_card_text);
        this.imageView = (ImageView) findViewById(R.id.message_card_image);
        this.button1 = (Button) findViewById(R.id.message_card_button1);
        this.button2 = (Button) findViewById(R.id.message_card_button2);

        this.button2.setVisibility(GONE);
    }

    /**
     * Night mode gives a white title and text on the dark recycler background; day mode gives a
     * black title, the about-us text colour and the light background.
     */
    public void applyTheme(boolean nightMode) {
        int titleColor, textColor, bkg;
        if (nightMode) {
            titleColor = ContextCompat.getColor(getContext(), R.color.White);
            textColor = ContextCompat.getColor(getContext(), R.color.White);
            bkg = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
        } else {
            titleColor = ContextCompat.getColor(getContext(), R.color.Black);
            textColor = ContextCompat.getColor(getContext(), R.color.about_us_textColor);
            bkg = ContextCompat.getColor(getContext(), R.color.recycle_bg_light);
        }

        titleView.setTextColor(titleColor);
        textView.setTextColor(textColor);

        this.cardView.setBackgroundColor(bkg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_card_button1) {
            getFeedActionsHandler().sharePost(getPelnetoPost(), getPosition());
        }
    }

    @Override
    public void bindPost(Post post, int position) {

        // A null post returns before anything is touched, so the views keep whatever an earlier
        // bind set.
        if (post == null)
            return;
        this.setPosition(position);
        this.setPelnetoPost(post);
        loadImage(post);
        this.titleView.setText(post.getCategory());
        // The body text is the post's getImageUrl value, parsed as HTML markup.
        this.textView.setText(Html.fromHtml(post.getImageUrl()));
        button1.setText("Share with Friends");
        button1.setOnClickListener(this);
        // Both listeners are this view, and onClick filters by view id.
        cardView.setOnClickListener(this);
        applyTheme(isNightMode());


    }

    /**
     * Only the first media item is shown; a list that ListUtils.isEmpty reports as empty returns
     * early and leaves the image view as it was. The item's scaled URL is appended to
     * ApiUrls.baseUrl() and Glide loads the result into imageView.
     */
    private void loadImage(Post post) {
        List<MediaItem> items = post.getItems();
        if (ListUtils.isEmpty(items))
            return;
        MediaItem item = items.get(0);

        String url = ApiUrls.baseUrl() + item.getScaledUrl();
        if (url == null)
            return;

        GlideApp.with(imageView.getContext()).load(url).into(imageView);
    }

}
