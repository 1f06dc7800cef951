/*
 * Hides the floating action button while the content scrolls down and shows it again on an upward
 * scroll. It is used as a CoordinatorLayout behavior and joins only vertical nested scrolls.
 */
package com.pelneto.activities.ui;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class FABScrollBehavior extends FloatingActionButton.Behavior {
    /**
     * The (Context, AttributeSet) signature lets CoordinatorLayout build this behavior from a
     * layout attribute; both arguments are ignored.
     */
    public FABScrollBehavior(Context context, AttributeSet attrs) {
        super();
    }
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // dyConsumed is positive for downward scrolling. Checking visibility first skips repeat
        // hide or show calls on every scroll event.
        if( dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        } else if( dyConsumed < 0  && child.getVisibility() == View.GONE) {
            child.show();
        }
    }
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL;
    }
}
