/*
 * Handles the reply to the GET sent by UserInfoUploadTask and reads that task's userInfo to decide
 * whether to report.
 */
package com.xy.common.xysdk.ui;

import android.text.TextUtils;

import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.util.UcReporter;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

class UploadCallback extends JsonCallback<XYCommonResp> {

    final UserInfoUploadTask uploadTask;

    UploadCallback(UserInfoUploadTask task, TypeToken typeToken) {
        super(typeToken);
        this.uploadTask = task;
    }

    @Override
    public void onSuccess(Response<XYCommonResp> response) {

        try {

            // Any errNo other than "0", including null, triggers the mobile-register report for UC
            // users. A null body throws and is caught below.
            if (!TextUtils.equals(response.body().errNo, "0")) {
                if (this.uploadTask.userInfo.isUC()) {
                    UcReporter.reportMobileRegister();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
