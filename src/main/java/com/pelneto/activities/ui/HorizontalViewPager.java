/*
 * Extends ViewPager so that a drag beyond the first or last page is reported to an
 * OnSwipeOutListener, while the pager still pages as usual. The start of each gesture is recorded
 * in onInterceptTouchEvent and again in onTouchEvent. ACTION_MOVE marks the drag as "out" once it
 * passes the touch slop at an edge page. ACTION_UP checks the distance once more before firing the
 * edge callback followed by onSwipeOut, or onSwipeCancelled. Every event is still handed to
 * ViewPager, so paging is never blocked. setNightMode only swaps the background between two
 * colours.
 */
package com.pelneto.activities.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelneto.R;

/**
 * A view pager that also reports a swipe past its first or last page ("swipe out"), which the
 * screens use to close themselves, and that follows the night mode in its background.
 */
public class HorizontalViewPager extends ViewPager {

    /** Page change callbacks, as ViewPager gives them. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /** Called for a drag past the first or the last page; each callback does nothing unless overridden. */
    public interface OnSwipeOutListener {
        default void onSwipeOut() {
        }

        default void onSwipeOutAtStart() {
        }

        default void onSwipeOutAtEnd() {
        }

        /** The drag went back before it was long enough. */
        default void onSwipeCancelled() {
        }
    }

    /**
     * Null until setOnSwipeOutListener is called; while null, onTouchEvent does no swipe-out
     * tracking.
     */
    private OnSwipeOutListener swipeOutListener;
    /**
     * The system's scaled touch slop in pixels; a drag must go strictly farther than this to count
     * as a swipe out.
     */
    private final int touchSlop;
    /**
     * X of the last ACTION_DOWN, in view pixels; every dx is measured from it.
     */
    private float downX;
    /**
     * True between an ACTION_MOVE that crossed the slop at an edge page and the following
     * ACTION_UP or ACTION_CANCEL.
     */
    private boolean draggingOut;

    public HorizontalViewPager(Context context) {
        this(context, null);
    }

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        swipeOutListener = listener;
    }

    public void setNightMode(boolean nightMode) {
        setBackgroundColor(ContextCompat.getColor(getContext(), nightMode ? R.color.Black : R.color.White));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event may reach only this method before ViewPager takes over the gesture, so
        // the start point is recorded here as well as in onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            draggingOut = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Tracking needs the adapter's count; with no adapter or no listener, events go straight
        // to ViewPager.
        if (swipeOutListener != null && getAdapter() != null) {
            float dx = ev.getX() - downX;
            // With a single page, last is 0, so page 0 is both ends; the start test is tried first
            // for a rightward drag.
            int last = getAdapter().getCount() - 1;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    draggingOut = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example with a slop of 16: on page 0, down at x=100 and a move to x=120
                    // gives dx=20 > 16, which marks a swipe out at the start.
                    if ((getCurrentItem() == 0 && dx > touchSlop) || (getCurrentItem() == last && dx < -touchSlop)) {
                        draggingOut = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (draggingOut) {
                        draggingOut = false;
                        // The distance is checked again at release. A drag that crossed the slop
                        // and then came back (for example dx=10 with a slop of 16) ends in
                        // onSwipeCancelled instead.
                        if (getCurrentItem() == 0 && dx > touchSlop) {
                            swipeOutListener.onSwipeOutAtStart();
                            swipeOutListener.onSwipeOut();
                        } else if (getCurrentItem() == last && dx < -touchSlop) {
                            swipeOutListener.onSwipeOutAtEnd();
                            swipeOutListener.onSwipeOut();
                        } else {
                            swipeOutListener.onSwipeCancelled();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (draggingOut) {
                        draggingOut = false;
                        swipeOutListener.onSwipeCancelled();
                    }
                    break;
                default:
                    break;
            }
        }
        // Always delegated, so the listener is told in addition to normal paging, never instead of
        // it.
        return super.onTouchEvent(ev);
    }
}
