/*
 * Names each server endpoint the SDK calls, each constant carrying the relative path that
 * XYHttpUtils appends to the base URL of a request. Several constants share one path, such as the
 * four that use the registration path. The constant handed back to the result callback, not the
 * path, therefore tells which step answered.
 */
package com.xy.common.xysdk.util;

public enum ApiEvent {
    EVENT_CHECK_LOGIN("/account/checkLogin"),//检测登录状态
    EVENT_LOGIN("/account/login"),//登录
    EVENT_CHECK_MOBILE("/account/checkMobile"),//检测手机号
    EVENT_MOB_LOGIN_GET_CODE("/account/mobLogin"),//登录获取验证码
    EVENT_MOB_LOGIN("/account/mobLogin"),//登录
    EVENT_MOB_REG_GET_CODE("/account/reg"),//注册获取验证码
    EVENT_GET_MOB_CODE("/account/getMobileCode"),//获取验证码
    EVENT_MOB_REG("/account/reg"),//注册
    EVENT_NEW_MOB_REG("/account/reg"),//新手机号注册

    EVENT_PWD_REG("/account/reg"),//账号+密码注册

    EVENT_GET_RANDOM_LOGIN("/account/getRandomLogin"),//随便玩玩 生成随机账号

    EVENT_FIND_PWD_GET_CODE("/account/findPassword"),//找回密码获取验证码
    EVENT_FIND_PWD_RESET("/account/findPassword"),//重置密码
    EVENT_GET_RESOURCE_ID("/inapi/gamePayInfo/"),//获取游戏和计费信息
    EVENT_GET_SDK_AD_IMG("/inapi/getSdkAdImg"),//获取登录图片大图
    EVENT_CHANGE_NICK("/account/changeNick"),//修改昵称
    EVENT_GET_ACCOUNT_INFO("/account/getAccountInfo"),//获取账户信息
    EVENT_CHANGE_PWD("/account/changePassword"),//修改密码
    EVENT_BOUND_MOBILE("/account/boundMobile"),//绑定手机
    EVENT_BOUND_MOBILE_GET_CODE("/account/boundMobile"), //绑定手机获取验证码
    EVENT_ALIPAY("/?action=alipaymobile"),//支付宝支付
    EVENT_WEIXING_PAY("/?action=swiftpassmg"),//微信支付
    EVENT_BIND_IDCARD("/account/bindIDcard"),//绑定用户实名信息
    EVENT_GET_UNAME_BY_EQUIP("/account/getUnameByEquip"),//据设备号获取设备号下随机账户
    EVENT_FLOAT_WINDOW("/account/useFloatWindow");

    /**
     * Starts with a slash and is joined to the base URL as is; for GET requests the parameters
     * follow it directly.
     */
    public final String path;

    private ApiEvent(String _path) {
        this.path = _path;
    }

}
