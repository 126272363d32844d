/*
 * Binds list rows of string-keyed maps to a row layout holding an image and two texts.
 * MyBaseAdapter supplies the list, inflater and counts, and this class only fills each row in
 * getView. Subclasses pass another layout through the protected constructor, which must carry the
 * same three view ids.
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
 * Ticket (or card) rows: "ticket" holds the drawable id, with "bianhao" and "tishi" under it.
 */
public class LotteryDrawAdapter extends MyBaseAdapter {
	/**
	 * Layout inflated for new rows; without iv_ticket, tv_no or tv_tip in it, getView fails on a
	 * null view.
	 */
	private final int layout;

	public LotteryDrawAdapter(List<HashMap<String, Object>> list, Context context) {
		this(list, context, R.layout.item_lottery_draw);
	}

	protected LotteryDrawAdapter(List<HashMap<String, Object>> list, Context context, int layout) {
		super(list, context);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		ImageView iv_ticket = (ImageView) convertView.findViewById(R.id.iv_ticket);
		TextView tv_no = (TextView) convertView.findViewById(R.id.tv_no);
		TextView tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);

		HashMap<String, Object> map = list.get(position);
		// String.valueOf then parseInt accepts the id stored either as Integer or as String; a
		// missing key becomes "null" and throws NumberFormatException.
		iv_ticket.setImageResource(Integer.parseInt(String.valueOf(map.get("ticket"))));
		tv_no.setText(String.valueOf(map.get("bianhao")));
		tv_tip.setText(String.valueOf(map.get("tishi")));
		return convertView;
	}
}
