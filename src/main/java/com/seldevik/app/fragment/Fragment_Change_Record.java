/*
 * Shows the current user's exchange records in a ListView. initView and reloadData both start
 * GetDataThread with the stored uid in the query string. The thread downloads the JSON array,
 * parses it into one map per row, and hands the new list to handler as msg.obj with what 0. The
 * handler then swaps listData for that list and builds a fresh adapter on the main thread.
 */
package com.seldevik.app.fragment;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.seldevik.app.R;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.widget.ChangeRecord_Adapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Change_Record extends BaseFragment {
    private ListView listView = null;
    /**
     * Replaced wholesale on each successful load and never written from the background thread.
     */
    private List<HashMap<String, Object>> listData;

    @Override
    protected void initView() {
        listView = (ListView) myView.findViewById(R.id.list_view);
        listData = new ArrayList<HashMap<String, Object>>();

        //取用户的uid
        String uid = Constant.readData(myContext, "uid");

        //装载数据方法
        String url = Constant.getSdkUrl() + "/json_shop_order_list.asp?id=" + uid;
        // The fetch runs off the main thread, and rows reach listView only through handler.
        new Thread(new GetDataThread(url)).start();//向后台取数据
    }

    @Override
    protected void getDataFromServer() {
    }

    /**
     * A new ChangeRecord_Adapter is made for each load rather than updating the old one's data.
     */
    private void updateListView() {
        ChangeRecord_Adapter adapter = new ChangeRecord_Adapter(listData, myContext);
        listView.setAdapter(adapter);

        // Nested scrolling is switched on only on API 23 (M) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            listView.setNestedScrollingEnabled(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_normal_listview;
    }

    /*重新加载兑换记录*/
    public void reloadData() {
        //取用户的uid
        String uid = Constant.readData(myContext, "uid");

        //装载数据方法
        String url = Constant.getSdkUrl() + "/json_shop_order_list.asp?id=" + uid;
        // This is the same request as initView. The shown rows stay until the new ones arrive.
        new Thread(new GetDataThread(url)).start();//向后台取数据
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // msg.obj holds the list built by GetDataThread. The unchecked cast relies on
                    // that thread being the only code in this class that sends what 0.
                    listData = (List<HashMap<String, Object>>) msg.obj;
                    updateListView();
                    break;
                default:
                    break;
            }
        }
    };

    private class GetDataThread implements Runnable {

        String url = "";

        public GetDataThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            // Each fetch fills a new list instead of appending to the last result; case 0 shows it.
            List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

            try {
                //打开连接，取得网络连接对象
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                //取数据
                InputStream inputStream = conn.getInputStream();
                String jsonData = HttpRequestUtil.read2String(inputStream);

                inputStream.close();

                conn.disconnect();

                // The whole response body is logged at info level under this class name.
                Log.i("Fragment_Change_Record", "=====" + jsonData);

                JSONArray arr = new JSONArray(jsonData);
                // One map is built per array element. An element that is not a JSON object throws
                // ClassCastException, which aborts the load.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.opt(i);
                    if (obj != null) {

                        HashMap data_map = new HashMap();

                        // getString throws JSONException when the key is absent, so unid, shoppic,
                        // title, ordertime and OrderStatus are required. A row missing any of them
                        // aborts the whole load and no message is sent. Only zongjifen falls back
                        // to "".
                        String unid = obj.getString("unid");
                        data_map.put("unid", unid);

                        String zongjifen = "";
                        if (obj.has("zongjifen")) {//判断有无该字段
                            zongjifen = obj.getString("zongjifen");
                        }
                        data_map.put("zongjifen", zongjifen);

                        String shoppic = obj.getString("shoppic");
                        data_map.put("shoppic", shoppic);

                        String title = obj.getString("title");
                        data_map.put("title", title);

                        String ordertime = obj.getString("ordertime");
                        data_map.put("ordertime", ordertime);

                        String OrderStatus = obj.getString("OrderStatus");
                        data_map.put("OrderStatus", OrderStatus);

                        //将源数据添加到集合中
                        rows.add(data_map);
                    }
                }

                msg.what = 0;
                // An empty array still sends an empty list, which clears the shown rows.
                msg.obj = rows;
                handler.sendMessage(msg);
            } catch (Exception e) {
                // On a failure nothing is posted, so the rows already shown stay in place.
                e.printStackTrace();
            }
        }
    }
}
