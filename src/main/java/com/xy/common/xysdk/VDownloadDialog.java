/*
 * Shows a confirmation dialog. On confirm, it stores the download target in StringUtils and asks
 * for storage permissions, leaving the download itself to whoever handles the permission result;
 * below API 23 it downloads at once. message() is the only hook a subclass changes.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.xy.common.xysdk.util.StringUtils;

/**
 * Offers to download the token app com.xy.mobiletoken ("XY游戏会员"), which gives the dynamic
 * codes. "立即下载" points StringUtils.downloadUrl / fileMd5 at the app's package and asks for
 * StringUtils.permissionsREAD; the activity's onRequestPermissionsResult then starts
 * DialogApkDownloader with them.
 */
public class VDownloadDialog {

    /** Where the token app's package is served; no md5 is published for it, so none is checked. */
    static final String TOKEN_APP_URL = "https://token.gamesdk.example/Lpage/mobiletoken.apk";
    static final String TOKEN_APP_NAME = "XY游戏会员";
    /**
     * The request code the activity receives in onRequestPermissionsResult for this request.
     */
    private static final int REQUEST_CODE = 4113;

    /**
     * Must be a live activity: it builds the dialog and receives the permission request.
     */
    protected final Activity activity;

    public VDownloadDialog(Activity activity) {
        this.activity = activity;
    }

    protected String message() {
        return "获取动态密码需要使用“" + TOKEN_APP_NAME + "”APP，是否立即下载？";
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(TOKEN_APP_NAME)
                .setMessage(message())
                .setNegativeButton("取消", null)
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the UI thread from the button click; the dialog closes by itself
                        // after the click.
                        download();
                    }
                })
                .show();
    }

    private void download() {
        // These globals are set before the permission request because the code that starts the
        // download after the result reads them from StringUtils.
        StringUtils.downloadUrl = TOKEN_APP_URL;
        StringUtils.fileMd5 = "";
        if (Build.VERSION.SDK_INT >= 23) {
            // Asynchronous: the answer arrives in the activity's onRequestPermissionsResult, and
            // nothing here waits for it.
            activity.requestPermissions(StringUtils.permissionsREAD, REQUEST_CODE);
        } else {
            // Install-time permissions: nothing to ask, download straight away.
            new DialogApkDownloader(activity, TOKEN_APP_URL, TOKEN_APP_NAME, "", "").start();
        }
    }
}
