/*
 * Plays one video page in a WebView and lets the user share it to WeChat or copy its link.
 * onCreate reads the title, url, content, unid and cover_url from the "bundle" extra. It then
 * shows a progress dialog until the page finishes loading, and downloads the cover image on a
 * separate thread for use as the share thumbnail. When page video goes fullscreen,
 * MyWebChromeClient swaps the WebView for the custom view and forces landscape.
 * onConfigurationChanged then hides the toolbar and sets the window fullscreen. The share popup
 * and share dialog both end in shareTo, which builds a WeChat webpage request for this unid.
 */
package com.seldevik.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.FastBlurUtility;
import com.seldevik.app.widget.BottomPopup_Share;
import com.seldevik.app.widget.ShareToDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mFrameLayout;
    private WebView mWebView;
    private MyWebChromeClient mMyWebChromeClient;

    Toolbar mToolbar;
    Context context;
    ImageView iv_boolbar_btn;
    View layout_toolbar;
    Map data=new HashMap();
    TextView tv_toolbar_title;
    TextView tv_toobar_title;
    ProgressDialog progressDialog;
    String url;
    String title;
    String content;
    /**
     * These default to "" so that links and share data stay non-null when the intent has no
     * bundle.
     */
    String unid ="";
    String cover_url ="";
    /**
     * Stays null until the download thread finishes, or for good if that download yields nothing.
     * shareTo checks for null before using it.
     */
    Bitmap bitmap_share;
    BottomPopup_Share popupWin;
    Dialog dialog;

    /**
     * The popup's WeChat and friend buttons map to share scenes 1 and 2, the copy button puts a
     * link on the clipboard, and cancel only closes the popup.
     */
    private BottomPopup_Share.OnItemClickListener mItemClickListener = new BottomPopup_Share.OnItemClickListener(){
        public void setOnItemClick(View view) {
            switch (view.getId()) {
                case R.id.btn_cancel:
                    if(popupWin!=null)
                    {
                        popupWin.dismiss();
                    }
                    break;
                case R.id.ll_btn_wechat:
                    shareTo(1);
                    break;
                case R.id.ll_btn_friend:
                    shareTo(2);
                    break;
                case R.id.ll_btn_copy:
                    ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied link points at json_shipin_info.asp on the SDK URL, while shareTo
                    // shares the Constant.getVedioUrl() link.
                    cmb.setText(Constant.getSdkUrl()+"/json_shipin_info.asp?unid="+unid);
                    if(popupWin!=null)
                    {
                        popupWin.dismiss();
                    }
                    Constant.showToast(context,"链接复制成功，可以分享给好友了~");
                    break;
            }
        }
    };

    /**
     * Created on the main thread, so messages are handled there. Messages with what 0 and 1 each
     * show their own notice text in a dialog; other values do nothing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showMyDialog("此篇已转发过");
                    break;
                case 1:
                    showMyDialog("今日已转发");
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        mFrameLayout = (FrameLayout)findViewById(R.id.mFrameLayout);
        mWebView = (WebView)findViewById(R.id.mWebView);
        // The settings and clients are in place before loadUrl runs further down.
        initWebView();
        context=this;
        Bundle bundle = null;
        if (getIntent().hasExtra("bundle")) //bundle数据
        {
            bundle = getIntent().getBundleExtra("bundle");
        }
        if (bundle != null) {
            title = bundle.getString("title");
            url = bundle.getString("url");
            // Missing keys keep these at "".
            content = bundle.containsKey("content")?bundle.getString("content"):"";
            unid    = bundle.containsKey("unid")?bundle.getString("unid"):"";
            cover_url  = bundle.containsKey("cover_url")?bundle.getString("cover_url"):"";
        }
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        iv_boolbar_btn=(ImageView) mToolbar.findViewById(R.id.iv_toolbar_btn);
        iv_boolbar_btn.setImageResource(R.drawable.icon_share_checked);

        tv_toobar_title=(TextView)mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toobar_title.setText(Common.str_cut(title,12));
        layout_toolbar=findViewById(R.id.toolbar_layout);
        iv_boolbar_btn.setOnClickListener(this);
        // Shown before the page load starts and closed in onPageFinished.
        progressDialog= Constant.showProgressDialog(context,"正在加载，请稍候...");

        mWebView.loadUrl(url);

        new Thread(new Runnable(){
            @Override
            public void run() {
                // The cover is fetched off the main thread. A share made before this finishes goes
                // out without a thumbnail.
                bitmap_share = Common.getBitmap(cover_url);
            }
        }).start();

        // The popup is built once here with a bitmap from FastBlurUtility, and then reused.
        Bitmap bitmap_back = FastBlurUtility.getBlurBackgroundDrawer(this);
        popupWin   = new BottomPopup_Share(context,bitmap_back);
        popupWin.setOnItemClickListener(mItemClickListener);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不用缓存
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mMyWebChromeClient = new MyWebChromeClient();

        mWebView.setWebChromeClient(mMyWebChromeClient);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same WebView and returning true keeps navigation inside
                // the activity. It also builds the history that the back button and home walk
                // through.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once, so the hide call runs on each finished
                // page.
                Constant.hideProgressDiaglog(progressDialog);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                // Clearing one flag before adding the other keeps the two fullscreen flags from
                // being set together.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                layout_toolbar.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                layout_toolbar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding the lifecycle lets the WebView pause and resume its content along with the
        // activity.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the WebView history first, and leaves the activity only when that
        // history is exhausted.
        if (mWebView.canGoBack()){
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            // Home behaves like the back button: it goes back in web history if it can, and
            // finishes otherwise.
            if (mWebView.canGoBack()){
                mWebView.goBack();
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_toolbar_btn) {
            // The dialog supplies the scene id. Sharing happens only on confirm, and the dialog is
            // dismissed either way.
            new ShareToDialog(context, R.style.dialog, new ShareToDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm,int scene) {
                    if (confirm) {
                        //called when ok button is called
                        shareTo(scene);
                    }
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Shows fullscreen page video by placing the view supplied by the WebView into mFrameLayout,
     * and puts things back when the video leaves fullscreen.
     */
    private class MyWebChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // If a custom view is already shown, the new request is refused at once through its
            // own callback, and the current view stays.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            mFrameLayout.addView(mCustomView);
            mCustomViewCallback = callback;
            mWebView.setVisibility(View.GONE);
            // Forcing landscape leads into onConfigurationChanged, which hides the toolbar and
            // sets the window fullscreen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // The WebView is made visible again even when no custom view was recorded.
            mWebView.setVisibility(View.VISIBLE);
            if (mCustomView == null) {
                return;
            }

            mCustomView.setVisibility(View.GONE);
            mFrameLayout.removeView(mCustomView);
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            // The custom view is removed and its callback notified before the orientation goes
            // back to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    }

    private void shareTo(int scene_id)
    {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = Constant.getVedioUrl()+"?unid="+unid;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = Common.str_cut(content,40);
        if(bitmap_share != null)
        {
            // The thumbnail is scaled to 200 by 200 pixels with filtering.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap_share, 200, 200, true);
            msg.setThumbImage(thumbBmp);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.userOpenId = "YOUR_WECHAT_APP_ID";
        String key = "";
        // Scene 1 sends to a chat session and scene 2 to the timeline. Any other id leaves
        // req.scene at its default and key as "".
        switch (scene_id) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                key = "WechatSession";
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                key = "WechatTimeLine";
                break;
        }
        // The shared item's id, type and scene are recorded in static fields on Constant before
        // the request is sent.
        Constant.Share_id    = unid;
        Constant.Share_type  = "shipin";
        Constant.Share_scene = key;
        Constant.WX_API.sendReq(req);
    }

    private String buildTransaction(final String type)
    {
        // Appends the current time in milliseconds to the type, so each call gets a distinct
        // transaction id. A null type gives the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void showMyDialog(String str)
    {
        //先new出一个监听器，设置好监听
        new ShareToDialog(context, R.style.dialog, new ShareToDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm,int scene) {
                dialog.dismiss();
            }
        }).setNegativeButton(str).show();
    }
}
