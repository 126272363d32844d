/*
 * Shows a pull-to-refresh list of video rows fetched as JSON pages from the server, and opens
 * VideoPlayActivity for a tapped row. The first page loads on a plain worker thread, whose rows
 * reach the main thread through the handler; the handler swaps them into listData and rebuilds the
 * adapter. Pulling down reloads page 1 the same way. Loading more fetches the next page inside an
 * AsyncTask and appends only rows whose shipin_unid is not already listed. The page and curr_page
 * fields track how far paging has gone, so an empty page can be rolled back.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.view.RefreshListView;
import com.seldevik.app.widget.VideoAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoActivity extends BaseActivity implements RefreshListView.OnRefreshListener {
    Context context;
    Toolbar mToolbar;
    TextView tv_toolbar_title;
    RefreshListView listView;
    /**
     * Each row is a map keyed by the JSON field names. The whole list is replaced by the handler's
     * case 0, and onLoadingMore grows it in place.
     */
    List<HashMap<String, Object>> listData;
    VideoAdapter videoAdapter;
    /**
     * Built once, when the activity is constructed; every request adds a page query to it.
     */
    String path = Constant.getSdkUrl() + "/json_shipin_list.asp";
    /**
     * Number of the last page fetched. curr_page keeps the previous value so that onLoadingMore
     * can roll back after an empty page.
     */
    int page = 1;
    int curr_page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        tv_toolbar_title= (TextView)mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.title_video));
        listData=new ArrayList<>();
        listView=(RefreshListView)findViewById(R.id.list_view);
        String url = path +"?page=1";
        // The result comes back as a handler message, so the adapter exists only once that message
        // has been handled.
        new Thread(new GetDataThread(url)).start();
        listView.setOnRefreshListener(this);
    }

    private void updateListView(){
        // A new adapter is made on every call. The click listener reads listData when the click
        // happens, so it sees whichever list is current at that moment.
        videoAdapter=new VideoAdapter(listData,this,this);
        listView.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view,int position)
            {
                HashMap map_item = listData.get(position);
                // Keys missing from the row become empty strings rather than throwing.
                String unid       = map_item.containsKey("shipin_unid")?map_item.get("shipin_unid").toString():"";
                String title      = map_item.containsKey("shipin_title")?map_item.get("shipin_title").toString():"";
                String content      = map_item.containsKey("shipin_jianjie")?map_item.get("shipin_jianjie").toString():"";
                String cover_url  = map_item.containsKey("shipin_defaultpic")?""+map_item.get("shipin_defaultpic"):"";
                Intent intent=new Intent(VideoActivity.this,VideoPlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("content", content);
                bundle.putString("unid", unid);
                // For an unid of "42", the URL is Constant.getVedioUrl() followed by "?unid=42".
                String url = Constant.getVedioUrl()+"?unid="+unid;
                bundle.putString("url", url);
                bundle.putString("cover_url", cover_url);
                // The extras travel together inside one nested bundle under the key "bundle",
                // which is where VideoPlayActivity looks for them.
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * The index must be within listData. Removing a row shifts every later row down by one before
     * the adapter is told to redraw.
     */
    public void deleteItem(int index){
        listData.remove(index);
        videoAdapter.notifyDataSetChanged();
    }
    /**
     * Reloads page 1 into a new list, which the handler's case 0 shows in place of the rows, and
     * resets the page counter.
     */
    private void freshListView(){
        String url = path +"?page=1";
        new Thread(new GetDataThread(url)).start();
    }
    @Override
    public void onDownPullRefresh() {
        // 下拉刷新
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                // The 500 ms pause happens off the main thread. The header is hidden once the
                // pause ends, while the rows arrive separately through the handler.
                SystemClock.sleep(500);
                String url = path +"?page=1";
                new Thread(new GetDataThread(url)).start();
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                listView.hideHeaderView();
            }
        }.execute(null, null, null);
    }

    /**
     * what 0 carries the rows of page 1, which replace listData, so the adapter is rebuilt and page
     * goes back to 1. what -1 means the request failed, and both loading indicators are hidden.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 读取成功
                    page = 1;
                    // The unchecked cast holds because GetDataThread always puts its own List of
                    // row maps in obj when what is 0.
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

    @Override
    public void onLoadingMore() {
        // 加载更多
        listView.hideHeaderView();
        new AsyncTask<Void,Void,Void>(){
            List<HashMap> newList;
            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(500);
                // Example: with page at 2, curr_page becomes 2 and page 3 is requested. If that
                // page is empty, page goes back to 2, so the next load asks for page 3 again.
                curr_page=page;
                page++;
                String url = path +"?page="+page;
                newList=getNewList(url);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // newList is never null here, because getNewList returns its list on every path,
                // including failure.
                if(newList.size()==0)
                {
                    page=curr_page;
                }
                List<HashMap> addList = new ArrayList<HashMap>();
                for(HashMap map : newList)
                {
                    // Counts the listed rows checked before a match. For listed unids A, B and C,
                    // a new row D runs j up to 3, which equals the size, so D is added. A new row
                    // B stops at j = 1 and is skipped. Rows are compared only with listData, not
                    // with each other.
                    int j=0;
                    for(HashMap<String,Object> map1: listData)
                    {
                        if(map.get("shipin_unid").equals(map1.get("shipin_unid")))
                        {
                            break;
                        }
                        j++;
                    }
                    if(listData.size() ==j )
                    {
                        addList.add(map);
                    }
                }
                for(HashMap map : addList)
                {
                    listData.add(map);
                }
                // The adapter is redrawn after all new rows are appended, then the footer
                // indicator is hidden.
                videoAdapter.notifyDataSetChanged();
                listView.hideFooterView();
            }
        }.execute(null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the pair of request code 0 and result code 1 triggers a reload; any other result is
        // ignored.
        if(requestCode==0 && resultCode==1){
            freshListView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item. Only the home item does anything, and it finishes the
        // activity.
        if(item.getItemId()==android.R.id.home) {
            finish();
        }
        return true;
    }

    private List<HashMap> getNewList(String url){
        List<HashMap> list=new ArrayList<HashMap>();
        try {
            HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
            // The status code is read but not checked. With HttpURLConnection, an error status
            // makes getInputStream throw, which lands in the catch.
            conn.getResponseCode();

            InputStream inputStream = conn.getInputStream();
            String jsonString = HttpRequestUtil.read2String(inputStream);
            inputStream.close();
            conn.disconnect();

            JSONArray rowsArray = new JSONArray(jsonString);
            for (int i = 0; i < rowsArray.length(); i++)
            {
                // An element that is not an object makes this cast throw, which ends the parse
                // through the catch.
                JSONObject obj = (JSONObject)rowsArray.opt(i);
                if(obj==null) continue;
                HashMap map = new HashMap();
                // getString throws when a key is absent, so these fields are required. jianjie,
                // xingming and dianming are optional and default to "".
                map.put("shipin_unid",    obj.getString("shipin_unid"));
                map.put("shipin_title",      obj.getString("shipin_title"));
                String shipin_jianjie = obj.has("shipin_jianjie")?obj.getString("shipin_jianjie"):"";
                map.put("shipin_jianjie",    shipin_jianjie);
                map.put("shipin_touxiang",   obj.getString("shipin_touxiang"));
                map.put("shipin_tag",        obj.getString("shipin_tag"));
                map.put("shipin_dianzan",    obj.getString("shipin_dianzan"));
                map.put("shipin_zhuanfa",    obj.getString("shipin_zhuanfa"));
                map.put("shipin_hits",       obj.getString("shipin_hits"));
                map.put("shipin_tuijian",    obj.getString("shipin_tuijian"));
                map.put("shipin_defaultpic", obj.getString("shipin_defaultpic"));
                map.put("shipin_shipin",     obj.getString("shipin_shipin"));
                String shipin_xingming = obj.has("shipin_xingming")?obj.getString("shipin_xingming"):"";
                map.put("shipin_xingming",   shipin_xingming);
                String shipin_dianming = obj.has("shipin_dianming")?obj.getString("shipin_dianming"):"";
                map.put("shipin_dianming",   shipin_dianming);
                list.add(map);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            // Rows parsed before a failure are still returned, so load-more can append a partial
            // page.
            return list;
        }
        return  list;
    }

    /**
     * Fills a list of its own on the worker thread, then posts it with what 0. If anything fails,
     * it posts what -1, and the rows parsed before the failure are dropped.
     */
    private class GetDataThread implements Runnable {
        private String url;
        public GetDataThread(String url){
            this.url=url;
        }
        @Override
        public void run() {
            // The message is obtained from the handler, so sendMessage delivers it to
            // handleMessage on the thread that created the handler, which is the main thread.
            Message msg = handler.obtainMessage();
            List<HashMap<String, Object>> rows = new ArrayList<>();
            try {
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                conn.getResponseCode();
                InputStream inputStream = conn.getInputStream();
                String jsonString = HttpRequestUtil.read2String(inputStream);
                inputStream.close();
                conn.disconnect();

                JSONArray rowsArray = new JSONArray(jsonString);
                for (int i = 0; i < rowsArray.length(); i++) {
                    JSONObject obj = (JSONObject) rowsArray.opt(i);
                    if(obj==null) continue;
                    HashMap map = new HashMap();
                    map.put("shipin_unid",    obj.getString("shipin_unid"));
                    map.put("shipin_title",      obj.getString("shipin_title"));
                    String shipin_jianjie = obj.has("shipin_jianjie")?obj.getString("shipin_jianjie"):"";
                    map.put("shipin_jianjie",    shipin_jianjie);
                    map.put("shipin_touxiang",   obj.getString("shipin_touxiang"));
                    map.put("shipin_tag",        obj.getString("shipin_tag"));
                    map.put("shipin_dianzan",    obj.getString("shipin_dianzan"));
                    map.put("shipin_zhuanfa",    obj.getString("shipin_zhuanfa"));
                    map.put("shipin_hits",       obj.getString("shipin_hits"));
                    map.put("shipin_tuijian",    obj.getString("shipin_tuijian"));
                    map.put("shipin_defaultpic", obj.getString("shipin_defaultpic"));
                    map.put("shipin_shipin",     obj.getString("shipin_shipin"));
                    String shipin_xingming = obj.has("shipin_xingming")?obj.getString("shipin_xingming"):"";
                    map.put("shipin_xingming",   shipin_xingming);
                    String shipin_dianming = obj.has("shipin_dianming")?obj.getString("shipin_dianming"):"";
                    map.put("shipin_dianming",   shipin_dianming);
                    rows.add(map);
                }
                msg.what = 0;
                msg.obj = rows;
                handler.sendMessage(msg);
            } catch (Exception e) {
                msg.what = -1;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }
}
