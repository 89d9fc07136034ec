/*
 * Thin Toast wrapper: the short overload passes LENGTH_SHORT, and a null context or null or empty
 * text returns without showing anything.
 */
package com.obdalin.mall.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示工具。null 或空的文字不提示
 */
public class ToastUtil {

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Toast.LENGTH_SHORT (0) 或 Toast.LENGTH_LONG (1)
     */
    public static void showToast(Context context, String text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The duration is passed through as given, and nothing limits it to the two constants.
        Toast.makeText(context, text, duration).show();
    }
}
