/*
 * Keeps a floating view on screen through a positioner and adds dragging, snapping on release and
 * timed tucking toward an edge. The constructor copies settings from Params, picks the positioner
 * by mode, attaches a touch listener for the draggable modes and builds a DragHelper whose
 * callbacks hide or show the view. On release, modes 3 and 4 animate the view to an edge or to the
 * configured target. After each release a three-second timer slides the view half off an edge and
 * fades it to half alpha. The chosen edge is kept in static FloatingBallState flags, which any
 * other reader of that state shares.
 */
package com.ys.floatingitem;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.ys.floatingitem.FloatingItemBuilder.Params;

public class FloatingItem extends BaseFloatingItem {
  private Context context;
  public Positioner positioner;
  /**
   * Set by showView and hideView and cleared in onDetach; showView returns early while it is true,
   * so timers are not restarted for a view that is already shown.
   */
  private boolean visible;
  /**
   * Platform touch slop in pixels, scaled for screen density; on release it separates a tap from a
   * drag.
   */
  private int touchSlop;
  private View.OnClickListener clickListener;
  private View.OnTouchListener touchListener;
  private Params config;
  private DragHelper dragHelper;
  private FloatingItemListener positionListener;
  private MoveListener moveListener;
  private EndListener endListener;
  private TimeInterpolator interpolator;
  private ValueAnimator moveAnimator;
  private ValueAnimator edgeAnimator;
  /**
   * Set when the hide timer tucks the view and cleared when a tap brings it back; while true, a
   * tap snaps the view instead of clicking, and showView does not start the hide timer.
   */
  private boolean hidden = false;
  /**
   * Checked by the hide timer before it tucks the view.
   */
  private boolean autoHide = true;
  /**
   * Until the first showView, hideView does nothing, and the first show goes through
   * positioner.reveal instead of a visibility change.
   */
  private boolean firstShow = true;
  /**
   * When set, the edge animations take their half-width from this view, and animateToEdge's
   * right-side target becomes relative to the current x.
   */
  private View anchor;
  private boolean clicked;
  /**
   * Vertical drag bounds from the configuration; they apply only while free drag is off.
   */
  private int minY;
  private int maxY;

  /**
   * A single three-second countdown whose tick interval equals its length, so only onFinish
   * matters. Each release restarts it, as does showView in one case; touch down cancels it.
   */
  private CountDownTimer hideTimer = new CountDownTimer(3_000, 3_000) {
    @Override
    public void onTick(long l) {
    }

    @Override
    public void onFinish() {
      if (autoHide) {
        // With free drag, the edge flags set at the last release choose the side; otherwise the
        // view tucks horizontally toward the nearer side.
        if(FloatingBallState.freeDrag) animateToHiddenEdge();
        else animateToEdge();

        // Set as soon as the animation starts, so a tap during the slide already counts as a tap
        // on a hidden view.
        hidden = true;
      }
    }
  };

  /**
   * Five-second countdown started by showView in click-timeout mode; when it finishes it fires the
   * click listener as if the view had been tapped. onDetach cancels it.
   */
  private CountDownTimer clickTimer = new CountDownTimer(5_000, 5_000) {
    @Override
    public void onTick(long l) {
    }

    @Override
    public void onFinish() {
      // getView() is passed as the clicked view, unlike a real tap, which passes the touched
      // child.
      if(FloatingBallState.clickTimeoutEnabled && clickListener != null) clickListener.onClick(getView());
    }
  };

  /**
   * When true, moves still update the tracking coordinates but the view stays put; a release still
   * snaps in modes 3 and 4.
   */
  private boolean locked = false;

  /**
   * config is stored first because setupDragListener reads config.mode and, through getView(),
   * config.view.
   */
  FloatingItem(Params config) {
    this.config = config;
    this.minY = config.minY;
    this.maxY = config.maxY;

    anchor = config.anchor;
    positionListener = config.positionListener;

    this.moveListener = config.moveListener;
    this.endListener = config.endListener;

    ViewConfiguration viewConfig = ViewConfiguration.get(config.context);
    // ViewConfiguration.get is keyed by context, and the slop it returns is already in pixels for
    // this display.
    touchSlop = viewConfig.getScaledTouchSlop();

    clickListener = config.clickListener;
    touchListener = config.touchListener;
    context = config.context;

    // mode 0 uses the platform positioner; every other mode supports dragging
    if (config.mode == 0) {
      // Mode 0 picks the positioner by API level: PositionerApi25 from level 25 up,
      // PositionerLegacy below it.
      if(Build.VERSION.SDK_INT >= 25) positioner = new PositionerApi25(config.context);
      else positioner = new PositionerLegacy(config.context);
    }
    else {
      // Every draggable mode uses PositionerApi25, whatever the API level.
      positioner = new PositionerApi25(config.context);
      setupDragListener();
    }

    // targetX and targetY are the starting offset here and also the point mode 4 returns to on
    // release.
    positioner.setSize(config.width, config.height);
    positioner.setOffsets(config.gravity, config.targetX, config.targetY);
    positioner.setView(config.view);
    positioner.setClickListener(config.clickListener);

    // The helper receives the filter and the showOnFiltered flag, and it reports back only through
    // these three callbacks; onDetach unregisters it as a broadcast receiver.
    this.dragHelper = new DragHelper(config.context, config.showOnFiltered, config.filter, new DragCallback() {
      @Override
      public void onAppBackground() {
        // Unless keepVisible is set, the view is hidden when the app goes to the background.
        if (!FloatingItem.this.config.keepVisible) hideView();
      }
      @Override
      public void onHide() {
        hideView();
      }
      @Override
      public void onShow() {
        showView();
      }
    });
  }

  /**
   * Called on touch down so a drag starts from wherever an edge slide, fade or snap left the view,
   * with no pending tuck.
   */
  private void cancelAnimators() {
    // The edge slide's end listener would start the half fade, so it is dropped before the cancel.
    if (edgeAnimator != null && edgeAnimator.isRunning()) {
      edgeAnimator.removeAllListeners();
      edgeAnimator.cancel();
    }
    // The move animator keeps its listeners, so cancelling it still runs its end listeners: alpha
    // returns to 1, the field is nulled and, in mode 3, the end listener reports the position.
    if (moveAnimator != null && moveAnimator.isRunning()) moveAnimator.cancel();

    if(hideTimer != null) hideTimer.cancel();
  }
  /**
   * All four flags are cleared before one is set, so at most one edge is flagged after a release.
   */
  private void resetEdgeFlags(){
    FloatingBallState.hiddenBottom = false;
    FloatingBallState.hiddenLeft = false;
    FloatingBallState.hiddenRight = false;
    FloatingBallState.hiddenTop = false;
  }
  /**
   * Checks the flags in the order bottom, left, right, top and clears the other three for the
   * first one set; right after resetEdgeFlags and one assignment it changes nothing.
   */
  private void applyEdgeFlags(){
    if(FloatingBallState.hiddenBottom) {
      FloatingBallState.hiddenLeft = false;
      FloatingBallState.hiddenRight = false;
      FloatingBallState.hiddenTop = false;
    } else if(FloatingBallState.hiddenLeft){
      FloatingBallState.hiddenBottom = false;
      FloatingBallState.hiddenRight = false;
      FloatingBallState.hiddenTop = false;
    } else if(FloatingBallState.hiddenRight){
      FloatingBallState.hiddenLeft = false;
      FloatingBallState.hiddenBottom = false;
      FloatingBallState.hiddenTop = false;
    } else if(FloatingBallState.hiddenTop) {
      FloatingBallState.hiddenLeft = false;
      FloatingBallState.hiddenRight = false;
      FloatingBallState.hiddenBottom = false;
    }
  }

  /**
   * Builds one listener and shares it across the view or its children, so the gesture fields below
   * are shared as well.
   */
  private void setupDragListener() {
    // mode 1 has no dragging support
    if (config.mode == 1) return;
    // set listeners for dragging support

    View.OnTouchListener dragListener = new View.OnTouchListener() {
      // These fields persist between events: downX, downY and downTime hold the gesture start, and
      // lastX and lastY hold the previous pointer position.
      float downX, downY, deltaX, deltaY, lastX, lastY;
      long downTime;
      int targetX, targetY;

      @Override
      public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN: {
            // Stops a pending tuck from firing mid-drag.
            hideTimer.cancel();
            downTime = System.currentTimeMillis();
            downX = lastX = event.getRawX();
            downY = lastY = event.getRawY();
            cancelAnimators();

            // A tucked view sits at half alpha, so grabbing it makes it fully opaque at once.
            positioner.setAlpha(1f);

            break;
          }

          case MotionEvent.ACTION_MOVE: {
            // Deltas are taken from the previous event, not from the down point, so the view
            // follows the finger step by step; raw screen coordinates keep the view's own motion
            // out of the delta.
            deltaX = event.getRawX() - lastX;
            deltaY = event.getRawY() - lastY;

            // The move listener hears only steps of at least 10 px on some axis, while smaller
            // steps still move the view.
            if(moveListener != null && (Math.abs(deltaX) >= 10 || Math.abs(deltaY) >= 10)){
              moveListener.onMove((int)event.getRawX(), (int)event.getRawY());
            }

            // Example: positioner at (100, 200) and a pointer step of (+15, -4) give a target of
            // (115, 196).
            targetX = (int) (positioner.getX() + deltaX);
            targetY = (int) (positioner.getY() + deltaY);

            // Only the vertical target is held inside the screen, so the whole view stays visible
            // vertically; x is not clamped.
            int maxTargetY = FloatingBallState.getScreenHeight(config.context) - getView().getHeight();

            if (targetY < 0) {
              targetY = 0;
            } else if (targetY > maxTargetY) {
              targetY = maxTargetY;
            }

            // Disable limit if freeDrag enabled
            if(!FloatingBallState.freeDrag) {
              if (targetY < minY) {
                targetY = minY;
              }
              if (targetY > maxY) {
                targetY = maxY;
              }
            }


            if (!locked) positioner.moveTo(targetX, targetY);

            // The last pointer position advances even while locked, so unlocking does not make the
            // view jump by the movement it missed.
            lastX = event.getRawX();
            lastY = event.getRawY();

            break;
          }

          case MotionEvent.ACTION_UP: {
            long duration = System.currentTimeMillis() - downTime;
            float deltaX = lastX - downX;
            float deltaY = lastY - downY;

            clicked = true;

            // A tap means held at most 500 ms and a net move within touchSlop on both axes,
            // measured to the last move event. With a slop of 24, moving 30 px in 200 ms counts as
            // a drag.
            if (duration > 500 || Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
              clicked = false;
            }

            if (clicked) {
              if (hidden) {
                // Under free drag animateSnapBack returns at once, yet hidden is still cleared.
                animateSnapBack();
                hidden = false;
              }
              else if (clickListener != null) clickListener.onClick(view);
            }

            // Only modes 3 and 4 animate after release; in the other modes the view stays where it
            // was dropped.
            switch (config.mode){
              case 3:
                // calculate the closest edge position
                int screenWidth = FloatingBallState.getScreenWidth(config.context);
                int screenHeight = FloatingBallState.getScreenHeight(config.context);
                // In click-timeout mode this is the width of the left zone that can still pull a
                // dropped view to the left edge.
                int snapThreshold = FloatingBallState.snapThreshold;

                int snapThresholdX = screenWidth / 2;
                int snapThresholdY = screenHeight / 2;
                int initialX = positioner.getX();
                int left = 0;
                int right = screenWidth - getView().getWidth();
                int initialY = positioner.getY();
                int top = 0;
                int bottom = screenHeight - getView().getHeight();
                boolean goRight, goBottom;

                // Free drag compares the view's top-left corner with the screen halves; otherwise
                // the view's centre is compared with the middle. Example: screen 1080 wide, view
                // 100 wide at x 500, so 1100 > 1080 and it goes right.
                if(FloatingBallState.freeDrag){
                  goRight = initialX > snapThresholdX;
                  goBottom = initialY > snapThresholdY;
                } else {
                  goRight = (initialX * 2) + getView().getWidth() > screenWidth;
                  // Without free drag only horizontal snapping happens.
                  goBottom = false;
                }

                // Listeners learn the side before the animation starts, not after it.
                if (positionListener != null) positionListener.onPositionChanged(getView(), goRight);

                // Used only on the path without free drag.
                int finalPositionX = goRight ? screenWidth - getView().getWidth() : 0;

                if(FloatingBallState.freeDrag) {
                  // Distances from the view's top-left corner to the bottom and right, less the
                  // top and left margins.
                  int distanceBottom = Math.abs(screenHeight - FloatingBallState.marginTop - initialY);
                  int distanceRight = Math.abs(screenWidth - FloatingBallState.marginLeft - initialX);
                  int nearEdge = DisplayUtils.dp(context, 25f);

                  // Click-timeout mode uses these free-area and near-edge rules; the other branch
                  // uses the hide-detection rules below.
                  if (FloatingBallState.clickTimeoutEnabled) {
                    int freeHeight = (screenHeight - FloatingBallState.marginBottom) - FloatingBallState.marginLeft;
                    int freeWidth = (screenWidth - FloatingBallState.marginRight) - FloatingBallState.marginLeft;

                    // Both rule sets here choose the same targets; they differ only in whether
                    // initialY equal to nearEdge still counts as touching the top. stickyEdges
                    // matters more in the update listener.
                    if (FloatingBallState.stickyEdges) {
                      // Top wins in the upper half when x > y or the view touches the top band,
                      // provided the free width exceeds y and the view is clear of the left band.
                      if (!goBottom && (initialX > initialY || initialY <= nearEdge) &&
                          freeWidth > initialY && initialX > nearEdge) {

                        // Moving to top
                        resetEdgeFlags();
                        FloatingBallState.hiddenTop = true;
                        applyEdgeFlags();

                        // The animator has no target object; it only produces values, and the
                        // update listener applies them to one axis while holding the other.
                        moveAnimator = ObjectAnimator.ofInt(initialY, 0);
                      } else if (initialX < initialY && initialX <= snapThreshold) {

                        // Moving to left
                        resetEdgeFlags();
                        FloatingBallState.hiddenLeft = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialX, 0);
                      } else if (initialX > initialY && (screenWidth - FloatingBallState.marginRight) < distanceBottom || freeWidth <= freeHeight) {
                        // Moving to right
                        resetEdgeFlags();
                        FloatingBallState.hiddenRight = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialX, right);
                      } else {
                        // Moving to bottom
                        resetEdgeFlags();
                        FloatingBallState.hiddenBottom = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialY, bottom);
                      }
                    } else {
                      if (!goBottom && (initialX > initialY || initialY < nearEdge) &&
                          freeWidth > initialY && initialX > nearEdge) {

                        // Moving to top
                        resetEdgeFlags();
                        FloatingBallState.hiddenTop = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialY, 0);
                      } else if (initialX < initialY && initialX <= snapThreshold) {

                        // Moving to left
                        resetEdgeFlags();
                        FloatingBallState.hiddenLeft = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialX, 0);
                      } else if (initialX > initialY && (screenWidth - FloatingBallState.marginRight) < distanceBottom || freeWidth <= freeHeight) {
                        // Moving to right
                        resetEdgeFlags();
                        FloatingBallState.hiddenRight = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialX, right);
                      } else {
                        // Moving to bottom
                        resetEdgeFlags();
                        FloatingBallState.hiddenBottom = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialY, bottom);
                      }
                    }

                  } else {
                    // Hide detection
                    if (FloatingBallState.stickyEdges) {
                      // Under precedence, top is chosen in the upper half when x > y and
                      // distanceRight exceeds y, or when the view sits at y 0.
                      if (!goBottom && (initialX > initialY && distanceRight > initialY || initialY == 0)) {
                        // Moving to top
                        resetEdgeFlags();
                        FloatingBallState.hiddenTop = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialY, top);
                      } else if (initialX < initialY && distanceBottom > initialX) {

                        // Moving to left
                        resetEdgeFlags();
                        FloatingBallState.hiddenLeft = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialX, left);
                      } else if (goBottom && (distanceBottom < distanceRight)) {


                        // Moving to bottom
                        resetEdgeFlags();
                        FloatingBallState.hiddenBottom = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialY, bottom);
                      } else {
                        // Moving to right
                        resetEdgeFlags();
                        FloatingBallState.hiddenRight = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialX, right);
                      }
                    } else {
                      if (!goBottom && (initialX > initialY && distanceRight > initialY || initialY == 0)) {
                        // Moving to top
                        resetEdgeFlags();
                        FloatingBallState.hiddenTop = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialY, top);
                      } else if (initialX < initialY && distanceBottom > initialX) {

                        // Moving to left
                        resetEdgeFlags();
                        FloatingBallState.hiddenLeft = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialX, left);
                      } else if (goBottom && (distanceBottom < distanceRight)) {
                        // Moving to bottom
                        resetEdgeFlags();
                        FloatingBallState.hiddenBottom = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialY, bottom);
                      } else {
                        // Moving to right
                        resetEdgeFlags();
                        FloatingBallState.hiddenRight = true;
                        applyEdgeFlags();

                        moveAnimator = ObjectAnimator.ofInt(initialX, right);
                      }
                    }
                  }

                  // Without free drag only snap horizontally
                } else {
                  // The horizontal snap goes to 0 or to screenWidth minus the view width.
                  moveAnimator = ObjectAnimator.ofInt(initialX, finalPositionX);
                }


                // Runs each frame: the animated value drives the chosen axis, and the other axis
                // is held at the release coordinate, clamped inside the margins.
                moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                  @Override
                  public void onAnimationUpdate(final ValueAnimator animation) {
                    int position = (Integer) animation.getAnimatedValue();
                    // 50 dp and 30 dp converted to pixels; these keep the snapped view away from
                    // corners and the screen edges.
                    int margin = DisplayUtils.dp(context, 50f);
                    int margin2 = DisplayUtils.dp(context, 30f);

                    if(FloatingBallState.freeDrag) {
                      if(FloatingBallState.stickyEdges) {
                        // Top: x is clamped into [margin2, screenWidth - margin2 - width] and y
                        // never goes above 0.
                        if (FloatingBallState.hiddenTop) {
                          int edgeX = initialX;
                          if (edgeX >= screenWidth - margin2 - getView().getWidth()) {
                            edgeX = screenWidth - margin2 - getView().getWidth();
                          }
                          if(edgeX < margin2) edgeX = margin2;
                          if(position < 0) position = 0;
                          positioner.moveTo(edgeX, position);
                        }
                        else if(FloatingBallState.hiddenBottom){
                          int edgeX = initialX;
                          if (edgeX <= margin2) edgeX = margin2;
                          if (edgeX > screenWidth - margin2 - getView().getWidth()) {
                            edgeX = screenWidth - margin2 - getView().getWidth();
                          }
                          positioner.moveTo(edgeX, position);
                        } else if(FloatingBallState.hiddenRight){
                          // Keeps the left of the view at least margin from the right edge: with a
                          // 1080 px screen and a 150 px margin, a value of 1000 leaves 80 < 150
                          // and becomes 930.
                          if(screenWidth - position < margin) position = screenWidth - margin;
                          int edgeY = initialY;
                          if(edgeY < margin2) edgeY = margin2;


                          // hasBottomMargin picks the lower bound: 1.5 margins above the bottom
                          // without it, or one margin plus the view height with it.
                          if(!FloatingBallState.hasBottomMargin){
                            int maxTargetY = screenHeight - margin - margin / 2;

                            if(edgeY > maxTargetY) edgeY = maxTargetY;

                          } else {
                            int maxTargetY = screenHeight - margin - getView().getHeight();

                            if(edgeY > maxTargetY) edgeY = maxTargetY;
                          }

                          positioner.moveTo(position, edgeY);
                        } else {
                          int edgeY = initialY;
                          if (edgeY < margin2) edgeY = margin2;

                          int maxTargetY;

                          if(!FloatingBallState.hasBottomMargin){
                            maxTargetY = screenHeight - margin2 - getView().getHeight();

                            if(edgeY > maxTargetY) edgeY = maxTargetY;

                          } else {
                            maxTargetY = screenHeight - margin - getView().getHeight();

                            if(edgeY > maxTargetY) edgeY = maxTargetY;
                          }

                          positioner.moveTo(position, edgeY);
                        }
                      } else {
                        // Without sticky edges every clamp uses only the 30 dp margin.
                        if(FloatingBallState.hiddenTop) {
                          int edgeX = initialX;
                          if (edgeX >= screenWidth - margin2 - getView().getWidth()) {
                            edgeX = screenWidth - margin2 - getView().getWidth();
                          }

                          if(position < 0) position = 0;
                          if(edgeX < margin2) edgeX = margin2;
                          positioner.moveTo(edgeX, position);
                        }
                        else if(FloatingBallState.hiddenBottom){
                          int edgeX = initialX;
                          if (edgeX <= margin2) edgeX = margin2;
                          if (edgeX > screenWidth - margin2 - getView().getWidth()) {
                            edgeX = screenWidth - margin2 - getView().getWidth();
                          }
                          positioner.moveTo(edgeX, position);
                        } else if(FloatingBallState.hiddenRight){
                          if(screenWidth - position < margin2) position = screenWidth - margin2;
                          int edgeY = initialY;
                          if(edgeY < margin2) edgeY = margin2;

                          // The lower bound here leaves out the view height, so it sits two
                          // margin2 above the screen bottom.
                          int maxTargetY = screenHeight - margin2 - margin2;

                          if(edgeY > maxTargetY) edgeY = maxTargetY;

                          positioner.moveTo(position, edgeY);
                        } else {
                          int edgeY = initialY;
                          if(edgeY < margin2) edgeY = margin2;
                          if(edgeY > screenHeight - margin2 - getView().getHeight()){
                            edgeY = screenHeight - margin2 - getView().getHeight();
                          }
                          positioner.moveTo(position, edgeY);
                        }
                      }
                    } else {
                      // Without free drag only x is animated; y stays where the drag left it.
                      positioner.moveX(position);
                    }
                  }
                });
                moveAnimator.addListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    // Cancelling also ends an animator, so this reports the position after an
                    // interrupted snap too.
                    if(endListener != null) endListener.onEnd(positioner.getX(), positioner.getY());
                  }
                });
                startMoveAnimation();
                break;

              case 4:
                // The names are only keys for getAnimatedValue, since the animator has no target;
                // the view returns to the configured offset from wherever it was released.
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("x", positioner.getX(), config.targetX);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("y", positioner.getY(), config.targetY);

                moveAnimator = ObjectAnimator.ofPropertyValuesHolder(pvhX, pvhY);
                moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                  @Override
                  public void onAnimationUpdate(ValueAnimator animation) {
                    int x = (Integer) animation.getAnimatedValue("x");
                    int y = (Integer) animation.getAnimatedValue("y");
                    positioner.moveTo(x, y);
                  }
                });
                startMoveAnimation();
                break;
            }
            // Restarted after every release, taps included, so the tuck comes three seconds after
            // the last touch.
            hideTimer.start();
            break;
          }
        }

        // The external listener sees each event after the internal handling; its return value is
        // ignored and false is always returned.
        if (touchListener != null) touchListener.onTouch(view, event);
        return false;
      }
    };

    // The listener goes on the direct children of a ViewGroup, or on the view itself; children
    // added later are not covered.
    View view = getView();
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
        viewGroup.getChildAt(i).setOnTouchListener(dragListener);
      }
    }
    else {
      view.setOnTouchListener(dragListener);
    }
  }

  /**
   * Expects moveAnimator to be built already. The default DecelerateInterpolator is created once
   * and stored in config, so later calls reuse it.
   */
  private void startMoveAnimation() {
    if (config.interpolator == null) {
      if (interpolator == null) interpolator = new DecelerateInterpolator();
      config.interpolator = interpolator;
    }
    moveAnimator.setInterpolator(config.interpolator);
    // The end listener clears the animator's listeners and nulls the field, so the next release
    // builds a fresh one; cancelAnimators leads here as well.
    moveAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        positioner.setAlpha(1f);

        if (moveAnimator != null) {
          moveAnimator.removeAllUpdateListeners();
          moveAnimator.removeAllListeners();
          moveAnimator = null;
        }
      }
    });
    moveAnimator.setDuration(config.duration).start();
  }

  // Move To Hidden Edge
  private void animateToHiddenEdge() {
    // Slides the view half past the edge flagged at the last free-drag release. Example: a 120 px
    // view gives halfWidth 60, so a left tuck ends at -60 and a right tuck at right + 60. The flag
    // is set here and not cleared in this method.
    FloatingBallState.animatingHidden = true;
    View view = anchor == null ? getView() : anchor;
    int screenWidth = FloatingBallState.getScreenWidth(config.context);
    int screenHeight = FloatingBallState.getScreenHeight(config.context);
    int right = screenWidth - getView().getWidth();
    int bottom = screenHeight - getView().getHeight();
    // The half-width comes from the anchor when one is set, but right and bottom come from the
    // floating view.
    int diameter = view.getWidth();

    final int halfWidth = diameter / 2;
    int positionX = positioner.getX();
    int positionY = positioner.getY();

    if (FloatingBallState.hiddenTop) {
      edgeAnimator = ObjectAnimator.ofInt(positionY, -halfWidth);
    } else if (FloatingBallState.hiddenLeft) {
      edgeAnimator = ObjectAnimator.ofInt(positionX, -halfWidth);
    } else if (FloatingBallState.hiddenBottom) {
      edgeAnimator = ObjectAnimator.ofInt(positionY, bottom + halfWidth);
    } else if (FloatingBallState.hiddenRight) {
      edgeAnimator = ObjectAnimator.ofInt(positionX, right + halfWidth);
    } else {
      // No edge chosen by a release yet: tuck to the nearer side as without free drag.
      animateToEdge();
      return;
    }

    // Top and bottom tucks move y; left and right tucks move x.
    edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(final ValueAnimator animation) {

        int position = (Integer) animation.getAnimatedValue();
        if (FloatingBallState.hiddenTop || FloatingBallState.hiddenBottom) {
          positioner.moveY(position);
        } else {
          positioner.moveX(position);
        }
      }
    });

    edgeAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            if (moveAnimator != null) {
              edgeAnimator.removeAllUpdateListeners();
              edgeAnimator.removeAllListeners();
              edgeAnimator = null;
            }

            // The fade to half alpha starts once the slide finishes.
            animateFadeHalf();
          }
        }
    );

    edgeAnimator.setDuration(config.duration).start();


  }

  /**
   * Uses the edgeAnimator field again, so cancelAnimators on the next touch stops the fade too;
   * alpha goes from 1 to 0.5 over the configured duration.
   */
  private void animateFadeHalf() {
    edgeAnimator = ObjectAnimator.ofFloat(1f, .5f);

    edgeAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(final ValueAnimator animation) {
            float alpha = (Float) animation.getAnimatedValue();
            positioner.setAlpha(alpha);
          }
        }
    );

    edgeAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            if (moveAnimator != null) {
              edgeAnimator.removeAllUpdateListeners();
              edgeAnimator.removeAllListeners();
              edgeAnimator = null;
            }
          }
        }
    );

    edgeAnimator.setDuration(config.duration).start();
  }

  /**
   * Tucks toward the nearer side by comparing the view centre with the screen middle. Left ends at
   * -halfWidth. Right ends at screenWidth - halfWidth without an anchor, for example 1080 - 60 =
   * 1020 for a 120 px view, or at positionX + halfWidth with one.
   */
  private void animateToEdge() {
    View view = anchor == null ? getView() : anchor;

    int screenWidth = FloatingBallState.getScreenWidth(config.context);
    int diameter = view.getWidth();

    final int halfWidth = diameter / 2;

    int positionX = positioner.getX();


    edgeAnimator = ObjectAnimator.ofInt(positionX,
        (positionX * 2) + view.getWidth() > screenWidth ?
            anchor == null ? screenWidth - halfWidth : positionX + halfWidth
            : -halfWidth
    );

    edgeAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(final ValueAnimator animation) {
            int position = (Integer) animation.getAnimatedValue();
            positioner.moveX(position);
          }
        }
    );


    edgeAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            if (moveAnimator != null) {
              edgeAnimator.removeAllUpdateListeners();
              edgeAnimator.removeAllListeners();
              edgeAnimator = null;
            }

            animateFadeHalf();
          }
        }
    );

    edgeAnimator.setDuration(config.duration).start();
  }

  /**
   * Without free drag, brings a tucked view fully on screen at 0 or at screenWidth minus width,
   * whichever side is nearer. startMoveAnimation then restores full alpha at the end.
   */
  private void animateSnapBack() {
    if(FloatingBallState.freeDrag) return;

    View view = getView();
    int positionX = positioner.getX();

    moveAnimator = ObjectAnimator.ofInt(positionX,
        (positionX * 2) + view.getWidth() > FloatingBallState.getScreenWidth(config.context) ? FloatingBallState.getScreenWidth(config.context) - view.getWidth() : 0
    );

    moveAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(final ValueAnimator animation) {
            int position = (Integer) animation.getAnimatedValue();
            positioner.moveX(position);
          }
        }
    );

    startMoveAnimation();
  }

  @Override
  public void onHideRequested() {
    // The helper's state is set before hiding, and it stays in step with the explicit request.
    dragHelper.setState(0);
    hideView();
  }

  @Override
  void onDetach() {
    // The click timer is cancelled only when click-timeout mode is on, since only then does
    // showView start it.
    if(FloatingBallState.clickTimeoutEnabled) clickTimer.cancel();

    positioner.release();
    visible = false;

    // unregisterReceiver throws if the helper is not registered; the exception is swallowed, so a
    // repeat detach does not fail.
    try {
      config.context.unregisterReceiver(dragHelper);
    } catch (Exception e) {
    }
  }

  @Override
  public void onShowRequested() {
    // Sets the helper state, then shows the view, then reports the side, in the same order as a
    // drag release.
    dragHelper.setState(1);
    showView();

    int screenWidth = FloatingBallState.getScreenWidth(context);
    int positionX = positioner.getX();
    // isRight is true when the view's centre is past the screen middle, the same test as goRight.
    boolean isRight = (positionX * 2) + getView().getWidth() > screenWidth;

    if (positionListener != null) positionListener.onPositionChanged(getView(), isRight);
  }

  @Override
  public int getX() {
    return positioner.getX();
  }

  @Override
  public int getY() {
    return positioner.getY();
  }

  /**
   * Always the configured view, not the anchor; every size measurement outside the edge-tuck
   * methods uses it.
   */
  public View getView() {
    return config.view;
  }

  /**
   * Does nothing before the first show or when already hidden; INVISIBLE keeps the view's layout
   * size, so width and height reads still work.
   */
  void hideView() {
    if (!firstShow && visible) {
      getView().setVisibility(View.INVISIBLE);
      visible = false;
    }
  }

  /**
   * The first call reveals through the positioner, later calls switch visibility, and a call on a
   * visible view returns before touching any timer.
   */
  void showView() {
    if (firstShow) {
      positioner.reveal();
      firstShow = false;
    } else if (!visible) {
      getView().setVisibility(View.VISIBLE);
    } else return;

    visible = true;

    // In click-timeout mode the click timer replaces the hide timer; otherwise the tuck countdown
    // starts only if the view is not already tucked.
    if(!hidden && !FloatingBallState.clickTimeoutEnabled) hideTimer.start();
    if(FloatingBallState.clickTimeoutEnabled) clickTimer.start();
  }
}
