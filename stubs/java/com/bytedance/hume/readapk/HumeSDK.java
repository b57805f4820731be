// Stand-in for the ByteDance channel reader (HumeSDK). The real one reads a channel id packed into the APK; this
// build packs none, so the channel is "".
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
