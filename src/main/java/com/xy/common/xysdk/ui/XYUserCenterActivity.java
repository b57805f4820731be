/*
 * Shows the logged-in player's account panel: the masked account, the UID, the real-name status,
 * and a grid of shortcuts chosen by the channel's settings, with each tap passed to login-center
 * features. onCreate looks up the views and hands off to updateUi, which styles the panel from
 * XYTheme and the channel name, asks the server for the user's status, builds the menu through
 * loadFloatSwitches and then initMenuItems, and finally binds the click handlers. Much of the
 * state is static and shared with the rest of the SDK: XYSdkPresenter.userInfo is read throughout,
 * the status reply is copied into StringUtils fields, and FloatingBallState.largeMenu is written
 * here. onResume repeats the status query and shows the panel again after account management hid
 * it.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.adapter.UserCenterAdapter;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.floatingitem.FloatingBallState;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心界面
 * 
 */
public class XYUserCenterActivity extends BaseControlActivity implements AdapterView.OnItemClickListener{

	/**
	 * Inflated once in onCreate with no parent; it only receives the 70x100 dp item layout params
	 * in initMenuItems.
	 */
	private View gridItemView;
	/**
	 * Rebuilt on each initMenuItems call and applied only to gridItemView.
	 */
	private RelativeLayout.LayoutParams itemLayoutParams;//菜单项布局参数
    /**
     * The "Button" layouts are the tap targets bound in bindClickListeners; the other layouts get
     * only backgrounds or visibility changes.
     */
    private RelativeLayout rootLayout,bgLayout, realNameLayout,ziAccountLayout, switchLayout,uidLayout,switchButton,uidButton,realNameButton;
    private GridView menuGrid;//菜单
    /**
     * tokenOldText is shown in place of the grid and real-name button when the status query
     * reports failure, and hidden again by updateUi or by a successful reply.
     */
    private TextView switchText,loginText,phoneText,uidText,realNameStatusText, ziAccountText, ziAccountHintText, tokenOldText;
    private ImageView helpIcon,closeIcon,vipIcon;//底部客服图标，关闭用户中心的按钮，vip图标
    /**
     * Filled only while empty, so each opening of the screen builds the grid data once from the
     * current settings, with the account item named after the account logged in.
     */
    private List<Map<String, Object>> menuData = new ArrayList<Map<String, Object>>();
    /**
     * List that loadFloatSwitches fills; only its first three entries reach menuData.
     */
    private List<FloatMenuItem> menuItems = new ArrayList<FloatMenuItem>();
    /**
     * Recreated on each initMenuItems call over the same menuData list.
     */
    private UserCenterAdapter menuAdapter;
    
    
    /**
     * 查询用户信息是否有实名等
     */
    private void loadUserStatus(boolean showLoading) {
    	
    	// With no logged-in user there is no token or uid to send, so no request is made and the
    	// screen keeps whatever status it already shows.
    	if(XYSdkPresenter.userInfo == null){
    		return;
    	}

    	// The loading dialog is only dismissed in onSuccess under the same flag, so both callers
    	// here pass false and never show it.
    	if (showLoading) {
    		showLoadingDialog();
    	}
    	// The plain query string is handed, together with the endpoint, to
    	// StringUtils.AESencryption, and the string it returns is what gets requested with GET.
    	StringBuilder stringBuilder = new StringBuilder();
    	stringBuilder.append("bd_vid="+StringUtils.bdVid);
    	stringBuilder.append("&design_id="+StringUtils.desginId);
    	stringBuilder.append("&token="+XYSdkPresenter.userInfo.token);
    	stringBuilder.append("&uid="+XYSdkPresenter.userInfo.id);
    	String infoString = StringUtils.AESencryption(this, stringBuilder, "https://api.example/sdkv3/profile/getUserStatus");
    	// The callback runs once the reply arrives, so it may update views after the user has
    	// already moved on; every view it touches was looked up in onCreate.
    	Soul.get(infoString).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {}, this) {
    		@Override
    		public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
    			try {
	    			if (showLoading) {
	    				dismissLoading();
	    			}
	    			XYCommonResp<EncryptedResult> resp = response.body();
	        		// A failed reply is read as a stale login: the real-name entry and the menu
	        		// are hidden, and the tokenOldText notice is shown instead.
	        		if(response.body().isSuccess()){
	        			realNameButton.setVisibility(View.VISIBLE);
	        			tokenOldText.setVisibility(View.GONE);
	        			//加密解密
	        			String json = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
	        	    	XY2AccountManagement userManagement = new Gson().fromJson(json, XY2AccountManagement.class);
	        	    	
	        	    	// These static copies are read by other SDK screens, such as account
	        	    	// management and real-name, so they are refreshed on every successful
	        	    	// query.
	        	    	StringUtils.realcard = userManagement.realcard;
	        	    	StringUtils.realname = userManagement.realname;
	        	    	StringUtils.pwdPhone = userManagement.pwdPhone;
	        	    	StringUtils.loginPhone = userManagement.loginMobile;
	
	        	    	// Only the exact string "1" counts as verified; any other value, null
	        	    	// included, shows the unverified label, while isbang is stored as received
	        	    	// in both branches.
	        	    	if (TextUtils.equals(userManagement.isbang, "1")) {
	        	    		StringUtils.isbang = userManagement.isbang;
	        	    		realNameStatusText.setText("已实名");
	        			} else {
	        				StringUtils.isbang = userManagement.isbang;
	        				realNameStatusText.setText("未实名");
	        			}
	        		}else{
	        			realNameButton.setVisibility(View.GONE);
	        			menuGrid.setVisibility(View.GONE);
	        			tokenOldText.setVisibility(View.VISIBLE);
	        		}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	});
    	
	}
    
    /**
     * 组装默认菜单UI，如账号，支持，游戏礼包，游戏菜单
     */
    private void initMenuItems() {
    	// menuData survives while this activity lives, so a second call would not append
    	// duplicates; it only renames the account item and rebuilds the adapter.
    	if (menuData.size() != 0) {
    		
		} else {
	    	// At most three switch items go into the grid. For example, with five items the grid
	    	// gets the first three plus the "more" entry, four cells in all, and the rest are
	    	// reached from XYUserCenterMoreActivity.
	    	for (int i = 0; i < menuItems.size(); i++) {
				if (i > 2) {
					break;
				}
				Map<String, Object> itemData = new HashMap<String, Object>();
		        itemData.put("img", menuItems.get(i).iconResId);
		        itemData.put("text", menuItems.get(i).title);
		        itemData.put("tag", menuItems.get(i).tag);
		        itemData.put("icon", menuItems.get(i).iconName);
		        menuData.add(itemData);
			}
	        
	        // The "more" entry uses tag 88, which onItemClick routes to XYUserCenterMoreActivity.
	        if (menuItems.size() > 3) {
		        int imgIcon = ResourceHelper.getResourceId(this,"drawable", "xyyou3_usercenter_more");
		        Map<String, Object> itemData = new HashMap<String, Object>();
		        itemData.put("img", imgIcon);
		        itemData.put("text", "更多功能");
		        itemData.put("tag", 88);
		        itemData.put("icon", "xyyou3_usercenter_more.png");
				menuData.add(itemData);
			}
		}
        // The account item is named after the account logged in now.
        for (Map<String, Object> item : menuData) {
            // Tags are stored as Integer, so this unboxing cast relies on every entry having a
            // "tag".
            if ((int) item.get("tag") == 1) {
                item.put("text", StringUtils.account);
            }
        }
        LogUtils.debug("dataList.size():"+menuData.size());
        
        
        // Only the image and the text are bound by the adapter's from/to mapping; "tag" and "icon"
        // ride along for onItemClick and for other uses of the map.
        String [] from ={"img","text"};
        int [] to = {ResourceHelper.getResourceId(this,"id", "iv_usercener_icon"),ResourceHelper.getResourceId(this,"id", "tv_usercener_txt")};
        menuAdapter = new UserCenterAdapter(this, menuData, ResourceHelper.getResourceId(this, "layout", "xyyou2_item_usercenter"), from, to);
        
        // Returning true for ACTION_MOVE consumes drags, so the grid does not scroll while taps
        // still reach the item click listener.
        menuGrid.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				    return event.getAction() == MotionEvent.ACTION_MOVE;
				}
		});
        
        // In the small layout the column count equals the cell count, so all cells share one row;
        // for example, two switch items give two columns. When largeMenu is true, the count set by
        // the layout is kept.
        if (!FloatingBallState.largeMenu){
			menuGrid.setNumColumns(menuData.size());
		}
        
        menuGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(this);

        // 70 by 100 dp, vertically centred in the RelativeLayout.
        itemLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 70),DensityUtils.dp2px(this, 100));
        itemLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        gridItemView.setLayoutParams(itemLayoutParams);
    }
    
    
    /**
     * 获取渠道配置开关
     */
    private void loadFloatSwitches() {
    	
    	// With no settings, or no floatSwitchSet, the method returns before initMenuItems, so the
    	// grid is left without an adapter.
    	if (XYSdkPresenter.getSettings(this) == null) {
			return;
		}
    	if (XYSdkPresenter.getSettings(this).floatSwitchSet == null) {
			return;
		}
    	
    	// Each code in floatSwitchSet maps to one menu item with its drawable, title, tag and
    	// asset name; tags equal the numeric codes and match the cases in onItemClick.
    	for (int i = 0; i < XYSdkPresenter.getSettings(this).floatSwitchSet.size(); i++) {
    		FloatMenuItem floatMenuItem = new FloatMenuItem();
    		switch (XYSdkPresenter.getSettings(this).floatSwitchSet.get(i)) {
			case "1":
				floatMenuItem.iconResId = ResourceHelper.getResourceId(XYUserCenterActivity.this,"drawable", "xyyou3_usercenter_account");
				floatMenuItem.title = StringUtils.account;
				floatMenuItem.tag = 1;
				floatMenuItem.iconName = "xyyou3_usercenter_account.png";
				break;
			case "3":
				floatMenuItem.iconResId = ResourceHelper.getResourceId(XYUserCenterActivity.this,"drawable", "xyyou3_usercenter_gift");
				floatMenuItem.title = "游戏礼包";
				floatMenuItem.tag = 3;
				floatMenuItem.iconName = "xyyou3_usercenter_gift.png";
				break;
			case "4":
				floatMenuItem.iconResId = ResourceHelper.getResourceId(XYUserCenterActivity.this,"drawable", "xyyou3_usercenter_help");
				floatMenuItem.title = "客服";
				floatMenuItem.tag = 4;
				floatMenuItem.iconName = "xyyou3_usercenter_help.png";
				break;
			case "5":
				floatMenuItem.iconResId = ResourceHelper.getResourceId(XYUserCenterActivity.this,"drawable", "xyyou3_usercenter_gamehelp");
				floatMenuItem.title = "游戏助手";
				floatMenuItem.tag = 5;
				floatMenuItem.iconName = "xyyou3_usercenter_gamehelp.png";
				break;
			case "6":
				floatMenuItem.iconResId = ResourceHelper.getResourceId(XYUserCenterActivity.this,"drawable", "xyyou3_usercenter_home");
				floatMenuItem.title = "首页";
				floatMenuItem.tag = 6;
				floatMenuItem.iconName = "xyyou3_usercenter_home.png";
				break;
			case "7":
				floatMenuItem.iconResId = ResourceHelper.getResourceId(XYUserCenterActivity.this,"drawable", "xyyou3_usercenter_refresh");
				floatMenuItem.title = "刷新";
				floatMenuItem.tag = 7;
				floatMenuItem.iconName = "xyyou3_usercenter_refresh.png";
				break;
			case "8":
				floatMenuItem.iconResId = ResourceHelper.getResourceId(XYUserCenterActivity.this,"drawable", "xyyou3_usercenter_realname");
				floatMenuItem.title = "实名认证";
				floatMenuItem.tag = 8;
				floatMenuItem.iconName = "xyyou3_usercenter_realname.png";
				break;
			case "9":
				// Code "9" only raises the account-cancel flag for other screens, and continue
				// skips the add at the end of the loop.
				StringUtils.isAccountCancel = true;
				continue;//不添加到菜单
			case "11":
				floatMenuItem.iconResId = ResourceHelper.getResourceId(XYUserCenterActivity.this,"drawable", "xyyou3_usercenter_xieyi");
				floatMenuItem.title = "协议说明";
				floatMenuItem.tag = 11;
				floatMenuItem.iconName = "xyyou3_usercenter_xieyi.png";
				break;

			default:
				//未知的开关不添加到菜单
				continue;
			}

    		menuItems.add(floatMenuItem);
		}
    	// largeMenu counts the menu items, so "9" and unknown codes that are never shown do not
    	// count.
    	if (menuItems.size() > 4) {
    		// FloatingBallState.largeMenu is static and also decides, in initMenuItems, whether
    		// the column count is forced. For example, six items set it to true, and four items
    		// set it to false.
    		FloatingBallState.largeMenu = true;

		}else {
			FloatingBallState.largeMenu = false;
		}
    	// Called only after menuItems is complete, because the grid takes its first three entries.
    	initMenuItems();
    }
    
    /**
     * 设置窗口ui大小 背景 和 添加点击事件
     */
    private void updateUi() {
		// These visibilities reset what a failed status reply may have set; a later reply can
		// override them again.
		menuGrid.setVisibility(View.VISIBLE);
		tokenOldText.setVisibility(View.GONE);
		realNameButton.setVisibility(View.VISIBLE);
		
		//UI
		if (XYLoginCenter.instance().xy2VipkfpopBean == null || XYLoginCenter.instance().xy2VipkfpopBean.vip_kfchat_ball.equals("0")) {
			vipIcon.setVisibility(View.GONE);
		}else {
			vipIcon.setVisibility(View.VISIBLE);

		}
	
		//设置渐变颜色 
		switchLayout.setBackground(ViewStyleUtils.createSizedDrawable(this, switchLayout, 90, 20, 0, "", XYTheme.mainColor, 9.0F, 9.0F, 9.0F, 9.0F));
		// An alpha of 20 out of 255 makes the theme-coloured pill under the switch button nearly
		// transparent; the uid and real-name pills keep full alpha.
		switchLayout.getBackground().setAlpha(20);
		uidLayout.setBackground(ViewStyleUtils.createSizedDrawable(this, uidLayout, 120, 20, 0, "", XYTheme.mainColor, 9.0F, 9.0F, 9.0F, 9.0F));
		realNameLayout.setBackground(ViewStyleUtils.createSizedDrawable(this, realNameLayout, 60, 20, 0, "", XYTheme.mainColor, 9.0F, 9.0F, 9.0F, 9.0F));
		// Channels whose name contains "liuyan" use the large background image only in landscape,
		// and none in portrait; all other channels always use it.
		String backgroundName = "";
    	if (ChannelConfig2.channelName.contains("liuyan")) {
    		if (DeviceUtil.isLandscape(this)) {
    			backgroundName = "xyyou2_bigdialogbackground.png";
    		}else {
    			backgroundName = "";

    		}
		}else {
			backgroundName = "xyyou2_bigdialogbackground.png";
		}
    	// The liuyan landscape case uses a fixed 450 by 370 size with a transparent inner panel;
    	// every other case takes its sizes and fill colour from XYTheme.
    	if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)){
    		ViewStyleUtils.setViewSizeAndBackground(this, rootLayout, 450, 370,backgroundName);
        	bgLayout.setBackground(ViewStyleUtils.createViewDrawable(this, bgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent,XYTheme.UIRadius));
		}else {
	    	ViewStyleUtils.setViewSizeAndBackground(this, rootLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,backgroundName);
	    	bgLayout.setBackground(ViewStyleUtils.createViewDrawable(this, bgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor,XYTheme.UIRadius));

		}
		
		
		// ischild "1" swaps the menu and real-name row for the sub-account row; any other value,
		// or an empty one, shows the normal layout.
		if(!TextUtils.isEmpty(XYSdkPresenter.userInfo.ischild) && XYSdkPresenter.userInfo.ischild.equals("1")){
			menuGrid.setVisibility(View.GONE);
			realNameLayout.setVisibility(View.GONE);
			ziAccountLayout.setVisibility(View.VISIBLE);
		}else{
			menuGrid.setVisibility(View.VISIBLE);
			realNameLayout.setVisibility(View.VISIBLE);
			ziAccountLayout.setVisibility(View.GONE);
		}
				
		// Phone-style accounts are masked to the first three and last four characters; for
		// example, the eleven characters "12345678901" become "123****8901". Other accounts are
		// shown in full.
		if (XYSdkPresenter.userInfo.type.equals("1") || StringUtils.isMobileNO(XYSdkPresenter.userInfo.account)) {
			String accountText = XYSdkPresenter.userInfo.account.substring(0, 3) + "****" +
								XYSdkPresenter.userInfo.account.substring(XYSdkPresenter.userInfo.account.length()-4, XYSdkPresenter.userInfo.account.length());
			phoneText.setText(accountText);
		} else {
			phoneText.setText(XYSdkPresenter.userInfo.account);
		}
		
		
		uidText.setText("UID " +XYSdkPresenter.userInfo.id);
		//查询用户信息是否有实名等
		loadUserStatus(false);
		
		//设置字体颜色 大小
		ViewStyleUtils.setTextStyle(loginText, XYTheme.loginTipSize, XYTheme.mainColor);
		ViewStyleUtils.setTextStyle(switchText, XYTheme.buttonSize, XYTheme.mainColor);
		ViewStyleUtils.setTextStyle(phoneText, XYTheme.loginTipSize, XYTheme.secondaryColor);
		ViewStyleUtils.setTextStyle(uidText, XYTheme.buttonSize, XYTheme.buttonColor);
		ViewStyleUtils.setTextStyle(realNameStatusText, XYTheme.buttonSize, XYTheme.buttonColor);
		ViewStyleUtils.setTextStyle(ziAccountHintText, XYTheme.buttonSize, XYTheme.supportColor);
		ViewStyleUtils.setTextStyle(ziAccountText, XYTheme.buttonSize, XYTheme.mainColor);
		ViewStyleUtils.setTextStyle(tokenOldText, XYTheme.buttonSize, XYTheme.supportColor);

		helpIcon.setImageBitmap(ChannelConfig2.loadAssetBitmap(this, "xyyou3_usercenter_help.png"));
		closeIcon.setImageBitmap(ChannelConfig2.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
		
		// Must run after the views are looked up, because it ends in initMenuItems, which
		// configures menuGrid and gridItemView.
		loadFloatSwitches();
		
		// Handlers are attached last, after every view they use has been looked up and styled.
		bindClickListeners();
	}
  
    /**
     *  跳转到实名
     */
    public void openRealNameActivity() {
        Intent intent = new Intent(this,XYRealNamedActivity.class);
        startActivity(intent);
    }
    
    
    /**
     * 弹出切换账号对话框
     */
    public void showSwitchAccountDialog(){
        // The dialog is shown before its layout and content are set, and its views are found
        // through the dialog window only after setContentView.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
        	dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
		}
        dialog.setContentView(ResourceHelper.getResourceId(this,"layout", "xyyou_dialog_select"));
        
        RelativeLayout rl_content = (RelativeLayout) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id","rl_dialog_back"));
    	RelativeLayout lly_content = (RelativeLayout) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id","xyyou_lly_content_dialog"));
        String backgroundName = "";
    	// Same background and size rules as updateUi: liuyan in landscape gets the 450 by 370
    	// frame and a transparent panel, and other cases use the XYTheme sizes and background
    	// colour.
    	if (ChannelConfig2.channelName.contains("liuyan")) {
    		if (DeviceUtil.isLandscape(this)) {
    			backgroundName = "xyyou2_bigdialogbackground.png";
    		}else {
    			backgroundName = "";

    		}
		}else {
			backgroundName = "xyyou2_bigdialogbackground.png";
		}
    	if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)){
    		ViewStyleUtils.setViewSizeAndBackground(this, rl_content, 450, 370, backgroundName);
    		lly_content.setBackground(ViewStyleUtils.createViewDrawable(this, lly_content, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent,XYTheme.UIRadius));
		}else {
    		ViewStyleUtils.setViewSizeAndBackground(this, rl_content, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,
    				backgroundName);
    		lly_content.setBackground(ViewStyleUtils.createViewDrawable(this, lly_content, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor,XYTheme.UIRadius));
		}
    	
    	TextView contentText = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id","xyyou_tv_content_dialog"));
    	TextView confirmText = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id","xyyou_tv_ok_dialog"));
    	TextView cancelText = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id","xyyou_tv_cancel_dialog"));
    	ViewStyleUtils.setTextStyle(contentText,XYTheme.loginTipSize,XYTheme.primaryColor);
    	// The labels are crossed over the view names: confirmText reads "取消" and only closes the
    	// dialog, while cancelText reads "确定" and performs the switch.
    	confirmText.setText("取消");
    	cancelText.setText("确定");
		ViewStyleUtils.setTextStyle(cancelText,XYTheme.buttonSize,XYTheme.buttonColor);
		cancelText.setBackground(ViewStyleUtils.createViewDrawable(this, cancelText, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
		confirmText.setBackground(ViewStyleUtils.createCornerDrawable(XYUserCenterActivity.this, 1, XYTheme.mainColor,
				"", XYTheme.UIRadius));
    	ViewStyleUtils.setTextStyle(confirmText,XYTheme.buttonSize,XYTheme.mainColor);
    	contentText.setText("确定切换其他账号？");
    	// loginType 1 is set before logout so the login flow that follows can read it; the dialog
    	// is dismissed before finish so it is not left attached to a closing activity.
    	cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	//切换账号
            	StringUtils.loginType = 1;
            	dialog.dismiss();
            	finish();
            	XYLoginCenter.instance().logout(XYUserCenterActivity.this);

			}
		});
    	confirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	dialog.dismiss();
			}
		});
    }
    

	/**
	 * Called once from updateUi; calling it again would replace each listener, not stack them.
	 */
	public void bindClickListeners() {
		//切换账号
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSwitchAccountDialog();
			}
		});
		//uid复制
		uidButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the raw uid, without the "UID " prefix shown in uidText, and passes the
				// toast text shown after copying.
				StringUtils.copyText(XYSdkPresenter.userInfo.id, XYUserCenterActivity.this, "UID已复制");
			}
		});
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        //实名认证
        realNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When StringUtils.isRealName is set, the floating ball is hidden and
				// XYRealNamedActivity opens directly; otherwise the login center handles it, with
				// isFromManger marking that the request came from this screen. Menu tag 8 follows
				// the same path.
				if (StringUtils.isRealName) {
					XYLoginCenter.instance();
					XYLoginCenter.hideFloatball(XYUserCenterActivity.this);
					openRealNameActivity();
				}else {
					
					StringUtils.isFromManger = true;
					XYLoginCenter.instance().getRealName(XYUserCenterActivity.this);
				}
			}
		});
        //客服
        helpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XYLoginCenter.instance().getHelpService(XYUserCenterActivity.this);
				// Reports the support tap with code "1" and the action name that tag 4 in the grid
				// also uses.
				StringUtils.openisclick(XYUserCenterActivity.this, "1", XYSdkPresenter.userInfo.id, "BallFunction_support", "1");

			}
		});
        //vip
        vipIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XYLoginCenter.instance().showThinkMember(XYUserCenterActivity.this, 3);

			}
		});

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Resources are resolved by name through ResourceHelper, so the layout and view ids must
        // exist under these exact names in the host app's resources.
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_usercenter"));
        rootLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this,"id", "xyyou_usercenter"));
		bgLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this,"id", "xyyou_rl_usercenter_bg"));
        realNameLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this,"id", "rl_usercenter_realname"));
        ziAccountLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this,"id", "rl_zi_account"));
        switchLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this,"id", "rl_usercenter_switch"));
        uidLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id","rl_usercenter_uid"));
        switchButton = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id","rl_usercenter_switch_bck"));
        uidButton = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id","rl_usercenter_uid_bck"));
        realNameButton = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id","rl_usercenter_realname_bck"));
        menuGrid = (GridView) findViewById(ResourceHelper.getResourceId(this,"id", "gird_usercenter"));
        // Inflated with no parent, so it is never drawn; it only receives layout params in
        // initMenuItems.
        gridItemView = LayoutInflater.from(this).inflate(ResourceHelper.getResourceId(this,"layout", "xyyou2_item_usercenter"), null);
        TextView txtMenu = (TextView)gridItemView.findViewById(ResourceHelper.getResourceId(this,"id", "tv_usercener_txt"));
        tokenOldText = (TextView) findViewById(ResourceHelper.getResourceId(this,"id", "tv_token_old"));
        ImageView imgIcon = (ImageView)gridItemView.findViewById(ResourceHelper.getResourceId(this,"id", "iv_usercener_icon"));
        helpIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this,"id", "iv_zi_account"));
        closeIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this,"id", "iv_usercenter_switch"));
        vipIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this,"id", "iv_vip"));
        switchText = (TextView) findViewById(ResourceHelper.getResourceId(this,"id", "tv_usercenter_switch"));
        loginText = (TextView) findViewById(ResourceHelper.getResourceId(this,"id", "tv_usercenter_login"));
        phoneText = (TextView) findViewById(ResourceHelper.getResourceId(this,"id", "tv_usercenter_phone"));
        uidText = (TextView) findViewById(ResourceHelper.getResourceId(this,"id", "tv_usercenter_uid_name"));
        realNameStatusText = (TextView) findViewById(ResourceHelper.getResourceId(this,"id", "tv_usercenter_relaname"));
        ziAccountText = (TextView) findViewById(ResourceHelper.getResourceId(this,"id", "tv_zi_account"));
        ziAccountHintText = (TextView) findViewById(ResourceHelper.getResourceId(this,"id", "tv_zi_account_txt"));

        /* end layout */
        
        updateUi();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag stored with each cell decides the action, not the position, so the mapping holds
		// however many switch items were configured.
		int tag = (int) (menuData.get(position).get("tag"));
		String action = "";
		String code = "1";
		Intent intent;
		// Cases ending in break report the click through openisclick with code "1" and their
		// action name; cases that return send no report, except tag 6, which reports its own with
		// code "0".
		switch (tag) {
			/**
			 * 账号管理
			 */
			case 1:
				// The panel is hidden while account management is on top, and onResume makes it
				// visible again on return.
				rootLayout.setVisibility(View.INVISIBLE);
				XYLoginCenter.instance().accountManagement(XYUserCenterActivity.this);
				action = "BallFunction_account";
	            break;
	            /**
	             * 已下架功能
	             */
	            case 2:
	            	// Tag 2 is never produced by loadFloatSwitches here, yet it is still handled
	            	// with a toast.
	            	ToastUtils.showToast(this, "该功能已下架", ToastUtils.TYPE_ERROR);
	            	return;
	            /**
	             * 礼包
	             */
	            case 3:
	            	XYLoginCenter.instance().getGift(this);
	                action = "BallFunction_Gift";
	                break;
	            /**
	             * 客服
	             */
	            case 4:
	            	XYLoginCenter.instance().getHelpService(XYUserCenterActivity.this);
	                action = "BallFunction_support";
	                break;
	            /**
	             * 游戏助手
	             */
	            case 5:
				// The helper call receives its own action name, so no report is sent at the end of
				// this method.
				XYLoginCenter.instance().getAppHelp(XYUserCenterActivity.this, "BallFunction_DownApp_Android");
				return;
	            /**
	             * 首页
	             */
	            case 6:
	            	// instance() is called only for its side effect; callback is a static field
	            	// reached through the class.
	            	XYLoginCenter.instance();
	            	XYLoginCenter.callback.indexWeb();
					StringUtils.openisclick(XYUserCenterActivity.this, "0", XYSdkPresenter.userInfo.id, "BallFunction_home", "1");
	                return;
	            /**
	             * 刷新
	             */
	            case 7:
	            	XYLoginCenter.instance();
	            	XYLoginCenter.callback.refresh();
	                action = "BallFunction_refresh";
	            	break;
	            /**
	             * 实名
	             */
	            case 8:
	            	if (StringUtils.isRealName) {
	            		XYLoginCenter.instance();
	            		XYLoginCenter.hideFloatball(this);
						openRealNameActivity();
					}else{
						StringUtils.isFromManger = true;
						XYLoginCenter.instance().getRealName(this);
					}
	                action = "BallFunction_realname";
	                break;
	            /**
	             * 协议
	             */
	            case 11:
	            	intent = new Intent(this,XYPrivatDescriptionActivity.class);
	            	startActivity(intent);
	            	return;
	            /**
	             * 更多功能
	             */	           
	            case 88:
	            	intent = new Intent(this,XYUserCenterMoreActivity.class);
	            	startActivity(intent);
	            	return;
	            // Any other tag shows its number as a toast and is not reported.
	            default:
	                Toast.makeText(this,tag+"", Toast.LENGTH_SHORT).show();
	                return;
        }
        // Reached only through a break, after action has been set by that case.
        StringUtils.openisclick(this, code, XYSdkPresenter.userInfo.id, action, "1");
	}

    @Override
    protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, so on first open the status is requested twice: once from
		// updateUi and once here.
		loadUserStatus(false);
		// Restores the panel hidden by the account-management item; any other visibility is left
		// unchanged.
		if (rootLayout.getVisibility() == View.INVISIBLE) {
			rootLayout.setVisibility(View.VISIBLE);
		}
    }
	
}
