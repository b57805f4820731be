/*
 * Shows the same VIP prompt as XYThinkMemberActivity from its own layout, with the same view IDs,
 * theme colour and per-user minute stamp. Both the open and close buttons call saveCloseState and
 * then finish without starting any other screen. The stamp is written only when the checkbox,
 * whose state is the Boolean in checkImage's tag, is ticked. An intent code of 3 hides the
 * checkbox row, so the box cannot be ticked.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.LogUtils;

public class XYThinkMemberLandsacpeActivity extends Activity {
    ImageView openWxView;
    ImageView closeView;
    ImageView checkImage;
    RelativeLayout vipClickLayout;
    RelativeLayout backgroundLayout;
    /**
     * Taken from the intent extra "code", defaulting to 0.
     */
    private int sourceCode;


    /**
     * Stores whole minutes since the epoch (180,000 ms becomes 3) under "isShowWXKefu" plus the
     * user id, but only when the tag reads true; an unticked box leaves any earlier value
     * untouched.
     */
    private void saveCloseState(){
        boolean isShow = (boolean) checkImage.getTag();
        if (isShow) {
            LogUtils.debug("vip close isShow:"+isShow);
            int time = Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000/60));
            SharedPreferencesUtil.setParam(XYThinkMemberLandsacpeActivity.this,"isShowWXKefu"+ XYSdkPresenter.userInfo.id, time);
        }
    }


    private void initView() {
        backgroundLayout.setBackgroundColor(Color.parseColor(XYTheme.tipDialogColor));
        // Code 3 hides the row, so the tag remains false.
        if (sourceCode == 3) {
            vipClickLayout.setVisibility(View.GONE);
        } else {
            vipClickLayout.setVisibility(View.VISIBLE);
        }
        // The tag must be a Boolean before any click, since saveCloseState and the row listener
        // cast it.
        checkImage.setTag(false);
        checkImage.setImageResource(ResourceHelper.getResourceId(XYThinkMemberLandsacpeActivity.this,"drawable","xyyou3_vip_vx_unchecked"));
        bindListeners();
    }

    private void bindListeners() {
        // Unlike the other prompt, the open button only saves and closes; it starts no service
        // screen.
        openWxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCloseState();
                finish();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCloseState();
                finish();
            }
        });


        // Flips the tag and swaps the matching drawable, so the shown box always matches the state
        // that saveCloseState reads.
        vipClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((boolean) checkImage.getTag()) {
                    checkImage.setImageResource(ResourceHelper.getResourceId(XYThinkMemberLandsacpeActivity.this, "drawable", "xyyou3_vip_vx_unchecked"));
                    checkImage.setTag(false);
                } else {
                    checkImage.setImageResource(ResourceHelper.getResourceId(XYThinkMemberLandsacpeActivity.this, "drawable", "xyyou3_vip_vx_checked"));
                    checkImage.setTag(true);
                }
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(XYThinkMemberLandsacpeActivity.this,"layout","activity_think_member_land"));
        openWxView = findViewById(ResourceHelper.getResourceId(XYThinkMemberLandsacpeActivity.this,"id","iv_open_vx"));
        closeView = findViewById(ResourceHelper.getResourceId(XYThinkMemberLandsacpeActivity.this,"id","iv_vip_close"));
        checkImage = findViewById(ResourceHelper.getResourceId(XYThinkMemberLandsacpeActivity.this,"id","xy_iv_vip_check"));
        vipClickLayout = findViewById(ResourceHelper.getResourceId(XYThinkMemberLandsacpeActivity.this,"id","xyyou_lly_vip_click"));
        backgroundLayout =findViewById( ResourceHelper.getResourceId(XYThinkMemberLandsacpeActivity.this,"id","rl_think_bg"));
        sourceCode = getIntent().getIntExtra("code",0);
        initView();

    }
    
}
