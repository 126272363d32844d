/*
 * Shows a paged list of share entries with pull-to-refresh and load-more driven by RefreshListView
 * callbacks. First-page fetches, at start and on pull-down, run in GetShareThread and pass a fresh
 * list to the handler. The handler replaces listData and builds a new Tutor_Share_LVAdapter.
 * onLoadingMore advances page, fetches through getNewList on an AsyncTask, then on the UI thread
 * appends only rows whose fenxiang_unid is not already shown and notifies the adapter. page and
 * curr_page are shared across these paths. Load-more needs lvAdapter, which only exists after a
 * first-page fetch has succeeded.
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.view.MySearchView;
import com.seldevik.app.view.RefreshListView;
import com.seldevik.app.widget.Tutor_Share_LVAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing OnRefreshListener lets the list view call onDownPullRefresh and onLoadingMore on
 * this activity.
 */
public class HealthInfoActivity extends BaseActivity implements RefreshListView.OnRefreshListener {

    private RefreshListView listView;
    private List<HashMap<String, Object>> listData;
    private Tutor_Share_LVAdapter lvAdapter;
    Context context;

    Toolbar mToolbar;
    MySearchView mySearchView;
    ImageView iv_searchView_btn;
    ImageView iv_btn_back;

    /**
     * Last page number requested; any first-page result sets it back to 1.
     */
    private int page = 1;

    /**
     * The page to fall back to when a load-more request returns no rows.
     */
    private int curr_page = 1;

    /**
     * what 0 means a first-page fetch ended, and the adapter is rebuilt from its rows. what -1
     * means it failed, and page steps back without going below 1.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    page = 1;
                    // The cast matches the List GetShareThread puts in msg.obj; the old list,
                    // including rows added by load-more, is replaced rather than merged.
                    listData = (List<HashMap<String, Object>>) msg.obj;
                    updateListView();
                    break;
                case -1:
                    if(page > 1){
                        page--;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_health_info);

        context = this;
        listView = (RefreshListView) this.findViewById(R.id.list_view);

        listData = new ArrayList<HashMap<String, Object>>();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);

        iv_searchView_btn = (ImageView) mToolbar.findViewById(R.id.iv_searchView_btn);

        mySearchView = (MySearchView) mToolbar.findViewById(R.id.searchView);
        // The search button is shown only while the search field has focus.
        mySearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    iv_searchView_btn.setVisibility(View.VISIBLE);
                }else {
                    iv_searchView_btn.setVisibility(View.GONE);
                }
            }
        });

        iv_searchView_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appending "" turns the field's text into a String; an empty keyword opens
                // nothing.
                String keyword = mySearchView.getText() + "";
                if (!"".equals(keyword)) {
                    gotoSearchAcitivity(keyword);
                }
            }
        });

        iv_btn_back = (ImageView) findViewById(R.id.iv_btn_back);
        iv_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = Constant.getSdkUrl() + "/json_fenxiang_new.asp?page=" + page;

        new Thread(new GetShareThread(url)).start();

        listView.setOnRefreshListener(this);
    }

    private void updateListView(){
        // The adapter wraps this same listData object, which onLoadingMore later appends to before
        // calling notifyDataSetChanged.
        lvAdapter = new Tutor_Share_LVAdapter(listData, context);
        listView.setAdapter(lvAdapter);
    }

    /**
     * 跳转到搜索界面
     * @param keyword
     */
    private void gotoSearchAcitivity(String keyword){
        Intent intent = new Intent(context, SearchShareActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if SearchShareActivity is already in the task, the
        // activities above it are finished and it receives this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("item", context.getResources().getString(R.string.title_share));
        bundle.putString("keyword", keyword);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onDownPullRefresh() {
        // Resets page to 1 and starts a new first-page fetch, whose rows replace the shown ones. The header is
        // hidden once the fetch thread has started, not when its data arrives.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... unused) {
                // The one-second sleep keeps the refresh header on screen at least that long.
                SystemClock.sleep(1000);
                // Set on the AsyncTask's thread; handler case 0 sets it to 1 again when the rows
                // arrive.
                page = 1;
                String url = Constant.getSdkUrl() + "/json_fenxiang_new.asp?page=" + page;
                new Thread(new GetShareThread(url)).start();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the UI thread, which is why the header can be hidden here.
                listView.hideHeaderView();
            }

        }.execute(null, null, null);
    }

    @Override
    public void onLoadingMore() {
        new AsyncTask<Void, Void, Void>() {
            // Filled in doInBackground and read in onPostExecute; getNewList returns a list even
            // on failure, so size() here does not meet null.
            List<HashMap> newList;
            @Override
            protected Void doInBackground(Void... unused) {
                SystemClock.sleep(500);

                // Worked example: with page 2, curr_page becomes 2 and page becomes 3, so page=3
                // is requested. An empty result puts page back to 2, and the next load-more asks
                // for 3 again.
                curr_page = page;
                page += 1;
                String url = Constant.getSdkUrl() + "/json_fenxiang_new.asp?page=" + page;
                newList = getNewList(url);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // getNewList returns whatever rows it parsed before an exception, so an empty list
                // covers both an empty page and a failure before the first row.
                if(newList.size() == 0){
                    page = curr_page;
                }
                List<HashMap> afterList = new ArrayList<HashMap>();
                for(HashMap nmap : newList){
                    // i counts the shown rows passed before a match; reaching listData.size()
                    // means no shown row has this fenxiang_unid. Example: shown [a, b], new [b,
                    // c]: b stops at i=1 and is dropped, c runs i to 2 and is kept.
                    int i = 0;
                    for(HashMap omap : listData){
                        // getString never returns null, so equals here cannot throw on a missing
                        // value.
                        if(nmap.get("fenxiang_unid").equals(omap.get("fenxiang_unid"))){
                            break;
                        }
                        i++;
                    }
                    if(i >= listData.size()){
                        afterList.add(nmap);
                    }
                }

                // New rows are checked only against rows shown before this page, so two equal
                // unids within one page are both kept.
                for (HashMap map : afterList){
                    listData.add(map);
                }
                // This needs lvAdapter from an earlier updateListView call.
                lvAdapter.notifyDataSetChanged();
                listView.hideFooterView();
            }

        }.execute(null, null, null);
    }

    /**
     * Fetches one page and parses it with the same row shape as GetShareThread. Exceptions are
     * caught, and the rows parsed so far are returned.
     */
    private List<HashMap> getNewList(String url) {
        List<HashMap> list = new ArrayList<HashMap>();
        try {
            HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
            // The response code is read only for the log line.
            int responseCode = conn.getResponseCode();
            InputStream in = conn.getInputStream();

            String data = HttpRequestUtil.read2String(in);
            in.close();
            conn.disconnect();
            Log.i("HealthInfo", responseCode + "=============loadmore=============" + data);
            JSONArray jsonarray = new JSONArray(data);
            for (int k = 0; k < jsonarray.length(); k++) {
                JSONObject jsonobj = (JSONObject)jsonarray.opt(k);
                if (jsonobj != null) {

                    HashMap map = new HashMap();
                    map.put("fenxiang_unid", jsonobj.getString("fenxiang_unid"));
                    map.put("fenxiang_tag", jsonobj.getString("fenxiang_tag"));
                    map.put("fenxiang_dianzan", jsonobj.getString("fenxiang_dianzan"));
                    map.put("fenxiang_hits", jsonobj.getString("fenxiang_hits"));
                    map.put("fenxiang_tuijian", jsonobj.getString("fenxiang_tuijian"));
                    map.put("fenxiang_touxiang", jsonobj.getString("fenxiang_touxiang"));
                    map.put("fenxiang_xingming", jsonobj.getString("fenxiang_xingming"));
                    map.put("fenxiang_dianming", jsonobj.getString("fenxiang_dianming"));
                    map.put("fenxiang_num", jsonobj.getString("fenxiang_num"));

                    map.put("fenxiang_zhuanfa", jsonobj.getString("fenxiang_zhuanfa"));
                    // Title and fenxiang_jianjie are optional and default to ""; get plus "" turns
                    // a non-string jianjie into its string form.
                    map.put("fenxiang_title", jsonobj.has("fenxiang_title") ? jsonobj.getString("fenxiang_title") : "");
                    map.put("fenxiang_jianjie", (jsonobj.has("fenxiang_jianjie") ? jsonobj.get("fenxiang_jianjie") + "" : ""));

                    String defaultPics = "";
                    if(jsonobj.has("fenxiang_defaultpic")){
                        defaultPics = jsonobj.getString("fenxiang_defaultpic");
                    }
                    // Only picList2, the raw strings, is stored under pic_uris; picList collects
                    // the parsed Uris beside it.
                    List picList = new ArrayList<Uri>();
                    List picList2 = new ArrayList<String>();
                    if(!"".equals(defaultPics)){
                        // The field is split on the separator string from resources, and empty
                        // pieces are skipped.
                        String[] picArr = Common.String2Array(defaultPics, getResources().getString(R.string.str_separator));
                        for (int i = 0; i < picArr.length; i++){
                            if(!"".equals(picArr[i])){
                                Uri uri = Uri.parse(picArr[i]);
                                if(uri != null) {
                                    picList.add(uri);
                                    picList2.add(picArr[i]);
                                }
                            }
                        }
                    }
                    map.put("pic_uris",picList2);

                    list.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
    /**
     * Fetches one page into a list of its own, which the handler's case 0 then shows.
     */
    private class GetShareThread implements Runnable{
        private String url;
        private boolean isLast = false;
        public GetShareThread(String url) {
            this.url = url;
        }
        @Override
        public void run(){
            Message msg = handler.obtainMessage();
            // Rows go into a list of their own rather than listData, so listData is replaced only
            // on the UI thread, in the handler.
            List<HashMap<String, Object>> rows = new ArrayList<>();

            try {
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                int responseCode = conn.getResponseCode();
                InputStream in = conn.getInputStream();

                String data = HttpRequestUtil.read2String(in);
                in.close();
                conn.disconnect();
                Log.i("HealthInfo", responseCode + "=============refresh=============" + data);
                JSONArray jsonarray = new JSONArray(data);

                for (int k = 0; k < jsonarray.length(); k++) {
                    // An entry that is not a JSON object fails this cast and jumps to the catch.
                    JSONObject jsonobj = (JSONObject)jsonarray.opt(k);

                    if (jsonobj != null) {
                        HashMap map = new HashMap();
                        // A missing required key makes getString throw, which lands in the catch
                        // and discards the whole page.
                        map.put("fenxiang_unid", jsonobj.getString("fenxiang_unid"));
                        map.put("fenxiang_tag", jsonobj.getString("fenxiang_tag"));
                        map.put("fenxiang_dianzan", jsonobj.getString("fenxiang_dianzan"));
                        map.put("fenxiang_hits", jsonobj.getString("fenxiang_hits"));
                        map.put("fenxiang_tuijian", jsonobj.getString("fenxiang_tuijian"));
                        map.put("fenxiang_touxiang", jsonobj.getString("fenxiang_touxiang"));
                        map.put("fenxiang_xingming", jsonobj.getString("fenxiang_xingming"));
                        map.put("fenxiang_dianming", jsonobj.getString("fenxiang_dianming"));
                        map.put("fenxiang_num", jsonobj.getString("fenxiang_num"));
                        map.put("fenxiang_zhuanfa", jsonobj.getString("fenxiang_zhuanfa"));
                        map.put("fenxiang_title", jsonobj.has("fenxiang_title") ? jsonobj.getString("fenxiang_title") : "");
                        map.put("fenxiang_jianjie", (jsonobj.has("fenxiang_jianjie") ? jsonobj.get("fenxiang_jianjie") + "" : ""));

                        String defaultPics = "";
                        if(jsonobj.has("fenxiang_defaultpic")){
                            defaultPics = jsonobj.getString("fenxiang_defaultpic");
                        }
                        List picList = new ArrayList<Uri>();
                        List picList2 = new ArrayList<String>();
                        if(!"".equals(defaultPics)){
                            String[] picArr = Common.String2Array(defaultPics, getResources().getString(R.string.str_separator));
                            for (int i = 0; i < picArr.length; i++){
                                if(!"".equals(picArr[i])){
                                    Uri uri = Uri.parse(picArr[i]);
                                    if(uri != null) {
                                        picList.add(uri);
                                        picList2.add(picArr[i]);
                                    }
                                }
                            }
                        }
                        map.put("pic_uris",picList2);

                        rows.add(map);
                    }else {
                        isLast = true;
                    }


                }

                // what 0 makes the handler reset page to 1 and rebuild the adapter from these rows.
                msg.what = 0;
                msg.obj = rows;
                handler.sendMessage(msg);

            } catch (Exception e) {
                // Rows parsed before the failure are dropped. what -1 only steps page back.
                msg.what = -1;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }
}
