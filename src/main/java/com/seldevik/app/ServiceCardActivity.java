/*
 * Shows the user's expert service card count and lets a member spend points to exchange for a new
 * card. onCreate reads the cost from the "bundle" extra, wires the views, starts GetDataThread to
 * load the card summary for the stored uid, and reads the local user record for points and member
 * flag. Pressing the exchange button as a member blurs the screen and opens a confirmation screen
 * with request 111. A confirmed result either posts message 2 directly when local points are under
 * 50 or runs PostThread against the add endpoint. PostThread answers with message 1 (success:
 * reload and show the success tip) or 2, and the handler's message 0 redraws the panel from the
 * first loaded row.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.widget.LotteryDrawAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兑换专家服务卡
 */
public class ServiceCardActivity extends BaseActivity {

	Context context;
	Toolbar mToolbar;
	TextView tv_toolbar_title;
	TextView tv_toolbar_btn;

	TextView tv_cost_score;
	TextView tv_ticket_type;
	LinearLayout ll_btn_lottery;
	ImageView iv_btn_icon;
	TextView tv_btn_tip;
	LinearLayout ll_tip1;
	LinearLayout ll_tip2;
	LinearLayout ll_tip3;
	LinearLayout ll_tip4;

	TextView tv_num_score;
	LinearLayout ll_btn_next;

	TextView tv_card_num;
	TextView tv_type;
	TextView tv_time_start;
	TextView tv_time_end;

	ListView listView;
	List<HashMap<String, Object>> listData;

	String uid;
	String url;
	/**
	 * Stays "0" until the local user record is read near the end of onCreate; only "1" allows the
	 * exchange dialog.
	 */
	String vip = "0";// 是否是会员
	/**
	 * Status value of the first loaded row that switches the panel to the paused state.
	 */
	static String StatusEnd = "6";// 兑换结束
	String cost_score = "0";
	/**
	 * Local balance from the user table; used for the 50-point check even after the on-screen
	 * number is replaced by the server's value.
	 */
	int score = 0;// 积分余额
	/**
	 * Kept across reloads so updateListView keeps showing tip2 instead of tip1 after a successful
	 * exchange.
	 */
	boolean exchanged = false;// 已兑换成功，重新加载后仍显示成功提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_card);
		context = this;
		Bundle bundle = null;
		if (getIntent().hasExtra("bundle")) {
			bundle = getIntent().getBundleExtra("bundle");
		}
		if (bundle != null) {
			cost_score = bundle.getString("cost_score");
		}
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setLogo(null);
		setSupportActionBar(mToolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}
		tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
		tv_toolbar_title.setText(getResources().getString(R.string.title_exchange_service_card));
		tv_toolbar_btn = (TextView) mToolbar.findViewById(R.id.tv_toolbar_btn);
		tv_toolbar_btn.setText(getResources().getString(R.string.str_rule_tip));
		tv_toolbar_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", getResources().getString(R.string.str_rule_tip));
				// Opens the rules page in WebViewActivity, passing title and url inside a "bundle"
				// extra.
				bundle.putString("url", Constant.getInfoUrl() + "?unid=69");
				i.putExtra("bundle", bundle);
				startActivity(i);
			}
		});
		tv_cost_score = (TextView) findViewById(R.id.tv_cost_score);
		tv_cost_score.setText(cost_score);
		tv_ticket_type = (TextView) findViewById(R.id.tv_ticket_type);
		tv_ticket_type.setText(getResources().getString(R.string.str_exchange_servicecard_tip));
		ll_btn_lottery = (LinearLayout) findViewById(R.id.ll_btn_lottery);
		ll_tip1 = (LinearLayout) findViewById(R.id.ll_tip1);
		ll_tip2 = (LinearLayout) findViewById(R.id.ll_tip2);
		ll_tip3 = (LinearLayout) findViewById(R.id.ll_tip3);
		ll_tip4 = (LinearLayout) findViewById(R.id.ll_tip4);
		tv_num_score = (TextView) findViewById(R.id.tv_num_score);
		ll_btn_next = (LinearLayout) findViewById(R.id.ll_btn_next);
		tv_card_num = (TextView) findViewById(R.id.tv_card_num);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_time_start = (TextView) findViewById(R.id.tv_time_start);
		tv_time_end = (TextView) findViewById(R.id.tv_time_end);
		tv_btn_tip = (TextView) findViewById(R.id.tv_btn_tip);
		iv_btn_icon = (ImageView) findViewById(R.id.iv_btn_icon);
		listView = (ListView) findViewById(R.id.list_view);
		listData = new ArrayList<>();
		uid = Constant.readData(context, "uid");
		url = Constant.getSdkUrl() + "/json_huizhenka_list.asp?unid=" + uid;
		// Message 0 is handled on the main thread only after onCreate returns, so vip and score
		// are already set from the user record by then.
		new Thread(new GetDataThread(url)).start();

		ll_btn_lottery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if ("1".equals(vip)) {
					// The blur is captured first; the confirmation screen starts only in the
					// completion callback.
					BlurBehind.getInstance().execute(ServiceCardActivity.this, new OnBlurCompleteListener() {
						@Override
						public void onBlurComplete() {
							Intent i = new Intent(ServiceCardActivity.this, BlurredActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							i.putExtra("key", 2);
							i.putExtra("content", "您确定要兑换专家服务卡吗？");
							// Request code 111 is what onActivityResult checks before acting on
							// the answer.
							startActivityForResult(i, 111);
						}
					});
				} else {
					Constant.showToastLong(context, "您还不是健康会员，请联系加盟店开通");
				}
			}
		});
		DatabaseHelper dh = new DatabaseHelper(context);
		User user = dh.findByUnid(uid);
		dh.close();
		if (user != null) {
			// An empty points value keeps score at 0; a non-numeric one makes parseInt throw,
			// which nothing here catches.
			if (!"".equals(user.getJifen())) {
				score = Integer.parseInt(user.getJifen());
			}
			vip = user.getVip();
			// Shows the local balance first; a later message 0 overwrites it with the server's
			// "score".
			tv_num_score.setText(score + "");
		}
		ll_btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, MyServiceCardActivity.class);
				startActivity(i);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listData = (List<HashMap<String, Object>>) msg.obj;
				updateListView();
				break;
			// Exchange succeeded: swap tip1 for tip2 and reload the list URL, since url was last
			// set to the add endpoint.
			case 1:
				exchanged = true;
				ll_tip1.setVisibility(View.GONE);
				ll_tip2.setVisibility(View.VISIBLE);
				url = Constant.getSdkUrl() + "/json_huizhenka_list.asp?unid=" + uid;
				new Thread(new GetDataThread(url)).start();
				break;
			// Not enough points, either from the local check or server status "2"; tip3 is shown
			// after the rebind so it is not hidden again by updateListView.
			case 2:
				updateListView();
				ll_tip1.setVisibility(View.GONE);
				ll_tip2.setVisibility(View.GONE);
				ll_tip3.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Only the first row drives the panel; with an empty list just the adapter and the type label
	 * change.
	 */
	public void updateListView() {
		LotteryDrawAdapter lvLotteryDrawAdapter = new LotteryDrawAdapter(listData, context);
		listView.setAdapter(lvLotteryDrawAdapter);
		if (!listData.isEmpty()) {
			// Example: status "6" disables the button, hides tips 1 to 3, shows tip4 and the two
			// time strings.
			if (StatusEnd.equals(listData.get(0).get("status"))) {
				tv_btn_tip.setText("暂停兑换");
				ll_btn_lottery.setEnabled(false);
				ll_tip1.setVisibility(View.GONE);
				ll_tip2.setVisibility(View.GONE);
				ll_tip3.setVisibility(View.GONE);
				ll_tip4.setVisibility(View.VISIBLE);
				tv_time_start.setText(listData.get(0).get("time_start") + "");
				tv_time_end.setText(listData.get(0).get("time_end") + "");
			} else {
				tv_btn_tip.setText("兑换卡");
				ll_btn_lottery.setEnabled(true);
				// With exchanged true the success tip stays visible after the reload triggered by
				// message 1.
				ll_tip1.setVisibility(exchanged ? View.GONE : View.VISIBLE);
				ll_tip2.setVisibility(exchanged ? View.VISIBLE : View.GONE);
				ll_tip3.setVisibility(View.GONE);
				ll_tip4.setVisibility(View.GONE);
			}
			tv_num_score.setText(listData.get(0).get("score") + "");
			tv_card_num.setText(listData.get(0).get("num") + "");
			// A card count of "0" hides the button that opens the user's card list.
			if ("0".equals(listData.get(0).get("num"))) {
				ll_btn_next.setVisibility(View.GONE);
			} else {
				ll_btn_next.setVisibility(View.VISIBLE);
			}
		}
		tv_type.setText(getResources().getString(R.string.str_my_diagnose_card));
	}

	/**
	 * 标题栏按钮功能
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	private class GetDataThread implements Runnable {
		String url = "";

		public GetDataThread(String link) {
			url = link;
		}

		@Override
		public void run() {
			Message message = handler.obtainMessage();
			// Each load fills a new list, which message 0 shows in place of the previous rows.
			List<HashMap<String, Object>> rows = new ArrayList<>();
			HttpURLConnection conn;
			try {
				conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(8000);
				InputStream is = conn.getInputStream();
				String readString = HttpRequestUtil.read2String(is);
				is.close();
				conn.disconnect();

				Log.i("ServiceActivity", url + "=====" + readString);
				JSONArray array = new JSONArray(readString);
				// Reads only the first array element; an empty array yields no rows, yet message 0
				// is still posted and the panel is left as it was.
				for (int i = 0; i < 1; i++) {
					JSONObject jsonObject = (JSONObject) array.opt(i);
					if (jsonObject != null) {
						HashMap<String, Object> map = new HashMap<>();
						map.put("status", jsonObject.has("status") ? jsonObject.getString("status") : "");
						map.put("bianhao", "");
						map.put("tishi", "");
						// "jifen" and "num" are read with getString, so a missing key throws and
						// no message is posted.
						map.put("score", jsonObject.getString("jifen"));
						map.put("num", jsonObject.getString("num"));
						map.put("time_start", jsonObject.has("time_duihuan_jiezhi") ? jsonObject.getString("time_duihuan_jiezhi") : "");
						map.put("time_end", jsonObject.has("time_duihuan_kaishi") ? jsonObject.getString("time_duihuan_kaishi") : "");
						// Drawable resource id stored for the adapter to show as the card image.
						map.put("ticket", R.drawable.ka);
						rows.add(map);
					}
				}
				message.what = 0;
				message.obj = rows;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class PostThread implements Runnable {
		String url;
		/**
		 * Obtained when the runnable is built, on the main thread, and sent at most once from run.
		 */
		Message message = handler.obtainMessage();

		public PostThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
				conn.getResponseCode();
				InputStream is = conn.getInputStream();
				String readString = HttpRequestUtil.read2String(is);
				is.close();
				conn.disconnect();
				Log.i("ServiceActivity", url + "=====" + readString);
				JSONArray array = new JSONArray(readString);
				JSONObject jsonObject = (JSONObject) array.opt(0);
				if (jsonObject != null) {
					String status = jsonObject.has("status") ? jsonObject.getString("status") : "";
					// Status "1" posts 1, "2" posts 2, any other status posts -1; a null first
					// element posts nothing.
					if (status.equals("1")) {
						message.what = 1;
						handler.sendMessage(message);
					} else if (status.equals("2")) {
						message.what = 2;
						handler.sendMessage(message);
					} else {
						message.what = -1;
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				// Any exception, including a parse failure, posts -2.
				message.what = -2;
				handler.sendMessage(message);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(getClass().getName(), "requestCode: " + requestCode + ";  resultCode: " + resultCode + "; Intent: " + data);
		// Acts only on request 111 with result code 1 from the confirmation screen.
		if (requestCode == 111 && resultCode == 1) {
			// Example: a local score of 40 posts message 2 and shows tip3 without contacting the
			// server; 50 or more sends the exchange request.
			if (score < 50) {
				Log.i("Lottery", "==========积分不足==========");
				Message message = handler.obtainMessage();
				message.what = 2;
				handler.sendMessage(message);
			} else {
				Log.i("Lottery", "==========确定兑换==========");
				// Overwrites the shared url field with the add endpoint; handler case 1 sets it
				// back to the list URL before reloading.
				url = Constant.getSdkUrl() + "/json_user_huizhenka_add.asp?unid=" + uid;
				new Thread(new PostThread(url)).start();
			}
		}
	}

}
