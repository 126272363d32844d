package com.seldevik.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevik.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * "Replies to me" rows: the notice text and its count.
 */
public class Consult_2_LVAdapter extends BaseAdapter {
	private List<HashMap<String, Objects>> list;
	private LayoutInflater inflater;

	public Consult_2_LVAdapter(List<HashMap<String, Objects>> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_consult_2, parent, false);
		}
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);

		HashMap<String, Objects> map = list.get(position);
		tv_content.setText(String.valueOf(map.get("content")));
		tv_num.setText(String.valueOf(map.get("num")));
		return convertView;
	}
}
