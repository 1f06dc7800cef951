/*
 * Re-declares Glide's option setters with ImageRequestOptions as the return type, so chained calls
 * keep the app type. Each override only calls the base method and downcasts the result. The cast
 * holds because the base returns this object, or a clone once auto-clone is on, and Object.clone
 * keeps the runtime class.
 */
package com.pelneto.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;

/**
 * Subclass of {@link com.bumptech.glide.request.RequestOptions} to support App based
 * options
 */
public final class ImageRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

  @Override
  public ImageRequestOptions optionalCenterCrop() {
    // The base result is returned, so auto-cloned options keep the crop on the copy.
    return (ImageRequestOptions) super.optionalCenterCrop();
  }

  /**
   * Optional transforms apply only when a bitmap transform is registered for the decoded type;
   * otherwise they are skipped rather than failing the load.
   */
  @Override
  public ImageRequestOptions optionalCenterInside() {
    return (ImageRequestOptions) super.optionalCenterInside();
  }

  @Override
  public ImageRequestOptions optionalCircleCrop() {
    return (ImageRequestOptions) super.optionalCircleCrop();
  }

  @Override
  public ImageRequestOptions optionalFitCenter() {
    return (ImageRequestOptions) super.optionalFitCenter();
  }

  @Override
  public ImageRequestOptions placeholder(int resourceId) {
    return (ImageRequestOptions) super.placeholder(resourceId);
  }

  @Override
  public ImageRequestOptions placeholder(Drawable drawable) {
    return (ImageRequestOptions) super.placeholder(drawable);
  }

  /**
   * Copies every option. The copy is unlocked, so it can be changed even after the original has
   * been auto-cloned.
   */
  @Override
  public ImageRequestOptions clone() {
    return (ImageRequestOptions) super.clone();
  }

  @Override
  public ImageRequestOptions centerInside() {
    return (ImageRequestOptions) super.centerInside();
  }

  @Override
  public ImageRequestOptions useAnimationPool(boolean flag) {
    return (ImageRequestOptions) super.useAnimationPool(flag);
  }

  @Override
  public ImageRequestOptions fallback(Drawable drawable) {
    return (ImageRequestOptions) super.fallback(drawable);
  }

  @Override
  public ImageRequestOptions fallback(int resourceId) {
    return (ImageRequestOptions) super.fallback(resourceId);
  }

  @Override
  public ImageRequestOptions centerCrop() {
    return (ImageRequestOptions) super.centerCrop();
  }

  @Override
  @SafeVarargs
  @Deprecated
  public final ImageRequestOptions transforms(Transformation<Bitmap>... transformations) {
    return (ImageRequestOptions) super.transforms(transformations);
  }

  /**
   * The base accepts only values from 0 to 1. For example, 0.5 on a 400x300 target loads 200x150.
   */
  @Override
  public ImageRequestOptions sizeMultiplier(float v) {
    return (ImageRequestOptions) super.sizeMultiplier(v);
  }

  /**
   * PelnetoGlide's defaults use DATA, which caches the fetched source bytes rather than
   * transformed results.
   */
  @Override
  public ImageRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
    return (ImageRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  public ImageRequestOptions priority(com.bumptech.glide.Priority priority) {
    return (ImageRequestOptions) super.priority(priority);
  }

  @Override
  public ImageRequestOptions error(Drawable drawable) {
    return (ImageRequestOptions) super.error(drawable);
  }

  @Override
  public ImageRequestOptions error(int resourceId) {
    return (ImageRequestOptions) super.error(resourceId);
  }

  @Override
  public ImageRequestOptions skipMemoryCache(boolean skip) {
    return (ImageRequestOptions) super.skipMemoryCache(skip);
  }

  /**
   * Fixes the load size. Target.SIZE_ORIGINAL in either position keeps the source size for that
   * dimension.
   */
  @Override
  public ImageRequestOptions override(int overrideWidth, int overrideHeight) {
    return (ImageRequestOptions) super.override(overrideWidth, overrideHeight);
  }

  /**
   * The key becomes part of the cache key, so changing it makes earlier cached results miss.
   */
  @Override
  public ImageRequestOptions signature(com.bumptech.glide.load.Key key) {
    return (ImageRequestOptions) super.signature(key);
  }

  @Override
  public <Y> ImageRequestOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
    return (ImageRequestOptions) super.set(option, value);
  }

  @Override
  public ImageRequestOptions decode(Class<?> resourceClass) {
    return (ImageRequestOptions) super.decode(resourceClass);
  }

  @Override
  public ImageRequestOptions format(com.bumptech.glide.load.DecodeFormat decodeFormat) {
    return (ImageRequestOptions) super.format(decodeFormat);
  }

  @Override
  public ImageRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
    return (ImageRequestOptions) super.downsample(downsampleStrategy);
  }

  /**
   * Sets a single transformation that is required for the decoded type, unlike the optional
   * variants.
   */
  @Override
  public ImageRequestOptions transform(Transformation<Bitmap> transformation) {
    return (ImageRequestOptions) super.transform(transformation);
  }

  /**
   * Several transformations are wrapped so that they run in the given order.
   */
  @Override
  @SafeVarargs
  public final ImageRequestOptions transform(Transformation<Bitmap>... transformations) {
    return (ImageRequestOptions) super.transform(transformations);
  }

  /**
   * Copies the options set in the argument over this object's, leaving the others as they were.
   */
  @Override
  public ImageRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
    return (ImageRequestOptions) super.apply(options);
  }

  /**
   * Locks this object, after which setters work on a copy and return it. This is why callers must
   * use each setter's return value.
   */
  @Override
  public ImageRequestOptions autoClone() {
    return (ImageRequestOptions) super.autoClone();
  }
}
