/*
 * Shows a notice page from the "url" extra in a dialog-style layout. The title and back arrow are
 * hidden and only the close button is left. onCreate finds the views and reads the URL before
 * initDatas loads it.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;

public class DownloadUpTipWindowtActivity extends BaseControlActivity {
    private TextView titleText;
    private WebView noticeWebView;
    private ImageView queryBackButton;
    private ImageView closeButton;
    private String url;

    @Override
    public void initDatas() {
        // This layout is shared with other screens, so the title and query back arrow are hidden
        // here and the close button is made visible.
        titleText.setVisibility(View.GONE);
        queryBackButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        // No WebView settings are changed, so the platform defaults apply to this page.
        noticeWebView.loadUrl(url);
        setListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_download_update_dialog"));
        titleText = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_title"));
        queryBackButton = findViewById(ResourceHelper.getResourceId(this, "id", "iv_query_back"));
        closeButton = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_close"));

        // The URL and noticeWebView must both be set before initDatas, which hides views and loads
        // the page.
        url = getIntent().getStringExtra("url");
        noticeWebView = findViewById(ResourceHelper.getResourceId(this, "id", "web_noticeActivity"));

        initDatas();
    }

    @Override
    public void setListeners() {
        // Close is the only control wired here.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is set, a debounced account switch is started and the flag is
                // cleared after it. The activity finishes either way.
                if (StringUtils.isUserAgreem){
                    XYLoginCenter.instance().switchAccountDebounced(DownloadUpTipWindowtActivity.this, null);
                    StringUtils.isUserAgreem = false;
                    finish();
                }
                finish();
            }
        });
    }
}
