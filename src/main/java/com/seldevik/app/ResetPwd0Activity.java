/*
 * Collects a phone number, asks the server for an SMS verification code on a background thread,
 * and checks the user's entry against the code the server returned before opening
 * ResetPwdActivity. getSMSCode validates the number, starts two one-second timers and launches
 * smsSenderTask, which stores the server's codenum in code. One timer counts down the resend label
 * on tv_get_code; the other counts codeTime down to mark when the code expires. checkCode then
 * requires isGetCode, a positive codeTime, the same number that requested the code and a matching
 * entry. Network failures reach the UI through handler as a what -1 message carrying text.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevik.app.data.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 修改密码：输入手机号和验证码
 * */
public class ResetPwd0Activity extends BaseActivity implements View.OnClickListener{
    TextView tv_get_code;
    EditText et_phone,et_code;
    Button btn_ok;
    /**
     * username is the number the code was requested for; code is the server's codenum, written on
     * the sender thread and read by checkCode.
     */
    private String username,code,input_code,phoneNumber;
    private boolean isGetCode = false;  //是否已经获取验证码
    /**
     * Seconds left on the resend label, decremented on the UI thread by MyTimerTask.
     */
    int recLeng;
    //计时器类
    Timer timer,timer2;
    /**
     * Seconds of code validity left; checkCode treats zero or below as expired, and before any
     * request it is still 0, but the isGetCode check catches that case first.
     */
    int codeTime;
    Context context;
    Toolbar mToolbar;
    TextView tv_toolbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd0);
        this.context = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        tv_toolbar_title = (TextView)mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.tip_reset_pwd));
        et_phone = (EditText)findViewById(R.id.et_phone);
        et_code = (EditText)findViewById(R.id.et_code);
        tv_get_code = (TextView)findViewById(R.id.tv_get_code);
        btn_ok = (Button)findViewById(R.id.btn_ok);

        tv_get_code.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_get_code:
                getSMSCode();
                break;
            case R.id.btn_ok:
                checkCode();
                break;
        }
    }

    /**
     * Only a number accepted by Constant.isMobileNO starts anything; an invalid one just shows a
     * toast. The label is disabled while the countdown runs, so another request cannot start until
     * MyTimerTask re-enables it.
     */
    private void getSMSCode(){
        username = et_phone.getText().toString();
        if(Constant.isMobileNO(username)){
            tv_get_code.setEnabled(false);
            tv_get_code.setTextColor(Color.GRAY);
            //按钮上的重发倒计时
            recLeng = Constant.getCodeTime();
            timer = new Timer();
            MyTimerTask task = new MyTimerTask();
            // Both timers wait one second before the first tick and then tick each second, so the
            // label first shows one less than the starting count.
            timer.schedule(task, 1000, 1000);
            //验证码有效期倒计时
            codeTime = Constant.getCodeTime2();
            timer2 = new Timer();
            MyTimerTask2 task2 = new MyTimerTask2();
            timer2.schedule(task2, 1000, 1000);
            //-------启动线程
            new Thread(smsSenderTask).start();
            et_phone.clearFocus();
            et_code.setFocusable(true);
            et_code.requestFocus();
            // This is set as soon as the request thread starts, before the reply arrives; until
            // then code is null, so a typed code compares unequal and is reported as wrong.
            isGetCode = true;
        }else{
            showAlertDialog("请填写正确的手机号码");
        }
    }
    //申请验证码
    Runnable smsSenderTask = new Runnable() {
        @Override
        public void run() {
            String result;
            Bundle bundle = new Bundle();
            Message msg = handler.obtainMessage();
            try{
                String url = Constant.getSdkUrl() + "/json_sms_send.php?s=" + username + "&c=2";
                URL requestUrl = new URL(url);
                URLConnection uc = requestUrl.openConnection();
                uc.setConnectTimeout(8000);
                uc.setReadTimeout(8000);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(uc.getInputStream(),"utf-8"));
                StringBuffer buffer = new StringBuffer();
                while((result = in.readLine()) != null){
                    buffer.append(result);
                }
                in.close();
                JSONObject finalResult = new JSONObject(buffer.toString());
                code = finalResult.getString("codenum");
                String send_status = finalResult.getString("codeStatus");
                if(send_status.equals("ok")){
                    handler.obtainMessage(0);
                }else{
                    msg.what = 1;
                    System.out.println(send_status);
                }
            }catch (Exception e){
                bundle.putString("msg","服务器错误，请稍后重试！");
                msg.what = -1;
                msg.setData(bundle);
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    };
    /**
     * Runs on the timer's own thread, so the view updates are posted to the UI thread. When
     * recLeng reaches 0 it cancels the timer and restores the label text, colour and enabled
     * state.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recLeng--;
                    tv_get_code.setText("重新发送(" + recLeng + ")");
                    if (recLeng <= 0) {
                        if(timer != null){
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }
                        tv_get_code.setText(getResources().getString(R.string.btn_code));
                        tv_get_code.setTextColor(getResources().getColor(R.color.color_check));
                        tv_get_code.setEnabled(true);
                    }
                }
            });
        }
    }
    /**
     * Post-decrement makes the check lag one tick: starting at 3, the ticks leave 2, 1 and 0, so
     * checkCode rejects the code after about three seconds; the fourth tick sees 0, leaves -1 and
     * cancels timer2.
     */
    class MyTimerTask2 extends TimerTask{
        @Override
        public void run() {
            if(codeTime-- <= 0){
                if(timer2 != null){
                    timer2.cancel();
                    timer2.purge();
                    timer2 = null;
                }
            }
        }
    }
    /**
     * Checks run in order and stop at the first failure. A null username passes the same-number
     * check when no code was requested, and the isGetCode test below then rejects it. On a match
     * the number and code go to ResetPwdActivity, and this screen finishes first.
     */
    private void checkCode(){
        phoneNumber = et_phone.getText().toString();
        input_code = et_code.getText().toString();
        Log.i("CreateAcount",phoneNumber + "====username(phoneNumber): "+ username);
        if("".equals(phoneNumber)){
            Toast.makeText(getApplicationContext(),"请输入手机号",Toast.LENGTH_SHORT).show();
        }else if(!Constant.isMobileNO(phoneNumber)){
            Toast.makeText(getApplicationContext(),"请填写正确的手机号码",Toast.LENGTH_SHORT).show();
        }else if(username != null && !username.equals(phoneNumber)){
            Toast.makeText(getApplicationContext(),"请输入获取验证码的手机号",Toast.LENGTH_SHORT).show();
        }else if("".equals(input_code)){
            Toast.makeText(getApplicationContext(),"请输入验证码",Toast.LENGTH_SHORT).show();
        }else{
            Log.i("CreateAccount",isGetCode + "==============" + codeTime);
            if(!isGetCode){
                Toast.makeText(getApplicationContext(),"请先获取验证码",Toast.LENGTH_SHORT).show();
            }else if(isGetCode && codeTime <= 0){
                Toast.makeText(getApplicationContext(),"验证码已经失效，请重新获取",Toast.LENGTH_SHORT).show();
            }else if(input_code.equals(code)){
                Intent intent = new Intent(this, ResetPwdActivity.class);
                intent.putExtra("phoneNumber", phoneNumber);
                intent.putExtra("code",input_code);
                finish();
                startActivity(intent);
            }else{
                Toast.makeText(getApplicationContext(),"验证码不正确",Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void showAlertDialog(String msg){
        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Only what -1 is handled; any other value reaches the switch and is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    String msg_error = msg.getData().getString("msg");
                    showAlertDialog(msg_error);
                    break;
            }
        }
    };

    /**
     * The up arrow finishes the screen; true is returned for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

}
