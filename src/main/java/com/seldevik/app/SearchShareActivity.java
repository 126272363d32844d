/*
 * Searches shared posts by a keyword passed in the launching intent and lists the results.
 * onCreate binds an empty list to the ListView and starts GetShareSearchThread. That thread sends
 * the keyword as parameter "k", parses the JSON array reply into one map per post and hands the
 * list to the handler as message 0. The handler runs on the thread that created the activity,
 * swaps in the new rows and rebinds a fresh adapter, so views are only touched there.
 */
package com.seldevik.app;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.widget.Tutor_Share_LVAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索分享信息
 *
 */
public class SearchShareActivity extends BaseActivity {

	/**
	 * Captured at construction and passed to each new adapter built by updateListView.
	 */
	private Context mContext = this;
	
	private Toolbar mToolbar;
	private TextView tv_toobar_title;
	
	private ListView listView;
	private List<HashMap<String, Object>> listData;
	private Tutor_Share_LVAdapter lvAdapter;
	
	/**
	 * Search endpoint built once per instance from the configured SDK base URL.
	 */
	private String url_share_search = Constant.getSdkUrl()+"/json_fenxiang_search.asp";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_share_search);
		
		String keyword = "";
		// The keyword is read only when an "item" extra is present; otherwise it stays empty and
		// the search runs with an empty "k".
		if(getIntent().getExtras() != null){
			Bundle bundle = getIntent().getExtras();
			String item = bundle.getString("item");
			if (item != null) {
				item = bundle.getString("item");
				if (bundle.getString("keyword") != null) {
					keyword = bundle.getString("keyword");
				}
			}
		}
		
		//设置标题栏
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setLogo(null);
		setSupportActionBar(mToolbar);
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}
		
		tv_toobar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
		// The title is the separator string followed by the keyword, so an empty keyword leaves
		// the separator alone.
		tv_toobar_title.setText(getResources().getString(R.string.str_separator)+keyword);
		
		listView = (ListView) findViewById(R.id.list_view);
		listData = new ArrayList<>();
		
		// The network search runs off the main thread and reports back through handler; the list
		// shown next is empty until message 0 arrives.
		new Thread(new GetShareSearchThread(keyword)).start();
		
		// Binds the empty list at once so the ListView has an adapter before any result comes
		// back.
		updateListView();
	}

	private void updateListView() {
		lvAdapter = new Tutor_Share_LVAdapter(listData, mContext);
		listView.setAdapter(lvAdapter);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			// Result code 1 is handed back to the caller whenever the user leaves through the Up
			// button.
			setResult(1);
			finish();
			break;
		}
		return true;
	}
	
	/**
	 * Created on the main thread during construction, so handleMessage runs there and may update
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 更新列表
				listData = (List<HashMap<String, Object>>) msg.obj;
				updateListView();
				break;
			}
		}
	};
	
	/**
	 * 搜索分享的线程
	 *
	 */
	private class GetShareSearchThread implements Runnable{
		
		/**
		 * Keyword sent with the request; fixed when the runnable is built.
		 */
		String kw = "";
		
		public GetShareSearchThread(String key){
			kw = key;
		}
		
		@Override
		public void run() {
			// Taken before the request so the same Message is filled and sent only on success.
			Message message = handler.obtainMessage();
			HttpURLConnection conn;
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("k", kw);
			
			try {
				conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url_share_search, params, null);
				// Forces the request out; an HTTP error status makes getInputStream throw, which
				// ends in the catch with no refresh.
				conn.getResponseCode();
				InputStream is =conn.getInputStream();
				String readString = HttpRequestUtil.read2String(is);
				is.close();
				conn.disconnect();
				
				// The reply must be a JSON array; anything else throws and no list is posted.
				JSONArray array = new JSONArray(readString);
				List<HashMap<String, Object>> rows = new ArrayList<>();
				for(int i=0;i<array.length();i++){
					JSONObject jsonObject = (JSONObject) array.opt(i);
					// Null entries in the array are skipped without adding a row.
					if(jsonObject!=null){
						HashMap map = new HashMap();
						// Required fields use getString, which throws on a missing key. The catch
						// below then skips message 0, so no refresh is posted and the rows parsed
						// so far are dropped.
						map.put("fenxiang_unid", jsonObject.getString("fenxiang_unid"));
						map.put("fenxiang_tag", jsonObject.getString("fenxiang_tag"));
						map.put("fenxiang_dianzan", jsonObject.getString("fenxiang_dianzan"));
						map.put("fenxiang_hits", jsonObject.getString("fenxiang_hits"));
						map.put("fenxiang_tuijian", jsonObject.getString("fenxiang_tuijian"));
						map.put("fenxiang_touxiang", jsonObject.getString("fenxiang_touxiang"));
						map.put("fenxiang_xingming", jsonObject.getString("fenxiang_xingming"));
						map.put("fenxiang_dianming", jsonObject.getString("fenxiang_dianming"));
						map.put("fenxiang_num", jsonObject.getString("fenxiang_num"));
						map.put("fenxiang_zhuanfa", jsonObject.getString("fenxiang_zhuanfa"));
						// Optional fields default to an empty string when the key is absent.
						map.put("fenxiang_pic", (jsonObject.has("fenxiang_pic")?jsonObject.getString("fenxiang_pic"):""));
						map.put("fenxiang_title", (jsonObject.has("fenxiang_title")?jsonObject.getString("fenxiang_title"):""));
						// Uses get plus string concatenation so a non-string value such as a
						// number is stored as its text.
						map.put("fenxiang_jianjie", (jsonObject.has("fenxiang_jianjie")?""+jsonObject.get("fenxiang_jianjie"):""));
						
						String fenxiang_defaultpic = jsonObject.has("fenxiang_defaultpic") ? jsonObject.getString("fenxiang_defaultpic") : "";
						
						List<Uri> uris = new ArrayList<Uri>();
						List<String> uriStrs = new ArrayList<String>();
						// The default picture field holds several URLs joined by the separator
						// string; the split pieces are parsed one by one.
						if(!"".equals(fenxiang_defaultpic)){
							String[] picUrls = Common.String2Array(fenxiang_defaultpic, getResources().getString(R.string.str_separator));
							for (int j = 0; j < picUrls.length; j++) {
								// Empty pieces, such as those left by a trailing separator, are
								// dropped.
								if (!"".equals(picUrls[j])) {
									Uri uri = Uri.parse(picUrls[j]);
									if (uri != null) {
										uris.add(uri);
										uriStrs.add(picUrls[j]);
									}
								}
							}
						}
						// The adapter receives the picture URLs as plain strings under "pic_uris",
						// an empty list when there are none.
						map.put("pic_uris", uriStrs);
						
						rows.add(map);
					}
				}
				
				// Only reached when every row parsed; the whole result list goes to the handler as
				// one message.
				message.what = 0;
				message.obj = rows;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
