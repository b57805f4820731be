/*
 * Shows a privacy description screen that lists agreements from the SDK settings and opens the
 * tapped entry's URL in an outside viewer. onCreate binds the views, shows the back arrow and
 * hides the close icon, then setupContent sizes and colours the panel and fills the list, and
 * finally the back arrow is wired to finish. The panel size and background depend on whether the
 * channel name contains the checked token and on the device orientation. Item clicks read the
 * agreement list from XYSdkPresenter settings again, so the clicked position indexes the same list
 * the adapter was given.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.Adapter.PrivateAdapter;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.ViewStyleUtils;

public class XYPrivatDescriptionActivity extends BaseControlActivity {
    private TextView titleView;
    private ImageView backImage;
    private ImageView closeImage;
    private PrivateAdapter privateAdapter;
    ListView listView;
    RelativeLayout descriptionLayout;
    RelativeLayout backgroundLayout;
    /**
     * Holds the most recently tapped agreement; it is only set in the item click handler.
     */
    private XY2Settings.PrivateBean selectedAgreement;//协议


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_x_y_privat_description"));
        titleView = (TextView)findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_title"));
        descriptionLayout = (RelativeLayout)findViewById(ResourceHelper.getResourceId(this, "id", "xy_provate_description"));
        backImage = (ImageView) findViewById(ResourceHelper.getResourceId(this,"id","iv_query_back"));
        closeImage = (ImageView)findViewById(ResourceHelper.getResourceId(this,"id","xyyou_iv_close"));
        listView = (ListView)findViewById(ResourceHelper.getResourceId(this,"id","lv_private"));
        backgroundLayout = (RelativeLayout)findViewById(ResourceHelper.getResourceId(this,"id","xyyou_rl_usercenter_bg"));
        // With the close icon hidden, the back arrow is the only exit control shown.
        backImage.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_gray_back.png"));
        backImage.setVisibility(View.VISIBLE);
        closeImage.setVisibility(View.GONE);
        setupContent();
        setBackClickListener();
    }

    private void setupContent() {
        // The title comes from a fixed string in code, not from a string resource.
        titleView.setText("\u9690\u79c1\u76f8\u5173\u8bf4\u660e");
        ViewStyleUtils.setTextStyle(titleView, XYTheme.loginTipSize,XYTheme.primaryColor);
        // The background image is empty only for the checked channel in portrait; every other case
        // uses the big dialog background.
        String image = "";
        if(ChannelConfig2.channelName.contains("liuyan") && !DeviceUtil.isLandscape(this)){
            image = "";
        }else{
            image = "xyyou2_bigdialogbackground.png";
        }

        // The checked channel in landscape gets a fixed 450 by 370 panel over a transparent
        // background; all other cases take the theme's dialog size and background colour.
        if(ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)){
            ViewStyleUtils.setViewSizeAndBackground(this, descriptionLayout, 450,
                    370, image);
            backgroundLayout.setBackground(ViewStyleUtils.createViewDrawable(this,
                    backgroundLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        }else{
            ViewStyleUtils.setViewSizeAndBackground(this, descriptionLayout, XYTheme.bigdialogbackgroundColorWidth,
                    XYTheme.bigdialogbackgroundColorHeight, image);

            backgroundLayout.setBackground(ViewStyleUtils.createViewDrawable(this,
                    backgroundLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));


        }


        // With a null or empty list no adapter or click listener is set, so the list stays blank.
        if (XYSdkPresenter.getSettings(this).agreement_list!=null && XYSdkPresenter.getSettings(this).agreement_list.size() !=0) {
            privateAdapter= new PrivateAdapter(this, XYSdkPresenter.getSettings(this).agreement_list);
            listView.setAdapter(privateAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position maps into the settings list read again here, which matches the rows
                    // shown as long as that list has not changed.
                    selectedAgreement = XYSdkPresenter.getSettings(XYPrivatDescriptionActivity.this).agreement_list.get(position);
                    // Entries with a null or empty URL are ignored on tap.
                    if (!TextUtils.isEmpty(selectedAgreement.url)) {
                        openUrl(selectedAgreement.url);
                    }
                }
            });

        }

    }


    private void openUrl(String url) {
        //打开URL的通用方法
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // NEW_TASK starts the viewer in its own task instead of stacking it on this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    public void setBackClickListener(){
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


}
