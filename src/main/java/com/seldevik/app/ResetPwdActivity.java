/*
 * Lets the user choose a new password for the phone number passed in by ResetPwd0Activity, checks
 * it locally, then submits it to the server on a background thread. The button listener tests for
 * an empty entry, a length of at least 8, the letter-first alphanumeric rule and a matching
 * confirmation, in that order, and shows a toast for the first failure. urlThread sends
 * phoneNumber and pwd and maps the server's FindPassStatus onto a message code. handler, on the
 * main thread, either reports success and moves on to SettingActivity2 or shows the error text
 * bundled with the message.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevik.app.data.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity {
    EditText et_pwd,et_pwd_confirm;
    Button btn_ok;
    TextView tv_toobar_title,tv_toobar_btn;
    Toolbar mToolbar;
    String pwd,pwd_confirm;
    String phoneNumber;
    String name;

    Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reset_pwd);

        this.context = this;
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        tv_toobar_title = (TextView)mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toobar_title.setText(getResources().getString(R.string.title_reset_pwd));
        tv_toobar_btn = (TextView)mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toobar_btn.setText("提交");

        // Without the extra, phoneNumber stays null.
        if(getIntent().hasExtra("phoneNumber")){
            phoneNumber = getIntent().getStringExtra("phoneNumber");
        }
        et_pwd = (EditText)findViewById(R.id.et_pwd);
        et_pwd_confirm = (EditText)findViewById(R.id.et_pwd_confirm);
        btn_ok = (Button)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending an empty string turns the Editable into a String.
                pwd = et_pwd.getText() + "";
                pwd_confirm = et_pwd_confirm.getText() + "";
                if("".equals(pwd)){
                    Constant.showToast(context,"请输入密码！");
                }else if(pwd.length()<8){
                    Constant.showToast(context,"密码不能少于8位！");
                }else if(!valid_pwd(pwd)){
                    Constant.showToast(context,"密码由字母开头，字母+数字组成！");
                }else if(!pwd.equals(pwd_confirm)){
                    Constant.showToast(context,"两次输入的密码不一致！");
                }else{
                    new Thread(urlThread).start();
                }
            }
        });
    }

    /**
     * The first character must pass Character.isLetter, and then the whole string must match ASCII
     * letters and digits. For example, "abc12345" passes, "1abc2345" fails the first test and
     * "abcd_123" fails the regex. No digit is required, so "abcdefgh" also passes.
     */
    private boolean valid_pwd(String pwd){
        char f = pwd.charAt(0);
        if(Character.isLetter(f)){
            String regexp = "^[a-zA-Z0-9]+$";
            return pwd.matches(regexp);
        }else{
            return false;
        }
    }

    /**
     * Every path sends exactly one message: "ok" gives 0, "weizhuce" gives 1 with a not-registered
     * text, any other status gives 2, and any exception, including a missing FindPassStatus key,
     * gives -1 with a server-error text.
     */
    Runnable urlThread = new Runnable() {
        // result is a field of this Runnable, reused as the line buffer by each run.
        String result;
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = handler.obtainMessage();
            String url = Constant.getSdkUrl() + "/json_changepass.asp?s=" + phoneNumber + "&p=" + pwd;
            try{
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
                String status = finalResult.getString("FindPassStatus");
                System.out.println("================status================" + status);
                if("ok".equals(status)){
                    message.what = 0;
                    handler.sendMessage(message);
                }else if(("weizhuce").equals(status)){
                    bundle.putString("msg","您还没有注册，不能修改！");
                    message.what = 1;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }else{
                    bundle.putString("msg","修改密码失败，请联系服务商！");
                    message.what = 2;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }catch (Exception e){
                bundle.putString("msg","服务器错误！");
                message.what = -1;
                message.setData(bundle);
                handler.sendMessage(message);
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the main thread, where the views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Constant.showToast(context, "修改密码成功！");
                    // The counter starts at 1, so the loop runs once and sleeps 300 ms on the main
                    // thread before the activity calls below.
                    int i = 1;
                    while (i > 0) {
                        System.err.println(i);
                        i--;
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    removeALLActivity();
                    Intent intent = new Intent(ResetPwdActivity.this, SettingActivity2.class);
                    startActivity(intent);
                    break;
                // The three error codes share one branch that shows the text the sender put under
                // "msg".
                case -1:
                case 1:
                case 2:
                    String msg_error = msg.getData().getString("msg");
                    Constant.showToast(context, msg_error);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The up arrow finishes the screen; true is returned for every item.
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
