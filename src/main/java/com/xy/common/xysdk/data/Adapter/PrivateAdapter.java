/*
 * ListView adapter over the agreement list. It inflates a row layout looked up by name at runtime
 * and recycles rows through the view's tag. Each bind sets the title and applies the current
 * XYTheme button size and primary colour, so rows follow the theme values in place when they are
 * bound.
 */
package com.xy.common.xysdk.data.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.ViewStyleUtils;

import java.util.List;

/**
 * One row per agreement of settings.agreement_list, showing its title. The list is kept by
 * reference; the screen opens the url of the tapped row itself.
 */
public class PrivateAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Must be non-null, because getCount calls size(); changes to the caller's list show only
     * after notifyDataSetChanged.
     */
    private final List<XY2Settings.PrivateBean> mList;

    public PrivateAdapter(Context context, List<XY2Settings.PrivateBean> list) {
        this.mContext = context;
        this.mList = list;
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleText;
        if (convertView == null) {
            // The layout and id are resolved by name through ResourceHelper rather than through R
            // constants.
            convertView = LayoutInflater.from(mContext).inflate(ResourceHelper.getResourceId(mContext, "layout", "xyyou_item_private"), parent, false);
            titleText = convertView.findViewById(ResourceHelper.getResourceId(mContext, "id", "xy_tv_private_title"));
            // The TextView is stored as the tag so recycled rows skip findViewById; the tag is
            // cast back to TextView below, so nothing else may set it.
            convertView.setTag(titleText);
        } else {
            titleText = (TextView) convertView.getTag();
        }
        titleText.setText(mList.get(position).title);
        // Applied on every bind, not only at inflation, so a recycled row picks up the current
        // theme.
        ViewStyleUtils.setTextStyle(titleText, XYTheme.buttonSize, XYTheme.primaryColor);
        return convertView;
    }
}
