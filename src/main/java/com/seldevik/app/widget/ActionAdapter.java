/*
 * Binds each map's "title" and "content" into a recycled item_action row. It shows or hides the
 * icon and arrow from flags fixed at construction, and takes list and inflater from MyBaseAdapter.
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of title and content. showIcon puts iconRes before each row; showArrow marks the rows as
 * clickable with a trailing arrow.
 */
public class ActionAdapter extends MyBaseAdapter {
	private boolean showIcon, showArrow;
	private int iconRes;

	public ActionAdapter(List<HashMap<String, Object>> list, Context context, boolean showIcon, int iconRes) {
		// The four-argument form leaves out the arrow.
		this(list, context, showIcon, iconRes, false);
	}

	public ActionAdapter(List<HashMap<String, Object>> list, Context context, boolean showIcon, int iconRes, boolean showArrow) {
		super(list, context);
		this.showIcon = showIcon;
		this.iconRes = iconRes;
		this.showArrow = showArrow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching gives the row the list's layout params.
			convertView = inflater.inflate(R.layout.item_action, parent, false);
		}
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView tv_arrow = (TextView) convertView.findViewById(R.id.tv_arrow);

		HashMap<String, Object> map = list.get(position);
		// String.valueOf accepts any value type stored in the map.
		tv_title.setText(String.valueOf(map.get("title")));
		tv_content.setText(String.valueOf(map.get("content")));
		// Both branches set visibility, because a recycled row keeps the icon state of the row it
		// showed before.
		if (showIcon) {
			iv_icon.setImageResource(iconRes);
			iv_icon.setVisibility(View.VISIBLE);
		} else {
			iv_icon.setVisibility(View.GONE);
		}
		// The same reset applies to the arrow on recycled rows.
		tv_arrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
