/*
 * Plain data holder for one grid entry: its icon by resource id and by theme asset name, its
 * title, and the tag that selects its action.
 */
package com.xy.common.xysdk;

/**
 * One entry of the user-centre grids (XYUserCenterActivity, XYUserCenterMoreActivity).
 */
public class FloatMenuItem {
    /** Drawable id of the icon. */
    public int iconResId;
    public String title;
    /** Action code: 1 account, 3 gift, 4 service, 5 app help, 6 home, 7 refresh, 8 real name, 11 agreement. */
    public int tag;
    /** Theme asset name of the icon, e.g. "xyyou3_usercenter_gift.png". */
    public String iconName;
}
