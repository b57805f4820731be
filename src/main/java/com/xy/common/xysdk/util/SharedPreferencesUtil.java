/*
 * Stores and reads values of five boxed types in one private preferences file. Both methods
 * dispatch on the simple class name of the value or the default.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /** 根据key值获取相应的值 存储数据和访问方式只限String、Boolean、Float、Long和Integer */
    public static Object getParam(Context context, String key,
                                  Object defaultObject) {
        // The branch is picked from the runtime class of defaultObject, so a null default throws
        // NullPointerException. Any type other than these five returns null.
        String type = defaultObject.getClass().getSimpleName();
        // setParam writes to the same "share_date" file, so the two names must stay equal.
        SharedPreferences sp = context.getSharedPreferences(
                "share_date", Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            // The key must hold the same type as the default. Otherwise SharedPreferences throws
            // ClassCastException, for example when an int key is read with a Long default.
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            // The cast unboxes the default. The result comes back boxed as Object, so callers cast
            // it back to the matching class.
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;

    }

    /** 以key-value的形式保存数据 */
    public static void setParam(Context context, String key, Object object) {
        // A null object throws here. A type outside the five listed puts nothing, but commit still
        // runs.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(
                "share_date", Context.MODE_PRIVATE);
        // All puts go into one editor, and commit applies them together.
        SharedPreferences.Editor editor = sp.edit();

        if ("String".equals(type)) {
            // Types are matched by simple name only and never converted between, so an Integer
            // saved here can only be read back with an Integer default, not a Long one.
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        // commit() writes synchronously and blocks the caller until the value is stored.
        editor.commit();
    }

}
