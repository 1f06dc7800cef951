/*
 * Shows one search suggestion as a square card with a name and a thumbnail. The constructor sizes
 * the views from the device width. `bind` chooses the label and the image source from the item's
 * runtime type and builds a coloured letter avatar. When there is an image path, the holder loads
 * it through Glide into one reusable custom target, with the avatar as placeholder and error
 * image; otherwise the avatar is shown directly. A tap on the card sends the bound item to the
 * listener.
 */
package com.pelneto.newSearch;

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

import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.CharacterDrawable;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.DimenUtils;

public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public LinearLayout topicCard;
    public RelativeLayout topicCardHolder;
    public LinearLayout topicNameHolder;
    public CustomTextView topicCardName;
    public ARImageView topicCardImage;
    public Context context;

    private com.pelneto.listeners.ResultListener listener;
    private Object item;

    public int thumbSize = 0;
    public int imageHeight;
    public int imageWidth;

    /**
     * Built once in the constructor and reused by every `bind`, so each load cross-fades from the
     * letter avatar to the loaded image.
     */
    com.bumptech.glide.request.transition.DrawableCrossFadeFactory imageOptions;

    /**
     * Created on the first `bind` and reused after that. Each later `bind` clears it first, so the
     * previous item's request can no longer draw into this recycled card.
     */
    private Target<Drawable> imageTarget;

    public TopicViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        topicCard = (LinearLayout) itemView.findViewById(R.id.topicCard);
        topicCardHolder = (RelativeLayout) itemView.findViewById(R.id.topicCardHolder);
        topicNameHolder =  itemView.findViewById(R.id.topicNameHolder);
        topicCardName = (CustomTextView) itemView.findViewById(R.id.topicCardName);
        topicCardImage = (ARImageView) itemView.findViewById(R.id.topicCardImage);
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder imgOptions = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        imgOptions.setCrossFadeEnabled(true);
        imageOptions = imgOptions.build();
        // The views must be looked up before `applyColors` and `applyLayout` run, because both
        // methods use the fields set above.
        topicCard.setOnClickListener(this);
        applyColors();
        applyLayout();
    }

    private void applyColors(){
        topicCard.setBackgroundColor(ContextCompat.getColor(context, R.color.trans));
        topicCardName.setTextColor(ContextCompat.getColor(context, R.color.hzv_item_text_dark));
    }

    private void applyLayout(){
        // These sizes hold only until the first `bind`, which sets the text to 15 or 14 sp.
        if(com.pelneto.util.DimenUtils.getInstance(context).isLargeScreen()){
            topicCardName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }else {
            topicCardName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

        // The thumbnail side is 32% of the screen width in dp, truncated to an int. For example, a
        // 360 dp wide screen gives 115 dp, which is then converted to pixels for the square image
        // and its holder.
        thumbSize = (int) ((int) DeviceProfile.getInstance().getWidthDp() * 0.32);
        imageWidth = com.pelneto.util.DimenUtils.dpToPx(context,thumbSize);
        imageHeight = com.pelneto.util.DimenUtils.dpToPx(context,thumbSize);
        topicCardImage.getLayoutParams().width = imageWidth;
        topicCardImage.getLayoutParams().height = imageHeight;
        topicCardHolder.getLayoutParams().width = imageWidth;
        topicCardHolder.getLayoutParams().height = imageHeight;
        topicNameHolder.getLayoutParams().height = imageHeight/1;
        topicNameHolder.setBackground(ContextCompat.getDrawable(topicCardHolder.getContext(), R.drawable.trends_background));

    }


    /**
     * Draws Glide results into `topicCardImage` instead of letting Glide manage the view. The
     * lifecycle callbacks do nothing, so the request only stops when `bind` clears it.
     */
    public Target<Drawable> createImageTarget() {
        return new Target<Drawable>() {
            private com.bumptech.glide.request.Request request;

            @Override
            public void onResourceReady(Drawable d, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                // `transition` returns false when it did not set the drawable itself, for example
                // when there is no cross-fade, so the drawable is set here directly.
                if (!transition.transition(d, new com.bumptech.glide.request.target.DrawableImageViewTarget(topicCardImage))) {
                    topicCardImage.setImageDrawable(d);
                }
            }

            // Each of these callbacks simply shows whatever drawable Glide passes. With the
            // options built in `bind`, that is the letter avatar for both the placeholder and the
            // error case.
            @Override public void onLoadCleared(Drawable errorDrawable) {
                topicCardImage.setImageDrawable(errorDrawable);
            }

            @Override public void onLoadFailed(Drawable placeholder) {
                topicCardImage.setImageDrawable(placeholder);
            }

            @Override public void onLoadStarted(Drawable fallback) {
                topicCardImage.setImageDrawable(fallback);
            }

            // This target keeps its current request so the loader can find and cancel it.
            @Override public com.bumptech.glide.request.Request getRequest() {
                return request;
            }

            // Glide stores the running request here. Clearing the target in `bind` reads it back
            // through `getRequest` to cancel the request.
            @Override public void setRequest(com.bumptech.glide.request.Request request) {
                this.request = request;
            }

            @Override public void onStart() {
            }

            @Override public void onStop() {
            }

            @Override public void onDestroy() {
            }

            @Override public void removeCallback(SizeReadyCallback cb) {
            }

            @Override public void getSize(SizeReadyCallback cb) {
                // report the thumbnail size as the target size
                cb.onSizeReady(thumbSize, thumbSize);
            }
        };
    }

    /**
     * Stores the fragment as the result listener, so the fragment type must implement
     * `ResultListener`.
     */
    public void setListener(final com.pelneto.newSearch.TopicSearchFragment topicSearchFragment) {
        this.listener = topicSearchFragment;
    }

    @Override
    public void onClick(View view) {
        // Only `topicCard` registers this holder as its click listener. It sends the last bound
        // item with a null second argument and does nothing when no listener is set.
        switch (view.getId()) {
            case R.id.topicCard:
                if (listener != null) {
                    listener.onResult(item, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * `colorIndex` selects the avatar's background colour from `ColorPalette`. The string returned
     * there must be parseable by `Color.parseColor`, which throws otherwise.
     */
    public void bind(Object item, int colorIndex) {
        this.item = item;
        String artwork = null;
        String initialString = null;
        // A `StringPair` carries text and a typeface but no image, so it always ends in the
        // avatar-only branch below.
        if (item instanceof com.pelneto.data.StringPair) {
            com.pelneto.data.StringPair suggestion = (com.pelneto.data.StringPair) item;

            topicCardName.setTypeface(suggestion.getSecond());
            topicCardName.setText(suggestion.getFirst());
            initialString = suggestion.getFirst();

        } else if (item instanceof BaseFeedItem) {
            BaseFeedItem baseFeedItem = (BaseFeedItem) item;
            artwork = baseFeedItem.getSmallImageUrl();
            topicCardName.setText(baseFeedItem.getSubtitle());
            initialString =  baseFeedItem.getSubtitle();

        } else if (item instanceof com.pelneto.data.ArticlePost) {
            ArticlePost suggestion = (ArticlePost) item;
            artwork = suggestion.getSourceName();
            topicCardName.setText(suggestion.getTitle());
            initialString =  suggestion.getTitle();

        } else if (item instanceof com.pelneto.data.UserProfile) {
            com.pelneto.data.UserProfile suggestion = (com.pelneto.data.UserProfile) item;
            // A user avatar URL may be rewritten for its provider before it is loaded.
            artwork = buildImageUrl(suggestion.getAvatarUrl(), suggestion.getProvider());
            topicCardName.setText(suggestion.getDisplayName());
            initialString =  suggestion.getDisplayName();
        }
        // A null or blank name becomes "##". The `#`-skip rule below then picks its second
        // character, so the avatar shows '#'.
        if (com.pelneto.util.StringUtils.isBlank(initialString)) {
            initialString = "##";
        }

        // A leading "#" is skipped for the avatar letter. For example, "#news" gives 'n'. A name
        // of just "#" keeps '#'.
        char first = initialString.charAt(0);
        if (initialString.startsWith("#") && initialString.length() > 1) {
            first = initialString.charAt(1);
        }

        // The avatar's corner radius is 5 dp converted to pixels. The loaded image below uses
        // `RoundedCorners(5)`, which Glide measures in pixels.
        CharacterDrawable letterAvatar = new CharacterDrawable(String.valueOf(first),
                Color.parseColor(com.pelneto.data.ColorPalette.getColor(colorIndex)),
                DimenUtils.dpToPx(context, 5));
        // Clears both the view and the reused target, then empties the image, so a recycled card
        // shows nothing stale before the new placeholder appears.
        com.pelneto.images.GlideApi.getRequestManager(context).clear(topicCardImage);
        if (imageTarget != null) {
            com.pelneto.images.GlideApi.getRequestManager(context).clear(imageTarget);
        } else {
            imageTarget = createImageTarget();
        }
        topicCardImage.setImageDrawable(null);

        if (!TextUtils.isEmpty(artwork)) {
            com.pelneto.images.RequestBuilder<Drawable> builder
                    = com.pelneto.images.GlideApi.getRequestManager(context).loadPath(artwork);

            // `CenterCrop` runs before `RoundedCorners`, so the corners are rounded on the already
            // square crop of `thumbSize` by `thumbSize`.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(letterAvatar)
                    .error(letterAvatar)
                    .override(thumbSize, thumbSize)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),new com.bumptech.glide.load.resource.bitmap.RoundedCorners(5));

            builder.apply(options)
                    .transition(
                            com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(imageOptions))
                    .into(imageTarget);

        } else {
            // When there is no image path, the letter avatar is the final image and no Glide
            // request is left pending.
            com.pelneto.images.GlideApi.getRequestManager(context).clear(topicCardImage);
            topicCardImage.setImageDrawable(null);
            topicCardImage.setImageDrawable(letterAvatar);
        }

        // Applied after every bind, so this text size overrides the one set in `applyLayout`.
        if (DimenUtils.getInstance(context).isLargeScreen()) {
            topicCardName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        } else {
            topicCardName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        }

    }

    private String buildImageUrl(String artwork, String provider) {
        if (TextUtils.isEmpty(artwork)) {
            return null;
        }

        if (!TextUtils.isEmpty(provider)
                && provider.startsWith("fb\t")) {
            if (!artwork.startsWith("https")) {
                artwork = "https:" + artwork;
            }
            artwork = artwork + "?type=large";

        }
        return artwork;
    }

}
