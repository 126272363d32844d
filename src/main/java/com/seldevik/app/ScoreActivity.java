/*
 * Shows a user's score summary. onCreate fetches a JSON array for the stored uid on a background
 * thread, copies its fields into the shared hashMap and posts message 1 to handler, which runs
 * updateUI on the main thread. updateUI writes the Score value to the local database, fills the
 * seven score TextViews and sets the first button to an enabled or disabled state from the
 * Flag_register value. Clicking the first button calls a second endpoint through GetThread, which
 * refreshes only Score and Flag_register and then goes through the same handler path. Two of the
 * other buttons pass a value from hashMap to the activity they open, so they see whatever the last
 * fetch stored there.
 */
package com.seldevik.app;

import android.content.ContentValues;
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
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.util.ObjectSave;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    Toolbar mToolbar;
    TextView tv_toolbar_title,tv_toolbar_right_btn,tv_score;
    TextView[] tv_btns;
    TextView tv_score_btn_1,tv_score_btn_2,tv_score_btn_3,tv_score_btn_4,tv_score_btn_5,tv_score_btn_6,tv_score_btn_7;
    TextView tv_score_1,tv_score_2,tv_score_3,tv_score_4,tv_score_5,tv_score_6,tv_score_7;
    /**
     * Filled by the worker threads and read by updateUI and onClick. Keys are the JSON field
     * names, and a key not yet fetched reads as null, so buttons 5 and 7 pass null as cost_score
     * if clicked before the first response arrives.
     */
    HashMap<String,String> hashMap=new HashMap<>();
    /**
     * Both strings serve as map keys and as JSON field names, so they must match the server's
     * field names exactly.
     */
    static String Score="jifen",Flag_register="zhucefenflag";
    /**
     * Read once in onCreate and used as the row key for the database update in updateUI.
     */
    String uid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        context = this;

        uid = Constant.readData(context, "uid");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 给左上角图标的左边加上一个返回的图标
            actionBar.setDisplayHomeAsUpEnabled(true);
            // 不显示默认标题
            actionBar.setTitle("");
        }
        tv_toolbar_title=(TextView)mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.title_score_center));
        tv_toolbar_right_btn=(TextView)mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_right_btn.setText(getResources().getString(R.string.str_rule_tip));
        tv_toolbar_right_btn.setOnClickListener(this);

        tv_score_1=(TextView)findViewById(R.id.tv_score_1);
        tv_score_2=(TextView)findViewById(R.id.tv_score_2);
        tv_score_3=(TextView)findViewById(R.id.tv_score_3);
        tv_score_4=(TextView)findViewById(R.id.tv_score_4);
        tv_score_5=(TextView)findViewById(R.id.tv_score_5);
        tv_score_6=(TextView)findViewById(R.id.tv_score_6);
        tv_score_7=(TextView)findViewById(R.id.tv_score_7);
        tv_score=(TextView)findViewById(R.id.tv_score);
        // The array is built from fields that are still null, so its slots are filled by the loop
        // below; the tv_score_btn_N fields themselves stay null and only tv_btns holds the views.
        tv_btns=new TextView[]{
                tv_score_btn_1,
                tv_score_btn_2,
                tv_score_btn_3,
                tv_score_btn_4,
                tv_score_btn_5,
                tv_score_btn_6,
                tv_score_btn_7
        };
        // ids must stay in the same order as tv_btns, because index i binds button i. This is why
        // tv_btns[0] is the first button, the one updateUI toggles.
        int[] ids={
                R.id.tv_score_btn_1, R.id.tv_score_btn_2,R.id.tv_score_btn_3
                ,R.id.tv_score_btn_4, R.id.tv_score_btn_5, R.id.tv_score_btn_6, R.id.tv_score_btn_7
        };
        for(int i=0;i<tv_btns.length;i++){
            tv_btns[i]=(TextView)findViewById(ids[i]);
            // Tags run from 1 to 7 to match the button number, but onClick chooses its case by
            // view id, not by tag.
            tv_btns[i].setTag(i + 1);
            tv_btns[i].setOnClickListener(this);
        }
        // Initial load: PostDataThread gets a null params map, and its result reaches the screen
        // only when handler receives message 1.
        String url=Constant.getSdkUrl()+"/json_user_lingjifen.asp?unid="+Constant.readData(context, "uid");
        Thread thread=new Thread(new PostDataThread(url,null));
        thread.start();
    }
    @Override
    public void onClick(View v) {
        String url="";
        // Button 1 starts a network call whose answer comes back through handler. Button 4 returns
        // result code 1 and closes the screen. The toolbar button opens the rule page, and the
        // other buttons open activities through nextActivity.
        switch(v.getId()){
            case R.id.tv_score_btn_1://领取积分
                url=Constant.getSdkUrl()+"/json_user_lingjifen_lingqu.asp?unid="+Constant.readData(context, "uid");
                Thread thread=new Thread(new GetThread(url));
                thread.start();
                break;
            case R.id.tv_score_btn_2://每日签到
                nextActivity(SignActivity.class,null);
                break;
            case R.id.tv_score_btn_3://推荐好友
                nextActivity(MyQRCodeActivity.class,null);
                break;
            case R.id.tv_score_btn_4:
                // setResult must be called before finish so that the caller receives code 1.
                setResult(1);
                finish();
                break;
            case R.id.tv_score_btn_5://抽奖
                Bundle bundle=new Bundle();
                // Passes the last fetched choujiangfen value, which is null if no response has
                // arrived yet.
                bundle.putString("cost_score",hashMap.get("choujiangfen"));
                nextActivity(LotteryDrawActivity.class,bundle);
                break;
            case R.id.tv_score_btn_6://AI诊疗
                nextActivity(AIMainActivity.class,null);
                break;
            case R.id.tv_score_btn_7://项目回诊
                Bundle bundle7= new Bundle();
                bundle7.putString("cost_score", hashMap.get("huizhenfen"));
                nextActivity(ServiceCardActivity.class,bundle7);
                break;

            case R.id.tv_toolbar_btn://规则说明
                Bundle bundle_rule=new Bundle();
                bundle_rule.putString("title","规则说明");  //标题
                bundle_rule.putString("url",Constant.getInfoUrl()+"?unid="+55);  //地址
                nextActivity(WebViewActivity.class,bundle_rule);
                break;
        }
    }
    /**
     * Extras are nested in a Bundle stored under the key "bundle", so target activities must read
     * them with getBundleExtra("bundle") and not as top-level extras. A null bundle adds no extra
     * at all.
     */
    private void nextActivity(Class activity,Bundle bundle) {
        Intent intent = new Intent(context,activity);
        if(bundle!=null){
            intent.putExtra("bundle",bundle);
        }
        startActivity(intent);
    }

    /**
     * Only the toolbar's up arrow, enabled in onCreate, is handled. Returning true for every item
     * also marks any other item as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return true;
    }

    /**
     * Runs on the main thread through handler. It stores the total in the local database keyed by
     * uid and then fills the views. A null map value gives empty text. After a GetThread refresh,
     * the per-item fields still show values from the initial load.
     */
    private void updateUI(){
        String mScore=hashMap.get(Score);
        ContentValues values = new ContentValues();
        values.put("unid", uid);
        values.put("jifen", mScore);
        // A new helper is opened and closed on each refresh, so no database handle outlives this
        // call.
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        dbHelper.update(values);
        dbHelper.close();
        tv_score.setText(mScore);
        tv_score_1.setText(hashMap.get("zhucefen"));
        tv_score_2.setText(hashMap.get("qiandaofen"));
        tv_score_3.setText(hashMap.get("tuijianfen"));
        tv_score_4.setText(hashMap.get("zhuanfafen"));
        tv_score_5.setText(hashMap.get("choujiangfen"));
        tv_score_6.setText(hashMap.get("jiancefen"));
        tv_score_7.setText(hashMap.get("huizhenfen"));
        // Only the exact string "1" counts as claimed. Any other value, including null, re-enables
        // the button and restores the listener that was removed when it was disabled.
        if("1".equals(hashMap.get(Flag_register))){
            tv_btns[0].setOnClickListener(null);
            tv_btns[0].setEnabled(false);
            tv_btns[0].setText("已领取");
            tv_btns[0].setBackgroundColor(getResources().getColor(R.color.color_light_gray));
            tv_btns[0].setTextColor(getResources().getColor(R.color.color_text_main));
        }else{
            tv_btns[0].setOnClickListener(this);
            tv_btns[0].setEnabled(true);
            tv_btns[0].setText(getResources().getString(R.string.str_score_btn));
            tv_btns[0].setBackgroundColor(getResources().getColor(R.color.color_check));
            tv_btns[0].setTextColor(getResources().getColor(R.color.white));
        }
    }
    /**
     * Created with the no-argument constructor on the main thread, so handleMessage runs on the UI
     * thread. what 1 triggers updateUI, and what -1 shows msg.obj as a toast.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case -1://连接异常提示
                    Constant.showToast(context, msg.obj.toString());
                    break;
                case 1:
                    updateUI();
                    break;
            }
        }
    };

    /**
     * Fetches the full score breakdown. Each non-null object in the array overwrites the same map
     * keys, so when there are several objects the last one wins. The map is then saved under the
     * name "cost_score" in the directory from Constant.getDir_Path. Any failure is only printed,
     * no message is sent and the screen keeps its old values.
     */
    private class PostDataThread implements Runnable{
        String url="";
        Map<String, String> params = new HashMap<>();
        public PostDataThread(String url_,Map<String, String> params_){
            url=url_;params=params_;
        }

        public void run(){
            Message msg = handler.obtainMessage();
            try{
                HttpURLConnection connection = (HttpURLConnection)HttpRequestUtil.sendGetRequest(url, params, null);
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                InputStream is = connection.getInputStream();
                String jsonString=HttpRequestUtil.read2String(is);
                is.close();
                connection.disconnect();
                Log.i("ScoreActivity", responseCode+"==========================" + jsonString);
                JSONArray jsonArray=new JSONArray(jsonString);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject resultBean=(JSONObject)jsonArray.opt(i);//取出每个对象
                    if (resultBean != null) {
                        // getString throws JSONException when a field is missing. That aborts the
                        // loop before the map is saved and before the UI is updated.
                        hashMap.put(Score,resultBean.getString(Score));
                        hashMap.put(Flag_register,resultBean.getString(Flag_register));
                        //每项积分情况
                        hashMap.put("zhucefen",resultBean.getString("zhucefen"));
                        hashMap.put("qiandaofen",resultBean.getString("qiandaofen"));
                        hashMap.put("tuijianfen",resultBean.getString("tuijianfen"));
                        hashMap.put("zhuanfafen",resultBean.getString("zhuanfafen"));
                        hashMap.put("choujiangfen",resultBean.getString("choujiangfen"));
                        hashMap.put("jiancefen",resultBean.getString("jiancefen"));
                        hashMap.put("huizhenfen",resultBean.getString("huizhenfen"));
                        //把值放入到序列化本地  保存数据
                        String path = Constant.getDir_Path(context);
                        File destDir = new File(path);
                        // mkdir creates only the last path element, so the parent of this path
                        // must already exist.
                        if (!destDir.exists()) {
                            destDir.mkdir();
                        }
                        ObjectSave.write(Constant.getDir_Path(context), hashMap, "cost_score");
                    }
                }
                // Message 1 is sent even for an empty array, and updateUI then shows whatever the
                // map already holds.
                msg.what=1;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls the claim endpoint and reads only the first object of the response array. It refreshes
     * Score and Flag_register alone and, unlike PostDataThread, does not write the map to storage.
     */
    private class GetThread implements Runnable{
        String url;
        public GetThread(String url_){
            url=url_;
        }
        public void run(){
            Message msg = handler.obtainMessage();
            try{
                HttpURLConnection connection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                // The status code is fetched but ignored. For an error status, getInputStream
                // throws, and the catch only prints the trace.
                connection.getResponseCode();
                InputStream is = connection.getInputStream();
                String jsonString=HttpRequestUtil.read2String(is);
                is.close();
                connection.disconnect();
                JSONArray jsonArray=new JSONArray(jsonString);
                // opt(0) returns null for an empty array. In that case the map update is skipped,
                // but message 1 is still sent.
                JSONObject resultBean=(JSONObject)jsonArray.opt(0);//取出第一个对象
                if (resultBean != null) {
                    hashMap.put(Score,resultBean.getString(Score));
                    hashMap.put(Flag_register,resultBean.getString(Flag_register));
                }
                msg.what=1;
                handler.sendMessage(msg);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
