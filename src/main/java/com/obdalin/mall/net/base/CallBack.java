package com.obdalin.mall.net.base;

/**
 * NetBase 的请求回调，总在主线程回调
 */
public interface CallBack {

    /**
     * 服务器返回 code 为 0
     *
     * @param result 服务器返回的完整 JSON
     * @param url    请求地址
     */
    void onSuccess(String result, String url);

    /**
     * 请求失败：网络错误、服务器返回 code 不为 0 或返回数据无法解析
     *
     * @param result    服务器返回的完整 JSON，网络错误时为 ""（不为 null）
     * @param errorType NetBase.ERROR_TYPE_*
     * @param errorCode 服务器返回的 code，网络错误时为 HTTP 状态码或 -1
     */
    void onFailure(String result, int errorType, int errorCode);
}
