/*
 * Collects a name and a password for a new account, checks them on the UI thread, then sends them
 * with the phone number, code and scan result passed in by the caller to json_reg.asp. The worker
 * runnable reads the same fields the click handler filled, so it must only start after validation.
 * It maps the reply's RegStatus to a message code and hands it to the main-thread handler. The
 * handler either opens LoginActivity or shows a toast.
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
import android.util.Log;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class VelidateAccountActivity extends AppCompatActivity{
	Context context;
	String phoneNumber,code;
	
	EditText et_name,et_pwd,et_pwd_confirm;
	Button btn_ok;
	
	Toolbar mToolbar;
	TextView tv_toobar_title;
	
	String name,pwd,pwd_confirm,scan_result;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_velidate_account);
		
		// Any missing extra leaves its field null, and encodeParam then sends it as the text
		// "null".
		if(getIntent().hasExtra("phoneNumber")){
			phoneNumber = getIntent().getStringExtra("phoneNumber");
		}
		
		if(getIntent().hasExtra("code")){
			code = getIntent().getStringExtra("code");
		}
		
		if(getIntent().hasExtra("scan_result")){
			scan_result = getIntent().getStringExtra("scan_result");
		}
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setLogo(null);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}
		tv_toobar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
		tv_toobar_title.setText(this.getResources().getString(R.string.tip_create_account));
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = et_name.getText()+"";
				pwd = et_pwd.getText()+"";
				pwd_confirm = et_pwd_confirm.getText()+"";
				
				if("".equals(name)){
					showToast("请输入姓名！");
					return;
				}
				
				if("".equals(pwd)){
					showToast("请输入密码！");
					return;
				}
				
				// Checking the length here also guarantees that valid_pwd can read charAt(0)
				// without failing on an empty string.
				if(pwd.length()<8){
					showToast("密码不能少于8位！");
					return;
				}
				
				if(!valid_pwd(pwd)){
					showToast("密码由字母开头，字母+数字组成！");
					return;
				}
				
				if(!pwd.equals(pwd_confirm)){
					showToast("两次输入的密码不一致！");
					return;
				}
				
				// Starting the thread a second time before the first ends sends a second
				// registration request with the same fields.
				new Thread(urlThread).start();
				
			}
		});

	}
	
	/**
	 * 判断密码是否由字母开头跟数字组成
	 */
	private boolean valid_pwd(String pwd){
		//首字母
		boolean startsWithLetter = false;
		char ch = pwd.charAt(0);
		// Character.isLetter accepts any Unicode letter, but the ASCII-only pattern below narrows
		// the whole check to an ASCII letter first.
		startsWithLetter = Character.isLetter(ch);
		
		//判断全部
		boolean lettersAndDigitsOnly = false;
		lettersAndDigitsOnly = pwd.matches("^[a-zA-Z0-9]+$");
		
		// No digit is required: "abcdefgh" and "a1234567" pass, "1abcdefg" fails the first-letter
		// test and "abc_defg" fails the pattern.
		return startsWithLetter&&lettersAndDigitsOnly;
	}
	
	private void showToast(String msg) {
		Toast.makeText(VelidateAccountActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	private static String encodeParam(String value) {
		String s = String.valueOf(value);
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
	 		case 0://注册成功
				showToast("注册成功，1秒后跳转到登陆界面");
				// The loop body runs once (i goes from 1 to 0), so the UI thread pauses 300 ms
				// before this screen closes and the login screen opens.
				for (int i=1; i > 0; i--) {
					System.err.println(i);
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				VelidateAccountActivity.this.finish();
	    		Intent intent = new Intent(VelidateAccountActivity.this, LoginActivity.class);
	    		startActivity(intent);
				break;
			case 1: //该手机号已经注册
			case 2://注册失败，请联系服务商！
			case -1://服务器错误
				// Codes 1, 2 and -1 always carry their toast text under "msg" in the message data.
				Bundle data = msg.getData();
				String messagebox = data.getString("msg");
				showToast(messagebox);
				break;
			default:
				break;
			}
		}
	};
	
	/** 子线程访问服务器 */
	Runnable urlThread = new Runnable() {
		public void run() {
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			// Query parameters x, p, s, c and q carry name, password, phone number, code and scan
			// result, each URL-encoded as UTF-8.
			String hostUrl = Constant.getSdkUrl()+"/json_reg.asp?x="+encodeParam(name)+"&p="+encodeParam(pwd)+"&s="+encodeParam(phoneNumber)+"&c="+encodeParam(code)+"&q="+encodeParam(scan_result);
			Log.v("register", name+"============"+phoneNumber+"======="+code+"====="+scan_result);
			
			JSONObject json_obj;
			String regStatus = null;
			
			try {
				URL url = new URL(hostUrl);
				URLConnection conn = url.openConnection();
				// Connecting and reading each time out after 8 seconds, and a timeout lands in the
				// catch below as a server error.
				conn.setConnectTimeout(8 * 1000);
	            conn.setReadTimeout(8 * 1000);
				BufferedReader in = new BufferedReader(
						new InputStreamReader(conn.getInputStream(), "utf-8"));
				StringBuffer sb = new StringBuffer();
				String line;
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				json_obj = new JSONObject(sb.toString());
				// getString throws when RegStatus is absent, so such a reply also ends as code -1
				// rather than code 2.
				regStatus = json_obj.getString("RegStatus");
				System.out.println("regStatus: " + regStatus);


				if ("ok".equals(regStatus)) {// 注册成功
					msg.what = 0;
					handler.sendMessage(msg);
				}else if("zhuceguo".equals(regStatus)){//该手机号已经注册
					bundle.putString("msg", "该手机号已经注册过！");
					msg.what = 1;
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					bundle.putString("msg", "注册失败，请联系服务商！");
					msg.what = 2;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				bundle.putString("msg", "服务器错误！");
				msg.what = -1;
				msg.setData(bundle);
				handler.sendMessage(msg);
				e.printStackTrace();
			}

		}
	};
		
	/*
	 * 返回键监听事件
	 * */
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) button closes the screen, returning to whatever started it.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return true;
	}
}
