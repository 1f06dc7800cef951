/*
 * Cuts a horizontal band out of a tall source bitmap and draws it into a pooled bitmap of Glide's
 * requested size. The target size fixed at creation sets the band's shape, while outWidth and
 * outHeight only size the output. Sources whose shape is as wide as the target's or wider pass
 * through unchanged. Equality, hash and disk-cache key all come from one string built from the
 * target size.
 */
package com.pelneto.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.security.MessageDigest;

/**
 * Crops the bitmap to the aspect ratio of the target size.
 */
public class CropResizeTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

  private int targetWidth;
  private int targetHeight;
  private int cropMode = 2; // 1 = near the top, otherwise centered

  private CropResizeTransform(Context context, int w, int h, int mode) {
    this.targetWidth = w;
    this.targetHeight = h;
    this.cropMode = mode;
  }

  @Override
  protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    int w = toTransform.getWidth();
    int h = toTransform.getHeight();

    int tw = targetWidth;
    int th = targetHeight;

    double oldR = (double) w / h;
    double newR = (double) tw / th;
    // This branch runs when the source is narrower in shape than the target, for example a
    // 1000x2000 source (0.5) against a 400x300 target (about 1.33). The band keeps the full source
    // width and gets height floor(300*1000/400) = 750.
    if (oldR < newR) {
      th = (int) Math.floor((th * w) / (double) tw);
      double factor = (double) targetWidth / (double) w;
      float scale = (float) factor;

      // top of the crop: a tenth of the spare height in mode 1, else half of it
      double y = (h - th) * (cropMode == 1 ? 0.1 : 0.5);

      // For the 1000x2000 source, y = 1250*0.1 = 125 in mode 1, or 625 when centered.
      y = Math.floor(y);
      int mx = 0;
      int my = 0;
      int mw = w;
      int mh = th;

      Matrix matrix;
      if (scale < 1) {
        matrix = new Matrix();
        matrix.setScale(scale, scale);
      } else {
        matrix = null;
      }

      if ((mw == w && mh == h)) {
        return toTransform;
      }

      // When both output sizes exceed the band, the output shrinks to the band instead of
      // enlarging it. An output of 1200x900 with a 1000x750 band becomes 1000x750.
      if (w < outWidth && th < outHeight) {
        outWidth = w;
        outHeight = th;
      }

      Bitmap clipped = pool.get(outWidth, outHeight, toTransform.getConfig());

      int ox = 0;
      int oy = 0;
      int ow = outWidth;
      int oh = outHeight;

      // Rect takes left, top, right, bottom, so the band spans rows y to y+th. drawBitmap scales
      // the band into the whole output.
      Rect src = new Rect(mx, (int) (my + y), mw, (int) (mh + y));
      Rect dst = new Rect(ox, oy, ow, oh);

      Canvas canvas = new Canvas(clipped);
      canvas.drawBitmap(toTransform, src, dst, null);
      return clipped;
    } else {
      // no resize
      return toTransform;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof CropResizeTransform) {
      CropResizeTransform other = (CropResizeTransform) o;
      return getCacheKey().equals(other.getCacheKey());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return getCacheKey().hashCode();
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(getCacheKey().getBytes());
  }

  private String getCacheKey() {
    return "CropResize-" + targetWidth + 'x' + targetHeight;
  }

  /**
   * The constructor is private, so this is the only way to create an instance and every instance
   * crops near the top. That is why the cache key can leave the mode out.
   */
  public static CropResizeTransform of(Context context, int w, int h) {
    return new CropResizeTransform(context, w, h, 1);
  }
}
