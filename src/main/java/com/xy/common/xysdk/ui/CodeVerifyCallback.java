/*
 * Holds two fixed references, the original request and the reply that demanded the check, and
 * joins them only on success; on failure nothing is sent again.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.data.XY2BindPhone;

/**
 * The server asked for an extra verification before sending an SMS code. Once it passes, the code
 * is requested again under the verifyId of that reply, with the account, mobile, type, uid and
 * token of the first request; the outer callback gets the outcome of that second send.
 */
class CodeVerifyCallback implements XY2CodeCallback {
    final SendMobileCodeCallback request;
    final XY2BindPhone reply;

    CodeVerifyCallback(SendMobileCodeCallback request, XY2BindPhone reply) {
        this.request = request;
        this.reply = reply;
    }

    @Override
    public void success(String data) {
        // Only the verifyId comes from the reply, and the slot after it gets an empty string;
        // everything else is copied from the first request.
        request.activity.sendMobileCode(request.account, request.mobile, request.type, reply.verifyId, "",
                request.uid, request.token, request.callback);
    }

    @Override
    public void fail() {
        // The outer callback sees a failed check as a failed send.
        request.callback.fail();
    }
}
