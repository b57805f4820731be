/*
 * Shows the landscape user-agreement or privacy-update screen and records the player's choice.
 * onCreate binds the views, reads the "code" extra and calls initDatas. initDatas configures the
 * WebView, loads either the privacy-update page (code "3") or the guide page, labels the buttons
 * and wires the listeners. Agreeing either saves the agreement and continues the SDK flow (other
 * codes) or reports the acceptance to the server (code "3"). Disagreeing either starts a countdown
 * that restarts the app or, for code "3", offers a log-out dialog. The code field and the shared
 * countDownTimer tie every listener to the mode chosen at start.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.LinkTextHelper;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

public class XYUserAgreementLandActivity extends BaseControlActivity {
    private TextView txtTitle;
    private TextView txtLinkPrivacy;
    private TextView txtDisagree;
    private TextView txtAgree;
    private RelativeLayout rl_bg;
    private String code; //1、2.显示用户协议  3.隐私协议更新弹窗

    /**
     * Bound in onCreate before initDatas runs; initDatas dereferences it on its first line, so
     * that order must hold.
     */
    private WebView web_activity;

    /**
     * Needs onCreate to have bound the views and read code first, because it reads both; it is the
     * only place setListeners is called from.
     */
    @Override
    public void initDatas() {
        WebSettings webSettings = web_activity.getSettings();
        // 设置 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Scripts on the loaded agreement page run; together with the window, zoom and
        // wide-viewport settings below, this lets desktop-width pages fit the landscape panel.
        webSettings.setJavaScriptEnabled(true);
        //设置webview使用SINGLE_COLUMN布局显示单列显示
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        //是否允许js打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持屏幕缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        //设置webview推荐使用的窗口
        webSettings.setUseWideViewPort(true);
        //设置webview加载的页面的模式
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 a WebView blocks plain HTTP resources on an HTTPS page by default; this
            // mode lets them load, and older versions skip the call.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Without settings only the listeners are set; no URL is loaded.
        if (XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this) == null) {
            setListeners();
            return;
        }
        // Only the exact string "3" selects the privacy-update page; any other value, including a
        // missing extra (null), falls to the guide page and the agreement title.
        if (TextUtils.equals("3", code)) {
            web_activity.loadUrl(XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).privacyUpdateUrl);
            txtTitle.setText("用户协议更新提示");
        } else {
            web_activity.loadUrl(XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).guideUrl);
            txtTitle.setText(getString(ResourceHelper.getResourceId(this, "string", "xyyou_user_agreement")));
        }
        // In update mode both buttons get new labels; otherwise only the disagree label changes
        // and the agree button keeps the text from the layout.
        if (TextUtils.equals("3", code)) {
            txtDisagree.setText("不同意");
            txtAgree.setText("同意");
        } else {
            txtDisagree.setText("拒绝");
        }

        setListeners();
        // Installed only when settings exist; on the early-return path above the WebView keeps its
        // default client.
        web_activity.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error instead of continuing, so
                // such a page stays blank rather than showing its content.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This overload is the one the system calls from API 24; the String overload below
                // serves older versions, and both apply the same rule.
                String url = request.getUrl().toString();
                Log.d("=====url", url);
                if (url.contains("notice/showProtocol")) {
                    // Protocol links open in the separate privacy screen with code "4" and the
                    // tapped URL, and returning true keeps this WebView on the current page.
                    startActivity(new Intent(XYUserAgreementLandActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", url));
                    return true;
                }
                // Returning false lets the WebView load every other link in place.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("=====url", url);
                if (url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementLandActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", url));
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Shared by both button listeners: disagree restarts it and agree cancels it, so agreeing
     * during the countdown stops the exit.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, e.g. 2999 ms gives 2, so the toast
            // counts down in whole seconds.
            int time = (int) (millisUntilFinished / 1000);
            // A tick that floors to zero hides the background and runs the restart at once instead
            // of waiting for the timer's own finish.
            if (time == 0) {
                rl_bg.setVisibility(View.GONE);
                onFinish();
            }else {
                ToastUtils.show(XYUserAgreementLandActivity.this, "拒绝将无法使用应用，即将退出APP（" + time + "）");
            }
        }

        @Override
        public void onFinish() {
            // Reached when the four seconds run out, or earlier from onTick when the remaining
            // time rounds down to zero.
            ActivityControlReceiver.restartApp(XYUserAgreementLandActivity.this);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in a static field, so other SDK screens read the orientation taken when this
        // activity was created.
        StringUtils.isLandScape = StringUtils.getOrentaionLandscape(this);
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_user_agreement_land"));

        txtTitle = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_title"));
        txtLinkPrivacy = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_useragreement_privacy"));
        txtAgree = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "tv_xyyou_agree"));
        txtDisagree = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "tv_xyyou_disagree"));
        RelativeLayout rl_xyyou = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "in_useragreement"));
        RelativeLayout rl_xyy_bag = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_useragreement_bg"));
        rl_bg = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_rl_user_bg"));
        web_activity = (WebView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou2_web_Activity"));

        // Read before initDatas because the page, title, labels and listener branches all depend
        // on this value.
        code = getIntent().getStringExtra("code");

        initDatas();
    }

    /**
     * The back key is always consumed, so the screen cannot be left without pressing a button;
     * every other key returns false without passing to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setListeners() {
        // Tapping the linked part of this text opens the privacy screen with code "1"; the numeric
        // arguments are passed through to LinkTextHelper as they stand.
        String privacy = getString(ResourceHelper.getResourceId(this, "string", "xyyou_useragreement_privacy"));
        LinkTextHelper.setLinkText(this, txtLinkPrivacy, privacy, false, XYTheme.highlightColor, 39,
                50, 0, false, 0, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(XYUserAgreementLandActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
                    }
                });

        txtAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Update mode only sends the acceptance; the flag, version and timer handling
                // below are for the first-time agreement.
                if (TextUtils.equals("3", code)) {
                    reportPrivacyAgreement(XYUserAgreementLandActivity.this, XYSdkPresenter.userInfo);
                } else {
                    ToastUtils.cancel();
                    // Cancelling the toast and timer here stops a running exit countdown if the
                    // player disagreed first and then agreed.
                    countDownTimer.cancel();

                    PreferenceUtils.setUserAgreem(XYUserAgreementLandActivity.this, true);
                    // The version is saved only when settings exist and carry a non-null version;
                    // otherwise just the agreement flag is stored.
                    if (XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this) != null && XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).agreementVersion != null) {
                        PreferenceUtils.setAgreementVersion(XYUserAgreementLandActivity.this, XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).agreementVersion);
                    }
                    // Code "1" shows the notice over the stored game activity, code "2" starts
                    // OAID setup and notifies the registered callback, and any other code only
                    // saves and closes.
                    if (TextUtils.equals(code, "1")) {
                        XYSdkPresenter.showNotice(StringUtils.gameActivity);
                    } else if (TextUtils.equals(code, "2")) {
                        XYSdkPresenter.initOaid(XYUserAgreementLandActivity.this);
                        // The background is hidden and the screen closes whether or not a
                        // callback is registered.
                        if (StringUtils.xy2UserAgreementCallback != null) {
                            StringUtils.xy2UserAgreementCallback.success();
                        }
                    }
                    rl_bg.setVisibility(View.GONE);
                    finish();
                }
            }
        });

        txtDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals("3", code)) {
                    showExitDialog();
                    return;
                }
                // Disabling the button keeps repeated taps from restarting the countdown; the
                // agree button stays enabled so the choice can still be changed.
                txtDisagree.setEnabled(false);
                PreferenceUtils.setUserAgreem(XYUserAgreementLandActivity.this, false);
                // Cancel before start makes the countdown always begin again from the full four
                // seconds.
                countDownTimer.cancel();
                countDownTimer.start();
            }
        });
    }


    /**
     * 上报隐私协议更新
     */
    private void reportPrivacyAgreement(Context context, XYUserInfo bean) {
        // Stays empty when settings are missing or their version is empty, so the request is still
        // sent with an empty privacy_version.
        String privacyVersion = "";
        if (XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).agreementVersion)) {
            privacyVersion = XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).agreementVersion;
        }
        showLoadingDialog();
        // The user info must be non-null, since its id and tokens are read directly; type "0"
        // sends the regular token and any other type sends the auto-login token.
        StringBuilder str = new StringBuilder().append("&uid=").append(bean.id).append("&token=").append(TextUtils.equals("0", bean.type) ? bean.token : bean.autotoken).append("&privacy_version=").append(privacyVersion).append("&is_agree=").append("yes");
        // The query string and base address are passed to StringUtils.AESencryption, and the
        // request is sent to the URL it returns.
        Soul.get(StringUtils.AESencryption(context, str, "https://www.xy.com/sdkv3/notice/tanPrivacy")).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoading();
                // Error and success take the same path: close the loading dialog, request the VIP
                // service with argument 1, and close this screen, so a failed report never blocks
                // the player.
                XYLoginCenter.instance().getVipService(XYUserAgreementLandActivity.this, 1);
                finish();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissLoading();
                XYLoginCenter.instance().getVipService(XYUserAgreementLandActivity.this, 1);
                finish();
            }
        });
    }


    /**
     * 退出登录的弹框
     */
    private void showExitDialog() {
        // The dialog is shown first so its window exists before its size and content view are set
        // below.
        final AlertDialog exitDialog = new AlertDialog.Builder(this).create();
        exitDialog.show();
        // Only channels whose name contains this substring and run in landscape get a fixed 450 by
        // 370 dp window; all others keep the default size.
        if(ChannelConfig2.channelName.contains("liuyan")){
            if(DeviceUtil.isLandscape(XYUserAgreementLandActivity.this)){
                exitDialog.getWindow().setLayout(DensityUtils.dp2px(this,450),DensityUtils.dp2px(this,370));
            }
        }
        exitDialog.setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog_select"));

        RelativeLayout backLayout = (RelativeLayout) exitDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "rl_dialog_back"));

        RelativeLayout rlContent = exitDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_content_dialog"));
        TextView tvSwitchContent = exitDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_content_dialog"));
        String backgroundName = "";
        // For "liuyan" in portrait, backgroundName stays empty.
        if(ChannelConfig2.channelName.contains("liuyan")){
            // For the matched channel in portrait, backgroundName stays empty, so the back layout
            // gets no background image.
            if(DeviceUtil.isLandscape(XYUserAgreementLandActivity.this)){
                backgroundName = "xyyou2_bigdialogbackground.png";
            }
        }else{
            backgroundName = "xyyou2_bigdialogbackground.png";
        }


        // The matched channel in landscape uses the fixed size and a transparent content panel;
        // every other case uses the theme's big-dialog size and background colour.
        if(ChannelConfig2.channelName.contains("liuyan")){
            if(DeviceUtil.isLandscape(XYUserAgreementLandActivity.this)){
                ViewStyleUtils.setViewSizeAndBackground(XYUserAgreementLandActivity.this, backLayout, 450, 370, backgroundName);
                rlContent.setBackground(ViewStyleUtils.createViewDrawable(XYUserAgreementLandActivity.this, rlContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
            }else{
                ViewStyleUtils.setViewSizeAndBackground(XYUserAgreementLandActivity.this, backLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundName);
                rlContent.setBackground(ViewStyleUtils.createViewDrawable(XYUserAgreementLandActivity.this, rlContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
        }else{
            ViewStyleUtils.setViewSizeAndBackground(XYUserAgreementLandActivity.this, backLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundName);
            rlContent.setBackground(ViewStyleUtils.createViewDrawable(XYUserAgreementLandActivity.this, rlContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // The views are used by these variable names as they stand: tv_no is labelled cancel and
        // only closes the dialog, while tv_yes is labelled confirm and performs the log-out.
        TextView tv_no = (TextView) exitDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
        TextView tv_yes = (TextView) exitDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));
        tv_no.setText("取消");
        tv_yes.setText("确定");
        ViewStyleUtils.setTextStyle(tv_yes,XYTheme.buttonSize,XYTheme.buttonColor);

        tv_yes.setBackground(ViewStyleUtils.createViewDrawable(XYUserAgreementLandActivity.this,tv_yes, 0, 0,XYTheme.mainColor, XYTheme.UIRadius));
        // The cancel button gets an outlined corner drawable in the main colour, while the confirm
        // button above is filled with it.
        tv_no.setBackground(ViewStyleUtils.createCornerDrawable(XYUserAgreementLandActivity.this,1,XYTheme.mainColor,"", XYTheme.UIRadius));


        ViewStyleUtils.setTextStyle(tv_no,XYTheme.buttonSize,XYTheme.mainColor);
        tvSwitchContent.setText("是否确认退出登录？");
        ViewStyleUtils.setTextStyle(tvSwitchContent,XYTheme.loginTipSize,XYTheme.primaryColor);


        //用户取消点击
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });

        //切换账号点击
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                // Confirming opens the account-switch screen, hides the background and closes this
                // screen without recording any agreement choice.
                startActivity(new Intent(XYUserAgreementLandActivity.this, XYChangeAccountActivity.class));
                rl_bg.setVisibility(View.GONE);
                finish();
            }
        });

    }


}
