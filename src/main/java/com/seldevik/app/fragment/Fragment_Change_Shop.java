/*
 * Shows the goods that can be bought with points in a two-column grid and opens a product's page
 * in WebViewActivity on tap. initView starts GetDataThread, which parses the JSON list into
 * listData and posts what 0, so the handler builds the adapter on the main thread. ChangeThread
 * reads a status reply and posts 1, -2 or -1. On 1 the handler subtracts score_buy from the points
 * stored in the local database and saves the result. It then pushes the new balance to the parent
 * FourthFragment_old's tabs, the sibling Fragment_Change_Record and any FiveFragment beside the
 * parent.
 */
package com.seldevik.app.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.seldevik.app.R;
import com.seldevik.app.WebViewActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.widget.Change_Shop_Adapter;
import com.seldevik.app.widget.DividerGridItemDecoration;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Change_Shop extends BaseFragment {
    private RecyclerView recyclerView;
    private List<HashMap<String, Object>> listData;
    private Change_Shop_Adapter lvAdapter;

    /**
     * Product id of the last tapped item, set in the click listener.
     */
    private int p_id;

    String uid;
    /**
     * Points cost subtracted from the stored balance when handler gets what 1. It must hold an
     * integer string.
     */
    String score_buy = "0";

    @Override
    protected void initView() {
        uid = Constant.readData(myContext, "uid");//取用户编码

        recyclerView = (RecyclerView) myView.findViewById(R.id.list_view);

        listData = new ArrayList<HashMap<String, Object>>();

        recyclerView.setLayoutManager(new GridLayoutManager(myContext, 2));
        // The layout manager and divider are set once here, not in updateListView, so building a
        // new adapter does not add another divider.
        recyclerView.addItemDecoration(new DividerGridItemDecoration(myContext));

        //展示数据方法
        String url = Constant.getSdkUrl() + "/json_goods_list.asp";
        // FourthFragment_old reads this same endpoint for its banner; here every array entry
        // becomes a grid item.
        new Thread(new GetDataThread(url)).start();//向后台取数据
    }

    @Override
    protected void getDataFromServer() {
    }

    /**
     * Called on the main thread from handler after GetDataThread has filled listData.
     */
    private void updateListView() {
        lvAdapter = new Change_Shop_Adapter(listData, myContext);
        recyclerView.setAdapter(lvAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setNestedScrollingEnabled(true);
        }

        //设置监听器
        lvAdapter.setOnItemClickListener(new Change_Shop_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // unid must be an integer string. An item whose unid was missing holds "", and
                // Integer.parseInt throws NumberFormatException for it. Example: unid "17" opens
                // json_goods_info.asp?unid=17.
                p_id = Integer.parseInt(String.valueOf(listData.get(position).get("unid")));//取得产品id

                Intent intent = new Intent(myContext, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.title_goods_info));
                bundle.putString("url", Constant.getSdkUrl() + "/json_goods_info.asp?unid=" + p_id);

                // As with the banner, title and url travel in a nested Bundle under the key
                // "bundle".
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 222 with result code 1 is handled, and it only shows a toast when
        // Constant.checkLoginStatus reports the user is not logged in.
        if (requestCode == 222 && resultCode == 1) {
            //未登录时提示先登录
            if (!Constant.checkLoginStatus(myContext)) {
                Constant.showToast(myContext, "您还未登陆，请先登陆！");
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // GetDataThread has finished filling listData.
                    updateListView();
                    break;
                // The server accepted the exchange. The new balance is worked out locally, not
                // read from the reply.
                case 1:
                    Log.i("SettingActivity", "兑换成功");
                    Constant.showToast(myContext, "兑换成功！");

                    //显示兑换后新的用户积分值

                    //取用户存在客户端中的数据信息
                    DatabaseHelper dh = new DatabaseHelper(myContext);
                    // Points start as "0" when there is no user, no field, an empty value or JSON
                    // that cannot be parsed.
                    User user = dh.findByUnid(uid);
                    String jifen = "0";
                    JSONObject jo = null;
                    try {
                        if (user != null) {
                            jo = new JSONObject(user.toString());
                        }
                        if (jo != null) {
                            jifen = jo.has("jifen") && !"".equals(jo.getString("jifen")) ? jo.getString("jifen") : "0";
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    DatabaseHelper dh_change = new DatabaseHelper(myContext);//账户信息修改保存到客户端
                    ContentValues editValues = new ContentValues();

                    // Example: a stored jifen of "120" and a score_buy of "30" give 90, which is
                    // saved and shown as the tab text 我的积分90. Both values must parse as integers,
                    // otherwise NumberFormatException is thrown here.
                    int new_jifen = Integer.parseInt(jifen) - Integer.parseInt(score_buy);
                    editValues.put("unid", uid);
                    editValues.put("jifen", new_jifen + "");
                    // update gets the unid plus the new jifen as a string, the same form it is
                    // read back in.
                    dh_change.update(editValues);
                    dh_change.close();

                    //更新积分页tab标签显示信息
                    ((FourthFragment_old) (getParentFragment())).setCurrentTab(1);
                    ((FourthFragment_old) (getParentFragment())).setTabText(0, "我的积分" + new_jifen);
                    //兄弟fragment 之间的通信  直接通过FragmentManager对象获得兄弟fragment
                    for (Fragment f : getFragmentManager().getFragments()) {
                        // getFragmentManager returns the manager this page was added to, which is
                        // the parent's child manager, so this finds the record page beside it.
                        // Each match reloads its list.
                        if (f != null && f instanceof Fragment_Change_Record) {
                            ((Fragment_Change_Record) f).reloadData();
                        }
                    }
                    //父fragment 的兄弟 fragment
                    for (Fragment f : getParentFragment().getFragmentManager().getFragments()) {
                        // One level up is the manager that holds FourthFragment_old. Any
                        // FiveFragment there is given the new balance as a string.
                        if (f != null && f instanceof FiveFragment) {
                            ((FiveFragment) f).setScore(new_jifen + "");
                        }
                    }

                    break;
                case -1:
                    // Sent by ChangeThread for any exception, including network and parse errors.
                    Constant.showToast(myContext, "服务器正忙，请稍后再试~");
                    break;
                case -2:
                    // The server replied with status "error".
                    Constant.showToast(myContext, "积分不足，无法兑换！");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Appends every parsed item to listData from this background thread and then posts what 0. The
     * adapter is only created after that message arrives.
     */
    private class GetDataThread implements Runnable {

        String url = "";

        public GetDataThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            try {
                //打开连接，取得网络连接对象
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                //获取服务器响应码
                conn.getResponseCode();
                //取数据
                InputStream inputStream = conn.getInputStream();
                String jsonData = HttpRequestUtil.read2String(inputStream);

                inputStream.close();

                conn.disconnect();

                JSONArray arr = new JSONArray(jsonData);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.opt(i);
                    // Each field falls back to "" when absent, so every map has the same five
                    // keys.
                    if (obj != null) {
                        HashMap data_map = new HashMap();

                        String unid = "";
                        if (obj.has("unid")) {//判断有无该字段
                            unid = obj.getString("unid");//产品ID
                        }
                        data_map.put("unid", unid);

                        String zongjifen = "";
                        if (obj.has("zongjifen")) {//判断有无该字段
                            zongjifen = obj.getString("zongjifen");//兑换所需总积分
                        }
                        data_map.put("zongjifen", zongjifen);

                        String mingcheng = "";
                        if (obj.has("mingcheng")) {//判断有无该字段
                            mingcheng = obj.getString("mingcheng");//兑换产品名称
                        }
                        data_map.put("mingcheng", mingcheng);

                        String jiage = "";
                        if (obj.has("jiage")) {//判断有无该字段
                            jiage = obj.getString("jiage");//兑换产品价格
                        }
                        data_map.put("jiage", jiage);

                        String DefaultPic = "";
                        if (obj.has("DefaultPic")) {//判断有无该字段
                            DefaultPic = obj.getString("DefaultPic");//兑换产品图片
                        }
                        data_map.put("DefaultPic", DefaultPic);

                        //将源数据添加到集合中
                        listData.add(data_map);
                    }

                }

                msg.what = 0;
                // An empty array still posts what 0, which gives an empty grid.
                handler.sendMessage(msg);
            } catch (Exception e) {
                // On a failure nothing is posted, and the grid is left without an adapter.
                e.printStackTrace();
            }
        }
    }

    private class ChangeThread implements Runnable {
        /**
         * The message is obtained once per ChangeThread, so each instance sends at most one
         * result.
         */
        Message message = handler.obtainMessage();
        String url;

        public ChangeThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                //打开连接，取得网络连接对象
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                //获取服务器响应码
                conn.getResponseCode();
                //取数据
                InputStream inputStream = conn.getInputStream();
                String jsonData = HttpRequestUtil.read2String(inputStream);

                inputStream.close();

                conn.disconnect();

                JSONArray arr = new JSONArray(jsonData);

                JSONObject obj = (JSONObject) arr.opt(0);

                if (obj != null) {
                    String status = "";
                    if (obj.has("status")) {
                        status = obj.getString("status");
                    }
                    // A status other than "ok" or "error", a missing status, or an empty array
                    // sends nothing, so the handler shows no result.
                    if (status.equals("ok")) {
                        message.what = 1;
                        handler.sendMessage(message);
                    } else if (status.equals("error")) {
                        message.what = -2;
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                // Network, JSON and cast failures all map to -1.
                message.what = -1;
                handler.sendMessage(message);
                e.printStackTrace();
            }
        }
    }
}
