/*
 * Shows the signed-in user's report list and opens a web page for the row the user taps. onCreate
 * builds the toolbar and starts a GetDataThread for the stored uid. That thread fetches a JSON
 * array over HTTP, appends one map per object to listData and posts what 0 to the handler. The
 * handler runs on the UI thread and binds listData to a new ActionAdapter through updateListView.
 * A row tap turns that row's unid into a report URL for WebViewActivity, and the toolbar button
 * opens a rule page the same way.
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
import android.widget.AdapterView;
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

/**
 * 健康体检报告
 */
public class HealthFileActivity extends BaseActivity {

    private Context mContext = this;
    private Toolbar mToolbar;
    private TextView tv_toolbar_title,tv_toolbar_right_btn;
    private ListView listView = null;
    private List<HashMap<String, Object>> listData;
    private Context context;
    private int page = 1;

    private int curr_page = 1;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views. Only what 0 is acted on, and GetDataThread sends it only after the whole
     * response parsed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                page = 1;
                updateListView();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_listview_with_toolbar);
        context = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.title_health_report));
        tv_toolbar_right_btn = (TextView) mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_right_btn.setText(getResources().getString(R.string.str_rule_tip));
        // The right-hand toolbar text acts as a button that opens the rule page in
        // WebViewActivity.
        tv_toolbar_right_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.str_rule_tip));
                bundle.putString("url",Constant.getInfoUrl() + "?unid=67");
                Intent intent = new Intent(context, WebViewActivity.class);
                // Title and URL travel in a nested Bundle under the "bundle" extra, the same shape
                // healthDetail uses.
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });

        listView = (ListView) this.findViewById(R.id.list_view);

        listData = new ArrayList<HashMap<String, Object>>();

        // The stored uid is appended to the query string as it is.
        String uid = Constant.readData(mContext, "uid");
        String url = Constant.getSdkUrl() + "/json_user_jiance_list.asp?unid=" + uid;

        // The request runs off the main thread because Android throws NetworkOnMainThreadException
        // for network calls made on it.
        new Thread(new GetDataThread(url)).start();

    }

    /**
     * 填充ListView
     */
    private  void updateListView(){
        // A fresh adapter is built over listData on each call.
        ActionAdapter adapter = new ActionAdapter(listData, context, false,0,true);
        listView.setAdapter(adapter);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                // The tapped position indexes listData directly, and appending "" turns the stored
                // value into a String, giving "null" if the key were absent.
                String unid = listData.get(index).get("unid") + "";
                healthDetail(unid);
            }

        });
    }

    /**
     * 查看体检报告详细信息
     * @param unid 体检报告id
     */
    private void healthDetail(String unid){
        // The report page is addressed by the row's unid alone.
        String url = Constant.getSdkUrl() + "/web_baogao.asp?unid=" + unid;
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.title_health_report));
        bundle.putString("url", url);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }


    private class GetDataThread implements Runnable{
        String url = "";
        public GetDataThread(String url) {
            this.url = url;
        }
        @Override
        public void run(){
            // A pooled Message already targeted at the handler, so sendMessage delivers it to
            // handleMessage.
            Message msg = handler.obtainMessage();
            HashMap<String, Object> map = new HashMap<String, Object>();

            try {
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                InputStream in = conn.getInputStream();

                // The whole body is read into one string before parsing.
                String data = HttpRequestUtil.read2String(in);
                in.close();
                conn.disconnect();
                Log.i("SearchShareActivity", "=====" + data);
                JSONArray jsonarray = new JSONArray(data);
                for (int k = 0; k < jsonarray.length(); k++) {
                    // An entry that is not a JSON object fails this cast and jumps to the catch,
                    // so no message is sent.
                    JSONObject jsonobj = (JSONObject)jsonarray.opt(k);
                    if (jsonobj != null) {
                        map = new HashMap<String, Object>();
                        // getString throws if a key is missing, which skips the remaining entries
                        // and the what 0 message.
                        map.put("unid", jsonobj.getString("unid"));
                        map.put("content", jsonobj.getString("content"));
                        map.put("title",jsonobj.getString("title"));

                        // Rows are appended to the activity's own list from this worker thread.
                        listData.add(map);
                    }
                }
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (Exception e) {
                // On any failure nothing is posted, so the list is never bound.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen; true is returned for every item, handled or
        // not.
        if (id == android.R.id.home){
            this.finish();
        }
        return true;
    }
}
