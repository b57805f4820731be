/*
 * A base activity for the SDK screens. It hides the system bars in immersive mode, listens for
 * "activity_control" broadcasts, keeps one loading dialog, hides the keyboard on taps outside the
 * focused field and returns default-configuration resources. Its account requests (sendMobileCode,
 * codeverify and a user-status check) each build a query string, pass it with the endpoint to
 * StringUtils.AESencryption, and decrypt the reply's JSON with the key sent alongside the data.
 * The showCode overloads keep the caller's callback in StringUtils static fields and route on a
 * numeric flag. Non-zero statuses in server replies are fed back into showCode as that flag.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

public class BaseControlActivity extends Activity {
    /**
     * Extra key carried by "activity_control" broadcasts; checkUserStatus sends it with the value
     * 5.
     */
    public static final String CONTROL_CLOSE_ALL = "close_all";
    /**
     * Static, so the most recently created activity sets it for every reader: 26 for an
     * XYForgetPWActivity and 42 for any other.
     */
    public static float cvEditWidth = 42f;
    protected AlertDialog loadingDialog;
    private ActivityControlReceiver receiver;
    /**
     * Sent as the isregister parameter by codeverify. It is set by the five-argument showCode and
     * cleared after a successful verify reply.
     */
    private String registerFlag = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The receiver registered here is unregistered in onDestroy, so each created activity must
        // reach onDestroy exactly once.
        receiver = new ActivityControlReceiver(this);
        loadingDialog = new AlertDialog.Builder(this).setCancelable(false)
                .create();
        IntentFilter filter = new IntentFilter("activity_control");
        registerReceiver(receiver, filter);
        cvEditWidth = this instanceof XYForgetPWActivity ? 26 : 42;
        LogUtils.debug("savedInstanceState =" + (savedInstanceState != null));
        // A non-null bundle means the system is recreating the activity, for example after the
        // process was killed. Instead of restoring state, the app is relaunched in a new task and
        // this process exits.
        if (savedInstanceState != null) {
            LogUtils.debug("finish ");
            restartApp(this);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        ToastUtils.cancel(this);
        unregisterReceiver(receiver);
        // Closes the dialog so it does not outlive the activity's window; dismissLoading swallows
        // errors when nothing is showing.
        dismissLoading();
    }

    public void initDatas() {
    }

    public void setListeners() {
    }

    /**
     * Query fields are appended in a fixed order and the whole string is encrypted together with
     * the endpoint. The activity is passed twice to SendMobileCodeCallback, once as its owner and
     * once as the Context for the JSON callback.
     */
    protected void sendMobileCode(String account, String mobile, int type, String verifyId, String verifyToken, String uid, String token, XY2CodeCallback callback) {
        Soul.get(StringUtils.AESencryption(this, new StringBuilder().append("account=" + account).append("&mobile=" + mobile).append("&verifyToken=" + verifyToken).append("&uid=" + uid).append("&token=" + token).append("&verifyId=" + verifyId).append("&type=" + type), "https://www.xy.com/sdkv3/account/sendMobileCode"))
                .execute(new SendMobileCodeCallback(this, new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, this, account, mobile, type, uid, token, callback, verifyId));
    }

    /**
     * Does nothing when no user is logged in. A reply with isSuccess false produces no action
     * here.
     */
    private void checkUserStatus(final int flag) {
        if (XYSdkPresenter.userInfo == null) {
            return;
        }
        Soul.get(StringUtils.AESencryption(this, new StringBuilder().append("bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId).append("&token=" + XYSdkPresenter.userInfo.token).append("&uid=" + XYSdkPresenter.userInfo.id), "https://www.xy.com/sdkv3/profile/getUserStatus"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> comm = response.body();
                        if (comm.isSuccess()) {
                            EncryptedResult encryptedResult = comm.result;
                            String json = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                            XY2AccountManagement result = new Gson().fromJson(json, XY2AccountManagement.class);

                            // When isbang is "1", the stored login callback gets "0" and every
                            // listening activity is told to close. Otherwise the anti-addiction
                            // type becomes 4 and the real-name step starts.
                            if (TextUtils.equals(result.isbang, "1")) {
                                StringUtils.loginCallBack.success("0");
                                Intent intent = new Intent("activity_control").putExtra(BaseControlActivity.CONTROL_CLOSE_ALL, 5);
                                sendBroadcast(intent);
                                return;
                            }
                            StringUtils.antiAddictionType = 4;
                            XYLoginCenter.instance()
                                    .getRealName(BaseControlActivity.this);
                        }
                    }
                });
    }

    /**
     * The callback is stored before dispatch, so it replaces any earlier one. Flag 1 is debounced
     * by isFastClick, 2 and 3 run the status check, 4 starts the dynamic step, and any other flag
     * does nothing.
     */
    public void showCode(int flag, final int type, final String verifyId, final XY2CodeCallback callback) {
        StringUtils.codeCallback = callback;
        switch (flag) {
            case 1:
                if (isFastClick()) {
                    return;
                }

                break;
            case 2:
            case 3:
                checkUserStatus(flag);
                break;
            case 4:
                XYLoginCenter.instance().getDynamic(BaseControlActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * Only a "0" success reaches the login callback, while every failure does.
     * StringUtils.loginCallBack is read when the result arrives, so a later showCode call that
     * replaces it also redirects this result.
     */
    public void showCode(int flag, final int type, final String verifyId, final XY2LoginCallBack callback) {
        StringUtils.loginCallBack = callback;
        showCode(flag, type, verifyId, new XY2CodeCallback() {
            @Override
            public void success(String verifyId) {
                if (verifyId.equals("0")) {
                    StringUtils.loginCallBack.success(verifyId);
                }
            }

            @Override
            public void fail() {
                StringUtils.loginCallBack.fail();
            }
        });
    }

    /**
     * XYSdkPresenter.userInfo is dereferenced directly while the request is built, so a user must
     * be logged in before this is called.
     */
    public void codeverify(final int type, String code, String verifyId, final XY2CodeCallback callback) {

        Soul.get(StringUtils.AESencryption(this, new StringBuilder()
                .append("verifyId=" + verifyId)
                .append("&verifyToken=" + code)
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&type=" + type)
                .append("&isregister=" + registerFlag), "https://www.xy.com/sdkv3/account/security"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> comm = response.body();
                if (comm.isSuccess()) {
                    EncryptedResult encryptedResult = comm.result;
                    String json = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                    LogUtils.debug("====code");
                    XY2BindPhone result = new Gson().fromJson(json, XY2BindPhone.class);
                    // Token, verifyId and status are replaced before the status is checked, so
                    // non-zero replies update the session too.
                    XYSdkPresenter.userInfo.token = result.access_token;
                    XYSdkPresenter.userInfo.verifyId = result.verifyId;
                    XYSdkPresenter.userInfo.status = result.status;
                    registerFlag = "";
                    if (TextUtils.equals(result.status, "0")) {
                        ToastUtils.show(BaseControlActivity.this, response
                                .body().msg, ToastUtils.TYPE_SUCCESS);
                        callback.success(result.status);
                    } else {
                        // The status becomes the next showCode flag. For example, status "2" runs
                        // checkUserStatus, and "4" starts the dynamic step. A non-numeric status
                        // makes Integer.parseInt throw.
                        showCode(Integer.parseInt(result.status), type, verifyId, new XY2CodeCallback() {
                            @Override
                            public void success(String verifyId) {
                            }

                            @Override
                            public void fail() {

                            }
                        });
                    }
                } else {
                    ToastUtils.show(BaseControlActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                }
            }
        });
    }

    /**
     * Any dialog already showing is dismissed and shown again. The layout is set after show()
     * because an AlertDialog installs its own content when it is first shown, which would replace
     * a layout set earlier. Exceptions are only printed.
     */
    protected void showLoadingDialog() {
        try {
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show();
            loadingDialog.setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog"));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Like showLoadingDialog() but lets the caller allow back-press and outside-tap cancelling.
     * The no-argument version resets both to false.
     */
    protected void showLoadingDialog(boolean cancelable) {
        try {
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(cancelable);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show();
            loadingDialog.setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog"));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The keyboard is hidden when a press starts outside the focused EditText.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // This may be null when nothing has focus; isOutsideEditText then returns false.
            View v = getCurrentFocus();
            if (isOutsideEditText(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares the touch point with the view's bounds in window coordinates, and a point on an
     * edge counts as outside. Example: left 100 and width 200 give rightX 300, so x=300 is outside
     * and x=150 (with y inside) is inside. Views that are not EditTexts never count.
     */
    private boolean isOutsideEditText(View v, MotionEvent event) {
        if (v == null || !(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[]{0, 0};
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int rightX = left + v.getWidth();
        int bottomY = top + v.getHeight();
        return event.getX() <= left || event.getX() >= rightX || event.getY() <= top || event.getY() >= bottomY;
    }

    /**
     * A null token, such as from a detached view, skips the call.
     */
    protected void hideKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Every call resets the shared Resources to a default Configuration, so settings such as the
     * system font scale are overridden each time resources are read.
     */
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    private static void restartApp(Context context) {
        // 获取启动activity的Intent
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent the method returns early, so the process is not ended and the
        // recreated activity carries on.
        if (intent == null) {
            return;
        }
        // 在新任务中启动，并清空原有任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // 如果context是一个activity，则去掉切换动画
        if (context instanceof android.app.Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        // 结束当前进程
        System.exit(0);
    }

    /**
     * Static, so one debounce clock is shared by all activities.
     */
    private static long lastClickTime;

    /**
     * lastClickTime is updated on every call, including calls judged fast. Example: calls at t,
     * t+500 and t+1600 return false (the first gap is far over 1000 ms), true (500) and false
     * (1100). Two calls in the same millisecond give a gap of 0 and return false.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        return (0 < timeD && timeD < 1000);
    }

    /**
     * Stores the register flag for the next codeverify request. phoneNum is passed on as the
     * verifyId argument.
     */
    public void showCode(int flag, String registerFlag, int type, String phoneNum, XY2LoginCallBack callback) {
        this.registerFlag = registerFlag;
        StringUtils.loginCallBack = callback;
        showCode(flag, type, phoneNum, new XY2CodeCallback() {
            @Override
            public void success(String status) {
                if (status.equals("0")) {
                    StringUtils.loginCallBack.success(status);
                }
            }

            @Override
            public void fail() {
                StringUtils.loginCallBack.fail();
            }
        });
    }


}
