/*
 * Shows a consent screen that loads an agreement page into a WebView and asks the user to agree or
 * refuse. The intent's "code" extra, kept in entry_mode, picks the page, the texts and what each
 * button does. Mode "3" is an agreement-update flow that reports consent to the server or offers
 * to switch account. Other values store the choice in preferences, and "1" and "2" also resume the
 * SDK flow that opened this screen. onCreate binds views before initDatas, which configures the
 * WebView and then calls setListeners. Refusing outside mode "3" starts a countdown that ends by
 * restarting the app, and agreeing first cancels it.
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

public class XYUserAgreementActivity extends BaseControlActivity {

    private TextView tv_title;
    private TextView tv_privacy;
    private TextView tv_disagree;
    private TextView tv_agree;
    private WebView mWebview;
    /**
     * Runs for four seconds in one-second ticks after a refusal. Each tick shows the remaining
     * whole seconds in a toast, and the end restarts the app through ActivityControlReceiver.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 2600 ms left shows 2, while a tick with less than
            // 1000 ms left yields 0.
            int time = (int) (millisUntilFinished / 1000);

            // On 0 no toast is shown: the background is hidden and onFinish is called directly, so
            // the restart does not wait for the timer's own finish callback.
            if (time == 0) {
                rl_bg.setVisibility(View.GONE);
                onFinish();
            } else {
                ToastUtils.show(XYUserAgreementActivity.this, "拒绝将无法使用应用，即将退出APP（" + time + "）");

            }
        }

        @Override
        public void onFinish() {
            ActivityControlReceiver.restartApp(XYUserAgreementActivity.this);
        }
    };

    private View line_one, line_two;
    private RelativeLayout rl_bg;
    /**
     * Value of the intent's "code" extra. It may be null, which TextUtils.equals treats as
     * matching none of the modes.
     */
    private String entry_mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and ids are looked up by name through ResourceHelper, so they must exist in
        // the app's resources under these exact names.
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_user_agreement"));
        tv_title = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_title"));
        tv_privacy = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_useragreement_privacy"));
        tv_agree = findViewById(ResourceHelper.getResourceId(this, "id", "tv_xyyou_agree"));
        tv_disagree = findViewById(ResourceHelper.getResourceId(this, "id", "tv_xyyou_disagree"));
        RelativeLayout ll_background = findViewById(ResourceHelper.getResourceId(this, "id", "in_useragreement"));
        RelativeLayout agreement_bg = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_useragreement_bg"));
        rl_bg = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_rl_user_bg"));
        line_one = findViewById(ResourceHelper.getResourceId(this, "id", "line_one"));
        line_two = findViewById(ResourceHelper.getResourceId(this, "id", "line_two"));
        mWebview = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou2_web_Activity"));
        // Read before initDatas, which branches on it to choose the page, the texts and the button
        // behaviour.
        entry_mode = getIntent().getStringExtra("code");
        // Must run after all the findViewById calls, since it and setListeners use every bound
        // view.
        initDatas();
    }

    /**
     * WebView数据初始化
     *
     */
    @Override
    public void initDatas() {
        WebSettings webSettings = mWebview.getSettings();
        //缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        //是否自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //缩放操作
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        //设置自适应屏幕，两者合用
        //将图片调整到适合webview大小
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load HTTP subresources. This mode exists only from API 21, hence
            // the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // With no settings, only the button listeners are attached. No page is loaded, no titles
        // are set and no WebViewClient is installed.
        if (XYSdkPresenter.getSettings(this) == null) {
            setListeners();
            return;
        }
        // Mode "3" shows the update page, and every other mode, null included, shows the guide
        // page.
        if (TextUtils.equals("3", entry_mode)) {
            mWebview.loadUrl(XYSdkPresenter.getSettings(this).privacyUpdateUrl);
        } else {
            mWebview.loadUrl(XYSdkPresenter.getSettings(this).guideUrl);
        }

        if (TextUtils.equals("3", entry_mode)) {
            tv_title.setText("用户协议更新提示");
        } else {
            tv_title.setText(getString(ResourceHelper.getResourceId(this, "string", "xyyou_user_agreement")));
        }
        if (TextUtils.equals("3", entry_mode)) {
            tv_disagree.setText("不同意");
            // Only mode "3" relabels the agree button; other modes keep the layout's text.
            tv_agree.setText("同意");
        } else {
            tv_disagree.setText("拒绝");
        }
        // Both divider lines take the theme's main color with a corner radius of zero.
        line_one.setBackground(ViewStyleUtils.createRoundedDrawable(this, XYTheme.mainColor, 0.0F));
        line_two.setBackground(ViewStyleUtils.createRoundedDrawable(this, XYTheme.mainColor, 0.0F));
        setListeners();
        // Keeps agreement links inside the app and stops any load whose certificate check fails.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("=====url", url);
                // protocol links open in the dedicated privacy screen
                if (url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementActivity.this,
                            XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", url));
                    return true;
                }
                // Returning false lets the WebView navigate to the URL itself.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("=====url", url);
                if (url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementActivity.this,
                            XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", url));
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen cannot be left without pressing a button. Other
        // keys return false and are not passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    public void setListeners() {
        // Tapping the highlighted span of the privacy text opens the privacy screen with code "1".
        String privacyText = getString(ResourceHelper.getResourceId(this, "string", "xyyou_useragreement_privacy"));

        LinkTextHelper.setLinkText(this, tv_privacy, privacyText, false,
                XYTheme.highlightColor, 39, 50, 0,
                false, 0, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(XYUserAgreementActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));

                    }
                });
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//同意
                // In mode "3", agreeing only reports consent. It leaves the stored flag and the
                // countdown untouched, and the screen closes when the request returns.
                if (TextUtils.equals("3", entry_mode)) {
                    reportAgreement(XYUserAgreementActivity.this, XYSdkPresenter.userInfo);

                } else {
                    // Cancelling the toast and the timer stops an exit countdown begun by an
                    // earlier refusal.
                    ToastUtils.cancel();
                    countDownTimer.cancel();
                    PreferenceUtils.setUserAgreem(XYUserAgreementActivity.this, true);
                    // The version is stored only when both the settings and a version exist;
                    // otherwise the previously stored version stays.
                    if (XYSdkPresenter.getSettings(XYUserAgreementActivity.this) != null && XYSdkPresenter.getSettings(XYUserAgreementActivity.this).agreementVersion != null) {
                        PreferenceUtils.setAgreementVersion(XYUserAgreementActivity.this, XYSdkPresenter.getSettings(XYUserAgreementActivity.this).agreementVersion);
                    }
                    if (TextUtils.equals(entry_mode, "1")) {
                        // The login that stopped for the agreement goes on after the notice.
                        StringUtils.isUserAgreem = true;
                        XYSdkPresenter.showNotice(StringUtils.gameActivity);
                    } else if (TextUtils.equals(entry_mode, "2")) {
                        XYSdkPresenter.initOaid(XYUserAgreementActivity.this);
                        // The screen closes whether or not a callback is registered.
                        if (StringUtils.xy2UserAgreementCallback != null) {
                            StringUtils.xy2UserAgreementCallback.success();
                        }
                    }

                    // Reached in every mode except "3", including modes that match neither branch
                    // above, which just store the choice and close.
                    rl_bg.setVisibility(View.GONE);
                    finish();
                }

            }
        });
        tv_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//拒绝
                // In mode "3", refusing asks the user to confirm logging out instead of starting
                // the countdown.
                if (TextUtils.equals("3", entry_mode)) {

                    showExitConfirmDialog();
                } else {
                    // Disabling the button keeps repeated taps from restarting the countdown. The
                    // agree button stays active, so the user can still agree while it runs.
                    tv_disagree.setEnabled(false);
                    PreferenceUtils.setUserAgreem(XYUserAgreementActivity.this, false);
                    // Calling cancel before start resets a running countdown to the full four
                    // seconds.
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
            }
        });
    }

    /**
     * Builds the confirmation shown when an update is refused. Confirming opens the account switch
     * screen and closes this one, while cancelling only dismisses the dialog.
     */
    private void showExitConfirmDialog() {
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before setContentView, so the custom layout replaces the content
        // that AlertDialog creates when it is shown.
        mDialog.show();
        // Channels whose name contains this substring get a fixed 450 by 370 dp window, but only
        // in landscape.
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            mDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
        }
        mDialog.setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout rl_back = mDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "rl_dialog_back"));
        RelativeLayout lly_limit_content = mDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_content_dialog"));
        TextView content = mDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_content_dialog"));
        String backgroundName = "";
        // That channel uses the big background image only in landscape, and all other channels
        // always use it.
        if (ChannelConfig2.channelName.contains("liuyan")) {
            if (DeviceUtil.isLandscape(this)) {
                backgroundName = "xyyou2_bigdialogbackground.png";
            } else {
                backgroundName = "";
            }
        } else {
            backgroundName = "xyyou2_bigdialogbackground.png";
        }
        // The same condition picks fixed sizes and a transparent content background. Otherwise the
        // theme's sizes and background color apply.
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            ViewStyleUtils.setViewSizeAndBackground(this, rl_back, 450, 370,
                    backgroundName);
            lly_limit_content.setBackground(ViewStyleUtils.createViewDrawable(this, lly_limit_content, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setViewSizeAndBackground(this, rl_back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,
                    backgroundName);
            lly_limit_content.setBackground(ViewStyleUtils.createViewDrawable(this, lly_limit_content, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

        }
        // The view with the ok id is labelled cancel, and the one with the cancel id is labelled
        // confirm. The listeners below follow the labels.
        TextView tv_no = mDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
        TextView tv_yes = mDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));
        tv_no.setText("取消");
        tv_yes.setText("确定");
        ViewStyleUtils.setTextStyle(tv_yes, XYTheme.buttonSize, XYTheme.buttonColor);
        tv_yes.setBackground(ViewStyleUtils.createViewDrawable(this, tv_yes, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        tv_no.setBackground(ViewStyleUtils.createCornerDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(tv_no, XYTheme.buttonSize, XYTheme.mainColor);
        content.setText("是否确认退出登录？");
        ViewStyleUtils.setTextStyle(content, XYTheme.loginTipSize, XYTheme.primaryColor);
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();


                // Account switching is started before this screen finishes, so it becomes the
                // visible screen.
                startActivity(new Intent(XYUserAgreementActivity.this, XYChangeAccountActivity.class));

                rl_bg.setVisibility(View.GONE);
                finish();
            }

        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });


    }

    /**
     * Sends the user's consent for the current agreement version. An empty version is sent when
     * the settings or their version are missing.
     */
    private void reportAgreement(Context context, XYUserInfo userInfo) {
        String agreemVersion = "";
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementVersion)) {
            agreemVersion = XYSdkPresenter.getSettings(this).agreementVersion;
        } else {
            agreemVersion = "";
        }
        showLoadingDialog();
        // The query with the uid, a token and the version is encrypted together with the endpoint
        // by AESencryption. Accounts whose type is "0" send token and the others send autotoken.
        // XYSdkPresenter.userInfo must already be set.
        Soul.get(StringUtils.AESencryption(context, "&uid=" + userInfo.id + "&token=" + (TextUtils.equals("0", userInfo.type) ? userInfo.token : userInfo.autotoken)
                + "&privacy_version=" + agreemVersion + "&is_agree=" + "yes", "https://sdk.example/sdkv3/notice/tanPrivacy"))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoading();

                        XYLoginCenter.instance().getVipService(XYUserAgreementActivity.this, 1);
                        finish();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoading();
                        XYLoginCenter.instance().getVipService(XYUserAgreementActivity.this, 1);
                        finish();
                    }
                });
    }
}
