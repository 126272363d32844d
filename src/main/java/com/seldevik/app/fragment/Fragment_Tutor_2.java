/*
 * Shows a tutor's text introduction by pointing a WebView at a server page built from the
 * TutorActivity id. Nothing is parsed here; the page renders as served.
 */
package com.seldevik.app.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldevik.app.R;
import com.seldevik.app.TutorActivity;
import com.seldevik.app.data.Constant;

/**
 * 这个是 导师-详细--文本介绍 页
 */
public class Fragment_Tutor_2 extends BaseFragment {
    WebView webView;
    @Override
    protected void getDataFromServer() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_tutor_detail;
    }

    @Override
    protected void initView() {

        // The host must be a TutorActivity, or this cast throws ClassCastException.
        TutorActivity tutorActivity = (TutorActivity)getActivity();
        String id = tutorActivity.getId();


        // The id is appended to the query as it is, without URL encoding.
        String url = Constant.getSdkUrl() + "/json_daoshi_jianjie.asp?id=" +id;
        webView = (WebView)myView.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());    //在当前activity中打开此网页
        webView.loadUrl(url);
    }
}
