/*
 * Stops intercepting a gesture once it moves sideways beyond the system touch slop, so
 * horizontally scrolling children keep it while vertical pulls still reach SwipeRefreshLayout. The
 * start position and the lock are recorded on ACTION_DOWN and kept in fields for the moves that
 * follow.
 */
package com.pelneto.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class OnlyVerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;
    private float downX;
    /**
     * Stays true until the next ACTION_DOWN, so later moves that drift back near downX are still
     * not intercepted.
     */
    private boolean horizontalLocked;

    public OnlyVerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture records its start x and clears the lock.
                downX = MotionEvent.obtain(event).getX();
                horizontalLocked = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Once the gesture moves sideways past the touch slop, leave it to the children
                float xDiff = Math.abs(event.getX() - downX);
                // Example: with touchSlop 8, downX 100 and a move to x 109, xDiff is 9 > 8, so the
                // gesture locks and false leaves it to the children.
                if (horizontalLocked || xDiff > touchSlop) {
                    horizontalLocked = true;
                    return false;
                }
        }

        // Down events and small moves fall through to SwipeRefreshLayout's own interception check.
        return super.onInterceptTouchEvent(event);
    }
}
