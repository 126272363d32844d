/*
 * Lists videos from maps keyed "shipin_*": avatar, author, shop name, a fake-bold title, hit count
 * and a rounded cover image sized to the screen width. The cover and the play button carry the row
 * position as a tag and use this adapter as their click listener. onClick passes the tapped view
 * and its position to the OnItemClickListener set by the caller.
 */
package com.seldevik.app.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.R;
import com.seldevik.app.VideoActivity;
import com.seldevik.app.util.Common;

import java.util.HashMap;
import java.util.List;

public class VideoAdapter extends BaseAdapter implements View.OnClickListener {

	private List<HashMap<String, Object>> list;
	private Context context;
	/**
	 * The cover's screen width is read from this activity, while inflating and resources go
	 * through context.
	 */
	private Activity activity;
	/**
	 * This field is static, so one inflater is shared by every instance and each constructor
	 * replaces it.
	 */
	private static LayoutInflater inflater = null;
	
	OnItemClickListener mOnItemClickListener;

	public VideoAdapter(List<HashMap<String, Object>> list, Context context,
			VideoActivity activity) {
		super();
		this.list = list;
		this.context = context;
		this.activity = activity;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_video, null);
		}
		SimpleDraweeView picBg = (SimpleDraweeView) convertView
				.findViewById(R.id.iv_header);
		SimpleDraweeView iv_cover = (SimpleDraweeView) convertView
				.findViewById(R.id.iv_cover);
		ImageButton btn_play = (ImageButton) convertView
				.findViewById(R.id.btn_play);
		TextView tv_xingming = (TextView) convertView
				.findViewById(R.id.tv_xingming);
		TextView tv_dianming = (TextView) convertView
				.findViewById(R.id.tv_dianming);
		TextView tv_title = (TextView) convertView
				.findViewById(R.id.tv_title);
		TextView tv_hits = (TextView) convertView.findViewById(R.id.tv_hits);

		HashMap<String, Object> map = list.get(position);

		String touxiang = String.valueOf(map.get("shipin_touxiang"));
		picBg.setImageURI(Uri.parse(touxiang));
		
		tv_xingming.setText(String.valueOf(map.get("shipin_xingming")));
		tv_dianming.setText(String.valueOf(map.get("shipin_dianming")));
		tv_title.setText(String.valueOf(map.get("shipin_title")));
		tv_hits.setText(String.valueOf(map.get("shipin_hits")));

		iv_cover.setTag(position);
		btn_play.setTag(position);

		tv_title.getPaint().setFakeBoldText(true);
		
		// A new hierarchy is built on each bind, with center crop, a corner radius of 6 and a
		// failure drawable shown when the cover cannot load.
		GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder
				.newInstance(context.getResources());
		GenericDraweeHierarchy hierarchy = builder
				.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
				.setRoundingParams(RoundingParams.fromCornersRadius(6f))
				.setFailureImage(
						context.getResources().getDrawable(
								R.drawable.icon_pic_failure)).build();

		// An empty string leaves the URI null, so no cover is requested. Any other value is
		// parsed, including the text "null" that String.valueOf gives for a missing key.
		String shipin_defaultpic = String.valueOf(map.get("shipin_defaultpic"));
		Uri defaultpic_uri = null;
		if (!"".equals(shipin_defaultpic)) {
			defaultpic_uri = Uri.parse(shipin_defaultpic);
		}
		// An exception from setting the image or the hierarchy is printed, and the row is still
		// returned.
		try {
			iv_cover.setImageURI(defaultpic_uri);
			iv_cover.setHierarchy(hierarchy);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int kuandu = Common.getScreenWidthHeight(activity)[0];
		// The cover is 65% as tall as it is wide: a 1080-pixel screen gives 1080 × 0.65 = 702
		// pixels, truncated by the int cast.
		double album_gao = kuandu * 0.65;
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(kuandu, (int) album_gao);
		iv_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.setMargins(0, 0, 0, 0);
		iv_cover.setLayoutParams(layout);
		
		btn_play.setOnClickListener(this);
		iv_cover.setOnClickListener(this);
		
		return convertView;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int postion);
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
