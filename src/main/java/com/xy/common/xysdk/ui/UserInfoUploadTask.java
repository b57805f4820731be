/*
 * Sends a GET to the given url when run; UploadCallback handles the parsed XYCommonResp using this
 * task's userInfo.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYUserInfo;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;

class UserInfoUploadTask implements Runnable {

    final String url;
    final XYUserInfo userInfo;

    UserInfoUploadTask(XYLoginCenter center, String url, XYUserInfo userInfo) {
        this.url = url;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {

        // The empty anonymous TypeToken subclass keeps the generic response type available at
        // runtime.
        Soul.get(this.url)
                .execute(new UploadCallback(this, new TypeToken<XYCommonResp>() {

                }));

    }

}
