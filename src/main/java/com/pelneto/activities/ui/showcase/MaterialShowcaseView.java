/*
 * A FrameLayout subclass with the two standard view constructors, so it can be created both in
 * code and from XML.
 */
package com.pelneto.activities.ui.showcase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The overlay that highlights one view of a screen (the showcase listeners report on it).
 */
public class MaterialShowcaseView extends FrameLayout {

    public MaterialShowcaseView(Context context) {
        super(context);
    }

    public MaterialShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
