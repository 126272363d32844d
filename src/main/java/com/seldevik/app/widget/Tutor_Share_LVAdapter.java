/*
 * Fills share-list rows from maps keyed "fenxiang_*": author, a summary cut by Common.str_cut,
 * like and hit counts, a recommend icon, an avatar, a picture table and a row of tag buttons.
 * Tapping a tag button opens SearchShareActivity with that tag as the keyword. Tapping the summary
 * or the picture table opens ShareDetailActivity, built from the row map stored as the view's tag.
 * Tapping the heart raises the shown like count and sends the like to the server on a new thread.
 */
package com.seldevik.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.R;
import com.seldevik.app.SearchShareActivity;
import com.seldevik.app.ShareDetailActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.HttpRequestUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.codeboy.android.aligntextview.AlignTextView;

public class Tutor_Share_LVAdapter extends MyBaseAdapter {
	
	/**
	 * Holds only the buttons created for the most recently bound row, because each getView
	 * replaces it.
	 */
	List<TextView> link_btns;
	
	public Tutor_Share_LVAdapter(List<HashMap<String, Object>> list,
			Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are reused as they are, so the picture table and tag row below are emptied, and the
		// recommend icon and heart set, before being filled again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_share, null);
		}
		final SimpleDraweeView iv_header = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
		final ImageView iv_recommend = (ImageView) convertView.findViewById(R.id.iv_recommend);
		TextView tv_username = (TextView) convertView.findViewById(R.id.tv_username);
		TextView tv_user_type = (TextView) convertView.findViewById(R.id.tv_user_type);
		final TextView tv_dianzan = (TextView) convertView.findViewById(R.id.tv_dianzan);
		TextView tv_hits = (TextView) convertView.findViewById(R.id.tv_hits);

		AlignTextView tv_content = (AlignTextView) convertView.findViewById(R.id.tv_content);
		TableLayout tb_layout_pics = (TableLayout) convertView.findViewById(R.id.tb_layout_pics);

		// fenxiang_dianzan, fenxiang_hits and fenxiang_tuijian must each parse as an int, or
		// parseInt throws and the row is not bound.
		HashMap map = list.get(position);

		final String unid = String.valueOf(map.get("fenxiang_unid"));
		
		tv_username.setText(String.valueOf(map.get("fenxiang_xingming")));
		tv_user_type.setText(String.valueOf(map.get("fenxiang_dianming")));
		
		String content = map.containsKey("fenxiang_jianjie") ? Common.str_cut(map.get("fenxiang_jianjie") + "", 53) : "";
		tv_content.setText(content);
		
		final int dianzan = Integer
				.parseInt(String.valueOf(map.get("fenxiang_dianzan")));
		tv_dianzan.setText(dianzan + "");
		
		int hits = Integer.parseInt(String.valueOf(map.get("fenxiang_hits")));
		tv_hits.setText(hits + "");
		
		String tuijian = String.valueOf(map.get("fenxiang_tuijian"));
		// Only a value of 1 shows the icon. Any other number clears it, which matters when a row
		// is reused.
		if (Integer.parseInt(tuijian) == 1) {
			iv_recommend.setImageResource(R.drawable.icon_recommend);
		} else {
			iv_recommend.setImageDrawable(null);
		}
		
		String touxiang = String.valueOf(map.get("fenxiang_touxiang"));
		iv_header.setImageURI(Uri.parse(touxiang));
		
		// The screen width sizes the pictures and is read through the context cast to Activity, so
		// the context must be an Activity.
		int kuandu = Common.getScreenWidthHeight((Activity) context)[0];
		tb_layout_pics.removeAllViews();
		
		// A missing pic_uris entry gives an empty list, so the table stays empty after
		// removeAllViews.
		ArrayList<String> uris = map.containsKey("pic_uris") ? (ArrayList<String>) map.get("pic_uris") : new ArrayList<String>();
		
		Common.Create_TableLayout_Share(context, tb_layout_pics, uris, kuandu);

		String tag = String.valueOf(map.get("fenxiang_tag"));
		LinearLayout ll_label = (LinearLayout) convertView.findViewById(R.id.ll_label);
		ll_label.removeAllViews();
		link_btns = Common.CreateLinkedButton(context, ll_label, tag);
		for(TextView btn : link_btns){
			btn.setOnClickListener(linked_btn_listener);
		}
		
		final ImageView iv_dianzan = (ImageView) convertView.findViewById(R.id.iv_btn_dianzan);
		// This resets the plain heart, since a reused row may still show the checked one. Setting
		// the new listener below also makes the view clickable again after an earlier
		// setClickable(false).
		iv_dianzan.setImageResource(R.drawable.icon_heart);
				
		iv_dianzan.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The shown count is the bound value plus one (12 becomes 13), set before
						// any server reply and whatever it is. Disabling the click stops a second
						// increment on this row until it is bound again.
						tv_dianzan.setText("" + (dianzan + 1));
						iv_dianzan.setImageResource(R.drawable.icon_heart_checked);
						new Thread(new DianZanThread(unid)).start();
						iv_dianzan.setClickable(false);
					}
				});
		
		// The whole map is stored as the tag, so detailListener can build the detail screen
		// without knowing the position.
		tv_content.setTag(map);
		tv_content.setOnClickListener(detailListener);

		tb_layout_pics.setTag(map);
		tb_layout_pics.setOnClickListener(detailListener);
		
		return convertView;
	}
	
	private View.OnClickListener linked_btn_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Drops the first character of the button text and trims the rest, so "*sleep " gives
			// "sleep".
			String keyword = ((TextView)v).getText().toString().substring(1).trim();
			Intent intent = new Intent(context, SearchShareActivity.class);
			// CLEAR_TOP reuses a search screen already in the back stack and closes the screens
			// above it, rather than stacking another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle b = new Bundle();
			b.putString("item", context.getResources().getString(R.string.title_share));
			b.putString("keyword", keyword);
			intent.putExtras(b);
			context.startActivity(intent);
		}
	};

	@SuppressWarnings("unchecked")
	private View.OnClickListener detailListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_header:
				
				break;
			case R.id.tb_layout_pics:
			case R.id.tv_content:
				Intent intent = new Intent(context, ShareDetailActivity.class);
				Bundle bundle = new Bundle();

				HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();

				String unid = map.containsKey("fenxiang_unid") ? map.get("fenxiang_unid") + "" : "";
				String title = map.containsKey("fenxiang_title") ? map.get("fenxiang_title") + "" : "";
				String content = map.containsKey("fenxiang_jianjie") ? map.get("fenxiang_jianjie") + "" : "";
				
				bundle.putString("content", content);
				bundle.putString("title", title);
				bundle.putString("unid", unid);
				// The detail page address is the SDK base URL with the share's unid as a query
				// parameter.
				bundle.putString("url", Constant.getSdkUrl() + "/web_news_info.asp?unid=" + unid);
				
				ArrayList<String> uris = map.containsKey("pic_uris") ? (ArrayList<String>) map
						.get("pic_uris") : new ArrayList<String>();
				// The first picture, if there is one, becomes the cover. Otherwise the cover is an
				// empty string.
				String cover_url = uris != null && uris.size() > 0 ? uris.get(0) : "";
				bundle.putString("cover_url", cover_url);
				
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	private class DianZanThread implements Runnable {
		String unid;
		/**
		 * Field initializers run before the constructor body, so uid has already been read when
		 * url_dianzan is built.
		 */
		String uid = Constant.readData(context, "uid");
		String url_dianzan;

		public DianZanThread(String unid) {
			this.unid = unid;
			url_dianzan = Constant.getSdkUrl() + "/json_fenxiang_dianzan.asp?unid="
					+ this.unid + "&uid=" + uid;
		}

		@Override
		public void run() {
			HttpURLConnection conn;
			try {
				// Only an HTTP 200 reply is logged. Other codes end the thread silently, and any
				// exception ends it with its stack trace printed.
				conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(
						url_dianzan, null, null);
				int responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					Log.i("HealthShare", "点赞成功！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
