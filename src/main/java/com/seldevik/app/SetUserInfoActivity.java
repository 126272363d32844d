/*
 * Lets the user edit their profile, send it to the server and then store the same values locally.
 * onCreate fills the form from the locally stored User for the uid held by Constant. The birthday
 * and city fields are made non-focusable, so a tap opens a date dialog or a CityPicker instead of
 * the keyboard. The save button runs saveInfo, which checks the required fields and starts a
 * GetDataThread on a background thread. That thread replies through handler, which updates the
 * local database, sets result code 1 and closes the screen only when the server reports success.
 * The form values, province and district live in shared fields that onCreate, the pickers,
 * saveInfo and updateDb all read or write.
 */
package com.seldevik.app;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.citypickerview.widget.CityPicker;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.HttpRequestUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置基本资料页面
 */
public class SetUserInfoActivity extends BaseActivity implements View.OnClickListener{
    Context context;
    Toolbar mToolbar;
    TextView tv_toobar_title,tv_toolbar_btn;
    RadioGroup radiobtn_sex;
    EditText et_name,et_nickname,et_birthday,et_profession,et_city;

    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    private int year;
    private int month;
    private int day;

    /**
     * Sex code, sent as the string "1" or "2". The default of 1 stays if there is no stored user
     * and the radio group is never changed.
     */
    private int sex= 1;
    private String name;
    private String nickname;
    private String birthday;
    private String profession;
    private String city;
    /**
     * If there is no stored user and no confirmed pick, province and district are still null when they
     * go into the request map.
     */
    private String province;
    private String district;

    /**
     * Key for the local lookup, the unid sent on save and the local update.
     */
    private String userId = "";

    DatabaseHelper db_Helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_userinfo);

        context = this;

        // This uid is read once per screen; a later change to the stored value is not seen until
        // the activity is recreated.
        userId = Constant.readData(context,"uid");

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");                //去掉原有 toolbar 标题
        }
        tv_toobar_title = (TextView)mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toobar_title.setText(getResources().getString(R.string.title_setting_user_info));

        tv_toolbar_btn = (TextView)mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_btn.setText(getResources().getString(R.string.str_save));
        tv_toolbar_btn.setOnClickListener(this);

        radiobtn_sex = (RadioGroup)findViewById(R.id.radiobtn_sex);
        et_name = (EditText)findViewById(R.id.et_name);
        et_nickname = (EditText)findViewById(R.id.et_nickname);
        et_birthday = (EditText)findViewById(R.id.et_birthday);
        et_city = (EditText)findViewById(R.id.et_city);
        et_profession = (EditText)findViewById(R.id.et_profession);

        db_Helper = new DatabaseHelper(context);
        if(db_Helper != null){
            // The form is prefilled only when a local record exists for this uid; otherwise every
            // field starts empty.
            User user = db_Helper.findByUnid(userId);
            if(user!=null){

                Log.i("SetAddr",user.toString());
                et_name.setText(user.getXingming());
                et_nickname.setText(user.getNicheng());
                et_birthday.setText(user.getShengri());
                et_city.setText(user.getShi());
                et_profession.setText(user.getZhiye());

                // Province and district have no field in the form, so they are kept here. Save
                // sends them unchanged unless a confirmed city pick replaces them.
                province = user.getSheng();
                district = user.getQuxian();
                city = user.getShi();

                RadioButton radioButton_male   = (RadioButton)radiobtn_sex.findViewById(R.id.rb_male);
                RadioButton radioButton_female = (RadioButton)radiobtn_sex.findViewById(R.id.rb_female);

                // Any stored value other than "1" selects female and code 2.
                if(user.getXingbie().equals("1")){
                    sex = 1;
                    radioButton_male.setChecked(true);
                    radioButton_female.setChecked(false);

                }else{
                    sex = 2;
                    radioButton_female.setChecked(true);
                    radioButton_male.setChecked(false);
                }

            }
            // The helper is closed after the read; updateDb later opens a new one.
            db_Helper.close();
        }
        et_city = (EditText)findViewById(R.id.et_city);
        // Because the field is not focusable, a tap reaches onClick, which opens the picker, and
        // the keyboard never opens for typing.
        et_city.setFocusable(false);
        et_city.setOnClickListener(this);

        et_birthday.setFocusable(false);
        et_birthday.setOnClickListener(this);

        // The checked button is mapped back to a code by comparing its label with the label
        // Constant.getSex gives for "1": a match means 1 and anything else means 2. The listener
        // is attached after the prefill above, so those setChecked calls do not reach it, and sex
        // was set directly there.
        radiobtn_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                //根据ID获取RadioButton的实例
                RadioButton rb = (RadioButton) SetUserInfoActivity.this.findViewById(radioButtonId);
                // rb is null when the group is cleared (checked id -1); sex then keeps its last
                // value.
                if(rb!=null){
                    String s = Constant.getSex("1");
                    if(s.equals(rb.getText())){
                        sex = 1;
                    }else{
                        sex = 2;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_toolbar_btn:
                saveInfo();
                break;
            case R.id.et_birthday:
                setBirthday();
                break;
            case R.id.et_city:
                // Any open keyboard is hidden before the picker pops up over the screen.
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                selectCity();
                break;
        }
    }
    /**
     * 地址选择
     * */
    private void selectCity(){
        // The picker always starts at the preset province, city and district, not at the user's
        // current values. Only the province column wraps around when scrolled.
        CityPicker cityPicker = new CityPicker.Builder(this)
                .textSize(18)
                .title("选择地址")
                .backgroundPop(0)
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
        //监听确定选择按钮
        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                //省、市、区
                for (int i = 0; i < citySelected.length; i++) {
                    if (i == 0)
                        province = citySelected[i];
                    if (i == 1)
                        city = citySelected[i];
                    if (i == 2)
                        district = citySelected[i];
                }
                // Only the city is shown. saveInfo reads city back from this field, while province
                // and district come from the fields set above.
                et_city.setText(city);
            }
            @Override
            public void onCancel() {
            }
        });
    }
    /**
     * 日历选择生日日期
     * */
    private void setBirthday(){
        // A second dialog is not stacked when the field is tapped again while one is already
        // showing.
        if(datePickerDialog!=null && datePickerDialog.isShowing()){
            return;
        }
        // The dialog always opens on today's date, not on the date already in the field.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month= calendar.get(Calendar.MONTH);
        day  = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // The month argument is 0-based, so 1 is added, and there is no zero padding. For
                // example, 5 March 1990 arrives as (1990, 2, 5) and is written as 1990-3-5.
                et_birthday.setText(year+"-"+(month+1)+"-"+dayOfMonth);
            }
        };

        datePickerDialog = new DatePickerDialog(this,0,dateListener,year,month,day);

        Configuration configuration = getResources().getConfiguration();
        Locale locale = configuration.locale;
        Locale.setDefault(locale);      //datePickerDialog 按系统语言显示

        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Dates are capped at the current moment, so a future birthday cannot be picked.
        datePicker.setMaxDate(new Date().getTime());

        datePickerDialog.show();
    }
    /**
     * 保存用户基本信息
     * */
    private void saveInfo(){

        // Concatenating with "" turns each Editable into a String. Nickname and profession may
        // stay empty; only name, birthday and city are required.
        name       = ""+et_name.getText();
        nickname   = ""+et_nickname.getText();
        birthday   = ""+et_birthday.getText();
        profession = ""+et_profession.getText();
        city       = ""+et_city.getText();


        // The checks stop at the first empty required field, in the order name, birthday, city.
        // Each shows its own toast, and no request is sent.
        if("".equals(name)){
            Constant.showToast(context,"请输入您的姓名");
            return;
        }
        if("".equals(birthday)){
            Constant.showToast(context,"请选择出生日期");
            return;
        }
        if("".equals(city)){
            Constant.showToast(context,"请选择所在城市");
            return;
        }

        // These keys match the columns that updateDb writes, so the local copy mirrors what was
        // sent.
        Map<String,String> params = new HashMap<>();
        params.put("unid",userId);
        params.put("xingming",name);
        params.put("nicheng",nickname);
        params.put("xingbie",""+sex);
        params.put("zhiye",profession);
        params.put("shengri",birthday);
        params.put("sheng",province);
        params.put("shi",city);
        params.put("quxian",district);

        // The request runs off the main thread, and its outcome comes back only through handler.
        String url = Constant.getSdkUrl()+"/json_user_shezhi.asp";
        GetDataThread data = new GetDataThread(url,params);
        new Thread(data).start();

    }
    /**
     * This writes the local copy, and it runs only after the server reports success.
     */
    private void updateDb(){

        // A new helper is created because the one opened in onCreate was already closed.
        db_Helper = new DatabaseHelper(context);

        ContentValues values = new ContentValues();
        // The fields read here are the ones saveInfo set just before the request, so the local row
        // gets exactly the values the server accepted.
        values.put("unid",userId);
        values.put("xingming",name);
        values.put("nicheng",nickname);
        values.put("xingbie",""+sex);
        values.put("shengri",birthday);
        values.put("sheng",province);
        values.put("shi",city);
        values.put("quxian",district);
        values.put("zhiye",profession);

        db_Helper.update(values);
        db_Helper.close();

    }

    /*****
     * 设置用户信息
     */
    private class GetDataThread implements Runnable{

        /**
         * Sends the profile as a GET request and posts what 0 to handler when SheZhiStatus is "ok",
         * what -1 with the message to show otherwise.
         */
        String url = "";
        Map<String,String> params = new HashMap<>();
        public GetDataThread(String url,Map<String,String> params){
            this.url = url;
            this.params = params;
        }
        @Override
        public void run() {
            // The message is obtained up front. Any status other than "ok", or any exception, sends
            // what -1, so the screen stays open with a toast.
            Message msg = handler.obtainMessage();

            try {
                // HttpRequestUtil builds the connection from url and params. The method is then
                // set to GET, and getResponseCode performs the exchange before the body is read.
                HttpURLConnection con =(HttpURLConnection)HttpRequestUtil.sendGetRequest(url,params,null);
                con.setRequestMethod("GET");

                con.getResponseCode();
                InputStream inputStream = con.getInputStream();

                String str = HttpRequestUtil.read2String(inputStream);
                inputStream.close();
                con.disconnect();

                // A body that is not JSON throws and ends in the catch below. A reply without
                // SheZhiStatus leaves status empty, which counts as a failure.
                JSONObject jsonObject = new JSONObject(str);
                String status = "";
                if(jsonObject.has("SheZhiStatus")){
                    status = jsonObject.getString("SheZhiStatus");
                }
                if("ok".equals(status)){
                    msg.what = 0;
                    handler.sendMessage(msg);
                }else{
                    msg.what = -1;
                    msg.obj = "设置失败，请稍后再试~";
                    handler.sendMessage(msg);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                msg.what = -1;
                msg.obj = "服务器错误，请稍后再试~";
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The handler is created while the Activity is built on the main thread, so it is bound to the
     * main looper. handleMessage can therefore touch views and call finish().
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    Constant.showToast(context,"设置成功！");
                    // The local copy is written before finishing, and result 1 tells the calling
                    // screen to reload its view from that copy.
                    updateDb();
                    setResult(1);
                    finish();
                    break;
                case -1:
                    // obj always holds one of the two message strings set by GetDataThread.
                    Constant.showToast(context,msg.obj.toString());
                    break;
            }
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen without saving. Returning true consumes every menu item,
        // not only home.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
