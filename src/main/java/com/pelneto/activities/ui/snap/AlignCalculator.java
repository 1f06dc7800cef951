package com.pelneto.activities.ui.snap;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;

/**
 * Measures for AlignedSnapHelper: an item is aligned when distanceTo(item) equals
 * referenceOffset(), both in pixels along the scrolling axis.
 */
public interface AlignCalculator {

    /** The point of the item that is to be aligned. */
    int distanceTo(View view, OrientationHelper helper);

    /** The line of the list the item is aligned with. */
    int referenceOffset(OrientationHelper helper);
}
