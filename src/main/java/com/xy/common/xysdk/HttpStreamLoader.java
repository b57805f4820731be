package com.xy.common.xysdk;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * Loads {@link InputStream} data for {@link Model}s through an {@link HttpStream},
 * reusing equal models from a {@link ModelCache}.
 */
public class HttpStreamLoader implements ModelLoader<Model, InputStream> {
  /**
   * Timeout in milliseconds handed to the {@link HttpStream}; defaults to 2500.
   */
  public static final Option<Integer> TIMEOUT = Option.memory(
      "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

  private final ModelCache<Model, Model> modelCache;

  public HttpStreamLoader(ModelCache<Model, Model> modelCache) {
    this.modelCache = modelCache;
  }

  /**
   * The cache is keyed with width and height 0, so equal models share one instance whatever size
   * is requested. A miss stores the model as its own value.
   */
  @Override
  public ModelLoader.LoadData<InputStream> buildLoadData(Model model, int width, int height,
                                                     Options options) {
    Model cached;
    // Avoid redundant transformations on the same models.
    if (modelCache != null) {
      cached = modelCache.get(model, 0, 0);
      if (cached == null) {//存入缓存
        modelCache.put(model, 0, 0, model);
        cached = model;
      }
    } else {
      cached = model;
    }

    // Falls back to 2500 ms when TIMEOUT is not set in the options.
    int timeout = options.get(TIMEOUT);
    return new ModelLoader.LoadData<>(cached, new HttpStream(cached, timeout));
  }
  @Override
  public boolean handles(Model model) {
    // Accepts every model of this type.
    return true;
  }

  /**
   * The default factory for {@link HttpStreamLoader}s.
   */
  public static class Factory implements ModelLoaderFactory<Model, InputStream> {
    /**
     * One cache of capacity 500 is shared by every loader this factory builds.
     */
    private final ModelCache<Model, Model> modelCache = new ModelCache<>(500);

    @Override
    public ModelLoader<Model, InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new HttpStreamLoader(modelCache);
    }
  }
}
