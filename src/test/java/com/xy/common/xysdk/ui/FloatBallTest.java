package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.ui.GameSession.ballView;
import static com.xy.common.xysdk.ui.GameSession.drag;
import static com.xy.common.xysdk.ui.GameSession.idle;
import static com.xy.common.xysdk.ui.GameSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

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
import org.robolectric.shadows.SensorEventBuilder;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static View finger(View ball) {
        return ((ViewGroup) ball).getChildAt(0);
    }

    @Test
    public void ballIsShownOverTheGameAfterLogin() throws Exception {
        GameSession session = GameSession.start();
        session.login(server, "ball01", "pw123456");

        View ball = ballView();
        assertNotNull(ball);
        assertEquals(FloatingBallState.ballViewTag, ball.getTag());
        assertTrue(ball.isAttachedToWindow());
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertEquals(session.game.getWindow().getDecorView().getWindowToken(), ball.getRootView().getApplicationWindowToken());
    }

    @Test
    public void dragMovesTheBallAndItSnapsToTheNearerSide() throws Exception {
        GameSession session = GameSession.start();
        session.login(server, "ball02", "pw123456");
        View ball = ballView();
        int screenWidth = FloatingBallState.getScreenWidth(session.game);
        int startY = FloatingItem.get().getY();

        // Let go right of the middle: it goes to the right edge, at the height it was dropped.
        drag(finger(ball), 25, startY + 25, 200, startY + 125);
        assertEquals(screenWidth - ball.getWidth(), FloatingItem.get().getX());
        assertEquals(startY + 100, FloatingItem.get().getY());
        assertEquals(screenWidth - ball.getWidth(), session.game.getSharedPreferences(XYFloatingItems.SP_NAME_FLOATING, Context.MODE_PRIVATE).getInt(XYFloatingItems.SP_KEY_FLOATING_X, -1));

        // Let go left of the middle: back to the left edge.
        int x = FloatingItem.get().getX();
        drag(finger(ball), x + 25, startY + 125, x - 150, startY + 125);
        assertEquals(0, FloatingItem.get().getX());
    }

    @Test
    public void tapOpensTheMenuAndAMenuItemOpensItsScreen() throws Exception {
        GameSession session = GameSession.start();
        session.login(server, "ball03", "pw123456");

        tap(finger(ballView()));
        View menu = ballView();
        assertEquals(FloatingBallState.menuViewTag, menu.getTag());
        assertTrue(menu.isAttachedToWindow());
        GridView grid = menu.findViewById(ResourceHelper.getResourceId(session.game, "id", "xy_gridView"));
        // floatSwitchSet "1","2","3": account, notices, gifts
        assertEquals(3, grid.getChildCount());
        View gifts = grid.getChildAt(2);
        assertEquals("礼包", ((TextView) gifts.findViewById(ResourceHelper.getResourceId(session.game, "id", "tv_menu_txt"))).getText().toString());

        grid.performItemClick(gifts, 2, grid.getItemIdAtPosition(2));
        Intent started = shadowOf(session.game).getNextStartedActivity();
        assertEquals(XYGiftActivity.class.getName(), started.getComponent().getClassName());
        // The menu closes behind the screen.
        assertEquals(FloatingBallState.ballViewTag, ballView().getTag());
    }

    @Test
    public void droppedOnTheHideZoneTheBallHidesUntilAShake() throws Exception {
        GameSession session = GameSession.start();
        session.login(server, "ball04", "pw123456");
        int y = FloatingItem.get().getY();

        // Dragged over the zone (top centre) but dropped below it: the ball stays.
        drag(finger(ballView()), 25, y + 25, 160, 60, 160, 300);
        assertNotNull(FloatingItem.get());
        assertNull(shadowOf(session.game).getNextStartedActivity());

        // Dropped on the zone: the ball goes and the shake notice tells how to get it back.
        int x = FloatingItem.get().getX();
        drag(finger(ballView()), x + 25, 300, 160, 60);
        assertNull(FloatingItem.get());
        Intent notice = shadowOf(session.game).getNextStartedActivity();
        assertEquals(XYMobileShakeActivity.class.getName(), notice.getComponent().getClassName());
        XYMobileShakeActivity shakeNotice = Robolectric.buildActivity(XYMobileShakeActivity.class, notice).setup().get();
        TextView tip = shakeNotice.findViewById(ResourceHelper.getResourceId(shakeNotice, "id", "xyyou_tv_mobileshake"));
        assertEquals(View.VISIBLE, tip.getVisibility());
        shakeNotice.findViewById(ResourceHelper.getResourceId(shakeNotice, "id", "xyyou_bt_mobileshake")).performClick();
        assertTrue(shakeNotice.isFinishing());

        // It stays hidden when the game comes back to the front.
        session.controller.pause().resume();
        idle(600);
        assertNull(FloatingItem.get());

        // Shaking the phone shows it again.
        SensorManager sensors = (SensorManager) session.game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Await.until("ball shown after a shake", () -> {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f}).build());
            idle(600);
            return FloatingItem.get() != null;
        });
        assertTrue(ballView().isAttachedToWindow());
        assertFalse(com.xy.common.xysdk.util.StringUtils.isHideFloat);
    }
}
