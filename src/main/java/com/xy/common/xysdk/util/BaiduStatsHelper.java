/*
 * Wraps the BaiduAction SDK behind static calls that share one flag. initStatistics must run
 * first: it returns early when the SDK class cannot be loaded, and it sets the flag only after
 * every setup call has succeeded. Until then, every other method returns without touching the SDK.
 * Setup starts with clipboard reading off and privacy status 0, and applyPrivacySettings later
 * switches both on. Each report method logs one SDK action, then passes the event on to
 * PayEventReporter.
 */
package com.xy.common.xysdk.util;

import android.app.Application;
import android.content.Context;

import com.baidu.mobads.action.BaiduAction;

import org.json.JSONObject;

/**
 * 百度统计SDK工具类
 */
public class BaiduStatsHelper {
    
    /** 是否已初始化 */
    private static boolean initialized = false;

    /**
     * 设置隐私政策状态
     */
    public static void applyPrivacySettings() {
        if (!initialized) return;
        
        try {
            // 开启剪切板获取
            BaiduAction.enableClip(true);

            // Moves from the status 0 set during init to 1, together with enabling the clipboard
            // just above.
            BaiduAction.setPrivacyStatus(1);
            
            LogUtils.log("baidu 设置隐私政策状态");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转发权限申请结果
     * @param requestCode 请求码
     * @param permissions 权限列表
     * @param grantResults 授权结果
     */
    public static void forwardPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!initialized) return;
        
        try {
            BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
            LogUtils.log("baidu onRequestPermissionsResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化百度统计SDK
     * @param application 应用实例
     * @param sourceId SourceID
     * @param apiKey 接口密钥
     */
    public static void initStatistics(Application application, long sourceId, String apiKey) {
        try {
            // Probes for the SDK class at runtime. When it is absent the method returns with
            // initialized still false, so every later call does nothing.
            Class.forName("com.baidu.mobads.action.BaiduAction");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            LogUtils.log("baidu init");
            BaiduAction.init(application, sourceId, apiKey);
            BaiduAction.setPrintLog(false);

            // 设置激活周期间隔
            BaiduAction.setActivateInterval(application, 1);

            BaiduAction.enableClip(false);

            BaiduAction.setPrivacyStatus(0);

            // Reached only if every call above returned normally; any exception leaves the flag
            // false.
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报创建角色事件
     * @param roleUid 角色ID
     * @param context 上下文
     */
    public static void reportCreateRole(String roleUid, Context context) {
        if (!initialized) return;
        
        try {
            BaiduAction.logAction("REGISTER");
            LogUtils.log("baidu createRole");
            // Runs only if logAction above did not throw; an exception there skips this report as
            // well.
            PayEventReporter.reportCreateRole(roleUid, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报支付事件
     * @param cost 支付金额
     * @param context 上下文
     */
    public static void reportPurchase(String cost, Context context, String orderId, String productId, String productName, String productType, boolean sdkEnabled) {
        if (!initialized) return;
        
        LogUtils.log("上报百度支付数据 =" + cost);
        
        try {
            JSONObject jsonObject = new JSONObject();
            // cost is stored as the string it was given, under purchase_money, with no conversion
            // to a number.
            jsonObject.put("purchase_money", cost);
           
            BaiduAction.logAction("PURCHASE", jsonObject);
            LogUtils.log("baidu pay");
            
            // Skipped if building the JSON or logging the Baidu action throws, because both share
            // this try block.
            PayEventReporter.reportPay(context, orderId, productId, productName, productType, sdkEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
