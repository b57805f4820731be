/*
 * All fields are static and mutable with no lock, so a change applies everywhere but reaches only
 * views built or styled after it; views that already exist keep the old sizes and colours.
 */
package com.xy.common.xysdk.data;

/**
 * The current UI theme: sizes in dp (text sizes in sp) and colours as "#RRGGBB" / "#AARRGGBB"
 * strings. ThemeLoader overwrites the fields from assets/themes/&lt;name&gt;.json (key = field name).
 * Until then they hold the values of the built-in "xy3default" theme, so dialogs shown before the
 * server settings arrive (e.g. the offline dialog) are still styled.
 */
public class XYTheme {

    // Sizes of the screens and dialogs, in dp.
    public static int UIWidth = 340;
    /**
     * Field names are the theme file keys, so renaming a field stops its value from being loaded,
     * with no error.
     */
    public static int UIHeight = 290;
    public static int UIRadius = 8;
    public static int titleHeight = 44;
    public static int bigdialogbackgroundColorWidth = 350;
    public static int bigdialogbackgroundColorHeight = 300;
    public static int littledialogbackgroundColorWidth = 330;
    public static int littledialogbackgroundColorHeight = 230;
    public static int dialogWidth = 320;
    public static int dialogHeight = 220;
    public static int systemWidth = 300;
    public static int systemHeight = 200;
    public static int buttonWidth = 260;
    public static int buttonHeight = 40;
    public static int buttonRadius = 20;
    public static int floatRadioMoreThan4 = 25;
    public static int floatRadioLessThan4 = 20;

    // Text sizes, in sp.
    public static int buttonSize = 15;
    public static int loginTipSize = 17;
    public static int accountSize = 14;
    public static int giftSize = 12;

    // Colours.
    public static String transparent = "#00000000";
    public static String backgroundColor = "#FFFFFF";
    public static String mainColor = "#FF7A1A";
    public static String buttonColor = "#FFFFFF";
    public static String thematicAuxiliaryColor = "#8C8C8C";
    public static String primaryColor = "#333333";
    public static String secondaryColor = "#666666";
    public static String supportColor = "#999999";
    public static String enterTextColor = "#333333";
    public static String highlightColor = "#3C8CE7";
    public static String theDividerColor = "#E5E5E5";
    public static String selectorbackgroundColor = "#F2F2F2";
    public static String lowLevelColor = "#E5484D";
    public static String middleLevelColor = "#F5A623";
    public static String highLevelColor = "#2EAD5A";
    /**
     * Eight-digit colours carry alpha first: transparent is fully clear, while floatBacKColor and
     * tipDialogColor are black with partial alpha.
     */
    public static String floatBacKColor = "#CC000000";
    public static String tipDialogColor = "#80000000";
}
