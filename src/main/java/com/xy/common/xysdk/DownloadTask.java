/*
 * Runs the forced-update check. checkUpdate skips the request when XYSdkPresenter.isCheckUpdate is
 * false; otherwise it sends a GET through Soul and decrypts the EncryptedResult in the reply. Only
 * is_update "1" together with a non-empty downloadUrl counts as an update, and then
 * DownloadUpActivity starts with downloadUrl and fileMd5. Every path, including a disabled check,
 * a bad reply, a decryption error and a network error, ends in one report call, so the update
 * callback always hears an answer.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.DownloadUpActivity;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONObject;

/**
 * Asks the server whether this build must be updated. With an update the forced-update screen
 * (DownloadUpActivity) opens with the download address and its md5; either way the answer goes to
 * the update callback (XYPayCenter.xyUpdateCallback): true = update, the splash stays; false = go on.
 */
public class DownloadTask {

    /** Progress of an APK download (ApkDownloader), on the UI thread. */
    public interface DownloadCallback {
        /**
         * percent runs from 0 to 100; currSize and totalSize are MB strings with one decimal.
         */
        void onProgress(int percent, String currSize, String totalSize);

        void onFinish();

        /** errorCode 1: not enough storage for totalSize (MB); any other code: download failed. */
        void onError(int errorCode, int totalSize);
    }

    private final Activity activity;
    /** A check the user asked for says so when the build is current; the start-up check is silent. */
    private final boolean manual;

    public DownloadTask(Activity activity, boolean manual) {
        this.activity = activity;
        this.manual = manual;
    }

    public void checkUpdate(String gameId, String gameType) {
        // With the check turned off, the game is told at once that there is no update.
        if (!XYSdkPresenter.isCheckUpdate) {
            report(false);
            return;
        }
        // The game id (and the version) travel with the common parameters of every request.
        StringBuilder params = new StringBuilder().append("&gametype=" + gameType);
        // The request url comes back from StringUtils.AESencryption, given the base address and
        // the extra parameters.
        String url = StringUtils.AESencryption(activity, params, "https://www.gamesdk.example/sdkv3/forcedupdate/checkUpdate");
        Soul.<XYCommonResp<EncryptedResult>>get(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, activity) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                String downloadUrl = "";
                String fileMd5 = "";
                // Starts false, so a missing, failed or undecryptable reply reads as no update.
                boolean update = false;
                XYCommonResp<EncryptedResult> resp = response.body();
                if (resp != null && resp.isSuccess() && resp.result != null) {
                    try {
                        JSONObject json = new JSONObject(StringUtils.AESdecrypt(resp.result.data, resp.result.key));
                        downloadUrl = json.optString("downloadUrl");
                        fileMd5 = json.optString("fileMd5");
                        // An update flag without an address counts as no update, because the
                        // download screen would have nothing to fetch.
                        update = TextUtils.equals("1", json.optString("is_update")) && !TextUtils.isEmpty(downloadUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (update) {
                    activity.startActivity(new Intent(activity, DownloadUpActivity.class)
                            .putExtra("downloadUrl", downloadUrl)
                            .putExtra("fileMd5", fileMd5));
                } else if (manual) {
                    ToastUtils.show(activity, "当前已是最新版本", ToastUtils.TYPE_HINT);
                }
                report(update);
            }

            @Override
            public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                super.onError(response);
                // Without an answer the game is not held back.
                report(false);
            }
        });
    }

    private void report(boolean update) {
        // The callback is read from XYPayCenter at report time, so one registered after
        // checkUpdate but before the reply still hears it. With none set, the result is dropped.
        XYUpdateCallback callback = XYPayCenter.instance().xyUpdateCallback;
        if (callback != null) {
            callback.onUpdateStatus(update);
        }
    }
}
