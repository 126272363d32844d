/*
 * Runs one tongue-info request on its own thread. The constructor stores the caller's values;
 * run() puts them into a map under names from ApiHelper.getParamName, passes the map with the
 * "/tongue/info" path and "v2" to ApiHelper.buildUrl, and fetches the URL with a blocking GET. The
 * listener is then called on this background thread with the request code and the body, which is
 * empty when the request fails.
 */
package com.quavinix.sdk.common;

import com.quavinix.sdk.wmwtongue.OnRunFinishListener;

import java.util.HashMap;
import java.util.Map;

final class TongueInfoThread extends Thread {
    final String analyseId;
    final String appId;
    final String appSecret;
    final String answerList;
    final OnRunFinishListener listener;
    final int requestCode;

    TongueInfoThread(final String analyseId, final String appId, final String appSecret, final String answerList, final OnRunFinishListener listener, final int requestCode) {
        this.analyseId = analyseId;
        this.appId = appId;
        this.appSecret = appSecret;
        this.answerList = answerList;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        Map<String, String> parm = new HashMap<>();
        parm.put(ApiHelper.getParamName(ParamKey.analyseId), analyseId);
        parm.put(ApiHelper.getParamName(ParamKey.appId), appId);
        parm.put(ApiHelper.getParamName(ParamKey.appSecret), appSecret);
        parm.put(ApiHelper.getParamName(ParamKey.answerList), answerList);
        String url = ApiHelper.buildUrl(parm, "/tongue/info", "v2");
        String result = HttpUtil.httpGet(url);

        listener.OnRunFinish(requestCode, result);
    }
}
