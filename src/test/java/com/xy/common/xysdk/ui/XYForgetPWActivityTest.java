/*
 * Walks the forgot-password screen against the local server. The account is typed, the server
 * sends an SMS code to the account's phone, the code is typed, and a new password is set, after
 * which the SDK logs in by itself. enterAccount() reaches the screen from the login screen and
 * submits the account. askCode() adds the wait for the resend countdown, which shows the code was
 * sent. A test that expects no code calls enterAccount() alone, since askCode() would wait in vain
 * for an account without a phone.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.text;
import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xy.AppDriver;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.widget.LocalAccountStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class XYForgetPWActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The game asks for the login; the login screen's "忘记密码" opens the screen, where the account is entered (steps 1 and 2). */
    private static XYForgetPWActivity enterAccount(AppDriver driver, String account) {
        XYLoginThemeActivity login = driver.openLogin();
        // The forgot-password link is tapped only once it shows; if the login screen opened
        // without it, xy_ll_btnaccount_login brings it up first.
        if (!view(login, "xy_tv_forgetpw_login").isShown()) {
            driver.click(login, "xy_ll_btnaccount_login");
        }
        driver.click(login, "xy_tv_forgetpw_login");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYForgetPWActivity));
        XYForgetPWActivity screen = (XYForgetPWActivity) driver.top();
        // xy_btn_zizhu_forgetpw leads to the step that asks for the account.
        driver.click(screen, "xy_btn_zizhu_forgetpw");
        ((EditText) view(screen, "xy_et_account_forgetpw")).setText(account);
        driver.click(screen, "xy_btn_action_forgetpw");
        return screen;
    }

    private static XYForgetPWActivity askCode(AppDriver driver, String account) {
        XYForgetPWActivity screen = enterAccount(driver, account);
        // The send button's text ending in 秒后重发 means the countdown started, so a code was sent.
        assertTrue(driver.runUntil(10000, () -> text(screen, "xy_tv_send_forgetpw").endsWith("秒后重发")));
        return screen;
    }

    /** Types the code digit by digit; the last digit submits it, as on a phone. */
    private static void typeCode(AppDriver driver, XYForgetPWActivity screen, String code) {
        ViewGroup boxes = view(screen, "xy_cv_code_forgetpw");
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        // A zero budget with a condition that already holds; the result is ignored.
        driver.runUntil(0, () -> true);
    }

    @Test
    public void resetsThePasswordBySmsCodeAndLogsInWithTheNewOne() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        // The phone is set on the server's record, so the code goes to 13900000001.
        server.addAccount("forget01", "oldpass1").mobile = "13900000001";

        XYForgetPWActivity screen = askCode(driver, "forget01");
        // Masked as the first three and last four digits: 13900000001 shows as 139****0001.
        assertEquals("139****0001", text(screen, "xy_tv_phone_forgetpw"));
        typeCode(driver, screen, server.smsCode("13900000001"));
        // The password section appears only after the server accepts the code.
        assertTrue(driver.runUntil(10000, () -> view(screen, "xy_ll_password_forgetpw").getVisibility() == View.VISIBLE));
        ((EditText) view(screen, "xy_et_password_login")).setText("newpass22");

        // Step 5 logs in by itself with the new password and hands the user to the game.
        XYUserInfo user = driver.awaitLogin(() -> driver.click(screen, "xy_btn_action_forgetpw"));
        assertEquals(View.VISIBLE, view(screen, "xy_rl_succ_forgetpw").getVisibility());
        assertEquals("forget01", user.account);
        assertEquals(server.account("forget01").uid, user.id);
        assertTrue(screen.isFinishing());
        // get(0) is the record this login saved, holding the new password.
        LoginRecord saved = new LocalAccountStore(screen).getAccounts().get(0);
        assertEquals("newpass22", saved.getPassword());
        // The old password is no longer the account's.
        assertEquals("newpass22", server.account("forget01").password);
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        server.addAccount("forget02", "oldpass1").mobile = "13900000002";
        XYForgetPWActivity screen = askCode(driver, "forget02");
        // The toasts so far; the first toast after them must be the server's refusal.
        int toasts = driver.toasts().size();

        typeCode(driver, screen, "000000");
        assertTrue(driver.runUntil(10000, () -> driver.toasts().size() > toasts));
        assertEquals("验证码错误", driver.toasts().get(toasts));
        // The code section stays visible and the password section stays hidden.
        assertEquals(View.VISIBLE, view(screen, "xy_rl_verify_forgetpw").getVisibility());
        assertEquals(View.GONE, view(screen, "xy_ll_password_forgetpw").getVisibility());
    }

    @Test
    public void anAccountWithoutAPhoneIsToldSoAndGetsNoCodeInput() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        // No mobile is set, so the server has no phone for this account.
        server.addAccount("forget03", "oldpass1");
        XYForgetPWActivity screen = enterAccount(driver, "forget03");
        assertTrue(driver.runUntil(10000, () -> view(screen, "xy_rl_verify_forgetpw").getVisibility() == View.VISIBLE));
        assertEquals("该账号未绑定手机", text(screen, "xy_tv_status_forgetpw"));
        // The phone line shows the bind-phone tip, looked up by resource name, in place of a
        // masked number.
        assertEquals(screen.getString(ResourceHelper.getResourceId(screen, "string", "xyyou2_bindPhone_tip")), text(screen, "xy_tv_phone_forgetpw"));
        assertEquals(View.GONE, view(screen, "xy_cv_code_forgetpw").getVisibility());
        assertEquals(View.GONE, view(screen, "xy_btn_action_forgetpw").getVisibility());
    }
}
