/*
 * Shows one search-result card with a title and a square thumbnail, for items of several types,
 * and hands the bound item to a ResultListener when the card is tapped. The constructor finds the
 * views, builds the cross-fade factory and sizes everything once from the screen width. bind then
 * picks the title and image URL by the item's runtime type. When there is a URL, Glide loads it
 * into a custom Target that writes straight into imageView, with a colored letter tile as
 * placeholder and error image. Without a URL, only the letter tile is shown.
 */
package com.pelneto.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.CharacterDrawable;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.StringPair;
import com.pelneto.data.UserProfile;
import com.pelneto.images.GlideApi;
import com.pelneto.images.RequestBuilder;
import com.pelneto.listeners.ResultListener;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.StringUtils;

public class TopicViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
    public Context context;

    public LinearLayout cardView;
    public RelativeLayout cardHolder;
    public LinearLayout nameHolder;

    public CustomTextView nameText;
    public ARImageView imageView;

    /**
     * Built once in the constructor with cross-fade enabled, and reused by every image load in
     * bind.
     */
    com.bumptech.glide.request.transition.DrawableCrossFadeFactory requestOptions;

    /**
     * Thumbnail side set in applySizes and 0 until then; bind passes it to Glide's override, and
     * the Target reports it from getSize.
     */
    public int thumbSize = 0;
    public int imageWidth;
    public int imageHeight;

    private ResultListener listener;
    /**
     * The object last given to bind, passed back unchanged to the listener on click; it is null
     * before the first bind.
     */
    private Object item;
    /**
     * Every Target made by createImageTarget stores into and reads from this one field, so it
     * holds the request set most recently for this holder.
     */
    private com.bumptech.glide.request.Request imageRequest;

    public TopicViewHolder2(View view) {
        super(view);
        this.context = view.getContext();

        this.cardView = view.findViewById(R.id.topicCard);
        this.cardHolder = view.findViewById(R.id.topicCardHolder);
        this.nameHolder = view.findViewById(R.id.topicNameHolder);

        this.nameText = view.findViewById(R.id.topicCardName);
        this.imageView = view.findViewById(R.id.topicCardImage);

        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder ab = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        ab.setCrossFadeEnabled(true);
        this.requestOptions = ab.build();

        // Only the card is wired to this holder's onClick, which is why onClick handles just
        // R.id.topicCard.
        this.cardView.setOnClickListener(this);

        // Both helpers use the views found above, so they must run after the findViewById calls.
        this.applyColors();
        this.applySizes();
    }

    private void applyColors() {
        this.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.trans));
        this.nameText.setTextColor(ContextCompat.getColor(context, R.color.hzv_item_text_dark));
    }

    /**
     * bind sets the text size again on every call (16 or 15 sp), so the 14 or 13 sp set here lasts
     * only until the first bind.
     */
    private void applySizes() {
        if (DimenUtils.getInstance(context).isLargeScreen()) {
            this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

        // thumbnail side is 48% of the screen width
        DeviceProfile dp = DeviceProfile.getInstance();
        // Example: a screen width of 1000 gives thumbSize 480, which dpToPx then converts; image
        // and holder are both made square with that converted value.
        thumbSize = (int) (dp.getScreenWidth() * 0.48);
        imageWidth = DimenUtils.dpToPx(context, thumbSize);
        imageHeight = DimenUtils.dpToPx(context, thumbSize);

        // The existing layout params are changed in place without requestLayout; this works
        // because the constructor runs before the view's first layout.
        this.imageView.getLayoutParams().width = imageWidth;
        this.imageView.getLayoutParams().height = imageHeight;
        this.cardHolder.getLayoutParams().width = imageWidth;
        this.cardHolder.getLayoutParams().height = imageHeight;
        this.nameHolder.getLayoutParams().height = imageHeight / 1;
        this.nameHolder.setBackground(ContextCompat.getDrawable(this.cardHolder.getContext(), R.drawable.trends_background));
    }

    /**
     * Returns a new Target on each call that forwards every Glide state to imageView: start and
     * clear show the placeholder, failure shows the error drawable, and a ready image goes through
     * the transition. The lifecycle callbacks do nothing, so the load is not tied to any lifecycle
     * here.
     */
    public com.bumptech.glide.request.target.Target createImageTarget() {
        return new com.bumptech.glide.request.target.Target<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                // The transition animates through a DrawableImageViewTarget on the same view; when
                // it returns false, the drawable is set directly so the image still appears.
                if (!transition.transition(resource, new com.bumptech.glide.request.target.DrawableImageViewTarget(imageView))) {
                    imageView.setImageDrawable(resource);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                imageView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {
                imageRequest = request;
            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                return imageRequest;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void getSize(com.bumptech.glide.request.target.SizeReadyCallback callback) {
                // Reports the size at once, so Glide does not wait for layout; it is the same
                // thumbSize that bind passes to override.
                callback.onSizeReady(thumbSize, thumbSize);
            }

            @Override
            public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback callback) {
            }
        };
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.topicCard: {
                if (listener != null) {
                    // Passes the bound item as-is, with null as the second argument; before any
                    // bind the item is null.
                    listener.onResult(item, null);
                }
                return;
            }
        }
    }

    public void bind(Object item, int position) {
        this.item = item;

        String title = null;
        String imageUrl = null;

        // The branches are tested in order and at most one applies; any other type leaves the text
        // unchanged and both title and imageUrl null.
        if (item instanceof StringPair) {
            StringPair p = (StringPair) item;
            // The pair's second value becomes the typeface and its first is both the shown text
            // and the title; this branch sets no image URL.
            this.nameText.setTypeface(p.getSecond());
            this.nameText.setText(p.getFirst());
            title = p.getFirst();
        } else if (item instanceof BaseFeedItem) {
            BaseFeedItem feedItem = (BaseFeedItem) item;
            imageUrl = feedItem.getImageUrl();
            this.nameText.setText(feedItem.getSubtitle());
            title = feedItem.getSubtitle();
        } else if (item instanceof ArticlePost) {
            ArticlePost ap = (ArticlePost) item;
            imageUrl = ap.getSourceName();
            this.nameText.setText(ap.getTitle());
            title = ap.getTitle();
        } else if (item instanceof UserProfile) {
            UserProfile up = (UserProfile) item;
            imageUrl = buildImageUrl(up.getProfileUrl(), up.getSocialMapping());
            this.nameText.setText(up.getName());
            title = up.getName();
        }

        if (StringUtils.isBlank(title)) {
            title = "##";
        }

        // Skips one leading '#', so '#news' shows 'n'; the '##' fallback for a blank title
        // therefore shows '#', and a lone '#' stays '#'.
        char ch = title.charAt(0);
        if (title.startsWith("#") && title.length() > 1) {
            ch = title.charAt(1);
        }

        // The tile color is chosen by position, so a given position always gets the same color;
        // the 5 dp is converted to pixels for CharacterDrawable.
        CharacterDrawable letterDrawable = new CharacterDrawable(String.valueOf(ch),
                Color.parseColor(ColorPalette.getColorHex(position)),
                DimenUtils.dpToPx(context, 5));
        // Clears the old drawable before either branch, so a recycled holder does not show the
        // previous item's picture.
        imageView.setImageDrawable(null);

        if (!TextUtils.isEmpty(imageUrl)) {
            RequestBuilder<Drawable> requestBuilder = GlideApi.getRequestManager(imageView.getContext()).loadPath(imageUrl);

            // The letter tile serves as both placeholder and error image, so a slow or failed load
            // still shows the item's initial.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(letterDrawable)
                    .error(letterDrawable)
                    .override(thumbSize, thumbSize);

            // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped
            // square; Glide reads this 5 as pixels, unlike the 5 dp of the letter tile.
            options = options.transform(
                    new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    new com.bumptech.glide.load.resource.bitmap.RoundedCorners(5));

            requestBuilder.apply(options)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(requestOptions))
                    .into(createImageTarget());
        } else {
            // Because every Target reads the shared imageRequest field, this new target gives
            // Glide the request last started for this holder, so that earlier load stops. Clearing
            // first also means its onLoadCleared placeholder is set before the letter tile, not
            // after it.
            GlideApi.getRequestManager(imageView.getContext()).clear(createImageTarget());
            imageView.setImageDrawable(letterDrawable);
        }

        // Runs on every bind and replaces the smaller size set in applySizes.
        if (DimenUtils.getInstance(context).isLargeScreen()) {
            this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }

    /**
     * Returns null when profileUrl is empty and the profile URL unchanged otherwise. Only a
     * mapping that begins with "fb" followed by a tab gets a rewritten URL ending in
     * "?type=large".
     */
    private String buildImageUrl(String profileUrl, String socialMapping) {
        String imageUrl = null;
        if (!TextUtils.isEmpty(profileUrl)) {
            imageUrl = profileUrl;

            if (!TextUtils.isEmpty(socialMapping)) {
                if (socialMapping.startsWith("fb" + "\t")) {
                    if (!profileUrl.startsWith("https")) {
                        profileUrl = "https" + ":" + profileUrl;
                    }

                    imageUrl = profileUrl + "?type=large";
                }
            }
        }
        return imageUrl;
    }
}
