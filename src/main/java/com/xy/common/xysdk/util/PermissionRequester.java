/*
 * Decides whether the SDK may go ahead with a permission-dependent step and reports the answer
 * through an AccountLoadCallback. Below API 23 every request succeeds at once. From API 23,
 * PermissionTimer decides whether the user is asked again. When the permission is missing, the
 * callback is kept in a shared field and an explanation screen is launched instead of calling
 * back. The class is used as a lazily created singleton, so that field is shared by all callers.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.xy.common.xysdk.Interface.AccountLoadCallback;
import com.xy.common.xysdk.ui.PermissionAlertDialogActivity;
import com.xy.common.xysdk.ui.RequestWithExplainActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;

public class PermissionRequester {
    public static PermissionRequester getInstance() {
        if (instance == null) {
            instance = new PermissionRequester();
        }
        return instance;
    }

    private static PermissionRequester instance = null;

    /**
     * Only set when the explanation screen is launched; a later request of that kind overwrites
     * it.
     */
    public AccountLoadCallback callback;

    public void requestPermission(Activity activity, String permission, int requestCode, AccountLoadCallback _callback) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (requestCode == XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SAVEDATA
                    || requestCode == XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_READE_EXTERNAL_STORAGE_SAVEDATA
                    || requestCode == XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_GROUP_STORAGE_SAVEDATA
                    || requestCode == XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
                // While the storage timer has not expired, the user is not prompted and the
                // current grant state alone decides success or failure.
                if (PermissionTimer.getInstance().isWritePermissionTimeout(activity) == false) {
                    LogUtils.d("PermissionRequester  request PERMISSION_GRANTED = " + requestCode);
                    int check = activity.checkSelfPermission(permission);
                    if (check == PackageManager.PERMISSION_GRANTED) {
                        _callback.onSuccess("granted");
                    } else {
                        _callback.onFailure(-1, "denied");
                    }
                    return;
                }
            } else if (requestCode == XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
                // For phone state, an unexpired timer means success without checking the
                // permission at all.
                if (!PermissionTimer.getInstance().isPermissionTimeout(activity)) {
                    _callback.onSuccess("granted");
                    return;
                }
            }
            // Reached for other request codes or an expired timer; an already granted permission
            // falls through to the final success call.
            if (hasPermission(activity, permission) == false) {
                LogUtils.d("PermissionRequester  request ACTIVITY_REQUEST_PERMISSIONS = " + requestCode);
                callback = _callback;

                // Tells the explanation screen what it covers: 1 for phone state, 2 for either
                // storage permission, 0 for anything else.
                int type = 0;
                if(TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)) {
                    type = 1;
                }else if(TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    type = 2;
                }
                Intent intent = new Intent(activity, RequestWithExplainActivity.class);
                intent.putExtra("type", type);
                // Returns without calling back, so the caller's callback is reachable only through
                // the field.
                activity.startActivity(intent);
                return;
            }
        }
        _callback.onSuccess("granted");
    }

    public void showAlertDialog(Context context) {
        Intent intent = new Intent(context, PermissionAlertDialogActivity.class);
        context.startActivity(intent);
    }

    /**
     * Before API 23 permissions are granted at install time, so true is returned there.
     */
    public boolean hasPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
}
