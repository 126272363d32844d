/*
 * Lists records fetched for the stored uid. onCreate starts GetDataThread, which parses a JSON
 * array into listData as maps with unid, title and content keys and then posts message 0 to
 * handler. The handler runs updateListView on the main thread, which wraps listData in a new
 * ActionAdapter and sets it on the ListView. The toolbar button opens a rule page in
 * WebViewActivity.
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
import com.seldevik.app.widget.ActionAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreRecordActivity extends BaseActivity {
    Context context;
    ListView listView;
    TextView tv_toolbar_title,tv_toolbar_btn;
    Toolbar mToolbar;
    /**
     * Filled by the worker thread and then handed to the adapter. It is cleared when a
     * GetDataThread is constructed, which happens on the main thread.
     */
    List<HashMap<String,Object>> listData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listview_with_toolbar);
        context=this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 给左上角图标的左边加上一个返回的图标
            actionBar.setDisplayHomeAsUpEnabled(true);
            // 不显示默认标题
            actionBar.setTitle("");
        }
        tv_toolbar_title=(TextView)mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.str_diamond));
        tv_toolbar_btn=(TextView)mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_btn.setText(getResources().getString(R.string.str_rule_tip));
        tv_toolbar_btn.setOnClickListener(new View.OnClickListener() {
            @Override// 积分规则
            public void onClick(View v) {
                Intent intent = new Intent(context,WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title",getResources().getString(R.string.str_rule_tip));  //标题
                bundle.putString("url",Constant.getInfoUrl()+"?unid="+51);  //地址
                // Extras are nested under "bundle", the same layout that
                // ScoreActivity.nextActivity uses for WebViewActivity.
                intent.putExtra("bundle",bundle);
                startActivity(intent);
            }
        });
        listView=(ListView)findViewById(R.id.list_view);
        listData=new ArrayList<>();
        String uid = Constant.readData(context, "uid");
        String url=Constant.getSdkUrl()+"/json_user_jifen_list.asp?unid="+uid;
        GetDataThread dataThread = new GetDataThread(url);
        Thread thread=new Thread(dataThread);
        thread.start();
    }
    private class GetDataThread implements Runnable{
        String url="";

        /**
         * Clearing here, on the caller's thread, empties the list before run starts, so a new load
         * never appends to an earlier one.
         */
        public GetDataThread(String url_){
            url=url_;
            listData.clear();
        }
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            try{
                HttpURLConnection connection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                InputStream is = connection.getInputStream();
                String jsonString = HttpRequestUtil.read2String(is);
                is.close();
                connection.disconnect();
                JSONArray jsonArray=new JSONArray(jsonString);
                // Each non-null object becomes one row. getString throws if unid, title or content
                // is missing. That stops parsing, no message is sent, and the list view is left
                // without an adapter.
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject resultBean=(JSONObject)jsonArray.opt(i);//取出每个对象
                    if (resultBean != null) {
                        HashMap<String,Object> hashMap=new HashMap<>();
                        hashMap.put("unid", resultBean.getString("unid"));
                        hashMap.put("title", resultBean.getString("title"));
                        hashMap.put("content", resultBean.getString("content"));
                        listData.add(hashMap);
                    }
                }
                // Sent even for an empty array, which gives an adapter with no rows.
                msg.what=0;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * A new adapter is built on each call rather than refreshing an existing one. The true flag
     * and the icon_diamond drawable are passed straight to ActionAdapter.
     */
    private void updateListView(){
        ActionAdapter adapter=new ActionAdapter(listData,context,true,R.drawable.icon_diamond);
        listView.setAdapter(adapter);
    }
    /**
     * Only what 0 is handled; any other value is ignored.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case 0:
                    updateListView();
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return true;
    }
}
