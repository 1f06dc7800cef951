package com.pelneto.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.m;

/**
 * Subclass of {@link com.bumptech.glide.r.h_2} to support App based
 * options
 */
public final class ImageRequestOptions extends com.bumptech.glide.r.h_2 implements Cloneable {

  @Override
  public ImageRequestOptions M() {
    // The base result is dropped and this is returned, so the chain stays on this instance.
    super.M();
    return this;
  }

  @Override
  public ImageRequestOptions N() {
    return (ImageRequestOptions) super.N();
  }

  @Override
  public ImageRequestOptions O() {
    return (ImageRequestOptions) super.O();
  }

  @Override
  public ImageRequestOptions P() {
    return (ImageRequestOptions) super.P();
  }

  @Override
  public ImageRequestOptions d(int resourceId) {
    return (ImageRequestOptions) super.d(resourceId);
  }

  @Override
  public ImageRequestOptions c(Drawable drawable) {
    return (ImageRequestOptions) super.c(drawable);
  }

  /**
   * Clone keeps the subclass type, so copies still pass the instanceof check in GlideRequests.
   */
  @Override
  public ImageRequestOptions clone() {
    return (ImageRequestOptions) super.clone();
  }

  @Override
  public ImageRequestOptions c() {
    return (ImageRequestOptions) super.c();
  }

  @Override
  public ImageRequestOptions b(boolean flag) {
    return (ImageRequestOptions) super.b(flag);
  }

  @Override
  public ImageRequestOptions b(Drawable drawable) {
    return (ImageRequestOptions) super.b(drawable);
  }

  @Override
  public ImageRequestOptions b(int resourceId) {
    return (ImageRequestOptions) super.b(resourceId);
  }

  @Override
  public ImageRequestOptions b() {
    return (ImageRequestOptions) super.b();
  }

  @Override
  @SafeVarargs
  @Deprecated
  public final ImageRequestOptions b(m<Bitmap>... transformations) {
    return (ImageRequestOptions) super.b(transformations);
  }

  @Override
  public ImageRequestOptions a(float v) {
    return (ImageRequestOptions) super.a(v);
  }

  @Override
  public ImageRequestOptions a(j diskCacheStrategy) {
    return (ImageRequestOptions) super.a(diskCacheStrategy);
  }

  @Override
  public ImageRequestOptions a(com.bumptech.glide.h_2 priority) {
    return (ImageRequestOptions) super.a(priority);
  }

  @Override
  public ImageRequestOptions a(Drawable drawable) {
    return (ImageRequestOptions) super.a(drawable);
  }

  @Override
  public ImageRequestOptions a(int resourceId) {
    return (ImageRequestOptions) super.a(resourceId);
  }

  @Override
  public ImageRequestOptions a(boolean skip) {
    return (ImageRequestOptions) super.a(skip);
  }

  @Override
  public ImageRequestOptions a(int overrideWidth, int overrideHeight) {
    return (ImageRequestOptions) super.a(overrideWidth, overrideHeight);
  }

  @Override
  public ImageRequestOptions a(com.bumptech.glide.load.f_2 key) {
    return (ImageRequestOptions) super.a(key);
  }

  @Override
  public <Y> ImageRequestOptions a(com.bumptech.glide.load.h_2<Y> option, Y value) {
    return (ImageRequestOptions) super.a(option, value);
  }

  @Override
  public ImageRequestOptions a(Class<?> resourceClass) {
    return (ImageRequestOptions) super.a(resourceClass);
  }

  @Override
  public ImageRequestOptions a(com.bumptech.glide.load.b decodeFormat) {
    return (ImageRequestOptions) super.a(decodeFormat);
  }

  @Override
  public ImageRequestOptions a(com.bumptech.glide.load.p.d.m downsampleStrategy) {
    return (ImageRequestOptions) super.a(downsampleStrategy);
  }

  @Override
  public ImageRequestOptions a(m<Bitmap> transformation) {
    return (ImageRequestOptions) super.a(transformation);
  }

  @Override
  @SafeVarargs
  public final ImageRequestOptions a(m<Bitmap>... transformations) {
    return (ImageRequestOptions) super.a(transformations);
  }

  @Override
  public ImageRequestOptions a(com.bumptech.glide.r.a<?> options) {
    return (ImageRequestOptions) super.a(options);
  }

  @Override
  public ImageRequestOptions a() {
    return (ImageRequestOptions) super.a();
  }
}
