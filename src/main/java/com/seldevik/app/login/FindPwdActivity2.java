/*
 * Sets a new password for the phone number passed in through the intent. The button handler checks
 * the two password fields on the UI thread, then starts urlThread, which calls the server's
 * change-password endpoint and turns the JSON reply into a Message. handler receives that message
 * on the main thread, shows a toast, and on success closes this screen and opens LoginActivity.
 * The pwd and phoneNumber fields are shared by both threads. The click handler always sets pwd
 * before it starts the worker.
 */
package com.seldevik.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevik.app.R;
import com.seldevik.app.data.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class FindPwdActivity2 extends AppCompatActivity {

    EditText et_pwd , et_pwd_confirm;
    Button btn_ok;

    Toolbar mToolbar;
    TextView tv_toolbar_title;

    Context context;

    String name;
    /**
     * Filled only when the launching intent carries a phoneNumber extra; otherwise it stays null.
     */
    String phoneNumber;
    String pwd,pwd_confirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_find_pwd);

        //设置toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        //为toolbar加返回键
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        tv_toolbar_title = (TextView)mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.tip_reset_pwd));

        if (getIntent().hasExtra("phoneNumber")){
            phoneNumber = getIntent().getStringExtra("phoneNumber");
        }

        et_pwd = findViewById(R.id.et_pwd);
        et_pwd_confirm = findViewById(R.id.et_pwd_confirm);
        btn_ok = findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with an empty string turns the Editable into a String, so an empty
                // field gives "".
                pwd = et_pwd.getText() + "";
                pwd_confirm = et_pwd_confirm.getText() + "";

                // The checks run in the order empty, length, format, match, and each returns after
                // its toast, so only the first failing rule is shown. The empty check must come
                // first because valid_pwd reads the first character.
                if ("".equals(pwd)){
                    showToast("请输入密码！");
                    return;
                }

                if(pwd.length() < 8){
                    showToast("密码不能少于8位！");
                    return;
                }

                if (!valid_pwd(pwd)){
                    showToast("密码由字母开头，字母+数字组成！");
                    return;
                }

                if (!pwd.equals(pwd_confirm)){
                    showToast("两次输入的密码不一致！");
                    return;
                }

                new Thread(urlThread).start();
            }
        });
    }

    /**
     * True when the first character is a letter and every character is an ASCII letter or digit.
     * For example, "abc12345" passes, "1abc2345" fails the first test and "abc_1234" fails the
     * pattern. The caller must pass a non-empty string, since charAt(0) throws on empty input.
     */
    private boolean valid_pwd(String pwd){
        return Character.isLetter(pwd.charAt(0)) && pwd.matches("^[a-zA-Z0-9]+$");
    }

    private void showToast(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Created as a field, so it is bound to the main thread's looper and may update the UI;
     * urlThread posts one message to it per request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The what codes come from urlThread: -1 for any exception, 1 for an unregistered
            // number and 2 for any other non-ok status, each with its toast text under the "msg"
            // key. Code 0 carries no text.
            switch (msg.what) {
                case -1:    //服务器错误
                case 1:     //未注册
                case 2:     //修改密码失败
                    showToast(msg.getData().getString("msg"));
                    break;
                case 0:    //修改密码成功，转到登录界面
                    showToast("修改密码成功！");
                    // Runs exactly once, printing 1 and pausing 300 ms before the screen closes.
                    for(int i = 1; i > 0; i--) {
                        System.err.println(i);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    //finish当前Activity
                    FindPwdActivity2.this.finish();

                    Intent intent = new Intent(FindPwdActivity2.this, LoginActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    Runnable urlThread = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            // Obtained from handler so that sendMessage delivers it there.
            Message message = handler.obtainMessage();

            // valid_pwd limits pwd to ASCII letters and digits, so it goes into the query string
            // unchanged.
            String url = Constant.getSdkUrl()+"/json_changepass.asp?s="+phoneNumber+"&p="+pwd;

            try {
                URL myURL = new URL(url);
                URLConnection urlConnection = myURL
                        .openConnection();
                // Each timeout is 8 seconds; hitting either one throws and ends in the -1 branch.
                urlConnection.setConnectTimeout(8000);
                urlConnection.setReadTimeout(8000);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream(), "utf-8"));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine drops line breaks, so the body is joined into one string before JSON
                // parsing.
                while ((line = in.readLine()) != null) {
                    buffer.append(line);
                }
                in.close();

                JSONObject obj = new JSONObject(buffer.toString());
                // getString throws when FindPassStatus is missing, which also lands in the catch
                // and reports a server error.
                String status = obj.getString("FindPassStatus");

                System.out.println("================status================"+status);

                //返回值状态 ok：修改成功，weizhuce 未注册，其它 修改失败
                if ("ok".equals(status)){
                    message.what = 0;
                    handler.sendMessage(message);
                } else if("weizhuce".equals(status)){
                    bundle.putString("msg", "您还没有注册，不能修改！");
                    message.what = 1;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }else {
                    bundle.putString("msg", "修改密码失败，请联系服务商！");
                    message.what = 2;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putString("msg","服务器错误！");
                message.what = -1;
                message.setData(bundle);
                handler.sendMessage(message);
                e.printStackTrace();
            }

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow closes the screen, but true is returned for every item.
        int id = item.getItemId();

        //监听左侧返回按钮被点击的事件
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }
}
