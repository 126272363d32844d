/*
 * Entry screen for health detection. It loads the user's points from the local database and the
 * detection cost from a cached table, plays an intro sound and offers links to the rules page. The
 * start button compares points with cost and opens BlurredActivity as a confirm overlay (request
 * 1) or an insufficient-points overlay (request 2). Confirming request 1 runs PostThread, which
 * asks the server to create a record and sends the handler 0 with recordid or -1; message 0
 * releases the player and opens AIFaceActivity. Confirming request 2 returns to MainActivity.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.util.ObjectSave;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AIMainActivity extends BaseActivity {

    Context context;
    MediaPlayer player = null;
    AssetManager assetManager;
    String mp3 = "4.mp3";
    Button btn_test_start;
    TextView tv_btn_agreement, tv_toolbar_title,tv_toolbar_btn;
    Toolbar mToolbar;

    /**
     * Written by PostThread on its worker thread, then read in next() after the handler message
     * arrives, and passed to AIFaceActivity.
     */
    String recordid ="";
    String postUrl="";
    /**
     * Stays 0 when no local user matches the uid, so any positive cost sends the user to the
     * insufficient-points overlay.
     */
    int myScore= 0;
    HashMap<String, String> costTable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aimain);
        context =this;

        DatabaseHelper dh =new DatabaseHelper(context);
        User user = dh.findByUnid(Constant .readData(context,"uid"));
        if(user!=null) {
            // Concatenating with an empty string lets getJifen return any type whose text is an
            // integer; other text makes parseInt throw.
            myScore=Integer.parseInt(user.getJifen()+"");
        }
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which releases
            // the player and finishes.
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");
        }

        tv_toolbar_title =(TextView)mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.title_health_detection));
        tv_toolbar_btn =(TextView)mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_btn.setText("说明");

        player = new MediaPlayer();
        assetManager = getResources().getAssets();
        try {
            // openFd needs the asset stored uncompressed; on IOException the screen continues
            // without sound.
            AssetFileDescriptor afd = assetManager.openFd(mp3);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            String dir_path = Constant.getDir_Path(context);
            // The cost table is read from a cached "cost_score" object. If it is absent, costTable
            // stays null and detection costs 0.
            if(ObjectSave.read(dir_path, "cost_score")!=null)
                costTable=(HashMap<String, String>)ObjectSave.read(dir_path, "cost_score");
        }catch (Exception e){
            e.printStackTrace();
        }
        tv_toolbar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRule();
            }
        });

        tv_btn_agreement = (TextView) findViewById(R.id.tv_btn_agreement);
        tv_btn_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRule();
            }
        });

        btn_test_start= (Button) findViewById(R.id.btn_test);
        btn_test_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cost_score = 0;
                // With no table or no "jiancefen" key the cost is 0; the value is parsed as an
                // integer.
                if(costTable!=null&&costTable.containsKey("jiancefen")){
                    cost_score= Integer.parseInt(costTable.get("jiancefen") + "");
                }
                final String str_cost_score = cost_score+"";
                // The comparison is inclusive. For example, 30 points against a cost of "10" opens
                // the confirm overlay with content "10", and 5 points against 10 opens the
                // insufficient one.
                if(myScore>=cost_score) {
                    BlurBehind.getInstance().execute(AIMainActivity.this, new OnBlurCompleteListener() {
                        @Override
                        public void onBlurComplete() {
                            Intent i = new Intent(AIMainActivity.this, BlurredActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // Key 7 with the cost as content is the confirm overlay; its result
                            // comes back under request 1.
                            i.putExtra("key", 7);
                            i.putExtra("content", str_cost_score);
                            startActivityForResult(i, 1);
                        }
                    });
                }else {
                    BlurBehind.getInstance().execute(AIMainActivity.this, new OnBlurCompleteListener() {
                        @Override
                        public void onBlurComplete() {
                            Intent i =new Intent(AIMainActivity.this,BlurredActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // Key 4 is the insufficient-points overlay; its result comes back
                            // under request 2.
                            i.putExtra("key",4);
                            i.putExtra("content","");
                            startActivityForResult(i, 2);
                        }
                    });
                }
            }
        });
    }

    /**
     * Both the toolbar button and the agreement text open the rules page in WebViewActivity,
     * passing title and url in a bundle under "bundle".
     */
    private void gotoRule(){
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle =new Bundle();
        bundle.putString("title", getResources().getString(R.string.str_rule_tip));
        bundle.putString("url", Constant.getInfoUrl()+"?unid=64");
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }
    /**
     * The player is released before AIFaceActivity starts, which plays its own sound; this
     * activity is not finished.
     */
    private void next(){
        if(player!=null){
            player.stop();
            player.release();
            player = null;
        }
        Intent detection = new Intent(context, AIFaceActivity.class);
        detection.putExtra("recordid",recordid);
        startActivity(detection);
    }
    private void showMsg(String msg){
        Constant.showToast(context, msg);
    }
    /**
     * Created on the main thread during construction, so next() and the toast run on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0://开始检测

                    next();
                    break;
                case -1:
                    showMsg("服务器内部错误,请稍后再试。");
                    break;
                default:

                    break;
            }

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Only the home item is handled, and every selection returns true.
            case android.R.id.home:
                if(player!=null){
                    player.stop();
                    player.release();
                    player = null;
                }
                finish();

                break;

        }
        return true;
    }
    @Override
    public void onBackPressed() {
        if(player!=null){
            player.stop();
            player.release();
            player = null;
        }
        finish();
    }
    /**
     * BlurredActivity returns 1 for a confirm; any other result code leaves both requests without
     * effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(getClass().getName(), "requestCode: " + requestCode + ";  resultCode: " + resultCode + "; Intent: " + data);
        if (requestCode == 1) {
            if(resultCode==1) {
                // The record-creation request carries the stored uid as the unid parameter and
                // runs off the UI thread.
                postUrl = Constant.getSdkUrl() +"/json_user_record_creat.asp?unid=" + Constant.readData(context, "uid");
                Log.i("AIMain","============"+postUrl);
                new Thread(new PostThread(postUrl)).start();
            }
        }else if (requestCode == 2) {
            if(resultCode==1) {
                if(player!=null){
                    player.stop();
                    player.release();
                    player = null;
                }
                removeALLActivity();
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
            }
        }
    }
    /**
     * Performs a GET on the given URL and expects a JSON array whose objects carry "status" and,
     * on success, "recordid".
     */
    private class PostThread implements Runnable {

        String url;
        public PostThread(String url){
            this.url=url;
        }

        @Override
        public void run() {
            String json = "";
            InputStream is = null;
            // One template message is obtained up front; each send in the loop posts a copy, so
            // the template can be reused for every element.
            Message msg = handler.obtainMessage();
            try {
                HttpURLConnection urlConn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                // The response code is read to complete the request before the body is read; its
                // value is not checked.
                urlConn.getResponseCode();
                is = urlConn.getInputStream();
                json = HttpRequestUtil.read2String(is);
                is.close();
                urlConn.disconnect();
                Log.i("AIMain","============"+json);
                JSONArray jsonArray = new JSONArray(json);

                // Each array element sends its own message, either 0 with recordid updated when
                // status is "ok", or -1 for any other status.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    String status = jsonObject.has("status") ? jsonObject.getString("status") : "";
                    if (status.equals("ok")) {
                        recordid = jsonObject.has("recordid") ? jsonObject.getString("recordid") : "";
                        msg.what = 0;
                        handler.sendMessage(Message.obtain(msg));
                    }else{
                        msg.what = -1;
                        handler.sendMessage(Message.obtain(msg));
                    }
                }


            } catch (Exception e) {
                // Network, stream or JSON errors all report -1 and show the server-error toast.
                msg.what = -1;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }

    }
}
