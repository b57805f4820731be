/*
 * Builds and drives a floating ball and its pop-out menu. init inflates the ball and menu views;
 * updateViews sets the red dots and the monthly-amount and online-time texts; initFloatItems turns
 * the settings' switch codes into menu entries; setupMenu binds those entries to the grid. Callers
 * then use getLeftLayout or getRightLayout, which return the same menu view laid out for the
 * ball's side, with or without the taller block for the two texts. State is shared through
 * FloatingBallState flags (showRemaining, hasManyItems) and through static LayoutParams caches.
 * initFloatItems must run before a layout builder, because it sets hasManyItems, itemHeight and
 * menuData, which size those params.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.ImageTransformFactory;
import com.xy.common.xysdk.adapter.MenuAdapter;
import com.xy.common.xysdk.data.FloatBean;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.ImageRequestOptions;
import com.xy.common.xysdk.widget.LinkTextHelper;
import com.ys.floatingitem.FloatingBallState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is its own grid item listener, so setupMenu registers the singleton on menuGrid and
 * onItemClick picks an action from the tapped entry's tag.
 */
public class FloatBallManager implements AdapterView.OnItemClickListener {
    /**
     * Created lazily by getInstance under the class lock, so every caller shares one set of views
     * and one context.
     */
    private static FloatBallManager instance;
    /**
     * A standalone inflate of the menu item layout, replaced on each init; it receives the menu
     * text color in updateViews and menuItemParams in setupMenu.
     */
    private static View menuItemView;
    private View ballView, menuView;
    /**
     * remainingAmountLayout and remainingLayout are looked up with the same id, so both refer to
     * one view; updateViews toggles it through remainingLayout.
     */
    private RelativeLayout menuContainer, remainingAmountLayout, remainingLayout;
    private ImageView ballIcon, codeRedBall, menuLeftIcon, menuCodeRed;
    private GridView menuGrid;
    private SimpleAdapter menuAdapter;
    private TextView monthAmountText, onlineTimeText, menuText;
    private Context context;

    /**
     * Holds 0 until setupMenu sets it through getMenuHeight: 50 dp for up to 4 items, 100 dp for
     * more. Every menu and grid params creator reads it.
     */
    private int itemHeight;     // 菜单高度（dp）
    private int defaultColumnHeight = 50;    // 默认宫格高度（dp）
    private int manyItemsHeight   = 100;    // 菜单项多于4个时的高度（dp）
    /**
     * Both flags are written by updateViews and read by updateTimeLayout to decide which single
     * stat text to center.
     */
    private boolean isShowTime = false;
    private boolean isShowPayAmount = false;

    /**
     * These params are static and are created only while null. initFloatItems drops the ones
     * sized by the menu, so each build follows the current itemHeight, hasManyItems and menu
     * count; the others keep the rules of their first build.
     */
    private static RelativeLayout.LayoutParams iconParams, leftMenuParams, leftTimeMenuParams, rightTimeMenuParams,
            rightTimeGridParams, leftTimeGridParams, rightMenuParams, leftGridParams, rightGridParams,
            ballDotLeftParams, ballDotRightParams, centerTextParams, menuItemParams;
    private static RelativeLayout.LayoutParams menuDotLeftParams, rightIconParams, menuDotRightParams;
    /**
     * Static and shared. menuData holds one map per bean in floatItems, in the same order, and
     * onItemClick indexes it by grid position.
     */
    private static List<FloatBean> floatItems = new ArrayList<>();
    private static List<Map<String, Object>> menuData = new ArrayList<>();
    /**
     * One options object is passed to every icon load in initFloatItems.
     */
    private ImageRequestOptions requestOptions = new ImageRequestOptions(context);

    public static synchronized FloatBallManager getInstance() {
        if (instance == null) {
            instance = new FloatBallManager();
        }
        return instance;
    }

    /**
     * The context must be an Activity, because it is cast to reach the window inflater here and in
     * initFloatItems and onItemClick. Every view is looked up before updateViews runs, since
     * updateViews writes to them and then chains into initFloatItems and setupMenu.
     */
    public void init(Context context) {
        this.context = context;
        ballView = ((Activity) context).getWindow().getLayoutInflater().inflate(
                ResourceHelper.getResourceId(context, "layout", "xyyou2_float_layout"), null);
        ballIcon = ballView.findViewById(ResourceHelper.getResourceId(context, "id", "xygame_float_iv"));

        menuView = LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "layout", "xyyou2_float_menus"), null);
        menuGrid = menuView.findViewById(ResourceHelper.getResourceId(context, "id", "xy_gridView"));
        menuContainer = menuView.findViewById(ResourceHelper.getResourceId(context, "id", "rl_grid"));
        menuLeftIcon = menuView.findViewById(ResourceHelper.getResourceId(context, "id", "float_menu_left_iv"));

        remainingAmountLayout = menuView.findViewById(ResourceHelper.getResourceId(context, "id", "rl_remaining_amount"));
        monthAmountText = menuView.findViewById(ResourceHelper.getResourceId(context, "id", "tv_all_month_amount"));
        onlineTimeText = menuView.findViewById(ResourceHelper.getResourceId(context, "id", "tv_online_time"));
        remainingLayout = menuView.findViewById(ResourceHelper.getResourceId(context, "id", "rl_remaining_amount"));

        // Inflated with no parent, so this item view is not part of the grid; the adapter inflates
        // its own rows from the same layout.
        menuItemView = LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(FloatBallManager.this.context, "layout", "xyyou2_item_float"), null);
        menuText = menuItemView.findViewById(ResourceHelper.getResourceId(FloatBallManager.this.context, "id", "tv_menu_txt"));
        ImageView codered= menuItemView.findViewById(ResourceHelper.getResourceId(FloatBallManager.this.context, "id", "iv_menu_codered"));
        menuCodeRed = menuView.findViewById(ResourceHelper.getResourceId(context, "id", "float_menu_codered"));
        codeRedBall = ballView.findViewById(ResourceHelper.getResourceId(context, "id", "xygame_float_codered"));

        // The two views are tagged with FloatingBallState's tag values, so code holding either
        // view can tell the menu from the ball by its tag.
        menuView.setTag(FloatingBallState.menuViewTag);
        ballView.setTag(FloatingBallState.ballViewTag);

        // This call must come last, because it reads and changes the views found above and then
        // rebuilds the menu items.
        updateViews();
    }

    public void setCodeRedSide(boolean isRightSide){
        applyCodeRedSide(isRightSide);

    }

    public View getBallView() {
        return ballView;
    }

    /**
     * With onRight, the ball's 8 dp dot sits at the ball's left edge and the menu dot at the
     * menu's right edge, 50 dp in; otherwise the placement is mirrored. These params are static
     * and built once, so the first call fixes their margins. menuDotRightParams is also built by
     * the right-layout builders, and whichever code creates it first sets its rules. Here that is
     * centered vertically with a 50 dp right margin; there it is a 45 dp right margin with a 30 or
     * 45 dp top margin.
     */
    public void applyCodeRedSide(boolean onRight) {
        if (onRight) {
            if (ballDotLeftParams == null) {
                ballDotLeftParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 8), DensityUtils.dp2px(context, 8));
                ballDotLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ballDotLeftParams.topMargin = DensityUtils.dp2px(context, 10);
            }
            if (menuDotRightParams == null) {
                menuDotRightParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 8), DensityUtils.dp2px(context, 8));
                menuDotRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
                menuDotRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                menuDotRightParams.rightMargin = DensityUtils.dp2px(context, 50);
            }
            menuCodeRed.setLayoutParams(menuDotRightParams);
            codeRedBall.setLayoutParams(ballDotLeftParams);
        } else {
            if (ballDotRightParams == null) {
                ballDotRightParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 8), DensityUtils.dp2px(context, 8));
                ballDotRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ballDotRightParams.topMargin = DensityUtils.dp2px(context, 10);
            }
            if (menuDotLeftParams == null) {
                menuDotLeftParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 8), DensityUtils.dp2px(context, 8));
                menuDotLeftParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // This has no ALIGN_PARENT_LEFT rule; a RelativeLayout child with no horizontal
                // rule sits at the left edge, and the 50 dp margin moves it in from there.
                menuDotLeftParams.leftMargin = DensityUtils.dp2px(context, 50);
            }
            menuCodeRed.setLayoutParams(menuDotLeftParams);
            codeRedBall.setLayoutParams(ballDotRightParams);
        }
    }

    /**
     * showRemaining is set by updateViews when at least one stat text is visible. Both branches
     * return the same menuView and differ only in the params they apply.
     */
    public View getLeftLayout() {
        if( FloatingBallState.showRemaining == true){
            return buildLeftTimeLayout();
        }else {
            return buildLeftLayout();
        }
    }

    /**
     * Lays the menu out to grow from the left: the 50 dp icon is pinned left, and the container
     * and grid take count-sized params. The background is rebuilt on every call, so its corner
     * radius follows hasManyItems even when the cached params are reused.
     */
    public View buildLeftLayout() {
        if (iconParams == null) {
            iconParams = new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(context, 50),
                    DensityUtils.dp2px(context, 50));
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        if (leftMenuParams == null) {
           // This branch runs only when leftMenuParams is null, so the argument is null and
           // createMenuParams returns a new object sized from menuData.size() and itemHeight.
           leftMenuParams=  createMenuParams(leftMenuParams);
            leftMenuParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftMenuParams.addRule(RelativeLayout.CENTER_VERTICAL);
            leftMenuParams.rightMargin=DensityUtils.dp2px(context, 0);
        }

       // The leftMargin is set only for more than 4 items. The small-menu branch leaves it at 0.
       if (FloatingBallState.hasManyItems) {
           leftMenuParams.leftMargin=DensityUtils.dp2px(context, 25);
           menuContainer.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.floatBacKColor, XYTheme.floatRadioMoreThan4));
       }else {
           menuContainer.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.floatBacKColor, XYTheme.floatRadioLessThan4));
       }

        // The grid's side margin is 40 dp for more than 4 items and 60 dp otherwise. It is chosen
        // when the params are created.
        if (leftGridParams == null) {
            leftGridParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    DensityUtils.dp2px(context, itemHeight - 5));
            leftGridParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            leftGridParams.addRule(RelativeLayout.CENTER_VERTICAL);
            leftGridParams.rightMargin=DensityUtils.dp2px(context, 10);
            if (FloatingBallState.hasManyItems) {
                leftGridParams.leftMargin=DensityUtils.dp2px(context, 40);
            }else {
                leftGridParams.leftMargin=DensityUtils.dp2px(context, 60);
            }

        }
        // The cached params are set on the views on every call, so a builder for the other side or
        // the time layout can switch the same views back and forth.
        menuContainer.setLayoutParams(leftMenuParams);
        menuGrid.setLayoutParams(leftGridParams);
        menuLeftIcon.setLayoutParams(iconParams);
        return menuView;
    }

    /**
     * The time variant makes the container taller by FloatingBallState.remainingHeight and always
     * uses the larger corner radius, whatever the item count.
     */
    public View buildLeftTimeLayout() {
        if (iconParams == null) {
            iconParams = new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(context, 50),
                    DensityUtils.dp2px(context, 50));
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        if (leftTimeMenuParams == null) {
            leftTimeMenuParams = createTimeMenuParams();
            leftTimeMenuParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // This margin is set again on every call, not only when the params are created.
        leftTimeMenuParams.leftMargin=DensityUtils.dp2px(context, 25);
        menuContainer.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.floatBacKColor, XYTheme.floatRadioMoreThan4));
        // The grid width comes from createMenuGridParams at 50 dp per item. The grid is pinned
        // left with a 40 dp left margin and a 10 dp right margin.
        if (leftTimeGridParams == null) {
            leftTimeGridParams = createMenuGridParams();
            leftTimeGridParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftTimeGridParams.rightMargin=DensityUtils.dp2px(context, 10);
            leftTimeGridParams.leftMargin=DensityUtils.dp2px(context, 40);
        }
        // 居中显示唯一的提示文字
        updateTimeLayout();
        // updateTimeLayout has already adjusted the stat texts, so only the container, grid and
        // icon params are applied here.
        menuContainer.setLayoutParams(leftTimeMenuParams);
        menuGrid.setLayoutParams(leftTimeGridParams);
        menuLeftIcon.setLayoutParams(iconParams);
        return menuView;
    }


    /**
     * This mirrors getLeftLayout and uses the same showRemaining flag from updateViews.
     */
    public View getRightLayout() {
        if( FloatingBallState.showRemaining == true){
            return buildRightTimeLayout();
        }else {
            return buildRightLayout();
        }
    }

    /**
     * Mirror of buildLeftLayout for a ball on the right: the icon is pinned to the right edge and
     * the grid to the left. This builder also moves the menu red dot.
     */
    public View buildRightLayout() {
        if (rightIconParams == null) {
            rightIconParams = new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(context, 50),
                    DensityUtils.dp2px(context, 50));
            rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // These are created here only if applyCodeRedSide has not created them yet; otherwise its
        // vertically centered 50 dp rules are kept.
        if (menuDotRightParams == null) {
            menuDotRightParams = new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(context, 8),
                    DensityUtils.dp2px(context, 8));
            menuDotRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            menuDotRightParams.rightMargin=DensityUtils.dp2px(context, 45);
            menuDotRightParams.topMargin=DensityUtils.dp2px(context, 30);
        }
        if (rightMenuParams == null) {
            rightMenuParams=  createMenuParams(rightMenuParams);
            rightMenuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightMenuParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The left margin is 0, and the right margin below is set to 25 dp only for more than
            // 4 items.
            rightMenuParams.leftMargin=DensityUtils.dp2px(context, 0);
        }
        if (FloatingBallState.hasManyItems) {
            rightMenuParams.rightMargin=DensityUtils.dp2px(context, 25);
            menuContainer.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.floatBacKColor, XYTheme.floatRadioMoreThan4));
        }else {
            menuContainer.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.floatBacKColor, XYTheme.floatRadioLessThan4));
        }
        // The grid side margins match the left layout, swapped: 10 dp toward the container edge,
        // and 40 dp or 60 dp on the icon side.
        if (rightGridParams == null) {
            rightGridParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    DensityUtils.dp2px(context, itemHeight - 5));
            rightGridParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rightGridParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rightGridParams.leftMargin=DensityUtils.dp2px(context, 10);
            if (FloatingBallState.hasManyItems) {
                rightGridParams.rightMargin=DensityUtils.dp2px(context, 40);
            }else {
                rightGridParams.rightMargin=DensityUtils.dp2px(context, 60);
            }

        }
        menuContainer.setLayoutParams(rightMenuParams);
        menuGrid.setLayoutParams(rightGridParams);
        menuLeftIcon.setLayoutParams(rightIconParams);
        // This replaces whatever dot position applyCodeRedSide set last, so the dot placement
        // follows whichever of the two ran most recently.
        menuCodeRed.setLayoutParams(menuDotRightParams);
        return menuView;
    }

    public View buildRightTimeLayout() {
        if (rightIconParams == null) {
            rightIconParams = new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(context, 50),
                    DensityUtils.dp2px(context, 50));
            rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        if (menuDotRightParams == null) {
            menuDotRightParams = new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(context, 8),
                    DensityUtils.dp2px(context, 8));
            menuDotRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            menuDotRightParams.rightMargin=DensityUtils.dp2px(context, 45);
            // This top margin is 45 dp, against 30 dp in buildRightLayout. Since the field is
            // shared and built once, the first creator's value stays.
            menuDotRightParams.topMargin=DensityUtils.dp2px(context, 45);
        }
        if (rightTimeMenuParams == null) {
            rightTimeMenuParams = createTimeMenuParams();
            rightTimeMenuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // Like its left counterpart, this margin is set again on every call.
        rightTimeMenuParams.rightMargin=DensityUtils.dp2px(context, 25);
        menuContainer.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.floatBacKColor, XYTheme.floatRadioMoreThan4));
        // The grid width is count-sized; it is pinned right with a 40 dp right margin and a 10 dp
        // left margin.
        if (rightTimeGridParams == null) {
            rightTimeGridParams = createMenuGridParams();
            rightTimeGridParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightTimeGridParams.leftMargin=DensityUtils.dp2px(context, 10);
            rightTimeGridParams.rightMargin=DensityUtils.dp2px(context, 40);
        }
        // 居中显示唯一的提示文字
        updateTimeLayout();

        menuContainer.setLayoutParams(rightTimeMenuParams);
        menuGrid.setLayoutParams(rightTimeGridParams);
        menuLeftIcon.setLayoutParams(rightIconParams);
        menuCodeRed.setLayoutParams(menuDotRightParams);
        return menuView;
    }


    /**
     * Returns early, leaving items, params and hasManyItems unchanged, when the settings or their
     * switch list are null. In that case setupMenu does not run and itemHeight keeps its earlier
     * value.
     */
    public void initFloatItems() {
        if (XYSdkPresenter.getSettings(context) == null) {
            return;
        }
        if (XYSdkPresenter.getSettings(context).floatSwitchSet == null) {
            return;
        }

        LogUtils.info("xyfloatball init mContext is destory?" + ((Activity) context).isDestroyed());
        // The same icon URL goes into both the ball and the menu icon, and only when it is
        // non-empty; otherwise the images from the layouts stay.
        if (XYSdkPresenter.getSettings(context).floatIconSet != null && !XYSdkPresenter.getSettings(context).floatIconSet.equals("")) {
            if (!((Activity) context).isDestroyed()) {
                ImageLoader.with(context)
                        .load(XYSdkPresenter.getSettings(context).floatIconSet)
                        .apply(ImageTransformFactory.bitmapTransform(requestOptions))
                        .into(ballIcon);

                //菜单左边的icon
                ImageLoader.with(context)
                        .load(XYSdkPresenter.getSettings(context).floatIconSet)
                        .apply(ImageTransformFactory.bitmapTransform(requestOptions))
                        .into(menuLeftIcon);

            } else {
                // A destroyed activity cannot host the image request, so the load is routed
                // through StringUtils.gameActivity instead.
                ImageLoader.with(StringUtils.gameActivity)
                        .load(XYSdkPresenter.getSettings(context).floatIconSet)
                        .apply(ImageTransformFactory.bitmapTransform(requestOptions))
                        .into(ballIcon);

                //菜单左边的icon
                ImageLoader.with(StringUtils.gameActivity)
                        .load(XYSdkPresenter.getSettings(context).floatIconSet)
                        .apply(ImageTransformFactory.bitmapTransform(requestOptions))
                        .into(menuLeftIcon);
            }
        }

        // A new build follows the current switch list: its items, and the layouts sized by their
        // count.
        floatItems.clear();
        menuData.clear();
        leftMenuParams = rightMenuParams = leftTimeMenuParams = rightTimeMenuParams = null;
        leftGridParams = rightGridParams = leftTimeGridParams = rightTimeGridParams = null;
        // Each code maps "1".."8" to flag 0..7 and then to tag 1..8, so a bean's tag equals its
        // code as a number. For example, "3" gives flag 2, the gift entry, and tag 3. Items keep
        // the list order, and a repeated code gives a repeated entry.
        for (int i = 0; i < XYSdkPresenter.getSettings(context).floatSwitchSet.size(); i++) {
            FloatBean bean = new FloatBean();
            String switchCode = XYSdkPresenter.getSettings(context).floatSwitchSet.get(i);
            // -1 marks an unrecognized code; it falls to the default branch of the second switch,
            // which skips the add.
            int flag = -1;
            switch (switchCode) {
                case "1":
                    flag = 0;
                    break;
                case "2":
                    flag = 1;
                    break;
                case "3":
                    flag = 2;
                    break;
                case "4":
                    flag = 3;
                    break;
                case "5":
                    flag = 4;
                    break;
                case "6":
                    flag = 5;
                    break;
                case "7":
                    flag = 6;
                    break;
                case "8":
                    flag = 7;
                    break;
                default:
                    break;
            }
            switch (flag) {
                case 0:
                    bean.icon = ResourceHelper.getResourceId(context, "drawable", "xyyou2_float_account");
                    // The account name is copied at build time; setupMenu overwrites it again from
                    // StringUtils.account.
                    bean.name = StringUtils.account;
                    // icName travels into menuData under the "icon" key, which is not part of the
                    // adapter's from/to binding.
                    bean.icName = "xyyou2_float_account.png";
                    bean.tag = 1;
                    break;
                case 1:
                    bean.icon = ResourceHelper.getResourceId(context, "drawable", "xyyou2_public_center");
                    bean.name = "公告";
                    bean.icName = "xyyou2_public_center.png";
                    bean.tag = 2;
                    break;
                case 2:
                    bean.icon = ResourceHelper.getResourceId(context, "drawable", "xyyou2_set_gift");
                    bean.name = "礼包";
                    bean.icName = "xyyou2_set_gift.png";
                    bean.tag = 3;
                    break;
                case 3:
                    bean.icon = ResourceHelper.getResourceId(context, "drawable", "xyyou2_set_help");
                    bean.name = "客服";
                    bean.icName = "xyyou2_set_help.png";
                    bean.tag = 4;
                    break;
                case 4:
                    bean.icon = ResourceHelper.getResourceId(context, "drawable", "xyyou2_set_app");
                    bean.name = "会员";
                    bean.icName = "xyyou2_set_app.png";
                    bean.tag = 5;
                    break;
                case 5:
                    bean.icon = ResourceHelper.getResourceId(context, "drawable", "xyyou2_set_xy");
                    bean.name = "首页";
                    bean.icName = "xyyou2_set_xy.png";
                    bean.tag = 6;
                    break;
                case 6:
                    bean.icon = ResourceHelper.getResourceId(context, "drawable", "xyyou2_set_refresh");
                    bean.name = "刷新";
                    bean.icName = "xyyou2_set_refresh.png";
                    bean.tag = 7;
                    break;
                case 7:
                    bean.icon = ResourceHelper.getResourceId(context, "drawable", "xyyou2_realname");
                    bean.name = "实名";
                    bean.icName = "xyyou2_realname.png";
                    bean.tag = 8;
                    break;
                default:
                    // The loop moves to the next code without adding the bean.
                    continue;
            }
            // The list is cleared above, so it holds the beans of this call only.
            floatItems.add(bean);
        }

        // The threshold is 4. Five or more shown items use the wider fixed layouts and the larger
        // radius. Unknown codes were dropped above and do not count.
        if (floatItems.size() > 4){
            // This static flag must be set before setupMenu, which reads it for the column count
            // and itemHeight. With 5 items, itemHeight becomes 100, the grid becomes 95 dp high,
            // and the container becomes 250 dp wide.
            FloatingBallState.hasManyItems=true;
        }else {
            FloatingBallState.hasManyItems=false;
        }

        setupMenu();
    }

    // 创建菜单参数
    private RelativeLayout.LayoutParams createMenuParams(  RelativeLayout.LayoutParams params  ) {
        // The width grows by 50 dp per item over a 120 dp base: 1 item gives 120, 2 give 170, 3
        // give 220, 4 give 270. That is the grid width (50 dp per item) plus 70 dp for the icon,
        // so no items give 70.
        if (!FloatingBallState.hasManyItems) {
            // 根据菜单数量调整宽度
            switch (menuData.size()) {
                // Because menuData holds one entry per bean in floatItems and hasManyItems comes
                // from the same count, this branch only sees sizes 0 to 4.
                case 4:
                    params = new RelativeLayout.LayoutParams(
                            DensityUtils.dp2px(context, 270),
                            DensityUtils.dp2px(context, itemHeight));
                    break;
                case 3:
                    params = new RelativeLayout.LayoutParams(
                            DensityUtils.dp2px(context, 220),
                            DensityUtils.dp2px(context, itemHeight));
                    break;
                case 2:
                    params = new RelativeLayout.LayoutParams(
                            DensityUtils.dp2px(context, 170),
                            DensityUtils.dp2px(context, itemHeight));
                    break;
                case 1:
                    params = new RelativeLayout.LayoutParams(
                            DensityUtils.dp2px(context, 120),
                            DensityUtils.dp2px(context, itemHeight));
                    break;
                case 0:
                    params = new RelativeLayout.LayoutParams(
                            DensityUtils.dp2px(context, 70),
                            DensityUtils.dp2px(context, itemHeight));
                    break;
            }
        } else {
            // With more than 4 items the width is fixed at 250 dp, and the height is 100 dp from
            // itemHeight.
            params = new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(context, 250),
                    DensityUtils.dp2px(context, itemHeight));
        }
        return params;
    }
    /**
     * Both branches build the same size: 270 dp wide and itemHeight plus remainingHeight tall.
     * With 4 items that is 50 dp plus remainingHeight.
     */
    private RelativeLayout.LayoutParams createTimeMenuParams() {
        if (!FloatingBallState.hasManyItems) {
            return new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(context, 270),
                    DensityUtils.dp2px(context, itemHeight+FloatingBallState.remainingHeight));
        } else {
            return new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(context, 270),
                    DensityUtils.dp2px(context, itemHeight+FloatingBallState.remainingHeight));
        }
    }
    /**
     * 50 dp per item: no items give 0, 1 item gives 50, 4 give 200. More than 4 items are capped at
     * 200 dp.
     */
    private RelativeLayout.LayoutParams createMenuGridParams() {
        RelativeLayout.LayoutParams params = null;
        if (!FloatingBallState.hasManyItems) {
            // 根据菜单数量调整宽度
            switch (menuData.size()) {
                case 4:
                    params = new RelativeLayout.LayoutParams(
                            DensityUtils.dp2px(context, 200),
                            DensityUtils.dp2px(context, itemHeight-5));
                    break;
                case 3:
                    params = new RelativeLayout.LayoutParams(
                            DensityUtils.dp2px(context, 150),
                            DensityUtils.dp2px(context, itemHeight-5));
                    break;
                case 2:
                    params = new RelativeLayout.LayoutParams(
                            DensityUtils.dp2px(context, 100),
                            DensityUtils.dp2px(context, itemHeight-5));
                    break;
                case 1:
                    params = new RelativeLayout.LayoutParams(
                            DensityUtils.dp2px(context, 50),
                            DensityUtils.dp2px(context, itemHeight-5));
                    break;
                case 0:
                    // With no items the grid gets a width of 0 px, so it takes no space beside the
                    // icon.
                    params = new RelativeLayout.LayoutParams(
                            0,
                            DensityUtils.dp2px(context, itemHeight-5));
                    break;
            }
        } else {
             // More than 4 items use the 4-item width of 200 dp, with a 95 dp height.
             params = new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(context, 200),
                    DensityUtils.dp2px(context, itemHeight-5));
        }
        return params;
    }
    /**
     * menuData, cleared by initFloatItems, is filled from the current floatItems. The adapter,
     * listener and column count are rebuilt on every call.
     */
    private void setupMenu() {
        if(menuData.size()==0) {
            for (int i = 0; i < floatItems.size(); i++) {
                // The "img" and "text" keys feed the adapter binding below, and "tag" drives
                // onItemClick. The order of the maps matches floatItems, so grid positions match
                // beans.
                HashMap<String, Object> item = new HashMap<>();
                item.put("img", floatItems.get(i).icon);
                item.put("text", floatItems.get(i).name);
                item.put("tag", floatItems.get(i).tag);
                item.put("icon", floatItems.get(i).icName);
                menuData.add(item);
            }
        }
        // The account item is named after the account logged in now.
        for (Map<String, Object> item : menuData) {
            // The tag is stored as an Integer and unboxed here; every map built above has one.
            if ((int) item.get("tag") == 1) {
                item.put("text", StringUtils.account);
            }
        }

        LogUtils.verbose("dataList.size():"+menuData.size());
        // from and to pair up by position: "img" goes to iv_menu_icon and "text" goes to
        // tv_menu_txt in each row.
        String[] from = new String[]{"img", "text"};
        int[] to = new int[]{
                ResourceHelper.getResourceId(context, "id", "iv_menu_icon"),
                ResourceHelper.getResourceId(context, "id", "tv_menu_txt")};

        // A new adapter is made on each call over the same static menuData list that onItemClick
        // reads.
        menuAdapter = new MenuAdapter(
                context, menuData,
                ResourceHelper.getResourceId(context, "layout", "xyyou2_item_float"),
                from, to
        );
        // 设置触摸监听
        menuGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming moves stops the grid from
                // scrolling or dragging, while down and up still reach it, so taps still fire
                // onItemClick.
                return (MotionEvent.ACTION_MOVE == event.getAction());
            }
        });

        // 根据状态设置参数
        if (!FloatingBallState.hasManyItems) {
            // The column count equals the item count, so 3 items fill one row of 3. With more
            // items the grid keeps whatever column count it already had.
            menuGrid.setNumColumns(menuData.size());
        }
        // itemHeight is set here, after hasManyItems, and the layout builders read it later when
        // they recreate the params that initFloatItems cleared.
        itemHeight = getMenuHeight();
        // A transparent selector stops the grid from drawing its default highlight on a tap.
        menuGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(FloatBallManager.this);
        // These params are replaced on every call and are set only on the standalone menuItemView,
        // not on the adapter's rows.
        menuItemParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 50), DensityUtils.dp2px(context, 45));
        menuItemParams.addRule(RelativeLayout.CENTER_VERTICAL);
        menuItemView.setLayoutParams(menuItemParams);
    }
    /**
     * When exactly one stat text is shown, it is centered in its parent. When both or neither are
     * shown, the params are left as they are. The two flags come from the most recent updateViews.
     */
    private void updateTimeLayout() {
        // 初始化 LayoutParams
        if (centerTextParams == null) {
            centerTextParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, // 设置为 WRAP_CONTENT 以支持居中
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            centerTextParams.addRule(RelativeLayout.CENTER_IN_PARENT); // 居中对齐
        }

        LogUtils.debug("isShowTime:" + isShowTime + "||isShowPayAmount:" + isShowPayAmount);

        if (isShowTime && !isShowPayAmount) {
                onlineTimeText.setLayoutParams(centerTextParams);
        } else if (!isShowTime && isShowPayAmount) {
                monthAmountText.setLayoutParams(centerTextParams);
        }
    }

    /**
     * showRemaining and the amount/online block's visibility are decided from the two text rows.
     */
    private void updateViews() {
        // 设置菜单文本颜色
        menuText.setTextColor(Color.parseColor(XYTheme.backgroundColor));
        // 设置悬浮球红点
        if (StringUtils.tips || (XYLoginCenter.instance().xy2VipkfpopBean != null && XYLoginCenter.instance().xy2VipkfpopBean.vip_kfchat_ball.equals("1"))) {
            // The dot shows on both the ball and the menu when StringUtils.tips is set or the VIP
            // bean's vip_kfchat_ball is "1"; the bean is checked for null first. INVISIBLE keeps
            // the dot's space in the layout, whereas GONE would not.
            codeRedBall.setVisibility(View.VISIBLE);
            menuCodeRed.setVisibility(View.VISIBLE);
        } else {
            codeRedBall.setVisibility(View.INVISIBLE);
            menuCodeRed.setVisibility(View.INVISIBLE);
        }
        //本月额度
        if (!StringUtils.payTips.isEmpty()){
            String prefix = "本月额度: " ;
            // With payTips "100/500", the text is "本月额度: 100/500元": the 6-character prefix, 7
            // characters, and the unit, 14 in all. The slash is at index 9, so the range 9 to 14
            // covers "/500元".
            String allMonthAmountText=  prefix+ StringUtils.payTips + "元" ;
            // lastIndexOf returns -1 when there is no slash, and that value is passed on unchanged
            // as the start of the range.
            int startIndex = allMonthAmountText.lastIndexOf("/");
            int endIndex = allMonthAmountText.length();
            LinkTextHelper.setLinkText(context, monthAmountText, allMonthAmountText, false,
                    "#B8B4B0",startIndex,endIndex, 0, false, 0,  0,null);
            // isShowPayAmount and isShowTime are read later by updateTimeLayout.
            isShowPayAmount = true;
        }else {
            monthAmountText.setVisibility(View.GONE);
            isShowPayAmount = false;
        }
        //今日在线
        if (!StringUtils.timeTips.isEmpty()){
            String prefix = "今日在线: " ;
            // The online-time text has no unit suffix, so the range runs from its last slash to
            // the end of timeTips.
            String timeTipsText=  prefix+ StringUtils.timeTips  ;
            int startIndex = timeTipsText.lastIndexOf("/");
            int endIndex = timeTipsText.length();
            LinkTextHelper.setLinkText(context, onlineTimeText, timeTipsText, false,
                    "#B8B4B0",startIndex,endIndex, 0, false, 0,  0,null);
            isShowTime = true;
        }else {
            onlineTimeText.setVisibility(View.GONE);
            isShowTime = false;
        }
        //判断剩余额度是否显示
        if(monthAmountText.getVisibility() == View.GONE &&onlineTimeText.getVisibility() == View.GONE ){
            // The block is hidden only when both texts are GONE. showRemaining then makes
            // getLeftLayout and getRightLayout choose the shorter layouts.
            remainingLayout.setVisibility(View.GONE);
            FloatingBallState.showRemaining = false;
        }else {
            remainingLayout.setVisibility(View.VISIBLE);
            FloatingBallState.showRemaining = true;
        }
        // This call comes last so that showRemaining is settled first. Each updateViews therefore
        // rebuilds the item list and clears the count-sized params.
        initFloatItems();
    }
    public void showIdentityCardDialog() {
        // The dialog is shown before setContentView, so its window exists when the content is
        // replaced. It cannot be canceled, so only the close icon dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setContentView(ResourceHelper.getResourceId(context, "layout", "xyyou_dialog_identitycard"));
        ImageView iv_close = (ImageView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_iv_close"));
        TextView tv_name = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_tv_identitycard_name"));
        TextView tv_id = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_tv_identitycard_id"));
        // The name and card fields are filled only when non-empty; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(StringUtils.realname)) {
            tv_name.setText(StringUtils.stringName(StringUtils.realname));
        }
        if (!TextUtils.isEmpty(StringUtils.realcard)) {
            // The mask lengths equal the length minus the two 2s passed: 18 − 4 = 14 asterisks,
            // and for a 15-character value 15 − 4 = 11.
            tv_id.setText(StringUtils.getString(StringUtils.realcard, StringUtils.realcard.length() == 18 ? "**************" : "***********", 2, 2));
        }
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onItemClick case 8 hides the ball before opening this dialog, so closing it
                // shows the ball again on StringUtils.gameActivity.
                dialog.dismiss();
                XYLoginCenter.instance();
                XYLoginCenter.showFloatball(StringUtils.gameActivity);
            }
        });
    }
    // 辅助方法：计算宫格高度（dp）
    private int getMenuHeight() {
        // 菜单项多于4个时使用较大的高度，否则使用默认高度
        return (FloatingBallState.hasManyItems) ? manyItemsHeight : defaultColumnHeight;
    }
    /**
     * Unless keepMenuOpen is set, this marks the menu as closed and refreshes the floating item on
     * the game activity before a menu action opens its own screen.
     */
    private void resetFloatState() {
        if (!FloatingBallState.keepMenuOpen) {
            FloatingBallState.isMenuShowing=false ;
                XYFloatingItems.refreshFloatingItem(StringUtils.gameActivity);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes menuData directly, since the adapter was built over that same list in
        // the same order.
        int flag = (int) menuData.get(position).get("tag");
        // The tags equal the switch codes from initFloatItems, 1 to 8.
        switch (flag) {
            case 1:
                resetFloatState();
                XYLoginCenter.instance().accountManagement((Activity) context);
                StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "BallFunction_account", "1");
                break;
            case 2:
                resetFloatState();
                XYLoginCenter.instance().getNotice((Activity) context,true);
                StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "BallFunction_Notice", "1");
                break;
            case 3:
                resetFloatState();
                XYLoginCenter.instance().getGift((Activity) context);
                StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "BallFunction_Gift", "1");
                break;
            case 4:
                resetFloatState();
                XYLoginCenter.instance().getHelpService((Activity) context);
                StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "BallFunction_support", "1");
                break;
            case 5:
                resetFloatState();
                // This case passes its event name to getAppHelp and makes no openisclick call
                // here.
                XYLoginCenter.instance().getAppHelp((Activity) context, "BallFunction_DownApp_Android");
                break;
            case 6:
                // Cases 6 and 7 do not call resetFloatState, so the menu state is left as it is
                // for them.
                XYLoginCenter.instance().callback.indexWeb();
                StringUtils.openisclick(context, "0", XYSdkPresenter.userInfo.id, "BallFunction_home", "1");
                break;
            case 7:
                XYLoginCenter.instance().callback.refresh();
                StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "BallFunction_refresh", "1");
                break;
            case 8:
                resetFloatState();
                // A verified user gets the ball hidden and the identity card dialog. Otherwise
                // isFromManger is set before the real-name flow opens.
                if (StringUtils.isRealName) {
                    XYLoginCenter.instance().hideFloatball((Activity) context);
                    showIdentityCardDialog();
                } else {
                    StringUtils.isFromManger = true;
                    XYLoginCenter.instance().getRealName((Activity) context);
                }
                StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "BallFunction_realname", "1");
                break;
            default:
                // initFloatItems only produces tags 1 to 8, so this branch shows the raw tag for
                // any other value.
                Toast.makeText(context, flag + "", Toast.LENGTH_SHORT).show();
        }
    }
}
