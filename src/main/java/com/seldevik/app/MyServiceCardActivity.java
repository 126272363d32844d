/*
 * Lists the user's service cards. onCreate builds a list URL from the stored uid and starts a
 * worker thread. The thread downloads a JSON array, turns each usable entry into a HashMap in
 * listData, and posts message 0 to the handler. The handler then attaches a MyServiceCardAdapter
 * on the UI thread. listData is written by the worker and read on the UI thread only after that
 * message arrives. The toolbar's right button opens the rule page with unid=69, and Up finishes
 * the activity.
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
import com.seldevik.app.widget.MyServiceCardAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyServiceCardActivity extends BaseActivity {
	Context context;
	Toolbar mToolbar;
	TextView tv_toolbar_title,tv_toolbar_right_btn;
	ListView listView;
	List<HashMap<String,Object>> listData;
	
	String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_lottery);
		context = MyServiceCardActivity.this;
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        /*
         * 设置toolbar的标题
         */
        tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.str_my_diagnose_card));
        //右上角规则
        tv_toolbar_right_btn = (TextView) mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_right_btn.setText(getResources().getString(R.string.str_rule_tip));
        tv_toolbar_right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	Bundle bundle=new Bundle(); 
            	bundle.putString("title", getResources().getString(R.string.str_rule_tip));
            	bundle.putString("url", Constant.getInfoUrl()+"?unid=69");
            	Intent intent = new Intent(context,WebViewActivity.class);  
                intent.putExtra("bundle", bundle);  
                startActivity(intent); 
            }
        });
        
        listView = (ListView) findViewById(R.id.list_view);
        listData = new ArrayList<HashMap<String, Object>>();
        
        String uid = Constant.readData(context, "uid");
        url = Constant.getSdkUrl() + "/json_user_huizhenka_list.asp?unid="+uid;
        
        new Thread(new GetDataThread(url)).start();
	}
	
	
	private class GetDataThread implements Runnable {
		String url = "";
		
		/**
		 * listData is cleared here on the thread that creates the runnable, which is the UI thread
		 * in onCreate. This happens before the worker starts, so each load begins from an empty
		 * list.
		 */
		public GetDataThread(String url){
			this.url = url;
			listData.clear();
		}
		@Override
		public void run() {
			Message m = handler.obtainMessage();
			HashMap<String,Object> map = new HashMap<String,Object>();
			HttpURLConnection conn = null;
			try{
				conn = (HttpURLConnection)HttpRequestUtil.sendGetRequest(url, null, null);
				
				// Sets connect and read limits of 5 s and 8 s; a timeout throws into the catch
				// below.
				conn.setConnectTimeout(5 * 1000);
		        conn.setReadTimeout(8 * 1000);
				InputStream is = conn.getInputStream();
		
				String result = HttpRequestUtil.read2String(is);
				is.close();
				conn.disconnect();
				
				Log.i("MyServiceCardActivity", url+"====="+result);
				// The body must be a JSON array. A parse error, or a getString on a missing key,
				// throws out of the loop, and the catch only prints the trace. No message then
				// reaches the handler, so no adapter is set.
				JSONArray jsonArray = new JSONArray(result);
				JSONObject jsonObject = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = (JSONObject) jsonArray.opt(i);
					if (jsonObject != null) {
						map = new HashMap<String,Object>();
						// Entries with an empty "bianhao" are skipped. Example: an array of three
						// entries where the second has bianhao "" gives listData two maps.
						if(!"".equals(jsonObject.getString("bianhao")))
						{
							map.put("unid", jsonObject.getString("unid"));
							map.put("bianhao", jsonObject.getString("bianhao"));
							map.put("intime", jsonObject.getString("intime"));
							map.put("zhuangtai", jsonObject.getString("zhuangtai"));
							map.put("tishi", jsonObject.getString("tishi"));
							// Each row also carries the drawable resource id R.drawable.ka under
							// "ticket", as an Integer rather than a String.
							map.put("ticket", R.drawable.ka);
							listData.add(map);
						}
					}
				}
				m.what = 0;
				handler.sendMessage(m);
			}catch(Exception e){
				e.printStackTrace();
			}
		}


	}
	/**
	 * Runs on the UI thread from the handler. An empty list still gets an adapter after the toast,
	 * so the list view is always reset to the current listData.
	 */
	public void updateListView(){
		if(listData.isEmpty()){
			Constant.showToast(context, "没有服务卡！");
		}
		MyServiceCardAdapter stAdapter = new MyServiceCardAdapter(listData,context);
		listView.setAdapter(stAdapter);
	}
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views. Only what == 0 is acted on.
	 */
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {
            switch (msg.what) {  
            case 0:  
            	updateListView();
                break;             
            default:  
                break;  
            }  
        }  
    };
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                 finish();
        }
        return true;
    }
}
