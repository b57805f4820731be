/*
 * Reuses the parent's download dialog and only replaces its message with step-by-step install
 * text; the title, buttons and download path stay inherited.
 */
package com.xy.common.xysdk;

import android.app.Activity;

/**
 * The install guide the help page shows when the token app com.xy.mobiletoken is missing: the
 * steps to use it, then the same download as VDownloadDialog.
 */
public class MobileTokenGuide extends VDownloadDialog {

    public MobileTokenGuide(Activity activity) {
        super(activity);
    }

    @Override
    protected String message() {
        // show() calls this overridden hook, so the longer text appears in the same dialog.
        return "未检测到“" + TOKEN_APP_NAME + "”APP。\n1. 下载并安装“" + TOKEN_APP_NAME + "”\n2. 登录您的游戏帐号\n3. 在APP中获取动态密码、找回密码\n是否立即下载？";
    }
}
