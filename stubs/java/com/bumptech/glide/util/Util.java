// Stand-in for Glide's utilities (com.bumptech.glide.util.Util).
package com.bumptech.glide.util;

public final class Util {
    /** Glide's Target.SIZE_ORIGINAL: ask for the resource's own size. */
    private static final int SIZE_ORIGINAL = Integer.MIN_VALUE;

    /** Both sizes are positive or Target.SIZE_ORIGINAL. */
    public static boolean isValidDimensions(int width, int height) {
        return isValidDimension(width) && isValidDimension(height);
    }

    private static boolean isValidDimension(int dimen) {
        return dimen > 0 || dimen == SIZE_ORIGINAL;
    }
}
