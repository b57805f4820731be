/*
 * Shows a sequence of login notices taken from XYLoginCenter's shared giftList, indexed by its
 * shared currentPosition. onCreate picks the landscape or portrait layout from the game activity's
 * orientation and shows the entry at the current position. Each tap on close advances the index. A
 * following entry of type "1" is handed to XYLoginCenter.showLoginGift and this screen closes.
 * Other types are shown in place, and running past the end closes the screen and resets the index
 * to 0.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.data.LoginGift;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;

public class XYPublicCenterActivity extends BaseControlActivity {
    private TextView titleView;
    private WebView contentWebView;
    LoginGift.MLoginGift currentGift;
    private ImageView closeImage;

    private void setCloseListener() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextGift();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is taken from the game activity, not from this one, and stored in the
        // static isLandScape before the layout is chosen.
        StringUtils.isLandScape = StringUtils.getOrentaionLandscape(StringUtils.gameActivity);
        setContentView(ResourceHelper.getResourceId(this,"layout",StringUtils.isLandScape ? "activity_public_center_land" :"activity_public_center"));
        titleView = (TextView) this.findViewById(ResourceHelper.getResourceId(this, "id", "tv_public_title"));
        closeImage = (ImageView) this.findViewById(ResourceHelper.getResourceId(this, "id", "iv_publiccenter_close"));
        contentWebView= (WebView)this.findViewById(ResourceHelper.getResourceId(this,"id", "web_mailActivity"));

        // currentPosition must index an existing gift before this screen is launched.
        currentGift  = XYLoginCenter.instance().giftList.get(XYLoginCenter.instance().currentPosition);
        setCloseListener();
        showGiftContent();
    }

    private void showGiftContent() {
        Log.e("xysdk","gift.title:"+ currentGift.title);
        // The notice body is wrapped in head and body tags and loaded with a null base URL, so it
        // is shown as inline HTML text.
        String html="<head><body>"+ currentGift.context+"</body></head>";
        try {
            this.contentWebView.loadDataWithBaseURL(null, html,
                    "text/html", "utf-8", null);
        }catch(Exception e){
            e.printStackTrace();
        }
        // The title may carry HTML markup; fromHtml reduces it to plain text, so "<b>Gift</b>" is
        // shown as "Gift".
        String desc = Html.fromHtml(currentGift.title).toString();
        Log.e("xysdk","desc:"+desc);
        titleView.setText(desc);
    }


    public void showNextGift(){
        // The index is advanced before the bounds check: with 3 entries and position 2 it becomes
        // 3, which fails 3 > 3, so the screen closes and the index goes back to 0.
        XYLoginCenter.instance().currentPosition++;
        if (XYLoginCenter.instance().giftList.size()>XYLoginCenter.instance().currentPosition){
            LoginGift.MLoginGift  nextGift = XYLoginCenter.instance().giftList.get(XYLoginCenter.instance().currentPosition);
            LogUtils.log("XYPublicCenterActivity nextGift:"+nextGift.toString());
            // Type "1" entries are not shown here; this screen closes and XYLoginCenter shows that
            // entry in its own view.
            if (nextGift.type.equals("1")){
                XYLoginCenter.instance().showLoginGift(this);
                finish();
            }else {
                currentGift  = nextGift;
                showGiftContent();
            }
        }else {
            finish();
            XYLoginCenter.instance().currentPosition=0;
        }
    }
}
