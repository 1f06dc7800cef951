/*
 * Span that scales the text size by its level's factor and makes the typeface bold. It does this
 * both when measuring and when drawing, so the line height matches what is drawn.
 */
package com.pelneto.model.ui;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A heading in an article's text: bold, and larger the higher its level (H1 largest).
 */
public class HeadingSpan extends MetricAffectingSpan {

    public enum HeadingLevel {
        H1(1.6f), H2(1.4f), H3(1.25f), H4(1.1f), H5(1.0f);

        private final float scale;

        HeadingLevel(float scale) {
            this.scale = scale;
        }
    }

    private final HeadingLevel level;

    public HeadingSpan(HeadingLevel level) {
        this.level = level;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        // Scales the size the paint already has: 16px text under H2 becomes about 22.4px, and H5
        // keeps the size but still turns bold.
        paint.setTextSize(paint.getTextSize() * level.scale);
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
    }
}
