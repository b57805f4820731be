/*
 * Holds per-channel third-party keys and notice settings that Gson fills from JSON, one String
 * field per key of the same name. Most id, key and app-name fields have a paired is… method that
 * reports whether the value is present, so callers can branch on presence without their own null
 * checks. All of these methods apply one test: the value must be non-null and non-empty.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class XY2Config {

    /**
     * wxappid, wxsecret, qqappid, the mi and meizu pairs, noticetitle, notice, pushpid and playurl
     * have no is… check, so callers must test them for null or empty themselves.
     */
    @SerializedName("wxappid")
    public String wxappid;

    @SerializedName("wxsecret")
    public String wxsecret;
    @SerializedName("qqappid")
    public String qqappid;

    @SerializedName("baiduappid")
    public String baiduappid;

    @SerializedName("baiduappname")
    public String baiduappname;

    @SerializedName("baidusosoappid")
    public String baidusosoappid;

    @SerializedName("baidusosoappname")
    public String baidusosoappname;
    @SerializedName("ucappid")
    public String ucappid;

    @SerializedName("ucappname")
    public String ucappname;
    @SerializedName("vivoappid")
    public String vivoappid;

    @SerializedName("vivoappkey")
    public String vivoappkey;

    @SerializedName("miappid")
    public String miappid;

    @SerializedName("miappkey")
    public String miappkey;

    @SerializedName("meizuappid")
    public String meizuappid;

    @SerializedName("meizuappkey")
    public String meizuappkey;

    @SerializedName("dingxiangappid")
    public String dingxiangappid;
    @SerializedName("oppoappid")
    public String oppoappid;

    @SerializedName("oppoappkey")
    public String oppoappkey;

    @SerializedName("tyappid")
    public String tyappid;

    @SerializedName("tyappkey")
    public String tyappkey;

    @SerializedName("gdtappid")
    public String gdtappid;

    @SerializedName("gdtappname")
    public String gdtappname;
    @SerializedName("tappid")
    public String tappid;

    @SerializedName("tappname")
    public String tappname;

    @SerializedName("xingeappid")
    public String xingeappid;

    @SerializedName("xingeappkey")
    public String xingeappkey;

    @SerializedName("kappid")
    public String kappid;

    @SerializedName("kappname")
    public String kappname;

    @SerializedName("noticetitle")
    public String noticetitle;

    @SerializedName("notice")
    public String notice;

    @SerializedName("pushpid")
    public String pushpid;

    @SerializedName("playurl")
    public String playurl;

    /**
     * TextUtils.equals is true when both arguments are null or both strings match, so the first
     * test rejects "" and the second rejects null. Traces: null gives false, "" gives false, "123"
     * gives true; a value of only spaces such as " " counts as present because nothing trims it.
     */
    public boolean isBaiduAppid() {
        return !(TextUtils.equals(baiduappid, "")) && !(TextUtils.equals(baiduappid, null));
    }

    /**
     * Same non-null, non-empty test as isBaiduAppid, applied to baiduappname; every is… method
     * below repeats it on its own field only.
     */
    public boolean isBaiduAppname() {
        return !(TextUtils.equals(baiduappname, "")) && !(TextUtils.equals(baiduappname, null));
    }
    public boolean isBaidusosoAppid() {
        return !(TextUtils.equals(baidusosoappid, "")) && !(TextUtils.equals(baidusosoappid, null));
    }

    public boolean isBaidusosoAppname() {
        return !(TextUtils.equals(baidusosoappname, "")) && !(TextUtils.equals(baidusosoappname, null));
    }

    public boolean isGDTAppid() {
        return !(TextUtils.equals(gdtappid, "")) && !(TextUtils.equals(gdtappid, null));
    }


    public boolean isGDTAppname() {
        return !(TextUtils.equals(gdtappname, "")) && !(TextUtils.equals(gdtappname, null));
    }

    public boolean isKappid() {
        return !(TextUtils.equals(kappid, "")) && !(TextUtils.equals(kappid, null));
    }


    public boolean isKappname() {
        return !(TextUtils.equals(kappname, "")) && !(TextUtils.equals(kappname, null));
    }
    /**
     * Id and key are checked separately; a caller that needs both oppoappid and oppoappkey must
     * require both methods to return true, and the same holds for the other id/key and id/name
     * pairs.
     */
    public boolean isOppoappid() {
        return !(TextUtils.equals(oppoappid, "")) && !(TextUtils.equals(oppoappid, null));
    }
    public boolean isOppoappkey() {
        return !(TextUtils.equals(oppoappkey, "")) && !(TextUtils.equals(oppoappkey, null));
    }
    public boolean isTYAppid() {
        return !(TextUtils.equals(tyappid, "")) && !(TextUtils.equals(tyappid, null));
    }
    public boolean isTYAppkey() {
        return !(TextUtils.equals(tyappkey, "")) && !(TextUtils.equals(tyappkey, null));
    }


    /**
     * isUCAppname is declared before isUCAppid, the reverse of the other pairs; each still tests
     * only its own field.
     */
    public boolean isUCAppname() {
        return !(TextUtils.equals(ucappname, "")) && !(TextUtils.equals(ucappname, null));
    }
    public boolean isUCAppid() {
        return !(TextUtils.equals(ucappid, "")) && !(TextUtils.equals(ucappid, null));
    }

    public boolean isVivoappkey() {
        return !(TextUtils.equals(vivoappkey, "")) && !(TextUtils.equals(vivoappkey, null));
    }
    public boolean isVivoappid() {
        return !(TextUtils.equals(vivoappid, "")) && !(TextUtils.equals(vivoappid, null));
    }

    public boolean isTappname() {
        return !(TextUtils.equals(tappname, "")) && !(TextUtils.equals(tappname, null));
    }
    public boolean isTappid() {
        return !(TextUtils.equals(tappid, "")) && !(TextUtils.equals(tappid, null));
    }
    public boolean isXingeappid() {
        return !(TextUtils.equals(xingeappid, "")) && !(TextUtils.equals(xingeappid, null));
    }
    public boolean isXingeappkey() {
        return !(TextUtils.equals(xingeappkey, "")) && !(TextUtils.equals(xingeappkey, null));
    }

    /**
     * Unlike its neighbours the name continues in lowercase after is, so search for
     * isdingxiangappid exactly when tracing its callers.
     */
    public boolean isdingxiangappid() {
            return !(TextUtils.equals(dingxiangappid, "")) && !(TextUtils.equals(dingxiangappid, null));
        }

}
