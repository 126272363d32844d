/*
 * Lists tutors fetched page by page as a JSON array from the server, shown in a RefreshListView
 * with pull-to-refresh and load-more. GetDataThread downloads a page off the main thread, turns
 * each record into a HashMap row and posts the rows to the handler, whose case 0 replaces listData
 * and rebuilds the adapter through updateListView. Load-more instead parses the next page with
 * getNewList in an AsyncTask and appends only rows whose unid is not already shown. A tap on the
 * follow button marks the row at once and sends GuanzhuThread's request, and a confirmed follow
 * makes the handler switch the host's pager.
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
import android.widget.Button;

import com.seldevik.app.R;
import com.seldevik.app.TutorActivity;
import com.seldevik.app.TutorsActivity;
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
 * 概述：所有导师
 */
public class Fragment_Tutors_1 extends BaseFragment implements RefreshListView.OnRefreshListener {
    private RefreshListView listView = null;
    /**
     * Rows shown by the adapter; handler case 0 replaces the whole list and load-more appends to
     * it, both on the main thread.
     */
    private List<HashMap<String, Object>> listData;
    /**
     * Created only in updateListView, so onLoadingMore's onPostExecute expects a first page to
     * have been shown already.
     */
    Tutors_LVAdapter lvAdapter;
    /**
     * Last page requested; load-more increments it before fetching and handler case 0 resets it to
     * 1.
     */
    private int page = 1; // 当前页数
    /**
     * Value of page saved before each increment, so an empty page can roll page back to it.
     */
    private int curr_page = 1; // 临时当前页数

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

        // The first load asks for the page held in page, which is 1 here; the result reaches the
        // handler as message 0 or -1.
        String url = Constant.getSdkUrl() + "/json_daoshi_list.asp?page=" + page;
        new Thread(new GetDataThread(url)).start();

        listView.setOnRefreshListener(this);
    }

    private void updateListView() {
        // A new adapter is built on every call for the current listData object, so the list handed
        // over by case 0 is the one bound.
        lvAdapter = new Tutors_LVAdapter(listData, myContext);
        listView.setAdapter(lvAdapter);
        lvAdapter.setOnItemClickListener(new Tutors_LVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes listData, the same list the adapter was given.
                HashMap map = listData.get(position);
                String tutor_id = "";
                String tutor_url = "";
                Log.i("Fragment_Tutors", position + "====" + view + "==" + listData.get(position));

                if (map.containsKey("unid")) {
                    tutor_id = map.get("unid").toString();
                }
                if (map.containsKey("touxiang")) {
                    tutor_url = map.get("touxiang").toString();
                }

                // The clicked child view picks the action: the avatar and consult views open the
                // tutor page with the unid and avatar URL, and the follow button sends a follow
                // request.
                int id = view.getId();
                switch (id) {
                    case R.id.btn_consult:
                    case R.id.iv_header:
                        Intent intent = new Intent(getActivity(), TutorActivity.class);
                        intent.putExtra("id", tutor_id);
                        intent.putExtra("header_url", tutor_url);
                        startActivity(intent);
                        break;
                    case R.id.btn_attention:
                        if (Constant.checkLoginStatus(myContext)) {
                            // The row is marked as followed before the server answers, and the
                            // is_attension flag keeps that state in the row's data;
                            // Fragment_Tutors_2 sets the same key for every followed tutor.
                            Button btn = (Button) view;
                            btn.setText("已关注");
                            map.put("is_attension", "true");
                            // The request carries the stored user uid and the tutor's unid; only a
                            // reply whose first element has a non-empty id leads to message 2.
                            String url = Constant.getSdkUrl() + "/json_daoshi_guanzhu_list.asp?id=" + Constant.readData(myContext, "uid") + "&daoshiid=" + tutor_id;
                            new Thread(new GuanzhuThread(url)).start();
                        } else {
                            Constant.showToast(myContext, "您还没有登陆~");
                        }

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
        // Waits 500 ms off the main thread, then reloads page 1 into a new list. The handler's
        // case 0 shows that list, rebuilds the view, resets page and hides the header.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }

            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(500);
                //开始刷新
                String url = Constant.getSdkUrl() + "/json_daoshi_list.asp?page=1";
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
        // Only the header is hidden here; the footer is hidden after the page has been merged in
        // onPostExecute.
        listView.hideHeaderView();
        new AsyncTask<Void, Void, Void>() {

            // Filled in doInBackground and read in onPostExecute; getNewList never returns null,
            // so an error arrives as an empty or partial list.
            List<HashMap> newList;

            // Runs on the main thread. An empty page undoes the increment: from page 1, a
            // load-more sets curr_page to 1 and page to 2, gets no rows and resets page to 1, so
            // the next attempt asks for page 2 again, while a non-empty page leaves page at 2.
            @Override
            protected void onPostExecute(Void result) {
                //更新数据
                if (newList.size() == 0)
                    page = curr_page;
                // Keeps only new rows whose unid matches none already shown: index reaches
                // listData.size() only when the inner loop ends without a break. With shown unids
                // [a, b] and a page [b, c], only c is appended.
                List<HashMap> checkList = new ArrayList();
                for (HashMap item : newList) {
                    int index = 0;
                    for (HashMap item_old : listData) {
                        if(item.get("unid").equals(item_old.get("unid"))) {
                            break;
                        }
                        index++;
                    }
                    if (index == listData.size()) {
                        checkList.add(item);
                    }
                }
                for (HashMap item : checkList) {
                    listData.add(item);
                }
                // Appended rows show through the existing adapter; the footer is hidden whether or
                // not any rows were added.
                lvAdapter.notifyDataSetChanged();
                listView.hideFooterView();
            }

            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(500);
                curr_page = page;
                page++;
                String url = Constant.getSdkUrl() + "/json_daoshi_list.asp?page=" + page;
                newList = getNewList(url);
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * @描述：分页获取新数据
     */
    private List<HashMap> getNewList(String url) {
        // Parses like GetDataThread, but content is not read and DefaultPic is optional. Any
        // failure is only logged and the rows parsed before it are returned, so a missing field in
        // the third record yields the first two rows.
        List<HashMap> newList = new ArrayList<HashMap>();
        try {
            HttpURLConnection urlConn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);

            // The status is not checked; for an error status getInputStream throws and the catch
            // returns whatever was parsed, here nothing.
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
                    String DefaultPic = "";
                    if (obj.has("DefaultPic")) {
                        DefaultPic = obj.getString("DefaultPic");
                    }
                    List<Uri> pic_uris = new ArrayList<Uri>();
                    List<String> paths = new ArrayList<String>();
                    // The picture string is split with the separator resource; empty pieces are
                    // dropped and the rest kept as strings.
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
                    // pic_uris holds the path strings, not the Uri objects.
                    map.put("pic_uris", paths);
                    newList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newList;
    }

    @Override
    protected void getDataFromServer() {
    }

    /**
     * 概述：获取列表数据：多线程
     */
    private class GetDataThread implements Runnable {
        /**
         * Fills a new list, which the handler's case 0 shows in place of listData.
         * Here content and DefaultPic are also required, so a record without them ends parsing.
         * Message 0 is sent only when the whole response parses, and -1 on failure.
         */
        private String url = "";

        public GetDataThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // 需要发送消息对象
            Message msg = handler.obtainMessage();
            // A fresh list, so the rows on screen stay untouched until case 0 swaps it in.
            List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            try {
                HttpURLConnection urlConn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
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
                        map.put("content", obj.getString("content"));
                        String DefaultPic = obj.getString("DefaultPic");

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
                // 自定义消息内容
                msg.what = 0;
                msg.obj = list;
                // 把消息对象发送到界面
                handler.sendMessage(msg);

            } catch (Exception e) {
                // Any failure, including a missing field, discards the rows parsed so far.
                msg.what = -1;
                handler.sendMessage(msg);
                e.printStackTrace();
            }

        }
    }

    /**
     * 概述：关注导师：多线程
     */
    private class GuanzhuThread implements Runnable {
        String url;

        public GuanzhuThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // 需要发送消息对象
            Message msg = handler.obtainMessage();
            try {

                HttpURLConnection urlConn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                urlConn.getResponseCode();
                InputStream in_withcode = urlConn.getInputStream();
                String result = HttpRequestUtil.read2String(in_withcode);

                in_withcode.close();
                urlConn.disconnect();
                JSONArray jsonArr = new JSONArray(result);
                // Only the first element is read; an empty array makes opt(0) return null, and
                // then no message is sent.
                JSONObject obj = (JSONObject) jsonArr.opt(0);
                if (obj != null) {
                    String return_id = "";
                    if (obj.has("id")) {
                        return_id = obj.getString("id");
                    }
                    if (!return_id.equals("")) {
                        // 自定义消息内容
                        msg.what = 2; //关注成功
                        // 把消息对象发送到界面
                        handler.sendMessage(msg);
                    }
                }

            } catch (Exception e) {
                // Failures are only logged; no message is sent, so the pager stays where it is.
                e.printStackTrace();
            }

        }
    }

    /**
     * 功能:定义Handler类，处理接收到的消息
     */
    private Handler handler = new Handler() {
        // The no-argument Handler uses the Looper of the thread that builds the fragment, so
        // handleMessage runs there and the worker threads' results can touch the views.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //隐藏Listview headerview
                    page = 1;
                    // The worker's list replaces listData, and page goes back to 1 so the next
                    // load-more starts at page 2.
                    listData = (List<HashMap<String, Object>>) msg.obj;
                    updateListView();
                    listView.hideHeaderView();
                    break;
                // Keeps the current rows and only ends the refresh indicator.
                case -1:
                    listView.hideHeaderView();
                    break;
                // Follow confirmed: if the fragment is still attached, the host, cast to
                // TutorsActivity, is switched to pager index 1.
                case 2: //关注成功
                    //跳转到“我的导师”
                    if (getActivity() != null) {
                        ((TutorsActivity) getActivity()).setCurrentPager(1);
                    }
                    break;
            }
        }
    };
}
