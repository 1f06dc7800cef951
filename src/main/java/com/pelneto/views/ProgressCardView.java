/*
 * Shows a loading-progress row in the feed. The constructor inflates the progress layout into this
 * view. bindPost only records the post and position and sets the background to the dark or light
 * feed colour.
 */
package com.pelneto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.data.Post;

public class ProgressCardView extends FeedCardView {

    private FeedCardView baseView;

    public ProgressCardView(Context context) {
        super(context);
        inflateLayout(context, null, 0);
    }

    private void inflateLayout(Context context, AttributeSet attrs, int defStyle) {
        baseView = (FeedCardView) LinearLayout.inflate(context, R.layout.progressbar_item, this);

        initStyle();
    }

    private void initStyle() {

    }

    /**
     * Only the background changes with the mode, using the same feed colours as MessageCardView.
     */
    public void applyTheme(boolean nightMode) {

        int backgroundColor;

        if (nightMode) {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
        } else {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_light);
        }

        baseView.setBackgroundColor(backgroundColor);
    }

    @Override
    public void bindPost(Post post, int position) {
        // A null post leaves the row unchanged, with its earlier position and colours.
        if (post == null) return;
        setPosition(position);
        setPelnetoPost(post);

        final boolean isNightMode = isNightMode();
        applyTheme(isNightMode);
    }
}
