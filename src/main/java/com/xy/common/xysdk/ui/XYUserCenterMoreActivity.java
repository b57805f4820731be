/*
 * Builds the "more functions" grid screen from the server settings. initFloatMenuList turns each
 * code in floatSwitchSet into a menu item and records in the shared FloatingBallState flag whether
 * there are more than four. initData then puts the items from the fourth onward into the grid.
 * onCreate binds the views, and initView styles the dialog by channel and orientation, builds the
 * menu and wires the back and VIP buttons. A tap reads the item's tag from dataList and runs the
 * matching SDK action, most of them followed by a click report. The hardware back key is
 * swallowed, so only the back button closes the screen.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.FloatMenuItem;
import com.xy.common.xysdk.adapter.UserCenterAdapter;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.ChannelConfig2;
import com.ys.floatingitem.FloatingBallState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 详细功能界面
 */
public class XYUserCenterMoreActivity extends BaseControlActivity implements AdapterView.OnItemClickListener {

    /**
     * initView gives dialogLayout its size and background image, and gives bgLayout its rounded
     * colour fill.
     */
    private RelativeLayout dialogLayout, bgLayout;
    /**
     * Shows dataList; its adapter, column count and click listener are all attached in initData.
     */
    private GridView gridView;

    private ImageView btn_back;
    private TextView tv_title;

    /**
     * Inflated in onCreate with no parent. initData only sets its layout params.
     */
    private View itemView;

    private UserCenterAdapter adapter;
    /**
     * Item size of 50 by 45 dp, vertically centred, which initData applies to itemView.
     */
    private RelativeLayout.LayoutParams params;

    /**
     * Both lists belong to this opening of the screen, so each opening builds them from the
     * current settings. menuList is filled by initFloatMenuList and dataList from it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private List<FloatMenuItem> menuList = new ArrayList<>();

    /**
     * iv_thinkkfpop is the VIP button and shows only when the VIP bean allows it; iv_close stays
     * hidden on this screen.
     */
    private ImageView iv_thinkkfpop, iv_close;

    /**
     * 填充数据
     */
    private void initData() {

        // Built once per opening, from the menuList of this opening.
        if (dataList.size() == 0) {
            // The first three menu items (indexes 0 to 2) are left out of this grid. For example,
            // a menuList of six items gives a dataList of the three at indexes 3, 4 and 5, in the
            // same order.
            for (int i = 0; i < menuList.size(); i++) {
                if (i > 2) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("img", menuList.get(i).iconResId);
                    map.put("text", menuList.get(i).title);
                    map.put("tag", menuList.get(i).tag);
                    map.put("icon", menuList.get(i).iconName);
                    dataList.add(map);
                }
            }
        }

        LogUtils.info("dataList.size():" + dataList.size());
        //GridView的数据源
        String[] from = {"img", "text"};
        //GridView加载布局的控件的id
        int[] to = {ResourceHelper.getResourceId(this, "id", "iv_usercener_icon"), ResourceHelper.getResourceId(this, "id", "tv_usercener_txt")};
        // Only img and text are bound to views; tag and icon ride along in each map, and
        // onItemClick reads tag by position.
        adapter = new UserCenterAdapter(this, dataList, ResourceHelper.getResourceId(this, "layout", "xyyou2_item_usercenter"), from, to);

        //屏蔽GridView的滑动
        gridView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE is consumed, which stops scrolling while down and up still
                // reach the grid, so taps keep working.
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        //设置GridView列数
        if (!FloatingBallState.tooManyItems) {
            // Reached only when menuList has four or fewer items, which leaves dataList with at
            // most one entry; for example, four items give one column. With more items the
            // layout's own column count stays.
            gridView.setNumColumns(dataList.size());
        }

        // A transparent selector hides the default highlight on press.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //GridView设置适配器
        gridView.setAdapter(adapter);
        //GridView监听
        gridView.setOnItemClickListener(this);

        //item垂直居中
        params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(XYUserCenterMoreActivity.this, 50.0F), DensityUtils.dp2px(XYUserCenterMoreActivity.this, 45.0F));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        itemView.setLayoutParams(params);
    }

    /**
     * 加载悬浮信数据
     */
    private void initFloatMenuList() {

        // Returning here also skips initData. With no settings or no floatSwitchSet, the grid gets
        // no adapter and tooManyItems keeps its old value.
        if (XYSdkPresenter.getSettings(XYUserCenterMoreActivity.this) == null) return;
        if (XYSdkPresenter.getSettings(XYUserCenterMoreActivity.this).floatSwitchSet == null) return;
        for (int i = 0; i < XYSdkPresenter.getSettings(XYUserCenterMoreActivity.this).floatSwitchSet.size(); i++) {
            FloatMenuItem bean = new FloatMenuItem();

            // Each known code sets an icon, a title, an asset icon name and a tag equal to the
            // code, which onItemClick switches on. Items keep the order of floatSwitchSet.
            switch (XYSdkPresenter.getSettings(XYUserCenterMoreActivity.this).floatSwitchSet.get(i)) {
                case "1":
                    bean.iconResId = ResourceHelper.getResourceId(XYUserCenterMoreActivity.this, "drawable", "xyyou3_usercenter_account");
                    bean.title = StringUtils.account;
                    bean.iconName = "xyyou3_usercenter_account.png";
                    bean.tag = 1;
                    break;
                case "2":
                    // This continue applies to the for loop, so code 2 adds no item.
                    continue;
                case "3":
                    bean.iconResId = ResourceHelper.getResourceId(XYUserCenterMoreActivity.this, "drawable", "xyyou3_usercenter_gift");
                    bean.title = "游戏礼包";
                    bean.tag = 3;
                    bean.iconName = "xyyou3_usercenter_gift.png";
                    break;
                case "4":
                    bean.iconResId = ResourceHelper.getResourceId(XYUserCenterMoreActivity.this, "drawable", "xyyou3_usercenter_help");
                    bean.title = "客服";
                    bean.tag = 4;
                    bean.iconName = "xyyou3_usercenter_help.png";
                    break;
                case "5":
                    bean.iconResId = ResourceHelper.getResourceId(XYUserCenterMoreActivity.this, "drawable", "xyyou3_usercenter_gamehelp");
                    bean.title = "游戏助手";
                    bean.tag = 5;
                    bean.iconName = "xyyou3_usercenter_gamehelp.png";
                    break;
                case "6":
                    bean.iconResId = ResourceHelper.getResourceId(XYUserCenterMoreActivity.this, "drawable", "xyyou3_usercenter_home");
                    bean.title = "首页";
                    bean.tag = 6;
                    bean.iconName = "xyyou3_usercenter_home.png";
                    break;
                case "7":
                    bean.iconResId = ResourceHelper.getResourceId(XYUserCenterMoreActivity.this, "drawable", "xyyou3_usercenter_refresh");
                    bean.title = "刷新";
                    bean.tag = 7;
                    bean.iconName = "xyyou3_usercenter_refresh.png";
                    break;
                case "8":
                    bean.iconResId = ResourceHelper.getResourceId(XYUserCenterMoreActivity.this, "drawable", "xyyou3_usercenter_realname");
                    bean.title = "实名认证";
                    bean.tag = 8;
                    bean.iconName = "xyyou3_usercenter_realname.png";
                    break;
                case "11":
                    bean.iconResId = ResourceHelper.getResourceId(XYUserCenterMoreActivity.this, "drawable", "xyyou3_usercenter_xieyi");
                    bean.title = "协议说明";
                    bean.tag = 11;
                    bean.iconName = "xyyou3_usercenter_xieyi.png";
                    break;
                default:
                    // Unknown codes are skipped the same way, so menuList can be shorter than
                    // floatSwitchSet.
                    continue;
            }
            menuList.add(bean);
        }
        // Counts the menu items, so "2" and unknown codes dropped above do not count. For example,
        // five entries that include one "2" leave tooManyItems unset.
        if (menuList.size() > 4) {
            FloatingBallState.tooManyItems = true;
        } else {
            FloatingBallState.tooManyItems = false;
        }

        // Must run after tooManyItems is set, because initData reads it to choose the column
        // count.
        initData();
    }

    private void initView() {

        // Hidden when there is no VIP bean or its vip_kfchat_ball is "0"; any other value shows
        // the button.
        if (XYLoginCenter.instance().xy2VipkfpopBean == null || XYLoginCenter.instance().xy2VipkfpopBean.vip_kfchat_ball.equals("0")) {
            iv_thinkkfpop.setVisibility(View.GONE);
        } else {
            iv_thinkkfpop.setVisibility(View.VISIBLE);
        }
        //站位图
        String placeName = ChannelConfig2.channelName.contains("liuyan") && !DeviceUtil.isLandscape(XYUserCenterMoreActivity.this) ? "" : "xyyou2_bigdialogbackground.png";

        // In liuyan channels, landscape gets a fixed 450 by 370 size with the background image and
        // a transparent fill, while portrait gets an empty image name with the theme size and
        // colour. Other channels always get the image with the theme size and colour.
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(XYUserCenterMoreActivity.this)) {
            //背景
            ViewStyleUtils.setViewSizeAndBackground(this, dialogLayout, 450, 370, placeName);
            //圆角设置
            bgLayout.setBackground(ViewStyleUtils.createViewDrawable(this, bgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));

        } else {

            //背景
            ViewStyleUtils.setViewSizeAndBackground(this, dialogLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, placeName);
            //圆角设置
            bgLayout.setBackground(ViewStyleUtils.createViewDrawable(this, bgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        tv_title.setText("更多功能");
        ViewStyleUtils.setTextStyle(tv_title, XYTheme.loginTipSize, XYTheme.primaryColor);
        // When settings are present, this also builds the grid through initData.
        initFloatMenuList();
        // Runs even when initFloatMenuList returned early, so the back and VIP buttons still
        // respond without settings.
        initListener();
    }

    /**
     * 打开实名制
     */
    public void openRealName() {
        // Opens the real-name screen on top of this one without finishing it.
        Intent intent = new Intent(this, XYRealNamedActivity.class);
        startActivity(intent);

    }

    /**
     * 监听
     */
    public void initListener() {

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes only this screen; the hardware back key cannot do this, as
                // dispatchKeyEvent shows.
                finish();
            }
        });

        iv_thinkkfpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYLoginCenter.instance().showThinkMember(XYUserCenterMoreActivity.this, 3);
            }
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every event with the back key code, press and release alike, is consumed here, so it
        // never reaches the activity's own back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime through ResourceHelper. All views
        // must be found before initView uses them.
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_usercenter_more"));
        dialogLayout = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_usercenter"));
        bgLayout = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_rl_usercenter_bg"));
        btn_back = findViewById(ResourceHelper.getResourceId(this, "id", "iv_query_back"));
        gridView = findViewById(ResourceHelper.getResourceId(this, "id", "gird_usercenter_more"));
        //加载item的布局文件
        itemView = LayoutInflater.from(this).inflate(ResourceHelper.getResourceId(this, "layout", "xyyou2_item_usercenter"), null);
        //找到布局中的文本框
        TextView item_content = itemView.findViewById(ResourceHelper.getResourceId(this, "id", "tv_usercener_txt"));

        tv_title = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_title"));

        ImageView iv_usercener_icon = itemView.findViewById(ResourceHelper.getResourceId(this, "id", "iv_usercener_icon"));
        iv_close = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_close"));

        iv_thinkkfpop = findViewById(ResourceHelper.getResourceId(this, "id", "iv_vip"));

        // The back arrow image is loaded from assets through ChannelConfig2, not from drawables.
        btn_back.setImageBitmap(ChannelConfig2.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        btn_back.setVisibility(View.VISIBLE);
        // This screen closes through the back button only, so the close icon is hidden.
        iv_close.setVisibility(View.GONE);
        initView();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes dataList, so position 0 is menuList index 3. The tag is stored as an
        // Integer and unboxed here.
        int tag = (int) dataList.get(position).get("tag");

        switch (tag) {
            case 1://账号
                XYLoginCenter.instance().accountManagement(this);
                // Click reports pass the current user's id, so XYSdkPresenter.userInfo must be set
                // before such an item is tapped.
                StringUtils.openisclick(XYUserCenterMoreActivity.this, "1", XYSdkPresenter.userInfo.id, "BallFunction_account", "1");
                break;

            case 2://公告
                XYLoginCenter.instance().getNotice(this, true);
                StringUtils.openisclick(XYUserCenterMoreActivity.this, "1", XYSdkPresenter.userInfo.id, "BallFunction_Notice", "1");
                break;

            case 3://礼包
                XYLoginCenter.instance().getGift(this);
                StringUtils.openisclick(XYUserCenterMoreActivity.this, "1", XYSdkPresenter.userInfo.id, "BallFunction_Gift", "1");
                break;

            case 4://客服
                XYLoginCenter.instance().getHelpService(this);
                StringUtils.openisclick(XYUserCenterMoreActivity.this, "1", XYSdkPresenter.userInfo.id, "BallFunction_support", "1");
                break;

            case 5://游戏助手
                XYLoginCenter.instance().getAppHelp(this, "BallFunction_DownApp_Android");
                break;

            case 6://首页
                // Home and refresh go through the login center's callback, which must be set.
                XYLoginCenter.instance().callback.indexWeb();
                StringUtils.openisclick(XYUserCenterMoreActivity.this, "0", XYSdkPresenter.userInfo.id, "BallFunction_home", "1");
                break;

            case 7://刷新
                XYLoginCenter.instance().callback.refresh();
                StringUtils.openisclick(XYUserCenterMoreActivity.this, "1", XYSdkPresenter.userInfo.id, "BallFunction_refresh", "1");
                break;

            case 8://实名认证
                // If isRealName is set, the float ball is hidden and the form opens at once.
                // Otherwise isFromManger is flagged before getRealName is asked. Both paths send
                // the same click report.
                if (StringUtils.isRealName) {
                    //直接打开实名界面
                    XYLoginCenter.instance().hideFloatball(this);
                    openRealName();
                } else {
                    //请求实名接口

                    StringUtils.isFromManger = true;
                    XYLoginCenter.instance().getRealName(this);
                }
                StringUtils.openisclick(XYUserCenterMoreActivity.this, "1", XYSdkPresenter.userInfo.id, "BallFunction_realname", "1");

                break;

            case 11://协议
                // No click report is sent for this item.
                Intent intent = new Intent(this, XYPrivatDescriptionActivity.class);
                startActivity(intent);

                break;

            default:
                // Any other tag shows its number as a toast.
                Toast.makeText(XYUserCenterMoreActivity.this, tag + "", Toast.LENGTH_SHORT).show();
                break;
        }


    }
}
