/*
 * Shows a themed dialog with a tappable check row, a close icon and a submit button. findViews
 * looks up the views and then calls applyTheme, which styles them and sets the check image's tag
 * to false. bindEvents then flips that tag on each tap of the row. Closing through either button
 * reads the tag. When the tag is true, the isMobileShakeActivity flag is turned off in shared
 * preferences and in the static StringUtils field before the activity finishes.
 */
package com.xy.common.xysdk.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

public class XYMobileShakeActivity extends BaseControlActivity {


    private LinearLayout shakeLayout;
    private LinearLayout dialogLayout;
    private RelativeLayout rootLayout;
    private ImageView closeView;
    private ImageView iconView;
    private TextView tipTextView;
    private ImageView checkView;
    private TextView descTextView;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before bindEvents because it also applies the theme, which gives
        // checkView the Boolean tag that the listeners read.
        setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog_mobileshake"));
        findViews();
        bindEvents();
    }

    private void close() {
        // The tag must already hold a Boolean; unboxing a null tag would throw
        // NullPointerException.
        if ((boolean) checkView.getTag()) {
            SharedPreferencesUtil.setParam(XYMobileShakeActivity.this, "isMobileShakeActivity", false);
            StringUtils.isMobileShakeActivity = false;
        }
        this.finish();
    }

    private void applyTheme() {
        // The default theme keeps the layout's own backgrounds; only other theme paths restyle the
        // root and dialog.
        if (!TextUtils.equals(ChannelConfig2.themePath, "xy3default/")) {
            String backgroundName;

            // A theme whose path contains "liuyan" gets an empty background name in portrait;
            // every other case uses the big dialog image.
            if (!ChannelConfig2.themePath.contains("liuyan") || DeviceUtil.isLandscape(this)) {
                backgroundName = "xyyou2_bigdialogbackground.png";
            } else {
                backgroundName = "";
            }

            /**
             * 该主题横屏时使用单独的背景
             */
            if (ChannelConfig2.themePath.contains("liuyan") && DeviceUtil.isLandscape(this)) {
                // In landscape this theme uses a fixed 680 by 370 image and a transparent dialog
                // drawable instead of the theme sizes and background color.
                ViewStyleUtils.setViewSizeAndBackground(this, this.rootLayout, 680, 370, "xyyou3_liuyan.png");
                this.dialogLayout.setBackground(ViewStyleUtils.createViewDrawable(this, this.dialogLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                ViewStyleUtils.setViewSizeAndBackground(XYMobileShakeActivity.this, this.rootLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundName);
                this.dialogLayout.setBackground(ViewStyleUtils.createViewDrawable(this, this.dialogLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
        }

        this.closeView.setImageBitmap(ChannelConfig2.loadBitmap(XYMobileShakeActivity.this, "xyyou2_new_cloes.png"));
        this.iconView.setImageBitmap(ChannelConfig2.loadBitmap(XYMobileShakeActivity.this, "xyyou2_mobileshake_icon.png"));
        this.checkView.setImageBitmap(ChannelConfig2.loadBitmap(XYMobileShakeActivity.this, "xyyou2_pay_uncheck.png"));

        ViewStyleUtils.setTextStyle(this.tipTextView, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(this.descTextView, XYTheme.accountSize, XYTheme.supportColor);

        // The submit button uses the image asset when the theme provides one, and otherwise a
        // drawn shape in the main color.
        if (ChannelConfig2.findAsset(XYMobileShakeActivity.this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setViewSizeAndBackground(XYMobileShakeActivity.this, this.submitButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            this.submitButton.setBackground(ViewStyleUtils.createViewDrawable(XYMobileShakeActivity.this, this.submitButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }

        ViewStyleUtils.setTextStyle(this.submitButton, XYTheme.buttonSize, XYTheme.buttonColor);

        // The row starts unchecked, matching the unchecked image set above. close and the row
        // listener both depend on this tag being set.
        checkView.setTag(false);
    }

    private void bindEvents() {
        // Each tap flips the Boolean tag and swaps the check image to match.
        this.shakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((boolean) checkView.getTag()) {
                    checkView.setImageBitmap(ChannelConfig2.loadBitmap(XYMobileShakeActivity.this, "xyyou2_pay_uncheck.png"));
                    checkView.setTag(false);
                } else {
                    checkView.setImageBitmap(ChannelConfig2.loadBitmap(XYMobileShakeActivity.this, "xyyou2_pay_checked.png"));
                    checkView.setTag(true);
                }
            }
        });

        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYMobileShakeActivity.this.close();
            }
        });

        // Submit behaves exactly like the close icon.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYMobileShakeActivity.this.close();
            }
        });

        // The tip shows only on API 23 or later outside a simulator. INVISIBLE keeps its space, so
        // the layout does not shift.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !StringUtils.isSimulator) {
            this.tipTextView.setVisibility(View.VISIBLE);
        } else {
            this.tipTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void findViews() {
        this.rootLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "rl_mobileshake_bck"));
        this.dialogLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_mobileshake"));
        this.shakeLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_mobileshakeclick"));
        this.closeView = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_mobileshakelose"));
        this.iconView = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_mobileshakeicon"));
        this.tipTextView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_mobileshake"));
        this.checkView = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_mobileshake"));
        this.descTextView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_mobileshake"));
        this.submitButton = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_bt_mobileshake"));
        applyTheme();
    }

}
