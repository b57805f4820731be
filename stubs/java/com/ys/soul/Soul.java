// Stand-in for the HTTP library the SDK calls (com.ys.soul, an OkGo-style facade): a small replacement that
// hands every request to OkHttp 4.12 and parses replies with Gson 2.11. It holds the one setting that points the
// app at this machine: the system property "xy.server" (e.g. http://127.0.0.1:8765), when set, replaces the
// scheme, host and port of every URL given to Soul; path and query stay as they are.
package com.ys.soul;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebSettings;

import com.ys.soul.request.GetRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class Soul {
    public static final String TAG = "Soul";
    /** System property naming the server that replaces the scheme and host of every URL. */
    public static final String SERVER_PROPERTY = "xy.server";

    private static OkHttpClient client;
    private static Handler mainHandler;
    private static boolean debug;
    private static String userAgent;

    /** Initialises the client; debug logs every request. */
    public static synchronized void init(Context context, boolean debug) {
        Soul.debug = debug;
        client = null;
        client();
    }

    /** The WebView user agent of this device, sent with every request once it is known. */
    public static synchronized String getUserAgent(Context context) {
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        }
        return userAgent;
    }

    public static synchronized String userAgent() {
        return userAgent;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /**
     * Returns url with its scheme, host and port replaced by those of the "xy.server" property, or url unchanged
     * when the property is unset or either value is not an http(s) URL.
     */
    public static String route(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(server);
        HttpUrl source = HttpUrl.parse(url);
        if (target == null || source == null) {
            return url;
        }
        return source.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /** Runs r on the Android main thread. */
    public static void runOnMain(Runnable r) {
        synchronized (Soul.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
