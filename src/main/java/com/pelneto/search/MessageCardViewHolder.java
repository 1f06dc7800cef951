/*
 * Row holder for the search-prompt card. It looks up its views, styles them for the current dark
 * or light theme and the device size, and leaves only the description and the discover button
 * visible. The discover button opens SearchActivity for the current settings language and logs a
 * search-topic tap, but only after setActivity has supplied an Activity; until then taps do
 * nothing. bind takes its text from a BaseFeedItem and ignores any other object.
 */
package com.pelneto.search;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.util.DimenUtils;

public class MessageCardViewHolder extends RecyclerView.ViewHolder {

    Activity activity;
    RelativeLayout cardContainer;
    LinearLayout buttonsContainer;
    LinearLayout discoverButton;
    LinearLayout signInButton;
    CustomTextView titleView;
    CustomTextView descriptionView;
    CustomTextView discoverTextView;
    ImageView cardImage;
    ImageView discoverIcon;

    public MessageCardViewHolder(View itemView) {
        super(itemView);
        cardContainer = itemView.findViewById(R.id.message_card_container);
        buttonsContainer = itemView.findViewById(R.id.message_buttons_container);
        discoverButton = itemView.findViewById(R.id.discover_button);
        signInButton = itemView.findViewById(R.id.signin_button);
        titleView = itemView.findViewById(R.id.message_card_title);
        descriptionView = itemView.findViewById(R.id.message_card_text);
        discoverTextView = itemView.findViewById(R.id.discover_text);
        cardImage = itemView.findViewById(R.id.message_card_image);
        discoverIcon = itemView.findViewById(R.id.discover_icon);

        // Theme and visibility are set once, when the holder is created, so a theme change reaches
        // only holders created after it.
        applyTheme();
        applyDefaultVisibility();
    }


    private void applyDefaultVisibility() {

        // The sign-in button, title, button container and image start hidden.
        signInButton.setVisibility(View.GONE);
        discoverButton.setVisibility(View.VISIBLE);
        descriptionView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        buttonsContainer.setVisibility(View.GONE);
        cardImage.setVisibility(View.GONE);

    }


    private void applyTheme() {
        if (SettingsModel.getInstance().getSettings().isDarkTheme()) {
            // In dark theme the title and description both turn white; the light branch sets only
            // the title colour, so the description keeps the colour from its layout.
            titleView.setTextColor(ContextCompat.getColor(cardContainer.getContext(), R.color.White));
            descriptionView.setTextColor(ContextCompat.getColor(cardContainer.getContext(), R.color.White));
            cardContainer.setBackgroundColor(ContextCompat.getColor(cardContainer.getContext(), R.color.recycle_bg_dark));
        } else {
            titleView.setTextColor(ContextCompat.getColor(cardContainer.getContext(), R.color.pref_text_color));
            cardContainer.setBackgroundColor(ContextCompat.getColor(cardContainer.getContext(), R.color.recycle_bg_light));
        }

        // Tablets get a 19sp title and other devices 18sp.
        if (DimenUtils.getInstance(cardContainer.getContext()).isTablet()) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        // Pill-shaped button with a 40-pixel corner radius in the primary colour; 8dp horizontal
        // and 4dp vertical padding are converted to pixels below.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(40.0F);
        gradientDrawable.setColor(ContextCompat.getColor(cardContainer.getContext(), R.color.primaryColor));
        discoverButton.setBackground(gradientDrawable);
        discoverTextView.setTextColor(ContextCompat.getColor(cardContainer.getContext(), R.color.White));
        discoverIcon.setImageDrawable(ContextCompat.getDrawable(cardContainer.getContext(), R.drawable.ic_action_search));
        int verticalPadding = DimenUtils.dpToPx(cardContainer.getContext(), 4);
        int horizontalPadding = DimenUtils.dpToPx(cardContainer.getContext(), 8);
        discoverButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        discoverTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        discoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity stays null until setActivity runs; SearchFeedAdapter sets it right
                // after creating the holder.
                if (activity == null)
                    return;

                // The language is read at tap time, so it follows the current settings.
                String language = SettingsModel.getInstance().getSettings().getLanguage();

                SearchActivity.start(activity, language, -1);

                Analytics.getInstance().logEvent(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.searchTopicTap, null, null, language));
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void bind(Object item) {

        // Any other object leaves the previous texts in place.
        if (item instanceof BaseFeedItem) {
            BaseFeedItem baseFeedItem = (BaseFeedItem) item;

            descriptionView.setText(baseFeedItem.getTitle());
            // The button label is set on each bind, not in applyTheme.
            discoverTextView.setText(" Search Topics");
        }


    }
}
