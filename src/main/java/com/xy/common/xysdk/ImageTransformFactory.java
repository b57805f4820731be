/*
 * Holds per-load settings: an empty Glide Options passed to the loader, and an optional Transform
 * that fetch applies to each decoded bitmap. bitmapTransform sets the Transform; none() leaves it
 * null, and fetch then skips it.
 */
package com.xy.common.xysdk;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;

/** The options of one image load: the load options and the change made to the loaded bitmap. */
public class ImageTransformFactory {

    /** A change made to each loaded bitmap before it is shown. */
    public interface Transform {
        /**
         * Whatever this returns is what gets shown in place of the source.
         */
        Bitmap transform(Bitmap source);
    }

    final Options options = new Options();
    final Transform transform;

    private ImageTransformFactory(Transform transform) {
        this.transform = transform;
    }

    public static ImageTransformFactory bitmapTransform(Transform transform) {
        return new ImageTransformFactory(transform);
    }

    static ImageTransformFactory none() {
        return new ImageTransformFactory(null);
    }
}
