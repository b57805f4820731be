/*
 * Displays one login gift at a time from the shared gift list, lets the user claim it, and steps
 * through the list as each gift is closed. onCreate shows the entry at
 * XYLoginCenter.currentPosition. showNextGift advances that shared index and then either shows the
 * next type "1" entry or leaves the screen. receiveGift sends an encrypted claim request, and its
 * decrypted reply sets the button and the toast. refreshGiftView redraws every field from
 * currentGift, so it must run after currentGift changes.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.LoginGift;
import com.xy.common.xysdk.data.ReceiveGiftBean;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.CornerTransform;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * Shows login gifts from XYLoginCenter.giftList one at a time. The position is kept in
 * currentPosition on the shared center, not on this activity.
 */
public class XYLoginGiftActivity extends BaseControlActivity {

    private Button receiveButton;

    private TextView titleView;

    private TextView contentView;

    private TextView giftNameView;

    private ImageView giftIconView;

    private ImageView closeView;

    /**
     * The gift on screen. receiveGift and refreshGiftView both read it, so it must be set before
     * either runs.
     */
    LoginGift.MLoginGift currentGift;

    public XYLoginGiftActivity() {
        new CornerTransform(this, 0);
    }

    private void initListeners() {

        // Closing a gift moves on to the next one instead of finishing directly.
        this.closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XYLoginGiftActivity.this.showNextGift();
            }
        });

        this.receiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XYLoginGiftActivity.this.receiveGift();
            }
        });

    }

    /**
     * 显示下一个礼包；非礼包类型时打开公共中心
     */
    public void showNextGift() {

        // The index advances before the bounds check because the current entry is already shown.
        // With three gifts, position 1 becomes 2 and index 2 is shown. The next close makes it 3,
        // and since 3 is not less than 3 the screen finishes.
        XYLoginCenter.instance().currentPosition = XYLoginCenter.instance().currentPosition + 1;

        if (XYLoginCenter.instance().giftList.size() > XYLoginCenter.instance().currentPosition) {

            LoginGift.MLoginGift gift = XYLoginCenter.instance().giftList
                    .get(XYLoginCenter.instance().currentPosition);

            LogUtils.debug("XYLoginGiftActivity isCloseGift:" + gift.toString());

            // Only type "1" entries are shown here. Any other type opens the public center and
            // closes this screen, leaving currentPosition on that entry.
            if (gift.type.equals("1")) {
                this.currentGift = gift;
                this.refreshGiftView();
            } else {
                XYLoginCenter.instance().showPublicCenter(this);
                finish();
            }

        } else {
            // Resetting to 0 after finishing makes the next launch start from the first gift.
            finish();
            XYLoginCenter.instance().currentPosition = 0;
        }

    }

    /**
     * 领取礼包
     */
    public void receiveGift() {

        // The query fields are appended in this order and passed with the base url to
        // AESencryption, whose return value is the request url.
        StringBuilder builder = new StringBuilder();
        builder.append("token=" + XYSdkPresenter.userInfo.token);
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        builder.append("&gid=" + XYSdkPresenter.gameId);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);

        builder.append("&giftId=" + this.currentGift.gift_cid);

        // sid is appended only when set, so no literal "null" sid is sent.
        if (currentGift.gift_sid != null) {
            builder.append("&sid=" + currentGift.gift_sid);
        }

        Soul.get(StringUtils.AESencryption(this, builder,
                "https://sdk.example/sdkv3/cdk/receiveGift"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {



                        }, this) {

                    @Override
                    public void onSuccess(
                            Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> resp = response
                                .body();

                        // On success the result is decrypted with its own key and parsed as
                        // ReceiveGiftBean. Status 0 switches the button drawable and shows the
                        // fixed success toast.
                        if (response.body().isSuccess()) {

                            EncryptedResult encryptedResult = resp.result;

                            String result = StringUtils.AESdecrypt(
                                    encryptedResult.data, encryptedResult.key);

                            Gson gson = new Gson();

                            ReceiveGiftBean receiveGiftBean = gson.fromJson(
                                    result, ReceiveGiftBean.class);

                            if (receiveGiftBean.status == 0) {

                                receiveButton
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        ResourceHelper
                                                                .getResourceId(
                                                                        XYLoginGiftActivity.this,
                                                                        "drawable",
                                                                        "xyyou3_login_get_gift")));

                                ToastUtils.show(
                                        XYLoginGiftActivity.this,
                                        "可以在用户中心-礼包查看领取记录哦~",
                                        ToastUtils.TYPE_SUCCESS);

                            } else {

                                // Any other status shows the server message, still in the success
                                // toast style.
                                ToastUtils.show(
                                        XYLoginGiftActivity.this,
                                        response.body().msg,
                                        ToastUtils.TYPE_SUCCESS);

                            }

                        } else {

                            // A failed response shows the server message as an error toast.
                            ToastUtils.show(XYLoginGiftActivity.this,
                                    response.body().msg, ToastUtils.TYPE_ERROR);
                        }

                    }
                });

    }

    /**
     * 刷新礼包信息
     */
    public void refreshGiftView() {

        // The button drawable is reset first, so a claimed look from the previous gift does not
        // carry over.
        receiveButton.setBackground(getResources().getDrawable(
                ResourceHelper.getResourceId(XYLoginGiftActivity.this,
                        "drawable", "xyyou3_gift_back")));

        titleView.setText(currentGift.title);
        // The gift description is rendered as HTML.
        contentView.setText(Html.fromHtml(currentGift.context));
        LogUtils.debug("XYLoginGiftActivity showMoreUiType:"
                + currentGift.img_url);
        giftNameView.setText(currentGift.img_title);

        // The icon loads only for a non-empty url. Otherwise the previous gift's icon is cleared.
        if (currentGift.img_url != null && !currentGift.img_url.equals("")) {
            ImageLoader.with(this).load(currentGift.img_url).into(giftIconView);
        } else {
            giftIconView.setImageDrawable(null);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is taken from the game activity, not this one, and stored in the shared
        // StringUtils flag before the layout is chosen.
        StringUtils.isLandScape = StringUtils
                .getOrentaionLandscape(StringUtils.gameActivity);

        if (StringUtils.isLandScape) {
            this.setContentView(ResourceHelper.getResourceId(this, "layout",
                    "activity_x_y_login_gift_land"));

        } else {
            this.setContentView(ResourceHelper.getResourceId(this, "layout",
                    "activity_x_y_login_gift"));
        }

        RelativeLayout rellGiftLayout = ((RelativeLayout) findViewById(ResourceHelper
                .getResourceId(this, "id", "xyyou_logingift")));

        TextView tv_gift = (TextView) findViewById(ResourceHelper
                .getResourceId(this, "id", "tv_gift"));

        titleView = (TextView) findViewById(ResourceHelper.getResourceId(this,
                "id", "tv_login_gift"));

        contentView = (TextView) findViewById(ResourceHelper.getResourceId(
                this, "id", "tv_gift_title"));

        giftNameView = (TextView) findViewById(ResourceHelper.getResourceId(
                this, "id", "tv_giftname1"));

        giftIconView = (ImageView) findViewById(ResourceHelper.getResourceId(
                this, "id", "iv_gift_icon1"));

        closeView = (ImageView) findViewById(ResourceHelper.getResourceId(this,
                "id", "iv_giftclose"));

        receiveButton = (Button) findViewById(ResourceHelper.getResourceId(
                this, "id", "bt_get_gift"));

        // Requires an entry at currentPosition. showNextGift either keeps the position in range or
        // resets it to 0.
        this.currentGift = XYLoginCenter.instance().giftList
                .get(XYLoginCenter.instance().currentPosition);

        // Listeners are attached only after the views are found. refreshGiftView runs last because
        // it needs both the views and currentGift.
        initListeners();

        this.refreshGiftView();
    }

}
