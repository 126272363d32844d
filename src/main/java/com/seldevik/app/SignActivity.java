/*
 * Daily sign-in screen. onCreate reads the stored uid, loads that User from the local database,
 * shows the cached sign-in points from the "cost_score" map and the user's current points, and
 * wires the sign button and rules link. Tapping sign starts PostThread, which calls the sign-in
 * endpoint, parses the JSON array reply, stores score and sign_days in fields and posts a message
 * to handler. On the main thread, handler switches between three tip layouts; on success it calls
 * updateUI, which refreshes the views and writes the new points back to the database. score and
 * sign_days are always assigned before the message is sent, so handler reads the new values.
 */
package com.seldevik.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.util.ObjectSave;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignActivity extends BaseActivity{
	Context context;
	DatabaseHelper db_helper;
	Toolbar mToolbar;
	TextView tv_toobar_title;
	TextView tv_toolbar_right_btn;
	User user;
	String uid = "";
	/**
	 * Shown as "0" until a successful reply replaces it.
	 */
	String sign_days ="0";
	int score = 0;
	TextView tv_num_score;
	TextView tv_sign_days;
	ImageView iv_sign;
	TextView tv_sign;
	LinearLayout ll_btn_sign;
	LinearLayout ll_sign_tip1;
	LinearLayout ll_sign_tip2;
	LinearLayout ll_sign_tip3;
	TextView tv_totle;
	/**
	 * Stays null when nothing was saved under "cost_score" or reading it throws.
	 */
	HashMap score_map;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sign);
		context = this;
		uid = Constant.readData(context, "uid");
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setLogo(null);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}

		tv_toobar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
		tv_toobar_title.setText(getResources().getString(R.string.title_sign));
		tv_toolbar_right_btn = (TextView) mToolbar.findViewById(R.id.tv_toolbar_btn);
		tv_toolbar_right_btn.setText(getResources().getString(R.string.str_rule_tip));

		db_helper= new DatabaseHelper(context);
		user =db_helper.findByUnid(uid);
		// This helper is closed right after the lookup; updateUI opens a fresh one for its write.
		db_helper.close();
		try {
			String dir_Path = Constant.getDir_Path(context);
			// The object is read twice: once to test for null and once to keep it.
			if(ObjectSave.read(dir_Path, "cost_score") != null)
				score_map = (HashMap) ObjectSave.read(dir_Path, "cost_score");
		} catch (Exception e) {
			e.printStackTrace();
		}
		iv_sign=(ImageView) findViewById(R.id.iv_sign);
		tv_sign=(TextView) findViewById(R.id.tv_sign);
		tv_num_score=(TextView) findViewById(R.id.tv_num_score);
		tv_sign_days=(TextView) findViewById(R.id.tv_sign_days);
		ll_sign_tip1=(LinearLayout) findViewById(R.id.ll_sign_tip1);
		ll_sign_tip2=(LinearLayout) findViewById(R.id.ll_sign_tip2);
		ll_sign_tip3=(LinearLayout) findViewById(R.id.ll_sign_tip3);
		tv_totle=(TextView)findViewById(R.id.tv_total);
		if(score_map != null)
			tv_totle.setText(score_map.get("qiandaofen")+"");
		ll_sign_tip1.setVisibility(View.VISIBLE);
		ll_sign_tip2.setVisibility(View.GONE);
		ll_sign_tip3.setVisibility(View.GONE);

		tv_num_score.setText(user.getJifen());		

		tv_sign_days.setText(sign_days);
		ll_btn_sign=(LinearLayout) findViewById(R.id.ll_btn_sign);
		ll_btn_sign.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Each tap starts a new request until handler clears this listener after a reply
				// with status 1, 2 or 3.
				String url=Constant.getSdkUrl()+"/json_user_qiandao_add.asp?unid="+uid;
				new Thread(new PostThread(url)).start();
			}
		});
		tv_toolbar_right_btn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("title", "规则说明");
				bundle.putString("url", Constant.getInfoUrl()+"?unid=62");
				Intent intent=new Intent(context,WebViewActivity.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
	}	
	private void updateUI(){
		iv_sign.setImageResource(R.drawable.icon_checked_1);
		tv_sign.setText(getResources().getString(R.string.str_sign_success));
		tv_sign.setTextColor(getResources().getColor(R.color.color_text_gray));
		// Clearing the listener stops further sign-in requests once one has succeeded.
		ll_btn_sign.setOnClickListener(null);
		tv_sign_days.setText(sign_days);
		tv_num_score.setText(String.valueOf(score));
		// The new points are stored as a string under "jifen" for this unid, so the local User
		// matches the server's total.
		ContentValues cv=new ContentValues();
		cv.put("unid", uid);
		cv.put("jifen",""+score);
		db_helper=new DatabaseHelper(context);
		db_helper.update(cv);
		db_helper.close();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id== android.R.id.home) {
			finish();
		}
		return true;
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage may touch views.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Code 0 is sent for status "2" or "3" and shows the third tip; code 1 is sent for
				// status "1", shows the second tip and disables the button without updating the
				// score.
				case 0:
					ll_sign_tip1.setVisibility(View.GONE);
					ll_sign_tip2.setVisibility(View.GONE);
					ll_sign_tip3.setVisibility(View.VISIBLE);
					updateUI();
					break;
				case 1:
					ll_sign_tip1.setVisibility(View.GONE);
					ll_sign_tip2.setVisibility(View.VISIBLE);
					ll_sign_tip3.setVisibility(View.GONE);
					ll_btn_sign.setOnClickListener(null);
				break;
	
				default:
					break;
			}	
		};		
	};
	private class PostThread implements Runnable{
		String url;
	
		public PostThread(String url) {
			this.url = url;
		} 
		@Override
		public void run() {
			// A single Message is obtained before the loop and filled in by whichever element
			// matches.
			Message msg = handler.obtainMessage();
			try {
				HttpURLConnection connection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
				connection.getResponseCode();
				InputStream inputStream = connection.getInputStream();
				String result = HttpRequestUtil.read2String(inputStream);
				inputStream.close();
				connection.disconnect();
				Log.i("SignActivity", "============" + result);
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = (JSONObject) jsonArray.opt(i);
					String status = "";
					if (obj.has("status")) status = obj.getString("status");
					// For example, {"status":"2","jifen":"15","cishu":"3"} sets score to 15 and
					// sign_days to "3" and then sends code 0; a missing or empty jifen or cishu
					// becomes 0 or "0".
					if ("2".equals(status) || "3".equals(status)) {
						score = obj.has("jifen")&&!"".equals(obj.get("jifen"))? Integer.parseInt(obj.getString("jifen")):0;
						sign_days = obj.has("cishu")&&!"".equals(obj.get("cishu"))?obj.getString("cishu"):"0";
						msg.what=0;
						handler.sendMessage(msg);
					} else if("1".equals(status)){
						msg.what=1;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
