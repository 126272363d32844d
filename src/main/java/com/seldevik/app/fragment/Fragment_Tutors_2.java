/*
 * Shows the tutors the stored user follows, loaded in one request from the follow-list endpoint
 * keyed by the uid saved on the device. GetDataThread parses the JSON array off the main thread
 * into HashMap rows, each marked with is_attension "true", and posts them to the handler, which
 * swaps listData and rebuilds the adapter. Pull-to-refresh reruns the same request; paging is
 * switched off, so load-more only hides the header.
 */
package com.seldevik.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.seldevik.app.R;
import com.seldevik.app.TutorActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.view.RefreshListView;
import com.seldevik.app.widget.Tutors_LVAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 概述：关注的导师
 */
public class Fragment_Tutors_2 extends BaseFragment implements RefreshListView.OnRefreshListener {
    private RefreshListView listView = null;
    /**
     * Replaced by handler case 0; it starts empty so the first updateListView has a list to bind.
     */
    private List<HashMap<String, Object>> listData;
    /**
     * @描述：重写布局ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.listview_refresh;
    }

    /**
     * @描述：界面初始化
     */
    @Override
    protected void initView() {
        listView = myView.findViewById(R.id.list_view);
        listData = new ArrayList<HashMap<String, Object>>();

        String uid = Constant.readData(myContext, "uid");
        String url = Constant.getSdkUrl() + "/json_daoshi_guanzhu_list.asp?id=" + uid;
        // The request runs while the empty list below is bound, so the adapter and click listener
        // exist before any data arrives.
        new Thread(new GetDataThread(url)).start();

        listView.setOnRefreshListener(this);
        // The whole follow list comes in one response, so paging is disabled.
        listView.setCanLoadingMore(false);
        updateListView();
    }

    /**
     * Each call builds a new adapter for the current listData and hides both header and footer,
     * which ends a pending refresh when case 0 arrives.
     */
    private void updateListView() {
        Tutors_LVAdapter lvAdapter = new Tutors_LVAdapter(listData, myContext);
        listView.setAdapter(lvAdapter);
        listView.hideHeaderView();
        listView.hideFooterView();
        lvAdapter.setOnItemClickListener(new Tutors_LVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HashMap map = listData.get(position);
                String tutor_id = "";
                String tutor_url = "";
                if(map.containsKey("unid")) {
                    tutor_id = map.get("unid").toString();
                }
                if(map.containsKey("touxiang")) {
                    tutor_url = map.get("touxiang").toString();
                }
                // Only the avatar and consult views act; clicks on any other child view fall
                // through with no effect.
                int id = view.getId();
                switch (id) {
                    case R.id.btn_consult:
                    case R.id.iv_header:
                        Intent intent = new Intent(getActivity(), TutorActivity.class);
                        intent.putExtra("id", tutor_id);
                        intent.putExtra("header_url", tutor_url);
                        startActivity(intent);
                        break;
                }
            }
        });
        /* Android6.0以上，有可能出现listview显示不全的情况 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            listView.setNestedScrollingEnabled(true);
        }
        lvAdapter.notifyDataSetChanged();
    }

    /**
     * @描述：下拉刷新
     */
    @Override
    public void onDownPullRefresh() {
        // Waits 500 ms in the background, then starts a separate thread for the same uid-based
        // request; the result reaches the handler as message 0 or -1.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }

            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(500);
                //开始刷新
                Log.i("========", "刷新数据");
                // uid is read again on each refresh, so the list follows whichever user is stored
                // at that time.
                String uid = Constant.readData(myContext, "uid");
                String url = Constant.getSdkUrl() + "/json_daoshi_guanzhu_list.asp?id=" + uid;
                new Thread(new GetDataThread(url)).start();
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * @描述：加载更多
     */
    @Override
    public void onLoadingMore() {
        // Paging is off, so this only hides the header in case it is shown.
        listView.hideHeaderView();
    }


    @Override
    protected void getDataFromServer() {
    }

    /**
     * 概述：获取列表数据：多线程
     */
    private class GetDataThread implements Runnable {
        private String url = "";

        public GetDataThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // 需要发送消息对象
            Message msg = handler.obtainMessage();
            List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            // Any exception in the request or the parsing is caught below and reported as -1,
            // keeping the rows already shown.
            try {
                HttpURLConnection urlConn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                // The status is not checked; an error status makes getInputStream throw, which
                // ends in -1.
                urlConn.getResponseCode();
                InputStream in_withcode = urlConn.getInputStream();
                String result = HttpRequestUtil.read2String(in_withcode);
                in_withcode.close();
                urlConn.disconnect();
                JSONArray jsonArr = new JSONArray(result);

                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArr.opt(i);
                    if (obj != null) {
                        HashMap map = new HashMap();
                        map.put("unid", obj.getString("id"));
                        map.put("xingming", obj.getString("xingming"));
                        map.put("touxian", obj.getString("touxian"));
                        map.put("fensi", obj.getString("fensi"));
                        map.put("fenxiang", obj.getString("fenxiang"));
                        map.put("xingbie", obj.getString("xingbie"));
                        map.put("touxiang", obj.getString("touxiang"));
                        // Every row from this list is a followed tutor, so the flag is set without
                        // asking the server.
                        map.put("is_attension", "true"); //已关注
                        String DefaultPic = "";
                        // DefaultPic is optional here; without it pic_uris is an empty list.
                        if (obj.has("DefaultPic")) {
                            DefaultPic = obj.getString("DefaultPic");
                        }

                        List<Uri> pic_uris = new ArrayList<Uri>();
                        List<String> paths = new ArrayList<String>();
                        if (!"".equals(DefaultPic)) {
                            String separator = getResources().getString(R.string.str_separator);
                            String[] TupianArr = Common.String2Array(DefaultPic, separator);
                            for (int j = 0; j < TupianArr.length; j++) {
                                if (!"".equals(TupianArr[j])) {
                                    Uri uri = Uri.parse(TupianArr[j]);
                                    if (uri != null) {
                                        pic_uris.add(uri);
                                        paths.add(TupianArr[j]);
                                    }
                                }
                            }
                        }
                        map.put("pic_uris", paths);
                        list.add(map);
                    }
                }
                // An empty response sends -1, and the shown rows stay.
                if (list.size() > 0) {
                    // 自定义消息内容
                    msg.what = 0;
                    msg.obj = list;
                    // 把消息对象发送到界面
                    handler.sendMessage(msg);
                } else {
                    // 自定义消息内容
                    msg.what = -1;
                    // 把消息对象发送到界面
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                // 自定义消息内容
                msg.what = -1;
                // 把消息对象发送到界面
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * 功能:定义Handler类，处理接收到的消息
     */
    private Handler handler = new Handler() {
        // Runs on the Looper of the thread that created the fragment: 0 swaps in the new rows, -1
        // only stops the header and footer indicators, and other codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The old list is dropped, and the adapter built next binds the new one.
                    listData = (List<HashMap<String, Object>>) msg.obj;
                    updateListView();
                    break;
                case -1: //无数据
                    listView.hideFooterView();
                    listView.hideHeaderView();
                    break;
                default:
                    break;
            }
        }
    };

}
