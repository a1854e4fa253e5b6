/*
 * Returns Glide's request manager for a context, cast to ImageRequestManager so callers get its
 * typed methods.
 */
package at.nullptr.dlnachannels;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideApp {
  @NonNull
  public static ImageRequestManager getGlideRequests(@NonNull Context context) {
    return (ImageRequestManager) Glide.with(context);
  }

}
