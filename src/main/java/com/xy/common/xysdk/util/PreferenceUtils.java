/*
 * Typed getters and setters over string keys in the single SharedPreferencesUtil file. Each pair
 * must use the same key and value class, because the getter picks its read by the default's type
 * and casts the result. Strings are stored without nulls, so string getters return "" for both
 * unset and cleared values. The device getters work out a value on the first call and save it
 * under their key, so later calls never ask the system again.
 */
package com.xy.common.xysdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.data.XYAccount;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/** The SDK's saved user, agreement, permission and device values, kept through SharedPreferencesUtil. */
public class PreferenceUtils {

    private static String getString(Context context, String key) {
        // The "" default makes getParam read a String. A non-String value under the key makes
        // SharedPreferences throw ClassCastException.
        return (String) SharedPreferencesUtil.getParam(context, key, "");
    }

    private static void putString(Context context, String key, String value) {
        // null is written as "", since setParam needs a non-null value to find its type.
        SharedPreferencesUtil.setParam(context, key, value == null ? "" : value);
    }

    // ---- logged-in user ----

    public static void setUid(Context context, String uid) {
        putString(context, "uid", uid);
    }

    public static String getUid(Context context) {
        return getString(context, "uid");
    }

    public static void setUserName(Context context, String userName) {
        putString(context, "userName", userName);
    }

    public static void setUserImgUrl(Context context, String userImgUrl) {
        putString(context, "userImgUrl", userImgUrl);
    }

    public static void setUserSex(Context context, String userSex) {
        putString(context, "userSex", userSex);
    }

    public static void setUserLoginTime(Context context, String loginTime) {
        putString(context, "userLoginTime", loginTime);
    }

    public static void setToken(Context context, String token) {
        putString(context, "token", token);
    }

    public static void setUserLogout(Context context, boolean logout) {
        // Stored as a Boolean, so any reader of "userLogout" must pass a Boolean default.
        SharedPreferencesUtil.setParam(context, "userLogout", logout);
    }

    public static void setLoding(Context context, Boolean loading) {
        // A null Boolean makes setParam throw, since it cannot read a class from null.
        SharedPreferencesUtil.setParam(context, "isLoading", loading);
    }

    public static void setGuestLoding(Context context, Boolean loading) {
        SharedPreferencesUtil.setParam(context, "isGuestLoading", loading);
    }

    /** 1 when the guest account is registered, 0 when not. */
    public static void setLoginConfig(Context context, int register) {
        // Stored as an int, so a reader needs an Integer default.
        SharedPreferencesUtil.setParam(context, "loginConfig", register);
    }

    // ---- saved accounts ----

    public static void setLastAccountLogin(Context context, String account) {
        putString(context, "lastAccount", account);
    }

    public static String getLastAccountLogin(Context context) {
        return getString(context, "lastAccount");
    }

    public static void setLastAccountPwd(Context context, String password) {
        putString(context, "lastAccountPwd", password);
    }

    public static String getLastAccountPwd(Context context) {
        return getString(context, "lastAccountPwd");
    }

    /** The account list as JSON [{account, password}]; never null. */
    public static ArrayList<XYAccount> getAccountList(Context context) {
        String json = getString(context, "accountList");
        // Missing or "" data gives a new empty list before Gson is called.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        ArrayList<XYAccount> list = new Gson().fromJson(json, new TypeToken<ArrayList<XYAccount>>() {
        }.getType());
        // Gson returns null for the JSON text "null", and that also becomes an empty list.
        return list == null ? new ArrayList<XYAccount>() : list;
    }

    public static void setAccountList(Context context, ArrayList<XYAccount> accounts) {
        // A null list is saved as "[]", so a later read gives an empty list.
        putString(context, "accountList", new Gson().toJson(accounts == null ? new ArrayList<XYAccount>() : accounts));
    }

    // ---- agreement and permissions ----

    /** 1 once the user accepted the user agreement, 0 before or after refusing. */
    public static int getUserAgreem(Context context) {
        // The Integer default means the value must have been saved as an int, as setUserAgreem
        // does.
        return (Integer) SharedPreferencesUtil.getParam(context, "userAgreem", 0);
    }

    public static void setUserAgreem(Context context, boolean agreed) {
        SharedPreferencesUtil.setParam(context, "userAgreem", agreed ? 1 : 0);
    }

    public static String getAgreementVersion(Context context) {
        return getString(context, "agreementVersion");
    }

    public static void setAgreementVersion(Context context, String version) {
        putString(context, "agreementVersion", version);
    }

    /** Whether the user agreed to the permissions XYPermissionActivity explains. */
    public static boolean getXYPermission(Context context) {
        return (Boolean) SharedPreferencesUtil.getParam(context, "xyPermission", false);
    }

    public static void setXYPermission(Context context, boolean agreed) {
        SharedPreferencesUtil.setParam(context, "xyPermission", agreed);
    }

    /** Epoch minutes of the last phone-state permission request; 0 when never saved. */
    public static long getPermissionsTime(Context context) {
        // Read as an Integer and widened to long. setPermissionsTime stores an int, so callers
        // pass epoch minutes, such as currentTimeMillis() / 60000, which fit in an int.
        return (Integer) SharedPreferencesUtil.getParam(context, "permissionsTime", 0);
    }

    public static void setPermissionsTime(Context context, int minutes) {
        SharedPreferencesUtil.setParam(context, "permissionsTime", minutes);
    }

    /** Epoch minutes of the last storage permission refusal; 0 when never saved. */
    public static long getPermissionsWriteTime(Context context) {
        // Read with a Long default to match the long that setPermissionsWriteTime stores. The two
        // permission times use different value classes, so one reader cannot serve both.
        return (Long) SharedPreferencesUtil.getParam(context, "permissionsWriteTime", 0L);
    }

    public static void setPermissionsWriteTime(Context context) {
        // Milliseconds / 1000 / 60 truncates to whole minutes: 150000 ms gives 2.
        SharedPreferencesUtil.setParam(context, "permissionsWriteTime", System.currentTimeMillis() / 1000 / 60);
    }

    // ---- device ----

    /**
     * The saved device id. The first call reads the IMEI where the phone-state permission allows
     * it (Android 9 and below), otherwise the ANDROID_ID, and saves it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String imei = getString(context, "imei");
        // A saved id is returned without asking the system, so later permission changes never
        // alter it.
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            imei = null;
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Only a non-empty id is saved, so a device with neither id tries again on every call and
        // returns "".
        if (!TextUtils.isEmpty(imei)) {
            putString(context, "imei", imei);
        }
        return imei == null ? "" : imei;
    }

    /** The Wi-Fi MAC (wlan0) as aa:bb:cc:dd:ee:ff, saved once found; "" when the system hides it. */
    public static String getMacAddr(Context context) {
        String mac = getString(context, "macaddr");
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] bytes = nif.getHardwareAddress();
                // Only wlan0 counts. Interfaces with no hardware address, such as loopback, are
                // skipped.
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || bytes == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    // %02x formats a Byte as unsigned, so (byte)0xAB gives "ab:" and 0x02 gives
                    // "02:".
                    sb.append(String.format("%02x:", b));
                }
                // An empty address array saves nothing and moves on to the next interface.
                if (sb.length() > 0) {
                    // Drops the trailing colon, so "02:1a:" becomes "02:1a".
                    mac = sb.substring(0, sb.length() - 1);
                    putString(context, "macaddr", mac);
                    return mac;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // ---- daily sdkConfig report ----

    public static long getLastTimeOfSDKConfig(Context context) {
        // Read with a Long default, so the stored value must be the long that
        // setLastTimeOfSDKConfig writes. 0 means nothing has been saved.
        return (Long) SharedPreferencesUtil.getParam(context, "lastTimeOfSDKConfig", 0L);
    }

    public static void setLastTimeOfSDKConfig(Context context, long time) {
        SharedPreferencesUtil.setParam(context, "lastTimeOfSDKConfig", time);
    }
}
