/*
 * Checks the popups the login centre shows one after another once a login completes: first a login
 * gift the player can claim, then a notice. XYLoginCenter's currentPosition steps through them and
 * returns to 0 at the end. The second test fills the centre's gift list directly from JSON and
 * shows the gift without going through the server.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.text;
import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.xy.AppDriver;
import com.xy.common.xysdk.data.LoginGift;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class LoginPopupsTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void loginGiftThenNoticeShowAfterLogin() throws Exception {
        // The gift and the notice are put on the server before the game starts, so they are there
        // when the login happens.
        server.addLoginGift("lg01", "登录礼包", "<b>钻石x10</b>");
        server.addNotice("维护公告", "<p>今晚维护</p>");
        AppDriver driver = AppDriver.startGame(null);
        server.addAccount("popup01", "pw123456");
        XYUserInfo user = driver.login("popup01", "pw123456");

        // The gift screen is the first popup and comes after the login, so it is awaited for up to
        // 10 s.
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYLoginGiftActivity));
        XYLoginGiftActivity gift = (XYLoginGiftActivity) driver.top();
        assertEquals("登录礼包", text(gift, "tv_login_gift"));
        assertEquals("钻石x10", text(gift, "tv_gift_title"));
        driver.click(gift, "bt_get_gift");
        assertTrue(driver.runUntil(10000, () -> driver.toasts().contains("可以在用户中心-礼包查看领取记录哦~")));
        // The claim is recorded against the account under the gift's id.
        assertEquals("lg01", server.account(user.id).gifts.get(0).get("giftId"));
        // The button's background must be created from the drawable named xyyou3_login_get_gift,
        // looked up by name through ResourceHelper.
        assertEquals(ResourceHelper.getResourceId(gift, "drawable", "xyyou3_login_get_gift"),
                shadowOf(view(gift, "bt_get_gift").getBackground()).getCreatedFromResId());

        // Closing steps on to the next entry, a notice.
        driver.click(gift, "iv_giftclose");
        assertTrue(gift.isFinishing());
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYPublicCenterActivity));
        XYPublicCenterActivity notice = (XYPublicCenterActivity) driver.top();
        assertEquals("维护公告", text(notice, "tv_public_title"));
        WebView body = view(notice, "web_mailActivity");
        // The body is loaded as HTML data, so the check is made on the data string and not on a
        // URL.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("今晚维护"));
        driver.click(notice, "iv_publiccenter_close");
        assertTrue(notice.isFinishing());
        assertTrue(driver.runUntil(5000, () -> driver.top() == driver.game));
        // Back to 0 once the last popup has closed.
        assertEquals(0, XYLoginCenter.instance().currentPosition);
    }

    @Test
    public void loginGiftWithoutAnIconIsShown() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        // The login's popup list holds a gift published with no icon (no img_url).
        XYLoginCenter.instance().giftList = new Gson().fromJson("{\"list\": [{\"id\": \"lg02\", \"type\": \"1\", "
                + "\"title\": \"新手礼包\", \"context\": \"金币x100\", \"gift_cid\": \"lg02\", \"img_title\": \"新手礼包\"}]}", LoginGift.class).list;
        // Starting at position 0 makes showLoginGift show the first and only entry.
        XYLoginCenter.instance().currentPosition = 0;
        XYLoginCenter.instance().showLoginGift(driver.game);

        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYLoginGiftActivity));
        assertEquals("新手礼包", text(driver.top(), "tv_login_gift"));
        assertEquals("金币x100", text(driver.top(), "tv_gift_title"));
    }
}
