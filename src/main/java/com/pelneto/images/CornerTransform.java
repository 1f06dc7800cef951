/*
 * Glide transformation that copies a bitmap into a pooled ARGB_8888 bitmap of the same size and
 * paints it only inside a rounded rectangle set in by the margin. The three constructor values
 * also form one string key. Equality, hashing and the disk cache key all use that key, so
 * transforms with equal values share cache entries.
 */
package com.pelneto.images;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.security.MessageDigest;

/**
 * Rounds the corners of the bitmap with the given radius, drawn inside a margin; either all four
 * corners or only the top two.
 */
public class CornerTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

  public enum CornerPosition {
    ALL, TOP
  }

  private int radius;
  private int margin;
  private CornerPosition cornerPosition;

  public CornerTransform(int radius, int margin) {
    this(radius, margin, CornerPosition.ALL);
  }

  public CornerTransform(int radius, int margin, CornerPosition cornerPosition) {
    this.radius = radius;
    this.margin = margin;
    this.cornerPosition = cornerPosition;
  }

  @Override
  protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    int width = toTransform.getWidth();
    int height = toTransform.getHeight();
    // The output keeps the input's size; outWidth and outHeight are not used.
    Bitmap rounded = pool.get(width, height, Bitmap.Config.ARGB_8888);
    // Marks the bitmap as having alpha, so the margin and the cut corners stay transparent and are
    // not treated as opaque.
    rounded.setHasAlpha(true);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The shader paints the source at its own coordinates, so each pixel stays in place and only
    // the shape decides what shows. Example: 200x100 with margin 8 and radius 16 draws the rounded
    // rect from (8,8) to (192,92).
    paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    Canvas canvas = new Canvas(rounded);
    float right = width - margin;
    float bottom = height - margin;
    canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
    // Only the top is rounded: the lower half is drawn again square over the rounded bottom.
    if (cornerPosition == CornerPosition.TOP) {
      // In the same example this square spans (8,24) to (192,92) and covers every corner below the
      // first radius rows, so only the two top corners stay round.
      canvas.drawRect(new RectF(margin, margin + radius, right, bottom), paint);
    }
    return rounded;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CornerTransform && getCacheKey().equals(((CornerTransform) o).getCacheKey());
  }

  @Override
  public int hashCode() {
    return getCacheKey().hashCode();
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(getCacheKey().getBytes());
  }

  /**
   * Must include every field that changes the output, or different transforms would share cached
   * bitmaps.
   */
  private String getCacheKey() {
    return "CornerTransform(radius=" + radius + ", margin=" + margin + ", position=" + cornerPosition + ")";
  }
}
