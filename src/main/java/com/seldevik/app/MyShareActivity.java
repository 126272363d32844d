/*
 * Lists the user's forwarded shares. onCreate builds a list URL from the stored uid, and a worker
 * thread fetches and parses a JSON array into listData. Message 0 on the handler then attaches a
 * MyShareAdapter on the UI thread. The toolbar's right button opens the rule page with unid=66 in
 * WebViewActivity, and Up finishes the screen.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.widget.MyShareAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShareActivity extends BaseActivity {
	Context context;
	Toolbar mToolbar;
	TextView tv_toolbar_title,tv_toolbar_right_btn;
	ListView listView;
	List<HashMap<String,Object>> listData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview_with_toolbar);
		context = MyShareActivity.this;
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
        tv_toolbar_title.setText(getResources().getString(R.string.str_my_share));
        tv_toolbar_right_btn = (TextView) mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_right_btn.setText(getResources().getString(R.string.str_rule_tip));
        tv_toolbar_right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	Bundle bundle=new Bundle(); 
            	bundle.putString("title", getResources().getString(R.string.str_rule_tip));
            	bundle.putString("url", Constant.getInfoUrl()+"?unid=66");
            	Intent intent = new Intent(context,WebViewActivity.class);  
                intent.putExtra("bundle", bundle);  
                startActivity(intent); 
            }
        });
        
        listView = (ListView) findViewById(R.id.list_view);
        listData = new ArrayList<HashMap<String, Object>>();
        
       
        String uid = Constant.readData(context, "uid");
        String url = Constant.getSdkUrl() + "/json_user_zhuanfa_list.asp?unid=" + uid;
        new Thread(new GetDataThread(url)).start();
	}
	
	
	private class GetDataThread implements Runnable {
		String url = "";
		
		/**
		 * The constructor clears listData on the calling thread before the worker starts, so the
		 * list holds only the rows of the latest response.
		 */
		public GetDataThread(String url){
			this.url = url;
			listData.clear();
		}
		@Override
		public void run() {
			Message m = handler.obtainMessage();
			HashMap<String,Object> map = new HashMap<String,Object>();
			try{
				// No timeouts are set on this connection, so the connection's defaults apply.
				HttpURLConnection conn = (HttpURLConnection)HttpRequestUtil.sendGetRequest(url, null, null);
		
				InputStream is = conn.getInputStream();
		
				String result = HttpRequestUtil.read2String(is);
				is.close();
				conn.disconnect();
				
				// The body must be a JSON array, and every entry is kept with no filter. getString
				// throws on any missing key, which ends the loop in the catch. In that case no
				// message is sent and the adapter is never set.
				JSONArray jsonArray = new JSONArray(result);
				JSONObject jsonObject = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = (JSONObject) jsonArray.opt(i);
					if (jsonObject != null) {
						map = new HashMap<String,Object>();
						map.put("shareid", jsonObject.getString("shareid"));
						map.put("unid", jsonObject.getString("unid"));
						map.put("title", jsonObject.getString("title"));
						map.put("content", jsonObject.getString("content"));
						map.put("url", jsonObject.getString("url"));
						// The JSON field "leixing" is stored under the key "type", not under its
						// JSON name.
						map.put("type", jsonObject.getString("leixing"));
						listData.add(map);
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
	 * Builds a fresh adapter on each call. An empty list shows no toast here; it simply yields an
	 * empty adapter.
	 */
	private void updateListView(){
		MyShareAdapter adapter = new MyShareAdapter(listData,context);
		listView.setAdapter(adapter);
	}
	/**
	 * Bound to the main thread, since the activity is created there. Only what == 0 triggers
	 * updateListView; other codes are ignored.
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
