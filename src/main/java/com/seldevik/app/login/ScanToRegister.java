/*
 * Lets the user register by scanning a code, either live through CaptureActivity or by picking a
 * gallery image that is cropped and decoded off the UI thread. Either path ends in PostData, which
 * stores the text in result and sends it to the server's json_saoma.asp on a worker thread. The
 * worker stores the reply's tishi text in result_tishi and signals the main-thread handler. On a
 * success signal the handler hides the scan buttons and shows that text, and the next button
 * forwards result to CreatAccoutActivity.
 */
package com.seldevik.app.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldevik.app.BaseActivity;
import com.seldevik.app.R;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.GetPathFromUri4kitkat;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.util.QRCodeDecoder;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanToRegister extends BaseActivity {
	Context context;
	
	/**
	 * Passed as both outputX and outputY, so the crop result is a 200 by 200 square.
	 */
	private int cropSize = 200;// 裁剪时的宽高
	private static final int REQUEST_GALLERY = 1; // 直接从相册获取
	private static final int REQUEST_CUT = 2; // 剪裁请求码
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Fixed file where the cropper writes its output; the REQUEST_CUT branch reads the bitmap back
	 * from this same URI.
	 */
	private Uri cropTempUri;
	
	Button btn_camera,btn_album,btn_next;
	TextView tv_scan_result;
	/**
	 * Set in PostData before the server answers, and sent unchanged to the next screen as the
	 * "result" extra.
	 */
	private String result = "";
	
	Toolbar mToolbar;
	TextView tv_toolbar_title;
	ProgressDialog progressDialog;
	
	private static final String SCAN_RESULT = "scan_result";
	
	/**
	 * 扫码成功并返回后要弹出来的内容
	 */
	private String result_tishi = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_to_register);
		this.context = this;
		
		//处理拍照时的文件Uri限制
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		// The builder already produced the policy above, so this call only changes the builder,
		// not the policy in force.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			builder.detectFileUriExposure();
		}

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}
		tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
		tv_toolbar_title.setText(getResources().getString(R.string.title_register));

		btn_camera = (Button) findViewById(R.id.btn_camera);
		btn_album = (Button) findViewById(R.id.btn_album);
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_scan_result = (TextView) findViewById(R.id.tv_scan_result);
		
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 111 is matched in onActivityResult, where this screen expects the
				// scanner to reply with result code 1 and a "result" extra.
				Intent openCameraIntent = new Intent(ScanToRegister.this,CaptureActivity.class);
				openCameraIntent.putExtra("scan_type", "scan_register");
				startActivityForResult(openCameraIntent, 111);
			}
		});
		btn_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);  
					intent.setType(IMAGE_UNSPECIFIED);
					startActivityForResult(intent,REQUEST_GALLERY);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// result still holds its initial empty string if no scan has reached PostData yet.
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				startActivity(new Intent(ScanToRegister.this,CreatAccoutActivity.class).putExtras(bundle));
			}
		});
	}
	
	//--------------以下为图片选取与裁剪相关方法------------
	/**
	 * 裁切图像
	 * @param uri
	 * @param size
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// A null URI (for example when no path was resolved) starts no cropper, so no REQUEST_CUT
		// result follows.
		if (uri == null) {
			return;
		}
		try{
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");
			// aspectX,aspectY是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX,outputY 是剪裁图片的宽高
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			cropTempUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
			intent.putExtra("output", cropTempUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, REQUEST_CUT);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i(this.getClass().getName()+"onActivityResult", "requestCode: "+ requestCode + ";  resultCode: " + resultCode +"; Intent: "+intent);
		// Scanner replies come first: with result code 1 they are posted straight to the server.
		// Code 1 differs from RESULT_OK (-1), so the early return below then skips the switch and
		// the super call.
		if(requestCode == 111){
			if(resultCode == 1){
				if(intent!=null){
					String result = intent.getStringExtra("result");
					PostData(result);
				}
			}
		}
		
		
		if (resultCode != RESULT_OK) //未成功返回时不做后续处理
			return;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_GALLERY:
				if (intent != null) {
					Uri originalUri = intent.getData();
					String path = GetPathFromUri4kitkat.getPath(context, originalUri); //获取路径
					// The content URI is turned into a file path and back into a file URI for the
					// cropper; the picked image itself is not decoded here.
					startPhotoZoom(Uri.fromFile(new File(path)), cropSize);
				}
				break;
			case REQUEST_CUT:
				try {
					// The cropped image is read from cropTempUri, not from the returned intent; a
					// missing or unreadable file is logged and no decoding starts.
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropTempUri));
					parsePhoto(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Decodes the small bitmap some pickers return in the "data" extra; with no extras nothing
	 * happens.
	 */
	public void readQRCode(Intent intent){
		Uri originalUri = intent.getData(); 
		Bundle extras = intent.getExtras();//getExtras MAY BE NULL
        Log.i("ScanQRCode", "========"+extras);
        if (extras != null) {
        	Bitmap photo = extras.getParcelable("data");        
            parsePhoto(photo);
        }

	}
	
	private void parsePhoto(Bitmap bitmap){
        /**
		 * 异步解析数据
		 */
        QrCodeAsyncTask task = new QrCodeAsyncTask(this,bitmap);
        task.execute(bitmap);
	}
	
	/**上面的异步方法调用handleQrCode(String QRcode)*/
	public void handleQrCode(String QRcode){
        if(progressDialog!=null){
        	progressDialog.dismiss();//关闭加载框
        }
        
        // A null text means the decoder found no code in the bitmap.
        if(QRcode == null){
			Constant.showToast(this, "图片没有二维码，请使用康源会员码或店铺码");
		}
		else{
			Bundle bundle = new Bundle();
			bundle.putString("result", QRcode);
			
			// Only texts of at least 8 characters whose seventh character (index 6) is 's' or 'u'
			// are sent; for example "abcdefs1" passes, while "abcdefx1" or a 6-character text
			// shows the invalid-code toast.
			if(QRcode != "" && QRcode.length()>=8 && (QRcode.charAt(6) == 's'||QRcode.charAt(6) == 'u')){
				PostData(QRcode);
			}
			else{
				Constant.showToast(this, "无效二维码，请使用康源会员码或店铺码");
			}
		}
	}
	
   
	/**
	 * 异步方法解析二维码 
	 */
	static class QrCodeAsyncTask extends AsyncTask<Bitmap, Integer, String> {
		/**
		 * The weak reference keeps the task from holding the activity alive; if the activity is
		 * gone when decoding ends, the result is dropped.
		 */
		private WeakReference<Activity> mWeakReference;
		private Bitmap bitmap;
		public QrCodeAsyncTask (Activity activity,Bitmap bp){
			mWeakReference = new WeakReference<Activity>(activity);
			bitmap = bp;
		}
		@Override
		protected String doInBackground(Bitmap... params) {
			return QRCodeDecoder.syncDecodeQRCode(bitmap);
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// The cast assumes the task was built with a ScanToRegister, as parsePhoto does.
			ScanToRegister activity = (ScanToRegister) mWeakReference.get();
			if (activity != null) {
				activity.handleQrCode(s);
			}
		}
	}
	//---------------------------------------------------------------------------------------------
	
	//显示加载框
	private void showProgressDialog(){
		progressDialog = ProgressDialog.show(context,null,"正在处理，请稍后...");//progressDialog是成员变量
		// The key listener returns false, so key events, including back, keep the dialog's default
		// handling.
		progressDialog.setCanceledOnTouchOutside(true);// 点击窗口外部可取消
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {// 不拦截按键
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				return false;
			}
		});
	}
	
	//用子线程向服务器提交数据
	private void PostData(String result){
		this.result = result;
		// The scanned text is the single "v" query parameter, URL-encoded as UTF-8.
		final String url = Constant.getSdkUrl()+"/json_saoma.asp?" + "v"+ "=" + encodeParam(result);
		new Thread(new PostThread(url)).start();
	}
	
	private static String encodeParam(String value) {
		// String.valueOf turns a null argument into the text "null", which is what gets encoded
		// and sent.
		String s = String.valueOf(value);
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
	
	//扫码成功后，修改界面要显示的内容
	private void ScanOkAndNext(){
		btn_album.setVisibility(View.GONE);
		btn_camera.setVisibility(View.GONE);
		btn_next.setVisibility(View.VISIBLE);
		tv_scan_result.setVisibility(View.VISIBLE);
		tv_scan_result.setText(result_tishi);
	}

	/**
	 * Created on the UI thread without an explicit Looper, so messages from PostThread run here on
	 * the main thread, where touching the views is allowed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
                Constant.showToast(context, "扫码失败，请重新扫码！");
				break;
			case 1:
				ScanOkAndNext();
				break;
			default:
				break;
			}
		}
	};
	
	/** 子线程访问服务器 */
	private class PostThread implements Runnable {		
		String url;
		public PostThread(String url) {
			this.url = url;
		}

		public void run() {
			// Any exception is only printed and no message is sent, so the screen stays unchanged
			// with no toast.
			Message msg = handler.obtainMessage();
			JSONArray jsonArr;
			String jsonStr;
			try {
				HttpURLConnection connection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
				connection.getResponseCode();
				InputStream inputStream = connection.getInputStream();
				jsonStr = HttpRequestUtil.read2String(inputStream);
				inputStream.close();
				connection.disconnect();

				jsonArr = new JSONArray(jsonStr);
				// Only the first element of the reply array is read; an empty array gives null and
				// sends no message.
				JSONObject jsonObj = (JSONObject) jsonArr.opt(0);
				if (jsonObj != null) {
					if ("ok".equals(jsonObj.getString("status"))) {
						// result_tishi is written on this worker thread before sendMessage, so the
						// handler reads the new value when it shows it.
						result_tishi = jsonObj.has("tishi")?jsonObj.getString("tishi"):"";
						msg.what = 1;//成功
						handler.sendMessage(msg);
					} else {
						msg.what = -1;//失败
						handler.sendMessage(msg);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 返回键监听事件
	 * */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so other menu items are marked handled without any action.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return true;
	}
}
