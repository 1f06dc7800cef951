/*
 * Feed card that offers a change of city: it inflates change_city_layout into itself, shows a
 * title from a localized string resource rather than from the post, and colors the wrapper, text,
 * divider and icon for day or night. bindPost stores the post and position, attaches the click
 * listener and applies theme and text; a tap on the wrapper goes to the feed actions handler's
 * onChangeCityClick with that stored post and position.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.Post;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ResourceUtils;

public class ChangeCityCardView extends FeedCardView implements View.OnClickListener {

    private LinearLayout wrapper;
    private CustomTextView cityText;
    private ImageView cityIcon;
    private View divider;

    /**
     * Holds what LinearLayout.inflate returns; with this view passed as root the inflater attaches
     * the layout and returns the root, so the field refers to this card, and bindPost checks it
     * for null before binding.
     */
    private FeedCardView changeCityView;

    public ChangeCityCardView(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        changeCityView = (FeedCardView) LinearLayout.inflate(context, R.layout.change_city_layout, this);

        findViews();
    }

    private void initStyle() {
        wrapper.setOnClickListener(this);
    }

    private void findViews() {
        wrapper = (LinearLayout) findViewById(R.id.changeCityWrapper);
        cityText = (CustomTextView) findViewById(R.id.change_city_text);
        cityIcon = (ImageView) findViewById(R.id.changeCity_icon);
        divider = (View) findViewById(R.id.list_card_divider);
        // Divider height is fixed at 1dp, converted to pixels for the layout params.
        divider.getLayoutParams().height = DimenUtils.dpToPx(getContext(), 1);
    }

    private void applyTheme() {
        int background;
        int cityTextColr;
        int cityIconColr;
        int dividerColor;

        if (isNightMode()) {
            background = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
            cityTextColr = ContextCompat.getColor(getContext(), R.color.White);
            cityIconColr = ContextCompat.getColor(getContext(), R.color.White);
            dividerColor = ContextCompat.getColor(getContext(), R.color.list_divider_dark);
        } else {
            background = ContextCompat.getColor(getContext(), R.color.recycle_bg_light);
            cityTextColr = ContextCompat.getColor(getContext(), R.color.Black);
            cityIconColr = ContextCompat.getColor(getContext(), R.color.primaryColor);
            dividerColor = ContextCompat.getColor(getContext(), R.color.list_divider_light);
        }

        wrapper.setBackgroundColor(background);
        cityText.setTextColor(cityTextColr);
        divider.setBackgroundColor(dividerColor);

        // SRC_ATOP paints the chosen color only where the icon has pixels, so the icon keeps its
        // shape but takes the single theme color.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(cityIconColr, PorterDuff.Mode.SRC_ATOP);
        cityIcon.setColorFilter(filter);
    }

    private void bindCityText() {
        cityText.setText(ResourceUtils.getLocalizedString(getContext(), R.string.title_activity_location));
    }

    @Override
    public void onClick(View v) {
        // A card with no handler set ignores taps instead of failing.
        if (getFeedActionsHandler() == null) {
            return;
        }

        int viewId = v.getId();

        if (viewId == R.id.changeCityWrapper) {
            getFeedActionsHandler().onChangeCityClick(getPelnetoPost(), getPosition());
        }
    }

    @Override
    public void bindPost(Post pelnetoPost, int position) {
        if (changeCityView == null) {
            return;
        }

        // A null post returns with nothing stored; the listener is attached before theme and text
        // are applied, so the card is clickable once bound.
        if (pelnetoPost == null) {
            return;
        }

        setPelnetoPost(pelnetoPost);
        setPosition(position);
        initStyle();
        applyTheme();
        bindCityText();
    }
}
