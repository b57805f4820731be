/*
 * Exercises the gift centre opened from the ball menu. It lists claimable gifts, and a claim
 * switches the list to the claimed gifts with their codes. The server's request log shows how many
 * claims were actually sent. Each test starts its own game and account against a server shared by
 * the class, and an @After step closes any centre left open so it does not reach into the next
 * test.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.text;
import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.xy.AppDriver;
import com.xy.common.xysdk.data.Adapter.GiftReceiveAdapter;
import com.xy.common.xysdk.data.XYUserInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class GiftCentreTest {
    private static XyServer server;
    private AppDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The player closes the gift centre left open: the message dispatcher outlives the test's game. */
    @After
    public void closeGiftCentre() {
        // Only a centre that is still running gets the close click; one already finishing needs
        // none.
        XYGiftActivity centre = driver == null ? null : driver.find(XYGiftActivity.class);
        if (centre != null && !centre.isFinishing()) {
            driver.click(centre, "xy_iv_close");
            // Waits up to 2 s for the closed centre to be destroyed.
            driver.runUntil(2000, centre::isDestroyed);
        }
    }

    /** Opens the ball menu and taps its item labelled label. */
    static void tapBallMenu(AppDriver driver, String label) {
        // Only the grid's current children are searched, and the index i serves as both child and
        // adapter position. That holds while the grid shows its items from the first one.
        GridView grid = view(FloatBallTest.openMenu(driver), "xy_gridView");
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (label.equals(text(grid.getChildAt(i), "tv_menu_txt"))) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
                return;
            }
        }
        // fail throws, so reaching this line means no item carried the label.
        fail("no " + label + " in the ball menu");
    }

    /** The game logged in with a new account. */
    private XYUserInfo login(String account) {
        driver = AppDriver.startGame(null);
        server.addAccount(account, "pw123456");
        // The returned user info carries the id that claims and server lookups use.
        return driver.login(account, "pw123456");
    }

    /** Opens the gift centre from the ball menu and waits for the claimable list. */
    private ListView openGiftCentre() {
        // Counting screens before the tap makes the wait need a newly added screen, so a centre
        // still on top from earlier does not satisfy it.
        int opened = driver.activities.size();
        tapBallMenu(driver, "礼包");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYGiftActivity && driver.activities.size() > opened));
        ListView list = view(driver.top(), "xy_lv_list");
        // The list is ready once its adapter is set and both gifts are laid out, phone-bound first
        // and the plain gift second.
        assertTrue(driver.runUntil(10000, () -> list.getAdapter() != null && list.getChildCount() == 2));
        return list;
    }

    private static long claims(String uid) {
        // The comma after the id keeps uid=12 from also counting the lines for uid=123.
        return server.log().stream().filter(l -> l.startsWith("/sdkv3/cdk/receiveGift") && l.contains("uid=" + uid + ",")).count();
    }

    @Test
    public void claimedGiftCodeShowsInClaimedListAndIsCopied() throws Exception {
        XYUserInfo user = login("gift01");
        ListView list = openGiftCentre();

        // Phone-bound gifts come first, so the plain gift is the second row.
        View row = list.getChildAt(1);
        assertEquals("新手礼包", text(row, "xy_tv_giftbag_name"));
        assertEquals("领取", text(row, "xy_bt_giftbag_state"));
        view(row, "xy_bt_giftbag_state").performClick();

        // A claim replaces the adapter with GiftReceiveAdapter, which holds the one claimed gift.
        assertTrue(driver.runUntil(10000, () -> list.getAdapter() instanceof GiftReceiveAdapter && list.getChildCount() == 1));
        // The code comes from the server's record of the account, so the text shown and copied
        // must match what was issued.
        String code = (String) server.account(user.id).gifts.get(0).get("giftContent");
        View claimed = list.getChildAt(0);
        assertEquals("新手礼包", text(claimed, "xy_tv_giftbag_name"));
        assertEquals(code, text(claimed, "tv_giftbag"));
        view(claimed, "xy_bt_giftbag_state").performClick();
        assertTrue(driver.runUntil(5000, () -> driver.toasts().contains("礼包码已复制")));
        ClipboardManager clipboard = (ClipboardManager) driver.game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clipboard item holds exactly the issued code.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void reopenedGiftCentreClaimsOnce() throws Exception {
        XYUserInfo user = login("gift02");
        openGiftCentre();
        XYGiftActivity first = (XYGiftActivity) driver.top();
        driver.click(first, "xy_iv_close");
        // Closing finishes the centre at once; its destruction and the return to the game are
        // awaited next.
        assertTrue(first.isFinishing());
        assertTrue(driver.runUntil(5000, () -> first.isDestroyed() && driver.top() == driver.game));

        ListView list = openGiftCentre();
        view(list.getChildAt(1), "xy_bt_giftbag_state").performClick();
        assertTrue(driver.runUntil(10000, () -> list.getAdapter() instanceof GiftReceiveAdapter && list.getChildCount() == 1));
        // Exactly one receiveGift request reached the server for the user, so the closed first
        // centre sent none of its own.
        assertEquals(1, claims(user.id));
    }

    @Test
    public void phoneGiftWithoutBoundPhoneIsNotClaimed() throws Exception {
        XYUserInfo user = login("gift03");
        ListView list = openGiftCentre();

        View row = list.getChildAt(0);
        assertEquals("绑定手机礼包", text(row, "xy_tv_giftbag_name"));
        view(row, "xy_bt_giftbag_state").performClick();
        assertTrue(driver.runUntil(10000, () -> driver.toasts().contains("绑定手机后才能领取本礼包哦~")));
        // No receiveGift request reaches the server, and the list keeps its claimable adapter.
        assertEquals(0, claims(user.id));
        assertFalse(list.getAdapter() instanceof GiftReceiveAdapter);
    }
}
