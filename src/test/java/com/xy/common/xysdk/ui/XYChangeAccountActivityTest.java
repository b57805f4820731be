/*
 * Drives the saved-account switcher through the test driver against a local server. A real login
 * saves accounts, and a logout followed by another SDK login opens the switcher. The tests then
 * read its list, delete an entry, log in from it and leave the game from it. switcher() and
 * logoutAndLogin() are the ways in, and logoutAndLogin() must follow a finished login because it
 * waits for one more logout callback. switcherWith() instead writes records straight into
 * LocalAccountStore before the game starts. rows() and saved() read the list's adapter and the
 * store, so the shown list and the stored accounts can be compared.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.text;
import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.xy.AppDriver;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.widget.LocalAccountStore;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import xy.server.LocalServer;
import xy.server.XyServer;

/** The saved-account switcher: the accounts logged in before, delete one, log in with another, other login. */
@RunWith(RobolectricTestRunner.class)
public class XYChangeAccountActivityTest {
    /**
     * Started once for the class and shared by every test, so account names carry a nanoTime
     * suffix to keep them apart on the one server.
     */
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Assigned by each test, so the helpers below work on that test's game.
     */
    private AppDriver driver;

    /** The game's SDKLogin: a new switcher opens. */
    private XYChangeAccountActivity switcher() {
        // Taken before sdkLogin so an older switcher still on the stack cannot satisfy the wait;
        // only a different instance on top counts.
        Activity before = driver.find(XYChangeAccountActivity.class);
        driver.sdkLogin();
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYChangeAccountActivity && driver.top() != before));
        return (XYChangeAccountActivity) driver.top();
    }

    /** After a logout the next login opens the switcher. */
    private XYChangeAccountActivity logoutAndLogin() {
        // The callback count before the logout; the wait below needs one more than this, so
        // earlier logouts in the same test are not mistaken for this one.
        int logouts = AppDriver.unity("Run_LoginOutCallBack").size();
        driver.game.SDKLogout();
        assertTrue(driver.runUntil(5000, () -> AppDriver.unity("Run_LoginOutCallBack").size() > logouts));
        // 3 s: also past the SDK's 2 s guard since the last SDKLogin.
        driver.runUntil(3000, () -> false);
        return switcher();
    }

    @Test
    public void listsBothSavedAccountsDeletesOneAndLogsInWithTheOther() throws Exception {
        XyServer.Account first = server.addAccount("first" + System.nanoTime() % 100000, "secret99");
        XyServer.Account second = server.addAccount("second" + System.nanoTime() % 100000, "secret99");
        driver = AppDriver.startGame(null);
        driver.login(first.account, "secret99");
        // "Other login" on the switcher: the login screen, where the second account logs in.
        XYChangeAccountActivity other = logoutAndLogin();
        driver.awaitLogin(() -> {
            driver.click(other, "xy_tv_other_changeAccount");
            assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYLoginThemeActivity));
            XYLoginThemeActivity login = (XYLoginThemeActivity) driver.top();
            driver.click(login, "xy_ll_btnaccount_login");
            AppDriver.<EditText>view(login, "xy_et_account_login").setText(second.account);
            AppDriver.<EditText>view(login, "xy_et_password_login").setText("secret99");
            driver.click(login, "xy_btn_action_login");
        });

        // Second login of the test, so the switcher now opens on second, the account that logged
        // in last.
        XYChangeAccountActivity switcher = logoutAndLogin();
        assertEquals(second.account, text(switcher, "xy_tv_account_changeAccount"));
        driver.click(switcher, "xy_rl_input_changeAccount");
        ListView list = view(switcher, "xy_lv_account_changeAccount");
        // Newest first: second logged in after first, so it heads the list.
        assertEquals(List.of(second.account, first.account), rows(list));
        assertFalse(view(switcher, "xy_btn_action_changeAccount").isShown());

        // The newest (selected) account is deleted, after the confirmation.
        view(list.getChildAt(0), "xy_iv_del_itemaccount").performClick();
        // The confirmation is the driver's current dialog, and its views are looked up from the
        // window's decor view.
        View confirm = AppDriver.dialog().getWindow().getDecorView();
        assertEquals("确定从列表中删除【" + second.account + "】账号及密码？", text(confirm, "xyyou_tv_content_dialog"));
        view(confirm, "xyyou_tv_cancel_dialog").performClick();
        // A condition that is never true, so this only lets 300 ms pass for the delete to land.
        driver.runUntil(300, () -> false);
        // After xyyou_tv_cancel_dialog is tapped, only first remains in the store, and the
        // switcher shows it as the chosen account.
        assertEquals(List.of(first.account), saved());
        assertEquals(first.account, text(switcher, "xy_tv_account_changeAccount"));
        // With one saved account left, xy_iv_blow_changeAccount is no longer shown.
        assertFalse(view(switcher, "xy_iv_blow_changeAccount").isShown());

        driver.click(switcher, "xy_rl_input_changeAccount");
        driver.awaitLogin(() -> driver.click(switcher, "xy_btn_action_changeAccount"));
        // Three success callbacks: first at start, second through other login, and first again
        // from the switcher.
        assertEquals(3, AppDriver.unity("Run_LoginSuccessCallBack").size());
        JSONObject msg = XYLoginThemeActivityTest.lastLogin();
        // uid and token must be the server values of first, the account picked from the list.
        assertEquals(first.uid, msg.getString("uid"));
        assertEquals(first.token, msg.getString("token"));
    }

    /** Accounts saved on this device by earlier logins, oldest first: the first login of this start offers them. */
    private XYChangeAccountActivity switcherWith(String... accounts) {
        LocalAccountStore store = new LocalAccountStore(RuntimeEnvironment.getApplication());
        for (int i = 0; i < accounts.length; i++) {
            // Times rise with i, so the last name passed is the newest record; acc6 gets
            // 1_700_000_000_005.
            store.save(new LoginRecord(accounts[i], "secret99", 1_700_000_000_000L + i, "", "", "0"));
        }
        driver = AppDriver.startGame(null);
        return switcher();
    }

    @Test
    public void listShowsTheFiveNewestAccounts() {
        XYChangeAccountActivity switcher = switcherWith("acc1", "acc2", "acc3", "acc4", "acc5", "acc6");
        driver.click(switcher, "xy_rl_input_changeAccount");

        // Six saved, five shown: acc1, the oldest, is left out, and the rest are newest first.
        assertEquals(List.of("acc6", "acc5", "acc4", "acc3", "acc2"), rows(view(switcher, "xy_lv_account_changeAccount")));
    }

    @Test
    public void backAsksToLeaveTheGame() {
        XYChangeAccountActivity switcher = switcherWith("acc1");
        // Two back presses come before the exit dialog is read; its xyyou_tv_cancel_dialog view is
        // tapped and the game activity must then be finishing.
        switcher.onBackPressed();
        switcher.onBackPressed();
        Dialog exit = AppDriver.dialog();
        view(exit.getWindow().getDecorView(), "xyyou_tv_cancel_dialog").performClick();

        assertTrue(driver.game.isFinishing());
    }

    /** The accounts the list offers (its rows, also those scrolled out of view). */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // getView with a null convertView builds each row afresh, so rows outside the visible area
        // are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), "xy_tv_account_itemaccount"));
        }
        return names;
    }

    private List<String> saved() {
        List<String> names = new ArrayList<>();
        // A new store on the app context, read in the order the store returns its records.
        for (LoginRecord r : new LocalAccountStore(driver.app).getAccounts()) {
            names.add(r.getAccount());
        }
        return names;
    }
}
