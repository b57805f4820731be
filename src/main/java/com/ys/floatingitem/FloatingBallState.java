/*
 * Mutable static fields shared by the floating-ball code. Nothing here locks or resets them, so
 * every reader and writer uses the same values for the life of the process. Only the screen-size
 * helpers compute anything. They read the current display metrics, so their results change with
 * rotation.
 */
package com.ys.floatingitem;

import android.content.Context;

/**
 * Process-wide state and tuning of the floating ball, shared by the window (FloatingItem), the
 * ball and menu views (FloatBallManager, XYFloatingItems) and the user centre screens.
 */
public class FloatingBallState {
    // menu and layout
    public static boolean isMenuShowing = false;
    public static boolean keepMenuOpen = false;
    public static boolean showRemaining = false;
    public static boolean hasManyItems = false;
    public static boolean largeMenu = false;
    public static boolean tooManyItems = false;
    /** Extra height (dp) of the menu when the amount/online rows are shown. */
    public static int remainingHeight = 40;
    public static int menuX = 0;
    public static int menuY = 0;
    public static final String menuViewTag = "xy_float_menu";
    public static final String ballViewTag = "xy_float_ball";

    // ball position
    public static boolean isRight = false;
    public static boolean isLandscape = false;
    public static boolean flagBuy1 = false;
    public static boolean flagBuy2 = false;
    public static boolean flagBuy3 = false;
    public static boolean flagBuy4 = false;
    public static boolean needsInit = true;
    /** Landscape default x (px), also the x saved when the ball is hidden by dragging. */
    public static int defaultX = 0;
    public static int ballWidth;
    public static int ballHeight;
    public static boolean isCreated = false;
    public static boolean isDragged = false;
    public static boolean isHalfHidden = false;
    public static int lastX;
    public static int lastY;

    // window behaviour
    public static boolean freeDrag = false;
    public static boolean clickTimeoutEnabled = false;
    public static boolean stickyEdges = false;
    public static boolean hasBottomMargin = false;
    /** Distance (px) from the left edge within which a free-drag release snaps left. */
    public static int snapThreshold = 100;
    public static int marginTop = 0;
    public static int marginLeft = 0;
    public static int marginRight = 0;
    public static int marginBottom = 0;

    // edge the ball is tucked into (free drag)
    public static boolean hiddenTop = false;
    public static boolean hiddenBottom = false;
    public static boolean hiddenLeft = false;
    public static boolean hiddenRight = false;
    public static boolean animatingHidden = false;

    /**
     * widthPixels follows the current orientation and swaps with the height on rotation, so a
     * cached value is stale after a turn.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
