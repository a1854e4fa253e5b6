/*
 * Static helpers for lenient number and URI parsing and for picking a card-shape category from the
 * first preview image in a list. Both list helpers load one bitmap through Glide synchronously and
 * pass it to getAspectCategory, which maps its width-to-height ratio to a category from 0 to 5.
 */
package at.nullptr.dlnachannels;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import at.nullptr.dlnachannels.upnp.MediaContainer;
import at.nullptr.dlnachannels.upnp.MediaItem;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

public class MediaUtils {
    /**
     * Returns 0 for null, empty, non-numeric or out-of-range text; for example, "12a" gives 0, so
     * 0 also stands for failure. parseInt behaves the same way.
     */
    public static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Nullable
    public static Uri toUri(@Nullable String uri) {
        if (uri != null) return Uri.parse(uri);
        return null;
    }

    @Nullable
    public static Uri parseUri(@Nullable String uri) {
        if (uri == null) return null;
        return Uri.parse(uri);
    }

    /**
     * Blocks until Glide decodes the first preview found, so callers run it off the main thread.
     * It returns 0 for an empty list, for a list without previews, or for a failed load.
     */
    public static int getItemAspectCategory(Context context, List<MediaItem> items) {
        if (items == null || items.size() == 0) return 0;
        Optional<MediaItem> first = items.stream()
            .filter(x -> (x.getPreviewImage() != null))
            .findFirst();
        if (!first.isPresent()) return 0;

        Uri firstUri = first.get().getPreviewImage();
        try {
            Bitmap bitmap = GlideApp.getGlideRequests(context).asBitmap().load(firstUri).submit().get();
            return getAspectCategory(bitmap);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getContainerAspectCategory(Context context, List<MediaContainer> items) {
        if (items == null || items.size() == 0) return 0;
        Optional<MediaContainer> first = items.stream()
            .filter(x -> (x.getPreviewImage() != null))
            .findFirst();
        if (!first.isPresent()) return 0;

        Uri firstUri = first.get().getPreviewImage();
        try {
            Bitmap bitmap = GlideApp.getGlideRequests(context).asBitmap().load(firstUri).submit().get();
            return getAspectCategory(bitmap);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Buckets width / height: 0.667 (2:3 portrait) gives 4, 1.0 gives 3, 1.33 gives 2, 1.5 gives
     * 1, and 1.78 (16:9) gives 0. A zero height gives infinity or NaN, and both end at 0.
     */
    public static int getAspectCategory(Bitmap bitmap) {
        float aspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        if (aspect < 0.75f) return 4;
        if (aspect < 0.95f) return 5;
        if (aspect < 1.15f) return 3;
        if (aspect < 1.4f) return 2;
        if (aspect < 1.6f) return 1;
        return 0;
    }
}
