/*
 * Exactly one of the two methods is called, matching the option the user picked.
 */
package com.xy.common.xysdk.Interface;

/**
 * The user's choice in DeviceUtil.showPlatformDialog: play as the WeChat user or as the account.
 */
public interface PlatChoiceCallback {
    void onWeChatSelected();

    void onOtherSelected();
}
