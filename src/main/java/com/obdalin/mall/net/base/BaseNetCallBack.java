package com.obdalin.mall.net.base;

/**
 * 接口类的回调，总在主线程回调
 */
public interface BaseNetCallBack<T> {

    void onSuccess(T response);

    /**
     * @param url       失败时服务器返回的内容，网络错误时为 ""（不为 null）
     * @param errorType NetBase.ERROR_TYPE_*
     * @param errorCode 服务器返回的 code，网络错误时为 HTTP 状态码或 -1
     */
    void onFailure(String url, int errorType, int errorCode);
}
