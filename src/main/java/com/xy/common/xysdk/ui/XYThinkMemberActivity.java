/*
 * Shows a themed prompt offering to open a VIP service screen, with a checkbox row whose state
 * decides whether closing is remembered. Either button first calls saveCloseState, which stores
 * the current time in minutes under a per-user key, but only when the box is ticked; the open
 * button then starts XYVIPServiceNew. The box state lives in checkImage's tag, set to false in
 * initView before any listener can read it. A code of 3 in the launching intent hides the checkbox
 * row.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.LogUtils;

public class XYThinkMemberActivity extends Activity {
    ImageView openWxView;
    ImageView closeView;
    ImageView checkImage;
    RelativeLayout vipClickLayout;
    RelativeLayout backgroundLayout;
    /**
     * Read from the intent extra "code", and 0 when that extra is absent.
     */
    private int sourceCode;

    /**
     * Reads the Boolean tag set in initView. At 120,000 ms since the epoch it stores 2, because
     * the milliseconds are divided by 1000 and then by 60. The key ends in the user id, so each
     * user has a separate entry.
     */
    private void saveCloseState(){
        boolean isShow = (boolean) checkImage.getTag();
        if (isShow) {
            LogUtils.debug("vip close isShow:"+isShow);
            int time = Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000/60));
            SharedPreferencesUtil.setParam(XYThinkMemberActivity.this,"isShowWXKefu"+ XYSdkPresenter.userInfo.id, time);
        }
    }

    private void initView() {
        backgroundLayout.setBackgroundColor(Color.parseColor(XYTheme.tipDialogColor));
        // With code 3 the row is hidden, so the tag stays false and closing never saves a time.
        if (sourceCode == 3) {
            vipClickLayout.setVisibility(View.GONE);
        } else {
            vipClickLayout.setVisibility(View.VISIBLE);
        }
        checkImage.setTag(false);
        checkImage.setImageResource(ResourceHelper.getResourceId(XYThinkMemberActivity.this,"drawable","xyyou3_vip_vx_unchecked"));
        bindListeners();
    }

    private void bindListeners() {
        openWxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCloseState();
                startActivity(new Intent(XYThinkMemberActivity.this, XYVIPServiceNew.class));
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

        // Flips the tag and swaps between the checked and unchecked drawables, so the image and
        // the state stay in step.
        vipClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((boolean) checkImage.getTag()) {
                    checkImage.setImageResource(ResourceHelper.getResourceId(XYThinkMemberActivity.this, "drawable", "xyyou3_vip_vx_unchecked"));
                    checkImage.setTag(false);
                } else {
                    checkImage.setImageResource(ResourceHelper.getResourceId(XYThinkMemberActivity.this, "drawable", "xyyou3_vip_vx_checked"));
                    checkImage.setTag(true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(XYThinkMemberActivity.this,"layout","activity_think_member"));
        openWxView =findViewById(ResourceHelper.getResourceId(XYThinkMemberActivity.this,"id","iv_open_vx"));
        closeView = findViewById(ResourceHelper.getResourceId(XYThinkMemberActivity.this,"id","iv_vip_close"));
        checkImage = findViewById(ResourceHelper.getResourceId(XYThinkMemberActivity.this,"id","xy_iv_vip_check"));
        vipClickLayout = findViewById(ResourceHelper.getResourceId(XYThinkMemberActivity.this,"id","xyyou_lly_vip_click"));
        backgroundLayout =findViewById( ResourceHelper.getResourceId(XYThinkMemberActivity.this,"id","rl_think_bg"));
        sourceCode = getIntent().getIntExtra("code",0);
        initView();

    }

}
