/*
 * Lists products in a RefreshListView with pull-to-refresh and load-more paging. The first page
 * comes from GetDataThread, started by onCreate and by onDownPullRefresh. It parses a JSON array
 * into a new row list and hands it to handler, which replaces listData and rebuilds the adapter
 * through updateListView. onLoadingMore instead fetches the next page with getNewList inside an
 * AsyncTask, then, on the main thread, appends only rows whose goods_unid is not yet listed. page
 * and curr_page track the loaded page and are shared between the main thread and these background
 * tasks.
 */
package com.seldevik.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.view.RefreshListView;
import com.seldevik.app.widget.GoodAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsActivity extends AppCompatActivity implements RefreshListView.OnRefreshListener {
    Context context;    private GoodAdapter adapter;
    Toolbar mToolbar; TextView tv_toobar_title;
    private RefreshListView listView;
    private List<HashMap<String,Object>> listData;
    ProgressDialog progressDialog;

    /**
     * Base list url; each request adds a page query value, so page 2 gives path + "?page=2".
     */
    private String path = Constant.getSdkUrl()+ "/json_chanpin_list.asp";
    /**
     * page is the highest page shown so far. curr_page saves its value before a load-more so it
     * can be restored when that load returns nothing.
     */
    private int page = 1;
    private int curr_page = 1;
    private Handler handler = new Handler(){
        @Override public void handleMessage(Message msg) {
            switch (msg.what){
                // Only GetDataThread sends what == -1, when page 1 fails to load; steps back one
                // page, never below page 1.
                case -1: //加载失败
                    Constant.hideProgressDiaglog(progressDialog);
                    if ( page > 1 ){ page = page - 1; }
                    break;
                case 0: //获取数据成功，更新列表
                    Constant.hideProgressDiaglog(progressDialog);
                    // Every GetDataThread load is page 1, so paging restarts there and the next
                    // load-more asks for page 2.
                    page = 1; //列表更新页码为1
                    // msg.obj is the rows list built by GetDataThread, so listData becomes a new
                    // list and the earlier rows, including any loaded by load-more, are dropped.
                    listData = (List<HashMap<String,Object>>) msg.obj;
                    updateListView();
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);

        context = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        tv_toobar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toobar_title.setText("产品展示");

        // Each first-page load fills a new list that replaces listData; load-more appends to it.
        listData = new ArrayList<>();
        listView = (RefreshListView) findViewById(R.id.list_view);
        String url = path + "?page=1";
        new Thread(new GetDataThread(url)).start();

        listView.setOnRefreshListener(this);
    }

    private class GetDataThread implements Runnable {
        String url = "";
        public GetDataThread( String url ){ this.url = url; }

        @Override public void run() {
            Message msg = handler.obtainMessage();
            List<HashMap<String,Object>> rows = new ArrayList<>();
            HashMap map = new HashMap();
            try{
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url,null,null);
                int status = conn.getResponseCode(); InputStream is = conn.getInputStream(); String response = HttpRequestUtil.read2String(is);
                is.close(); conn.disconnect();

                JSONArray jaData = new JSONArray(response); JSONObject oj;
                for(int i=0;i<jaData.length();i++){
                    oj = (JSONObject) jaData.opt(i);
                    if ( oj != null ) {
                        map = new HashMap();
                        // getString throws on an absent field, so one incomplete element fails the
                        // whole page with what == -1.
                        map.put("goods_unid",oj.getString("goods_unid"));
                        map.put("goods_mingcheng",oj.getString("goods_mingcheng"));
                        map.put("goods_defaultpic",oj.getString("goods_defaultpic"));
                        map.put("goods_jiage",oj.getString("goods_jiage"));
                        rows.add(map);
                    }
                }
                // rows travels to the main thread inside the message; the worker does not touch it
                // after sending.
                msg.what = 0; msg.obj = rows; handler.sendMessage(msg);
            }catch(Exception e){
                msg.what = -1; handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    private void updateListView(){
        adapter = new GoodAdapter(listData,context,GoodsActivity.this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GoodAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // position indexes listData; a missing goods_unid or goods_mingcheng becomes ""
                // rather than throwing.
                HashMap map = listData.get(position);
                String goods_unid = map.containsKey("goods_unid")?map.get("goods_unid").toString():"";
                String goods_mingcheng = map.containsKey("goods_mingcheng")?map.get("goods_mingcheng").toString():"";

                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle(); bundle.putString("title", goods_mingcheng);
                bundle.putString("url", Constant.getGoodsUrl() + "?unid=" + goods_unid);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }

    @Override public void onDownPullRefresh() {
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... params) {
                // The 1 s sleep runs on the AsyncTask's background thread. GetDataThread is then
                // started on its own thread and doInBackground returns at once, so hideHeaderView
                // runs without waiting for the data; handler applies that data later.
                SystemClock.sleep(1000);
                page = 1;
                String url = path + "?page=" + page;
                new Thread(new GetDataThread(url)).start();
                return null;
            }

            @Override protected void onPostExecute(Void result) {
                listView.hideHeaderView();
            }
        }.execute(null,null,null);
    }

    @Override public void onLoadingMore() {
        new AsyncTask<Void, Void, Void>() {
            List<HashMap> newList;
            @Override protected Void doInBackground(Void... params) {
                SystemClock.sleep(500);
                // page moves forward before the request. For example, with page at 1 the request
                // asks for page 2 and curr_page keeps 1.
                curr_page = page;
                page = page + 1;
                String url = path + "?page=" + page;
                newList = getNewList( url );
                return null;
            }
            @Override protected void onPostExecute(Void result) {
                // An empty result puts page back to curr_page, so the same page is asked for next
                // time. getNewList also returns an empty list on a failure that happens before any
                // row is parsed.
                if ( newList.size() == 0 ){ page = curr_page; } //没有数据时，page恢复
                List<HashMap> newData = new ArrayList<>();
                // Rows already listed are skipped by comparing goods_unid. With listData holding A
                // and B and a new page of A and C, only C is appended. The check scans the whole
                // list for each new row.
                for (HashMap map : newList) {
                    boolean exists = false;
                    for (Iterator iter = listData.iterator(); iter.hasNext();) {
                        HashMap old = (HashMap) iter.next();
                        // Every map from getNewList has goods_unid set, because getString throws
                        // before a map without it is added.
                        if ( map.get("goods_unid").equals(old.get("goods_unid")) ){ exists = true; break; }   //关键字段
                    }
                    if ( !exists ){ newData.add(map); }
                }
                for(HashMap map : newData){ listData.add(map); }
                adapter.notifyDataSetChanged(); //更新
                listView.hideFooterView();
            }
        }.execute(null,null,null);
    }

    //获取下一页商品列表
    private List<HashMap> getNewList( String url){
        // Runs on the caller's thread, here the load-more background thread. Any failure is caught
        // and returns the rows parsed before it, or an empty list, so a failed load looks the same
        // to the caller as a page with no rows.
        List<HashMap> list = new ArrayList<>();
        HashMap map;
        try{
            HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url,null,null);
            int status = conn.getResponseCode(); InputStream is = conn.getInputStream(); String response = HttpRequestUtil.read2String(is);
            is.close(); conn.disconnect(); Log.i("GoodsActivity",status + "=============loadmore=============" + response);

            JSONArray jaData = new JSONArray(response); JSONObject oj;
            for(int i=0;i<jaData.length();i++){
                oj = (JSONObject) jaData.opt(i);
                if ( oj != null ) {
                    map = new HashMap();
                    map.put("goods_unid",oj.getString("goods_unid"));
                    map.put("goods_mingcheng",oj.getString("goods_mingcheng"));
                    map.put("goods_defaultpic",oj.getString("goods_defaultpic"));
                    map.put("goods_jiage",oj.getString("goods_jiage"));
                    list.add(map);
                }
            }
        }catch(Exception e){    e.printStackTrace();    }
        return list;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish(); //返回按钮
        }

        // Returns true for all items; only home finishes the activity.
        return true;
    }
}
