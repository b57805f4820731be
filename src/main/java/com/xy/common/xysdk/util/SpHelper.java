/*
 * Thin wrappers over SharedPreferencesUtil with fixed keys and defaults: oaid defaults to an empty
 * string, isFirstSMInit to true, and any int key to 0. Each getter casts the stored value to the
 * type of the default it passes.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

public class SpHelper {

    public static String getOaid(Context context) {
        return (String) SharedPreferencesUtil.getParam(context, "oaid", "");
    }

    public static void setOaid(Context context, String oaid) {
        SharedPreferencesUtil.setParam(context, "oaid", oaid);
    }


    public static boolean isFirstSMInit(Context context) {
        return (boolean) SharedPreferencesUtil.getParam(context, "isFirstSMInit", true);
    }

    public static void setFirstSMInit(Context context, boolean firstInit) {
        SharedPreferencesUtil.setParam(context, "isFirstSMInit", firstInit);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferencesUtil.setParam(context, key, value);
    }

    public static int getInt(Context context, String key) {
        return (int) SharedPreferencesUtil.getParam(context, key, 0);
    }
}
