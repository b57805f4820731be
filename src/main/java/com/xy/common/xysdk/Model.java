/*
 * Wraps a URL as a Glide cache key, so two loads of the same URL share memory and disk cache
 * entries.
 */
package com.xy.common.xysdk;

import com.bumptech.glide.load.Key;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** The model of an image load: the image's URL. Equal URLs are equal models. */
public class Model implements Key {

    private final String url;

    public Model(String url) {
        this.url = url;
    }

    public String toStringUrl() {
        return url;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk key is only the URL's UTF-8 bytes, which matches equals and hashCode, since
        // they also use just the URL.
        messageDigest.update(url.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is used, so a subclass with the same URL also compares equal.
        return o instanceof Model && url.equals(((Model) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
