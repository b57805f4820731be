/*
 * Static mutable fields shared by the whole process. Every string starts empty and the flags start
 * false, so anything read before the Application fills them sees those defaults.
 */
package com.xy.mid_common.config;

/**
 * Channel settings filled in by the Application before the SDK starts.
 */
public class ChannelConfig {

    /** "xy" is the official build; other values name a third-party channel. */
    public static String appChannel = "";
    public static String cAppId = "";
    public static String cAppKey = "";
    public static String cAppSecret = "";
    public static String cAppPublKey = "";
    public static String xyChannelId = "";
    /** Unit of the player's currency, e.g. "元". */
    public static String productUnit = "";
    public static boolean isSubQdLevel = false;
    public static boolean huawei_fenbao = false;
    /** 0 landscape, 1 portrait. */
    public static int screenOrientation = 0;
}
