package com.obdalin.mall.idcardlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 身份证扫描工具
 */
public class Util {

    private static final String PREFERENCES_NAME = "idcard_library";
    private static final String KEY_UUID = "uuid";

    /**
     * The id this install gives the licence server: a random UUID made on the first call and kept in
     * SharedPreferences, so every later call returns the same one. Synchronized because the licence
     * request calls it from a worker thread.
     */
    public static synchronized String getUUIDString(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null || uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
