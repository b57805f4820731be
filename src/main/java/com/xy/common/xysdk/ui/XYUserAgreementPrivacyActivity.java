/*
 * Shows the agreement, privacy, notification or caller-supplied web pages in a WebView. onCreate
 * reads the "code" extra to choose pageType and which title views show. For code "1" it also saves
 * the agreement version. initWebView then configures the WebView and loads the URL that pageType
 * selects, taken from XYSdkPresenter settings or the "url" extra. The two tab buttons call
 * selectTab, which restyles them, sets pageType and reruns initWebView. For file uploads, the
 * WebView's callback is parked in a static field while an image picker runs under request code
 * 12202, and onActivityResult hands the result back and clears the field.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

public class XYUserAgreementPrivacyActivity extends BaseControlActivity {

    /**
     * Single-Uri upload callback from the openFileChooser overloads; it waits here until
     * onActivityResult answers it. Being static, it is shared by every instance of this activity.
     */
    static ValueCallback<Uri> uploadMessage;
    /**
     * Multi-Uri upload callback from onShowFileChooser; onActivityResult checks it before
     * uploadMessage, so if both are set only this one is answered.
     */
    static ValueCallback<Uri[]> uploadMessageArray;
    WebView webView;
    private TextView titleText;
    private ImageView backButton;
    /**
     * Set only for code "4" and loaded only when pageType is 3.
     */
    private String url;
    private Button leftTabButton;
    private Button rightTabButton;
    private LinearLayout titleLayout;

    // 0用户协议  1隐私政策  2 FCM  3 传入的url
    private int pageType;

    /**
     * Every override except onReceivedSslError just defers to the default WebViewClient behaviour.
     */
    WebViewClient webViewClient = new WebViewClient() {
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Reject pages whose certificate cannot be verified
            sslErrorHandler.cancel();
        }

        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    };

    /**
     * Builds the Uri array for the pending multi-file callback. Clip data gives one entry per
     * item, for example three picked images give an array of three. A non-null data string then
     * replaces that array with a single parsed Uri. On cancel or a null intent the callback
     * receives null, which tells the WebView that nothing was chosen.
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        Uri[] resultUris = null;

        // The request code must match the one used in openImageChooser, or the pending callback is
        // left unanswered.
        if (requestCode == 12202 && uploadMessageArray != null) {
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    resultUris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        resultUris[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    resultUris = new Uri[]{Uri.parse(dataString)};
                }
            }
            // Give the new callback to Android
            uploadMessageArray.onReceiveValue(resultUris);
            // Cleared so the same callback is never answered twice.
            uploadMessageArray = null;
        }
    }

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageArray = filePathCallback;
            openImageChooser(XYUserAgreementPrivacyActivity.this);
            // Returning true commits this activity to calling filePathCallback later, which
            // happens in handleFileChooserResult.
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            openImageChooser(XYUserAgreementPrivacyActivity.this);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            openImageChooser(XYUserAgreementPrivacyActivity.this);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            openImageChooser(XYUserAgreementPrivacyActivity.this);
        }
    };

    /**
     * Always asks for images, whatever the page accepts. The result arrives in onActivityResult
     * under request code 12202.
     */
    public static void openImageChooser(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 12202);

    }

    /**
     * Has no members, so although it is registered under the name "JS" it gives page script
     * nothing to call.
     */
    class JsBridge {
    }

    // 配置WebView的窗口属性
    private void configureWindowSettings(WebSettings webSetting) {
        webSetting.setSupportMultipleWindows(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Runs once from onCreate and again on every tab change, so each call reapplies the settings
     * and clients to the same WebView. It loads about:blank first so that the previous page is
     * cleared. If XYSdkPresenter has no settings, the view is left blank.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media start playing without a tap; the version check keeps the call off
            // devices older than API 17.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // Same API 17 cut-off as above, written with '>' JELLY_BEAN. These calls stop file
            // URLs from reading other files or other origins.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webView.addJavascriptInterface(new JsBridge(), "JS");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        // Only low, medium and high densities get an explicit default zoom; any other density
        // keeps the WebView default.
        if (mDensity == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        // 配置缓存设置
        configureCacheSettings(webSettings);
        // 配置窗口设置
        configureWindowSettings(webSettings);

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl("about:blank");
        if (XYSdkPresenter.getSettings(this) == null) {
            return;
        }
        // pageType 0 loads the agreement, 1 the privacy page, 2 fcmurl and 3 the url extra. Every
        // path in this class sets one of these four values.
        if (pageType == 0) {
            webView.loadUrl(XYSdkPresenter.getSettings(this).agreementUrl);
        } else if (pageType == 1) {
            webView.loadUrl(XYSdkPresenter.getSettings(this).privacyUrl);
        } else if (pageType == 2) {
            webView.loadUrl(XYSdkPresenter.getSettings(this).fcmurl);
        } else if (pageType == 3) {
            webView.loadUrl(url);

        }
    }

    // 配置缓存设置
    private void configureCacheSettings(WebSettings webSettings) {
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
    }

    /**
     * Tab 0 selects the left button and the agreement, tab 1 the right button and privacy. The
     * selected button gets buttonColor text on a mainColor drawable, and the other gets mainColor
     * text. Any other value returns without restyling or reloading.
     */
    protected void selectTab(int tab) {
        switch (tab) {
            case 0:
                // 左边
                pageType = 0;
                ViewStyleUtils.setTextStyle(leftTabButton, XYTheme.buttonSize, XYTheme.buttonColor);
                leftTabButton.setBackground(ViewStyleUtils.createViewDrawable(this, leftTabButton, 0, 0, XYTheme.mainColor, 0));

                ViewStyleUtils.setTextStyle(rightTabButton, XYTheme.buttonSize, XYTheme.mainColor);
                rightTabButton.setBackground(ViewStyleUtils.createSizedDrawable(this, rightTabButton, 0, 0, 1, XYTheme.mainColor, XYTheme.transparent, 0, 0, 0, 0));

                break;
            case 1:
                // 右边
                pageType = 1;
                ViewStyleUtils.setTextStyle(rightTabButton, XYTheme.buttonSize, XYTheme.buttonColor);
                rightTabButton.setBackground(ViewStyleUtils.createViewDrawable(this, rightTabButton, 0, 0, XYTheme.mainColor, 0));

                ViewStyleUtils.setTextStyle(leftTabButton, XYTheme.buttonSize, XYTheme.mainColor);
                leftTabButton.setBackground(ViewStyleUtils.createSizedDrawable(this, leftTabButton, 0, 0, 1, XYTheme.mainColor, XYTheme.transparent, 0, 0, 0, 0));

                break;

            default:
                return;
        }
        initWebView();
    }

    //监听WebView的处理
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 12202) {
            // Used only for the single-Uri callback; it is null when the picker was cancelled or
            // returned no intent.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            if (uploadMessageArray != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Hides the navigation bar in sticky immersive mode, so it reappears only briefly after a
        // swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        try {
            // The assignment inside the condition also stores the orientation into
            // StringUtils.isLandScape. In landscape this activity follows the orientation of the
            // activity behind it. If the check throws, the requested orientation is left
            // unchanged.
            if (StringUtils.isLandScape = StringUtils.getOrentaionLandscape(StringUtils.gameActivity)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_activity_useragreementprivacy"));
        webView = (WebView) this.findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_useragreementprivacy_webview"));
        Intent intent = getIntent();
        String code = intent.getStringExtra("code");
        LogUtils.debug("=======code", code);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_rl_payquery_title"));
        titleText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_useragreementprivacytitle"));
        backButton = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_useragreementprivacy_back"));
        titleLayout = findViewById(ResourceHelper.getResourceId(this, "id", "xy_lly_lefttitle_head"));
        leftTabButton = findViewById(ResourceHelper.getResourceId(this, "id", "xy_lefttitle_head"));
        rightTabButton = findViewById(ResourceHelper.getResourceId(this, "id", "xy_righttitle_head"));

        // Code "1" clears isNewUserAgreem, saves the agreement version and shows the combined
        // title, leaving pageType at 0. Codes "2" to "5" hide the title layout. A missing or
        // unknown code keeps pageType 0 and the layout's own visibility.
        if (TextUtils.equals(code, "1")) {
            StringUtils.isNewUserAgreem = false;
            if (XYSdkPresenter.getSettings(this) != null && XYSdkPresenter.getSettings(this).agreementVersion != null) {
                PreferenceUtils.setAgreementVersion(this, XYSdkPresenter.getSettings(this).agreementVersion);
            }

            titleText.setText("用户协议及隐私协议");
            titleText.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(code, "2")) {
            titleLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            pageType = 0;
        } else if (TextUtils.equals(code, "3")) {
            titleLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            pageType = 1;
        } else if (TextUtils.equals(code, "4")) {
            titleLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            url = intent.getStringExtra("url");

            pageType = 3;
        }  else if (TextUtils.equals(code, "5")) {
            titleLayout.setVisibility(View.GONE);
            // The text is set, but titleText's visibility is not changed here, while its layout is
            // hidden.
            titleText.setText("通知详情");
            pageType = 2;
        }

        // Detaches and destroys the WebView before finishing, then nulls the field so onDestroy
        // skips a second teardown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.clearHistory();//清楚网络记步
                    ((ViewGroup) webView.getParent()).removeView(webView);
                    webView.loadUrl("about:blank");
                    webView.stopLoading();

                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    webView.destroy();
                    webView = null;
                }
                finish();
            }
        });

        leftTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        rightTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        // Must run after the code branch above, because it loads the page for the pageType that
        // branch set.
        initWebView();

        // Applies the same styling as selectTab(0) without reloading the page.
        ViewStyleUtils.setTextStyle(leftTabButton, XYTheme.buttonSize, XYTheme.buttonColor);
        leftTabButton.setBackground(ViewStyleUtils.createViewDrawable(this, leftTabButton, 0, 0, XYTheme.mainColor, 0));
        ViewStyleUtils.setTextStyle(rightTabButton, XYTheme.buttonSize, XYTheme.mainColor);
        rightTabButton.setBackground(ViewStyleUtils.createSizedDrawable(this, rightTabButton, 0, 0, 1, XYTheme.mainColor, XYTheme.transparent, 0, 0, 0, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Does nothing when the back button has already destroyed the WebView.
        if (webView != null) {
            webView.clearHistory();//清楚网络记步
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.loadUrl("about:blank");
            webView.stopLoading();

            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }

    }

    /**
     * Index 0 holds the uptime of the last handled back press and index 1 the current one; both
     * are in uptimeMillis.
     */
    long[] lastBackPressTimes = new long[2];

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Presses at least 1000 ms apart are handled one at a time. For example, with index 0 at
        // 0, a press at 5000 gives 5000 ≥ 1000, so it is handled and stored. A press at 5400 gives
        // 400 < 1000, so index 0 is left as it is and the activity closes at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            lastBackPressTimes[1] = SystemClock.uptimeMillis();
            if (lastBackPressTimes[1] - lastBackPressTimes[0] >= 1000) {
                lastBackPressTimes[0] = lastBackPressTimes[1];
                // A single press steps back in the WebView's history, or closes the page when it
                // has none.
                if (webView.canGoBack()) {
                    // This cache mode stays on the WebView's settings after the step back, because
                    // nothing in this class resets it.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不读缓存 不存缓存
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            } else {
                super.onBackPressed();
                finish();
            }
        }
        // Other keys, and the quick-double-press path after finish, fall through to the default
        // key handling.
        return super.onKeyDown(keyCode, event);
    }
}
