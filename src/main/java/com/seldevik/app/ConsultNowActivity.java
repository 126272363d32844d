/*
 * Lets a logged-in user write a consultation question with a title and content and send it to the
 * server. Pressing the toolbar button checks the stored uid and the title, then starts
 * PostDataThread, which sends the fields and posts message 0 to handler only when the server
 * replies with status ok. Handler then shows a toast and opens ConsultActivity.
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
import android.widget.EditText;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.HttpRequestUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConsultNowActivity extends BaseActivity{
    private EditText et_title;//标题
    private EditText et_content;//内容
    private TextView tv_toolbar_title;
    private TextView tv_toolbar_btn;
    private Toolbar mToolbar;
    private Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_consult_now);
        //顶部栏
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");
        }
        tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText("编辑问题");
        tv_toolbar_btn = (TextView) mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_btn.setText("保存");
        et_title = (EditText)findViewById(R.id.et_title);
        et_content = (EditText)findViewById(R.id.et_content);
        tv_toolbar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//发布
                // Appending an empty string turns the Editable into a String; an empty field gives
                // an empty string, which the checks below compare against.
                String title = et_title.getText()+"";
                String content = et_content.getText()+"";
                // The request is sent only when uid is not empty and the title is not empty;
                // content may be empty.
                String uid = Constant.readData(context,"uid");
                if("".equals(uid)){
                    Constant.showToast(context,"请先登陆！");
                }else{
                    if("".equals(title)){
                        Constant.showToast(context,"请输入标题！");
                    }else{
                        String url = Constant.getSdkUrl()+"/json_user_zixun_add.asp";
                        Map<String,String> params = new HashMap<>();
                        params.put("id", uid);
                        params.put("title", title);
                        params.put("content", content);
                        params.put("daoshiid", "7");
                        // Each tap that passes the checks starts its own thread and request.
                        Thread thread = new Thread(new PostDataThread(url,params));
                        thread.start();
                    }
                }
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    /**
     * Runs on the main thread; only message 0 is handled, so a submission that does not succeed
     * shows nothing.
     */
    private Handler handler = new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //发布成功
                    Constant.showToast(context, "发布成功！");
                    // ConsultActivity is started on top of this screen; this activity is not
                    // finished.
                    Intent intent = new Intent(ConsultNowActivity.this, ConsultActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    private class PostDataThread implements Runnable{
        String url = "";
        private Map<String,String> params = new HashMap<>();

        public PostDataThread(String url,Map<String,String> params){
            this.url = url;
            this.params = params;
        }

        public void run() {
            Message msg = handler.obtainMessage();
            try{
                // The fields go to the server with the URL through HttpRequestUtil.sendGetRequest,
                // using the params map.
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url,params,null);
                int responseCode = conn.getResponseCode();
                InputStream inStream = conn.getInputStream();
                String result = HttpRequestUtil.read2String(inStream);
                inStream.close();
                conn.disconnect();
                Log.i("TutorActivity", responseCode + "==========================" + result);
                JSONObject jo = new JSONObject(result);
                String status = "";
                // A reply without status leaves it empty, which is treated like any other status
                // that is not ok: no message is sent.
                if(jo.has("status")){
                    status = jo.getString("status");
                }
                if("ok".equals(status)){
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            } catch(Exception e) {
                // Exceptions are only printed; no message reaches handler, so the user gets no
                // feedback.
                e.printStackTrace();
            }
        }
    }
}
