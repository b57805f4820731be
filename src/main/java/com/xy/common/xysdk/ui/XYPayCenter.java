/*
 * Process-wide singleton whose payment state is shared with XYPayDialogActivity through
 * package-private fields. startPay builds an Order from its arguments plus the extras stored by
 * setOrderExtras, parks it with the callback, and opens the pay screen. That screen reads order
 * when it is created, runs checkPayGates, and clears order and payCallback again in onDestroy.
 * startPay must therefore run right before the screen opens. initConfig and encryptSign are
 * separate helpers that fill the StringUtils pay rules and sign request texts.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.CipherUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONObject;

/**
 * Payment centre: keeps the game id, the GDT ids, the update callback and the order being paid. It
 * hands an order to the pay screen and runs the real-name and minor-limit checks before the order
 * may go on.
 */
public class XYPayCenter {

    private static XYPayCenter sInstance;

    public String gameId;
    public XYUpdateCallback xyUpdateCallback;
    public String gdtId;
    public String gdtSec;
    public String gdtPackage_id;

    /** The order on the pay screen, and where its result goes. */
    Order order;
    XYPayCallback payCallback;

    /** Order values the presenter has no parameter for; set by XYSdk.recharge just before startPay. */
    private String serverName = "";
    private String roleName = "";
    private String roleLevel = "";
    private String callbackUrl = "";
    private String extra1 = "";
    private String extra2 = "";

    /**
     * Created lazily under the class lock, so every caller shares one instance and its order
     * state.
     */
    public static synchronized XYPayCenter instance() {
        if (sInstance == null) {
            sInstance = new XYPayCenter();
        }
        return sInstance;
    }

    /** One purchase as the server receives it. */
    static class Order {
        String uid, productCode, money, ratio, productName, credit, serverId, serverName, roleId, roleName, roleLevel,
                vipGrade, requestId, sign, callbackUrl, extra1, extra2;
        /** The SDK order id, set once the server has created the order. */
        String orderId;
    }

    public void setGDT(String id, String sec, String packageId) {
        gdtId = id;
        gdtSec = sec;
        gdtPackage_id = packageId;
    }

    /**
     * These values persist after startPay copies them. A later order without a new setOrderExtras
     * call therefore reuses the previous server, role and callback values.
     */
    public void setOrderExtras(String serverName, String roleName, String roleLevel, String callbackUrl,
                               String extra1, String extra2) {
        this.serverName = serverName;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.callbackUrl = callbackUrl;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    /** The amount of the order on the pay screen ("" when there is none), as the minor pay-limit check sends it. */
    public String payMoney() {
        // order is null whenever no pay screen holds one, since the screen clears it in onDestroy.
        return order != null ? order.money : "";
    }

    /**
     * Signature of a request: the sign text encrypted with the request time as IV (empty seed, as
     * every other request of the SDK).
     */
    public String encryptSign(String signWord, String timestamp) {
        try {
            // Any exception from CipherUtils is printed and turned into an empty signature, so
            // callers get "" rather than an exception.
            return CipherUtils.encrypt(signWord, "", timestamp);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Loads the game's pay rules once the settings are known: how strictly a payment needs real
     * name (realnamerules) and the text asking for it.
     */
    public void initConfig(Activity activity, String gameId) {
        // Stored before the request, so gameId is set even when the config fetch fails.
        this.gameId = gameId;
        // No parameters of its own go with this request.
        String url = StringUtils.AESencryption(activity, new StringBuilder(), "https://www.sdkserver.example/sdkv3/pay/initConfig");
        Soul.<XYCommonResp<EncryptedResult>>get(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, activity) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                // A missing or failed reply leaves the previous realnamerules and reminder text
                // untouched.
                if (response.body() == null || !response.body().isSuccess()) {
                    return;
                }
                try {
                    EncryptedResult result = response.body().result;
                    JSONObject json = new JSONObject(StringUtils.AESdecrypt(result.data, result.key));
                    // A reply without realnamerules keeps the current value, but a reply without
                    // realnameremindcopywriter resets the text to "".
                    StringUtils.realnamerules = json.optInt("realnamerules", StringUtils.realnamerules);
                    StringUtils.realnameremindcopywriter = json.optString("realnameremindcopywriter", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the pay screen for one order. The screen holds the order while the checks run
     * (checkPayGates) and reports the result to callback. The game id goes to the server with the
     * common parameters of every request.
     */
    public void startPay(Activity activity, XYPayCallback callback, String productCode, String money, String ratio,
                         String productName, String credit, String serverId, String roleId, String vipGrade,
                         String gameId, String requestId, String sign) {
        // Rejected before any state changes, so an order and callback held from before stay as
        // they were.
        if (XYLoginCenter.getUser() == null) {
            callback.onPayError("请先登录");
            return;
        }
        // The order takes the logged-in user's id, this call's arguments and the stored extras.
        // The gameId argument is not stored in it.
        Order o = new Order();
        o.uid = XYLoginCenter.getUser().id;
        o.productCode = productCode;
        o.money = money;
        o.ratio = ratio;
        o.productName = productName;
        o.credit = credit;
        o.serverId = serverId;
        o.serverName = serverName;
        o.roleId = roleId;
        o.roleName = roleName;
        o.roleLevel = roleLevel;
        o.vipGrade = vipGrade;
        o.requestId = requestId;
        o.sign = sign;
        o.callbackUrl = callbackUrl;
        o.extra1 = extra1;
        o.extra2 = extra2;
        order = o;
        payCallback = callback;
        // Stays true for the pay screen's lifetime; XYPayDialogActivity.onDestroy sets it back to
        // false.
        StringUtils.isPayAction = true;
        // Started without extras; the screen finds its order through XYPayCenter.instance().order.
        activity.startActivity(new Intent(activity, XYPayDialogActivity.class));
    }

    /**
     * Checks made before an order may go on, in the order the real-name and anti-addiction screens
     * expect:
     * - no real name and the settings ask for it at payment (pay_smz other than "0"): the
     *   anti-addiction dialog for payment (usertype 7); the real-name screen then resumes the
     *   payment through PayHelper, or the dialog's close resumes or drops it by pay_smz;
     * - a minor (agestatus "1") with the minor pay limit on: StringUtils.userPayLimitInfo decides;
     * - otherwise the payment goes on at once.
     */
    void checkPayGates(Activity payActivity) {
        // When settings is null, both checks are skipped and continuePay runs.
        XY2Settings settings = XYSdkPresenter.getSettings(payActivity);
        if (!StringUtils.isRealName) {
            // Example: for an unverified user, pay_smz "0" or empty lets the order go on at once,
            // while "1" or any other value opens the dialog.
            if (settings != null && !TextUtils.isEmpty(settings.pay_smz) && !TextUtils.equals("0", settings.pay_smz)) {
                StringUtils.antiAddictionType = 3;
                // Returns without continuing; the held order goes on only when the real-name flow
                // or the dialog's close calls back into the pay screen.
                XYLoginCenter.instance().showAntiAddictionDialog(payActivity, 7, StringUtils.antiAddictionLoginType, 0, 0,
                        StringUtils.unsmz_limit_login);
                return;
            }
        } else if (settings != null && TextUtils.equals("1", settings.nonage_limit_pay) && TextUtils.equals("1", StringUtils.agestatus)) {
            // A verified minor with nonage_limit_pay "1" ends here, and the pay button stays
            // disabled until continuePay is called.
            StringUtils.userPayLimitInfo(payActivity);
            return;
        }
        // Reached by a verified user outside the minor limit, by an unverified user whose pay_smz
        // allows it, or when settings are null. continuePay does nothing if no pay screen is open.
        XYPayDialogActivity.continuePay();
    }
}
