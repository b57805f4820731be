/*
 * Handles the reply to a sendMobileCode request and keeps that request's arguments for use
 * afterwards. A successful reply is decrypted into an XY2BindPhone. Status "0" shows the server
 * message and hands the request's verifyId to the caller's callback. Any other status goes back to
 * the activity's showCode with type 6 and the reply's verifyId. A failed reply only shows the
 * server message as an error toast.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.text.TextUtils;

import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.model.Response;

class SendMobileCodeCallback extends XYJsonCallback<XYCommonResp<EncryptedResult>> {
    final BaseControlActivity activity;
    final String account;
    final String mobile;
    final int type;
    final String uid;
    final String token;
    final XY2CodeCallback callback;
    final String verifyId;

    /**
     * The activity and the context are stored separately: the context goes to the parent JSON
     * callback, while the activity serves toasts and showCode.
     */
    SendMobileCodeCallback(BaseControlActivity activity, TypeToken<XYCommonResp<EncryptedResult>> typeToken, Context context, String account, String mobile, int type, String uid, String token, XY2CodeCallback callback, String verifyId) {
        super(typeToken, context);
        this.activity = activity;
        this.account = account;
        this.mobile = mobile;
        this.type = type;
        this.uid = uid;
        this.token = token;
        this.callback = callback;
        this.verifyId = verifyId;
    }

    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
        XYCommonResp<EncryptedResult> comm = response.body();
        if (comm.isSuccess()) {
            EncryptedResult encryptedResult = comm.result;
            String json = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
            XY2BindPhone result = new Gson().fromJson(json, XY2BindPhone.class);
            if (!TextUtils.equals(result.status, "0")) {
                // A non-numeric status makes Integer.parseInt throw. CodeVerifyCallback receives
                // this object and the parsed reply.
                activity.showCode(Integer.parseInt(result.status), 6, result.verifyId, new CodeVerifyCallback(this, result));
                return;
            }
            ToastUtils.show(activity, response
                    .body().msg, ToastUtils.TYPE_SUCCESS);
            // The verifyId given when the code was requested is passed on here, not the one in the
            // reply.
            callback.success(verifyId);
            return;
        }
        ToastUtils.show(activity, response.body().msg, ToastUtils.TYPE_ERROR);
    }
}
