/*
 * Binds received-gift records to rows of the same layout the gift-bag list uses, with the same
 * recycling through the row tag and the same XYTheme styling. Unlike that list, it has no flag
 * image and it posts the tapped gift under the key "bundle" rather than "gift". Message.what is
 * the constructor's type, and the message goes out through the MessageDispatcher singleton.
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
import com.xy.common.xysdk.data.GiftReceiveListBean;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.MessageDispatcher;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.TestView;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.RoundedCornersTransform;

import java.util.List;

public class GiftReceiveAdapter extends BaseAdapter {

    ViewHolder holder = null;
    private final List<GiftReceiveListBean.Gift> mList;
    /**
     * Sent as Message.what on each tap so the dispatcher's handler can tell which list the tap
     * came from.
     */
    private final int mType;
    private Context mContext;

    public GiftReceiveAdapter(Context context, List<GiftReceiveListBean.Gift> list, int type) {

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
        final GiftReceiveListBean.Gift bean = mList.get(position);
        // With no recycled row, a new one is inflated and its views are cached in a tag; otherwise
        // the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(ResourceHelper.getResourceId(mContext, "layout", "xyyou_item_gift_tail"), null);
            holder.gameName = convertView.findViewById(ResourceHelper.getResourceId(mContext, "id", "xy_tv_game_name"));
            holder.giftName = convertView.findViewById(ResourceHelper.getResourceId(mContext, "id", "xy_tv_giftbag_name"));
            holder.giftCode = convertView.findViewById(ResourceHelper.getResourceId(mContext, "id", "tv_giftbag"));
            holder.icon = convertView.findViewById(ResourceHelper.getResourceId(mContext, "id", "xy_iv_goftbag_icon"));
            holder.isRedemption = convertView.findViewById(ResourceHelper.getResourceId(mContext, "id", "xy_bt_giftbag_state"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Every shown field is rewritten on each call because a recycled row still holds the text
        // of the gift it showed last.
        holder.gameName.setText(bean.gameName);
        holder.giftName.setText(bean.giftName);
        holder.giftCode.setText(bean.giftCode);
        holder.isRedemption.setText(bean.isRedemption);

        ViewStyleUtils.setTextStyle(holder.gameName, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.giftName, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.giftCode, XYTheme.giftSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.isRedemption, XYTheme.buttonSize,bean.btTextColor);

        ViewStyleUtils.setTextStyle(holder.isRedemption, XYTheme.buttonSize, bean.btTextColor);
        holder.isRedemption.setBackground(ViewStyleUtils.createSizedDrawable(mContext, holder.isRedemption, 90, 35, 1, XYTheme.mainColor, XYTheme.transparent, 5, 5, 5, 5));

        ImageLoader.with(mContext).load(bean.icon).apply(ImageTransformFactory.bitmapTransform(new RoundedCornersTransform(mContext, 10))).into(holder.icon);

        // The listener is replaced on every bind so the captured final bean always matches the
        // row's current content.
        holder.isRedemption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Receivers must read this gift under "bundle"; the gift-bag list uses "gift" for
                // its own taps.
                bundle.putSerializable("bundle", bean);
                msg.what = mType;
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
    }

}
