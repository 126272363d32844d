/*
 * Lists the records fetched from the server for the stored uid, with a toolbar button that opens
 * the rules page in WebViewActivity. onCreate builds the URL from the uid and starts
 * GetDataThread, whose constructor clears listData and whose run method appends one map per JSON
 * object. On success it posts message 0, and handler then sets a new ActionAdapter over listData
 * on the main thread.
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

public class CrystalActivity extends BaseActivity {
    Context context;
    /**
     * Filled directly by GetDataThread on its worker thread and shown only once handler sets an
     * adapter over it.
     */
    List<HashMap<String,Object>> listData;
    ListView listView;
    Toolbar mToolbar;
    TextView tv_toolbar_title;
    TextView tv_toolbar_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listview_with_toolbar);
        context = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");
        }
        tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.str_crystal));
        tv_toolbar_btn = (TextView) mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_btn.setText(getResources().getString(R.string.str_rule_tip));
        tv_toolbar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title",getResources().getString(R.string.str_rule_tip));
                // The rules page is picked by a fixed unid in the query string added to
                // Constant.getInfoUrl().
                bundle.putString("url",Constant.getInfoUrl()+"?unid="+52);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });//钻石显示说明
        listView = (ListView)findViewById(R.id.list_view);
        listData= new ArrayList<HashMap<String,Object>>();
        String uid = Constant.readData(context,"uid");
        // The uid read from stored data is appended unchanged, so an empty uid still sends a
        // request.
        String url = Constant.getSdkUrl()+"/json_user_dianfen_list.asp?unid="+uid;
        Thread thread = new Thread(new GetDataThread(url));
        thread.start();
    }

    /**
     * Only message 0 is handled; a failed fetch sends none, so no adapter is set and the list
     * stays empty.
     */
    private Handler handler = new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateListView();
                    break;
            }
        }
    };

    private void updateListView(){
        // The adapter wraps listData itself, which run finished filling before message 0 was sent.
        ActionAdapter adapter = new ActionAdapter(listData,context,true, R.drawable.icon_diamond);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    private class GetDataThread implements Runnable{
        String url = "";

        public GetDataThread(String url){
            this.url = url;
            // Clearing happens in the constructor, on the thread that creates the task, before the
            // worker starts appending.
            listData.clear();
        }

        public void run() {
            Message msg = handler.obtainMessage();
            HashMap<String, Object> map = new HashMap<String, Object>();
            try{
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url,null,null);
                InputStream inStream = conn.getInputStream();
                String result = HttpRequestUtil.read2String(inStream);
                inStream.close();
                conn.disconnect();

                JSONArray jsonArray = new JSONArray(result);
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jo = (JSONObject)jsonArray.opt(i);
                    if(jo!=null){
                        map = new HashMap<String, Object>();
                        // unid, title and content are required; a missing key throws
                        // JSONException, which ends parsing and skips the success message,
                        // although rows added before it stay in listData.
                        String unid = jo.getString("unid");
                        String title = jo.getString("title");
                        String content = jo.getString("content");
                        map.put("unid", unid);
                        map.put("title", title);
                        map.put("content", content);
                        listData.add(map);
                    }
                }
                msg.what = 0;
                handler.sendMessage(msg);
            } catch(Exception e) {
                // The exception is only printed, so the screen then shows no list.
                e.printStackTrace();
            }
        }
    }

}
