// Stand-in for Glide's size callback (com.bumptech.glide.request.target.SizeReadyCallback).
package com.bumptech.glide.request.target;

public interface SizeReadyCallback {
    void onSizeReady(int width, int height);
}
