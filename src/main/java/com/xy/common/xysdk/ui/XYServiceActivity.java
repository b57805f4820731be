/*
 * Shows a customer-service web page in a WebView, using an address built from the current user,
 * game and role values. onCreate finds the views, assembles the query URL and calls initWebView,
 * which applies the settings and attaches the two clients before loading the page. File uploads
 * from the page go through the chrome client, which parks the page's callback in a static field
 * and starts a picker with request code 12202. onActivityResult later hands the picked URIs back
 * through that field and clears it. The back key steps through page history, and both the back
 * button and onDestroy tear the WebView down.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceHelper;

public class XYServiceActivity extends BaseControlActivity {
    /**
     * Set to null once torn down by the back button or onDestroy, so both check it before touching
     * it.
     */
    WebView webView;
    private ImageView backButton;
    private String url;
    /**
     * Pending single-URI callback from the openFileChooser variants; being static it is shared
     * across instances, and onActivityResult clears it after one delivery.
     */
    static ValueCallback<Uri> fileUploadCallback;
    /**
     * Pending multi-URI callback from onShowFileChooser; handleFileChooserResult delivers to it
     * once and then nulls it.
     */
    static ValueCallback<Uri[]> filePathCallback;
    /**
     * Only the certificate-error handler changes behaviour; the other overrides defer to
     * WebViewClient.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any certificate error cancels the load instead of proceeding, so such a page does
            // not display.
            sslErrorHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }
    };
    /**
     * mHits[0] holds the uptime of the last back press handled as a single press, and mHits[1]
     * holds the current one; both start at 0, so a first press counts as single once the device
     * has been up for a second.
     */
    long[] mHits = new long[2];

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //点击按钮
            mHits[1] = SystemClock.uptimeMillis();
            // One second or more since the last accepted press counts as a single press: it steps
            // back in the page, or closes the screen when there is no history. The event is
            // consumed by returning true.
            if (mHits[1] - mHits[0] >= 1000) {
                mHits[0] = mHits[1];
                if (webView.canGoBack()) {
                    // Cache is switched off before going back, so the earlier page is fetched
                    // again rather than served from cache; the setting stays in force for later
                    // loads.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            } else { //连续点击了2次
                // A second press under 1000 ms after the last single press (for example at 3400
                // after 3000, a 400 ms gap) runs the default back handling and finishes the
                // screen, then falls through to super.onKeyDown.
                super.onBackPressed();
                finish();
            }
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }


    class JsBridge {


    }

    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Keeps the page's callback for onActivityResult; returning true tells the WebView
            // that the chooser is handled and the callback will be answered.
            XYServiceActivity.filePathCallback = filePathCallback;
            openImageChooser(XYServiceActivity.this, fileChooserParams);
            return true;
        }

        // Each openFileChooser overload stores the single-URI callback and opens an image-only
        // picker, whatever acceptType or capture say.
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            fileUploadCallback = valueCallback;
            openImageChooser(XYServiceActivity.this, null);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            fileUploadCallback = valueCallback;
            openImageChooser(XYServiceActivity.this, null);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            fileUploadCallback = valueCallback;
            openImageChooser(XYServiceActivity.this, null);
        }
    };

    /**
     * Answers the multi-URI callback for request 12202. On RESULT_OK with data, a ClipData list
     * fills the array item by item, but a non-null data string then replaces it with a one-element
     * array; for example, 3 clip items plus a data string yield a single URI. A non-OK result or
     * null data delivers null. The callback is cleared afterwards, so a later result cannot reach
     * it.
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 12202 || filePathCallback == null) {
            return;
        }
        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    public static void openImageChooser(Activity activity, WebChromeClient.FileChooserParams params) {
        Intent intent = null;
        if(params != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = params.createIntent();
            } else {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                intent = Intent.createChooser(i, "Image Chooser");
            }
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            intent = Intent.createChooser(i, "Image Chooser");
        }
        activity.startActivityForResult(intent, 12202);

    }

    /**
     * Pages that ask for a new window load in this same WebView, and scripts may open windows
     * without a user gesture.
     */
    private void configureWindowSettings(WebSettings webSettings) {
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Must run only after webView and url are set, as onCreate does; all settings are applied
     * before the clients are attached and the page is loaded.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);


        // 应用可以有缓存
        webSettings.setAllowFileAccess(true);

        // Scripts on the page run, and the bridge object is added under the name JS.
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //解决视频无法播放的问题
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // File URLs may not read other files or cross-origin content, even though general file
        // access is on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        webView.addJavascriptInterface(new JsBridge(), "JS");


        String appCachePath = this.getFilesDir().getAbsolutePath();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        // Default zoom follows screen density for the low, medium and high classes only; any other
        // density keeps the WebView default.
        if (mDensity == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        configureCacheSettings(webSettings);
        configureWindowSettings(webSettings);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl("about:blank");
        LogUtils.debug("url",url);
        webView.loadUrl(url);
    }

    private void configureCacheSettings(WebSettings webSettings) {
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // set path to cache directory
        String appCachePath = this.getCacheDir().getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // When a multi-URI callback is pending it takes precedence and gets the full handling;
        // otherwise only getData is read for the single-URI callback, so one pending callback is
        // answered per result.
        if (requestCode == 12202) {
            Uri result = null;

            if (intent != null && resultCode == Activity.RESULT_OK)
                result = intent.getData();

            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            }
            else {
                if (fileUploadCallback != null) {
                    // Delivers the picked URI, or null when the picker was cancelled or returned
                    // no data, then clears the static field.
                    fileUploadCallback.onReceiveValue(result);
                    fileUploadCallback = null;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar stays visible but translucent, so content draws beneath it.
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(option);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The layout and view IDs are looked up by name at run time through ResourceHelper.
        setContentView(ResourceHelper.getResourceId(XYServiceActivity.this, "layout", "xyyou_activity_server"));
        webView = findViewById(ResourceHelper.getResourceId(XYServiceActivity.this, "id", "xyyou_wv_webview"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();

        backButton = findViewById(ResourceHelper.getResourceId(XYServiceActivity.this, "id", "iv_serverquery_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Detaches the WebView from its parent, blanks it, stops it, unhooks both clients
                // and destroys it, then nulls the field so onDestroy skips the same work.
                if(webView != null){
                    webView.clearHistory();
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

        // Without a logged-in user the uid sent is 1; otherwise it is the presenter's user id.
        String uid = XYLoginCenter.getUser() == null ? "1" : XYSdkPresenter.userInfo.id;
        String gid = XYSdkPresenter.gameId;
        String sid = StringUtils.sid;

        // The field values are read once here, so later changes to them only take effect when the
        // activity is created again. The game's values are URL-encoded.
        url = "https://service.example/kfsys?type=h5&" +
                "uid=" + uid +
                "&gid=" + gid +
                "&sid=" + Uri.encode(sid) +
                "&rolename=" + Uri.encode(StringUtils.roleName) +
                "&is_simulator=" + StringUtils.isSimulatorid +
                "&wx_user_openid=" + Uri.encode(StringUtils.openId) +
                "&xattach=" + Uri.encode(StringUtils.xattach) +
                "&roleid=" + Uri.encode(StringUtils.roleId);
        // Must follow building url, because initWebView loads it.
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same teardown as the back button; skipped when that has already run and nulled the
        // field.
        if(webView != null){
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }

    }

}
