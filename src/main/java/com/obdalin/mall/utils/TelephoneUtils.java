/*
 * Static device helpers: a hashed device identifier, an empty push id, window dimming for pop-ups
 * and the screen width in pixels. changeDark and changeLight share setWindowAlpha, so a caller
 * that dims the page when a pop-up opens must call changeLight when it closes.
 */
package com.obdalin.mall.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 设备相关的工具
 */
public class TelephoneUtils {

    /**
     * @return 设备标识（ANDROID_ID）的 MD5，32 位小写十六进制；取不到标识时是空串的 MD5
     */
    public static String getDeiceIdMd5(Context context) {
        // Settings.Secure.getString returns null when the setting is missing; that case is mapped
        // to "" so SignUtils.md5 always gets a string.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = "";
        }
        // Any exception from SignUtils.md5 is printed and becomes "", so callers never see a throw
        // from here.
        try {
            return SignUtils.md5(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 推送 id。这个版本没有接入推送服务，返回空串（登录时按“还没有推送 id”处理）
     */
    public static String getPushId(Context context) {
        return "";
    }

    /**
     * 弹窗显示时把页面调暗
     */
    public static void changeDark(Activity activity) {
        setWindowAlpha(activity, 0.5f);
    }

    /**
     * 弹窗关闭后恢复页面亮度
     */
    public static void changeLight(Activity activity) {
        setWindowAlpha(activity, 1f);
    }

    /**
     * Alpha applies to the whole activity window: 0.5f from changeDark makes it half transparent,
     * and 1f from changeLight restores it.
     */
    private static void setWindowAlpha(Activity activity, float alpha) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // The changed attributes only reach the window through setAttributes, so that call must
        // follow the change.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * @return 屏幕宽度（像素）
     */
    public static int getWindowWidth(Context context) {
        // Reads the default display's metrics, so the result is the display width, not the width
        // of any view.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
