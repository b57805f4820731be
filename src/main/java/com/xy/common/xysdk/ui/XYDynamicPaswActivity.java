/*
 * Collects a six-digit dynamic code for the account held in XYSdkPresenter.userInfo and submits it
 * for a secure login. onCreate binds the views and calls initDatas, which themes the dialog, shows
 * the current account and then calls setListeners. The OK button submits the code, and so does
 * XY_CodeView when it reports the entry finished. The get-code button instead launches the
 * installed token app, or starts its download through XYLoginCenter. Results go out through the
 * static StringUtils.loginCallBack: fail when the player goes back, success when the server
 * returns status "0". Any other status goes to showCode with the returned verifyId.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.DialogApkDownloader;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.LoginResult;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.PackageHelper;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

public class XYDynamicPaswActivity extends BaseControlActivity {

    private LinearLayout contentLayout;
    private RelativeLayout rootLayout;
    private TextView titleText;
    private ImageView closeImage;
    private ImageView backImage;
    private TextView promptText;
    private TextView accountText;
    private Button okButton;
    private Button getCodeButton;
    /**
     * Holds the code taken from the code view at the last submit.
     */
    private String code;
    /**
     * Created on the first permission result that grants read access, then reused for later
     * starts.
     */
    private DialogApkDownloader downloader;

    /**
     * Set to this activity in onCreate, before initDatas, and used for the app check and toasts.
     */
    private Context context;
    private XY_CodeView codeView;

    @Override
    protected void hideKeyboard(IBinder token) {
        super.hideKeyboard(token);
        // Every child of the code view is cast to EditText. Each child's window token has its soft
        // keyboard hidden, on top of what the base class hides for the given token.
        int count = codeView.getChildCount();
        for (int i = 0; i < count; i++) {
            EditText codeItem = (EditText) codeView.getChildAt(i);
            // 隐藏软键盘
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(codeItem.getWindowToken(), 0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_dynamic_pasw"));
        this.context = this;
        contentLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_xydynamic_bg"));
        rootLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_rl_xydynamic_bg"));
        promptText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "tv_prompt"));
        codeView = (XY_CodeView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_verification_codeview"));
        titleText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_title"));
        accountText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "tv_account"));
        getCodeButton = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_bt_get_pasw"));
        okButton = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "bt_ok"));
        backImage = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "iv_query_back"));
        closeImage = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_close"));
        // Runs only after every view is found, since initDatas and setListeners use them all.
        initDatas();
    }

    @Override
    public void initDatas() {
        // Empty for a "liuyan" theme in portrait, otherwise the large-dialog png.
        String bgId = (ChannelConfig2.themePath.contains("liuyan") && !DeviceUtil.isLandscape(this)) ? "" : "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.themePath.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            // In "liuyan" landscape the content is sized twice. The later call sets 450 by 370
            // with bgId, which in landscape is the png. The root layout is then made transparent
            // instead of the theme background color.
            ViewStyleUtils.setViewSizeAndBackground(this, contentLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
            ViewStyleUtils.setViewSizeAndBackground(this, contentLayout, 450, 370, bgId);
            rootLayout.setBackground(ViewStyleUtils.createViewDrawable(this, rootLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setViewSizeAndBackground(this, contentLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bgId);
            rootLayout.setBackground(ViewStyleUtils.createViewDrawable(this, rootLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // The get-code button gets a drawable built from the theme's main and transparent colors,
        // with text in mainColor.
        getCodeButton.setBackground(ViewStyleUtils.createSizedDrawable(this, getCodeButton, 60, 20, 1, XYTheme.mainColor, XYTheme.transparent, 2.0F, 2.0F, 2.0F, 2.0F));
        ViewStyleUtils.setTextStyle(getCodeButton, XYTheme.buttonSize, XYTheme.mainColor);
        titleText.setText(getString(ResourceHelper.getResourceId(this, "string", "xyyou_dynamic_code")));
        backImage.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_gray_back.png"));
        // Back is shown and close is hidden, so the only exit from the header is back, which
        // reports failure.
        backImage.setVisibility(View.VISIBLE);
        closeImage.setVisibility(View.GONE);
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(promptText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(accountText, XYTheme.buttonSize, XYTheme.primaryColor);
        // A bundled button image is used when the asset exists; otherwise a mainColor drawable
        // with the theme's button size and radius.
        if (ChannelConfig2.findAsset(this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setViewSizeAndBackground(this, okButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            okButton.setBackground(ViewStyleUtils.createViewDrawable(this, okButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        ViewStyleUtils.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // The account line is filled only when userInfo exists; listeners are attached either way.
        if (XYSdkPresenter.userInfo != null) {
            accountText.setText("当前帐号：" + XYSdkPresenter.userInfo.account);
        }
        setListeners();
    }

    @Override
    public void setListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls fail on the shared login callback before closing, so the caller learns the
                // dynamic-code step was abandoned.
                StringUtils.loginCallBack.fail();
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OK button needs exactly 6 characters. Example: "12345" shows the error toast
                // and sends nothing.
                if (codeView.getCodeText().length() == 6) {
                    submitSecureLogin();
                }else {
                    ToastUtils.show(XYDynamicPaswActivity.this, "短信验证码错误", ToastUtils.TYPE_ERROR);
                }
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGetCodeClicked();
            }
        });
        // 验证码输入完成后自动提交
        codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String content) {
                // The auto-submit path accepts any non-empty code of 6 or more characters,
                // slightly looser than the OK button's exact-6 check.
                if (!TextUtils.isEmpty(content) && content.length() >= 6) {
                    submitSecureLogin();
                } else {
                    ToastUtils.show(XYDynamicPaswActivity.this, "短信验证码错误", ToastUtils.TYPE_ERROR);
                }
            }
        });
    }

    public void onGetCodeClicked() {
        // 判断是否安装了令牌
        PackageHelper ph = PackageHelper.getInstance();
        // If the token app is installed, it is launched and a click is recorded with the user's
        // id. Otherwise its download is requested through XYLoginCenter.
        if (ph.isAppInstalled(context, "com.xy.mobiletoken")) {
            PackageHelper.launchApp(this, "com.xy.mobiletoken");
            //打开令牌弹起记录
            StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "CodeClick", "1");
        } else {
            //获取令牌
            XYLoginCenter.instance().getVDownload(this);
        }
    }

    /**
     * 令牌登录
     */
    public void submitSecureLogin() {
        code = codeView.getCodeText();
        // The request carries account, uid, userInfo.token sent as password, the entered code,
        // bd_vid, design_id and the stored verifyId. It is encrypted with the secure-login
        // endpoint and sent as a GET.
        Soul.get(StringUtils.AESencryption(XYDynamicPaswActivity.this,
                new StringBuilder().append("account=" + XYSdkPresenter.userInfo.account)
                        .append("&uid=" + XYSdkPresenter.userInfo.id)
                        .append("&password=" + XYSdkPresenter.userInfo.token)
                        .append("&code=" + code)
                        .append("&bd_vid=" + StringUtils.bdVid)
                        .append("&design_id=" + StringUtils.desginId)
                        .append("&verifyId=" + XYSdkPresenter.userInfo.verifyId)
                , "https://sdk.example/sdkv3/account/secureLogin"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {}, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> body = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult res = body.result;
                    // The decrypted result is parsed as LoginResult. Its token and status are
                    // written into the shared userInfo before the status is checked.
                    String str = StringUtils.AESdecrypt(res.data, res.key);
                    LoginResult loginResult = new Gson().fromJson(str, LoginResult.class);
                    XYSdkPresenter.userInfo.token = loginResult.token;
                    XYSdkPresenter.userInfo.status = loginResult.status;
                    // finish() only marks the activity to close; the status branch below still
                    // runs in this callback.
                    XYDynamicPaswActivity.this.finish();
                    //处理各个状态码
                    if (!loginResult.status.equals("0")) {
                        // Any status other than "0" stores the new verifyId and hands it to
                        // showCode. Both callback bodies are empty, so StringUtils.loginCallBack
                        // is not called on this path.
                        XYSdkPresenter.userInfo.verifyId = loginResult.verifyId;
                        XYDynamicPaswActivity.this.showCode(Integer.parseInt(loginResult.status), 0, loginResult.verifyId, new XY2CodeCallback() {
                            @Override
                            public void fail() {

                            }

                            @Override
                            public void success(String msg) {

                            }
                        });
                    } else {
                        // Status "0" shows the server message as a success and reports success
                        // with "0" to the shared login callback.
                        ToastUtils.show(context, response.body().msg, ToastUtils.TYPE_SUCCESS);
                        XYDynamicPaswActivity.this.finish();
                        StringUtils.loginCallBack.success(loginResult.status);
                    }
                } else {
                    // A server error only shows its message; the screen stays open, so the code
                    // can be entered again.
                    ToastUtils.show(context, response.body().msg, ToastUtils.TYPE_ERROR);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the read permissions are no longer missing, the download dialog starts, using the
        // shared download URL and MD5 from StringUtils. Otherwise an authorization-failed toast is
        // shown.
        if (!StringUtils.lacksPermissions(this, StringUtils.permissionsREAD)) {
            if(downloader == null){
                downloader = new DialogApkDownloader(this, StringUtils.downloadUrl, "ACME游戏会员", "", StringUtils.fileMd5);
            }
            downloader.start();
        } else {
            ToastUtils.show(context,"授权失败", ToastUtils.TYPE_ERROR);
        }
    }
}
