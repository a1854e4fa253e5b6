/*
 * Provides a Glide bitmap transformation that shrinks a bitmap only when its width or height is
 * over a fixed limit, keeping the aspect ratio. Its cache identity does not depend on the limit.
 */
package at.nullptr.dlnachannels;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Scales down a huge bitmap instance if it is larger than the provided parameter.
 */
public class BigBitmapTransformation extends BitmapTransformation {
    /**
     * These bytes go into the disk cache key and carry only the class name, so instances with
     * different limits produce the same key.
     */
    private static final byte[] cacheKeyBytes = "BigBitmapTransformation".getBytes(CHARSET);

    private int maxSize;

    public BigBitmapTransformation(int maxLength) {
        maxSize = maxLength;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The smaller of the two factors makes the longer side land on the limit. For example,
        // with limit 1000 and a 4000x2000 bitmap the factors are 0.25 and 0.5, so 0.25 wins and
        // the target is 1000x500.
        if (toTransform.getHeight() > maxSize || toTransform.getWidth() > maxSize) {
            float factorHeight = (float) maxSize / toTransform.getHeight();
            float factorWidth = (float) maxSize / toTransform.getWidth();
            float factor = Math.min(factorHeight, factorWidth);
            return TransformationUtils.fitCenter(pool, toTransform,
                    (int)(toTransform.getWidth() * factor),
                    (int)(toTransform.getHeight() * factor));
        } else {
            // A bitmap within the limit on both sides is returned as it is, without going through
            // the pool.
            return toTransform;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances compare equal whatever their limits, which matches hashCode and the
        // cache key.
        return obj instanceof BigBitmapTransformation;
    }

    @Override
    public int hashCode() {
        return "BigBitmapTransformation".hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
    }
}
