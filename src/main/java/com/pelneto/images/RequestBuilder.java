package com.pelneto.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.m;

/**
 * Builder whose overrides only cast the base result back so fluent chains keep RequestBuilder and
 * its type parameter.
 */
public class RequestBuilder<TranscodeType> extends j<TranscodeType> implements Cloneable {

  /**
   * Package-private; created only by GlideRequests.a(Class) in the code here.
   */
  RequestBuilder(com.bumptech.glide.c_2 glide, k requestManager,
      Class<TranscodeType> transcodeClass,
      Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public RequestBuilder<TranscodeType> N() {
    return (RequestBuilder<TranscodeType>) super.N();
  }

  @Override
  public RequestBuilder<TranscodeType> O() {
    return (RequestBuilder<TranscodeType>) super.O();
  }

  @Override
  public RequestBuilder<TranscodeType> P() {
    return (RequestBuilder<TranscodeType>) super.P();
  }

  @Override
  public RequestBuilder<TranscodeType> c(Drawable drawable) {
    return (RequestBuilder<TranscodeType>) super.c(drawable);
  }

  @Override
  public RequestBuilder<TranscodeType> d(int resourceId) {
    return (RequestBuilder<TranscodeType>) super.d(resourceId);
  }

  public RequestBuilder<TranscodeType> c(int resourceId) {
    return (RequestBuilder<TranscodeType>) super.c(resourceId);
  }

  public RequestBuilder<TranscodeType> d() {
    return (RequestBuilder<TranscodeType>) super.d();
  }

  @Override
  public RequestBuilder<TranscodeType> b(boolean flag) {
    return (RequestBuilder<TranscodeType>) super.b(flag);
  }

  @Override
  public RequestBuilder<TranscodeType> clone() {
    return (RequestBuilder<TranscodeType>) super.clone();
  }

  @Override
  public RequestBuilder<TranscodeType> b(Drawable drawable) {
    return (RequestBuilder<TranscodeType>) super.b(drawable);
  }

  @Override
  public RequestBuilder<TranscodeType> b(int resourceId) {
    return (RequestBuilder<TranscodeType>) super.b(resourceId);
  }

  public RequestBuilder<TranscodeType> b() {
    return (RequestBuilder<TranscodeType>) super.b();
  }

  /**
   * Deprecated varargs transform; unchecked generic array creation may warn at call sites.
   */
  @Deprecated
  public RequestBuilder<TranscodeType> b(m<Bitmap>... transformations) {
    return (RequestBuilder<TranscodeType>) super.b(transformations);
  }

  public RequestBuilder<TranscodeType> b(com.bumptech.glide.r.g_2<TranscodeType> requestListener) {
    return (RequestBuilder<TranscodeType>) super.b(requestListener);
  }

  @Override
  public RequestBuilder<TranscodeType> a(float sizeMultiplier) {
    return (RequestBuilder<TranscodeType>) super.a(sizeMultiplier);
  }

  @Override
  public RequestBuilder<TranscodeType> a(com.bumptech.glide.load.engine.j strategy) {
    return (RequestBuilder<TranscodeType>) super.a(strategy);
  }

  @Override
  public RequestBuilder<TranscodeType> a(com.bumptech.glide.h_2 priority) {
    return (RequestBuilder<TranscodeType>) super.a(priority);
  }

  @Override
  public RequestBuilder<TranscodeType> a(Drawable drawable) {
    return (RequestBuilder<TranscodeType>) super.a(drawable);
  }

  @Override
  public RequestBuilder<TranscodeType> a(int resourceId) {
    return (RequestBuilder<TranscodeType>) super.a(resourceId);
  }

  @Override
  public RequestBuilder<TranscodeType> a(boolean skip) {
    return (RequestBuilder<TranscodeType>) super.a(skip);
  }

  @Override
  public RequestBuilder<TranscodeType> a(int overrideWidth, int overrideHeight) {
    return (RequestBuilder<TranscodeType>) super.a(overrideWidth, overrideHeight);
  }

  @Override
  public RequestBuilder<TranscodeType> a(com.bumptech.glide.load.f_2 key) {
    return (RequestBuilder<TranscodeType>) super.a(key);
  }

  @Override
  public <Y> RequestBuilder<TranscodeType> a(com.bumptech.glide.load.h_2<Y> option, Y value) {
    return (RequestBuilder<TranscodeType>) super.a(option, value);
  }

  @Override
  public RequestBuilder<TranscodeType> a(Class<?> resourceClass) {
    return (RequestBuilder<TranscodeType>) super.a(resourceClass);
  }

  @Override
  public RequestBuilder<TranscodeType> a(com.bumptech.glide.load.p.d.m downsampleStrategy) {
    return (RequestBuilder<TranscodeType>) super.a(downsampleStrategy);
  }

  @Override
  public RequestBuilder<TranscodeType> a(m<Bitmap> transformation) {
    return (RequestBuilder<TranscodeType>) super.a(transformation);
  }

  @Override
  public RequestBuilder<TranscodeType> a(com.bumptech.glide.r.a<?> requestOptions) {
    return (RequestBuilder<TranscodeType>) super.a(requestOptions);
  }

  /**
   * These return this rather than casting super's result, so the chain stays on this builder.
   */
  public RequestBuilder<TranscodeType> a(l<?, ? super TranscodeType> transitionOptions) {
    super.a(transitionOptions);
    return this;
  }

  @Override
  public RequestBuilder<TranscodeType> a(
      com.bumptech.glide.r.g_2<TranscodeType> requestListener) {
    super.a(requestListener);
    return this;
  }

  /**
   * Model setters for Object, String and Uri keep this instance; the Bitmap form casts super's
   * result.
   */
  @Override
  public RequestBuilder<TranscodeType> a(Object model) {
    super.a(model);
    return this;
  }

  @Override
  public RequestBuilder<TranscodeType> a(Bitmap model) {
    return (RequestBuilder<TranscodeType>) super.a(model);
  }

  @Override
  public RequestBuilder<TranscodeType> a(String model) {
    super.a(model);
    return this;
  }

  public RequestBuilder<TranscodeType> a(Uri model) {
    super.a(model);
    return this;
  }

}
