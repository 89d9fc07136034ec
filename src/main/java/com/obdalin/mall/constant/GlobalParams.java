/*
 * Holds app-wide values: a mutable static mall prefix defaulting to "mall", a fixed page
 * directory, and the app name read from resources.
 */
package com.obdalin.mall.constant;

import android.content.Context;

import com.zhichunlu.zheshanggou.R;

/**
 * 全局参数
 */
public class GlobalParams {

    /**
     * 商城页面前缀，启动时由 GetHomeGetProductConfig 从服务器更新
     */
    public static String MALL_PREFIX = "mall";

    /**
     * 商城页面所在目录
     */
    public static String getUrlPath() {
        return "html";
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }
}
