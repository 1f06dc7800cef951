/*
 * A FrameLayout whose layout params are fixed at construction: full parent width and a height
 * converted from dp to pixels.
 */
package com.pelneto.activities.ui.settings;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelneto.util.DimenUtils;

/**
 * An empty, full-width frame that keeps the room of an ad of the given height (in dp) until the
 * ad is put into it.
 */
public class AdPlaceholderView extends FrameLayout {

    public AdPlaceholderView(Context context, int heightDp) {
        super(context);
        // The params are set here, so a parent that adds the view without its own params keeps
        // this size.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DimenUtils.dpToPx(context, heightDp)));
    }
}
