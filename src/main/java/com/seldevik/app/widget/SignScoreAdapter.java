/*
 * Binds a list of string maps to sign-in score rows in a RecyclerView, one row per map. Each row
 * shows a day and a score, and takes its background and button label from the "can_get" and
 * "is_get_<position>" entries. Each item view stores its position as a tag and uses the adapter
 * itself as its click listener. That lets onClick pass the position to an optional
 * OnItemClickListener and then restyle the row from the value stored under "is_get_<position>".
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.app.R;
import com.seldevik.app.data.Constant;

import java.util.HashMap;
import java.util.List;

public class SignScoreAdapter extends RecyclerView.Adapter<SignScoreAdapter.MyViewHolder>
		implements View.OnClickListener {

	List<HashMap<String, String>> mData;
	Context context;
	OnItemClickListener mOnItemClickListener;

	public SignScoreAdapter(List<HashMap<String, String>> mData, Context context) {
		super();
		this.mData = mData;
		this.context = context;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_sign_score,
				parent, false);
		MyViewHolder holder = new MyViewHolder(v);
		// One listener serves every row, and the row is identified later from the tag that
		// onBindViewHolder sets.
		v.setOnClickListener(this);
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		HashMap<String, String> map = mData.get(position);

		ImageView iv_bg = holder.iv_bg;
		TextView tv_day = holder.tv_day;
		TextView tv_score = holder.tv_score;
		TextView tv_btn_get = holder.tv_btn_get;
		
		if (tv_day != null) {
			String day = map.containsKey("day") ? map.get("day") + "" : "";
			tv_day.setText(day);
		}
		if (tv_score != null) {
			String score = map.containsKey("score") ? map.get("score") + ""
					: "";
			tv_score.setText(score);
		}
		
		holder.itemView.setTag(position);
		
		// A missing key, or any value whose string form is not exactly "true", counts as false.
		String canGet = map.containsKey("can_get") ? String.valueOf(map
				.get("can_get")) : "false";
		if(canGet.equals("true")){
			iv_bg.setImageResource(R.drawable.bg_sign_score);
		}else {
			iv_bg.setImageDrawable(null);
		}
		
		// The key carries the row's own position, so row 3 looks for "is_get_3". This check runs
		// after the can_get one, so a true value replaces that background.
		String isGet = map.containsKey("is_get_" + position) ? String.valueOf(map
				.get("is_get_" + position)) : "false";
		Log.i("SignScoreActivity", position + "==============" + isGet);
		if(isGet.equals("true")){
			iv_bg.setImageResource(R.drawable.bg_sign_score_get);
			tv_btn_get.setText("已领取");
		}else {
			tv_btn_get.setText("领取");
		}
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_bg;
		TextView tv_day;
		TextView tv_score;
		TextView tv_btn_get;

		public MyViewHolder(View itemView) {
			super(itemView);
			iv_bg = (ImageView) itemView.findViewById(R.id.iv_bg);
			tv_day = (TextView) itemView.findViewById(R.id.tv_day);
			tv_score = (TextView) itemView.findViewById(R.id.tv_num_score);
			tv_btn_get = (TextView) itemView.findViewById(R.id.tv_btn_get);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);

	}

	@Override
	public void onClick(View v) {
		// A view without a tag is treated as row 0.
		int position = v.getTag() != null ? (Integer) v.getTag() : 0;

		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(v, position);
		}
		
		// This runs after the external listener, so a value that listener stores under
		// "is_get_<position>" is already visible here. The tapped row is then restyled in place
		// without a rebind.
		String isGet = Constant.readData(context, "is_get_" + position);
		if(isGet.equals("true")){
			ImageView iv_bg = (ImageView) v.findViewById(R.id.iv_bg);
			TextView tv_btn_get = (TextView) v.findViewById(R.id.tv_btn_get);
			iv_bg.setImageResource(R.drawable.bg_sign_score_get);
			tv_btn_get.setText("已领取");
		}
	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
}
