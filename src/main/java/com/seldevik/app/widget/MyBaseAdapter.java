/*
 * Keeps the list of string-keyed maps, the context and a layout inflater for subclasses, and
 * answers count, item and id straight from that list.
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 列表适配器基类，子类只需实现 getView
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected List<HashMap<String, Object>> list;
	protected Context context;
	protected LayoutInflater inflater;

	public MyBaseAdapter(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The id is the position itself, so ids do not stay with an item when the list changes.
		return position;
	}
}
