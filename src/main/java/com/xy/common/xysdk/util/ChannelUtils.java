/*
 * Reads a channel marker from the installed APK: it scans the zip entries for the first name that
 * starts with META-INF/xyychannel and splits that name on underscores. getChannel returns the
 * second piece and getChannelExtra the third. Both open and close the APK on every call, and both
 * yield an empty string when no usable entry is found.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {

    public static String getChannel(Context context) {
        return findMetaInfoChannel(context, "xyychannel");
    }

    // 用 META-INF 方式获取渠道包号
    private static String findMetaInfoChannel(Context context, String key) {
        ZipFile zipfile = null;
        String channel = "";
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String sourceDir = appInfo.sourceDir;
            String key_start = "META-INF/" + key;

            // The APK path comes from ApplicationInfo.sourceDir; an IOException while opening or
            // reading it is printed and leaves channel empty.
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // This is a prefix match only, so the first matching entry in zip order wins and
                // any text after the key is accepted.
                if (entryName.startsWith(key_start)) {
                    channel = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: entry META-INF/xyychannel_123_456 splits into [META-INF/xyychannel, 123, 456],
        // so this returns 123. Fewer than three pieces give an empty result, including the single
        // empty piece produced when nothing matched. Pieces beyond the third are ignored.
        String[] split = channel.split("_");
        if (split != null && split.length >= 3) {
            channel = split[1];
        } else {
            channel = "";
        }
        return channel;
    }

    public static String getChannelExtra(Context context) {
        return findMetaInfoChannelExtra(context, "xyychannel");
    }

    private static String findMetaInfoChannelExtra(Context context, String key) {
        ZipFile zipfile = null;
        String channel = "";
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String sourceDir = appInfo.sourceDir;
            String key_start = "META-INF/" + key;

            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(key_start)) {
                    channel = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String[] split = channel.split("_");
        if (split != null && split.length >= 3) {
            // Same parsing as findMetaInfoChannel, but this takes the third piece: for
            // META-INF/xyychannel_123_456 it gives 456.
            channel = split[2];
        } else {
            channel = "";
        }
        return channel;
    }

}
