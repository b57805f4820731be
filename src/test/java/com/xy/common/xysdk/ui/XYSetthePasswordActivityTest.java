/*
 * Tests changing and setting the account password from the floating ball's 帐号管理 screen. An account
 * user proves the old password and a phone user proves an SMS code; each then sets a new password,
 * accepts the relogin prompt and is logged out. The helpers follow that path in order:
 * accountManagement, then passwordScreen, then typeCode for the code, and reloginNow after saving.
 * Each test ends by logging in with the new password.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.text;
import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.xy.AppDriver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class XYSetthePasswordActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The floating ball's menu, then its account item: 帐号管理 opens over the game. */
    static XYAccountManagementActivity accountManagement(AppDriver driver) {
        GridView menu = view(FloatBallTest.openMenu(driver), "xy_gridView");
        // Item 0 of the ball's grid is the account item; performItemClick needs the child view,
        // its position and its id.
        menu.performItemClick(menu.getChildAt(0), 0, menu.getItemIdAtPosition(0));
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYAccountManagementActivity));
        return (XYAccountManagementActivity) driver.top();
    }

    /** Types the code digit by digit into the screen's code boxes; the last digit submits it, as on a phone. */
    static void typeCode(AppDriver driver, android.app.Activity screen, String code) {
        ViewGroup boxes = view(screen, "xyyou_verificationcodeview");
        // One digit goes into each child box, in order, so a code longer than the number of boxes
        // would reach a box that does not exist.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        driver.runUntil(0, () -> true);
    }

    /** The password row of 帐号管理 (once the account status is in), which opens the password screen. */
    private static XYSetthePasswordActivity passwordScreen(AppDriver driver, XYAccountManagementActivity manage) {
        driver.click(manage, "xyyou_tv_account_password");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYSetthePasswordActivity));
        return (XYSetthePasswordActivity) driver.top();
    }

    /** "是否立即重新登录？" after the new password is saved; 好的 logs the user out. */
    private static void reloginNow(AppDriver driver) {
        assertTrue(driver.runUntil(10000, () -> driver.shows("是否立即重新登录？")));
        driver.tap("好的");
        // Logging out shows as a Run_LoginOutCallBack message to Unity and as XYLoginCenter having
        // no user.
        assertTrue(driver.runUntil(5000, () -> !AppDriver.unity("Run_LoginOutCallBack").isEmpty()));
        assertNull(XYLoginCenter.getUser());
    }

    @Test
    public void aLoggedInUserChangesThePasswordWithTheOldOneAndTheOldOneIsThenRefused() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        server.addAccount("change01", "oldpass1");
        driver.login("change01", "oldpass1");

        // 帐号管理, then its password row, which reads 修改密码 once the account status is in.
        XYAccountManagementActivity manage = accountManagement(driver);
        // The row's text depends on the account status fetched after the screen opens: 修改密码 for
        // this account, and 设置密码 for the phone account in the other test.
        assertTrue(driver.runUntil(10000, () -> text(manage, "xyyou_tv_account_password").equals("修改密码")));
        XYSetthePasswordActivity screen = passwordScreen(driver, manage);

        driver.click(screen, "xyyou_rl_password_change_options_password");
        // Choosing the old-password option turns the screen into the 输入原密码 step; the same field
        // and confirm button serve both steps.
        assertEquals("输入原密码", text(screen, "xyyou_tv_title"));
        ((EditText) view(screen, "xyyou_edit_account_setnewpassword")).setText("oldpass1");
        driver.click(screen, "xyyou_bt_confirm");
        assertTrue(driver.runUntil(10000, () -> text(screen, "xyyou_tv_title").equals("请设置新密码")));
        ((EditText) view(screen, "xyyou_edit_account_setnewpassword")).setText("newpass22");
        driver.click(screen, "xyyou_bt_confirm");

        // "是否立即重新登录？" → 好的: the account screens close and the user is logged out.
        reloginNow(driver);
        // Both the management screen and the password screen close after the logout.
        assertTrue(driver.runUntil(5000, () -> manage.isFinishing() && screen.isFinishing()));

        // The game asks for the login again: the switcher opens, with the login screen filled in with the account on top.
        driver.sdkLogin();
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYLoginThemeActivity));
        XYLoginThemeActivity login = (XYLoginThemeActivity) driver.top();
        // The account switcher sits under the login screen.
        assertNotNull(driver.find(XYChangeAccountActivity.class));
        assertEquals("change01", text(login, "xy_et_account_login"));
        // The old password is refused and the new one logs in.
        int toasts = driver.toasts().size();
        ((EditText) view(login, "xy_et_password_login")).setText("oldpass1");
        driver.click(login, "xy_btn_action_login");
        assertTrue(driver.runUntil(10000, () -> driver.toasts().size() > toasts));
        assertEquals("账号或密码错误", driver.toasts().get(toasts));
        // The second login click comes right after the first, so the tap guard is passed first.
        driver.pastTapGuard();
        ((EditText) view(login, "xy_et_password_login")).setText("newpass22");
        // awaitLogin runs the click and returns the user the login produced; its id must be this
        // account's uid.
        assertEquals(server.account("change01").uid, driver.awaitLogin(() -> driver.click(login, "xy_btn_action_login")).id);
    }

    @Test
    public void aPhoneUserSetsAPasswordBySmsCodeAndThenLogsInWithIt() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        driver.loginByPhone(server, "13600000001");
        XYAccountManagementActivity manage = accountManagement(driver);
        // The phone number appears with its middle four digits as stars: 13600000001 shows as
        // 136****0001.
        assertTrue(driver.runUntil(10000, () -> text(manage, "xyyou_tv_account_loginphone").equals("登录手机：136****0001")));
        assertEquals("设置密码", text(manage, "xyyou_tv_account_password"));
        XYSetthePasswordActivity screen = passwordScreen(driver, manage);

        assertEquals("136****0001", text(screen, "xyyou_tv_inbind_phone"));
        // The code sent at the phone login is kept, so the wait below needs a newly sent code, not
        // that one.
        String firstCode = server.smsCode("13600000001");
        driver.click(screen, "xyyou_bt_inbind_phone");
        assertTrue(driver.runUntil(10000, () -> server.smsCode("13600000001") != null && !server.smsCode("13600000001").equals(firstCode)
                && text(screen, "xyyou_tv_title").equals("输入短信验证码")));
        // The last digit typed submits the code, so no confirm tap is needed.
        typeCode(driver, screen, server.smsCode("13600000001"));
        assertTrue(driver.runUntil(10000, () -> text(screen, "xyyou_tv_title").equals("请设置新密码")));
        ((EditText) view(screen, "xyyou_edit_account_setnewpassword")).setText("newpass33");
        driver.click(screen, "xyyou_bt_confirm");
        reloginNow(driver);

        // The phone number serves as the account name when logging in with the password.
        assertEquals(server.account("13600000001").uid, driver.login("13600000001", "newpass33").id);
    }
}
