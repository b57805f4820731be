/*
 * Shows a web page for the URL passed in the "url" extra, with a back image that closes the
 * screen. onCreate finds the views, reads the URL and calls initDatas, which configures the
 * WebView, loads the page and then wires the listener.
 */
package com.xy.common.xysdk.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.xy.common.xysdk.util.ResourceHelper;

public class DownloadUpTipWebActivity extends BaseControlActivity {
    private WebView webView;
    String url;

    private ImageView backButton;
    @Override
    public void initDatas() {

        // Turns on JavaScript, DOM storage, file access and zoom controls. A wide viewport with
        // overview mode fits the page to the screen width, and media may start playing without a
        // tap.
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setBlockNetworkImage(false);
        // A secure page loads no plain-HTTP content, which could be altered on the way
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.loadUrl(url);
        // The back image is wired only after the page starts loading. Until then it has no
        // listener.
        setListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_activity_updatetip"));


        webView = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_useragreementprivacy_webview"));

        backButton = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_useragreementprivacy_back"));



        // Must be read before initDatas, which loads it.
        url = getIntent().getStringExtra("url");


        initDatas();
    }

    /**
     * 硬件返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is reported as handled, so it does not close the page and only the
        // back image does. Other keys return false without reaching the base class handling.
        return keyCode == KeyEvent.KEYCODE_BACK;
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

}
