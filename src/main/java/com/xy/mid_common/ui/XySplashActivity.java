/*
 * Runs the game's splash sequence: it registers with ActivityManager, reports lifecycle events to
 * XYSdk, and chains SDK init, then the user agreement, then an update check. If the update check
 * reports success, the splash stays and shows a toast; if it reports failure, the splash
 * continues. Listed channels then go straight on, while others may first request READ_PHONE_STATE
 * once an hour has passed. goToMainActivity then shows a loading image or a channel layout for two
 * seconds before EnterGame starts the game splash, or starts it at once when there is none.
 */
package com.xy.mid_common.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.xy.mid_common.R;
import com.xy.mid_common.XYSdk;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.config.ChannelConfig;
import com.xy.mid_common.utils.ActivityManager;
import com.xy.mid_common.utils.PermissionsTime;

public class XySplashActivity extends Activity {
	FrameLayout mainView;
	int loadingId;
	/**
	 * Becomes false only when the update check reports failure, and onRequestPermissionsResult
	 * acts only while it is false.
	 */
	private boolean WaitForUpdate = true;
	private Bundle savedInstanceState;
	/** Runs the delayed entry into the game; cleared when the splash is destroyed. */
	private final Handler handler = new Handler();
	/**
	 * Looks a resource up by name in the app's own package and returns 0 when none matches.
	 */
	public static int getResourcesId(Context ctx, String type, String id) {
		return ctx.getResources().getIdentifier(id, type, ctx.getPackageName());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		XYSdk.getInstance().onSplashCreate(this,savedInstanceState);
		mainView=new FrameLayout(this);
		mainView.setBackgroundColor(Color.BLACK);
		showUI();
		setContentView(mainView);
		// Stays 0 when no drawable named xyloading exists, which sends goToMainActivity to its
		// channel branches.
		loadingId=getResourcesId(this,"drawable","xyloading");

		this.savedInstanceState = savedInstanceState;
		// Each step starts the next only from onSuccess; the onFail bodies are empty, so a failure
		// leaves the black view showing.
		XYSdk.getInstance().onSplashInit(this, new MidCallback() {
			@Override
			public void onSuccess(Bundle data) {
				XYSdk.getInstance().onSplashShowUserAgreementNew(XySplashActivity.this, new MidCallback() {

					@Override
					public void onFail(int code, String msg) {

					}

					@Override
					public void onSuccess(Bundle data) {
						checkUpdate();
					}
				});
			}

			@Override
			public void onFail(int code, String msg) {

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed EnterGame, so a splash destroyed within the two seconds does
		// not start the game.
		handler.removeCallbacksAndMessages(null);
		XYSdk.getInstance().onSplashDestroy(this);
	}
	private void showUI() {
		// API 28 and up lets content extend into the display cutout.
		if (Build.VERSION.SDK_INT >= 28) {
			try {
				Window window = this.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				window.setAttributes(lp);
				//内容延伸到状态栏下方
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 检查更新，之后按渠道决定直接进入或先申请权限
	 */
	private void checkUpdate() {
		XYSdk.getInstance().checkUpdate(XySplashActivity.this, new MidCallback() {
			@Override
			public void onSuccess(Bundle bundle) {
				// A success result here means an update is needed, so the flow stops and the user
				// only sees the toast.
				WaitForUpdate = true;
				Toast.makeText(XySplashActivity.this, "请更新到最新版本", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFail(int errorCode, String msg) {
				WaitForUpdate = false;
				if (null != ChannelConfig.appChannel
						&& (ChannelConfig.appChannel.equals("xiaomi") || TextUtils.equals("huawei", ChannelConfig.appChannel) ||
						TextUtils.equals("douyin",ChannelConfig.appChannel) || TextUtils.equals("leidian",ChannelConfig.appChannel) ||
						TextUtils.equals("tanwan",ChannelConfig.appChannel)|| TextUtils.equals("anfeng",ChannelConfig.appChannel)
						|| TextUtils.equals("tuole",ChannelConfig.appChannel)|| TextUtils.equals("yixin",ChannelConfig.appChannel)
						|| TextUtils.equals("ai6",ChannelConfig.appChannel)|| TextUtils.equals("leiniu",ChannelConfig.appChannel)
						|| TextUtils.equals("zijie",ChannelConfig.appChannel))){
					// Channels in this list skip the phone-state permission request.
					goToMainActivity();
				} else {
					// Other channels ask again only when isOverOneHour is true. The time is
					// stored after any permission result, granted or not.
					if (PermissionsTime.getInstance().isOverOneHour(XySplashActivity.this)) {
						requestPhonePermission(savedInstanceState);
					} else {
						goToMainActivity();
					}
				}
			}
		});
	}
	private static final int XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE = 10101;
	private void requestPhonePermission(Bundle savedInstanceState) {
		// Below API 23 permissions are granted at install time, so no request is made and the flow
		// goes straight on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE);
		} else {
			goToMainActivity();
		}
	}

	public void EnterGame() {
		XYSdk.getInstance().onSplashGoToGameSplash(this);
		Class cls = null;
		try {
			// The game splash is loaded by name at runtime; if the class is absent, the exception
			// is printed and this splash stays open.
			cls = Class.forName("com.xy.GameSplashActivity");
			startActivity(new Intent(this,cls));
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (!WaitForUpdate) {
			// Saves the request time whether or not the permission was granted, then continues.
			if (requestCode == XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
				PermissionsTime.getInstance().saveRequestTime(XySplashActivity.this);
				goToMainActivity();
			}
		}
	}


	@Override
	public void finish() {
		super.finish();
		// Applies the fade animation to every finish, including the one in EnterGame.
		overridePendingTransition(R.anim.xyyou_fade_in, R.anim.xyyou_fade_out);
	}
	/**
	 * The drawable takes priority over the channel layouts: with xyloading present, the image is
	 * shown for any channel; without it, "mumu" and "xiaoqi" get their layouts, and other channels
	 * enter the game at once.
	 */
	private void goToMainActivity(){
		if (loadingId > 0){
			ImageView imageView=new ImageView(this);
			imageView.setImageResource(loadingId);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mainView.addView(imageView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		}else if (!TextUtils.isEmpty(ChannelConfig.appChannel) && TextUtils.equals("mumu",ChannelConfig.appChannel)){
			View view = getLayoutInflater().inflate(getResourcesId(this,"layout","netease_yofun_splash_activity_layout"),null);
			mainView.addView(view,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		}else if (!TextUtils.isEmpty(ChannelConfig.appChannel) && TextUtils.equals("xiaoqi",ChannelConfig.appChannel)){
			View view = getLayoutInflater().inflate(getResourcesId(this,"layout","x7_act_splash"),null);
			mainView.addView(view,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		} else{
			EnterGame();
			return;
		}
		// Either overlay stays on screen for 2000 ms before EnterGame runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EnterGame();
			}
		}, 2000);
	}

}
