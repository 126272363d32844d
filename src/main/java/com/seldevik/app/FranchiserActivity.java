/*
 * Shows the signed-in user's franchise store details. onCreate reads the stored uid, builds a
 * query url from it and starts GetDataThread on a new thread. The thread fetches a JSON array,
 * copies its fields into the shared item map under display keys, and tells handler the result with
 * what 0 or -1. handler runs on the main thread and either fills the five TextViews through
 * updateUI or shows an error toast. item is written only by the worker and read only after its
 * message arrives.
 */
package com.seldevik.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.HttpRequestUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FranchiserActivity extends BaseActivity {
    Context context;
    /**
     * Keys are the display names chosen in GetDataThread (name, contacter, phone, city, addr, plus
     * unid and qrcode, which no view shows); the server's field names are mapped onto them there.
     */
    Map<String,String> item = new HashMap<>();
    Toolbar mToolbar; TextView tv_toobar_title;
    TextView tv_dian_name; TextView tv_dian_contacter; TextView tv_dian_phone; TextView tv_dian_city; TextView tv_dian_addr;
    /**
     * Created on the main thread with no Looper given, so it is bound to the main looper and
     * handleMessage may touch views even though the messages come from the worker thread.
     */
    private Handler handler = new Handler(){
        @Override public void handleMessage(Message msg) {
            if ( msg.what == 0 ){
                updateUI();
            } else if ( msg.what == -1 ){
                Constant.showToast(context,"网络或服务器出错！");
            }
        }
    };
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_franchiser);

        context = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        tv_toobar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toobar_title.setText(getResources().getString(R.string.str_my_franchiser));

        tv_dian_name = (TextView) findViewById(R.id.tv_dian_name);
        tv_dian_contacter = (TextView) findViewById(R.id.tv_dian_contacter);
        tv_dian_phone = (TextView) findViewById(R.id.tv_dian_phone);
        tv_dian_city = (TextView) findViewById(R.id.tv_dian_city);
        tv_dian_addr = (TextView) findViewById(R.id.tv_dian_addr);

        // The stored uid goes straight into the unid query value; the request runs on its own
        // thread because Android does not allow network calls on the main thread.
        String uid = Constant.readData(context, "uid");
        String url = Constant.getSdkUrl()+ "/json_user_jiamengdian_info.asp?unid=" + uid;
        new Thread(new GetDataThread(url)).start();
    }

    /**
     * Called only from handler on what == 0. A key that was never filled gives null, which
     * TextView shows as empty text; this is what happens when the server returns an empty array.
     */
    public void updateUI(){
        tv_dian_name.setText(item.get("name"));
        tv_dian_contacter.setText(item.get("contacter"));
        tv_dian_phone.setText(item.get("phone"));
        tv_dian_city.setText(item.get("city"));
        tv_dian_addr.setText(item.get("addr"));
    }

    private class GetDataThread implements Runnable{
        String url = "";
        public GetDataThread( String url ){ this.url = url; }
        public void run() {
            // Only a successful parse sends what == 0, so on any failure the views keep their
            // layout text and what == -1 shows the error.
            Message msg = handler.obtainMessage();
            Log.i("Franchiser","==========" + url);
            try{
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url,null,null);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                InputStream is = conn.getInputStream();
                String response = HttpRequestUtil.read2String(is);
                is.close(); conn.disconnect();
                Log.i("Franchiser",url + "=====" + response);

                JSONArray jaData = new JSONArray(response); JSONObject oj;
                // Every object writes the same keys, so with several objects the last non-null one
                // wins; for example, two stores in the array leave the second store's values on
                // screen.
                for(int i=0;i<jaData.length();i++){
                    oj = (JSONObject) jaData.opt(i);
                    if ( oj != null ) {
                        // getString throws when a field is absent, which jumps to the catch and
                        // gives what == -1; keys already put stay in item.
                        item.put("unid",oj.getString("unid"));
                        item.put("name",oj.getString("dianming"));
                        item.put("contacter",oj.getString("xingming"));
                        item.put("phone",oj.getString("shouji"));
                        item.put("city",oj.getString("didian"));
                        item.put("addr",oj.getString("dizhi"));
                        item.put("qrcode",oj.getString("erweima"));
                    }
                }
                msg.what = 0; handler.sendMessage(msg);
            }catch(Exception e){
                e.printStackTrace();
                msg.what = -1; handler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns true for every item, so all menu selections count as handled; only the home (up)
     * button closes the activity.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish(); //返回按钮
        }

        return true;
    }
}
