/*
 * Drives the home tab: it draws a banner and up to two recommended shares from a home-data map
 * that was saved to a file, then refreshes that map from the server. initView reads the cached map
 * into datas and draws it with updateView before GetDataThread fetches the home JSON, rebuilds
 * datas, writes it back to the file and posts what=0 to handler, which redraws on the main thread.
 * Clicks on shortcut icons, picture tables and banner images open other activities. Health records
 * are synced in both directions through worker threads. Only the upload path reports its outcome
 * back through handler.
 */
package com.seldevik.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.seldevik.app.AIMainActivity;
import com.seldevik.app.BlurredActivity;
import com.seldevik.app.MainActivity;
import com.seldevik.app.R;
import com.seldevik.app.ScoreActivity;
import com.seldevik.app.SearchShareActivity;
import com.seldevik.app.ShareDetailActivity;
import com.seldevik.app.SignActivity;
import com.seldevik.app.TutorsActivity;
import com.seldevik.app.VideoActivity;
import com.seldevik.app.WebViewActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.GlideImageLoader;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.util.ObjectSave;
import com.seldevik.app.view.MySearchView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.codeboy.android.aligntextview.AlignTextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the three shortcut icons, their labels and both picture
 * tables, dispatching on the view id in onClick.
 */
public class FirstFragment extends BaseFragment implements View.OnClickListener{
    ScrollView scrollView;
    Toolbar mToolbar;
    MySearchView mySearchView;
    TextView tv_unid;
    ImageView iv_header_tuijian,iv_dianzan,iv_recommend;
    TextView tv_hits_tuijian,tv_dianzan,tv_xingming,tv_dianming;
    AlignTextView tv_content;
    TextView tv_unid2;
    ImageView iv_header_tuijian2,iv_dianzan2,iv_recommend2;
    TextView tv_hits_tuijian2,tv_dianzan2,tv_xingming2,tv_dianming2;
    AlignTextView tv_content2;
    View vItem1,vItem2;
    TableLayout tb_layout;
    TableLayout tb_layout2;
    Banner banner;//首页banner图
    ImageView iv_btn_1,
            iv_btn_2,
            iv_btn_3;
    TextView tv_btn_1,
            tv_btn_2,
            tv_btn_3;
    ImageView iv_searchView_btn;

    /**
     * Holds the "pic_url", "pic_id" and "pic_title" strings for the banner. After updateView runs
     * on loaded data, this field and datas' "banner" entry are the same map object.
     */
    private HashMap banner_hashmap=new HashMap();//存放首页banner图
    private HashMap tuijian_hashmap1=new HashMap();//首页推荐分享1
    private HashMap tuijian_hashmap2=new HashMap();//首页推荐分享2
    private  HashMap daoshi_hashmap=new HashMap();//首页每日导师

    /**
     * Maps "banner" to the banner map and "tuijian0", "tuijian1" and so on to one share map per
     * element of the home JSON array. This whole map is what ObjectSave writes and reads back
     * under fileName.
     */
    private HashMap<String,HashMap> datas=new HashMap<String,HashMap>();
    private String key_banner="banner";
    /**
     * The element index is appended to this key, so the first share is stored as "tuijian0".
     */
    private String key_tuijian="tuijian";
    private String key_daoshi="daoshi";
    private String fileName="home_data";

    /**
     * Holds one flag per health item, in the order of Constant.Healths. onActivityResult sets it
     * before PostThread starts. Handler case 1 reads it, so it must be set before a what=1 message
     * arrives.
     */
    private boolean[] health_recored;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_first;
    }

    /**
     * Left empty: the network load for this tab is started at the end of initView instead.
     */
    @Override
    protected void getDataFromServer() {

    }

    @Override
    protected void initView() {
        scrollView=(ScrollView)myView.findViewById(R.id.myScrollView);
        mToolbar=(Toolbar)myView.findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        iv_searchView_btn=(ImageView)mToolbar.findViewById(R.id.iv_searchView_btn);
        mySearchView =(MySearchView)mToolbar.findViewById(R.id.searchView);
        // The search button is shown only while the search field has focus, so a search can start
        // only from a focused field.
        mySearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    iv_searchView_btn.setVisibility(View.VISIBLE);
                }else {
                    iv_searchView_btn.setVisibility(View.GONE);
                }
            }
        });

        iv_searchView_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appending "" turns the field's text into a String. An empty keyword does
                // nothing.
                String keyword=mySearchView.getText()+"";
                if (!"".equals(keyword)) {
                    gotoSearchAcitivity(keyword);
                }
            }
        });

        // If the file yields null, datas keeps its empty map. If reading throws, the exception is
        // only printed. In both cases updateView below draws nothing until the server data
        // arrives.
        try {
            String Dir_Path = Constant.getDir_Path(myContext);
            datas = ObjectSave.read(Dir_Path, fileName) != null ? (HashMap) ObjectSave.read(Dir_Path, fileName) : datas;
        } catch (Exception e) {
            e.printStackTrace();
        }


        banner = (Banner) myView.findViewById(R.id.banner);
        banner.setImageLoader(new GlideImageLoader());

        iv_btn_1=(ImageView)myView.findViewById(R.id.iv_btn_1);
        iv_btn_2=(ImageView)myView.findViewById(R.id.iv_btn_2);
        iv_btn_3=(ImageView)myView.findViewById(R.id.iv_btn_3);
        tv_btn_1=(TextView)myView.findViewById(R.id.tv_btn_1);
        tv_btn_2=(TextView)myView.findViewById(R.id.tv_btn_2);
        tv_btn_3=(TextView)myView.findViewById(R.id.tv_btn_3);
        // The icon and the label of each shortcut are wired to the same listener and share one
        // case in onClick.
        iv_btn_1.setOnClickListener(this);
        iv_btn_2.setOnClickListener(this);
        iv_btn_3.setOnClickListener(this);
        tv_btn_1.setOnClickListener(this);
        tv_btn_2.setOnClickListener(this);
        tv_btn_3.setOnClickListener(this);
        vItem1=(View)myView.findViewById(R.id.vItem_1);
        vItem2=(View)myView.findViewById(R.id.vItem_2);
        tb_layout=(TableLayout)myView.findViewById(R.id.tb_layout_pics);
        // Tapping either picture table opens the detail page of the share whose pictures it shows.
        tb_layout.setOnClickListener(this);
        tb_layout2=(TableLayout)myView.findViewById(R.id.tb_layout_pics2);
        tb_layout2.setOnClickListener(this);


        // Drawing the cached data first gives the screen content before the network round trip
        // finishes.
        updateView();

        // The fetch runs off the main thread. Its result reaches the screen only through handler
        // what=0.
        new Thread(new GetDataThread()).start();

    }

    /**
     * Skipped when no uid is stored. The uid is sent as the id query parameter of the record list
     * request.
     */
    private void updateHealthRecord(){
        String uid=Constant.readData(myContext,"uid");
        if (!"".equals(uid)) {
            String url = Constant.getSdkUrl() + "/json_user_jilu_list.asp?id=" + uid;
            new Thread(new GetHealthRecordThread(url)).start();
        }
    }

    /**
     * Redraws the banner and both share blocks from datas. It reads resources and the activity, so
     * it must run on the main thread while the fragment is attached.
     */
    private void updateView() {
        Log.i("FirstFragment","========"+datas);
        // With no data, the banner and tables are left as they were.
        if (!datas.isEmpty()){

            // Banner URLs are split on the separator string resource, but ids and titles are split
            // on "#". For example, pic_url "u1<sep>u2<sep>u3" with pic_id "a#b" gives ids a, b and
            // "".
            banner_hashmap=datas.containsKey(key_banner)?datas.get(key_banner):banner_hashmap;
            String pic_url=banner_hashmap.get("pic_url").toString();
            String[] banner_url_array = pic_url.split(getResources().getString(R.string.str_separator));
            List<String> list=new ArrayList<String>();
            String[] banner_id_array=banner_hashmap.get("pic_id").toString().split("#");
            final List<String> list_banner_id=new ArrayList<>();
            String banner_title ="";
            if (banner_hashmap.containsKey("pic_title")){
                banner_title = banner_hashmap.get("pic_title").toString();
            }else {
                banner_title = "# # #";
            }
            // The first character of the title string is dropped before splitting. For example,
            // "#T1#T2" becomes "T1#T2", giving T1 and T2. The "# # #" default becomes " # #", and
            // since split drops trailing empty strings, it gives two one-space titles. An empty
            // title gives the single title "".
            String list_banner_title_temp= "";
            if (!"".equals(banner_title)){
                list_banner_title_temp= banner_title.substring(1);
            }
            String[] banner_title_array=list_banner_title_temp.split("#");
            final List<String> list_banner_title=new ArrayList<>();
            // One image per URL. An id or title missing at that place is taken as "", so the id
            // and title lists are as long as the URL list.
            for (int i=0;i<banner_url_array.length;i++){
                list.add(banner_url_array[i]);
                list_banner_id.add(banner_id_array.length>i?banner_id_array[i]:"");
                list_banner_title.add(banner_title_array.length>i?banner_title_array[i]:"");
            }


            banner.setImages(list);
            // The click position indexes the id and title lists, which are as long as the URL
            // list. The info URL is built from the id at that position, and both strings go to
            // WebViewActivity inside a "bundle" extra.
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    String unid=list_banner_id.get(position);
                    String url= Constant.getInfoUrl()+"?unid="+unid;
                    String title=list_banner_title.get(position);

                    Intent intent=new Intent(getActivity(), WebViewActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("title",title);
                    bundle.putString("url",url);
                    intent.putExtra("bundle",bundle);
                    startActivity(intent);
                }
            });

            //banner设置方法全部调用完毕时最后调用
            banner.start();

            // The field is reset to null first, so a missing "tuijian0" leaves null instead of a
            // map from an earlier draw.
            tuijian_hashmap1=null;
            tuijian_hashmap1=datas.containsKey(key_tuijian+0)?datas.get(key_tuijian+0):tuijian_hashmap1;
            if (tuijian_hashmap1!=null) {
                // The table is laid out to the full screen width, index 0 of the returned pair.
                int TableWidth = Common.getScreenWidthHeight(getActivity())[0];
                ArrayList<String> uris = (ArrayList<String>) tuijian_hashmap1.get("pic_uris");
                // The table is built only when there are picture URIs and the network is
                // available. Offline, cached URIs are not drawn.
                if (!uris.isEmpty() && Common.isNetworkAvaliable(myContext)) {
                    Common.Create_TableLayout_Share(myContext, tb_layout, uris, TableWidth);
                }
            }

            tuijian_hashmap2=null;
            tuijian_hashmap2=datas.containsKey(key_tuijian+1)?datas.get(key_tuijian+1):tuijian_hashmap2;
            Log.i("FirstFragment",datas.containsKey("tuijian1")+"====tuijian1===="+tuijian_hashmap2);
            // The second share block is shown only when datas holds "tuijian1". Otherwise it is
            // hidden.
            if (tuijian_hashmap2!=null){

                vItem2.setVisibility(View.VISIBLE);
                int TableWidth = Common.getScreenWidthHeight(getActivity())[0];
                ArrayList<String> uris2 = (ArrayList<String>) tuijian_hashmap2.get("pic_uris");
                if (Common.isNetworkAvaliable(myContext)){
                    Common.Create_TableLayout_Share(myContext,tb_layout2,uris2,TableWidth);
                }
            }else {
                vItem2.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.btn_show_all:
                startActivity(new Intent(getActivity(),TutorsActivity.class));
                break;
            case R.id.iv_btn_1:
            case R.id.tv_btn_1:
                startActivity(new Intent(getActivity(), AIMainActivity.class));
                break;
            case R.id.iv_btn_2:
            case R.id.tv_btn_2:
                video();
                break;
            case R.id.iv_btn_3:
            case R.id.tv_btn_3:
                //测测健康
                score();
                break;
            // Each missing key becomes "". The detail URL is the info URL plus the share's unid.
            // cover_url is the first picture URI, or "" when the list is null or empty.
            case R.id.tb_layout_pics:
                Intent share_detail_intent=new Intent(getActivity(), ShareDetailActivity.class);
                Bundle bundle=new Bundle();
                String unid = tuijian_hashmap1.containsKey("fenxiang_unid")? ""+tuijian_hashmap1.get("fenxiang_unid"):"";
                String title = tuijian_hashmap1.containsKey("fenxiang_title")? ""+tuijian_hashmap1.get("fenxiang_title"):"";
                String jianjie = tuijian_hashmap1.containsKey("fenxiang_jianjie")? ""+tuijian_hashmap1.get("fenxiang_jianjie"):"";
                bundle.putString("title",title);
                bundle.putString("unid",unid);
                bundle.putString("url",Constant.getInfoUrl()+"?unid="+unid);
                bundle.putString("content",jianjie);
                List<String> content_list= tuijian_hashmap1.containsKey("pic_uris")?(ArrayList<String>)tuijian_hashmap1.get("pic_uris"):new ArrayList<String>();
                bundle.putString("cover_url",content_list!=null?content_list.size()>0?content_list.get(0):"":"");
                share_detail_intent.putExtra("bundle",bundle);
                startActivity(share_detail_intent);
                break;
            // Builds the same bundle as the case above, but from the second share's map.
            case R.id.tb_layout_pics2:
                Intent share_detail_intent2=new Intent(getActivity(), ShareDetailActivity.class);
                Bundle bundle2=new Bundle();
                String unid2 = tuijian_hashmap2.containsKey("fenxiang_unid")? ""+tuijian_hashmap2.get("fenxiang_unid"):"";
                String title2 = tuijian_hashmap2.containsKey("fenxiang_title")? ""+tuijian_hashmap2.get("fenxiang_title"):"";
                String jianjie2 = tuijian_hashmap2.containsKey("fenxiang_jianjie")? ""+tuijian_hashmap2.get("fenxiang_jianjie"):"";
                bundle2.putString("title",title2);
                bundle2.putString("unid",unid2);
                bundle2.putString("url",Constant.getInfoUrl()+"?unid="+unid2);
                bundle2.putString("content",jianjie2);
                List<String> content_list2= tuijian_hashmap2.containsKey("pic_uris")?(ArrayList<String>)tuijian_hashmap2.get("pic_uris"):new ArrayList<String>();
                bundle2.putString("cover_url",content_list2!=null?content_list2.size()>0?content_list2.get(0):"":"");

                share_detail_intent2.putExtra("bundle",bundle2);
                startActivity(share_detail_intent2);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the other launches here, the keyword and the item label (the title_share string) are
     * put as flat extras, not inside a nested "bundle". CLEAR_TOP reuses an existing search
     * activity in the task.
     */
    private void gotoSearchAcitivity(String keyword){
        Intent intent = new Intent(myContext, SearchShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle=new Bundle();
        bundle.putString("item",myContext.getResources().getString(R.string.title_share));
        bundle.putString("keyword",keyword);
        intent.putExtras(bundle);
        myContext.startActivity(intent);
    }

    /**
     * A logged-in user goes straight to SignActivity. Otherwise the current screen is blurred
     * first, then BlurredActivity shows the login notice. It is started with request code 111,
     * whose result triggers a health record sync in onActivityResult.
     */
    private void signed_everyday(){
        if (Constant.checkLoginStatus(myContext)){
            Intent intent=new Intent(getActivity(),SignActivity.class);
            startActivity(intent);
        }else {
            BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                @Override
                public void onBlurComplete() {
                    Intent intent;
                    intent = new Intent(getActivity(), BlurredActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);//跳转后当前页面无过渡
                    intent.putExtra("key",1);
                    intent.putExtra("content","需要先登陆才能签到哦~");
                    startActivityForResult(intent, 111);
                }
            });
        }
    }

    private void video(){
        Intent intent=new Intent(myContext,VideoActivity.class);
        myContext.startActivity(intent);
    }
    /**
     * Request code 1 pairs with onActivityResult. A result code of 1 from ScoreActivity switches
     * MainActivity to the tab at index 1.
     */
    private void score(){

        startActivityForResult(new Intent(myContext,ScoreActivity.class),1);
    }
    private void share(){
        ((MainActivity)getActivity()).switchFragment(1);
    }

    /**
     * The three request codes are checked in separate if statements. Code 111 syncs records
     * whatever its result code is. Code 222 uploads only with result code 1 and non-null data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==1 && resultCode ==1){
            //发现健康档案完成，自动跳回到发现页面
            ((MainActivity)getActivity()).switchFragment(1);
        }

        if (requestCode==111){
            //同步档案
            updateHealthRecord();
        }
        //更新后更新档案
        if (requestCode==222 && resultCode==1 && data!=null){
            String uid=Constant.readData(myContext,"uid");
            String health="";
            // This empty default means a reply without a "record" array uploads an empty record
            // string.
            boolean[] sign_recored= {};
            Bundle bundle=null;
            if (data.hasExtra("bundle")){
                bundle=data.getBundleExtra("bundle");
            }
            if (bundle!=null){
                sign_recored= bundle.containsKey("record")?bundle.getBooleanArray("record"):sign_recored;
                // Flag i stands for record id i+1. For example, {true, false, true} builds "1#3#",
                // which URL-encodes to "1%233%23".
                health_recored=sign_recored;
                for (int i=0;i<health_recored.length;i++){
                    if(health_recored[i])
                    health=health+(i+1)+"#";
                }
                try {
                    String encode=URLEncoder.encode(health,"utf-8");
                    String url = Constant.getSdkUrl()+"/json_user_jilu_add.asp?id="+Constant.readData(myContext,"uid")
                            +"&jilu="+encode;
                    new Thread(new PostThread(url)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
    //更新健康档案
    private class PostThread implements Runnable{
        Message message=handler.obtainMessage();
        String url;

        public PostThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                final HttpURLConnection urlConnection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url,null, null);

                int responseCode = urlConnection.getResponseCode();
                // HttpURLConnection throws an IOException here for error response codes, which
                // lands in the catch block and reports -2.
                InputStream inputStream=urlConnection.getInputStream();
                String data= HttpRequestUtil.read2String(inputStream);
                inputStream.close();
                urlConnection.disconnect();

                JSONArray array=new JSONArray(data);
                // Only the first element of the reply array is read. opt returns null for an empty
                // array.
                JSONObject jsonObject = (JSONObject) array.opt(0);
                if (jsonObject!=null){
                    String status = jsonObject.has("status") ? jsonObject.getString("status") : "";
                    if (status.equals("ok")){
                        message.what=1;
                        handler.sendMessage(message);
                    }else if (status.equals("error")){
                        message.what=-2;
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                message.what=-2;
                handler.sendMessage(message);
                e.printStackTrace();
            }

        }
    }
    //同步健康记录
    private class GetHealthRecordThread implements Runnable{
        String url;

        public GetHealthRecordThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {

                final HttpURLConnection urlConnection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                int responseCode = urlConnection.getResponseCode();
                InputStream inputStream=urlConnection.getInputStream();
                String data= HttpRequestUtil.read2String(inputStream);
                inputStream.close();
                urlConnection.disconnect();

                JSONArray array=new JSONArray(data);
                JSONObject jsonObject = (JSONObject) array.opt(0);
                if(jsonObject!=null){
                    String health_jilu = jsonObject.has("jilu")?jsonObject.getString("jilu"):"";
                    String uid=Constant.readData(myContext,"uid");
                    String time=Constant.getDateString();
                    // First every record key (uid + "-" + item name) is cleared. Then each id from
                    // the server is matched against Constant.Health_Num, and the key at the
                    // matching index is stamped with today's date. For example, if Health_Num[1]
                    // equals 2, id "2" stamps Healths[1]. Ids that match no entry are ignored.
                    if (!"".equals(health_jilu)){
                        for (int i=0;i<Constant.Health_Num.length;i++){
                            Constant.writeData(myContext,uid+"-"+Constant.Healths[i],"");
                        }
                        String[] array_Health_record = Common.String2Array(health_jilu, getResources().getString(R.string.str_separator));
                        for (int n=0;n<array_Health_record.length;n++){
                            String id = array_Health_record[n];
                            for (int m = 0; m< Constant.Health_Num.length; m++){
                                if (id.equals(String.valueOf(Constant.Health_Num[m]))){
                                    Constant.writeData(myContext,uid+"-"+Constant.Healths[m],time);
                                    // Only the first matching index is stamped for each id.
                                    break;
                                }
                            }
                        }
                    }else{
                        // An empty record string from the server clears every local record for
                        // this uid.
                        for (int m = 0; m< Constant.Healths.length; m++){
                            Constant.writeData(myContext,uid+"-"+Constant.Healths[m],"");
                        }
                    }
                }


            } catch (Exception e) {
                // Any exception is only printed. Keys already cleared or stamped before the
                // failure stay as written.
                e.printStackTrace();
            }

        }
    }
    //获取首页数据
    private class GetDataThread implements Runnable{

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            try {
                String url= Constant.getSdkUrl()+"/json_index.asp";
                HttpURLConnection urlConnection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url,null, null);

                int responseCode = urlConnection.getResponseCode();
                if (responseCode==HttpURLConnection.HTTP_OK){
                    InputStream inputStream=urlConnection.getInputStream();
                    String data= HttpRequestUtil.read2String(inputStream);
                    inputStream.close();
                    urlConnection.disconnect();
                    // Clearing this map also empties the "banner" entry that datas held, because
                    // the two are the same object after updateView.
                    banner_hashmap.clear();
                    daoshi_hashmap.clear();

                    JSONArray array=new JSONArray(data);
                    datas.clear();
                    for (int n=0;n<array.length();n++){
                        JSONObject object = (JSONObject) array.opt(n);
                        if (object!=null){
                            HashMap hashMap = new HashMap();
                            // The banner map is overwritten on every element, so the daohang_*
                            // values of the last element are the ones kept.
                            banner_hashmap.put("pic_url",object.has("daohang_pic")?object.getString("daohang_pic"):"");
                            banner_hashmap.put("pic_id",object.has("daohang_unid")?object.getString("daohang_unid"):"");
                            banner_hashmap.put("pic_title",object.has("daohang_title")?object.getString("daohang_title"):"");
                            datas.put(key_banner,banner_hashmap);
                            hashMap.clear();
                            hashMap.put("fenxiang_unid",object.has("fenxiang_unid")?object.getString("fenxiang_unid"):"");
                            hashMap.put("fenxiang_title",object.has("fenxiang_title")?object.getString("fenxiang_title"):"");
                            hashMap.put("fenxiang_tag",object.has("fenxiang_tag")?object.getString("fenxiang_tag"):"");
                            hashMap.put("fenxiang_hits",object.has("fenxiang_hits")?object.getString("fenxiang_hits"):"");
                            hashMap.put("fenxiang_dianzan",object.has("fenxiang_dianzan")?object.getString("fenxiang_dianzan"):"");
                            hashMap.put("fenxiang_zhuanfa",object.has("fenxiang_zhuanfa")?object.getString("fenxiang_zhuanfa"):"");
                            hashMap.put("fenxiang_xingming",object.has("fenxiang_xingming")?object.getString("fenxiang_xingming"):"");
                            hashMap.put("fenxiang_touxiang",object.has("fenxiang_touxiang")?object.getString("fenxiang_touxiang"):"");
                            hashMap.put("fenxiang_dianming",object.has("fenxiang_dianming")?object.getString("fenxiang_dianming"):"");
                            hashMap.put("fenxiang_jianjie",object.has("fenxiang_jianjie")?object.getString("fenxiang_jianjie"):"");
                            String fenxiang_defaultpic = object.has("fenxiang_defaultpic")?object.getString("fenxiang_defaultpic"):"";
                            List<Uri> uri_list = new ArrayList<Uri>();
                            List<String> uri_String_list = new ArrayList<String>();
                            // The picture string is split on the separator resource, and empty
                            // pieces are skipped. Only the URI strings are stored under
                            // "pic_uris", and updateView and onClick read that list.
                            if (!"".equals(fenxiang_defaultpic)){
                                String[] array_uris = Common.String2Array(fenxiang_defaultpic, getResources().getString(R.string.str_separator));
                                for (int m=0;m<array_uris.length;m++){
                                    String uri_string = array_uris[m];
                                    if (!"".equals(uri_string)){
                                        Uri uri = Uri.parse(uri_string);
                                        if (uri!=null) {
                                            uri_list.add(uri);
                                            uri_String_list.add(uri_string);
                                        }
                                    }
                                }
                            }
                            hashMap.put("pic_uris",uri_String_list);
                            // Each element becomes a share entry keyed by its index, so element 0
                            // is read as the first share and element 1 as the second.
                            datas.put(key_tuijian+n,hashMap);
                        }
                    }
                    String Dir_Path = Constant.getDir_Path(myContext);
                    File file=new File(Dir_Path);
                    // mkdir creates only the last directory in the path. Its result is only
                    // logged, and the write below is attempted either way.
                    Boolean Dir_Path_exists=file.exists();
                    Boolean mk_result=true;
                    if (!Dir_Path_exists){
                        mk_result=file.mkdir();
                    }
                    Log.i("FirstFragment",mk_result+"======="+datas);
                    ObjectSave.write(Constant.getDir_Path(myContext),datas,fileName);
                    // what=0 redraws only if the fragment is still added when the message is
                    // handled.
                    message.what = 0;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                // Failures send no message, so the screen keeps whatever updateView drew from the
                // cache.
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends a GET to the given URL and reads the status of the first reply element. It posts
     * nothing to the handler and changes no state.
     */
    private class MyGetThread implements Runnable{
        String url;

        public MyGetThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                final HttpURLConnection urlConnection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url,null, null);

                int responseCode = urlConnection.getResponseCode();
                InputStream inputStream=urlConnection.getInputStream();
                String data= HttpRequestUtil.read2String(inputStream);
                inputStream.close();
                urlConnection.disconnect();

                JSONArray array=new JSONArray(data);
                JSONObject jsonObject = (JSONObject) array.opt(0);
                if (jsonObject!=null){
                    (jsonObject.has("status") ? jsonObject.getString("status") : "").equals("ok");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The what codes are: 0 (while the fragment is added) and -1 redraw from datas, 1 stamps the
     * checked records, and 2 opens TutorsActivity at position "1". Other codes, including -2, are
     * ignored. Built without a looper argument, it binds to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // updateView calls getResources and getActivity. Fragment.getResources throws
                    // IllegalStateException once the fragment is detached, and the worker thread
                    // may finish after that.
                    if (isAdded()) {
                        updateView();
                    }
                    break;
                case 1:
                    String uid=Constant.readData(myContext,"uid");
                    String time=Constant.getDateString();
                    // Flag i pairs with Constant.Healths[i], and each checked item is stamped with
                    // today's date. This is the same key format and value that
                    // GetHealthRecordThread writes after a sync.
                    for (int i=0;i<health_recored.length;i++){
                        if(health_recored[i])
                            Constant.writeData(myContext,uid+"-"+Constant.Healths[i],time);
                    }
                    Constant.showToast(myContext,"完成！");
                    break;
                case 2:
                    // The position is sent as the string "1", not an int, so the receiving
                    // activity must read it as a string extra.
                    Intent intent=new Intent(getActivity(), TutorsActivity.class);
                    intent.putExtra("position","1");
                    startActivity(intent);
                    break;
                case -1:
                    updateView();
                    break;
                default:
                    break;

            }
        }
    };


}
