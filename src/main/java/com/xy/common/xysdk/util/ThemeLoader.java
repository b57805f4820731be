/*
 * Reads a theme's JSON from assets and copies each value into the public static XYTheme field of
 * the same name, by reflection. On success it records the theme name and image folder in
 * ChannelConfig2. apply returns false only when the file cannot be read or parsed, and loadTheme
 * then falls back to the default. A key with no matching field, or a value of the wrong type, is
 * skipped on its own. So a theme may set only some fields, and the rest keep their current values.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XYTheme;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Iterator;

/**
 * Loads a theme from assets/themes/&lt;name&gt;.json into XYTheme (each key names an XYTheme field)
 * and points ChannelConfig2 at the theme's image folder assets/themes/&lt;name&gt;/.
 * A blank name, or a theme that is not shipped, loads the default theme.
 */
public class ThemeLoader {

    public static final String DEFAULT_THEME = "xy3default";
    /** Asset folder holding the theme files and one image folder per theme. */
    public static final String THEME_DIR = "themes/";

    public static void loadTheme(Context context, String name) {
        // The || short-circuits, so a blank name goes straight to the default without a failed
        // read.
        if (TextUtils.isEmpty(name) || !apply(context, name)) {
            apply(context, DEFAULT_THEME);
        }
    }

    private static boolean apply(Context context, String name) {
        JSONObject json;
        try {
            InputStream in = context.getAssets().open(THEME_DIR + name + ".json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8 before parsing.
            json = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            LogUtils.d("theme " + name + " not loaded: " + e);
            return false;
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                Field field = XYTheme.class.getField(key);
                // Fields are set with a null target, so only static fields take values. getInt
                // also accepts numeric strings. Every non-int field is set from getString, so a
                // field of another type fails and is skipped.
                if (field.getType() == int.class) {
                    field.setInt(null, json.getInt(key));
                } else {
                    field.set(null, json.getString(key));
                }
            } catch (Exception e) {
                LogUtils.d("theme " + name + ": skipped " + key + " (" + e + ")");
            }
        }
        // Set only after the file was parsed, so a failed theme leaves the previous name and path
        // in place.
        ChannelConfig2.channelName = name;
        ChannelConfig2.themePath = name + "/";
        LogUtils.d("theme loaded: " + name);
        return true;
    }
}
