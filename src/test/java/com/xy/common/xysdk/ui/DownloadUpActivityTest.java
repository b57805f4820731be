/*
 * Tests the forced-update flow against a local server that publishes a 2.0 build. The update check
 * starts DownloadUpActivity, which asks for storage permission, downloads, checks the MD5 and
 * hands the file to the installer. Other tests cover a failed check with retry, the help links and
 * the turning tips. Views are found by resource name inside the activity's update dialog. waitFor
 * idles the main looper because replies are posted there from other threads. The server and its
 * package are shared, so fetches counts package downloads in the request log and each test
 * compares counts.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.util.ResourceHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import xy.server.LocalServer;
import xy.server.XyServer;

/** Forced update: the server publishes a newer build, DownloadUpActivity downloads, checks and installs it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadUpActivityTest {
    private static final String APK_URL = "https://www.gamesdk.example/sdkv3/forcedupdate/game-2.0.apk";
    /**
     * 307,200 bytes, which the size text rounds to 0.3M; startServer fills it with a pattern so
     * the byte-for-byte compare of the saved file is meaningful.
     */
    private static final byte[] APK = new byte[300 * 1024];
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        for (int i = 0; i < APK.length; i++) {
            // i * 31 + i / 1000 keeps its low byte, e.g. i = 1000 gives 31001, stored as 25.
            APK[i] = (byte) (i * 31 + i / 1000);
        }
        server = LocalServer.start();
        // The package is filled before it is published.
        server.publishUpdate("2.0", "game-2.0.apk", APK);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The server reports 2.0, so checkUpdate starts DownloadUpActivity from the game activity;
        // waitFor picks up that intent once the reply has been handled.
        XYSdk.checkUpdate(game);
        Intent start = waitFor(() -> shadowOf(game).getNextStartedActivity());
        // Robolectric does not create started activities itself, so each intent is built into an
        // activity by hand.
        DownloadUpActivity up = Robolectric.buildActivity(DownloadUpActivity.class, start).setup().get();
        assertEquals("游戏更新提示", text(up, "xy_tv_title_update"));
        assertEquals("立即更新", text(up, "xy_btn_action_update"));

        view(up, "xy_btn_action_update").performClick();
        // No storage permission yet: the explanation screen asks for it and the user grants it.
        RequestWithExplainActivity explain = Robolectric.buildActivity(RequestWithExplainActivity.class,
                shadowOf(up).getNextStartedActivity()).setup().get();
        // The explanation is an alert dialog; its positive button makes the screen request the
        // permission.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(explain).getLastRequestedPermission();
        // No system permission dialog runs here, so the grant and the result callback are both
        // made by hand, with two granted results.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        explain.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The probe returns null to keep waiting and true once the title shows the finished
        // download.
        waitFor(() -> "游戏下载完毕".equals(text(up, "xy_tv_title_update")) ? true : null);
        assertEquals("100%", text(up, "xy_tv_percent_update"));
        assertEquals("0.3M/0.3M", text(up, "xy_tv_size_update"));
        assertEquals("点击安装", text(up, "xy_btn_action_update"));
        // Also waits until a request with action=PackUpdateTime- reaches the server before tapping
        // install.
        waitFor(() -> server.log().stream().anyMatch(l -> l.contains("action=PackUpdateTime-")) ? true : null);
        view(up, "xy_btn_action_update").performClick();
        Intent install = shadowOf(up).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the apkfiles authority, while the file itself
        // sits in files/apk with exactly the served bytes.
        assertEquals("content://com.xy.yg2.tap.apkfiles/game-2.0.apk", install.getDataString());
        assertArrayEquals(APK, Files.readAllBytes(new File(up.getFilesDir(), "apk/game-2.0.apk").toPath()));
    }

    @Test
    public void packageWithWrongMd5IsRefusedAndRetryOffered() {
        // Storage permission is granted up front so the click starts the download without the
        // explanation screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This MD5 cannot match the served bytes, so the finished download has to be rejected.
        DownloadUpActivity up = Robolectric.buildActivity(DownloadUpActivity.class, new Intent()
                .putExtra("downloadUrl", APK_URL).putExtra("fileMd5", "0123456789abcdef0123456789abcdef")).setup().get();
        // The log is shared by all tests, so counts are taken relative to the value before this
        // click.
        int fetched = fetches();
        view(up, "xy_btn_action_update").performClick();

        waitFor(() -> "重新尝试".equals(text(up, "xy_btn_action_update")) ? true : null);
        assertEquals(fetched + 1, fetches());
        assertEquals("下载失败，请检查", text(up, "xy_tv_context_update"));
        assertFalse(up.isDownloading);
        // The rejected file is not kept and no install is started.
        assertFalse(new File(up.getFilesDir(), "apk/game-2.0.apk").exists());
        assertNull(shadowOf(up).getNextStartedActivity());

        // Retry starts a new download at once: isDownloading is true before the looper has run.
        view(up, "xy_btn_action_update").performClick();
        assertTrue(up.isDownloading);
        // Waits for the second fetch to finish, which fails the same way.
        waitFor(() -> fetches() == fetched + 2 && !up.isDownloading ? true : null);
        assertEquals("重新尝试", text(up, "xy_btn_action_update"));
    }

    @Test
    public void helpLinkOpensTheTipPages() {
        String link = "https://www.gamesdk.example/help/update.html";
        // Type 2 with a link opens the web tip page; type 3 with a notice URL, below, opens the
        // window page instead.
        server.setUpdateTips("更新遇到问题？看这里", "2", link, "");
        // An empty fileMd5 is enough because this test never downloads.
        DownloadUpActivity up = Robolectric.buildActivity(DownloadUpActivity.class, new Intent()
                .putExtra("downloadUrl", APK_URL).putExtra("fileMd5", "")).setup().get();
        waitFor(() -> "更新遇到问题？看这里".equals(text(up, "xy_tv_problem_update")) ? true : null);
        view(up, "xy_tv_problem_update").performClick();
        DownloadUpTipWebActivity web = Robolectric.buildActivity(DownloadUpTipWebActivity.class,
                shadowOf(up).getNextStartedActivity()).setup().get();
        assertEquals(link, shadowOf((WebView) find(web, "xyyou_useragreementprivacy_webview")).getLastLoadedUrl());
        // The secure page loads none of its parts over plain HTTP.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) find(web, "xyyou_useragreementprivacy_webview")).getSettings().getMixedContentMode());
        find(web, "xyyou_iv_useragreementprivacy_back").performClick();
        assertTrue(web.isFinishing());

        String notice = "https://www.gamesdk.example/help/notice.html";
        server.setUpdateTips("更新公告", "3", "", notice);
        DownloadUpActivity up2 = Robolectric.buildActivity(DownloadUpActivity.class, new Intent()
                .putExtra("downloadUrl", APK_URL).putExtra("fileMd5", "")).setup().get();
        waitFor(() -> "更新公告".equals(text(up2, "xy_tv_problem_update")) ? true : null);
        view(up2, "xy_tv_problem_update").performClick();
        DownloadUpTipWindowtActivity window = Robolectric.buildActivity(DownloadUpTipWindowtActivity.class,
                shadowOf(up2).getNextStartedActivity()).setup().get();
        assertEquals(notice, shadowOf((WebView) find(window, "web_noticeActivity")).getLastLoadedUrl());
        // The notice window hides its title view.
        assertEquals(View.GONE, find(window, "xyyou_tv_title").getVisibility());
        find(window, "xyyou_iv_close").performClick();
        assertTrue(window.isFinishing());
    }

    @Test
    public void closedUpdateScreenStopsTurningItsTips() throws Exception {
        // The controller is kept so the screen can be taken through pause, stop and destroy.
        ActivityController<DownloadUpActivity> screen = Robolectric.buildActivity(DownloadUpActivity.class, new Intent()
                .putExtra("downloadUrl", APK_URL).putExtra("fileMd5", "")).setup();
        DownloadUpActivity up = screen.get();
        // The tip text starts empty, so the probe maps it to null until the first tip arrives.
        String first = waitFor(() -> text(up, "xy_tv_content_update").isEmpty() ? null : text(up, "xy_tv_content_update"));
        // The view is held past destroy so that its text can still be read afterwards.
        TextView tip = view(up, "xy_tv_content_update");
        screen.pause().stop().destroy();

        // The tips turn every 4 s while the screen is open.
        long end = System.currentTimeMillis() + 4500;
        // Runs 4.5 s of wall time, idling the main looper every 50 ms; the text must still be the
        // first tip.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(first, tip.getText().toString());
    }

    /**
     * Counts requests for the 2.0 package in the server log, across all tests run so far.
     */
    private static int fetches() {
        int n = 0;
        for (String line : server.log()) {
            n += line.startsWith("/sdkv3/forcedupdate/game-2.0.apk") ? 1 : 0;
        }
        return n;
    }

    /** A view of the update dialog. */
    private static TextView view(DownloadUpActivity up, String id) {
        // These views live in the update dialog, not the activity's content, so lookups go through
        // up.dialog and fail when it is not showing.
        AlertDialog dialog = up.dialog;
        assertTrue(dialog.isShowing());
        return dialog.findViewById(ResourceHelper.getResourceId(up, "id", id));
    }

    private static String text(DownloadUpActivity up, String id) {
        return view(up, id).getText().toString();
    }

    /**
     * Looks up views by resource name in the tip activities, which have no update dialog.
     */
    private static View find(Activity activity, String id) {
        return activity.findViewById(ResourceHelper.getResourceId(activity, "id", id));
    }

    /** Idles the main looper until probe answers (server replies arrive from OkHttp threads). */
    private static <T> T waitFor(Supplier<T> probe) {
        // Gives up after 15 s; a null from the probe means not yet.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // waitFor declares no checked exceptions, so an interrupt fails the test as an
                // AssertionError.
                throw new AssertionError(e);
            }
        }
        // fail always throws, so the null return is never reached.
        fail("timed out");
        return null;
    }
}
