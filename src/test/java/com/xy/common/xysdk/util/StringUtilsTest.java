package com.xy.common.xysdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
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
    public void fastClickGateLetsTheFirstCallThroughAndStopsARepeatWithinTheWindow() throws InterruptedException {
        Thread.sleep(310);
        assertTrue(StringUtils.isFastClick(300));
        assertFalse(StringUtils.isFastClick(300));
        Thread.sleep(310);
        assertTrue(StringUtils.isFastClick(300));
    }

    @Test
    public void phoneIdNumberAndNameAreMaskedAsTheScreensShowThem() {
        assertEquals("138****1234", StringUtils.getPhone("13812341234"));
        // XYRealNamedActivity / FloatBallManager: 18 digits keep 2 + 2, 15 digits likewise with 11 stars.
        assertEquals("11**************2X", StringUtils.getString("11010519491231002X", "**************", 2, 2));
        assertEquals("11***********15", StringUtils.getString("110105491231015", "***********", 2, 2));
        assertEquals("*三", StringUtils.stringName("张三"));
    }
}
