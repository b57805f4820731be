package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.ui.GameLogin.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class MemberAndWebScreensTest {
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
    public void memberPromptSavesDontShowAndOpensVipPrompt() throws Exception {
        Activity game = GameLogin.game();
        XYUserInfo user = GameLogin.login(server, "member01");

        XYLoginCenter.instance().showThinkMemberActivity(game, 1);
        XYThinkMemberActivity prompt = GameLogin.open(XYThinkMemberActivity.class).get();
        view(prompt, "xyyou_lly_vip_click").performClick();
        view(prompt, "iv_open_vx").performClick();
        assertTrue(prompt.isFinishing());
        int savedAt = (int) SharedPreferencesUtil.getParam(game, "isShowWXKefu" + user.id, 0);
        assertTrue(Math.abs(System.currentTimeMillis() / 60000 - savedAt) <= 1);
        GameLogin.open(XYVIPServiceNew.class);
    }

    @Test
    public void vipIconPromptLinksOpenTheWebPageOrSayComingSoon() throws Exception {
        Activity game = GameLogin.game();
        GameLogin.login(server, "member02");

        // The VIP icon of the user centre: no "don't show" row.
        XYLoginCenter.instance().showThinkMember(game, 3);
        XYVIPServiceNew vip = GameLogin.open(XYVIPServiceNew.class).get();
        assertEquals(View.GONE, view(vip, "xyyou_lly_vip_click").getVisibility());
        view(vip, "iv_about_vipservice").performClick();
        GameLogin.until("toast", () -> "敬请期待~".equals(ShadowToast.getTextOfLatestToast()));

        view(vip, "iv_get_gift").performClick();
        XYGPointsActivity page = GameLogin.open(XYGPointsActivity.class).get();
        WebView web = (WebView) view(page, "xyyou2_web_Activity");
        assertEquals("https://www.gamesdk.example/vip/gift.html", shadowOf(web).getLastLoadedUrl());
        // Links of the page open in the page, not in a browser.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.gamesdk.example/vip/more.html"));
        ((XYGPointsActivity.JsBridge) shadowOf(web).getJavascriptInterface("JS")).xyclosewebview();
        assertTrue(page.isFinishing());
    }

    @Test
    public void qrScreenShowsTheServersCode() throws Exception {
        Activity game = GameLogin.game();
        XYLoginCenter.instance().showQR(game);
        XYQRActivity qr = GameLogin.open(XYQRActivity.class).get();
        GameLogin.until("QR code", () -> ((ImageView) view(qr, "xyyou_qrcode")).getDrawable() != null);
        assertEquals(View.GONE, view(qr, "xyyou_loadingProgress").getVisibility());
        view(qr, "xyyou_background").performClick();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void helpPageOffersTheTokenAppWhenItIsMissing() throws Exception {
        Activity game = GameLogin.game();
        GameLogin.login(server, "member03");

        XYLoginCenter.instance().getAppHelp(game, "BallFunction_DownApp_Android");
        XYHelpActivity help = GameLogin.open(XYHelpActivity.class).get();
        WebView web = (WebView) view(help, "wb_app_download");
        assertEquals("https://token.gamesdk.example/Lpage/index.html", shadowOf(web).getLastLoadedUrl());
        ((XYHelpActivity.JsBridge) shadowOf(web).getJavascriptInterface("JS")).appDownload();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("未检测到"));
        GameLogin.until("click report", () -> server.log().stream().anyMatch(l -> l.contains("action=BallFunction_DownApp_Android")));
    }

    @Test
    public void serviceBackStepsBackInThePageAndADoublePressCloses() throws Exception {
        Activity game = GameLogin.game();
        XYLoginCenter.instance().getHelpService(game);
        XYServiceActivity page = GameLogin.open(XYServiceActivity.class).get();
        WebView web = (WebView) view(page, "xyyou_wv_webview");
        shadowOf(web).setCanGoBack(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the page is read a while

        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
