/*
 * Lets the user edit a delivery address: recipient name, phone, postcode, street detail, and a
 * province, city and district chosen from a picker. The address belongs to the user id read from
 * stored data under "uid". onCreate fills the fields from the local DatabaseHelper record for that
 * id. The toolbar save button validates the input, builds a GET URL in postAndSave and runs
 * GetThread on a new thread. GetThread reports back through handler, which on success writes the
 * values to the local database and closes the screen.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.citypickerview.widget.CityPicker;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.HttpRequestUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SetAddrActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView tv_toolbar_title, tv_toolbar_right_btn;
    EditText et_name, et_phone, et_postcode, et_concrete, et_area;
    DatabaseHelper db_Helper;
    Context context;
    /**
     * Starts as "" and is replaced in onCreate. Every server request and database row in this
     * screen is keyed by this value.
     */
    String userId = "";
    /**
     * province, city and district are filled from the stored record or the picker, never parsed back
     * out of et_area's text.
     */
    String name, phone, postcode, concrete, province, city, district;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_addr);

        context = this;
        // The id is read once here, before the database lookup below, which needs it.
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

        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_concrete = (EditText) findViewById(R.id.et_concrete_addr);
        et_postcode = (EditText) findViewById(R.id.et_postcode);
        et_area = (EditText) findViewById(R.id.et_area);
        db_Helper = new DatabaseHelper(context);
        if (db_Helper != null) {
            User user = db_Helper.findByUnid(userId);
            Log.i("SetAddr", String.valueOf(user));
            if (user != null) {
                province = user.getSheng();
                city = user.getShi();
                district = user.getQuxian();
                et_name.setText(user.getXingming());
                et_phone.setText(user.getShouji());
                // The combined area text is shown only when none of the three parts equals "".
                // Otherwise the field stays empty and its hint, if any, remains.
                if (!"".equals(user.getSheng()) && !"".equals(user.getShi()) && !"".equals(user.getQuxian())) {
                    et_area.setText(user.getSheng() + " " + user.getShi() + " " + user.getQuxian());
                }
                et_concrete.setText(user.getDizhi());
                et_postcode.setText(user.getAdminid());
            }
        }
        // With focus disabled, a tap cannot start typing into the field, but the click still
        // reaches listener, which opens the city picker instead.
        et_area.setFocusable(false);
        et_area.setOnClickListener(listener);
    }

    /**
     * One listener serves both the save button and the area field, dispatching on the clicked
     * view's id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_toolbar_btn:
                    postAndSave();
                    break;
                case R.id.et_area:
                    selectCity();
                    break;
            }
        }
    };

    /**
     * The Handler is built during activity construction on the main thread, so handleMessage runs
     * there. That is why the UI calls and updateDb can run here rather than in GetThread. It
     * handles what = -1 for failure and 0 for success.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    showToast("服务器错误，请稍后再试~");
                    break;
                case 0:
                    showToast("保存成功！");
                    updateDb();
                    // Blocks the main thread for 200 ms after the local update, before the
                    // activity finishes.
                    SystemClock.sleep(200);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The checks run in order and stop at the first empty field, showing one toast per tap. The
     * postcode is the only field allowed to be empty.
     */
    private void postAndSave() {
        name = et_name.getText().toString();
        phone = et_phone.getText().toString();
        postcode = et_postcode.getText().toString();
        concrete = et_concrete.getText().toString();
        String area = et_area.getText().toString();
        if ("".equals(name)) {
            showToast("请输入收货人姓名");
        } else if ("".equals(phone)) {
            showToast("请填写收货人手机号");
        } else if ("".equals(area)) {
            showToast("请选择省、市、区县");
        } else if ("".equals(concrete)) {
            showToast("请填写详细的住址（街道、门牌号）");
        } else {
            // The postcode goes under the key "youbian", and the user id under "id".
            String url = Constant.getSdkUrl() + "/json_user_shezhi_dizhi.asp?id=" + encodeParam(userId)
                    + "&xingming=" + encodeParam(name) + "&shouji=" + encodeParam(phone) + "&youbian=" + encodeParam(postcode);
            // province, city and district come from the fields, not from et_area's text. They hold
            // whatever the stored record or the last picker selection set.
            url += "&dizhi=" + encodeParam(concrete) + "&sheng=" + encodeParam(province) + "&shi=" + encodeParam(city) + "&quxian=" + encodeParam(district);
            new Thread(new GetThread(url)).start();
        }
    }

    /**
     * A null value becomes the four-letter text "null" through String.valueOf before encoding. A
     * space is encoded as "+", and non-ASCII characters as percent-encoded UTF-8 bytes.
     */
    private static String encodeParam(String value) {
        try {
            // Every Java platform supports UTF-8, so the checked exception is not expected and is
            // rethrown unchecked.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The picker opens preset to a fixed province, city and district. Only province scrolling
     * wraps around, and district selection is kept rather than stopping at province and city.
     */
    private void selectCity() {
        CityPicker cityPicker = new CityPicker.Builder(this)
                .textSize(18)
                .title("选择地址")
                .backgroundPop(0x00000000)
                .titleTextColor("#222222")
                .titleBackgroundColor("#FDFDFD")
                .confirTextColor("#66c4aa")
                .cancelTextColor("#888888")
                .province("江苏省")
                .city("南京市")
                .district("鼓楼区")
                .textColor(getResources().getColor(R.color.color_text_main))
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .onlyShowProvinceAndCity(false)
                .build();
        cityPicker.show();
        // The listener is attached after show(). Selection callbacks arrive only after the user
        // confirms, so the order does not lose a selection.
        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                String address = "";
                // Index 0 goes to province, 1 to city and 2 to district. Any index that isn't supplied
                // keeps its previous value.
                for (int i = 0; i < citySelected.length; i++) {
                    if (i == 0) {
                        province = citySelected[i];
                    }
                    if (i == 1) {
                        city = citySelected[i];
                    }
                    if (i == 2) {
                        district = citySelected[i];
                    }
                    // The last supplied value is left out of the displayed text. With three values
                    // "A", "B", "C", address becomes "A B " while district still gets "C".
                    if (i < citySelected.length - 1) {
                        address += citySelected[i] + " ";
                    }
                }
                // Only the visible text changes here. postAndSave reads this text just to check it
                // is non-empty.
                et_area.setText(address);
            }

            @Override
            public void onCancel() {

            }

        });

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

    /**
     * Runs one save request off the main thread and reports the result only through handler.
     */
    private class GetThread implements Runnable {
        String url;
        /**
         * The Message is obtained when the task is created in postAndSave, so each save gets its
         * own Message, and a Message may be sent only once.
         */
        Message msg = handler.obtainMessage();

        public GetThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection connection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                // This call sends the request. getInputStream then throws for an HTTP error
                // status, which lands in the catch block and becomes what = -1.
                connection.getResponseCode();
                InputStream is = connection.getInputStream();
                String reponse = HttpRequestUtil.read2String(is);
                is.close();
                connection.disconnect();
                JSONObject jo = new JSONObject(reponse);
                String status = "";
                if (jo.has("SheZhiStatus"))
                    status = jo.getString("SheZhiStatus");
                // A missing "SheZhiStatus" key leaves status as "". Any value other than "ok"
                // sends no message, so no toast appears and the screen stays open.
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

    private void updateDb() {
        // A fresh helper replaces the one opened in onCreate and is closed right after the single
        // update.
        db_Helper = new DatabaseHelper(context);
        ContentValues cv = new ContentValues();
        cv.put("unid", userId);
        cv.put("xingming", name);
        cv.put("shouji", phone);
        cv.put("dizhi", concrete);
        cv.put("sheng", province);
        cv.put("shi", city);
        cv.put("quxian", district);
        db_Helper.update(cv);
        db_Helper.close();
    }

    /**
     * Called only from listener and handler, both of which run on the main thread.
     */
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
