package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.ui.GameLogin.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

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
        return server.log().stream().filter(l -> l.startsWith("/sdkv3/cdk/getLoginGift") && l.contains("uid=" + uid + ",")).count();
    }

    /** The prompt after login: "don't show" ticked, then closed. */
    private static void tickDontShowAndClose() throws Exception {
        XYVIPServiceNew vip = GameLogin.open(XYVIPServiceNew.class).get();
        assertEquals(View.VISIBLE, view(vip, "xyyou_lly_vip_click").getVisibility());
        view(vip, "xyyou_lly_vip_click").performClick();
        assertEquals(ResourceHelper.getResourceId(vip, "drawable", "xyyou3_vip_vx_checked"),
                shadowOf(((ImageView) view(vip, "xy_iv_vip_check")).getDrawable()).getCreatedFromResId());
        view(vip, "iv_vip_close").performClick();
        assertTrue(vip.isFinishing());
    }

    @Test
    public void vipPromptShowsOnceAndNotAgainWithinSevenDaysAfterDontShow() throws Exception {
        GameLogin.game();
        XYUserInfo user = GameLogin.login(server, "vip01");
        tickDontShowAndClose();
        // Closing the prompt shown at login goes on to the login gifts.
        GameLogin.until("login gifts", () -> loginGiftRequests(user.id) == 1);

        GameLogin.login(server, "vip01");
        GameLogin.until("login gifts", () -> loginGiftRequests(user.id) == 2);
        GameLogin.assertNotStarted(XYVIPServiceNew.class);
    }

    @Test
    public void vipPromptComesBackAfterSevenDays() throws Exception {
        Activity game = GameLogin.game();
        XYUserInfo user = GameLogin.login(server, "vip02");
        tickDontShowAndClose();
        String key = "isShowWXKefu" + user.id;
        int closedAt = (int) SharedPreferencesUtil.getParam(game, key, 0);
        assertTrue(closedAt > 0);
        SharedPreferencesUtil.setParam(game, key, closedAt - 7 * 24 * 60);

        GameLogin.login(server, "vip02");
        GameLogin.open(XYVIPServiceNew.class);
    }
}
