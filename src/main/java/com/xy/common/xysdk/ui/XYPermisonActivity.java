/*
 * Shows a permission explanation dialog that the back key cannot dismiss. Agreeing or disagreeing
 * both close it and ask the game activity to request the phone-state permission. Disagreeing first
 * clears the two request flags on XYSdkPresenter and records the time in both PermissionTimer and
 * preferences.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.util.PermissionTimer;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.LinkTextHelper;

public class XYPermisonActivity extends BaseControlActivity {

    private TextView permissionTextView;
    private TextView disagreeView;
    private TextView agreeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(XYPermisonActivity.this, "layout", "xyyou_dialog_permission"));
        this.permissionTextView = findViewById(ResourceHelper.getResourceId(XYPermisonActivity.this, "id", "xyyou_tv_dialogpermission"));
        this.disagreeView = findViewById(ResourceHelper.getResourceId(XYPermisonActivity.this, "id", "xyyou_tv_permission_disagree"));
        this.agreeView = findViewById(ResourceHelper.getResourceId(XYPermisonActivity.this, "id", "xyyou_tv_permission_agree"));

        LinkTextHelper.setLinkText(XYPermisonActivity.this, this.permissionTextView, "本游戏为玩家提供历史账号查询服务，此功能需获取设备权限和存储权限", false, "#333333",
                23, 32, 0, true,
                23, 32, null);
        // setListeners runs after the views are assigned because it dereferences them.
        setListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the dialog stays until a choice is made.
        // Other keys return false without calling super.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void setListeners() {
        this.disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags and timestamps are written before finishing and requesting, so they
                // are in place when requestPhoneStatePermission runs.
                XYSdkPresenter.isRequestImeiPermission = false;
                XYSdkPresenter.isRequestWriteStoragePermission = false;

                PermissionTimer.getInstance().savePermissionTime(XYPermisonActivity.this);
                PreferenceUtils.setPermissionsWriteTime(XYPermisonActivity.this);

                XYPermisonActivity.this.finish();
                XYSdkPresenter.requestPhoneStatePermission(StringUtils.gameActivity);
                Log.e("xysdk", "disagree onClick");
            }
        });
        this.agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing changes no flags or times; it only closes the dialog and makes the
                // request.
                XYPermisonActivity.this.finish();
                XYSdkPresenter.requestPhoneStatePermission(StringUtils.gameActivity);
                Log.e("xysdk", "agree onClick");

            }
        });
    }
}
