package com.xy;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.xy.common.xysdk.ui.XYSplashActivty;
import com.xy.mid_common.R;
import com.xy.mid_common.XYSdk;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.config.ChannelConfig;
import com.xy.mid_common.utils.ActivityManager;
import com.xy.mid_common.utils.LogUtil;
import com.xy.mid_common.utils.PermissionsTime;
import com.xy.mid_common.utils.PreferenceUtil;

/**
 * Splash flow: the user agreement, then the update check, then an optional 2-second splash image
 * or channel layout, then the game.
 */
public class ChannelSplashActivity extends XYSplashActivty {

    private static final int XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE = 10101;


    /**
     * Returns 0 when this package has no resource with that type and name.
     */
    public static int getResourcesId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private void checkUpdate() {
        XYSdk.getInstance().checkUpdate(ChannelSplashActivity.this, new MidCallback() {
            @Override
            public void onSuccess(Bundle data) {
                // An update is available, so the flag stays true and goToMainActivity is never
                // called. The player stays on this screen.
                WaitForUpdate = true;
                Toast.makeText(ChannelSplashActivity.this, "请更新到最新版本", Toast.LENGTH_LONG).show();
                return;
            }

            @Override
            public void onFail(int code, String msg) {
                // No update is needed. Clearing the flag lets permission results through, and the
                // game starts.
                WaitForUpdate = false;
                goToMainActivity();
                return;
            }
        });
    }

    private void requestPhonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            goToMainActivity();
        }
    }

    /**
     * The activity is loaded by name. If the class is missing, only the stack trace is printed and
     * this activity stays open.
     */
    public void EnterGame() {
        try {
            Class<?> cls = Class.forName("com.xy.GameSplashActivity");
            startActivity(new Intent(this, cls));
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts as true, so permission results that arrive before the update check answers are
     * ignored.
     */
    private boolean WaitForUpdate = true;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!WaitForUpdate) {
            if (requestCode == XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
                // The time is recorded only for this request code, and only after the update check
                // has cleared the flag.
                PermissionsTime.getInstance().saveRequestTime(this);
                goToMainActivity();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.xyyou_fade_in, R.anim.xyyou_fade_out);
    }

    private void goToMainActivity() {
        // mainView is set only in onSplashFinish. Without it there is nothing to draw a splash
        // into.
        if (mainView == null) {
            //直接进入游戏
            EnterGame();
            return;
        }
        LogUtil.e("loadingId:" + loadingId);
        // A value of 0 means no "xyloading" drawable exists, so the channel layout is tried
        // instead.
        if (loadingId > 0) {
            ImageView welImageView = new ImageView(this);
            welImageView.setImageResource(loadingId);
            welImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //加到parent view
            mainView.addView(welImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {

            //渠道定制开屏
            if (!TextUtils.isEmpty(ChannelConfig.appChannel)) {
                String type;
                String name;
                // Only the "mumu" channel has a layout. It is looked up by name, so that layout
                // must exist in the build.
                if (TextUtils.equals("mumu", ChannelConfig.appChannel)) {
                    type = "layout";
                    name = "netease_yofun_splash_activity_layout";
                } else {
                    //没有渠道配置图 进入游戏
                    EnterGame();
                    return;
                }
                View view = getLayoutInflater().inflate(getResourcesId(this, type, name), null);
                mainView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                //没有渠道配置图 进入游戏
                EnterGame();
                return;
            }
        }
        //如果是定制开屏，显示2秒
        new Handler().postDelayed(new Runnable() {
            public void run() {
                EnterGame();
            }
        }, 2000);
    }

    FrameLayout mainView;
    int loadingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSplashBefore(Context context, Bundle bundle) {

    }

    @Override
    public void onSplashFinish() {

        ActivityManager.getInstance().addActivity(this);

        mainView = new FrameLayout(this);
        mainView.setBackgroundColor(Color.BLACK);

        setContentView(mainView);

        // Looked up by name, so a build without this drawable gets 0 here.
        loadingId = getResourcesId(this, "drawable", "xyloading");
        LogUtil.e("onSplashFinish:" + loadingId);


        PreferenceUtil.setShowUserAgreement(this, false);
        XYSdk.getInstance().onSplashShowUserAgreementNew(this, new MidCallback() {

    @Override
    public void onSuccess(Bundle data) {
        LogUtil.e("onSplashShowUserAgreement onSuccess");
        checkUpdate();
    }

    @Override
    public void onFail(int code, String msg) {
        // On failure nothing moves on, and the splash stays open.
        LogUtil.e("onSplashShowUserAgreement onFail");

    }
});
    }
}
