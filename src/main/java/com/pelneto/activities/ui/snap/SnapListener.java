/*
 * A single callback that takes the adapter position of the item just snapped to.
 */
package com.pelneto.activities.ui.snap;

/**
 * Told the adapter position each time AlignedSnapHelper snaps to an item.
 */
public interface SnapListener {

    void onSnapped(int position);
}
