package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.ui.GameLogin.text;
import static com.xy.common.xysdk.ui.GameLogin.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        server.addLoginGift("lg01", "登录礼包", "<b>钻石x10</b>");
        server.addNotice("维护公告", "<p>今晚维护</p>");
        GameLogin.game();
        XYUserInfo user = GameLogin.login(server, "popup01");

        XYLoginGiftActivity gift = GameLogin.open(XYLoginGiftActivity.class).get();
        assertEquals("登录礼包", text(gift.getWindow().getDecorView(), "tv_login_gift"));
        assertEquals("钻石x10", text(gift.getWindow().getDecorView(), "tv_gift_title"));
        view(gift, "bt_get_gift").performClick();
        GameLogin.until("claim", () -> "可以在用户中心-礼包查看领取记录哦~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("lg01", server.account(user.id).gifts.get(0).get("giftId"));
        assertEquals(ResourceHelper.getResourceId(gift, "drawable", "xyyou3_login_get_gift"),
                shadowOf(view(gift, "bt_get_gift").getBackground()).getCreatedFromResId());

        // Closing steps on to the next entry, a notice.
        view(gift, "iv_giftclose").performClick();
        assertTrue(gift.isFinishing());
        XYPublicCenterActivity notice = GameLogin.open(XYPublicCenterActivity.class).get();
        assertEquals("维护公告", text(notice.getWindow().getDecorView(), "tv_public_title"));
        WebView body = (WebView) view(notice, "web_mailActivity");
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("今晚维护"));
        view(notice, "iv_publiccenter_close").performClick();
        assertTrue(notice.isFinishing());
        assertEquals(0, XYLoginCenter.instance().currentPostion);
    }
}
