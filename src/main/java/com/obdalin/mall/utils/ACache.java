/*
 * Holds the app's ACache folder inside the system cache directory and can wipe everything under
 * it.
 */
package com.obdalin.mall.utils;

import android.content.Context;

import java.io.File;

/**
 * 磁盘缓存：应用缓存目录下的 ACache 文件夹
 */
public class ACache {

    private static final String CACHE_DIR_NAME = "ACache";

    private final File mCacheDir;

    private ACache(File cacheDir) {
        this.mCacheDir = cacheDir;
        // Created on construction, so the folder exists whenever an instance is obtained, as long
        // as mkdirs succeeds.
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    public static ACache get(Context context) {
        // Builds a new instance on each call; all instances point at the same folder.
        return new ACache(new File(context.getCacheDir(), CACHE_DIR_NAME));
    }

    /**
     * 清除缓存文件夹里的所有内容
     */
    public void clear() {
        File[] files = mCacheDir.listFiles();
        // listFiles gives null when the folder is missing or unreadable, and then there is nothing
        // to clear.
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
        }
    }

    private static void delete(File file) {
        // Children go first because File.delete fails on a directory that is not empty.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // The result is ignored, so a file that cannot be deleted is left in place silently.
        file.delete();
    }
}
