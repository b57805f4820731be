// Stand-in for the Kuaishou ad-monitor SDK's channel reader (TurboHelper). The real one reads a channel id packed
// into the APK; this build packs none, so the channel is "".
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {

    public static String getChannel(Context context) {
        return "";
    }
}
