package com.xy.fusiontsjl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.xy.yg2.tap";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "妖怪正传2_taptap_officialOfficial";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.1.3";
    // Fields from build type: release
    public static final String cAppId = "";
    public static final String cAppKey = "";
    public static final String cAppSecret = "";
    public static final String cAppPublKey = "";
    public static final String appChannel = "xy";
    public static final String channelId = "xy";
    public static final String channelFlag = "xy";
    public static final String product_unit = "元";
    public static final String gameFlag = "ygzz2";
    public static final String payPackageName = "";
    public static final String merchantName = "";
    public static final String game_channel = "1001";
    public static final String gameId = "653";
    public static final boolean isInit = false;
    public static final boolean isFaInit = false;
    public static final boolean isXYPlat = true;
    public static final int exchangeRate = 10;
    public static final boolean isExit = true;
    public static final boolean fenbao = false;
    // Fields from product flavor: official
    public static final String FLAVOR_channel = "official";
    // Fields from product flavor: 妖怪正传2_taptap_official
    public static final String FLAVOR_app = "妖怪正传2_taptap_official";
}
