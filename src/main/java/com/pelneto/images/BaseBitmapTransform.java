/*
 * Adapts Glide's resource-level Transformation to a simpler bitmap hook. transform validates the
 * requested size, replaces original-size markers with the bitmap's own dimensions, calls
 * transformBitmap with the bitmap pool, and rewraps the result only when a different bitmap comes
 * back. Subclasses still have to supply the cache-key methods, since Transformation extends
 * Glide's Key.
 */
package com.pelneto.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

public abstract class BaseBitmapTransform implements Transformation<Bitmap> {

  /**
   * Receives sizes already resolved to real pixels, along with the application context. Returning
   * the input bitmap signals that nothing changed.
   */
  protected abstract Bitmap transformBitmap(
      Context context,
      com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool,
      Bitmap toTransform,
      int outWidth,
      int outHeight);

  @Override
  public final Resource<Bitmap> transform(
      Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
    // Each size must be positive or Target.SIZE_ORIGINAL; anything else throws.
    if (!Util.isValidDimensions(outWidth, outHeight)) {
      throw new IllegalArgumentException(
          "Cannot apply transformation on width: "
              + outWidth
              + " or height: "
              + outHeight
              + " less than or equal to zero and not Target.SIZE_ORIGINAL");
    }

    com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool = com.bumptech.glide.Glide.get(context).getBitmapPool();
    Bitmap toTransform = resource.get();

    // Target.SIZE_ORIGINAL stands for the original size
    int targetWidth = (outWidth == Target.SIZE_ORIGINAL) ? toTransform.getWidth() : outWidth;
    int targetHeight = (outHeight == Target.SIZE_ORIGINAL) ? toTransform.getHeight() : outHeight;

    // For an 800x600 bitmap with width SIZE_ORIGINAL and height 300, the subclass is asked for
    // 800x300.
    Bitmap transformed =
        transformBitmap(context.getApplicationContext(), pool, toTransform, targetWidth, targetHeight);
    final Resource<Bitmap> result;
    if (toTransform.equals(transformed)) {
      result = resource;
    } else {
      result = com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(transformed, pool);
    }
    return result;
  }

}
