/*
 * Feeds a list view with one row per gift from the supplied list, inflating a row layout looked up
 * by name at runtime and reusing recycled rows through a holder stored as the row's tag. Each row
 * shows the game name, gift name, gift code and an action button styled from XYTheme, plus a flag
 * image that is visible only for gifts with isMobileCdk equal to 1 while StringUtils.tips is set.
 * Tapping the button posts a Message to the MessageDispatcher singleton. Its what is the type
 * given at construction and its data carries the gift under the key "gift", so the handler there
 * decides what the tap does.
 */
package com.xy.common.xysdk.data.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.ImageTransformFactory;
import com.xy.common.xysdk.data.GiftBean;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.MessageDispatcher;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.TestView;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.RoundedCornersTransform;

import java.util.List;

public class GiftBagAdapter extends BaseAdapter {

    /**
     * Holder of the row being bound right now; every getView call reassigns it, so it only means
     * something during that call.
     */
    ViewHolder holder = null;
    private final List<GiftBean.Gift> mList;
    /**
     * Copied into Message.what on each button tap, so the receiver can tell which list the tap
     * came from.
     */
    private final int mType;
    private Context mContext;

    public GiftBagAdapter(Context context, List<GiftBean.Gift> list, int type) {

        this.mContext = context;
        this.mList = list;
        this.mType = type;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GiftBean.Gift bean = mList.get(position);
        // A null convertView means no recycled row, so one is inflated and its views are cached in
        // a holder set as its tag. Otherwise that tag is read back, so every row this adapter
        // returns carries a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(ResourceHelper.getResourceId(mContext, "layout", "xyyou_item_gift_tail"), null);
            holder.gameName = convertView.findViewById(ResourceHelper.getResourceId(mContext, "id", "xy_tv_game_name"));
            holder.giftName = convertView.findViewById(ResourceHelper.getResourceId(mContext, "id", "xy_tv_giftbag_name"));
            holder.giftCode = convertView.findViewById(ResourceHelper.getResourceId(mContext, "id", "tv_giftbag"));
            holder.icon = convertView.findViewById(ResourceHelper.getResourceId(mContext, "id", "xy_iv_goftbag_icon"));
            holder.xygame_float_codered = convertView.findViewById(ResourceHelper.getResourceId(mContext, "id", "xygame_float_codered"));
            holder.isRedemption = convertView.findViewById(ResourceHelper.getResourceId(mContext, "id", "xy_bt_giftbag_state"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because a recycled row may still show the flag from
        // an earlier gift; INVISIBLE keeps the flag's space in the layout.
        if(bean.isMobileCdk==1 && StringUtils.tips) {
            holder.xygame_float_codered.setVisibility(View.VISIBLE);
        }else {
            holder.xygame_float_codered .setVisibility(View.INVISIBLE);
        }
        holder.gameName.setText(bean.gameName);
        holder.giftName.setText(bean.giftName);
        holder.giftCode.setText(bean.giftCode);
        holder.isRedemption.setText(bean.isRedemption);
        ViewStyleUtils.setTextStyle(holder.gameName, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.giftName, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.giftCode, XYTheme.giftSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.isRedemption, XYTheme.buttonSize,bean.btTextColor);
        // The button background is rebuilt on every bind from the theme's main color and
        // transparent, with the sizing arguments as given.
        holder.isRedemption.setBackground(ViewStyleUtils.createSizedDrawable(mContext, holder.isRedemption, 90, 35, 1, XYTheme.mainColor, XYTheme.transparent, 5, 5, 5, 5));

        ImageLoader.with(mContext).load(bean.icon).apply(ImageTransformFactory.bitmapTransform(new RoundedCornersTransform(mContext, 10))).into(holder.icon);
        // A new listener is set on each bind, so a recycled row's button sends the gift it shows
        // now, not the one it showed before; bean is final so the anonymous class can capture it.
        holder.isRedemption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Message msg = new Message();
                msg.what = mType;
                Bundle bundle = new Bundle();
                bundle.putSerializable("gift", bean);
                msg.setData(bundle);
                MessageDispatcher.getInstance().sendMessage(msg);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView gameName;
        TextView giftName;
        TestView giftCode;
        Button isRedemption;
        ImageView icon;
        ImageView xygame_float_codered;


    }


}
