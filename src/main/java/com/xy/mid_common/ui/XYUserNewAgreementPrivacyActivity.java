/*
 * Shows the user agreement and privacy policy pages in a single WebView, switched by two header
 * buttons that act as tabs. Each tab switch records selectedTab, swaps the two buttons' colours,
 * and calls setWebview, which applies the WebView settings and loads the URL for selectedTab from
 * the SDK settings. Page file pickers store their callback in static fields, launch a system image
 * chooser, and receive the picked Uris back through onActivityResult. Leaving through the back
 * icon or onDestroy tears the WebView down and nulls it, so the teardown runs at most once.
 */
package com.xy.mid_common.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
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

import com.xy.mid_common.XYSdk;
import com.xy.mid_common.config.ColorConfig;
import com.xy.mid_common.utils.ResourcesId;

/**
 * Shows the user agreement and the privacy policy in one WebView, with two header buttons as tabs.
 * TAB_AGREEMENT loads agreementUrl and TAB_PRIVACY loads privacyUrl.
 */
public class XYUserNewAgreementPrivacyActivity extends BaseActivity {

	/**
	 * Request code shared by openImageChooserActivity and both result handlers; a result with any
	 * other code is not passed to the page.
	 */
	public static final int FILE_CHOOSER_REQUEST_CODE = 12202;

	public static final int TAB_AGREEMENT = 0;
	public static final int TAB_PRIVACY = 1;
	
	/**
	 * Chooses which URL setWebview loads, so switchTab must assign it before calling setWebview;
	 * it starts at 0, which is TAB_AGREEMENT.
	 */
	private int selectedTab;
	private ImageView xyyou_iv_back;
	private RelativeLayout xyyou_rl_payquery_title;
	private TextView xyyou_tv_title;
	private Button xy_lefttitle_head;
	private Button xy_righttitle_head;
	private LinearLayout xy_lly_lefttitle_head;
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the navigation bar in sticky immersive mode, so a swipe shows it only briefly.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		this.setContentView(ResourcesId.getResourcesId(this, "layout", "xyyou_activity_useragreementprivacy_new"));
		webview = (WebView) findViewById(ResourcesId.getResourcesId(this, "id", "xyyou_useragreementprivacy_webview"));
		getIntent().getStringExtra("code");

		xyyou_rl_payquery_title = findViewById(ResourcesId.getResourcesId(this, "id", "xyyou_rl_payquery_title"));
		xyyou_tv_title = findViewById(ResourcesId.getResourcesId(this, "id", "xyyou_tv_useragreementprivacytitle"));
		xyyou_iv_back = findViewById(ResourcesId.getResourcesId(this, "id", "xyyou_iv_useragreementprivacy_back"));
		xy_lly_lefttitle_head = findViewById(ResourcesId.getResourcesId(this, "id", "xy_lly_lefttitle_head"));
		xy_lefttitle_head = findViewById(ResourcesId.getResourcesId(this, "id", "xy_lefttitle_head"));
		xy_righttitle_head = findViewById(ResourcesId.getResourcesId(this, "id", "xy_righttitle_head"));
		TextView tipsView = findViewById(ResourcesId.getResourcesId(this, "id", "xyyou_privacy_prompt"));

		xyyou_tv_title.setText("用户协议及隐私协议");
		xy_lly_lefttitle_head.setVisibility(View.VISIBLE);
		tipsView.setVisibility(View.VISIBLE);
		// 返回键
		xyyou_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The WebView is detached from its parent before it is destroyed, and its clients
				// are cleared so no callback reaches this activity afterwards; setting the field
				// to null makes onDestroy skip the same work.
				if (webview != null) {
					webview.clearHistory();

					((ViewGroup) webview.getParent()).removeView(webview);
					webview.loadUrl("about:blank");
					webview.stopLoading();
					webview.setWebChromeClient(null);
					webview.setWebViewClient(null);
					webview.destroy();
					webview = null;
				}
				finish();
			}
		});
		
		xy_lefttitle_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab(TAB_AGREEMENT);
			}
		});
		
		xy_righttitle_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab(TAB_PRIVACY);
			}
		});

		// selectedTab is still 0 here, so both this call and the switchTab(TAB_AGREEMENT) that
		// follows load the agreement URL.
		setWebview();
		
		switchTab(TAB_AGREEMENT);
	}
	
	/**
	 * Values other than the two tab constants match no case, leaving the tab, the colours and the
	 * page unchanged.
	 */
	protected void switchTab(int tab) {
		switch (tab) {
		case TAB_AGREEMENT:
			selectedTab = TAB_AGREEMENT;

			// The selected button gets mainColor as its background and buttonColor as its text;
			// the other button gets the reverse, so the pair always shows which tab is active.
			xy_lefttitle_head.setBackgroundColor(Color.parseColor(ColorConfig.mainColor));
			xy_lefttitle_head.setTextColor(Color.parseColor(ColorConfig.buttonColor));
			xy_righttitle_head.setTextColor(Color.parseColor(ColorConfig.mainColor));
			xy_righttitle_head.setBackgroundColor(Color.parseColor(ColorConfig.buttonColor));
			setWebview();
			break;

		case TAB_PRIVACY:
			selectedTab = TAB_PRIVACY;
			xy_lefttitle_head.setBackgroundColor(Color.parseColor(ColorConfig.buttonColor));
			xy_lefttitle_head.setTextColor(Color.parseColor(ColorConfig.mainColor));
			xy_righttitle_head.setTextColor(Color.parseColor(ColorConfig.buttonColor));
			xy_righttitle_head.setBackgroundColor(Color.parseColor(ColorConfig.mainColor));
			setWebview();
			break;
		}
	}

	private void setWebview() {
		WebSettings settings = webview.getSettings();
		settings.setSupportZoom(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setLoadsImagesAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(true);
			settings.setAllowUniversalAccessFromFileURLs(true);
		}

		webview.addJavascriptInterface(new JSInterface(), "JS");


		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int densityDpi = metrics.densityDpi;
		// Only the exact low, medium and high densities are matched; a 320 dpi screen matches none
		// of them and keeps the default zoom.
		if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		saveData(settings);
		newWin(settings);

		webview.setWebChromeClient(webChromeClient);
		webview.setWebViewClient(webViewClient);
		// Blanking the view first clears the previous tab's page; if either URL is null, nothing
		// more is loaded and the view stays blank.
		webview.loadUrl("about:blank");
		if(XYSdk.getInstance().settings.agreementUrl!=null && XYSdk.getInstance().settings.privacyUrl!=null){
			if(selectedTab==TAB_AGREEMENT){
				webview.loadUrl(XYSdk.getInstance().settings.agreementUrl);
			}else if(selectedTab==TAB_PRIVACY){
				webview.loadUrl(XYSdk.getInstance().settings.privacyUrl);
			}
		}
	}

	private void saveData(WebSettings settings) {
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		String cacheDirPath = getCacheDir().getAbsolutePath();
	}

	private void newWin(WebSettings settings) {
		settings.setSupportMultipleWindows(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
	}

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancels any load whose certificate fails, so such a page is not shown.
			handler.cancel();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		// The three openFileChooser variants keep the single-Uri callback in mUploadMessage and
		// all open the same image picker.
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			openImageChooserActivity(XYUserNewAgreementPrivacyActivity.this);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			openImageChooserActivity(XYUserNewAgreementPrivacyActivity.this);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			openImageChooserActivity(XYUserNewAgreementPrivacyActivity.this);
		}

		// Returning true tells the WebView this class takes charge of the callback, which
		// onActivityResultAboveL later completes.
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			mUploadCallbackAboveL = filePathCallback;
			openImageChooserActivity(XYUserNewAgreementPrivacyActivity.this);
			return true;
		}
	};

	/**
	 * These callbacks are static, so they are shared by every instance of this activity; each is
	 * cleared once it has been answered.
	 */
	static ValueCallback<Uri> mUploadMessage;
	static ValueCallback<Uri[]> mUploadCallbackAboveL;
	/**
	 * [0] holds the last accepted back press and [1] holds the current one, in uptime ms.
	 */
	long[] mHits = new long[2];

	class JSInterface {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// mHits[0] starts at 0, so the first press is accepted whenever uptime is at least
			// 1000 ms.
			mHits[1] = SystemClock.uptimeMillis();
			// Example: if the last accepted press was at 5000 ms, a press at 5600 ms (600 ms
			// later) falls through and closes. A press at 6200 ms is accepted and consumed: it
			// steps back in the page, or closes it when there is no history.
			if (mHits[1] - mHits[0] >= 1000) {
				mHits[0] = mHits[1];
				if (webview.canGoBack()) {
					// The no-cache mode is not reset afterwards, so it stays in effect for later
					// loads in this WebView, including tab switches.
					webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					webview.goBack();
				} else {
					finish();
				}
				return true;
			}
			super.onBackPressed();
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		// Returns without answering when the request code does not match or no array callback is
		// pending.
		if (requestCode != FILE_CHOOSER_REQUEST_CODE || mUploadCallbackAboveL == null) {
			return;
		}

		Uri[] results = null;

		// A cancelled or empty result leaves results null, and the page receives null.
		if (resultCode == Activity.RESULT_OK && intent != null) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			// With a multi-pick ClipData of three items, results holds three Uris; a non-null data
			// string then replaces it with a one-element array.
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}

			if (dataString != null) {
				results = new Uri[] { Uri.parse(dataString) };
			}
		}

		// Clearing the callback after answering lets a later onShowFileChooser store a new one.
		mUploadCallbackAboveL.onReceiveValue(results);
		mUploadCallbackAboveL = null;
		return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
			// The single Uri is computed up front but used only by the older callback; when both
			// callbacks are set, the array callback takes precedence.
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

			if (mUploadCallbackAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
			} else if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}

	/**
	 * Static so any Activity can start the chooser; the result returns to that activity's
	 * onActivityResult with FILE_CHOOSER_REQUEST_CODE.
	 */
	public static void openImageChooserActivity(Activity activity) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_REQUEST_CODE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webview != null) {
			webview.clearHistory();

			((ViewGroup) webview.getParent()).removeView(webview);
			webview.loadUrl("about:blank");
			webview.stopLoading();
			webview.setWebChromeClient(null);
			webview.setWebViewClient(null);
			webview.destroy();
			webview = null;
		}
	}


}
