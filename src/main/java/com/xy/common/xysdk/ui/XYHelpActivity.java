/*
 * Hosts a fixed web page in a WebView with JavaScript enabled and exposes a bridge object to the
 * page as "JS". Its appDownload call opens the token app or its install guide, and its iosToast
 * call shows a hint. initDatas reads the click label from the intent, configures and loads the
 * page, and wires the back button to finish the activity. When a permission result arrives and the
 * read permissions are held, an APK download dialog is created once and started.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.DialogApkDownloader;
import com.xy.common.xysdk.MobileTokenGuide;
import com.xy.common.xysdk.util.PackageHelper;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;

public class XYHelpActivity extends BaseControlActivity {

    private ImageView backButton;
    private WebView webView;
    /**
     * Taken from the intent extra keyed "10001" and sent with the click report in openTokenApp; it
     * is null when the extra is absent.
     */
    private String clickLabel;
    /**
     * Created on the first permission result that finds the read permissions held, then reused, so
     * later results restart it with the URL and MD5 it was created with.
     */
    private DialogApkDownloader downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_xyhelp"));

        TextView textView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_title"));
        backButton = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "iv_query_back"));
        webView = (WebView) findViewById(ResourceHelper.getResourceId(this, "id", "wb_app_download"));

        initDatas();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode and grantResults are not consulted; the current permission state is checked
        // again instead.
        if (!StringUtils.lacksPermissions(this, StringUtils.permissionsREAD)) {
            if (downloader == null) {
                downloader = new DialogApkDownloader(this, StringUtils.downloadUrl, "示例游戏会员", "", StringUtils.fileMd5);
            }
            downloader.start();
        } else {
            ToastUtils.show(this, "授权失败", ToastUtils.TYPE_ERROR);
        }
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initDatas() {
        clickLabel = getIntent().getStringExtra("10001");
        setupWebView();
        setListeners();
    }

    private void setupWebView() {
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        this.setupStorageSettings(webSettings);
        this.setupWindowSettings(webSettings);
        // Registered before loadUrl, so the page can reach the bridge as soon as it starts running
        // script.
        this.webView.addJavascriptInterface(new JsBridge(this, this.webView), "JS");
        this.webView.setWebChromeClient(new ProgressChromeClient());
        this.webView.loadUrl("https://token.gamesdk.example/Lpage/index.html");
    }

    private void setupStorageSettings(WebSettings webSettings) {
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
    }

    private void setupWindowSettings(WebSettings webSettings) {
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }
    }

    public class JsBridge {

        public JsBridge(Activity activity, WebView webView) {

        }

        @JavascriptInterface
        public void appDownload() {
            openTokenApp();
        }

        @JavascriptInterface
        public void iosToast() {
            ToastUtils.show(XYHelpActivity.this, "当前为安卓设备，请选择【安卓下载】", ToastUtils.TYPE_HINT);
        }
    }

    /**
     * Launches the token app if it is installed, otherwise shows the install guide. The installed
     * path first reports a "CodeClick" event. Both paths then report the intent label. Both
     * reports use an empty uid when no user is logged in. Exceptions from the second are only
     * printed.
     */
    public void openTokenApp() {
        // The package name is checked and launched with the same literal, so both must change
        // together.
        if (PackageHelper.getInstance().isAppInstalled(this, "com.xy.mobiletoken")) {
            PackageHelper.getInstance().launchApp(XYHelpActivity.this, "com.xy.mobiletoken");
            StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo != null ? XYSdkPresenter.userInfo.id : "", "CodeClick", "1");
        } else {
            new MobileTokenGuide(XYHelpActivity.this).show();
        }
        try {
            if (XYSdkPresenter.userInfo != null && XYSdkPresenter.userInfo.id != null) {
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, clickLabel, "1");
            } else {
                StringUtils.openisclick(this, "1", "", clickLabel, "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
