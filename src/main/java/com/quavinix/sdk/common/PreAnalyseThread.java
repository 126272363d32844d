/*
 * Worker thread that sends one pre-analysis request. It puts the app id and secret in a map, has
 * ApiHelper build a signed v1 URL for /tongue/preAnalyse, performs a GET and passes the response
 * text with the request id to the listener.
 */
package com.quavinix.sdk.common;

import com.quavinix.sdk.wmwtongue.OnRunFinishListener;

import java.util.HashMap;
import java.util.Map;

final class PreAnalyseThread extends Thread {
    final String appId;
    final String appSecret;
    final OnRunFinishListener listener;
    final int requestId;

    PreAnalyseThread(String appId, String appSecret, OnRunFinishListener listener, int requestId) {

        this.appId = appId;
        this.appSecret = appSecret;
        this.listener = listener;
        this.requestId = requestId;
    }

    @Override
    public void run() {

        Map<String, String> param = new HashMap<>();
        param.put(ApiHelper.getParamName(ParamKey.appId), appId);
        param.put(ApiHelper.getParamName(ParamKey.appSecret), appSecret);

        String strUrl = ApiHelper.buildUrl(param, "/tongue/preAnalyse", "v1");

        String strRet = HttpUtil.httpGet(strUrl);

        // The listener is called directly on this worker thread, not on the UI thread.
        listener.OnRunFinish(requestId, strRet);

    }
}
