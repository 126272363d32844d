/*
 * Lists the signed-in user's lottery tickets, fetched as a JSON array from a server URL keyed by
 * the stored uid, and lets the user redeem a ticket by tapping it. A GetDataThread does the
 * request and parsing off the main thread, then passes the rows to the handler, which replaces
 * listData and rebuilds the adapter. A redeem tap starts the same kind of thread on a different
 * URL, so its response goes through the same parsing and display. The toolbar's right button opens
 * a rules page in WebViewActivity.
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
import com.seldevik.app.widget.MyLotteryAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLotteryActivity extends BaseActivity {
    Context context;
    Toolbar mToolbar;
    TextView tv_toolbar_title, tv_toolbar_right_btn;
    ListView listView;
    String uid, url;

    List<HashMap<String, Object>> listData;

    /**
     * Compared as strings with each row's "dianji" value to decide whether a tap can redeem that
     * ticket.
     */
    static String Click_Disable = "0"; //不可点击
    static String Click_Enable = "1";  //可点击

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_lottery);

        context = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);

        // ToolBar左侧返回箭头
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.str_my_prize));

        tv_toolbar_right_btn = (TextView) mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_right_btn.setText(getResources().getString(R.string.str_rule_tip));
        tv_toolbar_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle myBundle = new Bundle();
                myBundle.putString("title", getResources().getString(R.string.str_rule_tip));
                // The rules page is a fixed info page, picked by unid 65 in the query.
                myBundle.putString("url", Constant.getInfoUrl() + "?unid=65");

                Intent myIntent = new Intent(context, WebViewActivity.class);
                // WebViewActivity gets the title and URL in one Bundle under the extra key
                // "bundle".
                myIntent.putExtra("bundle", myBundle);
                startActivity(myIntent);
            }
        });

        listView = (ListView) findViewById(R.id.list_view);
        // Starts empty, so listData is never null before message 0 replaces it.
        listData = new ArrayList<>();

        // 获取用户的抽奖记录数据
        uid = Constant.readData(context, "uid");
        // The uid is joined into the query string without encoding.
        url = Constant.getSdkUrl() + "/json_user_choujiang_list.asp?unid=" + uid;
        // The request runs off the main thread, and its rows arrive later through handler.
        new Thread(new GetDataThread(url)).start();
    }

    /**
     * Created on the main thread, so updateListView runs there and can touch the ListView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 brings the new rows: they become listData and the list is rebuilt from them.
                case 0:
                    listData = (List<HashMap<String, Object>>) msg.obj;
                    updateListView();
                    break;
            }
        }
    };

    public void updateListView() {
        // An empty result still gets an adapter, which clears the old rows, and it also shows a
        // toast.
        if (listData.isEmpty()) {
            Constant.showToast(context, "\u4f60\u6ca1\u6709\u62bd\u5956\u5238\uff01");
        }
        MyLotteryAdapter myLotteryAdapter = new MyLotteryAdapter(listData, context);
        listView.setAdapter(myLotteryAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Redeems only when "dianji" is "1" and "zhuangtai" is "0". The request reuses
                // GetDataThread, so the response is parsed as a ticket array and shown in place of
                // listData, which keeps the shown rows until then.
                if (Click_Enable.equals(listData.get(i).get("dianji")) && "0".equals(listData.get(i).get("zhuangtai"))) {
                    Log.i("MyLottery", "\u70b9\u51fb\u5151\u6362");
                    // quanid is taken from the tapped row's "unid" value.
                    url = Constant.getSdkUrl() + "/json_user_choujiang_dianquan.asp?unid=" + uid + "&quanid=" + listData.get(i).get("unid");
                    new Thread(new GetDataThread(url)).start();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the screen. Returning true marks every menu item as handled, home
        // or not.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Fetches url, parses the JSON array into a new list, then posts it with message 0.
     */
    private class GetDataThread implements Runnable {
        /**
         * Each thread keeps its own copy of the URL, so reassigning the activity's url field does
         * not change a request already running.
         */
        String url = "";

        public GetDataThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // The message is taken up front but only sent after a full parse, so any failure
            // leaves the list as it was.
            Message msg = handler.obtainMessage();
            HashMap<String, Object> map = new HashMap<>();
            List<HashMap<String, Object>> rows = new ArrayList<>();

            try {
                HttpURLConnection connection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                // The connection is given a 5 s connect timeout and an 8 s read timeout.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(8000);

                InputStream is = connection.getInputStream();
                String jsonStr = HttpRequestUtil.read2String(is);

                is.close();
                connection.disconnect();

                Log.i("MyLotteryActivity", url + "=====" + jsonStr);

                // The body must be a JSON array. Anything else throws, and the catch only logs it,
                // so no message is sent.
                JSONArray jsonList = new JSONArray(jsonStr);

                for (int j = 0; j < jsonList.length(); j++) {
                    // A non-object element makes this cast throw, which drops the whole response.
                    JSONObject jsonObj = (JSONObject) jsonList.opt(j);
                    if (jsonObj == null) {
                        continue;
                    }

                    HashMap<String, Object> item = new HashMap<>();
                    // Rows with an empty "bianhao" are skipped, and a row missing any key read
                    // below throws and drops the whole response.
                    if (!"".equals(jsonObj.getString("bianhao"))) {
                        item.put("unid", jsonObj.getString("unid"));
                        item.put("bianhao", jsonObj.getString("bianhao"));
                        item.put("intime", jsonObj.getString("intime"));
                        item.put("zhuangtai", jsonObj.getString("zhuangtai"));
                        item.put("jifen", jsonObj.getString("jifen"));
                        item.put("tishi", jsonObj.getString("tishi"));
                        item.put("huojiang", jsonObj.getString("huojiang"));
                        item.put("zhuangtai", jsonObj.getString("zhuangtai"));
                        item.put("dianji", jsonObj.getString("dianji"));   // 代金券是否可点击消除
                        item.put("time_start", jsonObj.getString("time_userquan_kaishi"));
                        item.put("time_end", jsonObj.getString("time_userquan_jieshu"));
                        // Stores a drawable resource id, not text, so the adapter can show a
                        // ticket image for the row.
                        item.put("ticket", R.drawable.choujiang_quan);
                        rows.add(item);
                    }
                }
                // what 0 is the only case the handler acts on.
                msg.what = 0;
                msg.obj = rows;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
