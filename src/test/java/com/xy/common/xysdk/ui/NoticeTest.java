/*
 * Drives a fresh game through a password login against the local server. It then publishes two
 * notices and opens them from the floating ball menu, checking that one notice screen shows them
 * one at a time in the order they were published. The server starts once for the class and stops
 * after it. The test watches the server's request log to know when the popups after login have
 * been fetched.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xy.AppDriver;
import com.xy.common.xysdk.data.XYUserInfo;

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
        AppDriver driver = AppDriver.startGame(null);
        // The server must know the account before the login screen submits it.
        server.addAccount("notice01", "pw123456");
        XYUserInfo user = driver.login("notice01", "pw123456");
        // The popups after login have been asked for (none yet); the notices are published after that.
        assertTrue(driver.runUntil(10000, () -> server.log().stream().anyMatch(l -> l.startsWith("/sdkv3/cdk/getLoginGift") && l.contains("uid=" + user.id + ","))));
        server.addNotice("活动公告", "<p>周末双倍</p>");
        server.addNotice("维护公告", "<p>今晚维护</p>");

        // The ball menu's 公告.
        GiftCentreTest.tapBallMenu(driver, "公告");
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYPublicCenterActivity));
        XYPublicCenterActivity notice = (XYPublicCenterActivity) driver.top();
        assertEquals("活动公告", text(notice, "tv_public_title"));
        // Closing the first notice does not finish the screen. It swaps in the next notice's
        // title, which is why the same activity is checked again.
        driver.click(notice, "iv_publiccenter_close");
        assertFalse(notice.isFinishing());
        assertEquals("维护公告", text(notice, "tv_public_title"));
        driver.click(notice, "iv_publiccenter_close");
        // Only the close after the last notice finishes the screen, and then the game activity
        // must come back on top.
        assertTrue(notice.isFinishing());
        assertTrue(driver.runUntil(5000, () -> driver.top() == driver.game));
    }
}
