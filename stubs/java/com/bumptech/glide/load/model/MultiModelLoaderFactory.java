// Stand-in for Glide's registry of model loader factories (com.bumptech.glide.load.model.MultiModelLoaderFactory),
// handed to ModelLoaderFactory.build.
package com.bumptech.glide.load.model;

public class MultiModelLoaderFactory {
}
