/*
 * Static accessors over one private SharedPreferences file, "user_info", with every value stored
 * as a string. Methods that take a Context use it to open the file, and the others open it through
 * MyApplication.getContext(), so both kinds read and write the same store. Writes use apply(),
 * which updates the in-memory values at once and saves to disk in the background, so a get right
 * after a set sees the new value.
 */
package com.obdalin.mall.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obdalin.mall.base.MyApplication;

/**
 * 登录用户信息，保存在 SharedPreferences 中。读取未保存的值时返回 ""
 */
public class UserUtil {

    private static final String PREFS_NAME = "user_info";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_ID = "customer_id";
    private static final String KEY_REAL_NAME = "real_name";
    private static final String KEY_ID_CARD_NUM = "id_card_num";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_FACE_PASS_SCORE = "face_pass_score";
    /**
     * 身份证正面照片（Base64）
     */
    private static final String KEY_SFZ_FRONT = "sfz_front";
    private static final String KEY_ON_VERIFY = "on_verify";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable and writable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Serves the token, SFZ front and on-verify accessors, which are called without a Context. It
     * needs MyApplication.getContext() to return a context.
     */
    private static SharedPreferences getPreferences() {
        return getPreferences(MyApplication.getContext());
    }

    /**
     * putString with a null value removes the key, so the matching getter then falls back to "".
     */
    private static void put(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static String getId(Context context) {
        return getPreferences(context).getString(KEY_ID, "");
    }

    public static void setId(Context context, String id) {
        put(getPreferences(context), KEY_ID, id);
    }

    public static String getToken() {
        return getPreferences().getString(KEY_TOKEN, "");
    }

    public static void setToken(String token) {
        put(getPreferences(), KEY_TOKEN, token);
    }

    public static String getRealName(Context context) {
        return getPreferences(context).getString(KEY_REAL_NAME, "");
    }

    public static void setRealName(Context context, String realName) {
        put(getPreferences(context), KEY_REAL_NAME, realName);
    }

    public static void setIdCardNum(Context context, String idCardNum) {
        put(getPreferences(context), KEY_ID_CARD_NUM, idCardNum);
    }

    public static String getMobile(Context context) {
        return getPreferences(context).getString(KEY_MOBILE, "");
    }

    public static void setMobile(Context context, String mobile) {
        put(getPreferences(context), KEY_MOBILE, mobile);
    }

    public static void setFacePassScore(Context context, String facePassScore) {
        put(getPreferences(context), KEY_FACE_PASS_SCORE, facePassScore);
    }

    /**
     * 保存身份证正面照片（Base64），getSFZfront 读取同一个值
     */
    public static void setSFZfront(String front) {
        put(getPreferences(), KEY_SFZ_FRONT, front);
    }

    /**
     * 身份证正面照片（Base64），setSFZfront 保存的值；未保存时为 ""
     */
    public static String getSFZfront() {
        return getPreferences().getString(KEY_SFZ_FRONT, "");
    }

    /**
     * GetConfig 保存的 data.on_verify
     */
    public static void setOnVerify(String onVerify) {
        put(getPreferences(), KEY_ON_VERIFY, onVerify);
    }

    public static String getOnVerify() {
        return getPreferences().getString(KEY_ON_VERIFY, "");
    }

    /**
     * 用户 id 和 token 都不为空时视为已登录
     */
    public static boolean isLogin(Context context) {
        // For example, id "1024" with token "" gives false; TextUtils.isEmpty treats null as empty
        // too. The id is read through the given context, but the token through the application
        // context.
        return !TextUtils.isEmpty(getId(context)) && !TextUtils.isEmpty(getToken());
    }
}
