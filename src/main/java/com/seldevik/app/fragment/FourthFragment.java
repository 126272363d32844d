/*
 * Fills a home-style page with an image banner, a grid of news pictures and one featured goods
 * card, all from a single JSON request. initView wires the clicks and starts GetDataThread on a
 * new thread. That thread fills two shared maps, banner_map and item, from the reply and then
 * posts message 0 to handler. On the thread that created the fragment, handler runs updateBanner
 * and updateUI, but only while the fragment is still added. onClick reads item for titles and
 * unids to build WebView urls; before data arrives the map is empty, so the unid is "".
 */
package com.seldevik.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.CompanyInfoActivity;
import com.seldevik.app.GoodsActivity;
import com.seldevik.app.R;
import com.seldevik.app.WebViewActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.GlideImageLoader;
import com.seldevik.app.util.HttpRequestUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FourthFragment extends BaseFragment implements View.OnClickListener {


    TextView tv_btn_info, tv_btn_goods;
    Banner banner;

    TableLayout tb_layout;

    SimpleDraweeView iv_cover;

    TextView tv_goods_title, tv_goods_price;

    /**
     * Written by the background thread: each array element overwrites the same keys, so item ends
     * up holding the news and goods fields of the last element processed; "pic_uris" holds a List
     * of strings.
     */
    HashMap item = new HashMap();
    /**
     * Holds the banner's pic_url, pic_id and pic_title strings, taken only from the first array
     * element and joined by the str_separator resource.
     */
    HashMap banner_map = new HashMap();

    @Override

    protected void initView() {
        // The loader must be set before updateBanner calls setImages and start.
        banner = myView.findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());

        tv_btn_info = myView.findViewById(R.id.tv_btn_info);
        tv_btn_goods = myView.findViewById(R.id.tv_btn_goods);
        tv_btn_info.setOnClickListener(this);
        tv_btn_goods.setOnClickListener(this);

        tb_layout = myView.findViewById(R.id.tb_layout_pics);
        tb_layout.setOnClickListener(this);


        iv_cover = myView.findViewById(R.id.iv_cover);
        iv_cover.setOnClickListener(this);

        tv_goods_title = myView.findViewById(R.id.tv_goods_title);
        tv_goods_price = myView.findViewById(R.id.tv_goods_price);

        // The request runs on its own thread so the network call stays off the UI thread; the
        // results come back through handler.
        String url = Constant.getSdkUrl() + "/json_nyt.asp";
        new Thread(new GetDataThread(url)).start();


    }


    @Override
    public void onClick(View v) {
        String title, unid;
        switch (v.getId()) {
            case R.id.tv_btn_info:
                Intent intent = new Intent(myContext, CompanyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_btn_goods:
                Intent intent_goods = new Intent(myContext, GoodsActivity.class);
                startActivity(intent_goods);
                break;
            case R.id.tb_layout_pics:
                // Before the reply arrives, item is empty, so the title is "" and the url ends in
                // "?unid=".
                title = item.containsKey("dongtai_title") ? "" + item.get("dongtai_title") : "";
                unid = item.containsKey("dongtai_unid") ? "" + item.get("dongtai_unid") : "";
                gotoWebView(title, Constant.getInfoUrl() + "?unid=" + unid);
                break;
            case R.id.iv_cover:
                title = item.containsKey("goods_title") ? "" + item.get("goods_title") : "";
                unid = item.containsKey("goods_unid") ? "" + item.get("goods_unid") : "";
                gotoWebView(title, Constant.getGoodsUrl() + "?unid=" + unid);
                break;
        }
    }

    private void gotoWebView(String title, String url) {
        Intent intent = new Intent(myContext, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);

        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    private void updateBanner() {
        String temp_pic_url = "";

        // Only read after handler's message 0, which is sent after the background thread has
        // written these keys.
        temp_pic_url = banner_map.containsKey("pic_url") ? banner_map.get("pic_url").toString() : "";
        String temp_pic_id = banner_map.containsKey("pic_id") ? banner_map.get("pic_id").toString() : "";
        String temp_pic_title = banner_map.containsKey("pic_title") ? banner_map.get("pic_title").toString() : "";

        if (!"".equals(temp_pic_url)) {
            //图片url地址
            String[] list_pic = temp_pic_url.split(getResources().getString(R.string.str_separator));
            List<Object> images = new ArrayList<>();

            String[] list_pic_id = temp_pic_id.split(getResources().getString(R.string.str_separator));
            List<Object> bannerIds = new ArrayList<>();

            String[] list_pic_title = temp_pic_title.split(getResources().getString(R.string.str_separator));
            List<Object> bannerTitles = new ArrayList<>();

            // An id or title that the server left out (or that split dropped at the end) is taken
            // as "", so the three lists line up and a click indexes the id and title lists by
            // banner position.
            for (int i = 0; i < list_pic.length; i++) {
                images.add(list_pic[i]);
                bannerIds.add(list_pic_id.length > i ? list_pic_id[i] : "");
                bannerTitles.add(list_pic_title.length > i ? list_pic_title[i] : "");
            }

            // Images are set before start so the banner begins with the fresh list.
            banner.setImages(images);
            banner.start();

            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // position indexes bannerIds and bannerTitles, which were built in step with
                    // images.
                    String id = (String) bannerIds.get(position);
                    // Banner links use the SDK json_news_info.asp endpoint with the banner's unid,
                    // not getInfoUrl as the news grid does.
                    String url = Constant.getSdkUrl() + "/json_news_info.asp?unid=" + id;
                    String title = (String) bannerTitles.get(position);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("url", url);

                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });
        }
    }

    private class GetDataThread implements Runnable {
        String url = "";

        public GetDataThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // The message is sent only on full success with at least one element. On any failure
            // the error is printed and the screen keeps its layout defaults, as on an empty reply.
            Message msg = handler.obtainMessage();
            try {
                // The response code is only logged; a non-success code makes getInputStream throw,
                // which lands in the catch below.
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(this.url, null, null);
                int code = conn.getResponseCode();
                InputStream is = conn.getInputStream();
                String result = HttpRequestUtil.read2String(is);
                is.close();
                conn.disconnect();
                Log.i("SearchShareActivity", code + "==========================" + result);
                // The body must be a JSON array; anything else throws and no message is sent.
                JSONArray jsonarr = new JSONArray(result);
                for (int i = 0; i < jsonarr.length(); i++) {
                    //获取到每一个node
                    JSONObject jsonobj = (JSONObject) jsonarr.opt(i);
                    if (jsonobj != null) {
                        if (i == 0) {
                            banner_map.put("pic_url", jsonobj.has("daohang_pic") ? jsonobj.getString("daohang_pic") : "");
                            banner_map.put("pic_id", jsonobj.has("daohang_unid") ? jsonobj.getString("daohang_unid") : "");
                            banner_map.put("pic_title", jsonobj.has("daohang_title") ? jsonobj.getString("daohang_title") : "");
                        }
                        // getString throws if "dongtai_unid" or "goods_unid" is missing, which
                        // ends the whole loop, so no message is sent even for elements already
                        // stored.
                        item.put("dongtai_unid", jsonobj.getString("dongtai_unid"));
                        item.put("dongtai_title", jsonobj.has("dongtai_title") ? jsonobj.getString("dongtai_title") : "");
                        item.put("dongtai_jianjie", jsonobj.has("dongtai_jianjie") ? "" + jsonobj.get("dongtai_jianjie") : "");

                        String dongtai_defaultpic = "";
                        if (jsonobj.has("dongtai_defaultpic")) {
                            dongtai_defaultpic = jsonobj.getString("dongtai_defaultpic");
                        }
                        List<Uri> list_uri = new ArrayList<Uri>();
                        List<String> list_uri_str = new ArrayList<String>();
                        if (!"".equals(dongtai_defaultpic)) {
                            // The picture list is split on the separator, and empty entries are
                            // skipped; e.g. "a.jpg|b.jpg" with separator "|" stores two strings.
                            String[] list = Common.String2Array(dongtai_defaultpic, getResources().getString(R.string.str_separator));
                            for (int j = 0; j < list.length; j++) {
                                if (!"".equals(list[j])) {
                                    Uri temp = Uri.parse(list[j]);
                                    if (temp != null) {
                                        list_uri.add(temp);
                                        list_uri_str.add(list[j]);
                                    }
                                }
                            }
                        }

                        item.put("pic_uris", list_uri_str);

                        item.put("goods_unid", jsonobj.getString("goods_unid"));
                        item.put("goods_title", jsonobj.has("goods_mingcheng") ? jsonobj.getString("goods_mingcheng") : "");
                        item.put("goods_price", jsonobj.has("goods_jiage") ? jsonobj.getString("goods_jiage") : "");
                        item.put("goods_pic", jsonobj.has("goods_defaultpic") ? "" + jsonobj.get("goods_defaultpic") : "");

                    }
                }
                msg.what = 0;

                // item is empty only when the array has no non-null elements, so an empty reply
                // leaves the screen as laid out.
                if (!item.isEmpty()) {
                    handler.sendMessage(msg);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the creating thread's looper; the isAdded check
     * keeps getResources and getActivity from running on a detached fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && isAdded()) {
                updateBanner();
                updateUI();
            }
        }
    };

    private void updateUI() {
        int width = Common.getScreenWidthHeight(getActivity())[0];

        // pic_uris is present here because message 0 is only sent after at least one element was
        // fully stored.
        List<String> pic_uris = (ArrayList<String>) item.get("pic_uris");
        if (!pic_uris.isEmpty()) {
            // The picture grid is built only while a network is available; otherwise tb_layout
            // keeps its current content.
            if (Common.isNetworkAvaliable(myContext)) {
                Common.Create_TableLayout_Share(myContext, tb_layout, pic_uris, width);
            }
        }


        GenericDraweeHierarchyBuilder.newInstance(myContext.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                .setRoundingParams(RoundingParams.fromCornersRadius(6f))
                .setFailureImage(myContext.getResources().getDrawable(R.drawable.icon_pic_failure))
                .build();


        String temp_pic = String.valueOf(item.get("goods_pic"));
        // An empty goods_pic becomes a null Uri, which setImageURI uses to clear the image.
        Uri uri_pic = "".equals(temp_pic) ? null : Uri.parse(temp_pic);

        try {
            iv_cover.setImageURI(uri_pic);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // The cover is as wide as the screen and 65% as tall, e.g. width 1080 gives height 702,
        // with 15dp side margins set below.
        RelativeLayout.LayoutParams params_img = new RelativeLayout.LayoutParams(width, (int) (width * 0.65));
        iv_cover.setScaleType(ImageView.ScaleType.FIT_START);
        int margin = Common.dp2Px(myContext, 15);
        params_img.setMargins(margin, 0, margin, 0);
        iv_cover.setLayoutParams(params_img);

        iv_cover.setOnClickListener(this);
        tv_goods_title.setText(String.valueOf(item.get("goods_title")));
        tv_goods_price.setText(String.valueOf(item.get("goods_price")));
    }

    /**
     * Data loading is started in initView instead of here.
     */
    @Override
    protected void getDataFromServer() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fourth;
    }


}
