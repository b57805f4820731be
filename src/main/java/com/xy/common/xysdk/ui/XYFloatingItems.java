/*
 * Builds and manages the game's floating ball window through the FloatingItem library, switching
 * between a 50dp collapsed ball and a 275dp-wide menu according to
 * FloatingBallState.isMenuShowing. refreshFloatingItem destroys any existing window and calls
 * showFloatingItem, whose click listener flips the menu state and rebuilds the window. Position,
 * side and a numeric flag choosing one of the flagBuy fields are written to the "floating_item"
 * SharedPreferences when the ball settles, and read back each time the window is built. When
 * StringUtils.isHadShake is set, dragging the collapsed ball shows a hide zone at the top of the
 * game activity, and dropping it there destroys the window and stores isForeverHideFloat as true.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.ys.floatingitem.FloatingBallState;
import com.ys.floatingitem.FloatingItem;
import com.ys.floatingitem.FloatingWindow;
import com.ys.floatingitem.OnLocationChangeListener;
import com.ys.floatingitem.OnMoveListener;
import com.ys.floatingitem.OnSideChangeListener;

public class XYFloatingItems {
	public static final String SP_NAME_FLOATING = "floating_item";
	public static final String SP_KEY_FLOATING_X = "floating_x";
	public static final String SP_KEY_FLOATING_Y = "floating_y";
	private static boolean isFloatOnRight;
	/**
	 * Replaced on each showHideView call and added to the game activity's content; hideIcon is its
	 * iv_hide child, swapped as the ball enters or leaves the zone.
	 */
	private static View hideView;
	private static ImageView hideIcon;
	/**
	 * Pixel bounds set by computeHideZoneBounds and compared against drag coordinates in
	 * updateHideZone: a 240dp span centred horizontally, from the top down to 130dp. Example at 3
	 * px per dp on a 1080px screen: min (1080-720)/2=180, max 900, maxY 390.
	 */
	static int hideViewMinX;
	static int hideViewMaxX;
	static int hideViewMaxY;

	/**
	 * Picks the right or left menu layout by FloatingBallState.isRight, which the side-change
	 * handlers set.
	 */
	private static View getFloatingView(Context context) {
		return FloatingBallState.isRight ? FloatBallManager.getInstance().getRightLayout() : FloatBallManager.getInstance().getLeftLayout();
	}

	/**
	 * Leaves only flagBuy4 set and saves the default x with y 200, so the next build after a hide
	 * starts from that spot with floating_BuyXY 4.
	 */
	private static void resetMenuState() {
		FloatingBallState.flagBuy2 = false;
		FloatingBallState.flagBuy1 = false;
		FloatingBallState.flagBuy4 = true;
		FloatingBallState.flagBuy3 = false;
		setLastLocation(StringUtils.gameActivity, FloatingBallState.defaultX, 200);
	}

	/**
	 * Builds, but does not show, the window. In menu state the content is the side's menu layout
	 * and only its float_menu_left_iv drags it; collapsed, the ball view is both content and drag
	 * handle.
	 */
	protected static void showFloatingItem(final Context context, final View.OnClickListener listener) {
		FloatingBallState.isLandscape = StringUtils.getOrentaionLandscape(StringUtils.gameActivity);

		FloatingBallState.ballWidth = DensityUtils.dp2px(context, 50);
		FloatingBallState.ballHeight = DensityUtils.dp2px(context, 50);

		View contentView = null;
		View touchView = null;
		int width=0;
		int height=0;
		// Must run before getFloatingView or getCollapsedView, since both take their views from
		// the manager.
		FloatBallManager.getInstance().init(context);

		// Read only in the portrait branch that snaps a right-leaning ball to the edge.
		boolean isVip = XYLoginCenter.instance().isLogined() && XYLoginCenter.instance().getCurrentUser().isVip();

		if (FloatingBallState.isMenuShowing) {
			contentView=getFloatingView(context);
			touchView=contentView.findViewById(ResourceHelper.getResourceId(context,"id","float_menu_left_iv"));
			width = DensityUtils.dp2px(context, 275);
			height = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			contentView= getCollapsedView(context);
			width = DensityUtils.dp2px(context, 50);
			height = DensityUtils.dp2px(context, 50);
			touchView = contentView;
		}
		// Moves are limited vertically to between 25dp from the top and the screen height minus
		// 100dp.
		FloatingItem.Builder builder = FloatingItem.with(context).setView(contentView).setTouchView(touchView).setWidth(width).setHeight(height).setMoveType(3).setMoveStyle(500, new BounceInterpolator()).setFilter(false, XYLoginThemeActivity.class, FloatActivity.class).setDesktopShow(false).setOnSideChangeListener(new OnSideChangeListener() {
			@Override
			public void onSideChange(View floatingView, boolean isRight) {
				if (FloatingBallState.isLandscape)
					updateLandscapeState(context, isRight);
				else
					updatePortraitState(context, isRight);
			}
		}).setOnLocationChangeListener(new OnLocationChangeListener() {
			// 悬浮球位置变化监听
			@Override
			public void onLocationChange(int x, int y) {
				LogUtils.i("setLocationChangeListener:"+ x+"||y:"+y+"||isMenuOpen:"+FloatingBallState.isMenuShowing);
				// 记录位置
				setLastLocation(context, x, y);
				// Runs each time the ball settles, so a drop inside the hide zone is handled here.
				removeHideView();
			}
		}).setOnMoveListener(new OnMoveListener() {
			// 悬浮球移动监听
			@Override
			public void onMove(int x, int y) {

				LogUtils.i("setMoveListener:"+ x+"||y:"+y+"||isMenuOpen:"+FloatingBallState.isMenuShowing);
				// The hide zone reacts only to the collapsed ball.
				if (!FloatingBallState.isMenuShowing) {
					updateHideZone(x, y);
				}
			}
		}).setOnClickListener(listener).setVerticalBounds(DensityUtils.dp2px(context, 25), FloatingBallState.getScreenHeight(context) - DensityUtils.dp2px(context, 100));
		// Besides the coordinates, this restores FloatingBallState.isRight and a flagBuy field
		// from preferences.
		int[] lastXY = getLastLocation(context);
		// Both values are -1 only when nothing has been saved or the context was null, so the
		// default placement is used.
		if (lastXY[0] < 0 && lastXY[1] < 0) {
			if (!FloatingBallState.isLandscape)
				builder.setX(0, 0.0f).setY(1, 0.3f);
			else{
				builder.setX(FloatingBallState.defaultX).setY(200);
			}
		} else {
			int screenWidth = FloatingBallState.getScreenWidth(context);
			// True when the ball's centre lies past the screen's middle. Example: lastX 500, width
			// 150, screen 1080 gives 1150 > 1080, so it counts as right.
			boolean isShouldMoveToRight = lastXY[0] * 2 + width > screenWidth;
			if (!FloatingBallState.isLandscape) {
				// A portrait VIP ball on the right half is snapped to the right edge and raised by
				// 30dp unless isFloatOnRight is set.
				if (isShouldMoveToRight&&isVip) {
					int space = DensityUtils.dp2px(context, 30);
					builder.setX(screenWidth - width).setY(
							(isFloatOnRight) ? lastXY[1] : (lastXY[1] - space));
				} else {
					builder.setX(lastXY[0]).setY(lastXY[1]);
				}
			} else {
				builder.setX(lastXY[0]).setY(lastXY[1]);
			}

		}
		builder.build();
	}

	private static View getCollapsedView(Context context){
		return FloatBallManager.getInstance().getBallView();
	}


	private static void openVipCenter(Activity activity,View.OnClickListener listener){
		LogUtils.d("onClick viewOnclic"+FloatingBallState.isMenuShowing);
		// A tap on the collapsed ball opens the menu; a tap on the ball of the open menu closes it
		// and opens the user centre. The window is rebuilt in the new state with the same listener.
		FloatingBallState.isMenuShowing = !FloatingBallState.isMenuShowing;
		// The old window is destroyed before a new one is built in the toggled state, and display
		// shows the new one.
		destroy();
		showFloatingItem(activity, listener);
		display();
		if (FloatingBallState.isMenuShowing) {
			return;
		}
		XYSdk.getXYUserCenter(activity);
		XYLoginCenter.instance().getVipService(activity,2);
	}

	public static void create(Activity activity) {
		refreshFloatingItem(activity);
	}

	/**
	 * When the library reports the left side, isRight stays true if the menu is open and either
	 * the window's x reaches screen width minus 275dp or menuX is past the middle. Example: width
	 * 2340, 275dp at 3x is 825, so x at or beyond 1515 counts as right.
	 */
	private static void updateLandscapeState(Context context, boolean isRight) {
		if (!isRight) {
			int sideRight = FloatingBallState.getScreenWidth(context) - DensityUtils.dp2px(context, 275);
			int screenWidth = FloatingBallState.getScreenWidth(context);
			FloatingBallState.isRight = (XYFloatingItems.get() != null &&
					XYFloatingItems.get().getX() >= sideRight && FloatingBallState.isMenuShowing)||(FloatingBallState.menuX>screenWidth/2&&FloatingBallState.isMenuShowing);
		} else {
			FloatingBallState.isRight = isRight;
		}
		// Tells the manager which side is active so its layouts match.
		FloatBallManager.getInstance().setCodeRedSide(FloatingBallState.isRight);
	}
	/**
	 * Same rule as the landscape case but without the menuX test; if the game activity is in fact
	 * landscape, the reported side is taken as is.
	 */
	private static void updatePortraitState(Context context, boolean isRight) {
		if (!isRight && !StringUtils.getOrentaionLandscape(StringUtils.gameActivity)) {
			int sideRight = FloatingBallState.getScreenWidth(context) - DensityUtils.dp2px(context, 275);
			FloatingBallState.isRight = (XYFloatingItems.get() != null &&
					XYFloatingItems.get().getX() >= sideRight && FloatingBallState.isMenuShowing);
		} else {
			FloatingBallState.isRight = isRight;
		}
		FloatBallManager.getInstance().setCodeRedSide(FloatingBallState.isRight);
	}

	public static void destroy() {
		if (XYFloatingItems.get() != null) {
			FloatingItem.destroy();
		}
	}

	public static void disappear() {
		if (XYFloatingItems.get() != null)
			XYFloatingItems.get().hide();
	}


	public static void display() {
		if (XYFloatingItems.get() != null)
			XYFloatingItems.get().show();
	}

	/**
	 * Returns the library's current window; the callers' null checks treat null as no window
	 * built.
	 */
	public static FloatingWindow get() {
		return FloatingItem.get();
	}
	
	/**
	 * Does nothing while hideView is null, so the bounds keep their previous values, zero at
	 * first.
	 */
	public static void computeHideZoneBounds(Context context) {
		if(hideView!=null) {
			int screenWidth = FloatingBallState.getScreenWidth(context);
			int screenHeight = FloatingBallState.getScreenHeight(context);
			hideViewMinX = (screenWidth - DensityUtils.dp2px(context, 240)) / 2;
			hideViewMaxX = hideViewMinX + DensityUtils.dp2px(context, 240);
			hideViewMaxY =  DensityUtils.dp2px(context, 130);
		}
	}
	
	
	/**
	 * A null context returns {-1, -1} without touching state. Flags are only set to true here,
	 * never cleared, and a missing key defaults to 4; an unknown stored value sets none.
	 */
	public static int[] getLastLocation(Context context) {
		if (context == null) {
			return new int[] { -1, -1 };
		}
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_FLOATING, Context.MODE_PRIVATE);
		int x = sp.getInt(SP_KEY_FLOATING_X, -1);
		int y = sp.getInt(SP_KEY_FLOATING_Y, -1);
		FloatingBallState.isRight = sp.getBoolean("floating_isRight", false);
		int flagBuyXY = sp.getInt("floating_BuyXY", 4);
		switch (flagBuyXY) {
			case 1:
				FloatingBallState.flagBuy1 = true;
				break;
			case 2:
				FloatingBallState.flagBuy2 = true;
				break;
			case 3:
				FloatingBallState.flagBuy3 = true;
				break;
			case 4:
				FloatingBallState.flagBuy4 = true;
				break;
		}
		return new int[] { x, y };
	}

	/**
	 * Needs a built window, since it reads its position. While the menu is open on the left, or
	 * with flagBuy4, y is replaced by menuY. While needsInit is set the offsets are applied once:
	 * x 300, y 500 with flagBuy2 and flagBuy3 gives (225, 425).
	 */
	public static void saveHalfHiddenLocation(Activity activity){
		int x = get().getX();
		int y = get().getY();
		if (FloatingBallState.isMenuShowing && (!FloatingBallState.isRight || FloatingBallState.flagBuy4))
			y = FloatingBallState.menuY;
		if (FloatingBallState.needsInit) {
			if (FloatingBallState.flagBuy2) {
				y -= 75;
			} else if (FloatingBallState.flagBuy4) {
				x=20;
			}
			if (FloatingBallState.flagBuy1)
				y = 0;
			if (FloatingBallState.flagBuy3)
				x = x - 75;
			FloatingBallState.needsInit = false;
		}
		setLastLocation(activity, x, y);
	}
	/**
	 * Does nothing unless isHadShake; the first qualifying move creates the zone, which also sets
	 * the bounds compared below.
	 */
	public static void updateHideZone(int x,int y){
		LogUtils.i("updateHideZone "+
				"isHadShake:"+StringUtils.isHadShake+"||StringUtils.isShowHideVie:"+StringUtils.isShowHideView);
		if(!StringUtils.isHadShake) {
			return;
		}
		if(!StringUtils.isShowHideView){
			showHideView(StringUtils.gameActivity);
		}
		
		// Inside the zone isMobileShakeActivity is set, so a drop there hides the ball; dragging
		// back out clears it and the highlight again.
		if(x>=hideViewMinX&&x<=hideViewMaxX&&y<=hideViewMaxY) {

			if(!FloatingBallState.isMenuShowing) {
				hideView.setBackground(ViewStyleUtils.createRoundedDrawable(StringUtils.gameActivity, XYTheme.mainColor, XYTheme.UIRadius));
				hideIcon.setImageResource(ResourceHelper.getResourceId(StringUtils.gameActivity, "drawable", "xyyou3_open"));
				StringUtils.isMobileShakeActivity = true;
			}
			
		} else if (StringUtils.isMobileShakeActivity) {
			hideView.setBackground(ViewStyleUtils.createRoundedDrawable(StringUtils.gameActivity, XYTheme.floatBacKColor, XYTheme.UIRadius));
			hideIcon.setImageDrawable(null);
			StringUtils.isMobileShakeActivity = false;
		}
	}

	/**
	 * The listener passes itself to openVipCenter, so every rebuilt window keeps this same
	 * listener. The window is only built; display must be called to show it.
	 */
	public static void refreshFloatingItem(Activity activity) {
		LogUtils.d("onClick refreshFloatingItem");
		XYFloatingItems.destroy();
		showFloatingItem(activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.d("onClick"+FloatingBallState.isLandscape);
				openVipCenter(activity,this);
			}

		});
	}

	/**
	 * Hides the zone on every settle. If the drop was inside it, the window is destroyed, the
	 * saved state reset and the hide stored; XYMobileShakeActivity starts only while the
	 * isMobileShakeActivity preference is true (true when unset), and otherwise the static flag
	 * stays set.
	 */
	public static void removeHideView() {
		if(!StringUtils.isHadShake) {
			return;
		}
		
		if(hideView!=null&&hideView.getVisibility()==View.VISIBLE) {
			hideView.setVisibility(View.GONE);
			StringUtils.isShowHideView = false;
		}
		
		LogUtils.d("setLocationChangeListener:"+ StringUtils.isMobileShakeActivity);
		
		if(StringUtils.isMobileShakeActivity) {
			StringUtils.isHideFloat=true;
			XYFloatingItems.destroy();
			resetMenuState();
			SharedPreferencesUtil.setParam(StringUtils.gameActivity, "isForeverHideFloat", true);
			if ((Boolean) SharedPreferencesUtil.getParam(StringUtils.gameActivity, "isMobileShakeActivity", true)) {
				StringUtils.gameActivity.startActivity(new Intent(StringUtils.gameActivity, XYMobileShakeActivity.class));
				StringUtils.isMobileShakeActivity = false;
			}
		}
	}
	/**
	 * A null context is ignored. For floating_BuyXY, later checks win, giving 3 over 1 over 2 over
	 * 4: flagBuy2 and flagBuy3 together store 3. With no flag set the stored value is left as it
	 * was. apply writes asynchronously.
	 */
	public static void setLastLocation(Context context, int x, int y) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_FLOATING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_FLOATING_X, x);
		editor.putInt(SP_KEY_FLOATING_Y, y);
		editor.putBoolean("floating_isRight", FloatingBallState.isRight);
		if (FloatingBallState.flagBuy2) {
			editor.putInt("floating_BuyXY", 2);
		} else if (FloatingBallState.flagBuy4) {
			editor.putInt("floating_BuyXY", 4);
		}
		if (FloatingBallState.flagBuy1) {
			editor.putInt("floating_BuyXY", 1);
		}
		if (FloatingBallState.flagBuy3) {
			editor.putInt("floating_BuyXY", 3);
		}
		editor.apply();
	}


	  
	  /**
	   * Adds a 240x60dp bar, top-centred with a 20dp margin, to StringUtils.gameActivity whatever
	   * context is passed; the 130dp zone height reaches below the bar.
	   */
	  public static void showHideView(Context context){
		LogUtils.i(" showHideView");  
          // Each call inflates and adds a new view, after taking the previous one out of its layout.
          // isShowHideView keeps updateHideZone from calling this on every move.
          if (hideView != null && hideView.getParent() != null) {
              ((ViewGroup) hideView.getParent()).removeView(hideView);
          }
          hideView = LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "layout", "xyyou2_hide_float"), null);
          hideView.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.floatBacKColor, XYTheme.UIRadius));
          hideIcon = hideView.findViewById(ResourceHelper.getResourceId(context, "id", "iv_hide"));
          
          FrameLayout.LayoutParams hideViewParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(context, 240), DensityUtils.dp2px(context, 60));
          hideViewParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
          hideViewParams.topMargin = DensityUtils.dp2px(context, 20);
          StringUtils.isShowHideView=true;
          StringUtils.gameActivity.addContentView(hideView, hideViewParams);  
          
          // This must come after hideView is assigned, because computeHideZoneBounds does
          // nothing while it is null.
          computeHideZoneBounds(context);
      } 
}
