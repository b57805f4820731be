package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.ui.AccountScreens.click;
import static com.xy.common.xysdk.ui.AccountScreens.game;
import static com.xy.common.xysdk.ui.AccountScreens.logIn;
import static com.xy.common.xysdk.ui.AccountScreens.phoneLogin;
import static com.xy.common.xysdk.ui.AccountScreens.started;
import static com.xy.common.xysdk.ui.AccountScreens.text;
import static com.xy.common.xysdk.ui.AccountScreens.type;
import static com.xy.common.xysdk.ui.AccountScreens.typeCode;
import static com.xy.common.xysdk.ui.AccountScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class XYIsBindPhoneActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** 帐号管理 of a logged-in user (with mobile as its phone, or none), with its status loaded. */
    private static ActivityController<XYAccountManagementActivity> accountManagement(String account, String mobile) throws Exception {
        BaseControlActivity game = game();
        server.addAccount(account, "pass1234").mobile = mobile;
        logIn(game, account, "pass1234");
        XYLoginCenter.instance().accountManagement(game);
        final ActivityController<XYAccountManagementActivity> manage = started(game, XYAccountManagementActivity.class);
        until("the account status", () -> text(manage.get(), "xyyou_tv_account_password").equals("修改密码"));
        return manage;
    }

    /** Taps the login-phone row; the account screen goes to the background under the phone screen. */
    private static XYIsBindPhoneActivity loginPhoneScreen(ActivityController<XYAccountManagementActivity> manage) {
        click(manage.get(), "xyyou_tv_account_loginphone");
        manage.pause().stop();
        return started(manage.get(), XYIsBindPhoneActivity.class).get();
    }

    /** Waits for the code sent to mobile and types it. */
    private static void enterCode(XYIsBindPhoneActivity screen, String mobile) throws Exception {
        until("the SMS to " + mobile, () -> server.smsCode(mobile) != null && text(screen, "xyyou_bt_send_code").endsWith("秒后重发"));
        typeCode(screen, "xyyou_verificationcodeview", server.smsCode(mobile));
    }

    /** From a bound login phone: 立即换绑, the old phone's code, then the new number (the screen asks for its code). */
    private static void startRebind(XYIsBindPhoneActivity screen, String oldPhone, String newPhone) throws Exception {
        assertEquals("换绑登录手机", text(screen, "xyyou_tv_title"));
        click(screen, "xyyou_bt_inbind_phone");
        enterCode(screen, oldPhone);
        until("the new-number step", () -> text(screen, "xyyou_tv_title").equals("绑定新登录手机"));
        type(screen, "xyyou_edit_input_mobile", newPhone);
        click(screen, "xyyou_bt_input_mobile");
    }

    @Test
    public void aUserBindsAPhoneThenRebindsToAnotherAndLogsInWithTheNewNumber() throws Exception {
        ActivityController<XYAccountManagementActivity> manage = accountManagement("bind01", null);
        assertEquals("登录手机：未绑定", text(manage.get(), "xyyou_tv_account_loginphone"));

        final XYIsBindPhoneActivity bind = loginPhoneScreen(manage);
        assertEquals("绑定登录手机", text(bind, "xyyou_tv_title"));
        type(bind, "xyyou_edit_input_mobile", "13700000001");
        click(bind, "xyyou_bt_input_mobile");
        enterCode(bind, "13700000001");
        until("the bind", () -> bind.isFinishing());
        assertEquals("13700000001", server.account("bind01").mobile);

        manage.restart().start().resume();
        until("the new status", () -> text(manage.get(), "xyyou_tv_account_loginphone").equals("登录手机：137****0001"));
        final XYIsBindPhoneActivity rebind = loginPhoneScreen(manage);
        startRebind(rebind, "13700000001", "13700000002");
        enterCode(rebind, "13700000002");
        until("the rebind", () -> rebind.isFinishing());
        assertEquals("13700000002", server.account("bind01").mobile);

        String uid = server.account("bind01").uid;
        assertEquals(uid, phoneLogin(game(), server, "13700000002").id);
        assertNotEquals(uid, phoneLogin(game(), server, "13700000001").id);
    }

    @Test
    public void backFromTheNewNumbersCodeGoesBackToTheOldPhone() throws Exception {
        ActivityController<XYAccountManagementActivity> manage = accountManagement("bind02", "13700000011");
        assertEquals("登录手机：137****0011", text(manage.get(), "xyyou_tv_account_loginphone"));
        final XYIsBindPhoneActivity rebind = loginPhoneScreen(manage);
        startRebind(rebind, "13700000011", "13700000012");
        until("the new number's code step", () -> server.smsCode("13700000012") != null && text(rebind, "xyyou_tv_title").equals("输入短信验证码"));

        // Back twice: the old phone's code step again; its resend goes to the old phone.
        rebind.onBackPressed();
        rebind.onBackPressed();
        assertEquals("137****0011", text(rebind, "xyyou_tv_code_phone"));
        assertNull(server.smsCode("13700000011"));
        click(rebind, "xyyou_bt_send_code");
        until("the SMS to the old phone", () -> server.smsCode("13700000011") != null);
    }
}
