/*
 * Gives the decorated start edge of an item and the start of the list after its padding, both in
 * pixels.
 */
package com.pelneto.activities.ui.snap;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;

/**
 * Aligns the start of an item with the start of the list (after its padding).
 */
public class StartAlignCalculator implements AlignCalculator {

    @Override
    public int distanceTo(View view, OrientationHelper helper) {
        // Includes the item's decorations, so the aligned edge is the outer one.
        return helper.getDecoratedStart(view);
    }

    @Override
    public int referenceOffset(OrientationHelper helper) {
        // Example: a start padding of 16 means an item is aligned when its decorated start is at
        // 16.
        return helper.getStartAfterPadding();
    }
}
