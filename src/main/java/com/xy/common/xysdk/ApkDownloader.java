/*
 * Fetches an APK into files/apk on a background thread, reports progress, completion or failure on
 * the UI thread, and then lets the caller hand the saved file to the package installer. start()
 * sets running and spawns a thread that runs download(). download() streams the body into a
 * sibling .part file, checks its md5, and only then renames it over the final file, so a
 * half-written or mismatched file never carries the final name. Every outcome goes through
 * postProgress, postFinish or postError, which post to a main-looper Handler and read callback
 * only when the post runs.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xy.common.xysdk.util.LogUtils;
import com.ys.soul.Soul;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Downloads an APK over Soul into the app's own storage (files/apk, named after the last path
 * segment of the url), checks its md5 when one is given and opens the package installer on
 * install(). callback hears, on the UI thread: onProgress(percent, currentMB, totalMB),
 * onFinish(), onError(1, totalMB) when the storage cannot hold the package, onError(2, 0) on any
 * other failure. A package already on disk with the right md5 is not fetched again.
 */
public class ApkDownloader {

    /**
     * Shared with ApkFileProvider.getType, so the Intent's type and the provider's answer always
     * match.
     */
    static final String APK_MIME = "application/vnd.android.package-archive";
    /**
     * A double, so divisions by it stay fractional: 1,572,864 bytes / MB gives 1.5.
     */
    private static final double MB = 1024 * 1024;

    /**
     * Read only on the main thread when a posted event runs, so it may be set before or after
     * start(); a null callback simply drops that event.
     */
    public DownloadTask.DownloadCallback callback;

    protected final Context context;
    protected final String title;
    private final String url;
    private final String md5;
    private final File apkFile;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile because start() reads it on the caller's thread while the download thread clears it
     * in its finally block.
     */
    private volatile boolean running;

    public ApkDownloader(Context context, String url, String title, String description, String md5) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.md5 = md5;
        String name = url == null ? "" : Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "download";
        }
        // .apk is appended only when missing: game becomes game.apk and game.apk stays as is. Two
        // urls with the same last segment share one file.
        this.apkFile = new File(apkDir(context), name.endsWith(".apk") ? name : name + ".apk");
    }

    /**
     * ApkFileProvider also uses this to turn a content Uri back into a file, so both classes
     * always agree on the folder.
     */
    static File apkDir(Context context) {
        return new File(context.getFilesDir(), "apk");
    }

    /** Starts the download on its own thread; a call while one is running is ignored. */
    public void start() {
        // running stays true until download() returns, whether it finished or failed.
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                } finally {
                    running = false;
                }
            }
        }).start();
    }

    private void download() {
        // A file already at the final name whose md5 matches is reported finished without any
        // request. With no md5 given, the file is always fetched again. fileMd5 returns an empty
        // string on a read error, which never matches a non-empty md5.
        if (apkFile.exists() && !TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(fileMd5(apkFile))) {
            postFinish();
            return;
        }
        // Bytes go to name.apk.part first; only a complete, verified file is renamed to the final
        // name.
        File part = new File(apkFile.getPath() + ".part");
        okhttp3.Response response = null;
        try {
            response = Soul.get(url).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength() is -1 when the server sends no length. The space check is then
            // skipped and every progress event reports 0 percent.
            long total = response.body().contentLength();
            File dir = apkDir(context);
            dir.mkdirs();
            // Example: total 52,638,515 bytes (about 50.2 MB) with 40 MB usable reports onError(1,
            // 51), because ceil rounds the size up.
            if (total > 0 && dir.getUsableSpace() < total) {
                postError(1, (int) Math.ceil(total / MB));
                return;
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long current = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    // Example: 2,621,440 of 10,485,760 bytes gives 25. Posting only when the whole
                    // percent changes caps events at 101 per download, or one when the length is
                    // unknown, instead of one per 8 KB buffer.
                    int percent = total > 0 ? (int) (current * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(percent, current, total);
                    }
                }
            } finally {
                out.close();
            }
            // The md5 is checked on the .part file, so a mismatched download never replaces the
            // final file.
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(fileMd5(part))) {
                throw new IOException("md5 mismatch");
            }
            // The old file is deleted first so that renameTo is not blocked by an existing file.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            if (!part.renameTo(apkFile)) {
                throw new IOException("cannot save " + apkFile);
            }
            postFinish();
        } catch (Exception e) {
            LogUtils.debug("ApkDownloader failed: " + e);
            part.delete();
            postError(2, 0);
        } finally {
            // Closes the response and releases the connection, also on the early return after a
            // storage error.
            if (response != null) {
                response.close();
            }
        }
    }

    /** Opens the system package installer for the downloaded package. */
    public void install() {
        if (!apkFile.exists()) {
            LogUtils.debug("ApkDownloader: nothing to install at " + apkFile);
            return;
        }
        Uri uri = Build.VERSION.SDK_INT >= 24 ? ApkFileProvider.uriFor(context, apkFile) : Uri.fromFile(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // NEW_TASK is needed because context need not be an Activity; the read grant lets the
        // installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Hashes the file in 8 KB chunks and returns 32 lowercase hex digits, zero-padded so a digest
     * with a leading zero byte still has 32 digits; any error returns an empty string.
     */
    private static String fileMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Locale.US keeps the decimal point a dot: 1,572,864 bytes gives 1.5.
     */
    private static String mb(long bytes) {
        return String.format(Locale.US, "%.1f", bytes / MB);
    }

    private void postProgress(final int percent, final long current, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // A negative total, meaning the length is unknown, is shown as 0.0.
                    callback.onProgress(percent, mb(current), mb(Math.max(total, 0)));
                }
            }
        });
    }

    private void postFinish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    private void postError(final int errorCode, final int totalSize) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(errorCode, totalSize);
                }
            }
        });
    }
}
