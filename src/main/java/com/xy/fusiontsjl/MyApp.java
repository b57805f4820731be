/*
 * Fills the static XyConfig and ChannelConfig fields when the process starts, then starts Soul and
 * the XYSdk application hooks. The values are literals that match the BuildConfig constants.
 * MainActivity reads XyConfig.gameId and the login and pay gates, so all of this must run before
 * any activity does.
 */
package com.xy.fusiontsjl;

import android.content.Context;
import android.content.res.Configuration;

import com.xy.mid_common.XYSdk;
import com.xy.mid_common.config.ChannelConfig;
import com.xy.mid_common.config.XyConfig;
import com.xy.mid_common.ui.CommonApplication;
import com.ys.soul.Soul;

public class MyApp extends CommonApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化 注意 同一个游戏id 要保存相同，请找工作人员对比
        XyConfig.gameId = "653";
        XyConfig.gameFlag = "ygzz2";   // 具体的见游戏后台 标记
        XyConfig.isInit = false;  // 是否需要初始化
        XyConfig.isFaInit = false;
        XyConfig.payPackageName = "";             // 支付宝支付需要的

        // 第三方渠道相关的配置事件
        ChannelConfig.appChannel = "xy";  // xy 表示官服正式版  其他请填写对应渠道名称
        ChannelConfig.cAppId = "";      //对应第三方后台appId
        ChannelConfig.cAppKey = "";    //对应第三方后台key
        ChannelConfig.cAppSecret = "";    //对应第三方后台secret
        ChannelConfig.cAppPublKey = "";    //游密传入公钥
        ChannelConfig.xyChannelId = "xy";  // 新接入的游戏为xy

        ChannelConfig.productUnit = "元"; //玩家货币单位
        ChannelConfig.huawei_fenbao = false;// 只有华为渠道的分包才会为TRUE，其他请修改为flase
        ChannelConfig.screenOrientation = 0; // 0 横屏 1竖屏
        // With the release BuildConfig, DEBUG is false at this call.
        Soul.init(this,BuildConfig.DEBUG);
        // Called last, after every config field above has been set.
        XYSdk.getInstance().initApplication(this);
    }
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The Application and its new base context go to the SDK right after super attaches the
        // base.
        XYSdk.getInstance().attachBaseContext(this, base);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XYSdk.getInstance().onConfigurationChanged(this, newConfig);
    }
}
