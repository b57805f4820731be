/*
 * Binds each menu row through SimpleAdapter, then sets the row's icon from its icon entry and
 * shows a red-dot badge only on the row whose tag is 3, and only while StringUtils.tips is true.
 */
package com.xy.common.xysdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

import java.util.List;
import java.util.Map;

public class MenuAdapter extends SimpleAdapter {
	private Context context;
	private List<Map<String, Object>> items;


	public MenuAdapter(Context context, List<Map<String, Object>> items, int resource, String[] from, int[] to) {
		super(context, items, resource, from, to);
		this.items = items;
		this.context = context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// Each row map needs an Integer under tag; a missing entry makes this unboxing throw
		// NullPointerException.
		int tag = (int) items.get(position).get("tag");
		ImageView iv_menu_codered = convertView.findViewById(ResourceHelper.getResourceId(context, "id", "iv_menu_codered"));
		ImageView menuIc = (ImageView) convertView.findViewById(ResourceHelper.getResourceId(context, "id", "iv_menu_icon"));
		String ic = (String) items.get(position).get("icon");
		ViewStyleUtils.setViewBackgroundOrImage(context, menuIc, ic, false);
		if(tag == 3) {
			if (StringUtils.tips) {
				// 红点显示
				iv_menu_codered.setVisibility(View.VISIBLE);
			} else {
				iv_menu_codered.setVisibility(View.INVISIBLE);
			}
		}else{
			// Visibility is set on every branch because SimpleAdapter reuses convertView, and a
			// recycled row would otherwise keep a red dot from an earlier position.
			iv_menu_codered.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
