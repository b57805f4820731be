// Stand-in for the HTTP library's GET request (com.ys.soul): collects query parameters and runs the request
// through OkHttp, synchronously (execute()) or asynchronously with a callback delivered on the main thread.
package com.ys.soul.request;

import android.util.Log;

import com.ys.soul.Soul;
import com.ys.soul.callback.AbsCallback;
import com.ys.soul.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest<T> {
    private final String url;
    private final List<String[]> params = new ArrayList<>();

    public GetRequest(String url) {
        this.url = url;
    }

    /** Adds a query parameter; parameters are appended to the URL in the order given. */
    public GetRequest<T> params(String key, String value) {
        params.add(new String[]{key, value});
        return this;
    }

    private Request buildRequest() {
        HttpUrl.Builder builder = HttpUrl.get(Soul.route(url)).newBuilder();
        for (String[] p : params) {
            builder.addQueryParameter(p[0], p[1]);
        }
        Headers.Builder headers = new Headers.Builder();
        String ua = Soul.userAgent();
        if (ua != null) {
            headers.addUnsafeNonAscii("User-Agent", ua);
        }
        Request request = new Request.Builder().url(builder.build()).headers(headers.build()).get().build();
        Soul.log("GET " + request.url());
        return request;
    }

    /** Runs the request on the calling thread; the caller reads and closes the response. */
    public okhttp3.Response execute() throws IOException {
        return Soul.client().newCall(buildRequest()).execute();
    }

    /**
     * Runs the request in the background. A 2xx reply whose body the callback converts goes to onSuccess; an
     * invalid URL, an IO failure, a non-2xx reply or a body that does not convert goes to onError.
     */
    public <R> void execute(final AbsCallback<R> callback) {
        Request request;
        try {
            request = buildRequest();
        } catch (Exception e) {
            deliver(callback, new Response<R>(null, null, e));
            return;
        }
        Soul.client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new Response<R>(null, null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<R> result;
                try {
                    if (raw.isSuccessful()) {
                        result = new Response<>(callback.convertResponse(raw), raw, null);
                    } else {
                        R body = null;
                        try {
                            body = callback.convertResponse(raw);
                        } catch (Throwable ignored) {
                        }
                        result = new Response<>(body, raw, new IOException("HTTP " + raw.code()));
                    }
                } catch (Throwable t) {
                    result = new Response<>(null, raw, t);
                } finally {
                    raw.close();
                }
                deliver(callback, result);
            }
        });
    }

    private static <R> void deliver(final AbsCallback<R> callback, final Response<R> response) {
        if (response.getException() != null) {
            Log.w(Soul.TAG, "request failed: " + response.getException());
        }
        Soul.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
