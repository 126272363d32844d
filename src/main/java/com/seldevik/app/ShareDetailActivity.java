/*
 * Shows a web page handed over in the launching Intent's "bundle" extra and lets the user share it
 * to WeChat or copy a link to it. onCreate reads the title, url, content, unid and cover_url keys,
 * starts fetching the cover bitmap on a background thread, loads the page in a WebView and
 * prepares a bottom share popup with a blurred background. The toolbar button opens ShareToDialog;
 * its confirm callback and the popup's item listener both lead to shareTo. shareTo builds a WeChat
 * webpage message keyed by unid, records the share in static Constant fields, and then sends it
 * through Constant.WX_API.
 */
package com.seldevik.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.FastBlurUtility;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.widget.BottomPopup_Share;
import com.seldevik.app.widget.ShareToDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ShareDetailActivity extends BaseActivity implements View.OnClickListener{
	ProgressDialog progressDialog;
	Context context;
	Dialog dialog;
	Map data = new HashMap();
	WebView webView;
	String url;
	String title;
	String zongjifen;
	/**
	 * Stays empty when no bundle arrives, and is set to empty when the bundle lacks the key, so
	 * the share and copy links always get a string after "unid=".
	 */
	String unid="";
	BottomPopup_Share popupWin;
	Toolbar mToolbar;
	TextView tv_toobar_title;
	ImageView iv_boolbar_btn;
	String content;
	String cover_url  ="";
	/**
	 * Written by the background thread started in onCreate and read by shareTo; if the user shares
	 * before that thread finishes, it is still null and the message goes out without a thumbnail.
	 */
	Bitmap bitmap_share;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		context= ShareDetailActivity.this;
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setLogo(null);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}
		iv_boolbar_btn = (ImageView) mToolbar.findViewById(R.id.iv_toolbar_btn);
		iv_boolbar_btn.setImageResource(R.drawable.icon_share_checked);
		tv_toobar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
		// When the extra is missing, bundle stays null, so title and url remain null and every
		// optional field keeps its initial value.
		Bundle bundle = null;
		if(getIntent().hasExtra("bundle")){
			bundle  = getIntent().getBundleExtra("bundle");
		}
		if(bundle!=null){
			title = bundle.getString("title");
			url = bundle.getString("url");
			// Optional keys fall back to the empty string; title and url are read without a
			// fallback.
			content = bundle.containsKey("content")? bundle.getString("content"):"";
			unid = bundle.containsKey("unid")? bundle.getString("unid"):"";
			cover_url = bundle.containsKey("cover_url")? bundle.getString("cover_url"):"";
		}
		// Common.getBitmap runs on its own thread so its work does not hold up onCreate; the
		// result reaches shareTo only through the bitmap_share field.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				bitmap_share = Common.getBitmap(cover_url);
			}
		}).start();
		tv_toobar_title.setText(Common.str_cut(title, 12));
		
		iv_boolbar_btn.setOnClickListener(this);

		// The dialog is shown before loading starts and is hidden only when the chrome client
		// reports progress 100, so it stays up if the page never completes.
		progressDialog = Constant.showProgressDialog(context, "正在加载，请稍候...");
		webView = (WebView) this.findViewById(R.id.webview);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				if (newProgress == 100)
				{
					Constant.hideProgressDiaglog(progressDialog);
				}
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true); // 设置可以访问文件
		settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		settings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// setMixedContentMode exists only from Lollipop onward; NEVER_ALLOW blocks http resources
		// inside an https page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// The blurred bitmap is computed once here and handed to the popup, so it reflects the
		// window as it is during onCreate.
		Bitmap blurBitmap = FastBlurUtility.getBlurBackgroundDrawer(this);
		popupWin = new BottomPopup_Share(context,blurBitmap);
		popupWin.setOnItemClickListener(mItemClickListener);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.iv_toolbar_btn){
			ShareToDialog dialog = new ShareToDialog(context,
					R.style.dialog, new ShareToDialog.OnCloseListener() {
				@Override
				public void onClick(Dialog dialog, boolean confirm, int status) {
					// Only a confirmed choice shares; status is passed on unchanged, with 1
					// meaning a chat session and 2 meaning the timeline in shareTo.
					if (confirm) {
						Log.i("ShareDetail", "ShareTo======" + status);
						dialog.dismiss();
						shareTo(status);
					}
				}
			});
			dialog.show();
		}

	}
	private void shareTo(int status){
		WXWebpageObject webpage = new WXWebpageObject();
		// The shared link points at the info URL for unid rather than the url shown in the
		// WebView; for example, unid "57" gives getInfoUrl() + "?unid=57".
		webpage.webpageUrl = Constant.getInfoUrl()+"?unid="+unid;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title =title;
		msg.description = Common.str_cut(content, 40);
		if(bitmap_share!=null){
			// The cover is stretched to 200x200 with filtering, whatever its original aspect
			// ratio.
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap_share, 200, 200, true);
			msg.setThumbImage(thumb);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the type followed by the current milliseconds, so consecutive
		// requests get different ids.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.userOpenId = "YOUR_WECHAT_APP_ID";
		String Share_scene = "";
		// Any status other than 1 or 2 leaves req.scene at the SDK default and Share_scene empty.
		switch (status) {
			case 1:
				req.scene = SendMessageToWX.Req.WXSceneSession;
				Share_scene = "WechatSession";
				break;
			case 2:
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				Share_scene = "WechatTimeLine";
				break;
			default:
				break;
		}
		// These static fields are set before sendReq, so they already describe this share when the
		// request leaves.
		Constant.Share_id = unid;
		Constant.Share_type = "news";
		Constant.Share_scene = Share_scene;
		Constant.WX_API.sendReq(req);
	}
	private String buildTransaction(final String type) {
		// A null type yields just the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * Popup buttons map onto the same shareTo codes as the dialog: the WeChat button sends 1 and
	 * the friends button sends 2.
	 */
	private BottomPopup_Share.OnItemClickListener mItemClickListener =new BottomPopup_Share.OnItemClickListener() {
		@Override
		public void setOnItemClick(View v) {
			switch (v.getId()) {
				case R.id.btn_cancel:
					if (popupWin != null) {
						popupWin.dismiss();
					}
					break;
				case R.id.ll_btn_wechat:// 分享到微信
					shareTo(1);
					break;
				case R.id.ll_btn_friend:// 分享到朋友圈
					shareTo(2);
					break;
				case R.id.ll_btn_copy:// 复制链接
					ClipboardManager cmb = (ClipboardManager)  getSystemService(Context.CLIPBOARD_SERVICE);
					// The copied link uses the SDK URL's json_news_info endpoint, which differs
					// from the info URL sent to WeChat.
					cmb.setText(Constant.getSdkUrl() + "/json_news_info.asp?unid="+unid);
					if (popupWin != null) {
						popupWin.dismiss();
					}
					Constant.showToast(context, "链接复制成功，可以分享给好友了~");
					break;
			}
		}
	};		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id==android.R.id.home) {
			finish();
		}
		// Returning true for every item marks all menu selections as handled, not only home.
		return true;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i(this.getClass().getName(),	"requestCode: " + requestCode + ";  resultCode: "+ resultCode + "; Intent: "+ intent);
		// Only request code 222 is examined, and only a result code other than 1 is logged.
		if (requestCode == 222) {
			if(!(resultCode==1)){
				Log.i("ShareDetail", "失败");
			}
		}
	}
	/**
	 * Sends a GET to the given url and logs whether the response code was 200; any exception is
	 * only printed.
	 */
	private class MyGetThread implements Runnable{
		String url;
		public MyGetThread(String url) {
			this.url = url;
		} 
		@Override
		public void run() {
			try {
				HttpURLConnection connection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
				if(connection.getResponseCode()==200){
					Log.i("ShareDetail", "提交数据成功！");
				}else{
					Log.i("ShareDetail", "失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
