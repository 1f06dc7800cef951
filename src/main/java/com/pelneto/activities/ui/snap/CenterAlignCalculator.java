/*
 * Gives the centre of an item and the centre of the list's usable space, both in pixels along the
 * scroll axis.
 */
package com.pelneto.activities.ui.snap;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;

/**
 * Aligns the centre of an item with the centre of the list.
 */
public class CenterAlignCalculator implements AlignCalculator {

    @Override
    public int distanceTo(View view, OrientationHelper helper) {
        // Example: an item starting at 100 with a decorated size of 200 gives 100 + 100 = 200; the
        // division by 2 rounds down for odd sizes.
        return helper.getDecoratedStart(view) + helper.getDecoratedMeasurement(view) / 2;
    }

    @Override
    public int referenceOffset(OrientationHelper helper) {
        // Example: a start padding of 16 and a total space of 1000 give 16 + 500 = 516.
        return helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
    }
}
