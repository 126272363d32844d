/*
 * Verifies a phone number by SMS before a password reset. Tapping the get-code view validates the
 * number, starts a resend countdown and a validity counter, each ticking once per second, and
 * fetches the code on a worker thread into code. Tapping OK runs the same checks as account
 * creation and, on a match, finishes this screen and opens FindPwdActivity2 with the verified
 * number. Network failures return through handler as a toast.
 */
package com.seldevik.app.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 找回密码
 */

public class FindPwdActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar mToolbar;
    TextView tv_toolbar_title;
    EditText et_phone;
    EditText et_code;
    TextView tv_get_code;
    Button btn_ok;

    /**
     * Assigned on each get-code tap before validation; resetPwd compares against it only when it
     * is non-null.
     */
    private String username; // 发送验证码的手机号
    private String phoneNumber;
    /**
     * Null until a server response parses, so a confirm tap before then always fails the code
     * comparison.
     */
    private String code;        // 服务器的验证码

    private boolean isGetCode = false;

    /**
     * With a start value of 60 the view shows 59 after one second and becomes tappable again after
     * 60.
     */
    int recLeng;  //  重新发送倒计时
    Timer timer;
    /**
     * Lowered on timer2's thread and read on the UI thread; zero or below means expired.
     */
    int codeTime;  //  验证码有效时间
    Timer timer2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the account-creation layout; only the toolbar title differs.
        setContentView(R.layout.layout_create_account);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");  //  不显示标题
        }
        tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.tip_reset_pwd));

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        tv_get_code.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code:
                getSMSCode();
                break;
            case R.id.btn_ok:
                resetPwd();
                break;
        }
    }

    /**
     * 获取服务器验证码
     */
    Runnable smsSenderTask = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message msg = handler.obtainMessage();
            try {
                // The number goes into the query as typed, after isMobileNO accepted it.
                String url = Constant.getSdkUrl() + "/json_sms_send.php?s=" + username + "&c=1";

                URL urlClient = new URL(url);
                URLConnection urlConnection = urlClient.openConnection();
                // Each phase waits at most 8 seconds before throwing into the catch below.
                urlConnection.setConnectTimeout(8000);
                urlConnection.setReadTimeout(8000);
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();

                // A missing codenum or codeStatus key throws and ends in the server-error toast.
                JSONObject json = new JSONObject(sb.toString());
                code = json.getString("codenum");
                String status = json.getString("codeStatus");
                if (status.equals("ok")) {
                    handler.obtainMessage(0);
                    return;
                } else {
                    msg.what = 1;
                    System.out.println(status);
                }
            } catch (Exception e) {
                // Every exception is reported as the same server-error text under the key msg,
                // shown by handler on the main thread.
                bundle.putString("msg", "服务器错误，请稍后重试！");
                msg.what = -1;
                msg.setData(bundle);
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    };

    /**
     * 接受消息
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) { //通信失败
                Bundle data = msg.getData();
                showAlertDialog(data.getString("msg"));
                return;
            }
        }
    };
    /**
     * 获取验证码
     */
    private void getSMSCode() {
        username = et_phone.getText().toString();
        if (Constant.isMobileNO(username)) {
            // Disabling blocks repeat requests until MyTimerTask's countdown finishes.
            tv_get_code.setEnabled(false);
            tv_get_code.setTextColor(Color.GRAY);
            recLeng = Constant.getCodeTime();
            timer = new Timer();
            MyTimerTask mTimerTask = new MyTimerTask();
            timer.schedule(mTimerTask, 1000, 1000);

            // A separate counter from the resend countdown, so validity and resend timing are
            // independent.
            codeTime = Constant.getCodeTime2();
            timer2 = new Timer();
            MyTimerTask2 mTimerTask2 = new MyTimerTask2();
            timer2.schedule(mTimerTask2, 1000, 1000);

            // Network calls must stay off the main thread; the reply arrives asynchronously and
            // fills code later.
            new Thread(smsSenderTask).start();
            et_phone.clearFocus();
            et_code.setFocusable(true);
            et_code.requestFocus();
            isGetCode = true;
        } else {
            showAlertDialog("请填写正确的手机号码");
        }
    }

    /**
     * 重设密码
     */
    private void resetPwd() {
        phoneNumber = et_phone.getText().toString();
        String input_code = et_code.getText().toString();

        System.out.println("username: " + username + "; phoneNumber: " + phoneNumber);

        // Checks stop at the first failure: empty number, invalid number, a number other than the
        // one the code went to, empty code, no request yet, expired code, wrong code.
        if ("".equals(phoneNumber)) {
            Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (!Constant.isMobileNO(phoneNumber)) {
            Toast.makeText(getApplicationContext(), "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
        } else if (username != null && !username.equals(phoneNumber)) {
            Toast.makeText(getApplicationContext(), "输入的手机号与注册手机号不一致", Toast.LENGTH_SHORT).show();
        } else if ("".equals(input_code)) {
            Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            if (!isGetCode) {
                Toast.makeText(getApplicationContext(), "请先获取验证码", Toast.LENGTH_SHORT).show();
            } else if (isGetCode && codeTime <= 0) {
                Toast.makeText(getApplicationContext(), "验证码已经失效，请重新获取", Toast.LENGTH_SHORT).show();
            } else {
                // Only the latest server code matches, since each new request overwrites code.
                if (input_code.equals(code)) {
                    Intent intent = new Intent(this, FindPwdActivity2.class);
                    // username equals phoneNumber at this point because the mismatch check above
                    // passed.
                    intent.putExtra("phoneNumber", username);
                    finish();
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "验证码不正确", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showAlertDialog(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow closes the screen; every item is reported as handled.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    class MyTimerTask2 extends TimerTask {
        @Override
        public void run() {
            // Post-decrement: from 3 the ticks compare 3, 2, 1, then 0, so the timer stops on the
            // fourth tick with codeTime at -1.
            if (codeTime-- <= 0) {
                if (timer2 != null) {
                    timer2.cancel();
                    timer2.purge();
                    timer2 = null;
                }
            }
        }
    }

    /**
     * 刷新验证码元件的状态
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so label and enabled-state changes are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recLeng--;
                    tv_get_code.setText("重新发送(" + recLeng + ")");
                    if (recLeng <= 0) {
                        // Guards against a tick already posted to the UI thread after timer was
                        // cancelled and nulled.
                        if (timer != null) {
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
}
