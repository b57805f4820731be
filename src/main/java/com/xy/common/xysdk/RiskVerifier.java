/*
 * Runs a risk check for a login or bind action and follows up on whatever the server asks for.
 * checkRisk sends the account, plat, user action, password and device id, then decrypts the reply.
 * It stores mobile, lastRequest and verifyType, and then reports success, reports a
 * phone-verification status, or opens a captcha dialog. The captcha listener sends its rid,
 * together with those stored fields, to a verify endpoint and reports through the same
 * VerifyListener, so checkRisk must run before a captcha result arrives. init must run first to
 * set organization and appId and to start the anti-fraud SDK.
 */
package com.xy.common.xysdk;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.ishumei.smantifraud.SmAntiFraud;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.SpHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import java.util.List;

public class RiskVerifier {

    /**
     * Created lazily by getInstance and shared by every caller, so a later checkRisk replaces the
     * context, listener and account that pending callbacks will read.
     */
    private static RiskVerifier instance;
    /**
     * Receives the outcome of checkRisk and of the captcha check. onSuccess means the server
     * passed the request. onStatus means phone verification is involved. onFailure reports
     * everything else.
     */
    public interface VerifyListener{
        /**
         * 状态 0：手机号验证通过 1：手机号验证码验证--登录 2：手机号验证码验证--绑定
         */
        public void onStatus(int status);
        public void onSuccess(String msg);
        /**
         * code is -1 for server-side or reply failures, or the captcha SDK's own code when it
         * comes from captchaResultListener.onError.
         */
        public void onFailure(int code, String msg);

    }
    /**
     * Set by checkRisk and reused by the captcha callbacks to encrypt and send the verify request.
     */
    private Context context;
    private VerifyListener listener;

    private AlertDialog dialog;
    private View dialogView;

    /**
     * 公司id
     */
    private String organization = "";
    /**
     * 公司应用id
     */
    private  String appId = "";
    /**
     * 手机号
     */
    private String mobile = "";
    /**
     * 验证手机号类型
     */
    private String mobileType = "";
    /**
     * 验证方式
     */
    private String verifyType = "";
    /**
     * 用户行为类型
     */
    private String userAction = "";
    /**
     * 登录时的账号
     */
    private String account = "";

    /**
     * Set by checkRisk and sent in the captcha verify request; sendMobileCode reads plat from
     * settings instead of this field.
     */
    private String plat = "";

    /**
     * Copied from the checkRisk reply and sent back as last_req with the captcha result, so the
     * verify request carries the value the risk check returned.
     */
    private String lastRequest = "";

    /**
     * Filled either by the server-id callback registered in init or lazily by getDeviceId; empty
     * until one of them sets it.
     */
    private String deviceId = "";

    private RiskVerifier(){}

    public static RiskVerifier getInstance(){
        if (instance == null){
            instance = new RiskVerifier();
        }
        return instance;
    }
    public String getAccount(){
        return account;
    }
    /**
     * Shows the slide captcha (mode 1); organization and appId must already be set by init.
     */
    public void showCaptcha(Context context){
        showCaptchaDialog(context,1);
    }

    /**
     * Builds a new dialog on every call and stores it in dialog, replacing any earlier reference;
     * the captcha callbacks dismiss whichever dialog is current.
     */
    public void showCaptchaDialog(Context context,int mode){
        dialog = new AlertDialog.Builder(context).create();
        dialogView = LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context,"layout","dialog_xycaptcha"), null);
        ImageView close = dialogView.findViewById(ResourceHelper.getResourceId(context,"id","xy_btn_close_captcha"));
        LinearLayout xyCaptcha = dialogView.findViewById(ResourceHelper.getResourceId(context,"id","xy_ll_xywebview_captcha"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null){
                    dialog.dismiss();
                }
            }
        });
        // The background is transparent so only the inflated layout shows. Cancel and outside
        // touch are disabled, so only the close button and the captcha callbacks dismiss it.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        SmCaptchaWebView smCaptchaWebView = new SmCaptchaWebView(context);
        smCaptchaWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SmCaptchaWebView.SmOption option = new SmCaptchaWebView.SmOption();
        option.setOrganization(organization);
        String modeName = null;
        //1拼图2选择文字3点选图标,一般默认1拼图
        switch (mode){
            case 1:
                modeName = "slide";
                break;
            case 2:
                modeName = "select";
                break;
            case 3:
                modeName = "icon_select";
                break;
        }
        if (modeName != null) {
            option.setMode(modeName);//模式:slide拼图select选择文字icon_select点选图标
        }
        option.setAppId(appId);
        // An init failure is only logged; the view is still added and the dialog is still shown.
        int i = smCaptchaWebView.initWithOption(option, captchaResultListener);
        if (SmCaptchaWebView.SMCAPTCHA_SUCCESS != i) {
            LogUtils.log("captcha  init failed:"+i);
        }

        xyCaptcha.addView(smCaptchaWebView);
        dialog.show();
        // Called after show because AlertDialog installs its own content when first shown; setting
        // the content afterwards replaces that with the inflated layout.
        dialog.setContentView(dialogView);
    }
    /**
     * Built once with the singleton and shared by every dialog. It reads account, plat,
     * lastRequest, verifyType and userAction as the last checkRisk left them.
     */
    private SmCaptchaWebView.ResultListener captchaResultListener = new SmCaptchaWebView.ResultListener() {
        @Override
        public void onSuccess(CharSequence rid, boolean pass) {
            LogUtils.log("onSuccess rid:" + rid +" pass:"+pass);
            // Each piece starts with & and the whole string goes to AESencryption with the
            // endpoint. For example, pass true gives slide_status=1 and pass false gives
            // slide_status=0.
            StringBuilder builder = new StringBuilder();
            builder.append("&account=" + account)
                    .append("&plat=" + plat)
                    .append("&rid=" + rid)
                    .append("&device_id=" + getDeviceId())
                    .append("&last_req=" + lastRequest)
                    .append("&verify_type=" + verifyType)
                    .append("&user_action=" + userAction)
                    .append("&slide_status=" + (pass ? "1" : "0"));

            Soul.get(StringUtils.AESencryption(context, builder, "https://www.sdk-platform.example/sdkv3/account/captchaVerify")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
            },context) {

                // A transport failure closes the dialog and clears the reference without calling
                // the listener.
                public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                    super.onError(response);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }

                @Override
                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                    XYCommonResp<EncryptedResult> body = response.body();
                    if(body.isSuccess()){
                        EncryptedResult result = body.result;
                        String data = StringUtils.AESdecrypt(result.data, result.key);
                        CaptchaVerifyResult verifyResult = new Gson().fromJson(data, CaptchaVerifyResult.class);
                        // PASS ends the risk flow with onSuccess, and MOBILE_VERIFY_SUCCESS is
                        // reported as onStatus(0); any other status falls to the else branch.
                        if (TextUtils.equals("PASS", verifyResult.status)){
                            if (listener != null){
                                listener.onSuccess("风控验证通过");
                            }
                        }else if (TextUtils.equals("MOBILE_VERIFY_SUCCESS", verifyResult.status)){
                            if (listener != null){
                                listener.onStatus(0);
                            }
                        }else {
                            // 未通过时保留弹窗以便重新验证
                            if (!pass){
                                return;
                            }
                            if (listener != null){
                                listener.onFailure(-1, "验证失败，请重新再试");
                            }
                        }
                    }else {
                        if (listener != null){
                            listener.onFailure(-1, body.msg);
                        }
                    }
                    // Reached by every branch except the early return when pass is false, so every
                    // other answered check closes the dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            });
        }

        @Override
        public void onError(int code) {
            // Closes the dialog and passes the SDK code on. Code 1005 gets the network-error
            // message and every other code gets the generic retry message.
            LogUtils.log("onError   code:" + code);
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
            if (listener != null) {
                if (code == 1005) {
                    listener.onFailure(code, "网络异常，请检查网络连接");
                } else {
                    listener.onFailure(code, "操作异常，请重新再试！");
                }
            }
        }

        @Override
        public void onReady() {
            LogUtils.log("onReady");
        }
    };

    /**
     * Uses the mobile stored from the last checkRisk reply, which is empty if that check failed or
     * returned none.
     */
    public void sendMobileCode(Context context,JsonCallback jsonCallback){
        sendMobileCode(context,mobile,jsonCallback);
    }

    /**
     * The type comes from mobileType, which updateMobileType sets only for the phone-verify
     * statuses. plat is read from settings, and if that read throws, the request is still sent
     * with the mobile, type and account already appended.
     */
    public void sendMobileCode(Context context,String mobile,JsonCallback jsonCallback){
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("&mobile=" + mobile);
            builder.append("&type=" + mobileType);
            builder.append("&account=" + account);
            builder.append("&plat=" + XYSdkPresenter.getSettings(context).risk_control_plat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Soul.get(StringUtils.AESencryption(context, builder, "https://www.sdk-platform.example/sdkv3/account/riskSendMobileCode")).execute(jsonCallback);
    }

    /**
     * For example, userAction 1 with no mobile gives 2, and userAction 2 with no mobile gives 1.
     * Any action other than 3 with a mobile gives 3, while userAction 3 leaves mobileType as it
     * was.
     */
    private void updateMobileType(int userAction){
        if (userAction != 3){
            // 有手机号时为3，否则按用户行为区分
            mobileType = TextUtils.isEmpty(mobile) ? (userAction == 1 ? "2" : "1") : "3";
        }
    }
    public String getMobile(){
        return mobile;
    }
    public String getMobileType(){
        return mobileType;
    }

    /**
     * Matches the current pid against the running processes and returns null if it is not listed;
     * init then treats the process as not the main one.
     */
    private String getProcessName(Context context)
    {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int currentPid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos)
        {
            if (processInfo.pid == currentPid)
            {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Both outcomes clear the first-init flag, so later init calls skip the report whether or not
     * the request succeeded.
     */
    private void reportActive(Context context){
        // 上報的信息
        String risk_control_plat = "";
        // Falls back to an empty plat when settings are missing or have no risk_control_plat.
        if (XYSdkPresenter.getSettings(context) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(context).risk_control_plat)) {
            risk_control_plat = XYSdkPresenter.getSettings(context).risk_control_plat;
        }
        Soul.get(StringUtils.AESencryption(context, new StringBuilder().append("&device_id=").append(getDeviceId()).append("&plat=").append(risk_control_plat), "https://www.sdk-platform.example/sdkv3/sdkinit/shumeiActive")).execute(new JsonCallback<XYCommonResp>(new TypeToken<XYCommonResp>() {
        }) {
            @Override
            public void onError(Response<XYCommonResp> response) {
                super.onError(response);
                SpHelper.setFirstSMInit(context,false);
            }

            @Override
            public void onSuccess(Response<XYCommonResp> response) {
             SpHelper.setFirstSMInit(context,false); // 状态置为非第一次初始化
            }
        });
    }

    /**
     * organization and appId are stored in every process for use by the captcha. Only the process
     * whose name equals the package name starts the anti-fraud SDK and schedules the report.
     */
    public void init(Context context,String organization,String appId,String publicKey){
        this.organization = organization;
        this.appId = appId;
        // 防止多进程初始化多次
        if (context.getPackageName().equals(getProcessName(context))) {
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            option.setOrganization(organization);//公司id
            option.setAppId(appId);//APP_ID
            option.setPublicKey(publicKey);
            option.setArea("bj");
            // Registered before create; the id it delivers overwrites deviceId, including any
            // value getDeviceId already cached.
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String s) {
                    // 保存服务端返回的设备id
                    deviceId = s;
                }

                @Override
                public void onError(int i) {
                }
            });
            SmAntiFraud.create(context, option);

            // 延后2.5秒上报SDK相关信息
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SpHelper.isFirstSMInit(context)) {
                        reportActive(context);
                    }
                }

            }, 2500);
        }
    }
    /**
     * Overwrites the shared context, listener, account, plat and userAction that the captcha
     * listener later reads. mobile is cleared before the request, so after a failed check
     * getMobile returns empty.
     */
    public void checkRisk(Context context, String account, String password, String plat, int userAction, VerifyListener  verifyListener){
        this.context = context;
        this.listener = verifyListener;
        this.account = account;
        this.plat = plat;
        this.userAction = "" + userAction;
        StringBuilder builder = new StringBuilder();
        String pwd = "";
        builder.append("&account=" + account);
        builder.append("&plat=" + plat);
        builder.append("&user_action=" + userAction);
        // userAction 3 sends an empty password; every other action sends the given one.
        if (userAction == 3){
            pwd = "";
        }else {
            pwd = password;
        }
        builder.append("&password="+pwd);
        builder.append("&device_id=" + getDeviceId());
        mobile = "";
        Soul.get(StringUtils.AESencryption(context, builder, "https://www.sdk-platform.example/sdkv3/account/riskControl")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        },context) {

            @Override
            public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                super.onError(response);
                if (listener != null) {
                    try {
                        // If the body or its msg cannot be read, the catch still reports -1 with
                        // the generic message.
                        if (TextUtils.isEmpty(response.body().msg)){
                            listener.onFailure(-1, "操作异常，请重新再试");
                        }else {
                            listener.onFailure(-1, response.body().msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFailure(-1, "操作异常，请重新再试");
                    }
                }
            }

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> body = response.body();
                if(body.isSuccess()){
                    EncryptedResult result = body.result;
                    String data = StringUtils.AESdecrypt(result.data, result.key);
                    CaptchaVerifyResult verifyResult = new Gson().fromJson(data, CaptchaVerifyResult.class);
                    // Stored before branching so that sendMobileCode and the captcha request can
                    // use them; verifyType keeps the raw status string rather than the code below.
                    mobile = verifyResult.mobile;
                    lastRequest = verifyResult.lastRequest;
                    verifyType = verifyResult.status;

                    int verifyTypeCode = -1;
                    // For example, VERIFY maps to 1 and opens the slide captcha, REJECT maps to 4,
                    // and an unknown status stays -1. Both 4 and -1 fall through to onFailure with
                    // the server's msg.
                    switch (verifyResult.status){
                        case "PASS":
                            verifyTypeCode = 0;
                            break;
                        case "VERIFY":
                            verifyTypeCode = 1;
                            break;
                        case "MOBILE_VERIFY":
                            verifyTypeCode = 2;
                            break;
                        case "BIND_MOBILE_VERIFY":
                            verifyTypeCode = 3;
                            break;
                        case "REJECT":
                            verifyTypeCode = 4;
                            break;
                    }

                    if (verifyTypeCode == 0){ //通过
                        if (listener != null){
                            listener.onSuccess("风控通过");
                        }
                    }else if (verifyTypeCode == 1){ // 拼图 (showCaptchaDialog方法去获取)
                        showCaptchaDialog(context,1);
                    }else if (verifyTypeCode ==  2){ // 手机号验证--登录
                        // Both phone-verify statuses refresh mobileType before notifying the
                        // listener, so a following sendMobileCode sends the matching type.
                        updateMobileType(userAction);
                        //验证码类型 -1：未匹配到对应的结果 0：验证通过 1：拼图验证 2：手机号验证码验证--登录 3：手机号验证码验证--绑定
                        if (listener != null){
                            listener.onStatus(1);
                        }
                    }else if (verifyTypeCode ==  3){ // 手机号验证--绑定
                        updateMobileType(userAction);
                        if (listener != null){
                            listener.onStatus(2);
                        }
                    }else {
                        if (listener != null){
                            listener.onFailure(-1, verifyResult.msg);
                        }
                    }
                }else {
                    if (listener != null){
                        listener.onFailure(-1, body.msg);
                    }
                }
            }
        });
    }

    /**
     * Asks the SDK only while deviceId is empty. Once it is set, by this call or by the init
     * callback, the cached value is returned.
     */
    public String getDeviceId(){
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SmAntiFraud.getDeviceId();
        }
        LogUtils.log("deviceId = "+ deviceId);
        return deviceId;
    }

    /**
     * Passes the event id, label and touch event straight to the anti-fraud SDK without touching
     * any shared state.
     */
    public void trackEvent(String eventId, String label, MotionEvent motionEvent){
        SmAntiFraud.track(eventId, label, motionEvent);
    }
}
