// Stand-in for the China Telecom one-click login SDK (CtAuth): its agreement page. Shows the url in a WebView,
// in the app's web page layout from AuthPageConfig when one was given; the url goes through Soul.route.
package cn.com.chinatelecom.account.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;

import com.ys.soul.Soul;

public class PrivacyWebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        AuthPageConfig page = CtAuth.getInstance().pageConfig;
        AuthViewConfig view = CtAuth.getInstance().viewConfig;
        WebView web = null;
        if (page != null && page.webviewLayoutId != 0) {
            setContentView(page.webviewLayoutId);
            View webView = page.webviewId == 0 ? null : findViewById(page.webviewId);
            web = webView instanceof WebView ? (WebView) webView : null;
            View back = page.webviewGoBackId == 0 ? null : findViewById(page.webviewGoBackId);
            if (back instanceof ImageView && view != null && view.goBackDrawableId != 0) {
                ((ImageView) back).setImageResource(view.goBackDrawableId);
            }
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            View progress = page.webviewProgressId == 0 ? null : findViewById(page.webviewProgressId);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
        if (web == null) {
            web = new WebView(this);
            setContentView(web);
        }
        web.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            web.loadUrl(Soul.route(url));
        }
    }
}
