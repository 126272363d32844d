/*
 * Shows a product grid under a header banner. onCreate sets up a two-column RecyclerView and the
 * Banner, then starts GetDataThread on a new thread for the goods list url. The worker parses a
 * JSON array, taking banner data from the first element and one row map per element into listData,
 * then sends what == 0. handler, on the main thread, calls updateBanner and updateListView, whose
 * click listeners open WebViewActivity with a title and url in a Bundle extra named "bundle".
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.util.GlideImageLoader;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.widget.Change_Shop_Adapter;
import com.seldevik.app.widget.DividerGridItemDecoration;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodActivity_old extends BaseActivity {
    /**
     * listData is filled by the worker thread and handed to an adapter only after the what == 0
     * message, so the main thread reads it once the worker has finished adding.
     */
    Context context;    RecyclerView recyclerView;  Change_Shop_Adapter adapter;   List<HashMap<String,Object>> listData;
    Toolbar mToolbar;   TextView tv_toobar_title;
    /**
     * bannerMap holds the three separator-joined banner strings from the first JSON element; p_id
     * keeps the unid of the last clicked grid item.
     */
    Banner banner;  HashMap bannerMap = new HashMap();  String p_id;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_old);

        context = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        tv_toobar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toobar_title.setText("产品展示");

        banner = (Banner) findViewById(R.id.banner);
        banner.setImageLoader(new GlideImageLoader());

        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        listData = new ArrayList<>();

        //2列网格布局
        recyclerView.setLayoutManager(new GridLayoutManager(context,2));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context));

        String url = Constant.getSdkUrl()+ "/json_goods_list.asp";
        new Thread(new GetDataThread(url)).start();
    }

    private class GetDataThread implements Runnable{
        String url = "";
        public GetDataThread( String url ){ this.url = url; }
        public void run() {
            Message msg = handler.obtainMessage();
            HashMap map = new HashMap();
            try{
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url,null,null);
                int status = conn.getResponseCode(); InputStream is = conn.getInputStream(); String response = HttpRequestUtil.read2String(is);
                is.close(); conn.disconnect();

                JSONArray jaData = new JSONArray(response); JSONObject oj;
                for(int i=0;i<jaData.length();i++){
                    oj = (JSONObject) jaData.opt(i);
                    if ( oj != null ) {
                        //获取Banner图片
                        if ( i == 0 ){
                            bannerMap.put("pic_url", oj.has("daohangpic")?oj.getString("daohangpic"):"");
                            bannerMap.put("pic_id",oj.has("daohangid")?oj.getString("daohangid"):"");
                            bannerMap.put("pic_title",oj.has("daohangtitle")?oj.getString("daohangtitle"):"");
                        }
                        // Each element gets a fresh map; reusing one would make every row of
                        // listData the same object, showing the last product everywhere.
                        map = new HashMap();
                        // The has() checks turn an absent field into "", so a missing field never
                        // throws here, unlike a bare getString.
                        map.put("unid",oj.has("unid")?oj.getString("unid"):"");
                        map.put("zongjifen",oj.has("zongjifen")?oj.getString("zongjifen"):"");
                        map.put("mingcheng",oj.has("mingcheng")?oj.getString("mingcheng"):"");
                        map.put("jiage",oj.has("jiage")?oj.getString("jiage"):"");
                        map.put("DefaultPic",oj.has("DefaultPic")?oj.getString("DefaultPic"):"");
                        listData.add(map);
                    }
                }
                msg.what = 0; handler.sendMessage(msg);
            }catch(Exception e){
                // No message is sent on failure, so handler never runs and the banner and grid
                // stay empty; rows added before the exception stay in listData.
                e.printStackTrace();
            }
        }
    }

    private void updateBanner(){
        String picUrl = bannerMap.containsKey("pic_url")?bannerMap.get("pic_url").toString():"";
        String picId = bannerMap.containsKey("pic_id")?bannerMap.get("pic_id").toString():"";
        String picTitle = bannerMap.containsKey("pic_title")?bannerMap.get("pic_title").toString():"";
        // An empty or absent pic_url leaves the banner without images or a click listener.
        if ( !"".equals(picUrl) ){
            // split treats the separator resource as a regular expression. All three strings are
            // split the same way so that position i pairs an image with its id and title; for
            // example, a pic_url of two parts with a pic_id of "7" gives ids ["7", ""].
            String[] picArray = picUrl.split(getResources().getString(R.string.str_separator));
            List<String> imgList = new ArrayList<>();
            String[] idArray = picId.split(getResources().getString(R.string.str_separator));
            final List<String> idList = new ArrayList<>();
            String[] titleArray = picTitle.split(getResources().getString(R.string.str_separator));
            final List<String> titleList = new ArrayList<>();
            for(int i=0;i<picArray.length;i++){
                imgList.add(picArray[i]);
                // An id or title missing at that place is taken as "", so idList and titleList are
                // as long as imgList.
                idList.add( idArray.length > i ? idArray[i] : "" );
                titleList.add( titleArray.length > i ? titleArray[i] : "" );
            }
            banner.setImages(imgList);
            banner.start();
            banner.setOnBannerListener(new OnBannerListener() {
                // position indexes the lists built above. The id goes into a news-info url, and
                // the title goes into the Bundle that WebViewActivity reads.
                @Override public void OnBannerClick(int position){
                    String unid = idList.get(position);
                    String url = Constant.getSdkUrl() + "/json_news_info.asp?unid=" + unid;
                    String title = titleList.get(position);
                    Intent intent = new Intent(context, WebViewActivity.class);
                    Bundle bundle = new Bundle(); bundle.putString("title", title); bundle.putString("url",url); intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });
        }
    }

    private void updateListView(){
        // A new adapter is built over listData on each call; only handler's what == 0 message
        // calls this method.
        adapter = new Change_Shop_Adapter(listData,context);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is switched on only on API 23 (M) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setNestedScrollingEnabled(true);
        }

        adapter.setOnItemClickListener(new Change_Shop_Adapter.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // unid is passed on as the server sent it; an absent one ("") gives a url ending
                // in "?unid=".
                p_id = String.valueOf(listData.get(position).get("unid"));
                String title = String.valueOf(listData.get(position).get("mingcheng"));

                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();bundle.putString("title", title);
                bundle.putString("url", Constant.getSdkUrl() + "/web_goods_info.asp?unid=" + p_id);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish(); //返回按钮
        }

        // Returning true marks every menu item as handled; only home finishes the activity.
        return true;
    }

    private Handler handler = new Handler(){
        @Override public void handleMessage(Message msg) {
            if ( msg.what == 0 ){
                updateBanner();
                updateListView();
            }
        }
    };
}
