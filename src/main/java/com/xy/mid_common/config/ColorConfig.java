/*
 * These are static and mutable, so a change affects every screen drawn afterwards.
 */
package com.xy.mid_common.config;

/**
 * Colours of the mid-layer screens ("#RRGGBB").
 */
public class ColorConfig {

    public static String mainColor = "#FF8A00";
    public static String buttonColor = "#FFFFFF";
}
