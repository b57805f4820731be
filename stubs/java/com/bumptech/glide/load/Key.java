// Stand-in for Glide's cache key (com.bumptech.glide.load.Key): identifies loaded data; equal keys mean equal data.
package com.bumptech.glide.load;

import java.security.MessageDigest;

public interface Key {
    void updateDiskCacheKey(MessageDigest messageDigest);
}
