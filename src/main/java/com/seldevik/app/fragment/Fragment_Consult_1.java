/*
 * Shows the signed-in user's consultation list. initView reads the stored "uid" and starts
 * GetDataThread, which fetches a JSON array, copies seven string fields of each object into a map
 * in listData, and posts a message to the handler. On message 0 the handler builds an adapter over
 * listData. On -1 (no rows) it blurs the screen, finishes the host activity and opens
 * BlurredActivity. Tapping a row passes that row's "unid" to ConsultReplyActivity.
 */
package com.seldevik.app.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.seldevik.app.BlurredActivity;
import com.seldevik.app.ConsultReplyActivity;
import com.seldevik.app.R;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.widget.Consult_1_LVAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这个是 咨询-我的咨询--列表页
 */
public class Fragment_Consult_1 extends BaseFragment {

    /**
     * Set in initView from the inflated layout, so it is null before then.
     */
    private ListView listView = null;
    /**
     * Filled on the worker thread. The adapter is attached only after the handler message, so the
     * list view shows it only once loading is done.
     */
    private List<HashMap<String, Object>> listData;

    @Override
    public int getLayoutId() {
        // The layout must hold a ListView with id list_view, which initView looks up.
        return R.layout.layout_normal_listview;
    }

    /**
     * Left empty; the load starts in initView instead.
     */
    @Override
    protected void getDataFromServer() {

    }

    @Override
    protected void initView() {
        listView = (ListView) myView.findViewById(R.id.list_view);
        listData = new ArrayList<>();

        // The id is appended to the query as it is, without URL encoding.
        String userId = Constant.readData(myContext, "uid");
        String urlPath = Constant.getSdkUrl() + "/json_user_zixun_list.asp?id=" + userId;
        // The request runs off the main thread, and its result returns only through the handler.
        GetDataThread getDataThread = new GetDataThread(urlPath);
        Thread thread = new Thread(getDataThread);
        thread.start();

        // position indexes listData directly, which holds because the adapter is built over that
        // same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // String.valueOf turns a missing "unid" entry into the text "null" instead of
                // throwing.
                String unid = String.valueOf(listData.get(position).get("unid"));

                Log.i("Fragment_Consult_1","=========" + view + "====="+position+"============"+unid);
                Intent intent = new Intent(getActivity(), ConsultReplyActivity.class);
                intent.putExtra("unid",unid);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds a new adapter each time it is called; it runs once per successful load.
     */
    private void updateListView() {
        //添加Item至ListView中
        Consult_1_LVAdapter adapter = new Consult_1_LVAdapter(listData,myContext);
        listView.setAdapter(adapter);

    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds the fragment, and
     * handleMessage runs there rather than on the worker.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //更新UI
                case 0:
                    updateListView();
                    break;
                // -1 means the response parsed but held no rows.
                case -1:
                    // The fragment may be detached by the time the message arrives, in which case
                    // getActivity returns null and nothing is shown.
                    if (getActivity() == null) {
                        break;
                    }
                    // The blur captures the current activity before it is finished in the
                    // callback.
                    BlurBehind.getInstance()
                            .execute(getActivity(), new OnBlurCompleteListener() {
                                @Override public void onBlurComplete() {
                                    Intent intent = new Intent(getActivity(), BlurredActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.putExtra("key",2);
                                    getActivity().finish();
                                    startActivity(intent);
                                }
                            });
            }
        }
    };



    /**
     * Sends exactly one message, and only when the whole response parses; any failure sends none.
     */
    private class GetDataThread implements Runnable {
        String url = "";
        public GetDataThread(String urlPath) {
          this.url = urlPath;
        }

        @Override
        public void run() {
            //do get data
            Message msg = handler.obtainMessage();

            // A network, JSON or missing-key error is only printed. No message is sent, so the
            // list stays without an adapter.
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) HttpRequestUtil
                        .sendGetRequest(url, null, null);

                InputStream in = urlConnection.getInputStream();
                String jString = HttpRequestUtil.read2String(in);
                //读取
                in.close();
                //关闭流
                urlConnection.disconnect();

                Log.i("SearchShareActivity","====="+jString);
                //组装返回的数据
                JSONArray jsonArray = new JSONArray(jString);

                // A non-object element makes the cast throw ClassCastException, which ends the
                // loop through the catch.
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject item = (JSONObject) jsonArray.opt(i);

                    if (item != null)
                    {
                        HashMap data = new HashMap();
                        // getString throws when a key is absent. Rows added before that stay in
                        // listData but are never shown.
                        data.put("unid", item.getString("unid"));
                        data.put("title", item.getString("title"));
                        data.put("content", item.getString("content"));
                        data.put("intime", item.getString("intime"));

                        data.put("zhuangtai", item.getString("zhuangtai"));
                        data.put("huida", item.getString("huida"));
                        data.put("huidatime", item.getString("huidatime"));

                        listData.add(data);

                    }
                }

                // Example: an empty array "[]" adds nothing, so -1 is sent and the blurred screen
                // replaces this one.
                if (listData.isEmpty()) {
                    msg.what = -1;

                    //发送通知
                    handler.sendMessage(msg);
                }else{
                    msg.what = 0;

                    //发送通知
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
