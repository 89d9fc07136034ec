package com.obdalin.mall.net.base;

import com.obdalin.mall.model.CheckNoUpdateBean;

/**
 * 检查更新的回调，总在主线程回调
 */
public abstract class CheckUpdateCallBack<T> {

    /**
     * 有更新（服务器返回 code 为 0）
     */
    public abstract void onSuccess(T response);

    /**
     * 没有更新或请求失败；response 不为 null，其 msg 为服务器返回的 msg，没有时为 ""
     */
    public abstract void onFailure(String url, int errorType, int errorCode, CheckNoUpdateBean response);
}
