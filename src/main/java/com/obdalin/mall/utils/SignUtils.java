package com.obdalin.mall.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 请求签名：加上登录令牌和时间戳，再对除列表以外的参数签名
 */
public class SignUtils {

    /**
     * 与服务器约定的签名密钥，只在这里保存
     */
    public static final String APP_KEY = "zsgou_android_app_key";

    /**
     * token (when logged in), timestamp and sign are put into json; the sign is the MD5 hex of the
     * key=value pairs sorted by key and joined by "&", lists left out, followed by "&key=" + APP_KEY.
     * Returns null when signing fails.
     */
    public static JSONObject signJsonNotContainList(JSONObject json) {
        try {
            String token = UserUtil.getToken();
            if (!TextUtils.isEmpty(token)) {
                json.put("token", token);
            }
            json.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            json.remove("sign");
            json.put("sign", sign(json));
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String sign(JSONObject json) throws Exception {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (!(json.get(key) instanceof JSONArray)) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append('=').append(json.get(key)).append('&');
        }
        sb.append("key=").append(APP_KEY);
        return md5(sb.toString());
    }

    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
