/*
 * Feedback form that checks the suggestion text and the contact entry, then sends both to the
 * feedback endpoint on a background thread. GetThread parses the JSON reply, and only a
 * "YijianStatus" of "ok" posts message 0 to handler, which shows a confirmation toast and closes
 * the screen.
 */
package com.seldevik.app;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.HttpRequestUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class SuggestionActivity extends BaseActivity{
	EditText et_contact;
	EditText et_content;
	Button btn_ok;
	ImageButton ib_close;
	Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_suggestion);
		context = this;
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		et_content=(EditText) findViewById(R.id.et_content);
		et_contact=(EditText) findViewById(R.id.et_contact);
		btn_ok=(Button) findViewById(R.id.btn_ok);
		ib_close=(ImageButton) findViewById(R.id.ib_close);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content=et_content.getText().toString();
				String contact=et_contact.getText().toString();
				// The checks run in order: empty content, then empty contact, then a contact that
				// is neither an email address nor a mobile number; the first one that fails shows
				// its toast and stops the submit.
				if("".equals(content)){
					showToast("请输入建议内容！");
					return;
				}else if("".equals(contact)){
					showToast("请输入您的联系方式！");
					return;		
				}else if(!Constant.isEmail(contact) && !Constant.isMobileNO(contact)){
					showToast("联系方式必须是正确的手机号或邮箱！");
					return;
				}else{
					// Uri.encode percent-encodes the content and contact, so spaces, ampersands
					// and Chinese text do not break the query string; the uid is appended without
					// encoding.
					String url=Constant.getSdkUrl()+"/json_user_yijian_add.asp?unid="+Constant.readData(context, "uid")+"&yijian="+Uri.encode(content)+"&lianxi="+Uri.encode(contact);
					new Thread(new GetThread(url)).start();
				}				
			}
		});
		ib_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	private void showToast(String content){
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Created on the main thread, so showToast and finish run on the UI thread.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast("意见反馈成功！");
				SystemClock.sleep(500);
				finish();
				break;
			default:
				break;
			}	
		};		
	};
	private class GetThread implements Runnable{
		/**
		 * The Message is obtained when GetThread is constructed, so each tap gets its own Message.
		 */
		Message msg = handler.obtainMessage();
		String url;
	
		public GetThread(String url) {
			this.url = url;
		} 
		@Override
		public void run() {
			try {
				HttpURLConnection connection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
				connection.getResponseCode();
				InputStream inputStream = connection.getInputStream();
				String result = HttpRequestUtil.read2String(inputStream);
				inputStream.close();
				connection.disconnect();
				JSONObject obj = new JSONObject(result);
				String status = "";
				if(obj.has("YijianStatus")){
					status = obj.getString("YijianStatus");
				}
				// Any other status, or a missing key, leaves the form open with no feedback to the
				// user.
				if(status.equals("ok")){
					msg.what=0;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Failures are only printed, and the form stays open.
				e.printStackTrace();
			}

		}
	}

}
