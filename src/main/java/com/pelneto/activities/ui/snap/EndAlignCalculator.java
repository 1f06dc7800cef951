/*
 * Gives the decorated end edge of an item and the end of the list before its end padding, both in
 * pixels.
 */
package com.pelneto.activities.ui.snap;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;

/**
 * Aligns the end of an item with the end of the list (before its padding).
 */
public class EndAlignCalculator implements AlignCalculator {

    @Override
    public int distanceTo(View view, OrientationHelper helper) {
        // Includes the item's decorations, so an item with a bottom or right decoration aligns by
        // that outer edge.
        return helper.getDecoratedEnd(view);
    }

    @Override
    public int referenceOffset(OrientationHelper helper) {
        // Example: a list 1080 px long with 24 px of end padding gives 1056.
        return helper.getEndAfterPadding();
    }
}
