/*
 * Worker thread that fetches the question list for one analysis. It puts the analysis id, app id
 * and secret in a map, has ApiHelper build a signed v2 URL for /tongue/questionList, performs a
 * GET and hands the raw response with the request id to the listener.
 */
package com.quavinix.sdk.common;

import com.quavinix.sdk.wmwtongue.OnRunFinishListener;

import java.util.HashMap;
import java.util.Map;

final class QuestionListThread extends Thread {
    final String analyseId;
    final String appId;
    final String appSecret;
    final OnRunFinishListener listener;
    final int requestId;

    QuestionListThread(String analyseId, String appId, String appSecret, OnRunFinishListener listener, int requestId) {
        this.analyseId = analyseId;
        this.appId = appId;
        this.appSecret = appSecret;
        this.listener = listener;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        Map<String, String> param = new HashMap<>();
        param.put(ApiHelper.getParamName(ParamKey.analyseId), analyseId);
        param.put(ApiHelper.getParamName(ParamKey.appId), appId);
        param.put(ApiHelper.getParamName(ParamKey.appSecret), appSecret);

        String getUrl = ApiHelper.buildUrl(param, "/tongue/questionList", "v2");
        String strRet = HttpUtil.httpGet(getUrl);
        // Runs on this worker thread, so a listener that touches views must switch threads itself.
        listener.OnRunFinish(requestId, strRet);
    }
}
