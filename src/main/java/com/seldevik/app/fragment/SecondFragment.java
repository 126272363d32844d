/*
 * Shows one shared entry and one video teaser fetched from the server, and routes taps to detail,
 * list and rule screens. initView wires the listeners and starts a GetShareThread. That worker
 * downloads a JSON array, writes its fields into the shared item map and posts message 0 to
 * handler, which runs updateUI to draw the picture table, video title and cover. info and video
 * read the same map when tapped, so before the fetch completes they send empty strings. A failed
 * fetch posts -1, which handleMessage ignores, so the views are not filled.
 */
package com.seldevik.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.HealthInfoActivity;
import com.seldevik.app.R;
import com.seldevik.app.ShareDetailActivity;
import com.seldevik.app.VideoActivity;
import com.seldevik.app.VideoPlayActivity;
import com.seldevik.app.WebViewActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.widget.CustomTitleBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondFragment extends BaseFragment implements View.OnClickListener {

    TextView tv_btn_info;
    TextView tv_btn_video;
    TableLayout tb_layout;
    SimpleDraweeView iv_cover;
    TextView tv_video_title;
    ImageButton ib_play;
    CustomTitleBar titleBar;

    /**
     * Written by the worker thread and read by updateUI and the click handlers. Values are Strings
     * except "pic_uris", which holds an ArrayList<String> of picture addresses.
     */
    private HashMap item = new HashMap();
    // 3.在Handler中获取消息，重写handleMessage()方法
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0, sent after the whole array is parsed, refreshes the views. The -1
            // sent on failure falls through.
            if (msg.what == 0) {
                updateUI();
            }
        }
    };

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) myView.findViewById(R.id.titleBar);
        titleBar.setTitleClickListener(this);
        tv_btn_info = (TextView) myView.findViewById(R.id.tv_btn_info);
        tv_btn_video = (TextView) myView.findViewById(R.id.tv_btn_video);
        tv_btn_info.setOnClickListener(this);
        tv_btn_video.setOnClickListener(this);
        tb_layout = (TableLayout) myView.findViewById(R.id.tb_layout_pics);
        tb_layout.setOnClickListener(this);
        iv_cover = (SimpleDraweeView) myView.findViewById(R.id.iv_cover);
        tv_video_title = (TextView) myView.findViewById(R.id.tv_title);
        ib_play = (ImageButton) myView.findViewById(R.id.btn_play);
        iv_cover.setOnClickListener(this);
        ib_play.setOnClickListener(this);

        // The fetch starts only after every view is looked up, because updateUI writes to
        // tv_video_title, iv_cover and tb_layout when the result arrives.
        String getShareListUrl = Constant.getSdkUrl() + "/json_aifenxiang.asp";
        new Thread(new GetShareThread(getShareListUrl)).start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_second;
    }

    @Override
    protected void getDataFromServer() {

    }

    @Override
    public void onClick(View v) {
        // Title bar clicks also arrive here because initView registered this fragment as the title
        // listener. The picture table opens the shared entry, and the cover and play button both
        // open the video.
        switch (v.getId()) {
            case R.id.tv_btn_info:
                Intent infoIntent = new Intent(myContext, HealthInfoActivity.class);
                myContext.startActivity(infoIntent);
                break;
            case R.id.tb_layout_pics:
                info();
                break;
            case R.id.btn_play:
            case R.id.iv_cover:
                video();
                break;
            case R.id.tv_btn_video:
                Intent videoIntent = new Intent(myContext, VideoActivity.class);
                myContext.startActivity(videoIntent);
                break;
            case R.id.btn_titlebar_right:
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.str_rule_tip));
                // The right title button opens a web page for the fixed unid 63.
                bundle.putString("url", Constant.getInfoUrl() + "?unid=" + 63);
                Intent ruleIntent = new Intent(myContext, WebViewActivity.class);
                ruleIntent.putExtra("bundle", bundle);
                startActivity(ruleIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Packs the shared-entry fields from item into a bundle for ShareDetailActivity. Missing keys
     * become empty strings, and the cover is the first entry of "pic_uris". Example: unid "12"
     * with pictures ["a.jpg","b.jpg"] gives url getInfoUrl()+"?unid=12" and cover_url "a.jpg".
     */
    private void info() {
        Intent intent = new Intent(myContext, ShareDetailActivity.class);
        Bundle bundle = new Bundle();
        String unid = "";
        // Appending to "" turns the stored Object into a String without a cast.
        if (item.containsKey("fenxiang_unid"))
            unid += item.get("fenxiang_unid");
        String title = "";
        if (item.containsKey("fenxiang_title"))
            title += item.get("fenxiang_title");
        String summary = "";
        if (item.containsKey("fenxiang_jianjie"))
            summary += item.get("fenxiang_jianjie");

        String coverUrl = "";
        List<String> uris = new ArrayList<String>();
        // The unchecked cast relies on the worker storing an ArrayList<String> under this key.
        if (item.containsKey("pic_uris"))
            uris = (ArrayList<String>) item.get("pic_uris");
        if (uris != null && uris.size() > 0)
            coverUrl = uris.get(0);
        bundle.putString("content", summary);
        bundle.putString("title", title);
        bundle.putString("unid", unid);
        bundle.putString("url", Constant.getInfoUrl() + "?unid=" + unid);
        bundle.putString("cover_url", coverUrl);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Does the same packing as info, but from the video keys. The page address is built from
     * getVedioUrl and the cover is taken from "shipin_pic". Before the fetch completes, every
     * field is empty, including the unid in the url.
     */
    private void video() {
        Intent intent = new Intent(myContext, VideoPlayActivity.class);
        Bundle bundle = new Bundle();
        String unid = "";
        if (item.containsKey("shipin_unid"))
            unid += item.get("shipin_unid");
        String title = "";
        if (item.containsKey("shipin_title"))
            title += item.get("shipin_title");
        String summary = "";
        if (item.containsKey("shipin_jianjie"))
            summary += item.get("shipin_jianjie");
        String coverUrl = "";
        if (item.containsKey("shipin_pic"))
            coverUrl += item.get("shipin_pic");
        bundle.putString("content", summary);
        bundle.putString("title", title);
        bundle.putString("unid", unid);
        bundle.putString("url", Constant.getVedioUrl() + "?unid=" + unid);
        bundle.putString("cover_url", coverUrl);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Runs on the handler's thread after a successful fetch. The picture table is built only when
     * there is at least one picture and Common.isNetworkAvaliable reports a network.
     */
    private void updateUI() {
        // The first element returned by Common.getScreenWidthHeight sizes both the picture table
        // and the cover.
        int width = Common.getScreenWidthHeight(getActivity())[0];
        List<String> uris = (ArrayList<String>) item.get("pic_uris");
        //生成图片列表
        if (uris != null && !uris.isEmpty() && Common.isNetworkAvaliable(myContext)) {
            Common.Create_TableLayout_Share(myContext, tb_layout, uris, width);
        }

        // Appending "" converts the stored value, so a key that was never put would show as the
        // text "null".
        String title = item.get("shipin_title") + "";
        tv_video_title.setText(title);

        GenericDraweeHierarchyBuilder
                .newInstance(myContext.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(RoundingParams.fromCornersRadius(6))
                .setFailureImage(myContext.getResources().getDrawable(R.drawable.icon_pic_failure))
                .build();

        String coverUrl = item.get("shipin_pic") + "";
        Uri coverUri = null;
        // An empty cover address from the worker leaves coverUri null instead of parsing an empty
        // string.
        if (!"".equals(coverUrl)) {
            coverUri = Uri.parse(coverUrl);
        }
        // Exceptions from setting the image are printed and swallowed, so the layout steps below
        // still run.
        try {
            iv_cover.setImageURI(coverUri);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The cover height is 0.6 of the width, with 15 dp margins on the left and right. For
        // example, 1080 px wide gives 648 px high.
        RelativeLayout.LayoutParams lp_iv = new RelativeLayout.LayoutParams(width, (int) (0.6 * width));
        iv_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int dp15 = Common.dp2Px(myContext, 15);
        lp_iv.setMargins(dp15, 0, dp15, 0);
        iv_cover.setLayoutParams(lp_iv);

        ib_play.setOnClickListener(this);
        iv_cover.setOnClickListener(this);
    }

    /**
     * Runnable run on a plain Thread from initView. It posts its outcome back through handler
     * instead of touching views.
     */
    private class GetShareThread implements Runnable {
        private String url;
        private boolean isLast = false;

        public GetShareThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // 2.在子线程中，使用Handler的obtainMessage()方法，获取Message对象
            Message msg = handler.obtainMessage();
            try {
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil
                        .sendGetRequest(url, null, null);
                conn.getResponseCode();
                InputStream is = conn.getInputStream();
                String jsonStr = HttpRequestUtil.read2String(is);
                is.close();
                conn.disconnect();
                // Each non-null object overwrites the same keys in item, so the last one wins. For
                // example, a two-element array leaves item holding the second object's values.
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
                    if (jsonObj != null) {
                        // getString throws JSONException when "fenxiang_unid" is missing, which
                        // ends the loop and sends -1. The other fields fall back to "" through
                        // has().
                        item.put("fenxiang_unid", jsonObj.getString("fenxiang_unid"));
                        item.put("fenxiang_title", jsonObj.has("fenxiang_title") ? jsonObj.getString("fenxiang_title")
                                : "");
                        item.put("fenxiang_jianjie", jsonObj.has("fenxiang_jianjie") ? jsonObj
                                .get("fenxiang_jianjie") + "" : "");

                        item.put("shipin_unid", jsonObj.has("shipin_unid") ? jsonObj
                                .get("shipin_unid") + "" : "");
                        item.put("shipin_jianjie", jsonObj.has("shipin_jianjie") ? jsonObj
                                .get("shipin_jianjie") + "" : "");
                        item.put("shipin_title", jsonObj.has("shipin_title") ? jsonObj
                                .get("shipin_title") + "" : "");
                        // The server's "shipin_defaultpic" is stored as "shipin_pic", the key that
                        // video and updateUI read.
                        item.put("shipin_pic", jsonObj.has("shipin_defaultpic") ? jsonObj
                                .get("shipin_defaultpic") + "" : "");
                        item.put("shipin_path", jsonObj.has("shipin_shipin") ? jsonObj
                                .get("shipin_shipin") + "" : "");


                        // The picture field is one string split with the separator from resources.
                        // Empty pieces are skipped, and the rest are kept in order in uris2, which
                        // becomes "pic_uris".
                        String fenxiang_defaultpic = "";
                        if (jsonObj.has("fenxiang_defaultpic"))
                            fenxiang_defaultpic = jsonObj.getString("fenxiang_defaultpic");
                        List<Uri> uris = new ArrayList<Uri>();
                        List<String> uris2 = new ArrayList<String>();
                        if (!"".equals(fenxiang_defaultpic)) {
                            String[] list = Common.String2Array(fenxiang_defaultpic,
                                    getResources().getString(R.string.str_separator));
                            Uri curUri = null;
                            for (int j = 0; j < list.length; j++) {
                                if (!"".equals(list[j])) {
                                    curUri = Uri.parse(list[j]);
                                    if (curUri != null) {
                                        uris.add(curUri);
                                        uris2.add(list[j]);
                                    }
                                }
                            }
                        }
                        // An object without pictures stores an empty list, so updateUI skips the
                        // table and info sends an empty cover_url.
                        item.put("pic_uris", uris2);

                    } else
                        isLast = true;
                }
                msg.what = 0;
                // 4.在子线程里面，通过sendMessage()把消息发送出去
                handler.sendMessage(msg);
            } catch (Exception e) {
                // Any exception, from the network or from parsing, posts -1 instead. Keys already
                // put before the failure stay in item.
                msg.what = -1;
                // 4.在子线程里面，通过sendMessage()把消息发送出去
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }
}
