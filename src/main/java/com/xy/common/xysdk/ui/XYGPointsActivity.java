/*
 * Shows a web page whose address comes from the "url" intent extra, in a WebView set up in
 * onCreate. JavaScript is on and a JsBridge is exposed under the name "JS", whose xyclosewebview
 * method finishes the activity. The Chrome client stores the file-chooser callbacks it is handed,
 * and the WebView client cancels any load that reports an SSL error. onResume and onPause resume
 * and pause the WebView together with the activity.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;

public class XYGPointsActivity extends BaseControlActivity {

   /**
    * Set in onCreate; the null checks in onResume and onPause cover any call before that.
    */
   WebView webView;
   private String url;
   private ValueCallback<Uri> uploadCallback;
   private ValueCallback<Uri[]> uploadCallbackArray;

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);

       LogUtils.v("onActivityResult");
   }

   /**
    * Needs webView and url set first, as onCreate does. loadUrl comes last so every setting, the
    * bridge and both clients are in place before the page starts loading.
    */
   private void initWebSettings() {
       WebSettings web_set = webView.getSettings();

       web_set.setTextZoom(100);// 默认为100
       web_set.setSupportZoom(true);
       web_set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
       web_set.setLoadWithOverviewMode(true);
       web_set.setUseWideViewPort(true);
       web_set.setDefaultTextEncodingName("utf-8");
       web_set.setLoadsImagesAutomatically(true);

       // Without a network the cached copy is preferred over the network, even if stale.
       if (StringUtils.isNetworkAvailable(XYGPointsActivity.this)) {
           web_set.setCacheMode(WebSettings.LOAD_DEFAULT);
       } else {
           web_set.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
       }
       web_set.setDomStorageEnabled(true);
       web_set.setDatabaseEnabled(true);
       web_set.setAllowFileAccess(true);

       web_set.setJavaScriptEnabled(true);
       web_set.setAllowFileAccess(true);
       // File access is allowed, but pages loaded from file URLs may not read other files or other
       // origins.
       web_set.setAllowFileAccessFromFileURLs(false);
       web_set.setAllowUniversalAccessFromFileURLs(false);
       String appCachePath = getFilesDir().getAbsolutePath();

       DisplayMetrics dm = new DisplayMetrics();
       Display display = getWindowManager().getDefaultDisplay();
       display.getMetrics(dm);

       // Only low, medium and high densities get a default zoom; any other density keeps the
       // WebView's own.
       if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
           web_set.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
       } else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
           web_set.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
       } else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
           web_set.setDefaultZoom(WebSettings.ZoomDensity.FAR);
       }

       configureCacheSettings(web_set, XYGPointsActivity.this);

       configureWindowSettings(web_set);

       // Registered before loading so the page's scripts can see the "JS" object; only methods
       // marked @JavascriptInterface are reachable from it.
       webView.addJavascriptInterface(new JsBridge(this, webView), "JS");
       webView.setWebChromeClient(chromeClient);
       webView.setWebViewClient(webClient);
       webView.loadUrl(url);
   }

   /**
    * Turns off multiple-window support while letting scripts open windows without a user gesture.
    */
   public void configureWindowSettings(WebSettings web_set) {

       web_set.setSupportMultipleWindows(false);
       web_set.setJavaScriptCanOpenWindowsAutomatically(true);
   }

   public void configureCacheSettings(WebSettings web_set, Activity mActivity) {


       web_set.setDomStorageEnabled(true);
       web_set.setDatabaseEnabled(true);

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou2_activity_gpoints"));
       webView = (WebView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou2_web_Activity"));
       // Null when the extra is absent, and that null is what gets passed to loadUrl.
       url = this.getIntent().getStringExtra("url");
       LogUtils.i("turnNewPage url00000:" + url);
       initWebSettings();



   }

   /**
    * The three openFileChooser methods override nothing and only keep the callback.
    * onShowFileChooser returning true tells the WebView the app has taken over the chooser.
    */
   private WebChromeClient chromeClient = new WebChromeClient() {
       public void	openFileChooser(ValueCallback<android.net.Uri> uploadMsg){
          uploadCallback = uploadMsg;
       }

       public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ){
          uploadCallback = uploadMsg;
       }

       public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
          uploadCallback = uploadMsg;
       }

       @Override
       public boolean onShowFileChooser(WebView webView,
                                        ValueCallback<Uri[]> filePathCallback,
                                        FileChooserParams fileChooserParams) {
           uploadCallbackArray = filePathCallback;
           return true;
       }
   };

   private WebViewClient webClient = new WebViewClient() {

       @Override
       public void onReceivedSslError(WebView webView,
                                      SslErrorHandler sslErrorHandler, SslError sslError) {
           // Cancelling stops the load that hit the certificate error; the other overrides only
           // defer to the base class.
           sslErrorHandler.cancel();
       }

       @Override
       public void onLoadResource(WebView webView, String url) {
           super.onLoadResource(webView, url);
       }

       @Override
       public void onPageFinished(WebView webView, String url) {
           super.onPageFinished(webView, url);
       }

       @Override
       public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
           super.onPageStarted(webView, url, bitmap);
       }

       @Override
       public boolean shouldOverrideUrlLoading(WebView webView, String url) {
           return super.shouldOverrideUrlLoading(webView, url);
       }
   };
   @Override
   public void onResume() {
       super.onResume();
       if (webView != null) {
           webView.onResume();
           webView.resumeTimers();
       }
   }

   @Override
   public void onPause() {
       super.onPause();
       if (webView != null) {
           webView.onPause();
           // pauseTimers pauses layout, parsing and JavaScript timers for every WebView in the
           // process, and onResume undoes it.
           webView.pauseTimers();
       }


   }

   /**
    * The constructor ignores its arguments; closing goes through the outer activity instance.
    * Methods called from the page run on a WebView background thread, not the main thread.
    */
   public class JsBridge {


       public JsBridge(Activity xyGPointsActivity, WebView webView) {

       }

       @JavascriptInterface
       public void xyclosewebview() {
           XYGPointsActivity.this.finish();

       }
   }

}
