/*
 * Checks when the VIP service prompt appears after a login, with the server set to pop it up.
 * loginAndTickDontShow logs a new account in, ticks "don't show" and closes the prompt. loginAgain
 * logs out and back in through the saved-accounts screen. The count of login-gift requests in the
 * server log shows when the steps after login have moved past the prompt. vipPrompts counts every
 * XYVIPServiceNew the driver has seen, so a count of 1 after a second login means the prompt was
 * not shown again.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.xy.AppDriver;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class VipPromptTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
        server.setVipService("vip_kfchat_pop_status", "1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static long loginGiftRequests(String uid) {
        // The comma after the uid keeps uid=1 from matching uid=12.
        return server.log().stream().filter(l -> l.startsWith("/sdkv3/cdk/getLoginGift") && l.contains("uid=" + uid + ",")).count();
    }

    private static long vipPrompts(AppDriver driver) {
        // Finished prompts still count here, which is how the tests tell a second showing from the
        // first.
        return driver.activities.stream().filter(a -> a instanceof XYVIPServiceNew).count();
    }

    /** The game logged in with a new account: the prompt shows after the login; "don't show" ticked, then closed. */
    private static XYUserInfo loginAndTickDontShow(AppDriver driver, String account) {
        server.addAccount(account, "pw123456");
        XYUserInfo user = driver.login(account, "pw123456");
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYVIPServiceNew));
        XYVIPServiceNew vip = (XYVIPServiceNew) driver.top();
        assertEquals(View.VISIBLE, view(vip, "xyyou_lly_vip_click").getVisibility());
        driver.click(vip, "xyyou_lly_vip_click");
        // The tick is checked by the resource that the check image's drawable was created from,
        // which must be the checked drawable.
        assertEquals(ResourceHelper.getResourceId(vip, "drawable", "xyyou3_vip_vx_checked"),
                shadowOf(((ImageView) view(vip, "xy_iv_vip_check")).getDrawable()).getCreatedFromResId());
        driver.click(vip, "iv_vip_close");
        assertTrue(vip.isFinishing());
        return user;
    }

    /** The player logs out from the game and logs in again with the account the saved-accounts screen offers. */
    private static void loginAgain(AppDriver driver) {
        driver.game.SDKLogout();
        // Waits for the logout callback first, so the next login does not begin while the old
        // session is still closing.
        assertTrue(driver.runUntil(5000, () -> !AppDriver.unity("Run_LoginOutCallBack").isEmpty()));
        driver.awaitLogin(() -> {
            driver.sdkLogin();
            assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYChangeAccountActivity));
            driver.click(driver.top(), "xy_btn_action_changeAccount");
        });
    }

    @Test
    public void vipPromptShowsOnceAndNotAgainWithinSevenDaysAfterDontShow() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        XYUserInfo user = loginAndTickDontShow(driver, "vip01");
        // Closing the prompt shown at login goes on to the login gifts.
        assertTrue(driver.runUntil(10000, () -> loginGiftRequests(user.id) == 1));

        loginAgain(driver);
        assertTrue(driver.runUntil(10000, () -> loginGiftRequests(user.id) == 2));
        assertEquals(1, vipPrompts(driver));
    }

    @Test
    public void vipPromptComesBackAfterSevenDays() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        XYUserInfo user = loginAndTickDontShow(driver, "vip02");
        // The time of the "don't show" is stored per user under this key, and it is set once the
        // prompt closes.
        String key = "isShowWXKefu" + user.id;
        int closedAt = (int) SharedPreferencesUtil.getParam(driver.game, key, 0);
        assertTrue(closedAt > 0);
        // 7 * 24 * 60 = 10080, which is seven days counted in minutes. Moving the stored time back
        // by that much makes the prompt due again.
        SharedPreferencesUtil.setParam(driver.game, key, closedAt - 7 * 24 * 60);

        loginAgain(driver);
        // A second XYVIPServiceNew on top shows that the prompt came back.
        assertTrue(driver.runUntil(10000, () -> vipPrompts(driver) == 2 && driver.top() instanceof XYVIPServiceNew));
    }
}
