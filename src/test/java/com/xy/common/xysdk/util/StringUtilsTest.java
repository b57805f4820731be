/*
 * Tests StringUtils helpers and the GET path of XYHttpUtils. The fast-click gate is checked with
 * real sleeps around its window, and the masking helpers with fixed phone, ID and name examples.
 * The GET request goes to a throwaway JDK HttpServer on a free local port that records each raw
 * query, so the test can decode it and compare every parameter the client sent.
 */
package com.xy.common.xysdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.sun.net.httpserver.HttpServer;
import com.xy.AppDriver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        // The first sleep clears any window left open by an earlier call in the same JVM.
        Thread.sleep(310);
        assertTrue(StringUtils.isFastClick(300));
        // A second call right after falls within the 300 ms and is refused.
        assertFalse(StringUtils.isFastClick(300));
        Thread.sleep(310);
        // After another 310 ms the window has passed and a call is let through again.
        assertTrue(StringUtils.isFastClick(300));
    }

    @Test
    public void phoneIdNumberAndNameAreMaskedAsTheScreensShowThem() {
        // Keeps the first 3 and last 4 of the 11 digits: 138, then ****, then 1234.
        assertEquals("138****1234", StringUtils.getPhone("13812341234"));
        // XYRealNamedActivity / FloatBallManager: 18 digits keep 2 + 2, 15 digits likewise with 11 stars.
        assertEquals("11**************2X", StringUtils.getString("11010519491231002X", "**************", 2, 2));
        assertEquals("11***********15", StringUtils.getString("110105491231015", "***********", 2, 2));
        // The name keeps only its last character, after one star.
        assertEquals("*三", StringUtils.stringName("张三"));
    }

    @Test
    public void getRequestShowsTheLoadingTextAndSendsEachValueWhole() throws Exception {
        List<String> queries = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the OS pick a free port, read back below through getAddress().getPort().
        HttpServer payServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        payServer.createContext("/", exchange -> {
            // The raw query keeps the percent-encoding, so the test can check each value arrived
            // as one piece.
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        payServer.start();
        try {
            AppDriver driver = AppDriver.startGame(null);
            List<String> results = new ArrayList<>();
            HashMap<String, String> params = new HashMap<>();
            // The space and the & in this value would split it into two parameters if it were not
            // encoded.
            params.put("subject", "月卡 30天&礼包");
            // The callback only collects results, and the test waits on them below.
            new XYHttpUtils<String>((event, result) -> results.add(result), ApiEvent.EVENT_ALIPAY)
                    .doGetRequest("http://127.0.0.1:" + payServer.getAddress().getPort(), params);

            Dialog loading = AppDriver.dialog();
            assertNotNull("the loading dialog", loading);
            assertEquals(Arrays.asList("正在加载中。。。"), AppDriver.texts(loading.getWindow().getDecorView()));

            assertTrue(driver.runUntil(5000, () -> !results.isEmpty()));
            assertEquals(Arrays.asList("ok"), results);
            Map<String, String> query = new HashMap<>();
            for (String pair : queries.get(0).split("&")) {
                // Limit 2 keeps any '=' that is inside a value.
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            // action was not in params, so the client added it; with subject it makes the two
            // entries counted below.
            assertEquals("alipaymobile", query.get("action"));
            assertEquals("月卡 30天&礼包", query.get("subject"));
            assertEquals(2, query.size());
        } finally {
            // stop(0) ends the server at once, whether or not the test passed.
            payServer.stop(0);
        }
    }
}
