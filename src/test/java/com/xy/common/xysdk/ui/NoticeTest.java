package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.ui.GameLogin.text;
import static com.xy.common.xysdk.ui.GameLogin.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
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
    public void noticesShowOneAfterAnother() throws Exception {
        server.addNotice("活动公告", "<p>周末双倍</p>");
        server.addNotice("维护公告", "<p>今晚维护</p>");
        Activity game = GameLogin.game();

        // The ball menu's 公告.
        XYLoginCenter.instance().getNotice(game, true);
        XYPublicCenterActivity notice = GameLogin.open(XYPublicCenterActivity.class).get();
        assertEquals("活动公告", text(notice.getWindow().getDecorView(), "tv_public_title"));
        view(notice, "iv_publiccenter_close").performClick();
        assertFalse(notice.isFinishing());
        assertEquals("维护公告", text(notice.getWindow().getDecorView(), "tv_public_title"));
        view(notice, "iv_publiccenter_close").performClick();
        assertTrue(notice.isFinishing());
    }
}
