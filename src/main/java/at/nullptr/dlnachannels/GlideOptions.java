package at.nullptr.dlnachannels;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions whose chained calls keep the GlideOptions type. Each public override forwards to
 * a final typed method. That method calls the base implementation and casts the result, so chains
 * started from a GlideOptions stay typed.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

  /**
   * Overrides must forward only to the typed methods below. Those call super, so an override never
   * re-enters itself. Calling the override from a typed method instead would recurse.
   */
  @Override
  @CheckResult
  @NonNull
  public RequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return setSizeMultiplier(sizeMultiplier);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestOptions override(int width, int height) {
    return setOverrideSize(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestOptions placeholder(@Nullable Drawable drawable) {
    return setPlaceholder(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestOptions apply(@NonNull RequestOptions options) {
    return applyOptions(options);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestOptions priority(@NonNull Priority priority) {
    return setPriority(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
    return setDownsample(downsampleStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return setDiskCacheStrategy(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestOptions signature(@NonNull Key signature) {
    return setSignature(signature);
  }

  @Override
  @CheckResult
  @NonNull
  public <T> RequestOptions set(@NonNull Option<T> option, @NonNull T value) {
    return setOption(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return setTransformation(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestOptions decode(@NonNull Class cls) {
    return setResourceClass(cls);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestOptions useAnimationPool(boolean useAnimationPool) {
    return setUseAnimationPool(useAnimationPool);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestOptions skipMemoryCache(boolean skip) {
    return setSkipMemoryCache(skip);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestOptions lock() {
    return lockOptions();
  }

  @Override
  @CheckResult
  public RequestOptions clone() {
    return cloneOptions();
  }

  /**
   * Each cast holds only while the base call returns this instance or a copy of the same class.
   * Any other RequestOptions subtype would throw ClassCastException here.
   */
  @CheckResult
  @NonNull
  public final GlideOptions setSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @CheckResult
  @NonNull
  public final GlideOptions setSkipMemoryCache(boolean skipMemoryCache) {
    return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
  }

  @CheckResult
  @NonNull
  public final GlideOptions setDiskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  @CheckResult
  @NonNull
  public final GlideOptions setPriority(@NonNull Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @CheckResult
  @NonNull
  public final GlideOptions setPlaceholder(@Nullable Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  @CheckResult
  @NonNull
  public final GlideOptions setUseAnimationPool(boolean useAnimationPool) {
    return (GlideOptions) super.useAnimationPool(useAnimationPool);
  }

  @CheckResult
  @NonNull
  public final GlideOptions setOverrideSize(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @CheckResult
  @NonNull
  public final GlideOptions setSignature(@NonNull Key signature) {
    return (GlideOptions) super.signature(signature);
  }

  /**
   * Used by clone(), so it returns a GlideOptions.
   */
  @CheckResult
  public final GlideOptions cloneOptions() {
    return (GlideOptions) super.clone();
  }

  @CheckResult
  @NonNull
  public final <T> GlideOptions setOption(@NonNull Option<T> option, @NonNull T value) {
    return (GlideOptions) super.set(option, value);
  }

  @CheckResult
  @NonNull
  public final GlideOptions setResourceClass(@NonNull Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  @CheckResult
  @NonNull
  public final GlideOptions setDownsample(@NonNull DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  @CheckResult
  @NonNull
  public final GlideOptions lockOptions() {
    return (GlideOptions) super.lock();
  }

  @CheckResult
  @NonNull
  public final GlideOptions dontAnimate() {
    return (GlideOptions) super.dontAnimate();
  }

  @CheckResult
  @NonNull
  public final GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @CheckResult
  @NonNull
  public final GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @CheckResult
  @NonNull
  public final GlideOptions setTransformation(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  @CheckResult
  @NonNull
  public final GlideOptions applyOptions(@NonNull RequestOptions toApply) {
    return (GlideOptions) super.apply(toApply);
  }

  @NonNull
  public final GlideOptions centerInside() {
    return (GlideOptions) super.centerInside();
  }

  @NonNull
  public final GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

}
