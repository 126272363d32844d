/*
 * Shows one tutor's profile, with two tabbed pages and sharing. onCreate reads the "id" extra and
 * starts GetDataThread, which fetches json_daoshi_info.asp for that id. That thread fills the
 * shared item map and the title and content fields, then posts message 0 so the handler runs
 * updateUI on the main thread. The share button in the toolbar is visible only while page 1 is
 * selected. Both the share dialog and the bottom popup end in shareTo, which builds a webpage
 * request from title, content and bitmap_share. The follow button starts GuanzhuThread; a reply
 * with a non-empty id posts message 2, which opens TutorsActivity.
 */
package com.seldevik.app;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.data.Constant;
import com.seldevik.app.fragment.Fragment_Tutor_1;
import com.seldevik.app.fragment.Fragment_Tutor_2;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.FastBlurUtility;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.widget.BottomPopup_Share;
import com.seldevik.app.widget.ShareToDialog;
import com.seldevik.app.widget.TabFragmentAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorActivity extends BaseActivity {

    private Toolbar mToolbar;
    private ImageView iv_toolbar_btn;

    private SimpleDraweeView iv_header;
    private ImageView iv_sex;
    private TextView tv_username, tv_user_type;
    private Button btn_attention,btn_consult;
    

    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    private List<String> tabIndicators;
    private List<Fragment> tabFragments;

    private Context context;
    /**
     * Raw map written by GetDataThread on a worker thread and read by updateUI after message 0;
     * its values are the JSON strings stored under keys such as "xingming" and "touxiang".
     */
    private HashMap item = new HashMap();
    /**
     * Tutor id from the "id" extra, or empty if absent, in which case every URL built from it
     * simply ends with "id=".
     */
    String id = "";
    String uid="";
    /**
     * Set by PostThread from the "zongjifen" field before it posts message 1, and read by handler
     * case 1.
     */
    private String zongjifen;

    BottomPopup_Share popupWin;

    /**
     * Filled by the thread that updateUI starts; while it is still null, shareTo sends the message
     * without a thumbnail.
     */
    Bitmap bitmap_share;

    /**
     * title and content are set by GetDataThread from "xingming" and "touxian", or to "" when
     * those keys are absent; both stay null until that fetch succeeds.
     */
    String title;
    String content;
    String header_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_tutor);

        context = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        iv_toolbar_btn = (ImageView) mToolbar.findViewById(R.id.iv_toolbar_btn);
        // The listener is attached while the button is hidden; setCurrentPager(1) later selects
        // the second page, which fires onPageSelected and shows the button.
        iv_toolbar_btn.setOnClickListener(shareListener);
        iv_toolbar_btn.setVisibility(View.GONE);

        if(getIntent().hasExtra("id")){
            id = getIntent().getStringExtra("id");
        }
        // A missing or empty extra both normalise header_url to "".
        if(getIntent().hasExtra("header_url") && !"".equals(getIntent().getStringExtra("header_url"))){
            header_url = getIntent().getStringExtra("header_url");
        }else{
            header_url = "";
        }

        uid = Constant.readData(context,"uid");

        iv_header = (SimpleDraweeView) findViewById(R.id.iv_header);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_user_type = (TextView) findViewById(R.id.tv_user_type);
        
        btn_attention = (Button) findViewById(R.id.btn_attention);
        btn_consult = (Button) findViewById(R.id.btn_consult);

        // The views used by updateUI are looked up above, before this thread starts, so the
        // handler never finds them null.
        String url = Constant.getSdkUrl() + "/json_daoshi_info.asp?id=" + id;
        Thread thread = new Thread(new GetDataThread(url));
        thread.start();

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewpager = (ViewPager) findViewById(R.id.pager);

        // initContent must run first: initTab builds the tabs from the adapter it sets, and
        // setCurrentPager reads tabFragments.size().
        initContent();
        initTab();

        setCurrentPager(1);
        
        // The blurred backdrop is captured once, here, and handed to the popup.
        Bitmap backgroundDrawer = FastBlurUtility.getBlurBackgroundDrawer(TutorActivity.this);
        popupWin = new BottomPopup_Share(context, backgroundDrawer);
        popupWin.setOnItemClickListener(mItemClickListener);
        
        btn_attention.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(Constant.checkLoginStatus(context)){
                    // The label changes at once, before the server replies to the follow request.
                    Button button  = (Button) v;
                    
                    button.setText("已关注");
                    // The request carries both the stored uid and this tutor's id; its reply is
                    // handled by GuanzhuThread.
                    String url = Constant.getSdkUrl() + "/json_daoshi_guanzhu_list.asp?id="+Constant.readData(context,"uid")+"&daoshiid="+id;
                    Thread thread = new Thread(new GuanzhuThread(url));
                    thread.start();
                }else{
                    Constant.showToast(context,"您还没有登陆~");
                }
            }
        });
        
        btn_consult.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TutorActivity.this, MainActivity.class);
                // MainActivity receives an int extra named "position" with value 2.
                intent.putExtra("position", 2);
                startActivity(intent);
            }
        });
    }

    /**
     * Changes only the id used by later URLs; it does not start a new fetch.
     */
    public void setId(String id){
        this.id = id;
    }

    public String getId(){
        return this.id;
    }



    private void initTab() {
        mTabLayout.setTabTextColors(getResources().getColor(R.color.color_text_gray), getResources().getColor(R.color.color_text_main));
        // setupWithViewPager creates one tab per adapter page, so the adapter set in initContent
        // must already be in place.
        mTabLayout.setupWithViewPager(mViewpager);
    }

    private void initContent() {

        // tabIndicators and tabFragments are filled in the same order, so index 1 is both the
        // right-hand title and Fragment_Tutor_2.
        tabIndicators = new ArrayList<>();
        tabIndicators.add(getResources().getString(R.string.title_tutor_tab_left));
        tabIndicators.add(getResources().getString(R.string.title_tutor_tab_right));

        tabFragments = new ArrayList<>();
        tabFragments.add(new Fragment_Tutor_1());
        tabFragments.add(new Fragment_Tutor_2());

        TabFragmentAdapter tabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager(), tabFragments, tabIndicators);
        mViewpager.setAdapter(tabFragmentAdapter);
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page index 1 shows the toolbar share button; selecting page 0 hides it
                // again.
                if(position == 1){
                    iv_toolbar_btn.setVisibility(View.VISIBLE);
                }else{
                    iv_toolbar_btn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setCurrentPager(int position) {
        // Only 0 and 1 pass this check with two fragments; a value of 2 or more leaves the pager
        // unchanged.
        if (position < tabFragments.size()) {
            mViewpager.setCurrentItem(position);
            mTabLayout.setTabMode(position);
        }
    }

    /**
     * 设置 viewpager 的高度
     */
    public void setViewPagerHeight(int height) {
        // Without existing params, new ones are created at MATCH_PARENT width; otherwise only the
        // height is replaced and the width is kept.
        ViewGroup.LayoutParams layoutParams = mViewpager.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            layoutParams.height = height;
        }
        mViewpager.setLayoutParams(layoutParams);
    }

    /**
     * 设置返回按钮事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; any other item also returns true, so every menu event is
        // consumed here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return true;
    }

    /**
     * 更新显示的数据
     */
    private void updateUI() {
       // String.valueOf yields "null" for a missing key. For example, a reply of "[]" stores
       // nothing but still posts message 0, so this becomes "null" and the name fields read
       // "null".
       final String touxiang = String.valueOf(item.get("touxiang"));
        iv_header.setImageURI(Uri.parse(touxiang));
        tv_username.setText(item.get("xingming") + "");
        tv_user_type.setText(item.get("touxian") + "");
        // Only the string "2" selects the female icon; any other value, including a missing one,
        // shows the male icon.
        if ("2".equals(String.valueOf(item.get("sex")))) {
            iv_sex.setImageResource(R.drawable.icon_female);
        } else {
            iv_sex.setImageResource(R.drawable.icon_male);
        }
        
        
        // The share thumbnail is loaded off the main thread; a share tapped before this finishes
        // goes out without an image.
        new Thread(new Runnable(){
            @Override
            public void run() {
                if (touxiang.equals("null") || "".equals(touxiang)){
                    bitmap_share = Common.getBitmap(touxiang);
                }else{
                    bitmap_share = Common.getBitmap(touxiang);
                }
                
            }
            
        }).start();
        
        
    }

    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareToDialog shareToDialog = new ShareToDialog(context, R.style.dialog, new ShareToDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, int shareType) {
                    // shareTo runs only on confirm, but the dialog is dismissed in every case.
                    if (confirm) {
                        Log.i("TutorActivity","ShareTo====="+shareType);
                        shareTo(shareType);
                    }

                    dialog.dismiss();
                }
            });
            shareToDialog.show();
        }
    };

    private BottomPopup_Share.OnItemClickListener mItemClickListener = new BottomPopup_Share.OnItemClickListener() {
        @Override
        public void setOnItemClick(View view) {
            // The wechat item shares with type 1 and the friend item with type 2; the copy item
            // puts the web page URL for this id on the clipboard.
            switch (view.getId()){
                case R.id.btn_cancel:
                    if (popupWin != null) {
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
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    String _url = Constant.getSdkUrl() + "/web_daoshi_info.asp?id=" + id ;
                    cmb.setText(_url);
                    if (popupWin != null) {
                        popupWin.dismiss();
                    }

                    Constant.showToast(context,"链接复制成功，可以分享给好友了~");
                    break;
            }

        }
    };

    /**
     * The field is initialised on the main thread, so these cases run there. Codes: 0 refreshes
     * the profile, 1 saves points and shows a dialog, 2 opens the tutor list, 3 shows a dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateUI();
                    break;
                case 1:
                    // Writes the stored uid with the zongjifen value, then closes the helper
                    // straight away.
                    DatabaseHelper db = new DatabaseHelper(TutorActivity.this.context);
                    ContentValues values = new ContentValues();
                    values.put("unid", uid);
                    values.put("jifen", zongjifen);
                    db.update(values);
                    db.close();
                    
                    showMyDialog("今日已转发");
                    break;
                case 2:
                    Intent intent = new Intent(TutorActivity.this, TutorsActivity.class);
                    // The position is sent as the string "1" because TutorsActivity reads it with
                    // getStringExtra and Integer.parseInt.
                    intent.putExtra("position", "1");
                    startActivity(intent);
                    break;
                case 3:
                    showMyDialog("此篇已转发过");
                    break;
            }
        }
    };

    /**
     * Any failure is caught and printed, and in that case no message is sent. This covers network
     * errors, bad JSON, or a missing key read with getString. The profile then stays blank.
     */
    private class GetDataThread implements Runnable {
        String url = "";

        public GetDataThread(String url) {
            this.url = url;
        }

        public void run() {
            Message msg = handler.obtainMessage();
            try {
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                int code = conn.getResponseCode();
                InputStream stream = conn.getInputStream();
                String jsonStr = HttpRequestUtil.read2String(stream);
                stream.close();
                conn.disconnect();
                JSONArray siteArr = new JSONArray(jsonStr);
                // Only index 0 is read. opt returns null for an empty array, so nothing is stored,
                // yet message 0 is still posted below.
                for (int j = 0; j < 1; j++) {
                    JSONObject tempObj = (JSONObject) siteArr.opt(j);
                    if (tempObj != null) {
                        // title and content tolerate missing keys through has(), while the other
                        // keys use getString, which throws and skips message 0.
                        title = (tempObj.has("xingming")) ? tempObj.getString("xingming") : "";
                        content = (tempObj.has("touxian")) ? tempObj.getString("touxian") : "";

                        // "unid" and "daoshiid" both receive the same "id" value.
                        item.put("unid", tempObj.getString("id"));
                        item.put("xingming", tempObj.getString("xingming"));
                        item.put("daoshiid", tempObj.getString("id"));
                        item.put("touxian", content);
                        item.put("sex", tempObj.getString("xingbie"));
                        item.put("touxiang", tempObj.getString("touxiang"));
                        item.put("fensi",tempObj.getString("fensi"));
                        item.put("fenxiang",tempObj.getString("fenxiang"));

                    }
                }
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private class GuanzhuThread implements Runnable {
        String url = "";

        public GuanzhuThread(String url) {
            this.url = url;
        }

        public void run() {
            Message msg_guanzhu = handler.obtainMessage();
            try {
                HttpURLConnection conn_guanzhu = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                int code_guanzhu = conn_guanzhu.getResponseCode();
                InputStream stream_guanzhu = conn_guanzhu.getInputStream();
                String jsonStr_guanzhu = HttpRequestUtil.read2String(stream_guanzhu);
                stream_guanzhu.close();
                conn_guanzhu.disconnect();
                JSONArray siteArr_guanzhu = new JSONArray(jsonStr_guanzhu);
                // Only the first element matters. An empty array, a missing id or an empty id
                // posts nothing, so the screen stays put.
                JSONObject jsonObject_guanzhu = (JSONObject) siteArr_guanzhu.opt(0);
                if (null != jsonObject_guanzhu) {
                    String _id = "";
                    if (jsonObject_guanzhu.has("id")) {
                        _id = jsonObject_guanzhu.getString("id");
                    }

                    if (!_id.equals("")) {
                        msg_guanzhu.what = 2;
                        handler.sendMessage(msg_guanzhu);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the first object's "status" onto the handler: "yifa" sends 1 and "error" sends 3, while
     * any other status sends nothing.
     */
    private class PostThread implements Runnable {
        String url = "";

        public PostThread(String url) {
            this.url = url;
        }

        public void run() {
            Message msg = handler.obtainMessage();
        
            try {
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                int code = conn.getResponseCode();
                InputStream stream = conn.getInputStream();
                String jsonStr = HttpRequestUtil.read2String(stream);
                stream.close();
                conn.disconnect();
                String result="";
                JSONArray siteArr = new JSONArray(jsonStr);
                for (int j = 0; j < 1; j++) {
                    JSONObject tempObj = (JSONObject) siteArr.opt(j);
                    if (tempObj != null) {
                        String status = tempObj.has("status") ? tempObj.getString("status") : "";
                        // zongjifen is stored before the message is posted, so handler case 1
                        // reads the value from this reply.
                        zongjifen = (tempObj.has("zongjifen")) ? tempObj.getString("zongjifen") : "";
                        
                        if (status.equals("yifa")) {
                            result = "yifa";
                        } else if (status.equals("error")) {
                            result = "error";
                        }

                       
                    }
                }

                if ("yifa".equals(result)) {
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else if("error".equals(result)){
                    msg.what = 3;
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 转发
     */
    private void shareTo(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared link uses the same web_daoshi_info.asp URL that the copy item puts on the
        // clipboard.
        webpage.webpageUrl = Constant.getSdkUrl() + "/web_daoshi_info.asp?id=" + id;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;

        // The description is whatever Common.str_cut returns for content with a limit of 40.
        msg.description = Common.str_cut(content,40);
        if(bitmap_share != null){
            // The thumbnail is forced to 200 by 200 pixels, so a non-square image is stretched.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap_share, 200, 200, true);
            msg.setThumbImage(thumbBmp);
        }
        

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        String shareType = "";
        // Type 1 selects WXSceneSession and type 2 WXSceneTimeline; any other type leaves scene at
        // its default and shareType empty.
        switch (type) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                shareType = "WechatSession";
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                shareType = "WechatTimeLine";
                break;
        }
        // The id and share type are stored in Constant before the request is sent through
        // Constant.WX_API.
        Constant.Share_id = id;
        Constant.Share_type = "fenxiang";
        Constant.Share_type = shareType;
        Constant.WX_API.sendReq(req);
    }

    /**
     * 构造一个唯一标识
     */
    private String buildTransaction(String type) {
        // Appends the current millisecond count to the type, giving "webpage" followed by digits;
        // a null type yields the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * The hint becomes the text of the negative button, and any button press only closes the
     * dialog.
     */
    private void showMyDialog(String hint){
        ShareToDialog shareToDialog = new ShareToDialog(context, R.style.dialog, new ShareToDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm, int shareType) {
                dialog.dismiss();
            }
        });
        shareToDialog.setNegativeButton(hint);
        shareToDialog.show();
    }

}
