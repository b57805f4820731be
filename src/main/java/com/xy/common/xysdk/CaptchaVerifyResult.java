/*
 * Gson model of a decrypted captcha or risk-control reply; the JSON keys result and last_req map
 * to status and lastRequest, and the other fields use their own names.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted riskControl / captchaVerify reply: the outcome (PASS, VERIFY, MOBILE_VERIFY,
 * BIND_MOBILE_VERIFY, REJECT, MOBILE_VERIFY_SUCCESS), the id of this check for the next request,
 * a message, and the mobile the code goes to.
 */
public class CaptchaVerifyResult {
    @SerializedName("result")
    public String status;
    @SerializedName("last_req")
    public String lastRequest;
    @SerializedName("msg")
    public String msg;
    @SerializedName("mobile")
    public String mobile;
}
