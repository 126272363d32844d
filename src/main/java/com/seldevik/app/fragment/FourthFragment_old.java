/*
 * Hosts the points page: a toolbar, an image banner and a two-tab pager whose pages are
 * Fragment_Change_Shop and Fragment_Change_Record, created as child fragments. initView reads the
 * stored uid and looks that user up in the local database to get the points value for the first
 * tab title. It then builds the pager and tabs and starts GetDataThread. That thread fetches JSON
 * from json_goods_list.asp, keeps only the first entry's picture, id and title strings in
 * bannerMap, and posts what 0 to the handler, which fills the banner on the main thread.
 * setCurrentTab and setTabText let a child page switch tabs and rewrite a title after an exchange.
 */
package com.seldevik.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.seldevik.app.R;
import com.seldevik.app.SearchShareActivity;
import com.seldevik.app.WebViewActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.GlideImageLoader;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.view.MySearchView;
import com.seldevik.app.widget.TabFragmentAdapter;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FourthFragment_old extends BaseFragment {

    TabLayout mTabLayout;
    ViewPager mViewpager;
    List<String> tabIndicators;
    List<Fragment> tabFragments;

    MySearchView mySearchView;
    ImageView iv_searchView_btn;
    Toolbar mToolbar;

    Banner banner;
    /**
     * GetDataThread writes pic_url, pic_id and pic_title strings here on a background thread, and
     * updateBanner reads them on the main thread. A key is absent until a fetch parses an entry,
     * and updateBanner treats an absent key as empty.
     */
    HashMap bannerMap = new HashMap();

    String uid;
    /**
     * Points value put into the first tab title. It stays "0" when there is no local user, no
     * jifen field, an empty value or JSON that cannot be parsed.
     */
    String jifen = "0";

    @Override
    protected void initView() {
        mToolbar = (Toolbar) myView.findViewById(R.id.toolbar);
        mToolbar.setLogo(null);

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            //这样位置方式调整title
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setTitle("");
        }

        uid = Constant.readData(myContext, "uid");//取用户的uid

        //取用户存在客户端中的数据信息
        DatabaseHelper dh = new DatabaseHelper(myContext);
        User user = dh.findByUnid(uid);
        dh.close();
        // findByUnid may return null; jo then stays null and jifen keeps "0".
        JSONObject jo = null;
        try {
            if (user != null) {
                // User.toString must yield JSON object text, otherwise the JSONException is caught
                // below and jifen keeps its previous value.
                jo = new JSONObject(user.toString());
            }
            if (jo != null) {
                // Example: {"jifen":"120"} gives "120", while a missing key or "" gives "0".
                jifen = jo.has("jifen") && !"".equals(jo.getString("jifen")) ? jo.getString("jifen") : "0";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        banner = (Banner) myView.findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());

        mTabLayout = (TabLayout) myView.findViewById(R.id.tabs);
        mViewpager = (ViewPager) myView.findViewById(R.id.pager);

        // initContent must run after jifen is read, because it bakes jifen into the first tab
        // title. It must also run before initTab, because setupWithViewPager builds the tabs from
        // the adapter already set on the pager.
        initContent();
        initTab();

        //装载banner数据方法
        String bannerURL = Constant.getSdkUrl() + "/json_goods_list.asp";
        // The fetch runs off the main thread, and its result reaches the views only through
        // handler.
        new Thread(new GetDataThread(bannerURL)).start();//向后台取数据
    }

    @Override
    protected void getDataFromServer() {
    }

    /**
     * Indexes at or beyond the page count are ignored. Fragment_Change_Shop calls this with 1 to
     * show the record page after an exchange.
     */
    public void setCurrentTab(int index) {
        if (index >= tabFragments.size()) {
            return;
        }
        mViewpager.setCurrentItem(index);
    }


    private void initTab() {
        // The first color is for unselected tabs and the second for the selected one.
        mTabLayout.setTabTextColors(getResources().getColor(R.color.color_text_gray), getResources().getColor(R.color.color_text_main));
        mTabLayout.setupWithViewPager(mViewpager);
    }

    private void initContent() {
        //准备标签标题
        tabIndicators = new ArrayList<>();
        // With jifen "120" the first title reads 我的积分120. Fragment_Change_Shop later replaces it
        // through setTabText with the balance after an exchange.
        tabIndicators.add("我的积分" + jifen);
        tabIndicators.add("积分兑换");

        //准备碎片标签
        tabFragments = new ArrayList<>();
        tabFragments.add(new Fragment_Change_Shop());
        tabFragments.add(new Fragment_Change_Record());

        // The pages are attached through the child fragment manager, so each page's
        // getParentFragment returns this fragment. Fragment_Change_Shop relies on that when it
        // casts its parent.
        TabFragmentAdapter adapter = new TabFragmentAdapter(getChildFragmentManager(),tabFragments,tabIndicators);

        mViewpager.setAdapter(adapter);
    }

    public void setTabText(int index, String text) {
        // Indexes at or beyond the tab count are ignored.
        if (mTabLayout.getTabCount() <= index) {
            return;
        }
        mTabLayout.getTabAt(index).setText(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fourth_old;
    }

    /**
     * The handler is created with the fragment on the main thread. Banner views are therefore
     * touched only from handleMessage, never from GetDataThread, and only while the fragment is
     * still added.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // GetDataThread sends only what 0. The isAdded check guards updateBanner, which
                // calls getResources and needs an attached fragment.
                case 0:
                    if (isAdded()) {
                        updateBanner();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Splits the three separator-joined strings into parallel lists, feeds the URLs to the banner,
     * and sets a click listener that maps a position to its id and title. When pic_url is missing
     * or empty, nothing is changed.
     */
    private void updateBanner() {
        //将取到的banner配置数据显示到版面上
        String imgURLs = bannerMap.containsKey("pic_url") ? bannerMap.get("pic_url").toString() : "";
        String imgIDs = bannerMap.containsKey("pic_id") ? bannerMap.get("pic_id").toString() : "";
        String imgTitles = bannerMap.containsKey("pic_title") ? bannerMap.get("pic_title").toString() : "";
        if (!"".equals(imgURLs)) {
            String[] str_array = imgURLs.split(getResources().getString(R.string.str_separator));//装载图片url的数组
            List list = new ArrayList();

            // Splitting an empty id string yields one empty element, so the ids then come out as
            // "" from the loop below.
            String[] str_array_id = imgIDs.split(getResources().getString(R.string.str_separator));//装载图片照片id的数组
            final List list_banner_id = new ArrayList();

            String[] str_array_title = imgTitles.split(getResources().getString(R.string.str_separator));//装载图片标题的数组
            final List list_banner_title = new ArrayList();

            // The URL count drives the loop. An id or title missing at that place is taken as "",
            // so the id and title lists are as long as the image list.
            for (int i = 0; i < str_array.length; i++) {
                list.add(str_array[i]);
                list_banner_id.add(str_array_id.length > i ? str_array_id[i] : "");
                list_banner_title.add(str_array_title.length > i ? str_array_title[i] : "");
            }

            //设置图片集合
            banner.setImages(list);
            //banner设置方法全部调用完毕时最后调用
            banner.start();

            //设置banner监听器
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // The position indexes the lists built above, which hold one entry per image.
                    String bannerID = (String) list_banner_id.get(position);//取得轮播的新闻id
                    // The id is appended as is, so an empty id gives a URL ending in unid=.
                    String url = Constant.getSdkUrl() + "/json_news_info.asp?unid=" + bannerID;

                    String bannerTitle = (String) list_banner_title.get(position);//取得轮播的新闻标题

                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", bannerTitle);
                    bundle.putString("url", url);
                    // WebViewActivity gets title and url inside a nested Bundle under the key
                    // "bundle", not as top-level extras.
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });
        }
    }

    private void gotoSearchAcitivity(String keyWord) {
        Intent intent = new Intent(myContext, SearchShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("item", myContext.getResources().getString(R.string.title_share));
        bundle.putString("keyword", keyWord);

        intent.putExtras(bundle);
        myContext.startActivity(intent);
    }

    /**
     * Background loader for the banner. It reaches the views only by sending what 0 through
     * handler.
     */
    private class GetDataThread implements Runnable {

        String url = "";

        public GetDataThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // The message is taken from handler up front but is sent only after parsing succeeds.
            Message msg = handler.obtainMessage();

            try {
                //打开连接，取得网络连接对象
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                //获取服务器响应码
                conn.getResponseCode();
                //取数据
                InputStream inputStream = conn.getInputStream();
                String jsonData = HttpRequestUtil.read2String(inputStream);

                inputStream.close();

                conn.disconnect();

                JSONArray arr = new JSONArray(jsonData);
                // Only index 0 is read. An empty array makes opt(0) return null, so bannerMap is
                // left as it was and what 0 is still sent.
                for (int i = 0; i < 1; i++) {//仅取序号为0的配置
                    // An element that is not a JSON object throws ClassCastException, which the
                    // catch below takes.
                    JSONObject obj = (JSONObject) arr.opt(i);
                    if (obj != null) {
                        String pic_url = "";
                        if (obj.has("daohangpic")) {//判断有无该字段
                            pic_url = obj.getString("daohangpic");
                        }
                        // Each key is written even when its field is absent, as "", so
                        // updateBanner sees all three keys after any parsed entry.
                        bannerMap.put("pic_url", pic_url);

                        String pic_id = "";
                        if (obj.has("daohangid")) {//判断有无该字段
                            pic_id = obj.getString("daohangid");
                        }
                        bannerMap.put("pic_id", pic_id);

                        String pic_title = "";
                        if (obj.has("daohangtitle")) {//判断有无该字段
                            pic_title = obj.getString("daohangtitle");
                        }
                        bannerMap.put("pic_title", pic_title);
                    }
                }

                msg.what = 0;
                handler.sendMessage(msg);
            } catch (Exception e) {
                // On any failure no message is posted and the banner is not touched.
                e.printStackTrace();
            }
        }
    }


}
