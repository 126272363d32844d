package com.quavinix.sdk.common;

import com.quavinix.sdk.wmwtongue.OnRunFinishListener;

public class TongueRequests extends ApiHelper {
    /**
     * 预分析
     *
     * @param param1
     *            Appid
     * @param param2
     *            Appsecret，为app秘钥
     * @param listener
     *            线程监听回调
     */
    public static void preAnalyse(int requestCode, String param1, String param2, OnRunFinishListener listener) {
        new PreAnalyseThread(param1, param2, listener, requestCode).start();
    }

    /**
     * 获取问题列表
     *
     * @param param1
     *            Appid
     * @param param2
     *            Appsecret，为app秘钥
     * @param param3
     *            分析ID
     */
    public static void questionList(int requestCode, String param1, String param2, String param3,
                                    OnRunFinishListener listener) {
        new QuestionListThread(param3, param1, param2, listener, requestCode).start();
    }

    /**
     * 开始分析
     *
     * @param param1
     *            Appid
     * @param param2
     *            Appsecret，为app秘钥
     */
    public static void startAnalyse(int requestCode, String param1, String param2, String param3, String anwerList,
                                    OnRunFinishListener listener) {
        new TongueInfoThread(param3, param1, param2, anwerList, listener, requestCode).start();
    }

    /**
     * 获取舌诊结果
     *
     * @param param1
     *            Appid
     * @param param2
     *            Appsecret，为app秘钥
     */
    public static void uploadSkinPic(final int requestCode, String param1, String param2, final String param3,
                                     final String param4, final String param5, final String param6, OnRunFinishListener listener) {
        new UploadSkinPicThread(param6, param1, param3, param2, param4, listener, requestCode).start();
    }

}
