/*
 * Handles sign-in. It prefills saved credentials, routes the links and buttons to password
 * recovery, registration or the privacy-policy page, and on login sends the entered name and
 * password to the server. checkLogin builds the request URL and starts a URLThread. That thread
 * checks for empty input and parses the JSON reply. On success it saves the user to the local
 * database, writes login data and server settings through Constant.writeData, stores the score
 * settings in a file and binds the phone number for push. Every outcome is posted to handler,
 * which shows an alert or opens MainActivity on the main thread.
 */
package com.seldevik.app.login;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.seldevik.app.BaseActivity;
import com.seldevik.app.MainActivity;
import com.seldevik.app.R;
import com.seldevik.app.WebViewActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.util.ObjectSave;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    Context context;

    EditText et_username , et_pwd;
    /**
     * Written by checkLogin on the UI thread just before URLThread starts, and read by that thread
     * for the empty check and for storing the password.
     */
    private String username,pwd;
    TextView tv_btn_forget_pwd,tv_btn_agreement;
    Button btn_login,btn_create_account;

    /**
     * Opened at the end of onCreate and used by URLThread to insert or update the signed-in user.
     */
    private DatabaseHelper db_helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_login);

        // Kept so that Constant.readData and the intents built later have a Context.
        context = this;

        et_username = findViewById(R.id.et_username);
        et_pwd = findViewById(R.id.et_pwd);
        tv_btn_forget_pwd = findViewById(R.id.tv_btn_forget_pwd);
        btn_login = findViewById(R.id.btn_login_ok);
        btn_create_account = findViewById(R.id.btn_create_account);

        tv_btn_forget_pwd.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_create_account.setOnClickListener(this);

        tv_btn_agreement = findViewById(R.id.tv_btn_agreement);
        tv_btn_agreement.setOnClickListener(this);

        //获取保存的登录相关信息
        String username = Constant.readData(context, "username");
        String pwd = Constant.readData(context, "pwd");

        // Only non-empty saved values are copied into the fields, so an empty stored value leaves
        // the field as the layout defines it.
        if (!"".equals(username)){
            et_username.setText(username);
        }

        if (!"".equals(pwd)){
            et_pwd.setText(pwd);
        }

        // The locals above shadow these fields, so this. is needed to copy the fields' current
        // text into the instance state.
        this.username = et_username.getText().toString();
        this.pwd = et_pwd.getText().toString();
        if (!"".equals(this.username)){
            "".equals(this.pwd);
        }

        //初始化localstore
        db_helper = new DatabaseHelper(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_btn_forget_pwd:
                nextActivity(FindPwdActivity.class);
                break;

            case R.id.btn_login_ok:
                checkLogin();
                break;

            case R.id.btn_create_account:
                nextActivity(RegisterActivity.class);
                break;

            // WebViewActivity receives its title and address inside a nested Bundle stored under
            // the "bundle" extra.
            case R.id.tv_btn_agreement:
                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.title_privacy_policy));
                bundle.putString("url", Constant.getInfoUrl()+"?unid=2");
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            default:
        }
    }

    /**
     * Starts the target screen on top of this one without finishing the login screen.
     */
    private void nextActivity(Class cls){
        startActivity(new Intent(LoginActivity.this, cls));
    }

    /**
     * The URL is built even for empty input; the empty check happens later in URLThread.
     */
    private void checkLogin(){
        username = "" + et_username.getText();
        pwd = "" + et_pwd.getText();

        // Uri.encode percent-encodes both values so characters such as & or spaces cannot split
        // the query; for example "a&b" is sent as "a%26b".
        String url = Constant.getSdkUrl()+"/json_login.asp?u="+Uri.encode(username)+"&p="+Uri.encode(pwd);

        //建立远程线程
        new Thread(new URLThread(LoginActivity.this, url)).start();
    }

    private void showAlertDialog(String msg){
        //弹出警告框
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setMessage(msg);
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton("确定", null);
        builder.show();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Codes 1 to 3 carry the dialog text under "msg"; code 0 is success and carries none.
            switch(msg.what){
                case 1:     //用户名和密码为空
                case 2:     //用户名和密码错误
                case 3:     //服务器错误
                    showAlertDialog(msg.getData().getString("msg"));
                    break;
                case 0: //登录成功
                    removeALLActivity();

                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * class URLThread 远程URL线程
     *
     */
    private class URLThread implements Runnable{
        private String url;    //URL
        private Context context;

        public URLThread(Context context, String url){
            this.context = context;
            this.url = url;
        }

        @Override
        public void run() {
            Bundle bundle = new Bundle();           //消息参数
            // Obtained from handler so that sendMessage delivers it to the main thread.
            Message message = handler.obtainMessage();  //消息对象

            //判断用户名和密码是否为空
            if (username.equals("") || pwd.equals("")) {
                //用户名和密码为空
                bundle.putString("msg", "请输入用户名和密码");
                message.what = 1;
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                try {
                    HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);

                    // The status code is not inspected, but for an HTTP error status (400 or
                    // above) getInputStream throws, which leads to code 3.
                    conn.getResponseCode();

                    InputStream in = conn.getInputStream();

                    //获取接口返回的页面内容
                    String data=HttpRequestUtil.read2String(in);
                    in.close();
                    conn.disconnect();

                    Log.i(getClass().getName(),"======"+data);

                    //解析Json数据
                    JSONObject json = new JSONObject(data);

                    // Every value defaults to "" except vip, which defaults to "0". Optional keys
                    // below are read only if present. This local username shadows the activity
                    // field, so the saved "username" is the server's login name, while pwd is the
                    // text the user typed.
                    String LoginStatus="", unid="", realname="", username="", sex="", nickname="", userphoto="", scores="", dianfen="", mobile="", birthday="", qrcode="", profession="", province="", city="", town="", adminid="",referrer="",vip="0",address="";
                    String franchiseShop="";
                    if(json.has("LoginStatus")){
                        LoginStatus = json.getString("LoginStatus");    //返回的状态信息
                    }
                    if(json.has("unid")){
                        unid = json.getString("unid");  //用户ID
                    }
                    if(json.has("xingming")){
                        realname = json.getString("xingming");  //姓名
                    }
                    if(json.has("username")){
                        username = json.getString("username"); //登录名
                    }
                    if(json.has("xingbie")){
                        sex = json.getString("xingbie");   //区分性别
                    }
                    if(json.has("nicheng")){
                        nickname = json.getString("nicheng"); //昵称
                    }
                    if(json.has("jifen")){
                        scores = json.getString("jifen");   //积分
                    }
                    if(json.has("shouji")){
                        mobile = json.getString("shouji");   //手机号
                    }
                    if(json.has("dizhi")){
                        address = json.getString("dizhi");    //详细地址
                    }
                    if(json.has("dianfen")){
                        dianfen = json.getString("dianfen");    //点分
                    }
                    if(json.has("shengri")){
                        birthday = json.getString("shengri");   //生日
                    }
                    if(json.has("touxiang")){
                        userphoto = json.getString("touxiang"); //头像
                    }
                    if(json.has("erweima")){
                        qrcode = json.getString("erweima");   //二维码
                    }
                    if(json.has("zhiye")){
                        profession = json.getString("zhiye");  //职业
                    }
                    if(json.has("sheng")){
                        province = json.getString("sheng"); //省
                    }
                    if(json.has("shi")){
                        city = json.getString("shi"); //市
                    }
                    if(json.has("quxian")){
                        town = json.getString("quxian");    //区县
                    }
                    if(json.has("jiamengdian")){
                        franchiseShop = json.getString("jiamengdian");  //家盟店名称
                    }
                    if(json.has("adminid")){
                        adminid = json.getString("adminid");  //管理员ID
                    }
                    if(json.has("tuijianren")){
                        referrer = json.getString("tuijianren");  //推荐人
                    }
                    if(json.has("vip")){
                        vip = json.getString("vip");    //VIP
                    }
                    // A reply of "ok" whose unid is "0" is still reported as a wrong user name or
                    // password.
                    if (LoginStatus.equals("ok")){
                        //返回登录成功
                        if("0".equals(unid)){
                            bundle.putString("msg", "用户名或者密码错误！");
                            message.what = 2;
                            message.setData(bundle);
                            handler.sendMessage(message);
                            return;
                        }else{
                            //初始化用户对象
                            User user = new User(unid, username, realname, sex,  dianfen, nickname, userphoto, scores, mobile, address, birthday, qrcode, profession, province, city, town,franchiseShop, adminid,referrer,vip);

                            //获取user
                            Cursor cursor = db_helper.query(unid);
                            //判断数据库里是否存在当前用户
                            if (cursor==null || cursor.getCount()==0){
                                //添加到数据库
                                db_helper.add(user);
                            }else{
                                //更新user信息
                                db_helper.update(user);
                            }
                            //关闭数据库
                            db_helper.close();

                            // Unlike the keys above, banben, updateurl and guanbi are required. A
                            // missing one throws and reports a server error, even though the
                            // database and the earlier writeData calls have already been written.
                            Constant.setUserId(unid);
                            //把用户的账号密码保存到配置文件中
                            Constant.writeData(context, "uid", unid);
                            Constant.writeData(context, "username", username);
                            Constant.writeData(context, "pwd", pwd);
                            Constant.writeData(context,"version",json.getString("banben"));
                            Constant.writeData(context,"update_url",json.getString("updateurl"));
                            Constant.writeData(context,"close",json.getString("guanbi"));

                            //积分设置
                            HashMap<String,String> cost_score_map = new HashMap<>();
                            cost_score_map.put("zhucefen",json.getString("zhucefen"));
                            cost_score_map.put("qiandaofen",json.getString("qiandaofen"));
                            cost_score_map.put("tuijianfen",json.getString("tuijianfen"));
                            cost_score_map.put("zhuanfafen",json.getString("zhuanfafen"));
                            cost_score_map.put("choujiangfen",json.getString("choujiangfen"));
                            cost_score_map.put("jiancefen",json.getString("jiancefen"));
                            cost_score_map.put("huizhenfen",json.getString("huizhenfen"));
                            // mkdir creates only the last directory level, so the parent path must
                            // already exist for the map to be written.
                            String dir_path = Constant.getDir_Path(context);
                            File file = new File(dir_path);
                            if (!file.exists()){
                                file.mkdir();
                            }
                            ObjectSave.write(Constant.getDir_Path(context),cost_score_map,"cost_score");

                            //用户手机号进行别名绑定
                            PushServiceFactory.getCloudPushService().bindAccount(mobile, new CommonCallback() {
                                @Override
                                public void onSuccess(String s) {
                                    Log.i("LoginActivity","---aliyun----bind account success");
                                }

                                @Override
                                public void onFailed(String s, String s1) {
                                    Log.i("LoginActivity","---aliyun----bind account failed");
                                }
                            });

                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    }else{
                        //用户名或者密码错误
                        bundle.putString("msg", "用户名或者密码错误！");
                        message.what = 2;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    //服务器错误
                    bundle.putString("msg", "服务器错误！");
                    message.what = 3;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * On Back, removeALLActivity runs instead of the default back handling. Because true is
     * returned for every key, no key event reaches the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                removeALLActivity();
                break;
        }

        return true;

    }
}
