/*
 * Drives the SDK's floating ball through a game started by AppDriver against a local XyServer that
 * every test of the class shares, so each test logs in with an account name of its own. The
 * helpers build gestures from raw MotionEvents. drag interpolates moves between the given screen
 * points and then idles the main looper so the snap can finish. tap is a drag with a single point,
 * and openMenu keeps tapping until the ball's tag turns to the menu tag. Tests that change static
 * switches on FloatingBallState or XyServer put them back in a finally block, because those fields
 * keep their values for the tests that follow.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.text;
import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.xy.AppDriver;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.floatingitem.FloatingBallState;
import com.ys.floatingitem.FloatingItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;

import xy.server.LocalServer;
import xy.server.XyServer;

/** The floating ball over the game after a login through the login screen: drag, snap, menu, hide and shake. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    /**
     * Started once before the first test and stopped after the last, so accounts, settings and the
     * request log carry over from test to test.
     */
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The game on a phone, not an emulator (there the SDK turns the shake and the hide zone off), logged in. */
    static AppDriver loggedIn(XyServer server, String account) {
        // The fingerprint and both sensors are set before startGame, so they are already in place
        // when the game and the SDK come up. The accelerometer added here is the only one, so it
        // is the sensor the shake test later gets back from getDefaultSensor.
        ShadowBuild.setFingerprint("xiaomi/umi/umi:13/TKQ1/1:user/release-keys");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppDriver driver = AppDriver.startGame(null);
        server.addAccount(account, "pw123456");
        driver.login(account, "pw123456");
        return driver;
    }

    /**
     * Null when no FloatingItem exists, which is how the tests see a hidden ball. Otherwise the
     * view carries either the ball tag or the menu tag, depending on what is showing.
     */
    static View ballView() {
        FloatingItem item = (FloatingItem) FloatingItem.get();
        return item == null ? null : item.getView();
    }

    /**
     * Touches go to the first child of the ball view, so the ball must be a ViewGroup with at
     * least one child.
     */
    static View finger(View ball) {
        return ((ViewGroup) ball).getChildAt(0);
    }

    /** A finger down at (x, y) on the screen, moved to each further point, and lifted there. */
    static void drag(View target, int... points) {
        // One down time is shared by every event of the gesture so they form a single touch
        // stream; only the event time advances.
        long down = SystemClock.uptimeMillis();
        touch(target, down, MotionEvent.ACTION_DOWN, points[0], points[1]);
        // points must come in x, y pairs, because an odd count would read past the end of the
        // array. Each pair after the first gets five evenly spaced moves: going from 25,125 to
        // 200,225 sends x 60, 95, 130, 165, 200 and y 145, 165, 185, 205, 225. Multiplying before
        // dividing by 5 keeps the last step exactly on the target point.
        for (int i = 2; i < points.length; i += 2) {
            for (int s = 1; s <= 5; s++) {
                touch(target, down, MotionEvent.ACTION_MOVE, points[i - 2] + (points[i] - points[i - 2]) * s / 5,
                        points[i - 1] + (points[i + 1] - points[i - 1]) * s / 5);
            }
        }
        // The finger lifts at the last pair. With a single pair the move loop never runs, which
        // makes a tap.
        touch(target, down, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the 500 ms snap to the side
    }

    /** Taps the ball until its menu opens (a ball tucked at the edge only comes back at the first tap); the menu. */
    static View openMenu(AppDriver driver) {
        // The ball can appear a little after login, so it is awaited for up to 5 s.
        assertTrue(driver.runUntil(5000, () -> ballView() != null));
        // At most two taps are made, and the loop stops as soon as the tag is the menu tag. If two
        // taps did not open the menu, the assertion after the loop fails.
        for (int i = 0; i < 2 && ballView().getTag() != FloatingBallState.menuViewTag; i++) {
            tap(finger(ballView()));
        }
        assertEquals(FloatingBallState.menuViewTag, ballView().getTag());
        return ballView();
    }

    /**
     * Presses 10 px right of and below the view's top-left corner on screen, so the touch falls
     * inside any target larger than that. drag then idles 600 ms, as it does after any gesture.
     */
    static void tap(View target) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        drag(target, at[0] + 10, at[1] + 10);
    }

    /**
     * Builds the event at the given raw screen point with no meta state and dispatches it straight
     * to the view. It is recycled once dispatch returns, because obtain takes events from a shared
     * pool.
     */
    private static void touch(View target, long down, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void ballIsShownOverTheGameAfterLogin() {
        AppDriver driver = loggedIn(server, "ball01");

        View ball = ballView();
        assertNotNull(ball);
        assertEquals(FloatingBallState.ballViewTag, ball.getTag());
        assertTrue(ball.isAttachedToWindow());
        assertEquals(View.VISIBLE, ball.getVisibility());
        // Equal tokens show that the ball's window is attached to the game activity's window.
        assertEquals(driver.game.getWindow().getDecorView().getWindowToken(), ball.getRootView().getApplicationWindowToken());
    }

    @Test
    public void dragMovesTheBallAndItSnapsToTheNearerSide() {
        AppDriver driver = loggedIn(server, "ball02");
        View ball = ballView();
        int screenWidth = FloatingBallState.getScreenWidth(driver.game);
        // The drag starts 25 px into the ball from this height, so it begins on the ball.
        int startY = FloatingItem.get().getY();

        // Let go right of the middle: it goes to the right edge, at the height it was dropped.
        drag(finger(ball), 25, startY + 25, 200, startY + 125);
        // The finger moved 175 px right and 100 px down, so y ends at startY + 100 while the snap
        // replaces x. The snapped x is screen width minus ball width: on a 1080 px screen a 150 px
        // ball ends at 930.
        assertEquals(screenWidth - ball.getWidth(), FloatingItem.get().getX());
        assertEquals(startY + 100, FloatingItem.get().getY());
        // The snapped x is also written to the SDK's private preferences. Reading -1 here would
        // mean nothing was saved.
        assertEquals(screenWidth - ball.getWidth(), driver.game.getSharedPreferences(XYFloatingItems.SP_NAME_FLOATING, Context.MODE_PRIVATE).getInt(XYFloatingItems.SP_KEY_FLOATING_X, -1));

        // Let go left of the middle: back to the left edge.
        int x = FloatingItem.get().getX();
        // The finger starts on the snapped ball and moves 175 px left, mirroring the first drag. y
        // stays at startY + 125, so only the side changes.
        drag(finger(ball), x + 25, startY + 125, x - 150, startY + 125);
        assertEquals(0, FloatingItem.get().getX());
    }

    @Test
    public void tapOpensTheMenuAndAMenuItemOpensItsScreen() {
        AppDriver driver = loggedIn(server, "ball03");

        View menu = openMenu(driver);
        assertTrue(menu.isAttachedToWindow());
        // Three items match the default switch list, which the menu-list test puts back in its
        // finally block.
        GridView grid = view(menu, "xy_gridView");
        // floatSwitchSet "1","2","3": account (labelled with the account), notices, gifts
        assertEquals(3, grid.getChildCount());
        assertEquals("ball03", text(grid.getChildAt(0), "tv_menu_txt"));
        View gifts = grid.getChildAt(2);
        assertEquals("礼包", text(gifts, "tv_menu_txt"));

        // Clicking position 2 with its adapter id goes through the grid's item click listener, as
        // a real tap on that item would.
        grid.performItemClick(gifts, 2, grid.getItemIdAtPosition(2));
        // The menu closes; the screen opens over the game.
        assertEquals(FloatingBallState.ballViewTag, ballView().getTag());
        // The gift screen starts asynchronously, so it is awaited for up to 5 s.
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYGiftActivity));
    }

    @Test
    public void menuAccountItemNamesEachLoggedInAccount() {
        AppDriver driver = loggedIn(server, "ball05");
        assertEquals("ball05", text(openMenu(driver), "tv_menu_txt"));

        // The logout is made through the game's own call. The SDK reports it back with the
        // Run_LoginOutCallBack message, which is awaited before the account field is checked.
        driver.game.SDKLogout();
        assertTrue(driver.runUntil(5000, () -> !AppDriver.unity("Run_LoginOutCallBack").isEmpty()));
        assertEquals("", StringUtils.account);
        // The number has eleven digits: "139" followed by 10000000 plus a remainder below
        // 90000000. A remainder of 12345678 gives 13922345678.
        String mobile = "139" + (10000000 + System.nanoTime() % 90000000);
        driver.loginByPhone(server, mobile);
        // The same first menu item now shows the phone number, so its label follows the current
        // login and not the earlier one.
        assertEquals(mobile, text(openMenu(driver), "tv_menu_txt"));
    }

    @Test
    public void withFreeDragTheBallLeftAloneTucksHalfOffItsSide() {
        FloatingBallState.isMenuShowing = false; // as a new process has it: the collapsed ball
        // Both flags are static and must be set before the login creates the ball; only freeDrag
        // is put back afterward.
        FloatingBallState.freeDrag = true;
        try {
            loggedIn(server, "ball06");
            // With free drag on, the newly shown ball sits at the left edge, x 0.
            assertEquals(0, FloatingItem.get().getX());

            // Not yet dropped at any edge: the auto-hide after 3 s still tucks it at the nearer side.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Half the ball hangs off the screen: a 150 px ball ends at x -75.
            assertEquals(-ballView().getWidth() / 2, FloatingItem.get().getX());
        } finally {
            FloatingBallState.freeDrag = false;
        }
    }

    @Test
    public void aBallHiddenBeforeItsClickTimeoutStaysHidden() {
        FloatingBallState.isMenuShowing = false; // as a new process has it: the collapsed ball
        // The static switch is on only during this test and is turned off again in finally.
        FloatingBallState.clickTimeoutEnabled = true;
        try {
            loggedIn(server, "ball07");
            int x = FloatingItem.get().getX();
            int y = FloatingItem.get().getY();

            // Dropped on the hide zone within the 5 s after it showed: no click comes after it has gone.
            drag(finger(ballView()), x + 25, y + 25, 160, 60);
            // The drop point is the top-centre hide zone used in the next test. The item is gone
            // at once, without any wait.
            assertNull(FloatingItem.get());
            // Six seconds run the looper past the 5 s timeout, yet neither the item nor the menu
            // state comes back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertNull(FloatingItem.get());
            assertFalse(FloatingBallState.isMenuShowing);
        } finally {
            FloatingBallState.clickTimeoutEnabled = false;
        }
    }

    @Test
    public void droppedOnTheHideZoneTheBallHidesUntilAShake() {
        AppDriver driver = loggedIn(server, "ball04");
        int y = FloatingItem.get().getY();

        // Dragged over the zone (top centre) but dropped below it: the ball stays.
        drag(finger(ballView()), 25, y + 25, 160, 60, 160, 300);
        // Passing over the zone without letting go there keeps the item.
        assertNotNull(FloatingItem.get());
        // The screen count is compared across a 300 ms wait to check that no shake notice opened
        // for the mere pass over the zone.
        int screens = driver.activities.size();
        // The condition never holds, so runUntil only lets 300 ms pass.
        driver.runUntil(300, () -> false);
        assertEquals(screens, driver.activities.size());

        // Dropped on the zone: the ball goes and the shake notice tells how to get it back.
        int x = FloatingItem.get().getX();
        // The drag starts at y 300, where the ball was last dropped.
        drag(finger(ballView()), x + 25, 300, 160, 60);
        assertNull(FloatingItem.get());
        // The notice is a separate screen, awaited until it is on top.
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYMobileShakeActivity));
        XYMobileShakeActivity shakeNotice = (XYMobileShakeActivity) driver.top();
        assertTrue(view(shakeNotice, "xyyou_tv_mobileshake").isShown());
        driver.click(shakeNotice, "xyyou_bt_mobileshake");

        // It stays hidden when the game comes back to the front.
        assertTrue(driver.runUntil(5000, () -> driver.top() == driver.game));
        // Another 600 ms pass before the test checks that the item is still absent.
        driver.runUntil(600, () -> false);
        assertNull(FloatingItem.get());

        // Shaking the phone shows it again.
        SensorManager sensors = (SensorManager) driver.game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Each try sends one reading of 30 on the x axis with gravity on z, then lets 600 ms pass.
        // The loop repeats for up to 10 s until the item exists, so the test does not depend on
        // how many readings bring the ball back.
        assertTrue(driver.runUntil(10000, () -> {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f}).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return FloatingItem.get() != null;
        }));
        assertTrue(ballView().isAttachedToWindow());
        // The hide flag in StringUtils is cleared once the ball is back.
        assertFalse(StringUtils.isHideFloat);
    }

    @Test
    public void menuIsBuiltFromTheSwitchListOfEachStart() {
        // The try covers all three game starts, so the shared switch list and the static clock are
        // restored even when an assertion fails.
        try {
            // No item on offer: the menu holds the ball alone.
            server.setSetting("floatSwitchSet", Collections.emptyList());
            AppDriver driver = loggedIn(server, "ball08");
            View menu = openMenu(driver);
            assertEquals(0, ((GridView) view(menu, "xy_gridView")).getCount());
            // The grid width follows the item count: 70 dp for no items here, 270 dp for four in
            // the second start.
            assertEquals(DensityUtils.dp2px(driver.game, 70), view(menu, "rl_grid").getLayoutParams().width);

            // The next start: five codes, one unknown to the SDK. Four items in one row, the menu sized for four.
            server.setSetting("floatSwitchSet", Arrays.asList("1", "2", "3", "4", "99"));
            // A second game start within the same test, which sees the switch list changed just
            // before it.
            AppDriver second = AppDriver.startGame(null);
            second.awaitLogin(second::sdkLogin); // the account saved at the last login logs in by itself
            menu = openMenu(second);
            GridView grid = view(menu, "xy_gridView");
            // The four known codes become four items and "99" is dropped. All four sit in one row
            // of four columns.
            assertEquals(4, grid.getCount());
            assertEquals(4, grid.getNumColumns());
            assertEquals("客服", text(grid.getChildAt(3), "tv_menu_txt"));
            assertEquals(DensityUtils.dp2px(second.game, 270), view(menu, "rl_grid").getLayoutParams().width);

            // The next start, with no item again, for the account now verified as a 16-year-old, in the hours minors
            // may play: the menu shows what is left to pay this month.
            server.setSetting("floatSwitchSet", Collections.emptyList());
            // The server clock is fixed to an evening hour so the rules for minors are checked at
            // a known time. XyServer.clock is static and is reset in finally.
            XyServer.clock = Clock.fixed(LocalDateTime.of(2026, 12, 18, 20, 30).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
            server.account("ball08").realname = "李四";
            // The birth date is 16 years and one day before today, so the 16th birthday has
            // already passed.
            server.account("ball08").idcard = XYPayCenterTest.idCard(LocalDate.now().minusYears(16).minusDays(1));
            AppDriver third = AppDriver.startGame(null);
            third.awaitLogin(third::sdkLogin);
            // The pay tips arrive after login. Waiting for them keeps the menu from opening before
            // it can show the remaining amount.
            assertTrue(third.runUntil(5000, () -> !StringUtils.payTips.isEmpty()));
            menu = openMenu(third);
            assertTrue(view(menu, "rl_remaining_amount").isShown());
            assertTrue(text(menu, "tv_all_month_amount").contains("本月剩余可充值金额400元"));
            // The amount row shows even when the grid holds no items.
            assertEquals(0, ((GridView) view(menu, "xy_gridView")).getCount());
            tap(view(menu, "float_menu_left_iv")); // closes the menu
        } finally {
            // Puts back the three-item list that the other tests expect, along with the system
            // clock.
            server.setSetting("floatSwitchSet", Arrays.asList("1", "2", "3"));
            XyServer.clock = Clock.systemDefaultZone();
        }
    }
}
