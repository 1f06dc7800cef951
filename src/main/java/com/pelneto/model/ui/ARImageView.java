/*
 * Image view that lets the framework measure first and then replaces the result. The width becomes
 * widthOverride when set; the height becomes heightOverride, or else the width divided by the
 * ratio. Each setter calls requestLayout so the new value takes effect on the next layout pass.
 */
package com.pelneto.model.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that keeps an aspect ratio (height = width / ratio), or takes the width and height
 * in pixels that a card gives it (the overrides win over the ratio and the layout).
 */
public class ARImageView extends AppCompatImageView {

    /** Common width to height ratios. */
    public enum AspectRatio {
        AR_16_TO_9(16f / 9f);

        private final float ratio;

        AspectRatio(float ratio) {
            this.ratio = ratio;
        }

        public float getRatio() {
            return ratio;
        }
    }

    private float aspectRatio;
    private int widthOverride;
    private int heightOverride;

    public ARImageView(Context context) {
        super(context);
    }

    public ARImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ARImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Width divided by height; 0 for none. */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /** Width in pixels; 0 leaves it to the layout. */
    public void setWidthOverride(int width) {
        this.widthOverride = width;
        requestLayout();
    }

    /** Height in pixels; 0 leaves it to the layout or the ratio. */
    public void setHeightOverride(int height) {
        this.heightOverride = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The override sizes are set as they are, without being checked again against the parent's
        // measure spec.
        int width = widthOverride > 0 ? widthOverride : getMeasuredWidth();
        int height = getMeasuredHeight();
        if (heightOverride > 0) {
            height = heightOverride;
        } else if (aspectRatio > 0) {
            // Example: width 320 with ratio 16/9 gives round(320 / 1.777…) = 180. The ratio is
            // applied to the overridden width when there is one.
            height = Math.round(width / aspectRatio);
        }
        setMeasuredDimension(width, height);
    }
}
