/*
 * Fills an item_consult_2 row with the "content" and "num" values of the map at each position,
 * reusing a recycled view when one is given.
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevik.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * "Replies to me" rows: the notice text and its count.
 */
public class Consult_2_LVAdapter extends MyBaseAdapter {
	public Consult_2_LVAdapter(List<HashMap<String, Object>> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_consult_2, parent, false);
		}
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);

		HashMap<String, Object> map = list.get(position);
		// String.valueOf accepts a number or text stored in the map.
		tv_content.setText(String.valueOf(map.get("content")));
		tv_num.setText(String.valueOf(map.get("num")));
		return convertView;
	}
}
