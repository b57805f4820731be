/*
 * Shows the user agreement screen in a web view and records the player's answer. onCreate binds
 * the views, reads the "code" extra and calls initDatas, which configures the WebView, picks the
 * page, title and button labels by code, then calls setListeners. Code "3" is the privacy-update
 * flow: agreeing sends consent to the server through submitPrivacyAgreement, and declining offers
 * a logout dialog. Any other code is the first-launch flow: agreeing saves consent locally and,
 * for codes "1" and "2", hands control back to the game side, while declining saves the refusal
 * and starts a countdown that restarts the app. The Back key is swallowed, so it cannot close the
 * screen.
 */
package com.xy.common.xysdk.ui;

import android.annotation.SuppressLint;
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

import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig2;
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

/**
 * 协议
 */
public class XYUserAgreementPortraitActivity extends BaseControlActivity {
    private TextView tv_xyyou_agree, tv_xyyou_disagree;
    /**
     * Hidden before the screen closes: on accepting, on confirming logout, and when the countdown
     * runs out.
     */
    private RelativeLayout rl_xyyou_user_bg;

    /**
     * Mode from the launching intent. "3" selects the privacy-update flow, and "1" and "2" pick
     * the follow-up after agreeing. Null or any other value falls into the first-launch flow with
     * no follow-up.
     */
    private String code;
    private WebView mWebView;
    private TextView tv_xyyou_title;
    private TextView tv_xyyou_useragreement_privacy;

    /**
     * Countdown started by declining in the first-launch flow. It runs for 4000 ms and ticks every
     * 1000 ms, and its finish restarts the app through ActivityControlReceiver.
     */
    private CountDownTimer timer = new CountDownTimer(4000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 3999 ms remaining shows 3, and anything under 1000 ms
            // gives 0.
            int time = (int) (millisUntilFinished / 1000);
            // With under a second left, the background is hidden and the restart runs from this
            // tick instead of waiting for the timer's own finish callback.
            if (time == 0) {
                rl_xyyou_user_bg.setVisibility(View.GONE);
                onFinish();
            } else {
                // Each tick with whole seconds left repeats the exit warning with that count.
                ToastUtils.showToast(XYUserAgreementPortraitActivity.this, "拒绝将无法使用应用，即将退出APP（" + time + "）");
            }
        }

        @Override
        public void onFinish() {
            ActivityControlReceiver.restartApp(XYUserAgreementPortraitActivity.this);

        }
    };

    /**
     * Reports agreement to the updated privacy terms. The query string carries uid, a token, the
     * agreement version and is_agree=yes. StringUtils.AESencryption combines it with the endpoint
     * to build the URL that is fetched. Both callbacks end the same way, so the screen closes
     * whether or not the request succeeds.
     */
    private void submitPrivacyAgreement(Context context, XYUserInfo userInfo) {
        // Stays empty when settings are missing or have no agreementVersion, so the request is
        // still sent with an empty privacy_version.
        String version = "";
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementVersion)) {
            version = XYSdkPresenter.getSettings(this).agreementVersion;
        }
        showLoadingDialog();

        // The token field takes userInfo.token when userInfo.type is "0" and userInfo.autotoken
        // for any other type. userInfo must be non-null, because its fields are read directly.
        Soul.<String>get(
                StringUtils.AESencryption(context, "&uid=" +
                        userInfo.id + "&token=" + (TextUtils.equals("0", userInfo.type) ?
                        userInfo.token : userInfo.autotoken) + "&privacy_version=" + version +
                        "&is_agree=" + "yes", "https://www.vendor.example/sdkv3/notice/tanPrivacy"))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On failure the loading dialog is dismissed and getVipService is called
                        // with 1 before finishing, exactly as on success.
                        dismissLoading();
                        XYLoginCenter.instance().getVipService(XYUserAgreementPortraitActivity.this,1);
                        finish();

                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoading();
                        XYLoginCenter.instance().getVipService(XYUserAgreementPortraitActivity.this,1);

                        finish();

                    }
                });
    }

    /**
     * 显示登出确认弹窗
     */
    private void showLogoutConfirmDialog() {
        // The dialog is shown first, then its window's content is replaced by the custom layout.
        // Every findViewById below searches that window.
        AlertDialog logoutDialog = new AlertDialog.Builder(this).create();
        logoutDialog.show();
        // Only liuyan channels in landscape get a fixed 450 x 370 dp window. All other cases keep
        // the default size.
        if(ChannelConfig2.channelName.contains("liuyan")){
            if (DeviceUtil.isLandscape(this)) {
                logoutDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450),
                        DensityUtils.dp2px(this, 370));
            }
        }

        logoutDialog.setContentView(ResourceHelper.getResourceId(this, "layout",
                "xyyou_dialog_select"));
        RelativeLayout bg = (RelativeLayout) logoutDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "rl_dialog_back"));
        RelativeLayout content = (RelativeLayout) logoutDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_content_dialog"));
        TextView contentText = (TextView) logoutDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_content_dialog"));

        // Background image choice: liuyan in portrait gets an empty name, while liuyan in
        // landscape and every other channel get the big dialog image.
        String backgroundName = "";
        if(ChannelConfig2.channelName.contains("liuyan")){
            if (DeviceUtil.isLandscape(this)) {
                backgroundName = "xyyou2_bigdialogbackground.png";
            }
        }else {
            backgroundName = "xyyou2_bigdialogbackground.png";
        }
        // The back view is 450 x 370 for liuyan landscape, matching the window size above.
        // Otherwise it uses the theme's big dialog width and height.
        if(ChannelConfig2.channelName.contains("liuyan")){
            if (DeviceUtil.isLandscape(this)){
                ViewStyleUtils.setViewSizeAndBackground(this, bg, 450, 370, backgroundName);
            }else {
                ViewStyleUtils.setViewSizeAndBackground(this, bg, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundName);

            }
        }else {
            ViewStyleUtils.setViewSizeAndBackground(this, bg, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundName);

        }

        // The content panel is transparent in liuyan landscape and filled with the theme
        // background colour everywhere else.
        if(ChannelConfig2.channelName.contains("liuyan")&&DeviceUtil.isLandscape(this)){
            content.setBackground(ViewStyleUtils.createViewDrawable(this, content, XYTheme.systemWidth,XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        }else {
            content.setBackground(ViewStyleUtils.createViewDrawable(this, content, XYTheme.systemWidth,XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }


        // tv_no is bound to the ok-named view and labelled cancel, and tv_yes to the cancel-named
        // view and labelled confirm. The styling and click handlers follow the variable names.
        TextView tv_no = (TextView) logoutDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
        TextView tv_yes = (TextView) logoutDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));

        tv_no.setText("取消");
        tv_yes.setText("确定");

        ViewStyleUtils.setTextStyle(tv_yes, XYTheme.buttonSize, XYTheme.buttonColor);
        // Confirm gets a filled main-colour background. Cancel gets a corner drawable with
        // main-colour text.
        tv_yes.setBackground(ViewStyleUtils.createViewDrawable(this, tv_yes, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        tv_no.setBackground(ViewStyleUtils.createCornerDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(tv_no, XYTheme.buttonSize, XYTheme.mainColor);

        contentText.setText("是否确认退出登录？");


        ViewStyleUtils.setTextStyle(contentText, XYTheme.loginTipSize, XYTheme.primaryColor);

        tv_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming logs out by opening XYChangeAccountActivity and closing this screen.
                // The agreement is neither accepted nor refused.
                logoutDialog.dismiss();
                startActivity(new Intent(XYUserAgreementPortraitActivity.this, XYChangeAccountActivity.class));
                rl_xyyou_user_bg.setVisibility(View.GONE);
                finish();

            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and leaves the update prompt open.
                logoutDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the current orientation in the shared StringUtils.isLandScape before the layout
        // is inflated.
        StringUtils.isLandScape = StringUtils.getOrentaionLandscape(this);
        setContentView(ResourceHelper.getResourceId(XYUserAgreementPortraitActivity.this,"layout", "activity_user_agreement_portrat"));
        tv_xyyou_title = (TextView) findViewById(ResourceHelper.getResourceId(this,"id","xyyou_tv_title"));
        tv_xyyou_useragreement_privacy = (TextView) findViewById(ResourceHelper.getResourceId(this,"id","xyyou_tv_useragreement_privacy"));
        tv_xyyou_agree = (TextView) findViewById(ResourceHelper.getResourceId(this,"id","tv_xyyou_agree"));
        tv_xyyou_disagree = (TextView) findViewById(ResourceHelper.getResourceId(this,"id","tv_xyyou_disagree"));
        RelativeLayout content=(RelativeLayout) findViewById(ResourceHelper.getResourceId(this,"id","in_useragreement"));
        RelativeLayout xyyou_useragreement_bg=(RelativeLayout) findViewById(ResourceHelper.getResourceId(this,"id","xyyou_useragreement_bg"));
        rl_xyyou_user_bg = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this,"id","xyyou_rl_user_bg"));

        mWebView = (WebView) findViewById(ResourceHelper.getResourceId(this,"id","xyyou2_web_Activity"));
        // May be null if the extra is missing. Every comparison uses TextUtils.equals, which
        // accepts null.
        code = getIntent().getStringExtra("code");
        initDatas();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initDatas() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 适应内容大小
        webSettings.setAllowFileAccess(true); // 设置可以访问文件

        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed content setting exists only from Lollipop onward, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Without settings, no page is loaded; only the click handlers are attached.
        if (XYSdkPresenter.getSettings(this) == null) {
            setListeners();
            return;
        }

        // Code "3" loads the privacy update page, and every other code, including null, loads the
        // guide page. getSettings is non-null here because of the check above.
        if (TextUtils.equals("3", code))
            mWebView.loadUrl(XYSdkPresenter.getSettings(this).privacyUpdateUrl);
        else mWebView.loadUrl(XYSdkPresenter.getSettings(this).guideUrl);

        if (TextUtils.equals("3", code))
            tv_xyyou_title.setText("用户协议更新提示");
        else
            tv_xyyou_title.setText(getString(ResourceHelper.getResourceId(this, "string", "xyyou_user_agreement")));

        // In the update flow both buttons are relabelled. Otherwise only disagree is relabelled,
        // and agree keeps the layout's text.
        if (TextUtils.equals("3", code)) {
            tv_xyyou_disagree.setText("不同意");
            tv_xyyou_agree.setText("同意");
        } else{
            tv_xyyou_disagree.setText("拒绝");
        }

        setListeners();

        // Both shouldOverrideUrlLoading overloads share the same logic. The request-based one
        // serves newer WebView versions and the string one serves older ones.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // On a certificate error the load is cancelled rather than continued.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("=====url",url);
                // Protocol links open XYUserAgreementPrivacyActivity with code "4" and the url.
                // Returning true stops the WebView from navigating, while false lets any other
                // link load in place.
                if (url.contains("notice/showProtocol")){
                    startActivity(new Intent(XYUserAgreementPortraitActivity.this,XYUserAgreementPrivacyActivity.class).putExtra("code","4").putExtra("url",url));
                    return true;
                }else return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("=====url",url);
                if (url.contains("notice/showProtocol")){
                    startActivity(new Intent(XYUserAgreementPortraitActivity.this,XYUserAgreementPrivacyActivity.class).putExtra("code","4").putExtra("url",url));
                    return true;
                }else return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed. Every other key returns false without calling super, so this activity
        // does not handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        else return false;
    }

    @Override
    public void setListeners() {
        // The string resource holds the agreement text. The link set by LinkTextHelper opens the
        // privacy activity with code "1".
        String agree = getString(ResourceHelper.getResourceId(XYUserAgreementPortraitActivity.this,"string", "xyyou_useragreement_privacy"));
        LinkTextHelper.setLinkText(this, tv_xyyou_useragreement_privacy, agree, false, XYTheme.highlightColor, 39, 50, 0, false, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XYUserAgreementPortraitActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
            }
        });

        tv_xyyou_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update flow: consent goes to the server, and the activity finishes from the
                // request's callbacks.
                if (TextUtils.equals("3", code)) {
                    submitPrivacyAgreement(XYUserAgreementPortraitActivity.this, XYSdkPresenter.userInfo);
                } else {
                    // First-launch flow: cancelling the toast and timer stops a restart left
                    // running by an earlier decline, so agreeing after refusing still keeps the
                    // app open.
                    ToastUtils.cancelToast();
                    timer.cancel();
                    PreferenceUtils.setUserAgreem(XYUserAgreementPortraitActivity.this, true);
                    // The agreed flag is always saved, but the version is stored only when
                    // settings and agreementVersion exist.
                    if (XYSdkPresenter.getSettings(XYUserAgreementPortraitActivity.this) != null && XYSdkPresenter.getSettings(XYUserAgreementPortraitActivity.this).agreementVersion != null) {
                        PreferenceUtils.setAgreementVersion(XYUserAgreementPortraitActivity.this, XYSdkPresenter.getSettings(XYUserAgreementPortraitActivity.this).agreementVersion);
                    }

                    // Code "1" shows the notice on StringUtils.gameActivity. Code "2" starts OAID
                    // setup and reports success to the registered callback, if one is set. Any
                    // other code only saves and closes.
                    if (TextUtils.equals(code, "1")) {
                        XYSdkPresenter.showNotice(StringUtils.gameActivity);
                    } else if (TextUtils.equals(code, "2")) {
                        XYSdkPresenter.initOaid(XYUserAgreementPortraitActivity.this);
                        XY2UserAgreementCallback xy2UserAgreementCallback = StringUtils.xy2UserAgreementCallback;
                        if (xy2UserAgreementCallback != null) xy2UserAgreementCallback.success();
                    }
                    rl_xyyou_user_bg.setVisibility(View.GONE);
                    finish();
                }
            }
        });
        tv_xyyou_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update flow: refusing asks whether to log out instead of counting down to exit.
                if (TextUtils.equals("3", code)) {
                    showLogoutConfirmDialog();
                } else {
                    // Disabling the button blocks repeated taps. Cancelling before starting
                    // ensures only one countdown runs, and it starts again from 4 seconds.
                    tv_xyyou_disagree.setEnabled(false);
                    PreferenceUtils.setUserAgreem(XYUserAgreementPortraitActivity.this, false);
                    timer.cancel();
                    timer.start();
                }
            }
        });
    }
}
