/*
 * Drives the app from its launcher activity through AppDriver against a local server started once
 * for the class, and checks each branch of the start: an accepted agreement, a refused agreement,
 * a published update, no network, and a server that never answers. All tests share the server. The
 * update test therefore puts back a 1.0 build in its finally block. Waits run the main looper
 * through runUntil with a limit in milliseconds. Assertions read the activities, toasts and the
 * server's request log.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.xy.common.xysdk.ui.DownloadUpActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.fusiontsjl.MainActivity;
import com.xy.fusiontsjl.MyApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import xy.server.LocalServer;
import xy.server.XyServer;

/** The start from the manifest's LAUNCHER: splash, agreement, update check, game. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSplashActivityTest {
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
    public void launcherWithAgreementAcceptedEntersTheGame() {
        AppDriver driver = new AppDriver(null);
        // launch returns the activity it started, so this checks that the manifest's launcher is
        // ChannelSplashActivity.
        assertTrue(driver.launch() instanceof ChannelSplashActivity);
        assertTrue(driver.runUntil(10000, () -> driver.shows("同意")));
        driver.tap("同意");

        // Reaching MainActivity means both splash screens handed over, so each of them must be
        // finishing and not left open behind the game.
        assertTrue(driver.runUntil(10000, () -> driver.find(MainActivity.class) != null));
        assertTrue(driver.find(ChannelSplashActivity.class).isFinishing());
        assertTrue(driver.find(GameSplashActivity.class).isFinishing());
        // The stand-in's settings are in force.
        assertEquals("https://www.gamesdk.example/agreement/user.html", XYSdkPresenter.getSettings(driver.find(MainActivity.class)).agreementUrl);
        // The update check must still reach the server even though the build it reports is not
        // newer.
        assertTrue(server.log().stream().anyMatch(line -> line.startsWith("/sdkv3/forcedupdate/checkUpdate")));
    }

    @Test
    public void refusedAgreementCountsDownToLeavingAndNeverEntersTheGame() {
        AppDriver driver = new AppDriver(null);
        driver.launch();
        assertTrue(driver.runUntil(10000, () -> driver.shows("拒绝")));
        driver.tap("拒绝");
        // Up to the last second of the 4 s countdown; at its end the app goes home and ends its process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        // The countdown toast ends in the seconds left: after 3.5 s of the 4 s it reads 1, and the
        // app has not yet started anything or finished the splash.
        List<String> toasts = driver.toasts();
        assertEquals("拒绝将无法使用应用，即将退出APP（1）", toasts.get(toasts.size() - 1));
        assertNull(shadowOf(driver.app).getNextStartedActivity());
        assertFalse(driver.find(ChannelSplashActivity.class).isFinishing());
    }

    @Test
    public void updateAvailableKeepsTheSplash() {
        // A 9.0 build with a 16-byte package makes the server report an update newer than the
        // installed app.
        server.publishUpdate("9.0", "game-9.0.apk", new byte[16]);
        try {
            AppDriver driver = new AppDriver(null);
            // Naming DownloadUpActivity in held makes its start intent land in heldIntents, which
            // is read below for the download URL.
            driver.held.add(DownloadUpActivity.class.getName());
            driver.launch();
            assertTrue(driver.runUntil(10000, () -> driver.shows("同意")));
            driver.tap("同意");

            assertTrue(driver.runUntil(10000, () -> driver.toasts().contains("请更新到最新版本")));
            // Half a second more of looper time with a condition that never holds, so a late
            // handover to GameSplashActivity would have had time to show.
            driver.runUntil(500, () -> false);
            assertFalse(driver.find(ChannelSplashActivity.class).isFinishing());
            assertNull(driver.find(GameSplashActivity.class));
            assertEquals("https://www.gamesdk.example/sdkv3/forcedupdate/game-9.0.apk", driver.heldIntents.get(0).getStringExtra("downloadUrl"));
        } finally {
            // Puts back a 1.0 build with an empty package so the shared server offers no update to
            // the other tests, even when an assertion above fails.
            server.publishUpdate("1.0", "game-1.0.apk", new byte[0]);
        }
    }

    @Test
    public void offlineShowsTheNetworkDialogAndReconnectGoesOn() {
        AppDriver driver = new AppDriver(null);
        ConnectivityManager cm = driver.app.getSystemService(ConnectivityManager.class);
        // The connectivity shadow reports a disconnected Wi-Fi network before launch, so the
        // splash shows the network dialog and not the agreement.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        driver.launch();

        assertTrue(driver.runUntil(10000, () -> driver.shows("网络断开，请打开网络")));
        assertTrue(driver.shows("退出"));
        assertTrue(driver.shows("重连"));
        assertFalse(driver.shows("同意"));

        // Connectivity comes back before the reconnect tap, so the retry finds a network and goes
        // on to the agreement.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        driver.tap("重连");
        assertTrue(driver.runUntil(10000, () -> driver.shows("同意")));
        assertNotNull(driver.top());
    }

    @Test
    public void stalledNetworkHoldsTheAppStartOnlyAMoment() throws Exception {
        // Saved so that the finally block can point later tests back at the local server.
        String serverUrl = System.getProperty("xy.server");
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // A network that takes the SDK's config request and never answers.
        try (ServerSocket stalled = new ServerSocket(0, 50, loopback)) {
            System.setProperty("xy.server", "http://" + loopback.getHostAddress() + ":" + stalled.getLocalPort());
            // As in a new process, the SDK has not asked for its config yet.
            ReflectionHelpers.setStaticField(XYSdkPresenter.class, "configLatch", new CountDownLatch(1));
            // The timing holds only if onCreate does not wait 5 s or more for the config reply
            // that never comes.
            long start = System.currentTimeMillis();
            ((MyApp) RuntimeEnvironment.getApplication()).onCreate();
            assertTrue(System.currentTimeMillis() - start < 5000);
        } finally {
            // The property is process-wide, so it is restored even when the assertion fails.
            System.setProperty("xy.server", serverUrl);
        }
    }
}
