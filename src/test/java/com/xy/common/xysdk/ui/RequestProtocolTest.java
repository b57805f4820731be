/*
 * Exercises the SDK's request path against the local server, from a bare BaseControlActivity that
 * Robolectric builds. One test sends a phone code through sendMobileCode and checks that the
 * decrypted reply reaches its callback. The other sends raw requests the way SDK calls do and
 * checks the error path. Replies come back asynchronously, so every step waits with Await.until
 * for a callback value, a toast or a server log entry before it asserts.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Await;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class RequestProtocolTest {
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
    public void sendMobileCodeReachesServerAndCallbackGetsDecryptedReply() throws Exception {
        BaseControlActivity activity = Robolectric.buildActivity(BaseControlActivity.class).setup().get();
        // Set from the callback and polled by Await.until. "fail" marks the fail path, so null
        // means no reply has come yet.
        final AtomicReference<String> got = new AtomicReference<>();
        activity.sendMobileCode("", "13800000001", 1, "v1", "", "", "", new XY2CodeCallback() {
            @Override
            public void success(String verifyId) {
                got.set(verifyId);
            }

            @Override
            public void fail() {
                got.set("fail");
            }
        });
        Await.until("sendMobileCode reply", () -> got.get() != null);
        // Success must carry back the verify id v1 that was sent, which shows the reply was
        // decrypted into the callback.
        assertEquals("v1", got.get());
        assertNotNull(server.smsCode("13800000001"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
    }

    /** The idiom of every SDK call: an AESencryption URL answered into an XYJsonCallback on a screen. */
    private static void request(BaseControlActivity activity, String url) {
        // The loading dialog is opened first, so the asserts can show that the error path closes
        // it.
        activity.showLoadingDialog();
        // StringUtils.AESencryption builds the request from the "&uid=1" query and the URL. The
        // TypeToken tells the callback to parse the reply as an XYCommonResp of EncryptedResult.
        Soul.<XYCommonResp<EncryptedResult>>get(StringUtils.AESencryption(activity, new StringBuilder("&uid=1"), url))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, activity) {
                });
    }

    @Test
    public void wrongRepliesTakeTheErrorPath() throws Exception {
        BaseControlActivity activity = Robolectric.buildActivity(BaseControlActivity.class).setup().get();

        // Error status with a JSON body: the server's message is shown, the loading dialog closes.
        request(activity, "https://api.gamesdk.example/sdkv3/sdkinit/noSuchEndpoint");
        // An unknown endpoint gets an error status with a JSON body, and the toast must carry that
        // body's message.
        Await.until("error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("no such endpoint"));
        assertFalse(activity.loadingDialog.isShowing());

        // A reply that is not JSON: generic toast, and the failed request is reported to the error log.
        request(activity, "https://api.gamesdk.example/sdkv3/sdkinit/getsimulator");
        // The test waits for the error report, not for a toast, because the first request's toast
        // stays the latest toast until this second request fails.
        Await.until("error log report", () -> server.log().stream().anyMatch(l -> l.contains("anderrlog")));
        assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.loadingDialog.isShowing());
        String report = server.log().stream().filter(l -> l.contains("anderrlog")).findFirst().get();
        // req_result=1 together with req_server_code=200 records a request whose HTTP status was
        // fine but whose body could not be used, and the report names the endpoint.
        assertTrue(report, report.contains("req_result=1") && report.contains("req_server_code=200") && report.contains("getsimulator"));
    }
}
