// Stand-in for Glide's model loader factory (com.bumptech.glide.load.model.ModelLoaderFactory).
package com.bumptech.glide.load.model;

public interface ModelLoaderFactory<T, Y> {
    ModelLoader<T, Y> build(MultiModelLoaderFactory multiFactory);
}
