package com.obdalin.mall.utils;

import android.webkit.CookieManager;

import com.obdalin.mall.base.MyApplication;
import com.obdalin.mall.constant.NetConstantValue;

/**
 * 把登录信息写入商城网页（NetConstantValue.COMMONURI）的 Cookie
 */
public class CookieUtils {

    /**
     * Writes the session values (token, customer_id, mobile) as cookies for COMMONURI. Values that
     * are not stored are written empty.
     */
    public static void setCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(NetConstantValue.COMMONURI, "token=" + UserUtil.getToken());
        cookieManager.setCookie(NetConstantValue.COMMONURI, "customer_id=" + UserUtil.getId(MyApplication.getContext()));
        cookieManager.setCookie(NetConstantValue.COMMONURI, "mobile=" + UserUtil.getMobile(MyApplication.getContext()));
        cookieManager.flush();
    }

    /**
     * 设置单个 Cookie；value 为 null 时写入空值
     */
    public static void setCookie(String key, String value) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(NetConstantValue.COMMONURI, key + "=" + (value == null ? "" : value));
        cookieManager.flush();
    }
}
