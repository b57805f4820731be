package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.widget.LocalAccountStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import xy.server.LocalServer;
import xy.server.XyServer;

/** The saved-account switcher: the accounts logged in before, delete one, log in with another, other login. */
@RunWith(RobolectricTestRunner.class)
public class XYChangeAccountActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private TestGame game;

    @After
    public void closeGame() {
        game.end();
    }

    /** After a logout the next login opens the switcher. */
    private XYChangeAccountActivity logoutAndLogin() {
        int logouts = TestGame.unity("Run_LoginOutCallBack").size();
        game.main.SDKLogout();
        game.until("Run_LoginOutCallBack", () -> TestGame.unity("Run_LoginOutCallBack").size() > logouts);
        game.pump(Duration.ofSeconds(3));
        game.login();
        return game.await(XYChangeAccountActivity.class);
    }

    private void logins(int n) {
        game.until(n + " logins", () -> TestGame.unity("Run_LoginSuccessCallBack").size() >= n);
    }

    @Test
    public void listsBothSavedAccountsDeletesOneAndLogsInWithTheOther() throws Exception {
        XyServer.Account first = server.addAccount("first" + System.nanoTime() % 100000, "secret99");
        XyServer.Account second = server.addAccount("second" + System.nanoTime() % 100000, "secret99");
        game = TestGame.start();
        XYLoginThemeActivityTest.submit(game, XYLoginThemeActivityTest.accountStep(game), first.account, "secret99");
        logins(1);
        // "Other login" on the switcher: the login screen, where the second account logs in.
        game.click(logoutAndLogin(), "xy_tv_other_changeAccount");
        XYLoginThemeActivity login = game.await(XYLoginThemeActivity.class);
        game.click(login, "xy_ll_btnaccount_login");
        XYLoginThemeActivityTest.submit(game, login, second.account, "secret99");
        logins(2);

        XYChangeAccountActivity switcher = logoutAndLogin();
        assertEquals(second.account, TestGame.<TextView>view(switcher, "xy_tv_account_changeAccount").getText().toString());
        game.click(switcher, "xy_rl_input_changeAccount");
        ListView list = TestGame.view(switcher, "xy_lv_account_changeAccount");
        assertEquals(List.of(second.account, first.account), rows(list));
        assertFalse(TestGame.view(switcher, "xy_btn_action_changeAccount").isShown());

        // The newest (selected) account is deleted, after the confirmation.
        rowView(list, 0, "xy_iv_del_itemaccount").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView message = confirm.findViewById(ResourceHelper.getResourceId(switcher, "id", "xyyou_tv_content_dialog"));
        assertEquals("确定从列表中删除【" + second.account + "】账号及密码？", message.getText().toString());
        confirm.findViewById(ResourceHelper.getResourceId(switcher, "id", "xyyou_tv_cancel_dialog")).performClick();
        game.pump(Duration.ofMillis(300));
        assertEquals(List.of(first.account), saved());
        assertEquals(first.account, TestGame.<TextView>view(switcher, "xy_tv_account_changeAccount").getText().toString());
        assertFalse(TestGame.view(switcher, "xy_iv_blow_changeAccount").isShown());

        game.click(switcher, "xy_rl_input_changeAccount");
        game.click(switcher, "xy_btn_action_changeAccount");
        logins(3);
        JSONObject msg = new JSONObject(TestGame.unity("Run_LoginSuccessCallBack").get(2));
        assertEquals(first.uid, msg.getString("uid"));
        assertEquals(first.token, msg.getString("token"));
    }

    /** Accounts saved on this device by earlier logins, oldest first: the first login of this start offers them. */
    private XYChangeAccountActivity switcherWith(String... accounts) {
        LocalAccountStore store = new LocalAccountStore(RuntimeEnvironment.getApplication());
        for (int i = 0; i < accounts.length; i++) {
            store.save(new LoginRecord(accounts[i], "secret99", 1_700_000_000_000L + i, "", "", "0"));
        }
        game = TestGame.start();
        game.login();
        return game.await(XYChangeAccountActivity.class);
    }

    @Test
    public void listShowsTheFiveNewestAccounts() {
        XYChangeAccountActivity switcher = switcherWith("acc1", "acc2", "acc3", "acc4", "acc5", "acc6");
        game.click(switcher, "xy_rl_input_changeAccount");

        assertEquals(List.of("acc6", "acc5", "acc4", "acc3", "acc2"), rows(TestGame.view(switcher, "xy_lv_account_changeAccount")));
    }

    @Test
    public void backAsksToLeaveTheGame() {
        XYChangeAccountActivity switcher = switcherWith("acc1");
        switcher.onBackPressed();
        switcher.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(ResourceHelper.getResourceId(switcher, "id", "xyyou_tv_cancel_dialog")).performClick();

        assertTrue(game.main.isFinishing());
    }

    /** The accounts the list offers (its rows, also those scrolled out of view). */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(ResourceHelper.getResourceId(list.getContext(), "id", "xy_tv_account_itemaccount"))).getText().toString());
        }
        return names;
    }

    private static View rowView(ListView list, int row, String id) {
        return list.getChildAt(row).findViewById(ResourceHelper.getResourceId(list.getContext(), "id", id));
    }

    private List<String> saved() {
        List<String> names = new ArrayList<>();
        for (LoginRecord r : new LocalAccountStore(game.app).getAccounts()) {
            names.add(r.getAccount());
        }
        return names;
    }
}
