/*
 * Static entry points for the tongue analysis service. Each method starts a new worker thread that
 * builds a signed request and reports the raw response to the listener together with the caller's
 * request code. Calls return at once, and results arrive later on that worker thread, so several
 * calls can be in flight together and are told apart only by their request codes.
 */
package com.quavinix.sdk.common;

import com.quavinix.sdk.wmwtongue.OnRunFinishListener;

public class TongueRequests extends ApiHelper {
    /**
     * 预分析
     *
     * @param appId
     *            Appid
     * @param appSecret
     *            Appsecret，为app秘钥
     * @param listener
     *            线程监听回调
     */
    public static void preAnalyse(int requestCode, String appId, String appSecret, OnRunFinishListener listener) {
        // The request code is passed as the thread's request id and handed back unchanged to the
        // listener.
        new PreAnalyseThread(appId, appSecret, listener, requestCode).start();
    }

    /**
     * 获取问题列表
     *
     * @param appId
     *            Appid
     * @param appSecret
     *            Appsecret，为app秘钥
     * @param analyseId
     *            分析ID
     */
    public static void questionList(int requestCode, String appId, String appSecret, String analyseId,
                                    OnRunFinishListener listener) {
        new QuestionListThread(analyseId, appId, appSecret, listener, requestCode).start();
    }

    /**
     * 开始分析
     *
     * @param appId
     *            Appid
     * @param appSecret
     *            Appsecret，为app秘钥
     */
    public static void startAnalyse(int requestCode, String appId, String appSecret, String analyseId, String answerList,
                                    OnRunFinishListener listener) {
        // The thread takes analyseId first, ahead of appId and appSecret, unlike this method's own
        // parameter order.
        new TongueInfoThread(analyseId, appId, appSecret, answerList, listener, requestCode).start();
    }

    /**
     * 获取舌诊结果
     *
     * @param appId
     *            Appid
     * @param appSecret
     *            Appsecret，为app秘钥
     */
    public static void uploadSkinPic(final int requestCode, String appId, String appSecret, final String photoType,
                                     final String filePath, final String unused, final String coordinateListJson, OnRunFinishListener listener) {
        // The constructor order differs from this method's: coordinate JSON first, then appId,
        // photoType, appSecret, filePath, listener and request code.
        new UploadSkinPicThread(coordinateListJson, appId, photoType, appSecret, filePath, listener, requestCode).start();
    }

}
