/*
 * Builds user-center rows: SimpleAdapter binds the row first, then the row's text entry is shown
 * with the XYTheme button size and secondary colour, and its icon entry is loaded as an asset
 * bitmap into the icon view.
 */
package com.xy.common.xysdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.ViewStyleUtils;

import java.util.List;
import java.util.Map;

public class UserCenterAdapter extends SimpleAdapter {
	private Context context;
	private List<Map<String, Object>> items;
	public UserCenterAdapter(Context context, List<Map<String, Object>> items, int resource, String[] from, int[] to) {
		super(context, items, resource, from, to);
		this.items = items;
		this.context = context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		Map<String, Object> item = items.get(position);
		int tag = (int) item.get("tag");
		// Views are found by resource name at runtime through ResourceHelper, so the row layout
		// must declare ids with exactly these spellings, usercener included.
		ImageView menuIc = (ImageView) convertView.findViewById(ResourceHelper.getResourceId(context, "id", "iv_usercener_icon"));
		TextView txt = (TextView) convertView.findViewById(ResourceHelper.getResourceId(context, "id", "tv_usercener_txt"));
		String picName = (String) item.get("icon");
		String uctext = (String) item.get("text");
		txt.setText(uctext);
		ViewStyleUtils.setTextStyle(txt, XYTheme.buttonSize, XYTheme.secondaryColor);
		// The icon is decoded by name through ChannelConfig2 on every getView call, recycled rows
		// included.
		Bitmap iconBitmap = ChannelConfig2.loadAssetBitmap(context, picName);
		menuIc.setImageBitmap(iconBitmap);
		return convertView;
	}

}
