/*
 * Binds the list maps to item_change_shop cells of a RecyclerView and reports taps. Each view is
 * created once with this adapter as its click listener. Each bind stores the cell's current
 * position in the view's tag, and onClick reads the tag back to call onItemClick.
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * Grid cells of the points shop: picture, name and the points needed. A tap reports the cell and
 * its position to OnItemClickListener.
 */
public class Change_Shop_Adapter extends RecyclerView.Adapter<Change_Shop_Adapter.MyViewHolder>
		implements View.OnClickListener {
	private List<HashMap<String, Object>> list;
	private Context context;
	private OnItemClickListener mOnItemClickListener;

	public Change_Shop_Adapter(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_change_shop, parent, false);
		// One listener instance serves every cell, so the position has to come from the view's
		// tag.
		v.setOnClickListener(this);
		return new MyViewHolder(v);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		HashMap<String, Object> map = list.get(position);
		// The cell reads the keys "DefaultPic", "mingcheng" and "zongjifen".
		holder.iv_cover.setImageURI(Uri.parse(String.valueOf(map.get("DefaultPic"))));
		holder.tv_name.setText(String.valueOf(map.get("mingcheng")));
		holder.tv_score.setText(map.get("zongjifen") + "积分");
		// Updated on every bind, so a recycled view reports the position it now shows. A cell
		// bound at 3 calls onItemClick(v, 3).
		holder.itemView.setTag(position);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// The tag is the Integer stored by onBindViewHolder.
			mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
		}
	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Looks up the cell's views once per created view, so binding does not search the view tree.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView iv_cover;
		TextView tv_name, tv_score;

		public MyViewHolder(View itemView) {
			super(itemView);
			iv_cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
			tv_name = (TextView) itemView.findViewById(R.id.tv_goods_title);
			tv_score = (TextView) itemView.findViewById(R.id.tv_goods_price);
		}
	}
}
