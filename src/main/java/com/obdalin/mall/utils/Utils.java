/*
 * Returns the class name of the top activity that MyApplication has recorded. It falls back to ""
 * when the application object is another class or no activity is recorded.
 */
package com.obdalin.mall.utils;

import android.app.Activity;
import android.content.Context;

import com.obdalin.mall.base.MyApplication;

/**
 * 通用工具
 */
public class Utils {

    /**
     * @return 最上层页面的类名（取自 MyApplication 记录的页面）；没有时返回 ""
     */
    public static String getTopActivityName(Context context) {
        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof MyApplication)) {
            return "";
        }
        Activity top = ((MyApplication) appContext).getTopActivity();
        return top == null ? "" : top.getClass().getName();
    }
}
