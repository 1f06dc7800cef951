/*
 * A RequestManager whose as(Class) creates the app's RequestBuilder. Builders reached through
 * asBitmap, asDrawable or load are therefore that subclass, which is why the downcasts here hold.
 * Options handed to it are stored as ImageRequestOptions.
 */
package com.pelneto.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequests extends RequestManager {

  public GlideRequests(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
    // glide and context are the inherited fields.
    return new RequestBuilder<>(glide, this, resourceClass, context);
  }

  @Override
  public RequestBuilder<Bitmap> asBitmap() {
    return (RequestBuilder<Bitmap>) super.asBitmap();
  }

  @Override
  public RequestBuilder<Drawable> asDrawable() {
    return (RequestBuilder<Drawable>) super.asDrawable();
  }

  /**
   * Both loaders go through asDrawable(), so a Bitmap or a path string becomes a Drawable request.
   */
  public RequestBuilder<Drawable> loadBitmap(Bitmap bitmap) {
    return (RequestBuilder<Drawable>) super.load(bitmap);
  }

  public RequestBuilder<Drawable> loadPath(String string) {
    return (RequestBuilder<Drawable>) super.load(string);
  }

  @Override
  protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
    // A plain RequestOptions is copied into a new ImageRequestOptions via apply, so the stored
    // options always have the app type.
    if (options instanceof ImageRequestOptions) {
      super.setRequestOptions(options);
    } else {
      super.setRequestOptions(new ImageRequestOptions().apply(options));
    }
  }
}
