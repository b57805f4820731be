/*
 * Maps the type extra to a permission set and an explanation text, shows that text in a dialog the
 * user can only confirm, and only then calls requestPermissions. The result handler folds all
 * grant results into one yes or no, writes the prompt time to the store that matches the type, and
 * passes the answer to reply. reply takes the callback out of PermissionRequester's shared field
 * before calling it. An unknown type skips the dialog and is answered as refused at once.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.xy.common.xysdk.Interface.AccountLoadCallback;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.PermissionTimer;
import com.xy.common.xysdk.util.PreferenceUtils;

/**
 * Started by PermissionRequester with the int extra "type": 1 the phone state permission, 2 the
 * storage permissions, 0 another one (not named by the starter, so nothing can be asked). Shows
 * why the permission is needed, asks for it, records the prompt time for the 48 h throttle of
 * PermissionTimer and answers PermissionRequester's callback with onSuccess("granted") or
 * onFailure(-1, "denied").
 */
public class RequestWithExplainActivity extends BaseControlActivity {

    /**
     * Matched in onRequestPermissionsResult, so results of any other request made by this activity
     * are ignored.
     */
    private static final int REQUEST_CODE = 4100;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0 and so falls to the refused branch below.
        type = getIntent().getIntExtra("type", 0);
        final String[] permissions;
        String explain;
        if (type == 1) {
            permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            explain = "为保障您的账号安全，需要获取设备信息（电话）权限，用于识别设备、防止账号被盗。";
        } else if (type == 2) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            explain = "需要获取存储权限，用于保存账号截图和下载游戏更新包。";
        } else {
            // reply finishes the activity, so this path shows no dialog and writes no prompt time.
            reply(false);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("权限说明")
                .setMessage(explain)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The system permission prompt opens only after the explanation is
                        // confirmed, and its result arrives in onRequestPermissionsResult.
                        requestPermissions(permissions, REQUEST_CODE);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An interrupted request comes back with no results and counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // Type 1 stamps PermissionTimer, and any other type reaching here (only 2, since 0
        // returned earlier) stamps the storage time in PreferenceUtils. The stamp is written
        // whether the permission was granted or not.
        if (type == 1) {
            PermissionTimer.getInstance().savePermissionTime(this);
        } else {
            PreferenceUtils.setPermissionsWriteTime(this);
        }
        reply(granted);
    }

    /**
     * Hands the answer to the callback PermissionRequester saved and clears it, so it is answered
     * once.
     */
    private void reply(boolean granted) {
        // Reading and then nulling the shared field means a later reply finds null and calls
        // nothing.
        AccountLoadCallback callback = PermissionRequester.getInstance().callback;
        PermissionRequester.getInstance().callback = null;
        finish();
        if (callback == null) {
            return;
        }
        if (granted) {
            callback.onSuccess("granted");
        } else {
            callback.onFailure(-1, "denied");
        }
    }
}
