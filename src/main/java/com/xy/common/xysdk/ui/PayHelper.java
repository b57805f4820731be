/*
 * Decides whether a payment may go on from a real-name status. Status 2 resumes the pay dialog at
 * once. Statuses 3 to 5 first pass the under-age limit check. Any other status leaves the payment
 * waiting. One lazily created instance is shared.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;

import com.xy.common.xysdk.RealNameStatus;
import com.xy.common.xysdk.util.StringUtils;

/**************
 * Description 支付封装类
 */
public class PayHelper {

    private static PayHelper instance;

    private PayHelper() {
    }

    public static PayHelper getInstance() {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    /*****************
     * Description 支付判断限制
     */
    private void checkPayLimit(Context context) {
        // Settings are fetched again for each test. In the limit branch the context is cast, so it
        // must be an Activity there, and agestatus must not be null.
        if (XYSdkPresenter.getSettings(context) != null && XYSdkPresenter.getSettings(context).nonage_limit_pay != null && XYSdkPresenter.getSettings(context).nonage_limit_pay.equals("1") && StringUtils.agestatus.equals("1")) { //如果限制开关开启，并且年龄状态为1
            StringUtils.userPayLimitInfo((Activity) context);
        } else {
            XYPayDialogActivity.continuePay();
        }
    }

    /********************
     * Description 支付判断流程
     */
    public void handlePayResult(RealNameStatus realNameStatus, Context context) {
        switch (String.valueOf(realNameStatus.status)) {
            case "2":
                XYPayDialogActivity.continuePay();
                break;
            case "3":
            case "4":
            case "5":
                checkPayLimit(context);
                break;
            default:
                break;
        }
    }


}
