/*
 * Shows a paged list of company updates fetched as JSON from the server, with pull-to-refresh and
 * load-more. The first page and every refresh run GetShareThread on a plain thread, which parses
 * the rows and posts them to handler; handler then swaps in the new list and a new adapter on the
 * main thread. Load-more instead fetches the next page through getNewList inside an AsyncTask and
 * appends the rows to the current list. Both paths share page and curr_page: load-more advances
 * page and rolls it back when a page comes back empty, while a successful full fetch resets it to
 * 1.
 */
package com.seldevik.app;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.view.RefreshListView;
import com.seldevik.app.widget.CompanyInfoAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyInfoActivity extends BaseActivity implements RefreshListView.OnRefreshListener {
    private RefreshListView listView;
    private CompanyInfoAdapter adapter;
    /**
     * Rows shown by the list, each a map from JSON field names (plus pic_uris) to values; case 0
     * of handler replaces the whole list, while load-more appends to it and notifies the adapter
     * built over it.
     */
    private List<HashMap<String,Object>> listData;
    /**
     * Number of the last page requested; it starts at 1, is raised by load-more, and is set back
     * to 1 by a refresh and by a successful full fetch.
     */
    private int page = 1;
    /**
     * Value of page saved before load-more advances it, so it can be restored when the next page
     * has no rows.
     */
    private int curr_page = 1;
    Toolbar mToolbar;
    TextView tv_toolbar_title;
    ProgressDialog progressDialog;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        context = this;
        //顶部菜单
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");
        }
        tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText("公司动态");
        listView = (RefreshListView)findViewById(R.id.list_view);
        listData= new ArrayList<HashMap<String,Object>>();
        // The dialog opened here is closed only in handler, on message 0 or -1 from
        // GetShareThread.
        progressDialog = Constant.showProgressDialog(context, "正在加载，请稍候...");
        String url = Constant.getSdkUrl()+"/json_dongtai_list.asp?page="+page;
        // The network call runs off the main thread, and its result comes back through handler.
        Thread thread = new Thread(new GetShareThread(url));
        thread.start();
        //下拉或加载更多
        listView.setOnRefreshListener(this);
    }

    /**
     * Builds a fresh adapter over the current listData rather than notifying the old one, because
     * case 0 replaces listData with a different list object.
     */
    private void updateListView(){
        adapter = new CompanyInfoAdapter(listData,context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDownPullRefresh() {
        //重新请求第一页, 然后通知ListView隐藏HeaderView
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(1000);
                // The thread fills a new list while the shown adapter keeps the old one.
                // onPostExecute hides the header once the thread has been started, and the new
                // list arrives later through handler case 0.
                page = 1;
                String url = Constant.getSdkUrl()+"/json_dongtai_list.asp?page="+page;
                Thread thread = new Thread(new GetShareThread(url));
                thread.start();
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                listView.hideHeaderView();
            }
        }.execute(null, null, null);
    }

    @Override
    public void onLoadingMore() {
        //请求下一页, 数据加载完成后, 通知ListView隐藏FooterView
        new AsyncTask<Void, Void, Void>() {
            List<HashMap> newList;
            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(500);
                // Example: with page 3 shown, curr_page becomes 3 and page 4 is requested; if page
                // 4 returns no rows, onPostExecute sets page back to 3, so the next load-more asks
                // for page 4 again.
                curr_page = page;
                page++;
                String url = Constant.getSdkUrl()+"/json_dongtai_list.asp?page="+page;
                // getNewList runs synchronously here on the AsyncTask's background thread, unlike
                // the refresh path, which starts a separate thread.
                newList = getNewList(url);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                //到底了,页数重新变为最大页数
                if(newList.size()==0){
                    page = curr_page;
                }
                //将新的数据添加到集合中反馈出去
                List newData = new ArrayList();
                // When listData is empty, iter.hasNext() is false and no new row is added at all.
                for(HashMap map:newList){
                    //只与旧数据的第一项比较
                    Iterator iter = listData.iterator();
                    if(iter.hasNext()){
                        HashMap first = (HashMap)iter.next();
                        //不相等，表示是新的，才能获得
                        if(!map.get("fenxiang_unid").equals(first.get("fenxiang_unid"))){
                            newData.add(map);
                        }
                    }
                }
                //添加到旧数据后面
                for(HashMap map : (List<HashMap>) newData){
                    listData.add(map);
                }
                // The adapter built in updateListView holds listData itself, so notifying it shows
                // the appended rows without a new adapter.
                adapter.notifyDataSetChanged();
                listView.hideFooterView();
            }
        }.execute(null, null, null);
    }

    /**
     * Fetches one page and turns each JSON object into the same map layout GetShareThread builds.
     * Any exception stops parsing and is only printed, so the caller gets the rows parsed before
     * it, or an empty list if the request itself failed.
     */
    private List<HashMap> getNewList(String url){
        List<HashMap> newList = new ArrayList<>();
        try{
            HttpURLConnection conn = (HttpURLConnection)HttpRequestUtil.sendGetRequest(url, null, null);
            int responseCode = conn.getResponseCode();
            // The response code is read only for the log line; the body is read whatever the code
            // is.
            InputStream inStream = conn.getInputStream();
            String result = HttpRequestUtil.read2String(inStream);
            inStream.close();
            conn.disconnect();
            Log.i("CompanyInfo",responseCode+"=============loadmore============="+result);
            // The body must be a JSON array; anything else throws and leaves newList empty.
            JSONArray jsonArray = new JSONArray(result);
            for(int i=0; i<jsonArray.length(); i++){
                // opt returns null only for an index out of range; an element that is not an
                // object makes the cast throw, which ends the loop.
                JSONObject jo = (JSONObject)jsonArray.opt(i);
                if(jo!=null){
                    //listData里面只存放数据项，而不是布局，比如被点赞次数，点赞次数，动态内容等
                    HashMap<String,Object> map = new HashMap<>();
                    // getString throws JSONException when a key is missing, so these ten fields
                    // are required, while the three read below are optional and default to an
                    // empty string.
                    map.put("fenxiang_unid",jo.getString("fenxiang_unid"));
                    map.put("fenxiang_tag",jo.getString("fenxiang_tag"));
                    map.put("fenxiang_dianzan",jo.getString("fenxiang_dianzan"));
                    map.put("fenxiang_hits",jo.getString("fenxiang_hits"));
                    map.put("fenxiang_tuijian",jo.getString("fenxiang_tuijian"));
                    map.put("fenxiang_touxiang",jo.getString("fenxiang_touxiang"));
                    map.put("fenxiang_xingming",jo.getString("fenxiang_xingming"));
                    map.put("fenxiang_dianming",jo.getString("fenxiang_dianming"));
                    map.put("fenxiang_num",jo.getString("fenxiang_num"));
                    map.put("fenxiang_zhuanfa",jo.getString("fenxiang_zhuanfa"));
                    String title = "";
                    if(jo.has("fenxiang_title")){
                        title = jo.getString("fenxiang_title");
                    }
                    map.put("fenxiang_title",title);//标题
                    String html = "";
                    if(jo.has("fenxiang_jianjie")){
                        // Concatenating with an empty string turns any JSON value, not only a
                        // string, into text.
                        html = ""+jo.get("fenxiang_jianjie");
                    }
                    map.put("fenxiang_jianjie",html);//简介
                    String defaultPic = "";
                    if(jo.has("fenxiang_defaultpic")){
                        defaultPic = jo.getString("fenxiang_defaultpic");
                    }
                    /***************************************处理图片********************************************/
                    List<Uri> picUris = new ArrayList<>();
                    List<String> picUriStrings = new ArrayList<>();
                    if (!"".equals(defaultPic)) {
                        // defaultPic holds several image URLs joined by the separator string
                        // resource; empty pieces are skipped and the rest are kept as strings
                        // under pic_uris.
                        String[] photo_url_list = Common.String2Array(defaultPic, getResources().getString(R.string.str_separator));
                        for (int j = 0; j < photo_url_list.length; j++) {
                            if (!"".equals(photo_url_list[j])) {
                                Uri mUri = Uri.parse(photo_url_list[j]);
                                if (mUri != null) {
                                    picUris.add(mUri);
                                    picUriStrings.add(photo_url_list[j]);
                                }
                            }
                        }
                    }
                    map.put("pic_uris",picUriStrings);
                    newList.add(map);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return newList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; true is returned for every item, so each selection counts as
        // handled here.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the main thread and
     * can touch the views and listData there.
     */
    private Handler handler = new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Constant.hideProgressDiaglog(progressDialog);
                    // Any successful fetch, whether first page or refresh, resets paging to page 1
                    // and replaces the adapter with a new one over the fetched list.
                    page = 1;
                    // The list built by GetShareThread becomes listData; the old rows are dropped,
                    // not merged.
                    listData = (List<HashMap<String,Object>>) msg.obj;
                    updateListView();
                    break;
                case -1:
                    Constant.hideProgressDiaglog(progressDialog);
                    // A failed full fetch leaves the shown list unchanged and lowers page by one
                    // only when it is above 1, so page never drops below 1 here.
                    if(page>1){
                        page--;
                    }
                    break;
            }
        }
    };

    //开启线程从网络获取数据
    private class GetShareThread implements Runnable{
        private String url;
        private boolean isLast = false;

        public GetShareThread(String url){
            this.url = url;
        }

        /**
         * Parses the page into a new list that message 0 carries. It sends 0 on success and -1
         * on any exception.
         */
        public void run() {
            // The message is obtained before the try, so the success path and the failure path can
            // both send it.
            Message msg = handler.obtainMessage();
            // rows is a new list, never listData, so the list behind the shown adapter is not
            // changed from this thread.
            List<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();
            try{
                HttpURLConnection conn = (HttpURLConnection)HttpRequestUtil.sendGetRequest(url, null, null);
                int responseCode = conn.getResponseCode();
                InputStream inStream = conn.getInputStream();
                String result = HttpRequestUtil.read2String(inStream);
                inStream.close();
                conn.disconnect();
                Log.i("CompanyInfo",responseCode+"=============refresh============="+result);

                // Parsing mirrors getNewList, but here any exception discards all rows and reports
                // -1 instead of keeping what was already parsed.
                JSONArray jsonArray = new JSONArray(result);
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jo = (JSONObject)jsonArray.opt(i);
                    if(jo!=null){
                        //listData里面只存放数据项，而不是布局，比如被点赞次数，点赞次数，动态内容等
                        HashMap map = new HashMap<>();
                        map.put("fenxiang_unid",jo.getString("fenxiang_unid"));
                        map.put("fenxiang_tag",jo.getString("fenxiang_tag"));
                        map.put("fenxiang_dianzan",jo.getString("fenxiang_dianzan"));
                        map.put("fenxiang_hits",jo.getString("fenxiang_hits"));
                        map.put("fenxiang_tuijian",jo.getString("fenxiang_tuijian"));
                        map.put("fenxiang_touxiang",jo.getString("fenxiang_touxiang"));
                        map.put("fenxiang_xingming",jo.getString("fenxiang_xingming"));
                        map.put("fenxiang_dianming",jo.getString("fenxiang_dianming"));
                        map.put("fenxiang_num",jo.getString("fenxiang_num"));
                        map.put("fenxiang_zhuanfa",jo.getString("fenxiang_zhuanfa"));
                        String title = "";
                        if(jo.has("fenxiang_title")){
                            title = jo.getString("fenxiang_title");
                        }
                        map.put("fenxiang_title",title);//标题
                        String html = "";
                        if(jo.has("fenxiang_jianjie")){
                            html = ""+jo.get("fenxiang_jianjie");
                        }
                        map.put("fenxiang_jianjie",html);//简介
                        String defaultPic = "";
                        if(jo.has("fenxiang_defaultpic")){
                            defaultPic = jo.getString("fenxiang_defaultpic");
                        }
                        /***************************************处理图片********************************************/
                        List<Uri> picUris = new ArrayList<>();
                        List<String> picUriStrings = new ArrayList<>();
                        if (!"".equals(defaultPic)) {
                            String[] photo_url_list = Common.String2Array(defaultPic, getResources().getString(R.string.str_separator));
                            for (int j = 0; j < photo_url_list.length; j++) {
                                if (!"".equals(photo_url_list[j])) {
                                    Uri mUri = Uri.parse(photo_url_list[j]);
                                    if (mUri != null) {
                                        picUris.add(mUri);
                                        picUriStrings.add(photo_url_list[j]);
                                    }
                                }
                            }
                        }
                        map.put("pic_uris",picUriStrings);
                        rows.add(map);
                    }else{
                        isLast = true;
                    }
                }
                // An empty array still sends 0, which makes listData an empty list.
                msg.what = 0;
                msg.obj = rows;
                handler.sendMessage(msg);
            } catch(Exception e) {
                msg.what = -1;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }

    }

}
