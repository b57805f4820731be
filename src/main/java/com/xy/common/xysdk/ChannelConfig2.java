/*
 * Holds the current skin as two static strings and resolves image file names against it.
 * themeAsset joins ThemeLoader.THEME_DIR, themePath and the file name into an asset path, and the
 * load methods read that path through ViewStyleUtils. Because the fields are static and read on
 * every call, a change to themePath affects all later loads; images already loaded keep their old
 * look.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.xy.common.xysdk.util.ThemeLoader;
import com.xy.common.xysdk.util.ViewStyleUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The channel skin in use and the loader of its images. ThemeLoader sets the name and folder;
 * theme images are read by file name from assets/themes/&lt;themePath&gt;, plain asset images from
 * the assets root.
 */
public class ChannelConfig2 {

    /** Name of the loaded theme, e.g. "xy3default"; a name containing "liuyan" selects that skin. */
    public static String channelName = ThemeLoader.DEFAULT_THEME;
    /** Folder of the theme's images under assets/themes/, with a trailing slash: "xy3default/". */
    public static String themePath = ThemeLoader.DEFAULT_THEME + "/";

    private static String themeAsset(String fileName) {
        // themePath must end in a slash, since nothing is inserted between it and the file name.
        return ThemeLoader.THEME_DIR + themePath + fileName;
    }

    /** The theme image as a Bitmap, or null when the theme has no such image. */
    public static Bitmap loadBitmap(Context context, String fileName) {
        return ViewStyleUtils.loadAssetBitmap(context, themeAsset(fileName));
    }

    /** The theme image as a Drawable, or null when the theme has no such image. */
    public static Drawable getDrawable(Context context, String fileName) {
        Bitmap bitmap = loadBitmap(context, fileName);
        // Built with the app's Resources so the drawable takes the screen's density.
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The asset path of the theme image, or null when the theme has none (optional images). */
    public static String findAsset(Context context, String fileName) {
        String path = themeAsset(fileName);
        // Opening and closing the stream is the existence test: AssetManager throws IOException
        // for a missing asset, which becomes null here.
        try {
            InputStream in = context.getAssets().open(path);
            in.close();
            return path;
        } catch (IOException e) {
            return null;
        }
    }

    /** An image from the assets root, whatever the theme. */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        return ViewStyleUtils.loadAssetBitmap(context, fileName);
    }
}
