/*
 * Ties an ApkDownloader to an Activity. start() creates and shows a horizontal ProgressDialog
 * before the download begins, and the callback set in the constructor drives it. Progress updates
 * the bar and its size text, finish dismisses the dialog and installs, and an error dismisses it
 * and toasts the storage message for code 1 or the network message for any other code.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * ApkDownloader for a screen: shows its own progress dialog, opens the installer when the
 * package is complete and toasts a failure. The dialog may be dismissed; the download goes on.
 */
public class DialogApkDownloader extends ApkDownloader {

    private final Activity activity;
    private ProgressDialog dialog;

    public DialogApkDownloader(final Activity activity, String url, String title, String description, String md5) {
        super(activity, url, title, description, md5);
        this.activity = activity;
        callback = new DownloadTask.DownloadCallback() {
            @Override
            public void onProgress(int progress, String currSize, String totalSize) {
                dialog.setProgress(progress);
                // Shows sizes such as 12.3M/50.0M, built from the MB strings that ApkDownloader
                // formats.
                dialog.setProgressNumberFormat(currSize + "M/" + totalSize + "M");
            }

            @Override
            public void onFinish() {
                dismiss();
                install();
            }

            @Override
            public void onError(int errorCode, int totalSize) {
                dismiss();
                ToastUtils.show(activity, errorCode == 1 ? "可用存储空间不足，请检查存储" : "下载失败，请检查网络后重试", ToastUtils.TYPE_ERROR);
            }
        };
    }

    @Override
    public void start() {
        // The dialog is built once and reused, so a second start() shows the same dialog again.
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage("正在下载，请稍候…");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
        }
        // The dialog is not shown on a finishing Activity, and it is not shown twice.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
        super.start();
    }

    private void dismiss() {
        if (dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
