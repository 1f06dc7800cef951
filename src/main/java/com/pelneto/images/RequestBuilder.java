/*
 * Glide's RequestBuilder with the app class as the return type of its chained setters, so chains
 * begun from GlideRequests keep that type. Most overrides call the base and downcast, which holds
 * because the base returns this builder or a clone, and clone keeps the runtime class. transition,
 * listener and three of the load overloads return this instead.
 */
package com.pelneto.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;

public class RequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

  /**
   * Package-private; created only by GlideRequests.as(Class) in the code here.
   */
  RequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass,
      Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Optional transforms apply only when the decoded type has a matching bitmap transform;
   * otherwise they are skipped rather than failing the load.
   */
  @Override
  public RequestBuilder<TranscodeType> optionalCenterInside() {
    return (RequestBuilder<TranscodeType>) super.optionalCenterInside();
  }

  @Override
  public RequestBuilder<TranscodeType> optionalCircleCrop() {
    return (RequestBuilder<TranscodeType>) super.optionalCircleCrop();
  }

  @Override
  public RequestBuilder<TranscodeType> optionalFitCenter() {
    return (RequestBuilder<TranscodeType>) super.optionalFitCenter();
  }

  /**
   * The placeholder is shown while the load runs.
   */
  @Override
  public RequestBuilder<TranscodeType> placeholder(Drawable drawable) {
    return (RequestBuilder<TranscodeType>) super.placeholder(drawable);
  }

  @Override
  public RequestBuilder<TranscodeType> placeholder(int resourceId) {
    return (RequestBuilder<TranscodeType>) super.placeholder(resourceId);
  }

  /**
   * The base uses this one value for both width and height, so 200 loads a 200x200 target.
   */
  public RequestBuilder<TranscodeType> override(int resourceId) {
    return (RequestBuilder<TranscodeType>) super.override(resourceId);
  }

  public RequestBuilder<TranscodeType> circleCrop() {
    return (RequestBuilder<TranscodeType>) super.circleCrop();
  }

  @Override
  public RequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
    return (RequestBuilder<TranscodeType>) super.useAnimationPool(flag);
  }

  @Override
  public RequestBuilder<TranscodeType> clone() {
    // The copy can be changed and loaded without affecting this builder.
    return (RequestBuilder<TranscodeType>) super.clone();
  }

  /**
   * The fallback is shown when the model passed to load is null; the error image is shown when the
   * load fails.
   */
  @Override
  public RequestBuilder<TranscodeType> fallback(Drawable drawable) {
    return (RequestBuilder<TranscodeType>) super.fallback(drawable);
  }

  @Override
  public RequestBuilder<TranscodeType> fallback(int resourceId) {
    return (RequestBuilder<TranscodeType>) super.fallback(resourceId);
  }

  public RequestBuilder<TranscodeType> centerCrop() {
    return (RequestBuilder<TranscodeType>) super.centerCrop();
  }

  @Deprecated
  public RequestBuilder<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
    return (RequestBuilder<TranscodeType>) super.transforms(transformations);
  }

  /**
   * Adds to the listeners already set, whereas listener, below, replaces them all with the one
   * given.
   */
  public RequestBuilder<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
    return (RequestBuilder<TranscodeType>) super.addListener(requestListener);
  }

  /**
   * Values run from 0 to 1 and scale the target size, so 0.25 on an 800x600 target loads 200x150.
   */
  @Override
  public RequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    return (RequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  /**
   * Overrides the default DATA strategy from PelnetoGlide for this load only.
   */
  @Override
  public RequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    return (RequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @Override
  public RequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
    return (RequestBuilder<TranscodeType>) super.priority(priority);
  }

  @Override
  public RequestBuilder<TranscodeType> error(Drawable drawable) {
    return (RequestBuilder<TranscodeType>) super.error(drawable);
  }

  @Override
  public RequestBuilder<TranscodeType> error(int resourceId) {
    return (RequestBuilder<TranscodeType>) super.error(resourceId);
  }

  /**
   * Bypasses only the memory cache; disk caching still follows the disk strategy.
   */
  @Override
  public RequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
    return (RequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
  }

  @Override
  public RequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
    return (RequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
  }

  /**
   * A changed key keeps new loads from matching older cached entries.
   */
  @Override
  public RequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key key) {
    return (RequestBuilder<TranscodeType>) super.signature(key);
  }

  @Override
  public <Y> RequestBuilder<TranscodeType> set(com.bumptech.glide.load.Option<Y> option, Y value) {
    return (RequestBuilder<TranscodeType>) super.set(option, value);
  }

  /**
   * Names the resource class to decode to before transcoding.
   */
  @Override
  public RequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
    return (RequestBuilder<TranscodeType>) super.decode(resourceClass);
  }

  @Override
  public RequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
    return (RequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
  }

  @Override
  public RequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
    return (RequestBuilder<TranscodeType>) super.transform(transformation);
  }

  @Override
  public RequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
    return (RequestBuilder<TranscodeType>) super.apply(requestOptions);
  }

  /**
   * Sets how the result appears once it is ready. The base's return value is dropped and this
   * builder is returned.
   */
  public RequestBuilder<TranscodeType> transition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    super.transition(transitionOptions);
    return this;
  }

  @Override
  public RequestBuilder<TranscodeType> listener(
      com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
    super.listener(requestListener);
    return this;
  }

  /**
   * The model's type decides which registered loader runs; a Post goes to the loader that
   * PelnetoGlide appends.
   */
  @Override
  public RequestBuilder<TranscodeType> load(Object model) {
    super.load(model);
    return this;
  }

  /**
   * Unlike the other load overloads, this one returns the base result, downcast.
   */
  @Override
  public RequestBuilder<TranscodeType> load(Bitmap model) {
    return (RequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  public RequestBuilder<TranscodeType> load(String model) {
    super.load(model);
    return this;
  }

  public RequestBuilder<TranscodeType> load(Uri model) {
    super.load(model);
    return this;
  }

}
