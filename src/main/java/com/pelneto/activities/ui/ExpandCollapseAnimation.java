/*
 * Animates a view's layout height between 0 and the height its content needs. The constructor
 * measures the view at the display width, stores that height as the full height and, in expand
 * mode, starts the view at height 0 but visible. applyTransformation then writes a height
 * proportional to the interpolated time on every frame and requests a layout. The layout params
 * are changed in place, so creating the animation already alters the view before it starts.
 */
package com.pelneto.activities.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that expands or collapses a view
 * by changing its layout height.
 */
public class ExpandCollapseAnimation extends Animation {

    private View target;
    /**
     * The measured content height in pixels, read back from the layout params that
     * measureWrapHeight sets.
     */
    private int fullHeight;
    private int mode;

    /**
     * Initialize the animation
     *
     * @param v      The layout view to stretch.
     * @param aniDur Desire duration of the animation
     * @param mode   0 to expand, any other value to collapse
     */
    public ExpandCollapseAnimation(View v, int aniDur, int mode, Activity activity) {

        setDuration(aniDur);
        this.target = v;

        measureWrapHeight(activity, target);
        fullHeight = this.target.getLayoutParams().height;

        this.mode = mode;

        // Expanding starts from height 0 and made visible, so the growth can be seen from the
        // first frame.
        if (this.mode == 0) {
            this.target.getLayoutParams().height = 0;
            this.target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Measures with an exact width equal to the display width and an unlimited height, then pins
     * the layout params height to the result.
     */
    public static void measureWrapHeight(Activity activity, View v) {
        DisplayMetrics display = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(display);
        int width = display.widthPixels;

        int wrapHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), wrapHeight);

        int height;
        height = v.getMeasuredHeight();
        v.getLayoutParams().height = height;
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Example: with a fullHeight of 300 and an interpolated time of 0.25, expanding sets 75
        // and collapsing sets 300 - 75 = 225.
        if (interpolatedTime < 1.0f) {

            if (this.mode == 0) {
                target.getLayoutParams().height = (int) (fullHeight * interpolatedTime);
            } else {
                target.getLayoutParams().height = fullHeight - (int) (fullHeight * interpolatedTime);
            }

            target.requestLayout();

        } else {
            // On the last frame expanding lands on the exact full height, which stays a fixed
            // pixel value. Collapsing hides the view, then restores WRAP_CONTENT after the layout
            // request, so a later measure or expand does not start from 0 while GONE keeps the
            // view hidden.
            if (this.mode == 0) {
                target.getLayoutParams().height = fullHeight;
                target.requestLayout();
            } else {
                target.getLayoutParams().height = 0;
                target.setVisibility(View.GONE);
                target.requestLayout();
                target.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }
}
