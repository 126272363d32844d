/*
 * Lets the user edit a single free-text address for the user id read from stored data under "uid",
 * prefilled from the local DatabaseHelper record. The save button rejects an empty address, then
 * sends the encoded id and address as a GET request from GetThread on a new thread. GetThread's
 * result reaches handler on the main thread. On success handler writes the address to the local
 * database, waits 200 ms and finishes. On failure it shows an error toast and the screen stays
 * open.
 */
package com.seldevik.app;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.HttpRequestUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SetAddressActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView tv_toolbar_title, tv_toolbar_right_btn;
    EditText et_addr;
    DatabaseHelper db_Helper;
    Context context;
    /**
     * Starts as "" and is replaced in onCreate. It is sent under the key "unid" and is also the
     * key of the local row.
     */
    String userId = "";
    String addr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_address);

        context = this;
        userId = Constant.readData(context, "uid");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");
        }
        tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.title_addr));
        tv_toolbar_right_btn = (TextView) mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_right_btn.setText(getResources().getString(R.string.str_save));
        tv_toolbar_right_btn.setOnClickListener(listener);

        et_addr = (EditText) findViewById(R.id.et_addr);
        db_Helper = new DatabaseHelper(context);
        // Only the address column is prefilled. An absent record leaves the field empty.
        if (db_Helper != null) {
            User user = db_Helper.findByUnid(userId);
            if (user != null) {
                et_addr.setText(user.getDizhi());
            }
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_toolbar_btn:
                    postAndSave();
                    break;
            }
        }
    };

    private void postAndSave() {
        addr = et_addr.getText().toString();
        // Only a completely empty string is rejected. Whitespace-only text passes and is sent.
        if ("".equals(addr)) {
            Constant.showToast(context, "请填写详细的住址");
        } else {
            // Both values go through encodeParam, so spaces and non-ASCII characters survive in
            // the query string.
            String url = Constant.getSdkUrl() + "/json_user_shezhi.asp?unid=" + encodeParam(userId) + "&dizhi=" + encodeParam(addr);
            new Thread(new GetThread(url)).start();
        }
    }

    private static String encodeParam(String value) {
        try {
            // A null value becomes the text "null" through String.valueOf. Every Java platform
            // supports UTF-8, so the checked exception is not expected and is rethrown unchecked.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void updateDb() {
        // A fresh helper is opened for this single update and closed right after it. Only the
        // address column is written, alongside the user id.
        db_Helper = new DatabaseHelper(context);
        ContentValues cv = new ContentValues();
        cv.put("unid", userId);
        cv.put("dizhi", addr);
        db_Helper.update(cv);
        db_Helper.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        // Returning true marks every menu selection as handled, not just the home arrow.
        return true;
    }

    private class GetThread implements Runnable {
        String url;
        /**
         * handler is declared below but is set when the activity is constructed. GetThread objects
         * are created only later in postAndSave, so handler is never null here.
         */
        Message msg = handler.obtainMessage();

        public GetThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection connection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                // This call sends the request. An HTTP error status makes getInputStream throw,
                // which becomes what = -1.
                connection.getResponseCode();
                InputStream is = connection.getInputStream();
                String reponse = HttpRequestUtil.read2String(is);
                is.close();
                connection.disconnect();
                JSONObject jo = new JSONObject(reponse);
                String status = "";
                if (jo.has("SheZhiStatus"))
                    status = jo.getString("SheZhiStatus");
                // Any status other than "ok", including a missing key, sends no message, so no
                // toast appears.
                if (status.equals("ok")) {
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.what = -1;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the main thread during construction, so these UI updates and the database write
     * run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    Constant.showToast(context, "服务器错误，请稍后再试~");
                    break;
                case 0:
                    Constant.showToast(context, "保存成功！");
                    updateDb();
                    // Blocks the main thread for 200 ms after the local update, before finishing.
                    SystemClock.sleep(200);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
