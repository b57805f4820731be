/*
 * Checks the user centre that opens from the float ball menu for a logged-in account, using the
 * FloatBallTest helpers to log in and open the menu. The tests read the centre's texts and grid
 * items, which follow the server's floatSwitchSet list. They confirm the switch-account dialog and
 * check that the game hears of the logout and the float ball goes away. They also walk into the
 * more-functions screen, whose items come from the same list. The server is shared, so a test that
 * changes floatSwitchSet puts the default back in finally.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.text;
import static com.xy.AppDriver.view;
import static com.xy.common.xysdk.ui.FloatBallTest.loggedIn;
import static com.xy.common.xysdk.ui.FloatBallTest.openMenu;
import static com.xy.common.xysdk.ui.FloatBallTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;

import com.xy.AppDriver;
import com.xy.common.xysdk.data.XYUserInfo;
import com.ys.floatingitem.FloatingItem;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class XYUserCenterActivityTest {
    /**
     * Shared by all tests, so accounts and settings persist across them.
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

    /** Tap the ball (the menu opens), then the ball of the open menu: the user centre opens over the game. */
    private static XYUserCenterActivity openUserCentre(AppDriver driver) {
        tap(view(openMenu(driver), "float_menu_left_iv"));
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYUserCenterActivity));
        return (XYUserCenterActivity) driver.top();
    }

    @Test
    public void userCentreShowsTheAccount() {
        AppDriver driver = loggedIn(server, "centre01");
        XYUserInfo user = XYLoginCenter.getUser();
        XYUserCenterActivity centre = openUserCentre(driver);

        assertEquals("centre01", text(centre, "tv_usercenter_phone"));
        // Built from the id of the user XYLoginCenter holds after the login.
        assertEquals("UID " + user.id, text(centre, "tv_usercenter_uid_name"));
        // The real-name state comes from getUserStatus.
        assertTrue(driver.runUntil(5000, () -> !text(centre, "tv_usercenter_relaname").isEmpty()));
        assertEquals("未实名", text(centre, "tv_usercenter_relaname"));
        // floatSwitchSet "1","2","3": the account item, named after the account, and gifts (notices are not offered here).
        GridView grid = view(centre, "gird_usercenter");
        // A short looper run lets the GridView lay out its children; getChildAt only sees laid-out
        // rows.
        driver.runUntil(100, () -> false);
        assertEquals(2, grid.getChildCount());
        assertEquals("centre01", text(grid.getChildAt(0), "tv_usercener_txt"));
        assertEquals("游戏礼包", text(grid.getChildAt(1), "tv_usercener_txt"));
    }

    @Test
    public void logoutInTheUserCentreTellsTheGame() {
        AppDriver driver = loggedIn(server, "centre02");
        XYUserCenterActivity centre = openUserCentre(driver);
        // Counted before, so logouts recorded earlier in the same run do not affect the
        // comparison.
        int before = AppDriver.unity("Run_LoginOutCallBack").size();

        driver.click(centre, "rl_usercenter_switch_bck");
        Dialog confirm = AppDriver.dialog();
        assertEquals("确定切换其他账号？", text(confirm.getWindow().getDecorView(), "xyyou_tv_content_dialog"));
        // The confirm text sits in the view named cancel; the test goes by its text, not its id.
        assertEquals("确定", text(confirm.getWindow().getDecorView(), "xyyou_tv_cancel_dialog"));
        driver.tap("确定");
        // Lets the looper handle the logout before the results are checked.
        driver.runUntil(300, () -> false);

        assertEquals(before + 1, AppDriver.unity("Run_LoginOutCallBack").size());
        assertTrue(centre.isFinishing());
        // No float ball remains after the logout.
        assertNull(FloatingItem.get());
    }

    /** The user centre's "more" item: the more-functions screen over it; its grid. */
    private static GridView openMoreFunctions(AppDriver driver, XYUserCenterActivity centre) {
        GridView grid = view(centre, "gird_usercenter");
        driver.runUntil(100, () -> false);
        // The label is asserted before the click, so a list that puts something else at position 3
        // fails clearly instead of opening the wrong screen.
        assertEquals("更多功能", text(grid.getChildAt(3), "tv_usercener_txt"));
        // performItemClick with that row's id stands for a tap on the fourth item.
        grid.performItemClick(grid.getChildAt(3), 3, grid.getItemIdAtPosition(3));
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYUserCenterMoreActivity));
        GridView more = view(driver.top(), "gird_usercenter_more");
        driver.runUntil(100, () -> false);
        return more;
    }

    @Test
    public void moreFunctionsFollowTheSwitchListOfEachStart() {
        try {
            // Account, gifts, support, then the game helper behind "more".
            server.setSetting("floatSwitchSet", Arrays.asList("1", "3", "4", "5"));
            AppDriver driver = loggedIn(server, "centre03");
            GridView more = openMoreFunctions(driver, openUserCentre(driver));
            // With list "1","3","4","5" only the game helper lies behind "more".
            assertEquals(1, more.getCount());
            assertEquals("游戏助手", text(more.getChildAt(0), "tv_usercener_txt"));
            driver.click(driver.top(), "iv_query_back");

            // The next start offers the home page too.
            server.setSetting("floatSwitchSet", Arrays.asList("1", "3", "4", "5", "6"));
            AppDriver next = AppDriver.startGame(null);
            next.awaitLogin(next::sdkLogin); // the account saved at the last login logs in by itself
            more = openMoreFunctions(next, openUserCentre(next));
            // Adding "6" on the next start adds the home page after the helper.
            assertEquals(2, more.getCount());
            assertEquals("游戏助手", text(more.getChildAt(0), "tv_usercener_txt"));
            assertEquals("首页", text(more.getChildAt(1), "tv_usercener_txt"));
        } finally {
            // Puts back the default list the other tests in this class expect.
            server.setSetting("floatSwitchSet", Arrays.asList("1", "2", "3"));
        }
    }
}
