/*
 * Static mutable fields shared across the process. The login and payment switches are strings
 * rather than booleans, and isInit and isFaInit start false.
 */
package com.xy.mid_common.config;

/**
 * Game settings filled in by the Application before the SDK starts.
 */
public class XyConfig {

    public static String gameId = "";
    public static String gameFlag = "";
    public static String payPackageName = "";
    /** "0" blocks login. */
    public static String is_login = "1";
    /** "0" blocks payment. */
    public static String is_pay = "1";
    public static boolean isInit = false;
    public static boolean isFaInit = false;
    /** Whether crash reporting is set up. */
    public static Boolean XYisbugly = Boolean.TRUE;
}
