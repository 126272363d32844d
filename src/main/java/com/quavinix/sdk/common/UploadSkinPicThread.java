/*
 * Worker thread that uploads one image file to the v2 /tongue/analyse endpoint with signed query
 * parameters: coordinate JSON, app id, photo type and secret, where the secret is used only in the
 * signature. It sends the file under the field name tongueImg through HttpUtil.uploadFiles, logs
 * the URL and the response, and hands the response text with the request id to the listener on
 * this thread.
 */
package com.quavinix.sdk.common;

import android.util.Log;

import com.quavinix.sdk.wmwtongue.OnRunFinishListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class UploadSkinPicThread extends Thread {
    final String coordinateListJson;
    final String appId;
    final String photoType;
    final String appSecret;
    final String filePath;
    final OnRunFinishListener listener;
    final int requestId;

    UploadSkinPicThread(String coordinateListJson, String appId, String photoType, String appSecret, String filePath, OnRunFinishListener listener, int requestId) {

        this.coordinateListJson = coordinateListJson;
        this.appId = appId;
        this.photoType = photoType;
        this.appSecret = appSecret;
        this.filePath = filePath;
        this.listener = listener;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        Map<String, String> param = new HashMap<>();
        param.put(ApiHelper.getParamName(ParamKey.coordinateListJson), coordinateListJson);
        param.put(ApiHelper.getParamName(ParamKey.appId), appId);
        param.put(ApiHelper.getParamName(ParamKey.photoType), photoType);
        param.put(ApiHelper.getParamName(ParamKey.appSecret), appSecret);

        // Each list holds one entry, pairing the single file with the field name tongueImg.
        ArrayList<File> fileArr = new ArrayList<>();
        fileArr.add(new File(filePath));
        ArrayList<String> imgFieldArr = new ArrayList<>();
        imgFieldArr.add("tongueImg");

        String getUrl = ApiHelper.buildUrl(param, "/tongue/analyse", "v2");

        // The logged URL carries the signature and every parameter except the secret, which
        // buildSignedParams leaves out.
        Log.d("Data2Server", "uploadTongueSkinPic getUrl=" + getUrl);

        String strRet = HttpUtil.uploadFiles(getUrl, fileArr, imgFieldArr);
        Log.d("Data2Server", "uploadTongueSkinPic strRet=" + strRet);

        // The listener runs on this worker thread with the response text as returned by
        // uploadFiles.
        listener.OnRunFinish(requestId, strRet);
    }
}
