/*
 * Small image pipeline built on Glide's loader types. with() and load() create a Request, apply()
 * sets its ImageTransformFactory, and into() waits for the target's size and then runs fetch on a
 * two-thread pool. fetch resolves the url through the shared HttpStreamLoader, reads the stream
 * synchronously, decodes and optionally transforms the bitmap off the main thread, and posts the
 * drawable to the main thread. For ImageViews, a weak map remembers each view's latest Request so
 * that a slow earlier load cannot overwrite a newer one. Failures are only logged, and the target
 * keeps what it showed.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.ys.soul.Soul;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs: ImageLoader.with(context).load(url).apply(options).into(imageView or target).
 * The data comes through HttpStreamLoader (its model cache and timeout), is decoded and transformed
 * on a background thread, and is handed to the target on the main thread.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    /**
     * One loader serves all requests, so they share its model cache and timeout.
     */
    private static final ModelLoader<Model, InputStream> LOADER =
            new HttpStreamLoader.Factory().build(new MultiModelLoaderFactory());
    /**
     * At most two images download and decode at a time; further requests wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /** The latest request of each ImageView, so a reused view only shows its own image. */
    private static final Map<ImageView, Request> VIEW_REQUESTS = new WeakHashMap<>();

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns a new lightweight instance on each call; all shared state is static.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public Request load(String url) {
        return new Request(context, url);
    }

    public static class Request {
        private final Context context;
        private final String url;
        /**
         * Defaults to no transform, so options is never null in fetch.
         */
        private ImageTransformFactory options = ImageTransformFactory.none();

        Request(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public Request apply(ImageTransformFactory options) {
            this.options = options;
            return this;
        }

        public void into(final ImageView view) {
            // Registering before the load starts makes this Request the view's current one; a
            // later into() on the same view replaces it. The map is synchronized because it is
            // written on the caller's thread and read on the main thread.
            synchronized (VIEW_REQUESTS) {
                VIEW_REQUESTS.put(view, this);
            }
            into(new SizedTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, DrawableTransition<? super Drawable> transition) {
                    synchronized (VIEW_REQUESTS) {
                        // Example: into(view) with url A, then with url B. If A arrives last, the
                        // map already holds B, so A is dropped and B shows when it arrives.
                        if (VIEW_REQUESTS.get(view) != Request.this) {
                            return;
                        }
                        // Removed after use so the map does not keep the finished Request alive.
                        VIEW_REQUESTS.remove(view);
                    }
                    view.setImageDrawable(resource);
                }
            });
        }

        public <T extends BaseTarget<Drawable>> T into(final T target) {
            // An empty or null url loads nothing and leaves the target unchanged.
            if (TextUtils.isEmpty(url)) {
                return target;
            }
            // Waiting for the size lets the load data be built for the target's real dimensions.
            target.getSize(new SizeReadyCallback() {
                @Override
                public void onSizeReady(final int width, final int height) {
                    EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Errors from fetch are logged instead of escaping to the pool thread.
                            try {
                                fetch(target, width, height);
                            } catch (Exception e) {
                                Log.w(TAG, "load failed: " + url + ": " + e);
                            }
                        }
                    });
                }
            });
            return target;
        }

        private void fetch(final BaseTarget<Drawable> target, int width, int height) {
            Model model = new Model(url);
            // A model the loader does not handle is skipped without any callback.
            if (!LOADER.handles(model)) {
                return;
            }
            ModelLoader.LoadData<InputStream> data = LOADER.buildLoadData(model, width, height, options.options);
            data.fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
                @Override
                public void onDataReady(InputStream stream) {
                    // Decodes at full size; width and height go only into the load data.
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    if (bitmap == null) {
                        Log.w(TAG, "not an image: " + url);
                        return;
                    }
                    if (options.transform != null) {
                        bitmap = options.transform.transform(bitmap);
                    }
                    // Falls back to the system Resources when no context was given.
                    final Drawable drawable = new BitmapDrawable(context != null ? context.getResources() : Resources.getSystem(), bitmap);
                    Soul.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // A result for an Activity that is finishing is dropped instead of
                            // being set on its views.
                            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                                return;
                            }
                            target.onResourceReady(drawable, DrawableTransition.NONE);
                        }
                    });
                }

                @Override
                public void onLoadFailed(Exception e) {
                    Log.w(TAG, "load failed: " + url + ": " + e);
                }
            });
            // Runs after loadData returns. Because loadData is synchronous, decoding is already
            // done by then, and cleanup closes the response.
            data.fetcher.cleanup();
        }
    }
}
