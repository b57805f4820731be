/*
 * A Glide DataFetcher that loads a Model's url over OkHttp. loadData builds a one-off client from
 * Soul's shared client with the timeout applied to connect and read, runs the call synchronously
 * and hands the body stream to the callback. The stream stays open until cleanup closes the
 * response, so it must be read before cleanup. call is volatile because cancel may come from
 * another thread.
 */
package com.xy.common.xysdk;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.ys.soul.Soul;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a model's image over HTTP, through Soul (so the xy.server setting routes it), with the
 * given connect and read timeout. loadData blocks: call it off the main thread.
 */
public class HttpStream implements DataFetcher<InputStream> {

    private final Model model;
    private final int timeout;
    private volatile Call call;
    private Response response;

    public HttpStream(Model model, int timeout) {
        this.model = model;
        this.timeout = timeout;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        try {
            // newBuilder keeps the base client's pool and settings; only the two timeouts differ.
            OkHttpClient client = Soul.client().newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
            call = client.newCall(new Request.Builder().url(Soul.route(model.toStringUrl())).build());
            response = call.execute();
            // A non-2xx status or an empty body goes to onLoadFailed, with the status code in the
            // message.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + model);
            }
            callback.onDataReady(response.body().byteStream());
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        if (response != null) {
            response.close();
        }
    }

    @Override
    public void cancel() {
        // Copied to a local so the null check and the cancel act on the same call.
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
