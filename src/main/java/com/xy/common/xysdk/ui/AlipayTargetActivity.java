/*
 * Turns the errCode query parameter of the launching URI into a short status text and a longer
 * message. The message is looked up in a table of known codes that onCreate fills before the
 * result is handled.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xy.common.xysdk.util.LogUtils;

import java.util.HashMap;

/**
 * Receives a payment result through its data URI, logs it, hands it to the pay screen and finishes
 * right away without showing anything.
 */
public class AlipayTargetActivity extends Activity {

    /**
     * Maps four-digit result codes to descriptive messages; filled once by initMessages.
     */
    HashMap<String, String> payMessages = new HashMap();


    /**
     * Only "0000" after trimming counts as success; a null, empty or any other code gives the
     * failure text.
     */
    private String getPayStatusText(String errCode) {
        //判断是否为空
        if (!TextUtils.isEmpty(errCode)) {
            //去除空字符
            errCode = errCode.trim();
            //如果为 0000 表示支付成功
            return TextUtils.equals(errCode, "0000") ? "支付成功" : "支付失败";
        }
        return "支付失败";
    }


    private void initMessages() {
        payMessages.put("0000", "支付请求发送成功。商户订单是否成功支付应该以商户后台收到支付结果。");
        payMessages.put("1000", "用户取消支付");
        payMessages.put("1001", "参数错误");
        payMessages.put("1002", "网络连接错误");
        payMessages.put("1003", "支付客户端未安装");
        payMessages.put("2001", "订单处理中，支付结果未知(有可能已经支付成功)，请通过后台接口查询订单状态");
        payMessages.put("2002", "订单号重复");
        payMessages.put("2003", "订单支付失败");
        payMessages.put("9999", "其他支付错误");
    }

    private void handlePayResult() {
        String status = "";
        String message = "";
        if (this.getIntent() != null) {
            try {
                // With no data URI, uri is null and the next line throws; the catch leaves status
                // empty, so nothing is reported and the activity only finishes.
                Uri uri = getIntent().getData();
                uri.toString();
                String errCode = uri.getQueryParameter("errCode");
                String errStr = uri.getQueryParameter("errStr");
                LogUtils.log("支付结果 ===》 errCode = " + errCode + " ------ errStr = " + errStr + "\n 支付状态 ---> " + getPayStatusText(errCode));
                status = getPayStatusText(errCode);
                // Unknown codes fall back to the status text. For example, "1000" gives the
                // failure status with the cancel message from the table, while "5555" gives the
                // failure text for both.
                message = payMessages.containsKey(errCode) ? payMessages.get(errCode) : status;
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        // The result goes on to the open pay screen, which asks the server on success.
        if (!TextUtils.isEmpty(status)) {
            XYPayDialogActivity.payReturned(status, message);
        }
        // Runs in every case, so this screen never stays open.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The table must be filled before handlePayResult, or every message lookup would miss and
        // fall back to the status text.
        initMessages();
        handlePayResult();
    }
}
