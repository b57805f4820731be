/*
 * Reads the ids the SDK sends with its requests from the installed package. The appid comes from
 * manifest meta-data, the aid and lock from the APK channel entry through ChannelUtils, and the
 * version name from PackageManager. init copies ad attribution parameters from the launching
 * intent's link into StringUtils statics, where later reports pick them up.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Ids that come with the installed package. The appid is the manifest meta-data "XY_APPID". The
 * channel package id (aid) and the channel lock come from the APK entry
 * META-INF/xyychannel_<aid>_<lock> (ChannelUtils); a package without one has aid "0" and no lock.
 */
public class AppInfoUtils {

    public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle meta = info.metaData;
        // meta.get returns the type the manifest value was parsed as, so String.valueOf turns a
        // numeric appid such as 1001 into "1001". A missing bundle or key gives "".
        Object appId = meta == null ? null : meta.get("XY_APPID");
        return appId == null ? "" : String.valueOf(appId);
    }

    public static String getAid(Context context) throws PackageManager.NameNotFoundException {
        String aid = ChannelUtils.getChannel(context);
        return TextUtils.isEmpty(aid) ? "0" : aid;
    }

    public static String getChannelLock(Context context) throws PackageManager.NameNotFoundException {
        return ChannelUtils.getChannelExtra(context);
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Takes the ad attribution values the game was launched with (a link such as
     * ...?bd_vid=..&design_id=..&xattach=..) into StringUtils; values not in the link stay as they are.
     */
    public static void init(Activity activity) {
        Uri data = activity.getIntent() == null ? null : activity.getIntent().getData();
        // Opaque URIs such as mailto:x have no hierarchical query, and getQueryParameter throws
        // UnsupportedOperationException on them, so they are skipped.
        if (data == null || data.isOpaque()) {
            return;
        }
        String bdVid = data.getQueryParameter("bd_vid");
        String designId = data.getQueryParameter("design_id");
        String xattach = data.getQueryParameter("xattach");
        // A parameter present with an empty value, as in bd_vid=, still overwrites, with "".
        if (bdVid != null) StringUtils.bdVid = bdVid;
        if (designId != null) StringUtils.desginId = designId;
        if (xattach != null) StringUtils.xattach = xattach;
    }
}
