/*
 * Fills an item_change_record row from one map per position, reading "shoppic", "title",
 * "zongjifen", "ordertime" and "OrderStatus". It inflates only when there is no view to recycle.
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * Exchange record rows: goods picture, title, points, order time and order status.
 */
public class ChangeRecord_Adapter extends MyBaseAdapter {
	public ChangeRecord_Adapter(List<HashMap<String, Object>> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_change_record, parent, false);
		}
		SimpleDraweeView iv_cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_score = (TextView) convertView.findViewById(R.id.tv_num_score);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);

		HashMap<String, Object> map = list.get(position);
		// The picture value is turned into text and parsed as a URI, which SimpleDraweeView loads.
		iv_cover.setImageURI(Uri.parse(String.valueOf(map.get("shoppic"))));
		tv_title.setText(String.valueOf(map.get("title")));
		// A stored points value of 500 shows as "500积分".
		tv_score.setText(map.get("zongjifen") + "积分");
		tv_time.setText(String.valueOf(map.get("ordertime")));
		tv_status.setText(String.valueOf(map.get("OrderStatus")));
		return convertView;
	}
}
