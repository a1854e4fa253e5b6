/*
 * Lets callers chain placeholder, transform, listener and load calls while keeping the
 * GlideRequest type. placeholder and transform write a GlideOptions into the builder's
 * requestOptions field, while the other methods delegate to RequestBuilder.
 */
package at.nullptr.dlnachannels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestBuilder whose chained calls return GlideRequest. Overrides call super and cast. The
 * casts hold only while the base returns this builder or a copy of it.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
    // Reuses the current options when they are already GlideOptions; otherwise it copies them into
    // a new GlideOptions via apply. Either branch leaves requestOptions a GlideOptions, so later
    // calls take the first branch.
    if (getMutableOptions() instanceof GlideOptions) {
      this.requestOptions = ((GlideOptions) getMutableOptions()).placeholder(drawable);
    } else {
      this.requestOptions = new GlideOptions()
        .apply(requestOptions)
        .placeholder(drawable);
    }
    return this;
  }

  /**
   * Shows the loaded image without a transition. The transition is not an option, so the options
   * and their transformations stay as they are.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> dontTransition() {
    return (GlideRequest<TranscodeType>) transition(GenericTransitionOptions.<TranscodeType>withNoTransition());
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    // Follows the same pattern as placeholder; only a Bitmap transformation is accepted.
    if (getMutableOptions() instanceof GlideOptions) {
      this.requestOptions = ((GlideOptions) getMutableOptions()).transform(transformation);
    } else {
      this.requestOptions = new GlideOptions()
        .apply(requestOptions)
        .transform(transformation);
    }
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
    // Combines the given options with the builder's current ones through RequestBuilder.
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) {
    return (GlideRequest<TranscodeType>) super.addListener(listener);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable Uri url) {
    // Kept apart from load(Object) so a Uri argument binds to RequestBuilder's Uri-specific load.
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    // Copies the builder, so the copy can be changed without touching this one.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
