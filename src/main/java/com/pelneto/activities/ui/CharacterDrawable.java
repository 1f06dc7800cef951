/*
 * Draws a letter avatar. The bounds are filled with the color given at construction and outlined
 * with a 5 px stroke in a 10% darker shade, and the character is centered on top in white text
 * sized as a fraction of the canvas height. With a positive corner radius, both the fill and the
 * outline are rounded rectangles; otherwise ColorDrawable's own rectangular fill is used. Alpha
 * and color filter changes affect only the text paint.
 */
package com.pelneto.activities.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

public class CharacterDrawable extends ColorDrawable {

    /**
     * Fraction of the canvas height used as the text size. For example, the default 0.3 on a 100
     * px tall canvas gives 30 px text; setTextSizeOffSet replaces it.
     */
    private float TEXT_SIZE_OFFSET = 0.3f;
    private final String character;
    private final Paint textPaint, borderPaint;
    private float cornerRadius;


    public CharacterDrawable(String character, int color) {
        super(color);

        this.character = character;
        textPaint = new Paint();
        borderPaint = new Paint();

        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(false);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setColor(getDarkerShade(color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);
    }

    /**
     * A letter avatar with rounded corners of the given radius in pixels.
     */
    public CharacterDrawable(String character, int color, int cornerRadius) {
        this(character, color);
        this.cornerRadius = cornerRadius;
    }

    /**
     * Scales each channel by 0.9 and truncates, so red 200 becomes 180. Color.rgb makes the result
     * fully opaque whatever the input alpha.
     */
    private int getDarkerShade(int color) {
        return Color.rgb((int)(0.9f * Color.red(color)),
                (int)(0.9f * Color.green(color)),
                (int)(0.9f * Color.blue(color)));
    }

    public void setTextSizeOffSet(float offset){
        this.TEXT_SIZE_OFFSET = offset;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect r = getBounds();
        // The two-argument constructor leaves cornerRadius at 0, so that path draws the square
        // fill and border.
        if (cornerRadius > 0) {
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(getColor());
            canvas.drawRoundRect(new RectF(r), cornerRadius, cornerRadius, fill);
            canvas.drawRoundRect(new RectF(r), cornerRadius, cornerRadius, borderPaint);
        } else {
            super.draw(canvas);
            canvas.drawRect(r, borderPaint);
        }

        // Text size and position come from the canvas size, not getBounds. Ascent is negative, so
        // subtracting half of (descent + ascent) moves the baseline down until the glyphs sit
        // vertically centred.
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        textPaint.setTextSize(height * TEXT_SIZE_OFFSET);

        // Draw text in the center of the canvas
        canvas.drawText(String.valueOf(character), width/2, height/2 -
                (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    /**
     * Only the text fades; the fill and border keep their full alpha.
     */
    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
