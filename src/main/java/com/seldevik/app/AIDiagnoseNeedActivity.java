/*
 * Collects a birthday and at least one interest tag before the diagnosis step, playing a bundled
 * audio clip from the moment the screen opens. onCreate builds one TextView per tags entry and
 * fills codeByLabel, and onClick toggles each tag's code in selectedCodes. Next is enabled only
 * while both a birthday and a selection exist. Pressing Next sends the choices from PostDataThread
 * on a worker thread, which reports back through handler; a success calls next(), a failure shows
 * a toast. Every exit path (next, back, home, close result) stops and releases player before
 * leaving.
 */
package com.seldevik.app;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.view.FlowLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AIDiagnoseNeedActivity extends BaseActivity implements View.OnClickListener {
	
	AssetManager assetManager;
	Context context;
	Button btn_back,btn_close,btn_next;
	EditText et_birthday;
	FlowLayout flowLayout;
	MediaPlayer player = null;
	/**
	 * Asset name opened with openFd in onCreate; an IOException there is only logged, so the
	 * screen still opens without sound.
	 */
	String mp3 = "7.mp3";
	ProgressDialog progressDialog;
	DatabaseHelper db_Helper;
	
	private DatePickerDialog datePickerDialog;
	private Calendar calendar;
	private int year, month, day;
	
	/**
	 * Codes of the currently highlighted tags; being a HashSet, the order in which they are later
	 * joined for submission is not fixed.
	 */
	private Set<String> selectedCodes = new HashSet<String>();
	/**
	 * Maps a displayed label back to its code; onClick looks codes up by the view's text, so
	 * labels must stay unique.
	 */
	private HashMap<String,String> codeByLabel = new HashMap<String,String>();
	
	/**
	 * Each entry is "code#label" and is split on '#' in onCreate, e.g. "06#调理体质" gives code "06"
	 * and the label shown on screen.
	 */
	private String[] tags = new String[]{"01#三高","02#失眠","03#痛经","04#丰胸","05#美肤","06#调理体质","07#祛痘平肤","08#安神助眠","09#排毒通便","10#养血调经","11#健脾祛湿","12#清肺利咽","13#解酒护肝","14#减肥塑形","15#疏肝解郁","16#温阳补肾","17#丰胸化结","18#清热解毒","19#美白抗衰","20#明目润眼"};
	
	private String postUrl = "";
	/**
	 * Taken from the launching intent, sent as parameter "r" and forwarded unchanged to
	 * AIDiagnoseActivity.
	 */
	private String recordid = "";
	
	/**
	 * Created with the activity, so its messages are handled on the main thread; what 0 moves on
	 * through next(), what -1 dismisses the progress dialog and toasts the text in obj.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				next();
				break;
			case -1:
				progressDialog.dismiss();
				Constant.showToast(context, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aidiagnose_need);
		context = this;
		Intent intent = getIntent();
		recordid = intent.getStringExtra("recordid");
		
		postUrl = Constant.getSdkUrl()+"/json_wenzhen.asp";
		
		player = new MediaPlayer();
		assetManager = getResources().getAssets();
		
		// prepare is synchronous, so playback begins before the views are set up.
		try {
			AssetFileDescriptor assetFileDescriptor = assetManager.openFd(mp3);
			player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            player.prepare();
            player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_back.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		
		et_birthday = (EditText) findViewById(R.id.et_birthday);
		et_birthday.setOnClickListener(this);
		// Not focusable, so a tap reaches onClick and opens the date picker instead of a keyboard.
		et_birthday.setFocusable(false);
		
		btn_next = (Button) findViewById(R.id.btn_test_next);
		// Starts disabled with no click listener; only nextEnable attaches one.
		btn_next.setEnabled(false);
		btn_next.setBackgroundResource(R.drawable.bg_btn_round_disable);
		
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		// This listener only restyles the view; the selection state is kept by onClick through
		// each tag's own click listener.
		flowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				TextView tv = (TextView) view;
				Log.i("AIDiagnose", position + "==========" + tv.getText());
				tv.setTextColor(getResources().getColor(R.color.white));
				tv.setBackgroundResource(R.drawable.bg_btn_round_sm);
			}
		});
		
		int screenWidth = Common.getScreenWidthHeight(this)[0];
		int flow_padding = Common.dp2Px(context, 10);
		int flow_margin = Common.dp2Px(context, 6);
		int flow_margin_top = Common.dp2Px(context, 5);
		// Five tags per row: screen width minus padding on both sides and three margins, divided
		// by 5. E.g. 1080 px at density 3 gives (1080 - 60 - 54) / 5 = 193 px.
		int width = (screenWidth - (flow_padding*2) - (flow_margin*3)) / 5;
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.setMargins(flow_margin, flow_margin_top, flow_margin, flow_margin_top);
		if (flowLayout != null) {
			flowLayout.removeAllViews();
		}
		for (int i = 0; i < tags.length; i++) {
			TextView textView = new TextView(context);
			textView.setPadding(0, 20, 0, 20);
			String[] codeAndLabel = tags[i].split("#");
			codeByLabel.put(codeAndLabel[1], codeAndLabel[0]);
			textView.setText(codeAndLabel[1]);
			textView.setBackgroundResource(R.drawable.outline_rect);
			textView.setTextColor(getResources().getColor(R.color.color_text_main));
			textView.setGravity(Gravity.CENTER);
			textView.setMaxEms(10);
			textView.setSingleLine();
			textView.setLayoutParams(lParams);
			textView.setOnClickListener(this);
			flowLayout.addView(textView, lParams);
		}
		
		// Prefills the birthday from the locally stored user matching the saved uid; this alone
		// does not enable Next, which waits for a tag click or a date pick.
		db_Helper = new DatabaseHelper(context);
		if (db_Helper != null) {
			String uid = Constant.readData(context, "uid");
			User u = db_Helper.findByUnid(uid);
			if (u != null) {
				et_birthday.setText(u.getShengri());
			}
		}
		
	}
	
	/**
	 * Re-attaches the listener that nextDisable removes, so a disabled button cannot submit.
	 */
	private void nextEnable(){
		btn_next.setBackgroundResource(R.drawable.bg_btn_round);
		btn_next.setEnabled(true);
		btn_next.setOnClickListener(this);
	}
	private void nextDisable(){
		btn_next.setBackgroundResource(R.drawable.bg_btn_round_disable);
		btn_next.setEnabled(false);
		btn_next.setOnClickListener(null);
	}

	/**
	 * Called from handler after a successful submit; this activity stays on the back stack beneath
	 * AIDiagnoseActivity.
	 */
	private void next() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Intent intent = new Intent(context, AIDiagnoseActivity.class);
		intent.putExtra("recordid", recordid);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			finish();
			break;
		case R.id.btn_close:
			// Blurs the current screen, then opens BlurredActivity with request code 111; its
			// result is handled in onActivityResult.
			BlurBehind.getInstance().execute(this, new OnBlurCompleteListener() {
				@Override
				public void onBlurComplete() {
					Intent tanIntent = new Intent(AIDiagnoseNeedActivity.this,BlurredActivity.class);
					tanIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					tanIntent.putExtra("key", 3);
					tanIntent.putExtra("content", "");
					startActivityForResult(tanIntent, 111);
				}
			});
			break;
		case R.id.btn_test_next:
			// Next is only clickable with a non-empty selection, so the joined string below always
			// has at least one code.
			showProgressDialog();
			Map<String, String> params = new HashMap<String, String>();
			String shengri = "" + et_birthday.getText();
			String tempStr = "";
			String interest = "";
			Iterator<String> iterator = selectedCodes.iterator();
			while(iterator.hasNext()){
				tempStr += "," + iterator.next();
			}
			// Drops the leading comma: codes "02" and "05" build ",02,05", which becomes "02,05".
			interest = tempStr.substring(1);
			Log.i("AI", "========" + interest);
			params.put("u", Constant.readData(context, "uid"));
			params.put("r", recordid);
			params.put("b", interest);
			params.put("s", shengri);
			new Thread(new PostDataThread(postUrl, params)).start();
			break;
		case R.id.et_birthday:
			setBirthday();
			break;
		default:
			break;
		}
		
		// Tag items in the flow layout toggle their selection state
		if (!(v instanceof Button) && !(v instanceof EditText)) {
			// Reached for tag TextViews, since Buttons and the birthday EditText are excluded
			// above.
			String idStr = "";
			TextView textView = (TextView) v;
			
			idStr = "" + textView.getText();
			idStr = codeByLabel.get(idStr);
			
			if (selectedCodes.contains(idStr)) {
				textView.setTextColor(getResources().getColor(R.color.color_text_main));
				textView.setBackgroundResource(R.drawable.outline_rect);
				selectedCodes.remove(idStr);
			} else {
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setBackgroundResource(R.drawable.bg_btn_round_sm);
				selectedCodes.add(idStr);
			}
			// Next needs both a non-empty birthday and at least one selected code; removing the
			// last tag disables it again.
			if (!"".equals("" + et_birthday.getText()) && !selectedCodes.isEmpty()) {
				nextEnable();
			} else {
				nextDisable();
			}
		}
		
	}
	
	private void setBirthday() {
		// Ignores repeated taps while a picker is already open, so dialogs don't stack.
		if ((datePickerDialog != null) && datePickerDialog.isShowing()) {
			return;
		}
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
				// DatePicker months are 0-based, hence +1; no zero padding, so 3 February 1990
				// becomes "1990-2-3".
				et_birthday.setText(pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay);
				// A date is always present at this point, so only the tag selection decides the
				// button state.
				if (!selectedCodes.isEmpty()) {
					nextEnable();
				} else {
					nextDisable();
				}
			}
		};
		// The picker opens at today's date.
		datePickerDialog = new DatePickerDialog(this, 0, callBack, year, month, day);

		Locale currentLocale = getResources().getConfiguration().locale; // 获得系统当前的语言
		Locale.setDefault(currentLocale); // 利用系统当前的语言展示日期时间格式
		datePickerDialog.getDatePicker().setMaxDate(new Date().getTime()); //设置日期控件可选择的最大日期，里面的参数为毫秒数
		datePickerDialog.show();
	}
	
	private void showProgressDialog(){
		// Tapping outside closes the dialog, but the request thread keeps running and its reply
		// still reaches handler.
		progressDialog = ProgressDialog.show(context, null, "请稍后...");
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
	}
	
	/**
	 * Runs on its own thread, so the network call stays off the main thread; results go back only
	 * through handler messages.
	 */
	private class PostDataThread implements Runnable{
		String url = "";
		Map<String, String> params = new HashMap<String, String>();
		
		public PostDataThread(String url,Map<String,String> params) {
			this.url = url;
			this.params = params;
		}
		
		@Override
		public void run() {
			// WenzhenStatus "ok" sends 0. Any other status or an exception sends -1 with the notice
			// to show.
			Message tip = handler.obtainMessage();
			
			try {
				// The parameter map is handed to HttpRequestUtil.sendGetRequest, which builds the
				// connection.
				HttpURLConnection conn = (HttpURLConnection)HttpRequestUtil.sendGetRequest(url, params, null);
				conn.setRequestMethod("GET");
				int resultCode = conn.getResponseCode();
				InputStream inputStream = conn.getInputStream();
				String str = HttpRequestUtil.read2String(inputStream);
				inputStream.close();
				conn.disconnect();//断开连接
				Log.i("AIDiagnose", resultCode + "==========================" + str);
				// A body that is not valid JSON throws here and is caught below, so it is reported
				// the same as a failed request.
				JSONObject jsonObject = new JSONObject(str);
				String wenzhenStatus = "";
				if (jsonObject.has("WenzhenStatus")) {
					wenzhenStatus = jsonObject.getString("WenzhenStatus");
				}
				if ("ok".equals(wenzhenStatus)) {
					tip.what = 0;
					handler.sendMessage(tip);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached by every path except the early return on "ok".
			handler.obtainMessage(-1, "提交失败，请稍后再试！").sendToTarget();
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			finish();
			break;
		}
		return true;

	}

	@Override
	public void onBackPressed() {
		// Releases the player before finishing so the audio does not outlive the screen.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 111 comes from BlurredActivity. Any result code other than 1 clears all
		// activities through removeALLActivity and opens MainActivity; result 1 leaves this screen
		// as it was, with the audio still playing.
		switch (requestCode) {
		case 111:
			if (resultCode != 1) {
				if (player != null) {
					player.stop();
					player.release();
					player = null;
				}
				removeALLActivity();
				startActivity(new Intent(this, MainActivity.class));
			}
			break;
		default:
			break;
		}
	}

}
