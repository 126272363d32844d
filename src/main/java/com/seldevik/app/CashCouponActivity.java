/*
 * Shows the signed-in user's cash coupons in a list. onCreate reads the stored "uid", builds the
 * coupon-list URL and starts a worker thread. The worker downloads a JSON array, turns each active
 * coupon into a map in the shared listData, then posts message 0 to the main-thread handler. The
 * handler then sets a new adapter on the ListView. The toolbar's right button opens the rules page
 * in a web view.
 */
package com.seldevik.app;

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
import android.widget.ListView;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.widget.MyCashCouponAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashCouponActivity extends BaseActivity {

	
	TextView tv_toolbar_title,tv_toolbar_right_btn;
	Toolbar mToolbar;
	
	ListView listView;
	/**
	 * Shared between the worker thread, which fills it, and the adapter built on the main thread,
	 * which reads it.
	 */
	List<HashMap<String, Object>> listData;
	
	String url;
	
	Context context;
	
	/**
	 * defaultpic values matched to pick the coupon image; any other value falls back to the 10
	 * image.
	 */
	String cash_1="10",cash_2="20",cash_3="30";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_coupon);
		
		context = this;
		
		mToolbar = (Toolbar)findViewById(R.id.toolbar);
		mToolbar.setLogo(null);
		setSupportActionBar(mToolbar);
        
        ActionBar actionBar = getSupportActionBar();
        if(actionBar !=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        
        //左上角标题
        tv_toolbar_title = (TextView)mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(this.getResources().getString(R.string.str_my_ticket));
        
        //右上角“规则”
        tv_toolbar_right_btn = (TextView)mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_right_btn.setText(this.getResources().getString(R.string.str_rule_tip));
        tv_toolbar_right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b=new Bundle();
				b.putString("title", getResources().getString(R.string.str_rule_tip));
			    // Rules page 68, opened in WebViewActivity with title and URL packed in the
			    // "bundle" extra.
			    b.putString("url", Constant.getInfoUrl() + "?unid=68");
			    Intent i = new Intent(context,WebViewActivity.class);
				i.putExtra("bundle", b);
				startActivity(i);	
			}
		});
		
		
		listView = (ListView)findViewById(R.id.list_view);
		listData = new ArrayList<HashMap<String, Object>>();
		
		
		String uid= Constant.readData(context, "uid");
		
		// The uid is appended as the unid query parameter.
		url =  Constant.getSdkUrl() + "/json_user_quan_list.asp?unid="+uid;
		new Thread(new GetDataThread(url)).start();
	
	}
	
	/**
	 * Runs on the main thread; only what == 0 (data ready) is handled, and other codes are
	 * ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				updateListView();
			}
	    }
	};

	//更新列表
	public void updateListView(){
		
		// A new adapter is created on each update rather than notifying the old one.
		MyCashCouponAdapter adapter = new MyCashCouponAdapter(listData, context);
		listView.setAdapter(adapter);
	}
	
	private class GetDataThread implements Runnable{
		String url="";
		public GetDataThread(String u){
			url=u;
			// Clearing here runs on the creating thread, before the worker starts, so a reload
			// does not append to old rows.
			listData.clear();
		}
		@Override
		public void run() {
	
			Message msg=handler.obtainMessage();
			HashMap<String, Object> map=new HashMap<String, Object>();
			
			try{
				//请求数据
				HttpURLConnection conn=(HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(8000);
				
				InputStream inStream=conn.getInputStream();
				String result=HttpRequestUtil.read2String(inStream);
				inStream.close();
				conn.disconnect();
				
				Log.i("CashCouponActivity", url+"====="+result);
				// The response must be a JSON array; an object or malformed text throws and ends
				// in the catch with no list update.
				JSONArray array=new JSONArray(result);
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject object=(JSONObject) array.opt(i);
					// get() returns the raw value, so only the string "1" passes; a numeric 1
					// would not equal "1".
					if (object != null && object.has("status") && object.get("status").equals("1")) {
						
						map=new HashMap<String, Object>();
						
						// getString throws if any of these keys is missing, which aborts the whole
						// loop, so rows added before it are never shown.
						map.put("unid", object.getString("unid"));
						map.put("bianhao", object.getString("bianhao"));
						map.put("intime", object.getString("intime"));
						map.put("zhuangtai", object.getString("zhuangtai"));
						map.put("tishi", object.getString("tishi"));
						
						// Example: defaultpic "20" gives cash20, and "50" falls through to cash10.
						if(cash_1.equals(object.getString("defaultpic"))){
							map.put("ticket", R.drawable.cash10);
						}else if(cash_2.equals(object.getString("defaultpic"))){
							map.put("ticket", R.drawable.cash20);
						}else if(cash_3.equals(object.getString("defaultpic"))){
							map.put("ticket", R.drawable.cash30);
						}else{
							map.put("ticket", R.drawable.cash10);
						}
						
						listData.add(map);
					}
				}
					
					// Sent only after the whole array parses, so the list appears in one step.
					msg.what=0;
					handler.sendMessage(msg);
					
			 } catch (Exception e) {
				// On any failure the error is only printed, and the list stays empty on screen.
				e.printStackTrace();
			  }		
		
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();

		// Only the toolbar up arrow closes the screen, yet every item is reported as handled by
		// returning true.
		if (id == android.R.id.home) {
			finish();
		}
		return true;
	}
	
}
