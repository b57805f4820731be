/*
 * Shows the user's verified real name and ID number, read from static fields on StringUtils and
 * masked, in a dialog-style layout. The panel size and background depend on whether the channel
 * name contains the checked token and on the device orientation, in the same way as the privacy
 * description screen. The close button finishes the screen and shows the floating ball on the game
 * activity. The labels use the theme's primary colour and the values its secondary colour, all at
 * the same text size.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

public class XYRealNamedActivity extends BaseControlActivity {

    private ImageView closeButton;
    private RelativeLayout rootLayout;
    private TextView titleView;
    private TextView realNameLabel;
    private TextView idNumberLabel;
    private LinearLayout dialogLayout;
    private TextView nameView;
    private TextView idView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog_identitycard"));
        closeButton = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_close"));
        rootLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this,"id","rl_realNamed"));
        dialogLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this,"id","ll_realNamed"));
        nameView = (TextView) findViewById(ResourceHelper.getResourceId(this,"id","xyyou_tv_identitycard_name"));
        idView = (TextView) findViewById(ResourceHelper.getResourceId(this,"id","xyyou_tv_identitycard_id"));
        titleView = (TextView) findViewById(ResourceHelper.getResourceId(this,"id","xyyou_tv_title"));
        realNameLabel = (TextView) findViewById(ResourceHelper.getResourceId(this,"id","xyyou_tv_realname"));
        idNumberLabel = (TextView) findViewById(ResourceHelper.getResourceId(this,"id","xyyou_tv_idnumber"));
        // The background image is empty only for the checked channel in portrait; every other case
        // uses the big dialog background.
        String image = "";
        if(ChannelConfig2.channelName.contains("liuyan") && !DeviceUtil.isLandscape(this)){
            image = "";
        }else{
            image = "xyyou2_bigdialogbackground.png";
        }

        // The checked channel in landscape gets a fixed 450 by 370 panel with a transparent
        // background; otherwise the theme's size and background colour are used.
        if(ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)){
            ViewStyleUtils.setViewSizeAndBackground(this, rootLayout, 450,
                    370, image);
            dialogLayout.setBackground(ViewStyleUtils.createViewDrawable(this,
                    dialogLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        }else{
            ViewStyleUtils.setViewSizeAndBackground(this, rootLayout, XYTheme.bigdialogbackgroundColorWidth,
                    XYTheme.bigdialogbackgroundColorHeight, image);
            dialogLayout.setBackground(ViewStyleUtils.createViewDrawable(this,
                    dialogLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // An empty name leaves the layout's default text; otherwise the name goes through
        // StringUtils.stringName before it is shown.
        if(!TextUtils.isEmpty(StringUtils.realname)){
            nameView.setText(StringUtils.stringName(StringUtils.realname));
        }
        if(!TextUtils.isEmpty(StringUtils.realcard)){
            // An 18-character number is given 14 asterisks and any other length 11, both with 2
            // and 2 as the last arguments; 18 - 14 and 15 - 11 both leave 4 characters, matching 2
            // + 2.
            idView.setText(StringUtils.realcard.length()==18 ?  StringUtils.getString(StringUtils.realcard,"**************",2,2) : StringUtils.getString(StringUtils.realcard,"***********",2,2));
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The floating ball is shown on the stored game activity, because this activity is
                // already finishing.
                XYLoginCenter.instance().showFloatball(StringUtils.gameActivity);
            }
        });
        ViewStyleUtils.setTextStyle(titleView, XYTheme.loginTipSize,XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(realNameLabel, XYTheme.loginTipSize,XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(idNumberLabel, XYTheme.loginTipSize,XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(nameView, XYTheme.loginTipSize,XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(idView, XYTheme.loginTipSize,XYTheme.secondaryColor);
        // The close button is drawn with the gray back arrow bitmap, replacing whatever image the
        // layout set.
        closeButton.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_gray_back.png"));
    }

    @Override
    protected void onResume() {
        // Only the base behaviour runs; the screen's content is set once in onCreate and is not
        // refreshed on resume.
        super.onResume();
    }
}
