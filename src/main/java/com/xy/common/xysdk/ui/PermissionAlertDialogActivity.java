/*
 * Modal dialog activity shown after storage access was refused. It explains that the update
 * package cannot be downloaded, then either opens this app's page in system settings or just
 * closes. The dialog cannot be dismissed by back or an outside tap, so the user leaves through one
 * of its two buttons, and both of them finish the activity.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Shown by PermissionRequester.showAlertDialog after the storage permission was refused: says the
 * download needs it and offers the app's system settings page, where it can be turned on.
 */
public class PermissionAlertDialogActivity extends BaseControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage("存储权限未开启，无法下载游戏更新包。请在【设置-应用-权限】中开启存储权限后重试。")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI built from this app's own package name makes the
                        // settings screen open on this app rather than on a general list.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        // Finishing right after starting settings means that coming back from
                        // settings returns to the screen below, not to this dialog again.
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
