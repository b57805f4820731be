/*
 * Shows a VIP service dialog with a gift link, an about link, a close button and a check row.
 * entryCode comes from the "code" intent extra: 3 hides the check row, and 1 makes closing also
 * call getLoginGift. The checked state lives as a Boolean tag on checkBox. initViews sets it to
 * false and the check row flips it. On close, if it is true, the current minute count is stored
 * under a per-user key before the screen finishes.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;

public class XYVIPServiceNew extends Activity {


    /**
     * checkBox's tag holds its Boolean checked state, which recordCloseTime and the check row both
     * read.
     */
    ImageView giftButton, aboutButton, closeButton, checkBox;
    RelativeLayout centerLayout, checkLayout;
    int entryCode;


    /**
     * 记录关闭时间
     */
    private void recordCloseTime() {

        boolean isShow = (boolean) checkBox.getTag();
        if (isShow) {
            LogUtils.debug("vip close isShow:" + isShow);
            // Minutes since the epoch, narrowed to int by parsing the text. For example,
            // 1,800,000,000,000 ms gives 30,000,000.
            long time = System.currentTimeMillis() / 1000 / 60;
            int minutes = Integer.parseInt(String.valueOf(time));
            // The key ends in the user id, so each user keeps a separate time. Nothing is stored
            // while the box is unchecked.
            SharedPreferencesUtil.setParam(XYVIPServiceNew.this, "isShowWXKefu" + XYSdkPresenter.userInfo.id, minutes);

        }
    }

    /**
     * 初始化UI界面
     */
    private void initViews() {


        // Starts unchecked on every opening. The tag must be set here because the click handlers
        // cast it to boolean.
        checkBox.setTag(false);
        checkBox.setImageResource(ResourceHelper.getResourceId(XYVIPServiceNew.this, "drawable", "xyyou3_vip_vx_unchecked"));

        // Code 3 hides the check row, so the box stays unchecked and closing stores no time.
        if (entryCode == 3) {
            checkLayout.setVisibility(View.GONE);
        } else {
            checkLayout.setVisibility(View.VISIBLE);
        }

        centerLayout.setBackgroundColor(Color.parseColor(XYTheme.tipDialogColor));

        //获取礼包
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //打开网页链接
                StringUtils.viewpageLoadUrl(XYSdkPresenter.getSettings(XYVIPServiceNew.this).wchat_link);
            }
        });

        //关于VIP客服
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty or null link shows a hint toast instead of loading.
                if (TextUtils.isEmpty(XYSdkPresenter.getSettings(XYVIPServiceNew.this).wchat_more_link)) {
                    ToastUtils.show(XYVIPServiceNew.this, "敬请期待~", ToastUtils.TYPE_HINT);
                } else {
                    //打开网页链接
                    StringUtils.viewpageLoadUrl(XYSdkPresenter.getSettings(XYVIPServiceNew.this).wchat_more_link);
                }

            }
        });

        //关闭界面
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //记录窗口关闭时间
                recordCloseTime();
                //判断是否为登录礼包
                if (entryCode == 1) {
                    // Code 1 goes on to the login gift before finishing; every other code only
                    // finishes.
                    XYLoginCenter.instance().getLoginGift(XYVIPServiceNew.this);
                }

                finish();
            }
        });


        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isShow = (boolean) checkBox.getTag();
                if (isShow) {
                    checkBox.setImageResource(ResourceHelper.getResourceId(XYVIPServiceNew.this, "drawable", "xyyou3_vip_vx_unchecked"));
                    checkBox.setTag(false);
                } else {
                    checkBox.setImageResource(ResourceHelper.getResourceId(XYVIPServiceNew.this, "drawable", "xyyou3_vip_vx_checked"));
                    checkBox.setTag(true);
                }


            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_v_i_p_service"));

        giftButton = findViewById(ResourceHelper.getResourceId(this, "id", "iv_get_gift"));
        centerLayout = findViewById(ResourceHelper.getResourceId(this, "id", "rl_vip_center"));
        aboutButton = findViewById(ResourceHelper.getResourceId(this, "id", "iv_about_vipservice"));
        closeButton = findViewById(ResourceHelper.getResourceId(this, "id", "iv_vip_close"));
        checkLayout = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_vip_click"));
        checkBox = findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_vip_check"));

        // Defaults to 0 when the intent carries no code extra.
        entryCode = getIntent().getIntExtra("code", 0);
        initViews();
    }
}
