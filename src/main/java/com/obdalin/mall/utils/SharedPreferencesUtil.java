/*
 * Stores and reads string settings in one private preferences file shared across the app.
 */
package com.obdalin.mall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储
 */
public class SharedPreferencesUtil {

    private static final String PREFS_NAME = "mall_config";

    /**
     * Built by the first getInstance call; later contexts are ignored.
     */
    private static SharedPreferencesUtil sInstance;

    private SharedPreferences mPreferences;

    private SharedPreferencesUtil(Context context) {
        // Uses the application context, so the singleton does not hold on to an Activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesUtil(context);
        }
        return sInstance;
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so getString sees the
        // new value right away.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        // defValue comes back when the key was never stored.
        return mPreferences.getString(key, defValue);
    }
}
