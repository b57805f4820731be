/*
 * Shows a dialog-style screen with two tabs, one for gifts the user can claim and one for gifts
 * already claimed. Each tab click goes through selectTab, which starts a GET built by
 * StringUtils.AESencryption and restyles the tab buttons and underlines. The response callback
 * rebuilds an adapter and attaches it to the single shared ListView only if that tab's underline
 * is still visible. Row actions come back as MessageDispatcher messages to handleMessage, which
 * either checks phone binding and then claims a gift, or copies a claimed code. The registration
 * in onCreate is paired with the unregister in onDestroy so the dispatcher does not keep a
 * finished activity.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.Adapter.GiftBagAdapter;
import com.xy.common.xysdk.data.Adapter.GiftReceiveAdapter;
import com.xy.common.xysdk.data.GiftBean;
import com.xy.common.xysdk.data.GiftReceiveListBean;
import com.xy.common.xysdk.data.ReceiveGiftBean;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.MessageDispatcher;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * onCreate finds the views and calls initDatas, which styles them and then calls setListeners,
 * which starts the first list load.
 */
public class XYGiftActivity extends BaseControlActivity implements MessageDispatcher.MessageHandler {

    private Button leftTabButton;
    private Button rightTabButton;
    private RelativeLayout dialogBgLayout;
    private RelativeLayout bgLayout;
    private ImageView closeButton;
    /**
     * Underline visibility is the only record of which tab is active, and both list callbacks read
     * it to decide whether their adapter may be attached.
     */
    private View leftTabLine;
    private View rightTabLine;
    private ListView giftListView;

    /**
     * Replaced by the server's list object on each successful load, then reordered in place, and
     * cleared when the load fails.
     */
    private List<GiftBean.Gift> giftList = new ArrayList<>();
    private List<GiftReceiveListBean.Gift> receiveList = new ArrayList<>();
    /**
     * Holds this activity; the bind-phone callback, its hint toast and the copy action use it.
     */
    private Context context;

    /**
     * Claims one gift with the session token, user id, game id, the two tracking values and the
     * gift id. sid is appended only when the gift carries one. The server message is toasted in
     * both branches, styled as success or error by isSuccess.
     */
    public void receiveGift(final GiftBean.Gift gift) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("token=" + XYSdkPresenter.userInfo.token);
        buffer.append("&uid=" + XYSdkPresenter.userInfo.id);
        buffer.append("&gid=" + XYSdkPresenter.gameId);
        buffer.append("&bd_vid=" + StringUtils.bdVid);
        buffer.append("&design_id=" + StringUtils.desginId);
        buffer.append("&giftId=" + gift.giftId);
        if (gift.sid != null) {
            buffer.append("&sid=" + gift.sid);
        }
        Soul.get(StringUtils.AESencryption(this, buffer, "https://www.gamesdk.example/sdkv3/cdk/receiveGift"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> models = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedResult result = models.result;
                            // The payload comes with its own key, so it is decrypted first and
                            // only then parsed as JSON into the response bean.
                            String data = StringUtils.AESdecrypt(result.data, result.key);
                            ReceiveGiftBean bean = new Gson().fromJson(data, ReceiveGiftBean.class);

                            // Decrypted status 0 switches to the claimed tab. selectTab(1)
                            // refetches the history so the new code appears. Any other status
                            // leaves the current tab as it is.
                            if (bean.status == 0) {
                                selectTab(1);
                            }

                            // This runs on every successful response, whatever the decrypted
                            // status, but only for phone-bound gifts.
                            if (gift.isMobileCdk == 1) {
                                StringUtils.tips = false;
                            }

                            ToastUtils.show(XYGiftActivity.this, response.body().msg, ToastUtils.TYPE_SUCCESS);
                        } else {
                            ToastUtils.show(XYGiftActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                        }
                    }
                });
    }

    /**
     * Fetches the claimable list and builds a new adapter on every response, shown while the
     * claimable tab is selected. On failure or a null giftList, the list is cleared so the view
     * shows no stale rows.
     */
    public void loadGiftList() {
        // The query carries the same five session and tracking values as the other requests, with
        // no gift-specific fields.
        StringBuilder builder = new StringBuilder();
        builder.append("token=" + XYSdkPresenter.userInfo.token);
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        builder.append("&gid=" + XYSdkPresenter.gameId);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);

        Soul.get(StringUtils.AESencryption(this, builder, "https://www.gamesdk.example/sdkv3/cdk/getGiftList"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> models = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedResult result = models.result;
                            String data = StringUtils.AESdecrypt(result.data, result.key);
                            GiftBean bean = new Gson().fromJson(data, GiftBean.class);

                            // Collects the phone-bound gifts (isMobileCdk 1) during labelling so
                            // they can be regrouped afterwards.
                            List<GiftBean.Gift> gifts = new ArrayList<>();
                            if (bean.giftList != null) {
                                giftList = bean.giftList;
                                for (int i = 0; i < giftList.size(); i++) {
                                    GiftBean.Gift gift = giftList.get(i);
                                    // Every row gets the claim label, and the theme main color for
                                    // both button text and background.
                                    gift.isRedemption = "领取";
                                    gift.btTextColor = XYTheme.mainColor;
                                    gift.btBackColor = XYTheme.mainColor;

                                    if (gift.isMobileCdk == 1) {
                                        gifts.add(gift);
                                    }
                                }

                                // move phone-bound gifts to the end before reversing the list
                                if (giftList.containsAll(gifts)) {
                                    giftList.removeAll(gifts);
                                    giftList.addAll(gifts);
                                }

                                // Worked case: with [A, B(phone), C] the regroup gives [A, C, B]
                                // and the reverse gives [B, C, A], so phone-bound gifts end up at
                                // the top.
                                Collections.reverse(giftList);
                            } else {
                                ToastUtils.show(XYGiftActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                                giftList.clear();
                            }
                        } else {
                            giftList.clear();
                            ToastUtils.show(XYGiftActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                        }

                        // The adapter is built even when it is not attached. If the user switched
                        // tabs before the response arrived, this result is dropped and the next
                        // selectTab(0) fetches again.
                        GiftBagAdapter adapter = new GiftBagAdapter(XYGiftActivity.this, giftList, 0);
                        if (leftTabLine.getVisibility() == View.VISIBLE) {
                            giftListView.setAdapter(adapter);
                        }
                    }
                });
    }

    /**
     * Fetches claimed gifts for the right tab, shown while that tab is selected. A null list is
     * cleared without a toast, unlike the claimable list, and each row gets the copy label.
     */
    public void loadReceiveHistory() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("token=" + XYSdkPresenter.userInfo.token);
        buffer.append("&uid=" + XYSdkPresenter.userInfo.id);
        buffer.append("&gid=" + XYSdkPresenter.gameId);
        buffer.append("&bd_vid=" + StringUtils.bdVid);
        buffer.append("&design_id=" + StringUtils.desginId);

        Soul.get(StringUtils.AESencryption(this, buffer, "https://www.gamesdk.example/sdkv3/cdk/giftReceiveList"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> models = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedResult result = models.result;
                            String data = StringUtils.AESdecrypt(result.data, result.key);
                            GiftReceiveListBean bean = new Gson().fromJson(data, GiftReceiveListBean.class);

                            // A null list clears the rows silently, while a failed response clears
                            // them and toasts the server message.
                            if (bean.giftList != null) {
                                receiveList = bean.giftList;
                                for (int i = 0; i < receiveList.size(); i++) {
                                    GiftReceiveListBean.Gift gift = receiveList.get(i);
                                    // Claimed rows get the copy label instead of the claim label,
                                    // with the same theme colors.
                                    gift.isRedemption = "复制";
                                    gift.btTextColor = XYTheme.mainColor;
                                    gift.btBackColor = XYTheme.mainColor;
                                    LogUtils.log(gift.toString());
                                }
                            } else {
                                receiveList.clear();
                            }
                        } else {
                            receiveList.clear();
                            ToastUtils.show(XYGiftActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                        }
                        // Same rule as the claimable list: attached only if the right underline is
                        // visible when the response arrives.
                        GiftReceiveAdapter adapter = new GiftReceiveAdapter(XYGiftActivity.this, receiveList, 1);
                        if (rightTabLine.getVisibility() == View.VISIBLE) {
                            giftListView.setAdapter(adapter);
                        }
                    }
                });
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 0 carries a claimable gift under the key "gift", and code 1 carries a claimed gift
        // under the key "bundle". Any other code is ignored.
        switch (msg.what) {
            case 0:
                GiftBean.Gift gift = (GiftBean.Gift) msg.getData().getSerializable("gift");
                checkBindPhoneThenReceive(gift);
                break;
            case 1:
                GiftReceiveListBean.Gift receiveListBeanGift = (GiftReceiveListBean.Gift) msg.getData().getSerializable("bundle");
                // Copies the gift code to the clipboard through StringUtils, passing the
                // confirmation text shown to the user.
                StringUtils.copyText(receiveListBeanGift.giftCode, context, "礼包码已复制");
                break;
        }
    }

    /**
     * Phone-bound gifts need a bound phone. The user status is fetched first, and the claim goes
     * out only when bindPhone is non-empty; an empty or null value shows a hint instead. If the
     * status response is not successful, nothing is shown. Other gifts are claimed directly.
     */
    private void checkBindPhoneThenReceive(final GiftBean.Gift gift) {
        if (gift.isMobileCdk == 1) {
            StringBuilder builder = new StringBuilder();
            builder.append("bd_vid=" + StringUtils.bdVid);
            builder.append("&design_id=" + StringUtils.desginId);
            builder.append("&token=" + XYSdkPresenter.userInfo.token);
            builder.append("&uid=" + XYSdkPresenter.userInfo.id);

            Soul.get(StringUtils.AESencryption(this, builder, "https://www.gamesdk.example/sdkv3/profile/getUserStatus"))
                    .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                    }, context) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                            XYCommonResp<EncryptedResult> models = response.body();
                            if (response.body().isSuccess()) {
                                EncryptedResult result = models.result;
                                String data = StringUtils.AESdecrypt(result.data, result.key);
                                XY2AccountManagement management = new Gson().fromJson(data, XY2AccountManagement.class);

                                if (TextUtils.equals(management.bindPhone, "") || TextUtils.equals(management.bindPhone, null)) {
                                    ToastUtils.show(context, "绑定手机后才能领取本礼包哦~", ToastUtils.TYPE_HINT);
                                } else {
                                    receiveGift(gift);
                                }
                            }
                        }
                    });
        } else {
            receiveGift(gift);
        }
    }

    /**
     * Views are looked up by resource name through ResourceHelper before initDatas runs, because
     * initDatas and setListeners use every one of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_activity_xygift"));
        MessageDispatcher.getInstance().register(this);
        context = this;

        leftTabButton = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "xy_lefttitle_head"));
        rightTabButton = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "xy_righttitle_head"));
        dialogBgLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_xygift_bg"));
        bgLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_rl_xygift_bg"));
        closeButton = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_close"));
        leftTabLine = findViewById(ResourceHelper.getResourceId(this, "id", "xy_leftline_head"));
        rightTabLine = findViewById(ResourceHelper.getResourceId(this, "id", "xy_rightline_head"));
        giftListView = (ListView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_lv_list"));

        initDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageDispatcher.getInstance().unregister(this);
    }

    /**
     * Type 0 selects the claimable tab and 1 the claimed tab; any other value does nothing. The
     * fetch starts before the underline visibility changes, and the callback checks visibility
     * whenever it runs, so only the active tab's list is attached.
     */
    protected void selectTab(int type) {
        switch (type) {
            case 0:
                loadGiftList();
                // The active underline is repainted in the main color here, because initDatas gave
                // the right one the support color.
                leftTabLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
                ViewStyleUtils.setTextStyle(leftTabButton, XYTheme.loginTipSize, XYTheme.mainColor);
                ViewStyleUtils.setTextStyle(rightTabButton, XYTheme.loginTipSize, XYTheme.secondaryColor);
                rightTabLine.setVisibility(View.INVISIBLE);
                leftTabLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                loadReceiveHistory();
                ViewStyleUtils.setTextStyle(leftTabButton, XYTheme.loginTipSize, XYTheme.secondaryColor);
                ViewStyleUtils.setTextStyle(rightTabButton, XYTheme.loginTipSize, XYTheme.mainColor);
                leftTabLine.setVisibility(View.INVISIBLE);
                rightTabLine.setVisibility(View.VISIBLE);
                rightTabLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
                break;
        }
    }

    /**
     * Besides wiring the clicks, this loads the claimable list once without touching the tab
     * visuals, so that first adapter appears only if the layout's left underline is visible.
     */
    @Override
    public void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        leftTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });

        rightTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });

        loadGiftList();
    }

    @Override
    public void initDatas() {
        String bg;
        // Worked cases: a liuyan channel in portrait gets an empty background name with the
        // theme's big-dialog size. In landscape it gets the named background at 450 by 370 with a
        // transparent inner drawable. Any other channel uses the named background, the theme size
        // and the theme background color.
        if (ChannelConfig2.channelName.contains("liuyan") && !DeviceUtil.isLandscape(this)) {
            bg = "";
        } else {
            bg = "xyyou2_bigdialogbackground.png";
        }

        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            ViewStyleUtils.setViewSizeAndBackground(this, dialogBgLayout, 450, 370, bg);
            bgLayout.setBackground(ViewStyleUtils.createViewDrawable(this, bgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setViewSizeAndBackground(this, dialogBgLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bg);
            bgLayout.setBackground(ViewStyleUtils.createViewDrawable(this, bgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // Starts with the left tab styled as active; the underline visibility is left as the
        // layout defines it.
        ViewStyleUtils.setTextStyle(leftTabButton, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(rightTabButton, XYTheme.loginTipSize, XYTheme.secondaryColor);
        leftTabLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        // At start the right underline uses the support color. selectTab later sets it to
        // the main color and hides whichever underline is inactive.
        rightTabLine.setBackgroundColor(Color.parseColor(XYTheme.supportColor));

        closeButton.setImageBitmap(ChannelConfig2.loadAssetBitmap(this, "xyyou2_gray_back.png"));

        // Called last, after all styling, so the first load starts with the views already themed.
        setListeners();
    }
}
