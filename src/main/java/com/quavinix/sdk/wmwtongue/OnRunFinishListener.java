package com.quavinix.sdk.wmwtongue;

/**
 * The requestCode given with the request comes back unchanged, to tell concurrent requests apart.
 */
public interface OnRunFinishListener {

    /**
     * 网络请求结束时回调,请求数据以json字符串携带
     *
     * @param requestCode 请求ID
     * @param result    返回的数据,请求失败时为空字符串
     */
    void OnRunFinish(int requestCode, String result);
}
