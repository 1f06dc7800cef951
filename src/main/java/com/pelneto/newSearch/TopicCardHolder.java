/*
 * View holder for one topic card. bind takes a title, an icon URL and a pin flag from a
 * BaseFeedItem, FeedItem, UserProfile or ArticlePost. It then shows the title and loads the icon
 * with Glide, using a coloured letter drawable as placeholder and error image, or shows the letter
 * alone when there is no icon. The pin appears when a BaseFeedItem or FeedItem reports itself
 * visible. onClick passes the bound item to the listener given through setListener.
 */
package com.pelneto.newSearch;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.CharacterDrawable;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.FeedItem;
import com.pelneto.data.UserProfile;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.ResultListener;
import com.pelneto.util.AppUtils;
import com.pelneto.util.StringUtils;

public class TopicCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**
     * Stays null until setListener is called; onClick reports to it.
     */
    private ResultListener listener;

    public LinearLayout cardContainer;
    public CustomTextView titleView;
    public ImageView iconView;
    public ImageView placeholderIcon;
    public ImageView pinIcon;
    /**
     * The last bound object, which onClick passes back to the listener.
     */
    Object item;

    public void setListener(TopicSearchFragment listener) {
        this.listener = listener;
    }

    public void bind(Object item) {
        this.item = item;
        String title = null, icon = null, link = null;
        boolean sticky = false;
        MyInterestsModel model = MyInterestsModel.forProfile(AppUtils.getDeviceId(),
                SettingsModel.getInstance().getSettings().getCountryCode());
        if (item instanceof BaseFeedItem) {
            BaseFeedItem feedItem = (BaseFeedItem) item;
            // For a BaseFeedItem the subtitle is displayed and the title is treated as the link,
            // while isVisible drives the pin.
            title = feedItem.getSubtitle();
            feedItem.getSlug();
            icon = feedItem.getImageUrl();
            link = feedItem.getTitle();
            sticky = feedItem.isVisible();
            model.isTopicFollowed(link);
        } else if (item instanceof FeedItem) {
            FeedItem feedItem = (FeedItem) item;
            title = feedItem.getFeedTitle();
            feedItem.getPageUrl();
            icon = feedItem.getImageUrl();
            sticky = feedItem.isVisible();
            model.isTopicFollowed(feedItem.getFeedId());
        } else if (item instanceof UserProfile) {
            // UserProfile and ArticlePost items are never pinned, because sticky stays false for
            // them.
            UserProfile feedItem = (UserProfile) item;
            title = feedItem.getName();
            feedItem.getDescription();
            icon = feedItem.getImageUrl();
            model.isTopicFollowed(feedItem.getUserId());
        } else if (item instanceof ArticlePost) {
            // An ArticlePost gives no icon URL, so it always gets the letter drawable.
            ArticlePost feedItem = (ArticlePost) item;
            title = feedItem.getTitle();
            feedItem.getHandle();
            model.isTopicFollowed(feedItem.getSlug());
        }
        // A blank title stops binding before any view is touched, so a recycled card keeps its
        // earlier content while item already points to the new object.
        if (StringUtils.isBlank(title)) {
            return;
        }
        SettingsModel.getInstance().getSettings().isFullScreen();

        this.titleView.setText(title);
        placeholderIcon.setVisibility(View.GONE);

        // The minimum height is in pixels.
        iconView.setMinimumHeight(120);
        // For a title starting with "#", the letter after it is used, e.g. "#news" renders "n"; a
        // title of just "#" keeps the "#".
        char charToRender = title.charAt(0);
        if (title.startsWith("#") && title.length() > 1) {
            charToRender = title.charAt(1);
        }
        // Color.parseColor throws IllegalArgumentException if the palette string is not a valid
        // colour.
        CharacterDrawable drawable = new CharacterDrawable(String.valueOf(charToRender), Color.parseColor(ColorPalette.getColorCode()));
        // With an icon URL, the image is center-cropped with a 300 ms crossfade, and the letter
        // drawable shows while it loads and if it fails.
        if (!TextUtils.isEmpty(icon)) {
            iconView.setBackgroundColor(Color.parseColor(ColorPalette.getColorCode()));
            GlideApi.getRequestManager(iconView.getContext()).load(icon)
                    .apply(new RequestOptions()
                            .placeholder(drawable)
                            .error(drawable))
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(iconView);
        } else {
            // Clearing the view's pending Glide request stops an earlier load on a recycled view
            // from replacing the letter drawable.
            GlideApi.getRequestManager(iconView.getContext()).clear(iconView);
            iconView.setMinimumHeight(120);
            iconView.setImageDrawable(drawable);
        }

        if (sticky) {
            pinIcon.setVisibility(View.VISIBLE);
        } else {
            pinIcon.setVisibility(View.GONE);
        }

        // Light card colours are applied whatever the full-screen setting is.
        cardContainer.setBackgroundColor(ContextCompat.getColor(titleView.getContext(), R.color.card_bg_light));
        titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.card_text_color_light));

    }

    @Override
    public void onClick(View v) {
        // Only clicks on the view with id topicCardHolder are forwarded, and the second argument
        // is always null.
        if (v.getId() == R.id.topicCardHolder) {
            listener.onResult(item, null);
        }
    }

    protected TopicCardHolder() {
        super(null);
    }
}
