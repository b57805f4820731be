package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.ui.GameSession.ballView;
import static com.xy.common.xysdk.ui.GameSession.idle;
import static com.xy.common.xysdk.ui.GameSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.xy.common.xysdk.Await;
import com.xy.common.xysdk.util.ResourceHelper;
import com.ys.floatingitem.FloatingBallState;
import com.ys.floatingitem.FloatingItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class XYUserCenterActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Tap the ball (the menu opens), then the ball of the open menu: the user centre opens. */
    private static XYUserCenterActivity openUserCentre(GameSession session) {
        tap(((ViewGroup) ballView()).getChildAt(0));
        tap(ballView().findViewById(ResourceHelper.getResourceId(session.game, "id", "float_menu_left_iv")));
        Intent started = shadowOf(session.game).getNextStartedActivity();
        assertEquals(XYUserCenterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(FloatingBallState.ballViewTag, ballView().getTag());
        return Robolectric.buildActivity(XYUserCenterActivity.class, started).setup().get();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(ResourceHelper.getResourceId(activity, "id", id))).getText().toString();
    }

    @Test
    public void userCentreShowsTheAccount() throws Exception {
        GameSession session = GameSession.start();
        session.login(server, "centre01", "pw123456");
        XYUserCenterActivity centre = openUserCentre(session);

        assertEquals("centre01", text(centre, "tv_usercenter_phone"));
        assertEquals("UID " + session.user.id, text(centre, "tv_usercenter_uid_name"));
        // The real-name state comes from getUserStatus.
        Await.until("account status", () -> !text(centre, "tv_usercenter_relaname").isEmpty());
        assertEquals("未实名", text(centre, "tv_usercenter_relaname"));
        // floatSwitchSet "1","2","3": the account item and gifts (notices are not offered here).
        GridView grid = centre.findViewById(ResourceHelper.getResourceId(centre, "id", "gird_usercenter"));
        idle(100);
        assertEquals(2, grid.getChildCount());
        assertEquals("游戏礼包", ((TextView) grid.getChildAt(1).findViewById(ResourceHelper.getResourceId(centre, "id", "tv_usercener_txt"))).getText().toString());
    }

    @Test
    public void logoutInTheUserCentreTellsTheGame() throws Exception {
        GameSession session = GameSession.start();
        session.login(server, "centre02", "pw123456");
        XYUserCenterActivity centre = openUserCentre(session);

        centre.findViewById(ResourceHelper.getResourceId(centre, "id", "rl_usercenter_switch_bck")).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定切换其他账号？", ((TextView) confirm.findViewById(ResourceHelper.getResourceId(centre, "id", "xyyou_tv_content_dialog"))).getText().toString());
        View yes = confirm.findViewById(ResourceHelper.getResourceId(centre, "id", "xyyou_tv_cancel_dialog"));
        assertEquals("确定", ((TextView) yes).getText().toString());
        UnityPlayer.messages.clear();
        yes.performClick();
        idle(100);

        assertEquals(1, UnityPlayer.messages.size());
        assertEquals("AndroidCallBack", UnityPlayer.messages.get(0)[0]);
        assertEquals("Run_LoginOutCallBack", UnityPlayer.messages.get(0)[1]);
        assertTrue(centre.isFinishing());
        assertNull(FloatingItem.get());
    }
}
