/*
 * Holds the server-sent SDK settings that Gson fills from JSON under the keys in the
 * @SerializedName annotations: notice and ad links, login, agreement and privacy pages,
 * floating-button and theme switches, payment display options and risk-control data. Every scalar
 * setting, switches included, arrives as a String, so readers compare text rather than booleans or
 * numbers. The three risk-control fields risk_control_ext, risk_control_select and
 * risk_control_app_ext are bound through RawStringJsonAdapter rather than Gson's default String
 * handling. The class and its PrivateBean entries implement Serializable, so a parsed instance can
 * go through Java serialization.
 */
package com.xy.common.xysdk.data;

import com.xy.common.xysdk.adapter.RawStringJsonAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class XY2Settings implements Serializable{
    /*
        newnoticeUrl	新版公告接口
        realname_auth_icon	实名注册图标
        adPic	广告图片
        adUrl	广告跳转地址
        guideUrl	关注公众号引导页面地址
        autologin	token登录接口是否开启
        XYTheme	主题
        ball_show	浮标显示
        notice_show	公告显示
        notice_content 公告显示内容
        notice_style 公告弹窗样式
        publicity_show	宣传位显示
        fcmurl	防沉迷地址
        agreementUrl	注册协议
        privacyUrl	隐私政策地址
        privacyUpdateUrl	隐私政策更新地址
        pay_smz 首次充值，是否加实名；
     */
    @SerializedName("notice_url")
    public String notice_url;

    @SerializedName("notice_style")
    public String notice_style;

    @SerializedName("newnoticeUrl")
    public String newnoticeUrl;
    @SerializedName("adPic")
    public String adPic;
    @SerializedName("adUrl")
    public String adUrl;
    @SerializedName("guideUrl")
    public String guideUrl;
    @SerializedName("autologin")
    public String autologin;
    /**
     * Inside this class a bare XYTheme in an expression means this String field, not the XYTheme
     * class in the same package, because Java prefers a variable over a type of the same name; use
     * the qualified class name to reach the theme class from here.
     */
    @SerializedName("XYTheme")
    public String XYTheme;
    @SerializedName("serviceUrl")
    public String serviceUrl;
    @SerializedName("ball_show")
    public String ball_show;

    @SerializedName("notice_show")
    public String notice_show;

    @SerializedName("notice_content")
    public String notice_content;

    /**
     * Both lists bind from JSON arrays of strings; when the key is absent Gson leaves them null,
     * not empty, so check for null before iterating.
     */
    @SerializedName("trigger")
    public List<String> trigger;
    @SerializedName("floatSwitchSet")
    public List<String> floatSwitchSet;
    //register and login setting
    @SerializedName("floatIconSet")
    public String floatIconSet;
    @SerializedName("logoIconSet")
    public String logoIconSet;
    @SerializedName("agreementSet")
    public String agreementSet;
    @SerializedName("sdk_reg_fk")
    public String sdk_reg_fk;

    @SerializedName("realname_auth_icon")
    public String realname_auth_icon;
    @SerializedName("realname_auth_close_icon")
    public String realname_auth_close_icon;
    @SerializedName("realname_auth_confirm_icon")
    public String realname_auth_confirm_icon;
    @SerializedName("realname_auth_input_icon")
    public String realname_auth_input_icon;
    @SerializedName("realname_auth_font_color")
    public String realname_auth_font_color;
    @SerializedName("realname_auth_content")
    public String realname_auth_content;


    /**
     * The field name public_show differs from its JSON key publicity_show, so search by the key as
     * well when tracing this value.
     */
    @SerializedName("publicity_show")
    public String public_show;
    //真人认证请求地址
    @SerializedName("fcmurl")
    public String fcmurl;
    //注册协议内容
    @SerializedName("agreementUrl")
    public String agreementUrl;
    //隐私政策
    @SerializedName("privacyUrl")
    public String privacyUrl;
    @SerializedName("typrivacyUrl")
    public String typrivacyUrl;

    @SerializedName("privacyUpdateUrl")
    public String privacyUpdateUrl;

    @SerializedName("vAppResetPwd")
    public String vAppResetPwd;
    @SerializedName("agreementVersion")
    public String agreementVersion;

    @SerializedName("pay_smz")
    public String pay_smz;

    @SerializedName("nonage_limit_login")
    public String nonage_limit_login;

    @SerializedName("nonage_limit_pay")
    public String nonage_limit_pay;

    @SerializedName("alipay_angle_mark")
    public String alipay_angle_mark;

    @SerializedName("alipay_guide_title")
    public String alipay_guide_title;

    @SerializedName("wechat_angle_mark")
    public String wechat_angle_mark;

    @SerializedName("wchat_guide_title")
    public String wchat_guide_title;

    @SerializedName("cashier_type")
    public String cashier_type;//0 返回原来服务器设置的支付顺序显示 1 返回微信支付在支付宝前显示

    @SerializedName("wchat_link")
    public String wchat_link;
    @SerializedName("wchat_more_link")
    public String wchat_more_link;


    @SerializedName("config_id")
    public String config_id;


    //风控字段集合
    @JsonAdapter(RawStringJsonAdapter.class)
    @SerializedName("risk_control_ext")
    public String risk_control_ext;

    //用户选择的第几位，以及选择的内容
    @JsonAdapter(RawStringJsonAdapter.class)
    @SerializedName("risk_control_select")
    public String risk_control_select;

    //接口下方用户提示
    @JsonAdapter(RawStringJsonAdapter.class)
    @SerializedName("risk_control_app_ext")
    public String risk_control_app_ext;

    //渠道 1-anyoo
    @SerializedName("risk_control_plat")
    public String risk_control_plat;

    //是否通过风控，1通过，0不通过
    @SerializedName("risk_control_status")
    public String risk_control_status;

    /**
     * Entry type of agreement_list; it is declared without static, so each instance is tied to an
     * enclosing XY2Settings, and the JSON key name fills the field title.
     */
    public   class PrivateBean implements Serializable {
        //协议名字
        @SerializedName("name")
        public String title;
        //协议地址
        @SerializedName("url")
        public String url;
    }
    //隐私协议列表
    @SerializedName("agreement_list")
    public List<PrivateBean> agreement_list;

    @SerializedName("pay_recommend_type")
    public String pay_recommend_type;

    @SerializedName("pay_type_show_sort")
    public String pay_type_show_sort;

    @SerializedName("game_age_notice")
    public String game_age_notice;

    @SerializedName("cancel_account_url")
    public String cancel_account_url;
}
