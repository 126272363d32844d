/*
 * Fills tutor rows from maps: name, title, follower and share counts, a gender icon, an avatar,
 * the follow state, text cut to 53 characters and a picture table. The avatar, the follow button
 * and the consult button each carry the row position as a tag and use this adapter as their click
 * listener. onClick hands the tapped view and its position to the OnItemClickListener set by the
 * caller, so the caller can tell the three views apart.
 */
package com.seldevik.app.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.R;
import com.seldevik.app.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tutors_LVAdapter extends MyBaseAdapter implements View.OnClickListener {

	OnItemClickListener mOnItemClickListener;

	public Tutors_LVAdapter(List<HashMap<String, Object>> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_tutors, null);
		}
		final SimpleDraweeView iv_header = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
		ImageView iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
		TextView tv_xingming = (TextView) convertView.findViewById(R.id.tv_xingming);
		TextView tv_touxian = (TextView) convertView.findViewById(R.id.tv_touxian);
		TextView tv_fensi = (TextView) convertView.findViewById(R.id.tv_fensi);
		TextView tv_fenxiang = (TextView) convertView.findViewById(R.id.tv_fenxiang);
		final Button btn_attention = (Button) convertView.findViewById(R.id.btn_attention);
		Button btn_consult = (Button) convertView.findViewById(R.id.btn_consult);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		TableLayout tb_layout_pics = (TableLayout) convertView.findViewById(R.id.tb_layout_pics);

		HashMap map = list.get(position);

		tv_xingming.setText(String.valueOf(map.get("xingming")));
		tv_touxian.setText(String.valueOf(map.get("touxian")));
		tv_fensi.setText(String.valueOf(map.get("fensi")));
		tv_fenxiang.setText(String.valueOf(map.get("fenxiang")));
		
		// Every bind starts from the male icon so a reused row does not keep the female one. Only
		// an xingbie of 2 switches it, and the value must parse as an int.
		iv_sex.setImageResource(R.drawable.icon_male);
		int xingbie = Integer.parseInt(String.valueOf(map.get("xingbie")));
		if(xingbie == 2){
			iv_sex.setImageResource(R.drawable.icon_female);
		}
		
		String touxiang = String.valueOf(map.get("touxiang"));
		iv_header.setImageURI(Uri.parse(touxiang));
		
		// Only the exact string "true" counts as followed, and a missing key counts as not
		// followed.
		String is_attension = map.containsKey("is_attension") ? String.valueOf(map.get("is_attension")) : "false";
		if(is_attension.equals("true")){
			btn_attention.setText("已关注");
		}else{
			btn_attention.setText("关注");
		}
		
		String content = map.containsKey("content") ? String.valueOf(map.get("content")) : "";
		tv_content.setText(Common.str_cut(content, 53));

		// The pictures are sized from the screen width, read through the context cast to Activity.
		int kuandu = Common.getScreenWidthHeight((Activity) context)[0];
		tb_layout_pics.removeAllViews();
		ArrayList<String> uris = (ArrayList<String>) map.get("pic_uris");
		Common.Create_TableLayout_Share(context, tb_layout_pics, uris, kuandu);

		iv_header.setTag(position);
		iv_header.setOnClickListener(this);
		btn_attention.setTag(position);
		// For a followed tutor the listener is removed, so taps on the follow button never reach
		// mOnItemClickListener.
		if(!is_attension.equals("true")){
			btn_attention.setOnClickListener(this);
		}else{
			btn_attention.setOnClickListener(null);
		}
		
		btn_consult.setTag(position);
		btn_consult.setOnClickListener(this);

		return convertView;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	public void onClick(View v) {
		// A view without a tag is reported as position 0.
		int position = v.getTag() != null ? (Integer) v.getTag() : 0;

		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(v, position);
		}
	}
}
