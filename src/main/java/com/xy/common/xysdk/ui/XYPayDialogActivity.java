/*
 * Only one open instance is published in the static current field, where static calls from the
 * payment gates, the login flow and the payment app's return can reach it. One button drives a
 * two-step flow: while order.orderId is empty it creates the order, and afterwards it queries the
 * order's status. Every result to the game passes through reported. A paid query or payFailed sets
 * it before calling the callback, and onDestroy sends the cancel error only while it is still
 * false. onDestroy clears the shared state in XYPayCenter and StringUtils only for the instance
 * still registered as current.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONObject;

/**
 * The pay screen. It shows the product and the amount of the order XYPayCenter.startPay handed
 * over, holds it while the real-name and minor-limit checks run, then creates the order on the
 * server. When the payment app returns (AlipayTargetActivity) or the user taps "已完成支付", it asks
 * the server: a paid order returns the SDK order id to the game, an unpaid one ends the payment as
 * failed. Closing the screen in any way before that reports the payment as not made.
 */
public class XYPayDialogActivity extends BaseControlActivity {

    /** The open pay screen, as the static continue/resume calls need it. */
    private static XYPayDialogActivity current;

    private XYPayCenter.Order order;
    private TextView stateText;
    private Button payButton;
    /** Set once the result has gone to the game, so it goes only once. */
    private boolean reported;

    /**
     * Called when an account has logged in: a pay screen still open from before is closed, unless
     * it holds the order orderId ("" keeps none).
     */
    public static void initPay(Activity activity, String orderId) {
        // Example: initPay(activity, "") closes any open screen. initPay(activity, "A1") keeps a
        // screen holding order "A1" and closes one with no order id yet or with another id. A
        // screen closed this way reports 支付已取消 through onDestroy.
        XYPayDialogActivity screen = current;
        if (screen != null && (TextUtils.isEmpty(orderId) || !TextUtils.equals(orderId, screen.order.orderId))) {
            screen.finish();
        }
    }

    /** The checks have passed (real name verified, or within the minor's limit): the order goes on. */
    public static void continuePay() {
        // current is read once into a local, so the posted Runnable uses that screen even if
        // current changes before it runs.
        final XYPayDialogActivity screen = current;
        if (screen == null) {
            return;
        }
        // Runs showReady on the UI thread whatever thread continuePay is called from, since
        // showReady changes views.
        screen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screen.showReady();
            }
        });
    }

    /**
     * The real-name dialog was closed where the settings let the payment go on without real name;
     * the held order goes on as after a passed check.
     */
    public static void resumePay() {
        // Holds no state of its own, so a resumed payment looks the same here as a passed check.
        continuePay();
    }

    /**
     * The payment app or page has returned with its result (AlipayTargetActivity): on "支付成功" the
     * server is asked whether the order is paid; any other result ends the payment with the app's
     * message.
     */
    public static void payReturned(String status, String message) {
        XYPayDialogActivity screen = current;
        // Ignored when no screen is open or its order was never created on the server, since there
        // is then nothing to query or fail.
        if (screen == null || TextUtils.isEmpty(screen.order.orderId)) {
            return;
        }
        // Only this exact status text leads on. Even then, success is decided by the server's
        // answer in queryOrder, not by the payment app.
        if (TextUtils.equals("支付成功", status)) {
            screen.queryOrder();
        } else {
            screen.payFailed(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is copied once, so a later startPay replaces XYPayCenter's field but not this
        // screen's order.
        order = XYPayCenter.instance().order;
        if (order == null) {
            // A screen without an order closes at once. current never points to it, so its
            // onDestroy touches no shared state and reports nothing.
            reported = true;
            finish();
            return;
        }
        // Registered before checkPayGates runs below, because a gate that passes at once calls
        // continuePay, which finds the screen only through current.
        current = this;
        StringUtils.payActivity = this;
        setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_activity_pay"));
        TextView productText = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_pay_product"));
        TextView moneyText = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_pay_money"));
        stateText = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_pay_state"));
        payButton = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_bt_pay"));
        ImageView closeView = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_pay_close"));

        productText.setText(order.productName);
        moneyText.setText(order.money + "元");
        stateText.setText("正在检查支付条件…");
        // Disabled until showReady, so the order cannot be created before the gates pass.
        payButton.setEnabled(false);
        payButton.setText("确认支付");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap creates the order; once createOrder has stored an id, the same
                // button asks whether the order has been paid.
                if (TextUtils.isEmpty(order.orderId)) {
                    createOrder();
                } else {
                    queryOrder();
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing before a result makes onDestroy report 支付已取消 to the game.
                finish();
            }
        });

        // Last step of onCreate, after all views exist, since a passing gate enables the button
        // through continuePay.
        XYPayCenter.instance().checkPayGates(this);
    }

    private void showReady() {
        // A gate result can arrive after the screen was closed; a finishing screen is left as it
        // is.
        if (isFinishing()) {
            return;
        }
        stateText.setText("请确认订单信息");
        payButton.setEnabled(true);
    }

    private String userToken() {
        // Gives an empty token if the user has logged out in the meantime; the request is still
        // sent.
        return XYLoginCenter.getUser() != null ? XYLoginCenter.getUser().token : "";
    }

    /** Creates the order on the server; its reply carries the SDK order id. */
    private void createOrder() {
        // Values are appended as they stand in the order, including the extras taken from
        // setOrderExtras.
        StringBuilder params = new StringBuilder()
                .append("&uid=" + order.uid)
                .append("&token=" + userToken())
                .append("&money=" + order.money)
                .append("&product_id=" + order.productCode)
                .append("&product_name=" + order.productName)
                .append("&ratio=" + order.ratio)
                .append("&credit=" + order.credit)
                .append("&server_id=" + order.serverId)
                .append("&server_name=" + order.serverName)
                .append("&role_id=" + order.roleId)
                .append("&role_name=" + order.roleName)
                .append("&role_level=" + order.roleLevel)
                .append("&vip_grade=" + order.vipGrade)
                .append("&cp_order_id=" + order.requestId)
                .append("&callback_url=" + order.callbackUrl)
                .append("&extra1=" + order.extra1)
                .append("&extra2=" + order.extra2)
                .append("&sign=" + order.sign);
        showLoadingDialog();
        String url = StringUtils.AESencryption(this, params, "https://www.sdkserver.example/sdkv3/pay/createOrder");
        Soul.<XYCommonResp<EncryptedResult>>get(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> resp = response.body();
                // A refused order keeps the screen open with no order id, so the next tap tries
                // createOrder again.
                if (!resp.isSuccess()) {
                    ToastUtils.show(XYPayDialogActivity.this, resp.msg, ToastUtils.TYPE_ERROR);
                    return;
                }
                try {
                    EncryptedResult result = resp.result;
                    JSONObject json = new JSONObject(StringUtils.AESdecrypt(result.data, result.key));
                    // getString throws when order_id is missing, which lands in the catch and
                    // leaves orderId unset for another try.
                    order.orderId = json.getString("order_id");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(XYPayDialogActivity.this, "订单创建失败", ToastUtils.TYPE_ERROR);
                    return;
                }
                // From here on, payReturned acts on this screen, since it ignores a screen without
                // an order id.
                stateText.setText("订单号：" + order.orderId + "\n请完成支付后点击“已完成支付”");
                payButton.setText("已完成支付");
            }
        });
    }

    /** Asks the server whether the order has been paid: paid ends in onPayComplete, unpaid in onPayError. */
    private void queryOrder() {
        StringBuilder params = new StringBuilder()
                .append("&uid=" + order.uid)
                .append("&token=" + userToken())
                .append("&order_id=" + order.orderId);
        showLoadingDialog();
        String url = StringUtils.AESencryption(this, params, "https://www.sdkserver.example/sdkv3/pay/queryOrder");
        Soul.<XYCommonResp<EncryptedResult>>get(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> resp = response.body();
                // A failed query keeps the screen open so the user can tap again, and nothing is
                // reported.
                if (!resp.isSuccess()) {
                    ToastUtils.show(XYPayDialogActivity.this, resp.msg, ToastUtils.TYPE_ERROR);
                    return;
                }
                // Any decoding failure leaves status at "", which counts as unpaid below.
                String status = "";
                try {
                    EncryptedResult result = resp.result;
                    status = new JSONObject(StringUtils.AESdecrypt(result.data, result.key)).optString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: status "1" means paid. "0", "" or a missing field ends the payment
                // through payFailed, which also closes the screen.
                if (!TextUtils.equals("1", status)) {
                    payFailed("订单尚未支付");
                    return;
                }
                // Set before the callback and finish, so onDestroy does not add a cancel error
                // after the success.
                reported = true;
                XYPayCallback callback = XYPayCenter.instance().payCallback;
                if (callback != null) {
                    callback.onPayComplete(order.orderId);
                }
                ToastUtils.show(XYPayDialogActivity.this, "支付成功", ToastUtils.TYPE_SUCCESS);
                finish();
            }
        });
    }

    private void payFailed(String message) {
        // reported stops onDestroy from sending a second error after this one.
        reported = true;
        XYPayCallback callback = XYPayCenter.instance().payCallback;
        if (callback != null) {
            callback.onPayError(message);
        }
        ToastUtils.show(this, message, ToastUtils.TYPE_ERROR);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An older screen destroyed after a newer one registered must not clear the newer screen's
        // order and callback.
        if (current != this) {
            return;
        }
        current = null;
        StringUtils.payActivity = null;
        StringUtils.isPayAction = false;
        // Cleared so payMoney returns "" and the next startPay starts from a clean state.
        XYPayCenter.instance().order = null;
        XYPayCallback callback = XYPayCenter.instance().payCallback;
        XYPayCenter.instance().payCallback = null;
        // Any close without a result, whether by the close button, initPay or any other finish,
        // reaches the game as 支付已取消.
        if (!reported && callback != null) {
            callback.onPayError("支付已取消");
        }
    }
}
