package com.pelneto.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.k;
import com.bumptech.glide.o.m;

/**
 * Request manager that hands out RequestBuilder and wraps options in ImageRequestOptions.
 */
public class GlideRequests extends k {

  public GlideRequests(com.bumptech.glide.c_2 glide, com.bumptech.glide.o.h_2 lifecycle, m treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  public <ResourceType> RequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
    // b and c are the inherited Glide and context fields.
    return new RequestBuilder<>(b, this, resourceClass, c);
  }

  @Override
  public RequestBuilder<Bitmap> b() {
    return (RequestBuilder<Bitmap>) super.b();
  }

  @Override
  public RequestBuilder<Drawable> c() {
    return (RequestBuilder<Drawable>) super.c();
  }

  /**
   * loadBitmap and loadPath forward to the base load and cast to RequestBuilder of Drawable.
   */
  public RequestBuilder<Drawable> loadBitmap(Bitmap bitmap) {
    return (RequestBuilder<Drawable>) super.a(bitmap);
  }

  public RequestBuilder<Drawable> loadPath(String string) {
    return (RequestBuilder<Drawable>) super.a(string);
  }

  @Override
  protected void a(com.bumptech.glide.r.h_2 options) {
    // Plain options are copied into a new ImageRequestOptions, so stored options are always that
    // subclass.
    if (options instanceof ImageRequestOptions) {
      super.a(options);
    } else {
      super.a(new ImageRequestOptions().a(options));
    }
  }
}
