package com.xy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xy.fusiontsjl.MainActivity;
import com.xy.mid_common.utils.ActivityManager;
import com.xy.mid_common.utils.LogUtil;

/**
 * Pass-through activity. It registers with ActivityManager, starts MainActivity and closes itself
 * at once.
 */
public class GameSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        LogUtil.e("Monster2Activity初始化开始");
        startActivity(new Intent(this, MainActivity.class));
        finish();
        LogUtil.e("Monster2Activity初始化完成");
    }
}
