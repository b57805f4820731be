/*
 * Exercises the login-phone screen reached from account management. It binds a phone to an account
 * that has none, rebinds to another number after proving the old one, and steps back from the new
 * number's code to the old phone's. Each test logs in through the login screen, opens account
 * management through XYSetthePasswordActivityTest's helper and waits until its status rows are
 * loaded, then taps the login-phone row. SMS codes are read from the local server, and they are
 * typed with XYSetthePasswordActivityTest.typeCode.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.text;
import static com.xy.AppDriver.view;
import static com.xy.common.xysdk.ui.XYSetthePasswordActivityTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.xy.AppDriver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** 帐号管理 of a user (with mobile as its phone, or none) logged in on the login screen, with its status loaded. */
    private static XYAccountManagementActivity accountManagement(AppDriver driver, String account, String mobile) {
        // mobile may be null, which leaves the account without a phone.
        server.addAccount(account, "pass1234").mobile = mobile;
        driver.login(account, "pass1234");
        XYAccountManagementActivity manage = XYSetthePasswordActivityTest.accountManagement(driver);
        // The expected row keeps the first three and last four digits, so 13700000011 becomes
        // 137****0011, and null becomes 未绑定.
        String phone = "登录手机：" + (mobile == null ? "未绑定" : mobile.substring(0, 3) + "****" + mobile.substring(7));
        // Both rows must show their loaded values before the row is tapped, so the screen opened
        // later matches the account's state.
        assertTrue(driver.runUntil(10000, () -> text(manage, "xyyou_tv_account_password").equals("修改密码")
                && text(manage, "xyyou_tv_account_loginphone").equals(phone)));
        return manage;
    }

    /** Taps the login-phone row; the phone screen opens over the account screen. */
    private static XYIsBindPhoneActivity loginPhoneScreen(AppDriver driver, XYAccountManagementActivity manage) {
        driver.click(manage, "xyyou_tv_account_loginphone");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYIsBindPhoneActivity));
        return (XYIsBindPhoneActivity) driver.top();
    }

    /** Waits for the code sent to mobile and types it. */
    private static void enterCode(AppDriver driver, XYIsBindPhoneActivity screen, String mobile) {
        // Waits for both the server's code and the countdown, so the code typed is the one just
        // sent.
        assertTrue(driver.runUntil(10000, () -> server.smsCode(mobile) != null && text(screen, "xyyou_bt_send_code").endsWith("秒后重发")));
        typeCode(driver, screen, server.smsCode(mobile));
    }

    /** From a bound login phone: 立即换绑, the old phone's code, then the new number (the screen asks for its code). */
    private static void startRebind(AppDriver driver, XYIsBindPhoneActivity screen, String oldPhone, String newPhone) {
        assertEquals("换绑登录手机", text(screen, "xyyou_tv_title"));
        // Starts the rebind; the first code goes to the old phone.
        driver.click(screen, "xyyou_bt_inbind_phone");
        enterCode(driver, screen, oldPhone);
        // The new-number step shows only after the old phone's code is accepted.
        assertTrue(driver.runUntil(10000, () -> text(screen, "xyyou_tv_title").equals("绑定新登录手机")));
        ((EditText) view(screen, "xyyou_edit_input_mobile")).setText(newPhone);
        driver.click(screen, "xyyou_bt_input_mobile");
    }

    @Test
    public void aUserBindsAPhoneThenRebindsToAnotherAndLogsInWithTheNewNumber() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        XYAccountManagementActivity manage = accountManagement(driver, "bind01", null);

        XYIsBindPhoneActivity bind = loginPhoneScreen(driver, manage);
        assertEquals("绑定登录手机", text(bind, "xyyou_tv_title"));
        ((EditText) view(bind, "xyyou_edit_input_mobile")).setText("13700000001");
        driver.click(bind, "xyyou_bt_input_mobile");
        enterCode(driver, bind, "13700000001");
        // The screen finishes once the bind succeeds, and the server then holds the number.
        assertTrue(driver.runUntil(10000, bind::isFinishing));
        assertEquals("13700000001", server.account("bind01").mobile);

        // Back on 帐号管理, which reloads the status.
        assertTrue(driver.runUntil(10000, () -> driver.top() == manage && text(manage, "xyyou_tv_account_loginphone").equals("登录手机：137****0001")));
        XYIsBindPhoneActivity rebind = loginPhoneScreen(driver, manage);
        startRebind(driver, rebind, "13700000001", "13700000002");
        enterCode(driver, rebind, "13700000002");
        assertTrue(driver.runUntil(10000, rebind::isFinishing));
        assertEquals("13700000002", server.account("bind01").mobile);

        // Back in the game, which logs out: the new number logs in to the account; the old one is a new account now.
        driver.click(manage, "iv_query_back");
        assertTrue(driver.runUntil(5000, () -> driver.top() == driver.game));
        // Read before the phone logins, to compare which account each number reaches.
        String uid = server.account("bind01").uid;
        driver.game.SDKLogout();
        // The rebound number logs in to bind01's uid.
        assertEquals(uid, driver.loginByPhone(server, "13700000002").id);
        driver.game.SDKLogout();
        // The old number, now free, logs in to an account with another uid.
        assertNotEquals(uid, driver.loginByPhone(server, "13700000001").id);
    }

    @Test
    public void backFromTheNewNumbersCodeGoesBackToTheOldPhone() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        XYAccountManagementActivity manage = accountManagement(driver, "bind02", "13700000011");
        XYIsBindPhoneActivity rebind = loginPhoneScreen(driver, manage);
        startRebind(driver, rebind, "13700000011", "13700000012");
        // Waits for the new number's code and the code-entry title before going back.
        assertTrue(driver.runUntil(10000, () -> server.smsCode("13700000012") != null && text(rebind, "xyyou_tv_title").equals("输入短信验证码")));

        // Back twice: the old phone's code step again; its resend goes to the old phone.
        rebind.onBackPressed();
        rebind.onBackPressed();
        // Zero budget and the result is ignored, so the checks follow the back presses.
        driver.runUntil(0, () -> true);
        assertEquals("137****0011", text(rebind, "xyyou_tv_code_phone"));
        // No code for the old phone is on the server yet, so the one awaited below comes from the
        // resend.
        assertNull(server.smsCode("13700000011"));
        driver.click(rebind, "xyyou_bt_send_code");
        assertTrue(driver.runUntil(10000, () -> server.smsCode("13700000011") != null));
    }
}
