/*
 * Scans the installed APK's zip entries for a marker name and returns the text after the prefix.
 * The id lives only in the entry's file name, not in its content.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the GDT (Tencent ads) channel id packed into the APK as an entry
 * META-INF/gdtchannel_<id>, the same way ChannelUtils reads the SDK channel.
 */
public class GdtChannelReader {

    private static final String PREFIX = "META-INF/gdtchannel_";

    /** The id, or "" when the APK carries none. */
    public static String getChannel(Context context) {
        // try-with-resources closes the zip on every return. An unreadable sourceDir is printed
        // and falls through to "".
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX)) {
                    // The first matching entry wins. META-INF/gdtchannel_123 gives "123", and an
                    // entry that is just the prefix gives "".
                    return name.substring(PREFIX.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
