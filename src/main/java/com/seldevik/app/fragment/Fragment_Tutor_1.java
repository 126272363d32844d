/*
 * Shows a tutor's shared posts in a pull-to-refresh list with paging. The tutor id comes from the
 * hosting TutorActivity. initView and pull-down both start GetDataThread, which parses one page
 * into a fresh list and posts it to the handler. There, case 0 replaces listData, resets page to 1
 * and rebuilds the adapter, and both cases hide the header. Loading more fetches the next page
 * with getNewList on an AsyncTask and appends only items whose "fenxiang_unid" is not already
 * listed. It rolls page back when that page comes back empty.
 */
package com.seldevik.app.fragment;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.seldevik.app.R;
import com.seldevik.app.TutorActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.HttpRequestUtil;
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
 * 这个是 导师-导师的分享--列表页
 */
public class Fragment_Tutor_1 extends BaseFragment implements RefreshListView.OnRefreshListener {


    /**
     * Cast from the view with id list_view, so the listview_refresh layout must contain a
     * RefreshListView there.
     */
    private RefreshListView listView = null;
    /**
     * Created in updateListView. onLoadingMore's onPostExecute calls it, so a load must have
     * succeeded before more can be loaded.
     */
    private Tutor_Share_LVAdapter lvAdapter;
    /**
     * Replaced wholesale by handler case 0, and appended to in place by onLoadingMore.
     */
    private List<HashMap<String, Object>> listData;
    //分页相关
    private int page = 1;
    /**
     * Keeps the page number in use before a load-more step. Example: page 1, load more sets
     * curr_page 1 and page 2. If page 2 is empty, page returns to 1; otherwise the next load asks
     * for page 3.
     */
    private int curr_page = 1;

    /**
     * Read once in initView and reused by every refresh and load-more URL.
     */
    private String id;

    @Override
    public int getLayoutId() {
        return R.layout.listview_refresh;
    }

    @Override
    protected void getDataFromServer() {

    }

    @Override
    protected void initView() {
        listView = (RefreshListView) myView.findViewById(R.id.list_view);
        listData = new ArrayList<>();

        // The host must be a TutorActivity, or this cast throws ClassCastException.
        TutorActivity tutorActivity = (TutorActivity)getActivity();
        id = tutorActivity.getId();

        // page is 1 here, so the first load matches what the handler assumes when it resets page
        // to 1.
        String urlPath = Constant.getSdkUrl() + "/json_daoshi_fenxiang_list.asp?id="+id+"&page="+page;
        GetDataThread getDataThread = new GetDataThread(urlPath);
        Thread thread = new Thread(getDataThread);
        thread.start();

        // Registered after the first load has started, so refresh callbacks can overlap that
        // request.
        listView.setOnRefreshListener(this);

    }

    /**
     * A new adapter is needed because case 0 swaps the listData reference; notifying the old
     * adapter would not show the new list.
     */
    private void updateListView() {
        //添加Item至ListView中
        lvAdapter = new Tutor_Share_LVAdapter(listData, myContext);
        listView.setAdapter(lvAdapter);
        // Runs only on API level 23 (M) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            listView.setNestedScrollingEnabled(true);
        }
        //更改数据
        lvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownPullRefresh() {
        // Refresh refetches page 1 into a new list through GetDataThread. doInBackground
        // returns as soon as the thread starts, so onPostExecute runs before data arrives. Hiding
        // the header is left to the handler.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Waits half a second on the background thread before requesting.
                SystemClock.sleep(500);

                // Always requests page 1 whatever page holds, and case 0 then sets page back to 1
                // so the next load-more asks for page 2.
                String urlPath = Constant.getSdkUrl() + "/json_daoshi_fenxiang_list.asp?id="+id+"&page="+"1";
                GetDataThread getDataThread = new GetDataThread(urlPath);
                Thread thread = new Thread(getDataThread);
                thread.start();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute(null, null, null);
    }

    @Override
    public void onLoadingMore() {
        // Hides a refresh header that may still be showing before the footer load starts.
        listView.hideHeaderView();
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs in that
            // order.
            List<HashMap> newList;

            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(500);
                // page changes here on the background thread, while handler case 0 writes it on
                // the main thread.
                curr_page = page;
                page += 1;

                String urlPath = Constant.getSdkUrl() + "/json_daoshi_fenxiang_list.asp?id="+id+"&page="+page;

                // getNewList returns an empty or partial list on failure, so a failed request is
                // treated like an empty page.
                newList = getNewList(urlPath);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (newList.size() == 0) {
                    page = curr_page;
                }
                // For each new item, index counts old items until a match. It equals
                // listData.size() only when none matches. Example: with 10 old items, a match at
                // position 3 stops at 3 and skips the item, while no match reaches 10 and keeps
                // it.
                List<HashMap> insertList = new ArrayList<>();
                for (HashMap newItem : newList) {
                    int index = 0;
                    for (HashMap oldItem : listData) {
                        if (newItem.get("fenxiang_unid").equals(oldItem.get("fenxiang_unid"))) {
                            break;
                        }
                        index++;
                    }
                    if (listData.size() == index) {
                        insertList.add(newItem);
                    }
                }
                // Items are appended only after all checks, so two new items with the same unid in
                // one page are both added.
                for (HashMap inserthmap : insertList) {
                    listData.add(inserthmap);
                }

                //数据适配器做更改
                lvAdapter.notifyDataSetChanged();
                //隐藏尾部布局
                listView.hideFooterView();
            }
        }.execute(null, null, null);
    }

    /**
     * Blocks on the network, so it is only called from doInBackground. An exception midway returns
     * the items parsed so far.
     */
    private List<HashMap> getNewList(String url) {
        List<HashMap> newList = new ArrayList();
        try {

            HttpURLConnection urlConnection = (HttpURLConnection) HttpRequestUtil
                    .sendGetRequest(url, null, null);

            // A failing HTTP status makes getInputStream throw below, and the catch returns the
            // current list.
            int resultCode = urlConnection.getResponseCode();
            InputStream in = urlConnection.getInputStream();
            String jString = HttpRequestUtil.read2String(in);
            //读取
            in.close();
            //关闭流
            urlConnection.disconnect();

            //组装返回的数据
            JSONArray jsonArray = new JSONArray(jString);
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject item = (JSONObject) jsonArray.opt(i);

                if (item != null)
                {
                    HashMap data = new HashMap();
                    data.put("fenxiang_unid", item.getString("unid"));
                    data.put("fenxiang_xingming", item.getString("daoshi"));
                    data.put("daoshiid", item.getString("daoshiid"));
                    data.put("fenxiang_dianming", item.getString("touxian"));
                    data.put("fenxiang_tag", item.getString("tag"));
                    data.put("fenxiang_dianzan", item.getString("dianzan"));
                    data.put("fenxiang_hits", item.getString("hits"));
                    data.put("fenxiang_tuijian", item.getString("tuijian"));
                    data.put("fenxiang_touxiang", item.getString("touxiang"));
                    // title and content are optional and default to empty text; every other key is
                    // required and throws when absent.
                    data.put("fenxiang_title", item.has("title") ? item.getString("title"):"");
                    data.put("fenxiang_jianjie", item.has("content") ? item.getString("content"):"");

                    // The picture field is split on the str_separator string resource, and empty
                    // pieces are dropped.
                    String DefaultPic = item.has("DefaultPic") ? item.getString("DefaultPic") : "";
                    List<Uri> imagelist = new ArrayList<Uri>();
                    List<String> imagelistString = new ArrayList<String>();
                    if (!"".equals(DefaultPic))  {
                        String[] array = Common.String2Array(DefaultPic, getResources().getString(R.string.str_separator));
                        for (int j = 0; j < array.length; j++) {
                            if (!"".equals(array[j])) {
                                Uri uri = Uri.parse(array[j]);
                                if (uri != null) {
                                    imagelist.add(uri);
                                    imagelistString.add(array[j]);
                                }
                            }
                        }
                    }
                    data.put("pic_uris", imagelistString);  //将列表对象存入HashMap，取出后需要强转回来

                    newList.add(data);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return newList;
    }

    /**
     * Runs on the thread that built the fragment and receives the outcome of each GetDataThread
     * run.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The new list holds only page 1, so paging restarts from there.
                    page = 1;
                    // Swapping the reference drops any items that load-more had appended.
                    listData = (List<HashMap<String, Object>>) msg.obj;
                    updateListView();
                    // Hides the header after both the first load and a pull-down refresh.
                    listView.hideHeaderView();
                    break;
                // On failure the old list and page stay as they were; only the header is hidden.
                case -1:
                    listView.hideHeaderView();
                    break;
            }
        }
    };


    /**
     * This parses the same fields as getNewList. It fills a new list, which the handler's case 0
     * shows in place of listData.
     */
    private class GetDataThread implements Runnable {
        /**
         * The URL is set once by the constructor; initView and refresh each build a new instance.
         */
        String url = "";
        public GetDataThread(String urlPath) {
            this.url = urlPath;
        }

        @Override
        public void run() {
            //do get data
            Message msg = handler.obtainMessage();
            // Kept local, so a parse that fails partway never reaches listData and is dropped with
            // the -1 message.
            List<HashMap<String, Object>> list = new ArrayList<>();

            try {
                HttpURLConnection urlConnection = (HttpURLConnection) HttpRequestUtil
                        .sendGetRequest(url, null, null);
                int resultCode = urlConnection.getResponseCode();

                InputStream in = urlConnection.getInputStream();
                String jString = HttpRequestUtil.read2String(in);
                //读取
                in.close();
                //关闭流
                urlConnection.disconnect();

                //组装返回的数据
                JSONArray jsonArray = new JSONArray(jString);

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject item = (JSONObject) jsonArray.opt(i);

                    if (item != null)
                    {
                        HashMap data = new HashMap();
                        data.put("fenxiang_unid", item.getString("unid"));
                        data.put("fenxiang_xingming", item.getString("daoshi"));
                        data.put("daoshiid", item.getString("daoshiid"));
                        data.put("fenxiang_dianming", item.getString("touxian"));
                        data.put("fenxiang_tag", item.getString("tag"));
                        data.put("fenxiang_dianzan", item.getString("dianzan"));
                        data.put("fenxiang_hits", item.getString("hits"));
                        data.put("fenxiang_tuijian", item.getString("tuijian"));
                        data.put("fenxiang_touxiang", item.getString("touxiang"));
                        data.put("fenxiang_title", item.has("title") ? item.getString("title"):"");
                        data.put("fenxiang_jianjie", item.has("content") ? item.getString("content"):"");

                        String DefaultPic = item.has("DefaultPic") ? item.getString("DefaultPic") : "";
                        List<Uri> imagelist = new ArrayList<Uri>();
                        List<String> imagelistString = new ArrayList<String>();
                        if (!"".equals(DefaultPic))  {
                            // Uses the same separator rule as getNewList, so both paths give the
                            // same pic_uris.
                            String[] array = Common.String2Array(DefaultPic, getResources().getString(R.string.str_separator));
                            for (int j = 0; j < array.length; j++) {
                                if (!"".equals(array[j])) {
                                    Uri uri = Uri.parse(array[j]);
                                    if (uri != null) {
                                        imagelist.add(uri);
                                        imagelistString.add(array[j]);
                                    }
                                }
                            }
                        }
                        data.put("pic_uris", imagelistString);  //将列表对象存入HashMap，取出后需要强转回来

                        list.add(data);

                    }
                }

                //发送通知
                msg.what = 0;
                msg.obj = list;
                // Only reached when the whole response parsed. Any failure sends -1 instead.
                handler.sendMessage(msg);

            } catch (Exception e) {
                // Any exception, including a missing required key, lands here, and the handler
                // keeps the old list.
                msg.what = -1;
                handler.sendMessage(msg);
                e.printStackTrace();
            }

        }
    }
}
