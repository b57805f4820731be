package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.xy.common.xysdk.ui.GameLogin.text;
import static com.xy.common.xysdk.ui.GameLogin.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.xy.common.xysdk.data.Adapter.GiftReceiveAdapter;
import com.xy.common.xysdk.data.XYUserInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class GiftCentreTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Gift centres opened by a test; closed after it, as the dispatcher outlives them. */
    private final List<ActivityController<XYGiftActivity>> opened = new ArrayList<>();

    @After
    public void closeGiftCentres() {
        for (ActivityController<XYGiftActivity> c : opened) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Opens the gift centre as the ball menu and the user centre do, and waits for the claimable list. */
    private ListView openGiftCentre(Activity game) throws Exception {
        XYLoginCenter.instance().getGift(game);
        ActivityController<XYGiftActivity> centre = GameLogin.open(XYGiftActivity.class);
        opened.add(centre);
        ListView list = (ListView) view(centre.get(), "xy_lv_list");
        GameLogin.until("gift list", () -> list.getAdapter() != null && list.getChildCount() == 2);
        return list;
    }

    private static long claims(String uid) {
        return server.log().stream().filter(l -> l.startsWith("/sdkv3/cdk/receiveGift") && l.contains("uid=" + uid + ",")).count();
    }

    @Test
    public void claimedGiftCodeShowsInClaimedListAndIsCopied() throws Exception {
        Activity game = GameLogin.game();
        XYUserInfo user = GameLogin.login(server, "gift01");
        ListView list = openGiftCentre(game);

        // Phone-bound gifts come first, so the plain gift is the second row.
        View row = list.getChildAt(1);
        assertEquals("新手礼包", text(row, "xy_tv_giftbag_name"));
        assertEquals("领取", text(row, "xy_bt_giftbag_state"));
        view(row, "xy_bt_giftbag_state").performClick();

        GameLogin.until("claimed list", () -> list.getAdapter() instanceof GiftReceiveAdapter && list.getChildCount() == 1);
        String code = (String) server.account(user.id).gifts.get(0).get("giftContent");
        View claimed = list.getChildAt(0);
        assertEquals("新手礼包", text(claimed, "xy_tv_giftbag_name"));
        assertEquals(code, text(claimed, "tv_giftbag"));
        view(claimed, "xy_bt_giftbag_state").performClick();
        GameLogin.until("copy", () -> "礼包码已复制".equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void reopenedGiftCentreClaimsOnce() throws Exception {
        Activity game = GameLogin.game();
        XYUserInfo user = GameLogin.login(server, "gift02");
        openGiftCentre(game);
        XYGiftActivity first = opened.get(0).get();
        view(first, "xy_iv_close").performClick();
        assertTrue(first.isFinishing());
        opened.get(0).pause().stop().destroy();

        ListView list = openGiftCentre(game);
        view(list.getChildAt(1), "xy_bt_giftbag_state").performClick();
        GameLogin.until("claimed list", () -> list.getAdapter() instanceof GiftReceiveAdapter && list.getChildCount() == 1);
        assertEquals(1, claims(user.id));
    }

    @Test
    public void phoneGiftWithoutBoundPhoneIsNotClaimed() throws Exception {
        Activity game = GameLogin.game();
        XYUserInfo user = GameLogin.login(server, "gift03");
        ListView list = openGiftCentre(game);

        View row = list.getChildAt(0);
        assertEquals("绑定手机礼包", text(row, "xy_tv_giftbag_name"));
        view(row, "xy_bt_giftbag_state").performClick();
        GameLogin.until("bind-phone hint", () -> "绑定手机后才能领取本礼包哦~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, claims(user.id));
        assertFalse(list.getAdapter() instanceof GiftReceiveAdapter);
    }
}
