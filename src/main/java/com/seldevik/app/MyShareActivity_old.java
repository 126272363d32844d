/*
 * Shows a paged list of shares in a pull-to-refresh list. A GetDataThread fetches page 1 and posts
 * its rows to the handler, which replaces listData, resets page to 1 and builds a new adapter.
 * Pulling down waits half a second and starts the same page-1 load. Loading more fetches the next
 * page through getNewList inside an AsyncTask and appends only rows whose "unid" is not listed
 * yet. page and curr_page hold the paging state shared by these paths. The toolbar's plus button
 * opens ShareActivity for a result, and result code 1 reloads page 1.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.view.RefreshListView;
import com.seldevik.app.widget.My_Share_LVAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShareActivity_old extends BaseActivity implements RefreshListView.OnRefreshListener {
	Context context;
	
	Toolbar mToolbar;
	TextView tv_toobar_title;
	
	ImageView iv_toolbar_btn;

	String userId = "";

    /**
     * page is the last page requested. curr_page keeps the page from before the last load-more, so
     * an empty result can roll back to it.
     */
    int page = 1;
    int curr_page = 1;
    
	RefreshListView listView;
	List<HashMap<String,Object>> listData;
	/**
	 * Stays null until the first successful load reaches the handler. deleteItem and load-more
	 * both call notifyDataSetChanged on it, so they expect that load to have completed.
	 */
	My_Share_LVAdapter lvAdapter;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.listview_refresh_with_toolbar);
        context = MyShareActivity_old.this;
        userId = Constant.readData(context, "uid");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        /*
         * 设置toolbar的标题
         */
        tv_toobar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toobar_title.setText(getResources().getString(R.string.title_my_share));
        
        iv_toolbar_btn = (ImageView) mToolbar.findViewById(R.id.iv_toolbar_btn);
        iv_toolbar_btn.setImageResource(R.drawable.icon_plus);
        
        listData = new ArrayList<HashMap<String, Object>>();
        listView = (RefreshListView) findViewById(R.id.list_view);
        
        String url = Constant.getSdkUrl() + "/json_daoshi_fenxiang_list.asp?id="+userId + "&page=1";
        new Thread(new GetDataThread(url)).start();
        
        iv_toolbar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开分享页面
        		Intent intent = new Intent(MyShareActivity_old.this, ShareActivity.class);
        		// Request code 0 is the one onActivityResult checks for.
        		MyShareActivity_old.this.startActivityForResult(intent, 0);
            }
        });
        listView.setOnRefreshListener(MyShareActivity_old.this);
        // 设置长按事件监听
        listView.setOnLongClickListener(new View.OnLongClickListener() {
			
        	@Override
			public boolean onLongClick(View v) {
            	// The long click only logs the view; returning false tells Android the event was
            	// not consumed.
            	Log.i("MyShareAcitivity", "======="+v);
				return false;
			}
		});
       
	}

	private void updateListView() {
    	lvAdapter = new My_Share_LVAdapter(listData, MyShareActivity_old.this);
    	listView.setAdapter(lvAdapter);
	}
	/**
	 * index must be a valid position in listData, or remove throws IndexOutOfBoundsException.
	 * lvAdapter must already exist.
	 */
	public void deleteItem(int index) {
		Log.i("MyShareActivity_old", "========删除=======" + index);
		listData.remove(index);
		lvAdapter.notifyDataSetChanged();/* 当某个Item删除后，在重绘一下 */
	}

	private void freshListView(){
    	// GetDataThread fills a new list, which case 0 shows in place of the old one, so a reload
    	// does not show every entry twice.
    	String url = Constant.getSdkUrl() + "/json_daoshi_fenxiang_list.asp?id="+ userId + "&page=1";
    	new Thread(new GetDataThread(url)).start();
    }
	
    @Override
    public void onDownPullRefresh() {
        // The sleep and the thread start run off the UI thread. onPostExecute hides the header
        // once the half second is over, whether or not the page-1 load has come back. The new rows
        // arrive later through handler message 0.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void aVoid) {
                listView.hideHeaderView();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                SystemClock.sleep(500);
                // 重新加载页面
                String url = Constant.getSdkUrl() + "/json_daoshi_fenxiang_list.asp?id="+userId + "&page=1";
                new Thread(new GetDataThread(url)).start();
                return null;
            }
        }.execute(null, null, null);
    }

    @Override
    public void onLoadingMore() {
        // Closes the pull-down header before the load-more task runs.
        listView.hideHeaderView();
        new AsyncTask<Void, Void, Void>() {

            List<HashMap> newList;

            @Override
            protected void onPostExecute(Void aVoid) {
                // An empty page rolls page back to curr_page, so the next load-more asks for the
                // same page again. Example: page is 2, the task sets curr_page 2 and page 3, page
                // 3 comes back empty, page returns to 2, and the next call requests page 3 again.
                if (newList.size() == 0) {
                    page = curr_page;
                }
                // Keeps only rows whose "unid" is not yet in listData. i counts the rows passed
                // before a match and reaches listData.size() only when none matched. Example:
                // listData holds A and B and the page holds B and C; B stops at i = 1 and is
                // dropped, while C runs i to 2 and is added.
                List<HashMap> addList = new ArrayList<HashMap>();
                for (HashMap item : newList) {
                	int i = 0;
                	for (HashMap<String,Object> data:listData) {
						if(item.get("unid").equals(data.get("unid"))){
							break;
						}else{
							i++;
						}
					}
                	if(listData.size() == i)
                		addList.add(item);
                }
                // Appending after the loop means rows of one page are compared only with rows
                // listed before this load, not with each other.
                for (HashMap data : addList) {
					listData.add(data);
				}
                lvAdapter.notifyDataSetChanged();
                listView.hideFooterView();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the UI thread after a half-second pause. curr_page records the page
                // before the step so onPostExecute can undo it.
                SystemClock.sleep(500);
                curr_page = page;
                page++;
                
                String url = Constant.getSdkUrl() + "/json_daoshi_fenxiang_list.asp?id="+ userId + "&page=" + page;
                // getNewList does not throw. On failure it returns whatever rows were parsed
                // before the error, possibly none.
                newList = getNewList(url);
                return null;
            }
        }.execute(null, null, null);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Only the request from the plus button (code 0) is handled. Result code 1 reloads page 1;
        // any other result is only logged.
        if (requestCode == 0) {
            if (resultCode == 1) {
                freshListView();
            } else {
            	Log.i("MyShareActivity_old", "失败");
            }
        }
    }
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                 finish();
        }
        return true;
    }
	/**
	 * Fetches one page and parses it much like GetDataThread, but here "daoshiid" is required and
	 * "title" is not read. Any exception is caught, so the caller gets the rows parsed so far
	 * instead of an error.
	 */
	private List<HashMap> getNewList(String url){
    	List<HashMap> list = new ArrayList<HashMap>();
    	try{
    		HttpURLConnection conn = (HttpURLConnection)HttpRequestUtil.sendGetRequest(url, null, null);
    		conn.getResponseCode();
    		
    		InputStream is = conn.getInputStream();
		
			String result = HttpRequestUtil.read2String(is);
			is.close();
			conn.disconnect();
			
			JSONArray jsonArray = new JSONArray(result);
			JSONObject jsonObject = null;
			
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = (JSONObject) jsonArray.opt(i);
				if (jsonObject != null) {
					HashMap<String,Object> map = new HashMap<String,Object>();
					
					map.put("unid",jsonObject.getString("unid"));
					map.put("daoshi",jsonObject.getString("daoshi"));
					map.put("daoshiid",jsonObject.getString("daoshiid"));
					map.put("touxian",jsonObject.getString("touxian"));
					map.put("tag",jsonObject.getString("tag"));
					
					map.put("dianzan",jsonObject.getString("dianzan"));
					map.put("hits",jsonObject.getString("hits"));
					map.put("tuijian",jsonObject.getString("tuijian"));
					map.put("touxiang",jsonObject.getString("touxiang"));
					// "content" defaults to an empty string when absent. The other getString keys
					// are required, and a missing one throws into the catch.
					map.put("content", jsonObject.has("content") ? jsonObject.getString("content") : "");
					//处理图片
					String sDefaultPic = "";
					if(jsonObject.has("DefaultPic")){
						sDefaultPic = jsonObject.getString("DefaultPic");
					}
					List<Uri> picUris = new ArrayList<Uri>();
			        List<String> sPics = new ArrayList<String>();
			        if (!"".equals(sDefaultPic)) {
			            // Common.String2Array with the str_separator resource turns DefaultPic
			            // into pieces. Empty pieces are skipped, and "pic_uris" stores the
			            // remaining pieces as strings rather than Uri objects.
			            String[] pics = Common.String2Array(sDefaultPic, getResources().getString(R.string.str_separator));
			            for (int k = 0; k < pics.length; k++) {
			            	if(!"".equals(pics[k])){
			            		Uri uri = Uri.parse(pics[k]);
				                if(uri != null){
				                	picUris.add(uri);
				                	sPics.add(pics[k]);
				                }
			            	}
			            }
			        }
			        map.put("pic_uris", sPics);
					
					list.add(map);
				}
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return list;
    }
	/**
	 * Bound to the main thread. Message 0 carries the page-1 rows in obj; -1 reports a failed load
	 * so the refresh header and footer close.
	 */
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {
            switch (msg.what) {  
            case 0:  
            	// A new adapter replaces lvAdapter each time, so later notify calls go to the
            	// current one. The rows of page 1 replace listData, so load-more goes on from there.
            	page = 1;
            	// GetDataThread is the only sender of what 0 in this class, and it always puts its
            	// rows list in obj, which makes this cast hold.
            	listData = (List<HashMap<String, Object>>) msg.obj;
            	updateListView();
                break;             
            case -1:
            	listView.hideHeaderView();
                listView.hideFooterView();
                break; 
            default:  
                break;  
            }  
        }  
    };
    
	private class GetDataThread implements Runnable {
		private String url;

		/**
		 * Holds only the URL; listData, page and the adapter are changed on the UI thread by the
		 * handler.
		 */
		public GetDataThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			Message m = handler.obtainMessage(); // 获取一个Message
			List<HashMap<String, Object>> rows = new ArrayList<>();
			
			try{
				HttpURLConnection conn = (HttpURLConnection)HttpRequestUtil.sendGetRequest(url, null, null);
				// The status code is used only in the log line. For a status of 400 or above,
				// getInputStream throws, which ends in message -1.
				int code = conn.getResponseCode();
				InputStream is = conn.getInputStream();
		
				String result = HttpRequestUtil.read2String(is);
				is.close();
				conn.disconnect();
				Log.i("SearchShareActivity", code+"=========================="+result);
				JSONArray jsonArray = new JSONArray(result);
				JSONObject jsonObject = null;
				
				
				for(int i=0; i<jsonArray.length(); i++){
					jsonObject = (JSONObject)jsonArray.opt(i);
					if(jsonObject != null){
						HashMap map = new HashMap();
						
						map.put("unid",jsonObject.getString("unid"));
						map.put("daoshi",jsonObject.getString("daoshi"));
						// Here "daoshiid", "title" and "content" are optional. The other getString
						// keys still throw when missing.
						map.put("daoshiid",jsonObject.has("daoshiid") ? jsonObject.getString("daoshiid") : "");

						map.put("touxian",jsonObject.getString("touxian"));
						map.put("tag",jsonObject.getString("tag"));

						map.put("dianzan",jsonObject.getString("dianzan"));
						map.put("hits",jsonObject.getString("hits"));
						map.put("tuijian",jsonObject.getString("tuijian"));
						map.put("touxiang",jsonObject.getString("touxiang"));
						map.put("title", jsonObject.has("title") ? jsonObject.getString("title") : "");
						map.put("content", jsonObject.has("content") ? jsonObject.getString("content") : "");
						
						//处理图片
						String sDefaultPic = "";

						if(jsonObject.has("DefaultPic")){
							sDefaultPic = jsonObject.getString("DefaultPic");
						}
						List<Uri> picUris = new ArrayList<Uri>();
				        List<String> sPics = new ArrayList<String>();
				        if (!"".equals(sDefaultPic)) {
				            String[] pics = Common.String2Array(sDefaultPic, getResources().getString(R.string.str_separator));
				            for (int k = 0; k < pics.length; k++) {
				            	if(!"".equals(pics[k])){
				            		Uri uri = Uri.parse(pics[k]);
					                if(uri != null){
					                	picUris.add(uri);
					                	sPics.add(pics[k]);
					                }
				            	}
				            }
				        }
				        map.put("pic_uris", sPics);
						
						rows.add(map);
					}
				}
				m.what = 0;
				m.obj = rows;
				handler.sendMessage(m);
			}catch(Exception e){
				m.what = -1;
				handler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}
}
