/*
 * Shows a lottery-ticket exchange screen. On create it reads the passed cost, loads the stored
 * user's points and VIP flag, and starts a background fetch of the user's ticket state. The fetch
 * thread turns the first JSON object into a single map row and posts it to the main-thread
 * handler, which rebuilds the list and switches the four tip panels and the exchange button. A VIP
 * tapping the enabled button gets a blurred confirm dialog (request 111). Confirming either shows
 * the low-points tip at once or sends the exchange request. A success sets a flag and refetches,
 * so the success tip survives the reload.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.widget.LotteryDrawAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryDrawActivity extends BaseActivity {

    Context context;

    Toolbar mToolbar;
    TextView tv_toolbar_title, tv_toolbar_btn;

    TextView tv_cost_score, tv_ticket_type, tv_num_score, tv_card_num, tv_type, tv_time_start, tv_time_end;
    TextView tv_btn_tip;

    ImageView iv_btn_icon;

    LinearLayout ll_btn_lottery, ll_tip1, ll_tip2, ll_tip3, ll_tip4, ll_btn_next;

    ListView listView;
    /**
     * Replaced wholesale by each fetch result in handler case 0; holds at most one row, because
     * the fetch reads only array index 0.
     */
    List<HashMap<String, Object>> listData;
    /**
     * Defaults to "0", so the exchange button refuses everyone until a local user record with vip
     * "1" is found in onCreate.
     */
    String vip = "0";
    String uid;
    /**
     * cost_score stays "0" when the intent has no "bundle" extra; url keeps the list address so
     * handler case 1 can refetch it.
     */
    String cost_score = "0", url;
    /**
     * Points from the local database, used only for the 50-point check in onActivityResult;
     * fetched scores update the text view but never this field.
     */
    int score = 0;
    static String StatusEnd = "6";   //-----抽奖停止的状态：“6”
    boolean exchanged = false;   //-----已兑换成功，重新加载后仍显示成功提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_draw);
        context = this;

        Bundle bundle = null;
        if (getIntent().hasExtra("bundle")) {
            bundle = getIntent().getBundleExtra("bundle");
        }
        if (bundle != null) {
            cost_score = bundle.getString("cost_score");
        }

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        tv_toolbar_title = mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.title_exchange_lottery));
        tv_toolbar_btn = mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_btn.setText(getResources().getString(R.string.str_rule_tip));
        tv_toolbar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.str_rule_tip));
                // Passes the title and url inside a nested bundle under key "bundle", the same
                // shape this activity reads its own extras from.
                bundle.putString("url", Constant.getInfoUrl() + "?unid=53");
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });

        tv_cost_score = findViewById(R.id.tv_cost_score);
        tv_cost_score.setText(cost_score);
        tv_ticket_type = findViewById(R.id.tv_ticket_type);
        tv_ticket_type.setText(getResources().getString(R.string.str_exchange_lottery_tip));

        ll_btn_lottery = findViewById(R.id.ll_btn_lottery);
        ll_tip1 = findViewById(R.id.ll_tip1);
        ll_tip2 = findViewById(R.id.ll_tip2);
        ll_tip3 = findViewById(R.id.ll_tip3);
        ll_tip4 = findViewById(R.id.ll_tip4);
        tv_num_score = findViewById(R.id.tv_num_score);

        ll_btn_next = findViewById(R.id.ll_btn_next);

        tv_card_num = findViewById(R.id.tv_card_num);
        tv_type = findViewById(R.id.tv_type);
        tv_time_start = findViewById(R.id.tv_time_start);
        tv_time_end = findViewById(R.id.tv_time_end);
        tv_btn_tip = findViewById(R.id.tv_btn_tip);
        iv_btn_icon = findViewById(R.id.iv_btn_icon);

        listView = findViewById(R.id.list_view);
        listData = new ArrayList<HashMap<String, Object>>();

        uid = Constant.readData(context, "uid");
        // The fetch starts before the user record is loaded below; its result arrives later
        // through the handler on the main thread.
        url = Constant.getSdkUrl() + "/json_choujiang_list.asp?unid=" + uid;
        new Thread(new GetDataThread(url)).start();

        // Kept disabled until a fetch result arrives; updateListView is the only place that
        // enables it, and only when the first row's status is not the end status.
        ll_btn_lottery.setEnabled(false);
        ll_btn_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any vip value other than "1", including null, only shows the membership toast.
                if (!"1".equals(vip)) {
                    Constant.showToastLong(context, "您还不是健康会员，请联系加盟店开通");
                } else {
                    // The blur is captured from the current screen first; the dialog activity then
                    // opens without animation and reports back to onActivityResult with request
                    // code 111.
                    BlurBehind.getInstance().execute(LotteryDrawActivity.this, new OnBlurCompleteListener() {
                        @Override
                        public void onBlurComplete() {
                            Intent mIntent = new Intent(LotteryDrawActivity.this, BlurredActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            mIntent.putExtra("key", 2);
                            mIntent.putExtra("content", "您确定要兑换奖券吗？");
                            startActivityForResult(mIntent, 111);
                        }
                    });
                }
            }
        });

        // The lookup runs synchronously on the main thread, and the helper is closed as soon as
        // the single record is read.
        DatabaseHelper helper = new DatabaseHelper(context);
        User user = helper.findByUnid(uid);

        helper.close();
        if (user != null) {
            // An empty jifen leaves score at 0; any other non-numeric text makes parseInt throw.
            if (!"".equals(user.getJifen())) {
                score = Integer.parseInt(user.getJifen());
            }
            vip = user.getVip();
            tv_num_score.setText("" + score);
        }

        ll_btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyLotteryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Created during construction on the main thread, so the handler is bound to that looper and
     * handleMessage may touch views posted from worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    listData = (List<HashMap<String, Object>>) msg.obj;
                    updateListView();
                    break;
                case 1:
                    // The flag is set before the refetch so that updateListView, run when the new
                    // data arrives, keeps tip2 shown instead of tip1.
                    exchanged = true;
                    ll_tip1.setVisibility(View.GONE);
                    ll_tip2.setVisibility(View.VISIBLE);
                    ll_tip3.setVisibility(View.GONE);
                    ll_tip4.setVisibility(View.GONE);
                    new Thread(new GetDataThread(url)).start();
                    break;
                case 2:
                    // updateListView runs first because it resets the tip panels; tip3 (not enough
                    // points) is forced visible after it.
                    updateListView();
                    ll_tip1.setVisibility(View.GONE);
                    ll_tip2.setVisibility(View.GONE);
                    ll_tip4.setVisibility(View.GONE);
                    ll_tip3.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Rebuilds the adapter on every call, then drives the button and tips from the first row only;
     * with an empty list only the adapter and type label change.
     */
    public void updateListView() {
        LotteryDrawAdapter myAdapter = new LotteryDrawAdapter(listData, context);
        listView.setAdapter(myAdapter);
        if (!listData.isEmpty()) {
            // Example: first row status "6" turns the button into a disabled "暂停兑换" with tip4 and
            // the time range; any other status, e.g. "1", enables "兑换奖券".
            if (StatusEnd.equals(listData.get(0).get("status"))) {
                tv_btn_tip.setText("暂停兑换");
                ll_btn_lottery.setEnabled(false);
                ll_tip1.setVisibility(View.GONE);
                ll_tip2.setVisibility(View.GONE);
                ll_tip3.setVisibility(View.GONE);
                ll_tip4.setVisibility(View.VISIBLE);
                tv_time_start.setText("" + listData.get(0).get("time_start"));
                tv_time_end.setText("" + listData.get(0).get("time_end"));
            } else {
                tv_btn_tip.setText("兑换奖券");
                ll_btn_lottery.setEnabled(true);
                ll_tip1.setVisibility(exchanged ? View.GONE : View.VISIBLE);
                ll_tip2.setVisibility(exchanged ? View.VISIBLE : View.GONE);
                ll_tip3.setVisibility(View.GONE);
                ll_tip4.setVisibility(View.GONE);
            }
            tv_num_score.setText("" + listData.get(0).get("score"));
            tv_card_num.setText("" + listData.get(0).get("num"));
            // A count of "0" hides the link to MyLotteryActivity; any other value, including text
            // like "00", shows it.
            if ("0".equals(listData.get(0).get("num"))) {
                ll_btn_next.setVisibility(View.GONE);
            } else {
                ll_btn_next.setVisibility(View.VISIBLE);
            }
        }
        tv_type.setText(getResources().getString(R.string.str_my_prize));
    }

    /**
     * Fetches the list JSON on a worker thread and hands the parsed rows to the handler as message
     * 0.
     */
    private class GetDataThread implements Runnable {
        String url = "";

        public GetDataThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // Obtained before the request; when any step throws, the message is never sent and the
            // screen keeps its previous state.
            android.os.Message msg = handler.obtainMessage();
            HashMap<String, Object> map = new HashMap<String, Object>();
            List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>(); // shown by case 0
            try {
                HttpURLConnection con = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                // The read timeout limits how long the stream read below may block.
                con.setConnectTimeout(5 * 1000);
                con.setReadTimeout(8 * 1000);
                InputStream inputStream = con.getInputStream();
                String response = HttpRequestUtil.read2String(inputStream);
                inputStream.close();
                con.disconnect();
                Log.i("LotteryActivity", url + "=====" + response);

                JSONArray array = new JSONArray(response);
                // Only index 0 is read; opt returns null for an empty array, so rows stays empty
                // and case 0 delivers an empty list.
                for (int i = 0; i < 1; i++) {
                    JSONObject jo = (JSONObject) array.opt(i);
                    if (jo != null) {
                        map = new HashMap<String, Object>();
                        map.put("status", jo.getString("status"));
                        // Blank placeholders fill the keys the row map carries besides the server
                        // values.
                        map.put("bianhao", "");
                        map.put("tishi", "");
                        map.put("score", jo.getString("jifen"));
                        map.put("num", jo.getString("num"));
                        map.put("time_start", jo.has("time_duihuan_jiezhi") ? jo.getString("time_duihuan_jiezhi") : "");
                        map.put("time_end", jo.has("time_duihuan_kaishi") ? jo.getString("time_duihuan_kaishi") : "");
                        // The ticket image resource id is stored in the row alongside the server
                        // fields.
                        map.put("ticket", R.drawable.choujiang_quan);
                        rows.add(map);
                    }
                }
                msg.what = 0;
                msg.obj = rows;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the exchange request and maps the returned status to handler messages: 1 is success, 2
     * is not enough points.
     */
    private class PostThread implements Runnable {

        /**
         * Obtained when the runnable is built on the main thread, so each PostThread must be run
         * only once.
         */
        android.os.Message msg = handler.obtainMessage();
        String url;

        public PostThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection con = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                con.getResponseCode();
                InputStream inputStream = con.getInputStream();
                String response = HttpRequestUtil.read2String(inputStream);
                inputStream.close();
                con.disconnect();
                Log.i("LotteryActivity", url + "=====" + response);
                JSONArray array = new JSONArray(response);
                JSONObject jo = (JSONObject) array.opt(0);
                if (jo != null) {
                    String status = jo.has("status") ? jo.getString("status") : "";
                    // Status defaults to "" when absent, which falls to the -1 branch; an empty
                    // array sends nothing at all.
                    if (status.equals("1")) {
                        //兑换成功，重新加载列表
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else if (status.equals("2")) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = -1;
                        handler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                // Network or JSON failures post -2; the handler switch has no case for -1 or -2,
                // so those leave the screen unchanged.
                msg.what = -2;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow closes the screen; every item returns true whether or not it was
        // home.
        if (id == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(getClass().getName(), "requestCode: " + requestCode + ";  resultCode: " + resultCode + "; Intent: " + data);

        switch (requestCode) {
            case 111:
                // A result code of 1 is the dialog's confirm. Points are checked locally first:
                // score 30 posts message 2 with no network call, while score 80 sends the exchange
                // request.
                if (resultCode == 1) {
                    if (score < 50) {
                        Log.i("Lottery", "==========积分不足==========");
                        android.os.Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else {
                        Log.i("Lottery", "==========确定兑换==========");
                        new Thread(new PostThread(Constant.getSdkUrl() + "/json_user_choujiang_add.asp?unid=" + uid)).start();
                    }
                }
                break;
        }
    }

}
