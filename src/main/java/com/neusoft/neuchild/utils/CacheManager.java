/*
 * Holds one process-wide instance that keeps objects in a concurrent in-memory map and strings in
 * the "cache" SharedPreferences file, and creates the storage folders other utilities read. init
 * picks external app storage, or internal files when that is unavailable, makes books, images and
 * covers folders there and publishes their paths through static fields in AppUtils, AppConfig and
 * FileUtils. The string methods use prefs, which is set only after getInstance(Context) or
 * get(Context) has run with a non-null context.
 */
package com.neusoft.neuchild.utils;

import java.util.Map;
import android.content.Context;

import com.neusoft.neuchild.app.AppConfig;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import android.content.SharedPreferences;

/**
 * 缓存目录管理：读物与图片
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    /** 内存中的数据缓存 */
    private final Map<String, Object> dataCache = new ConcurrentHashMap<String, Object>();

    public static CacheManager getInstance() {
        return instance;
    }

    public static CacheManager getInstance(Context context) {
        // Uses the application context so no activity is held; later calls keep the first prefs.
        if (context != null && instance.prefs == null) {
            instance.prefs = context.getApplicationContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public Object get(String key) {
        return dataCache.get(key);
    }

    public void put(String key, Object value) {
        // ConcurrentHashMap rejects null values, so a null value is silently not stored.
        if (value != null) {
            dataCache.put(key, value);
        }
    }

    public void remove(String key) {
        dataCache.remove(key);
    }

    public void clear() {
        dataCache.clear();
    }

    public void init(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        AppUtils.bookDirectory = makeDir(root, "books");
        AppConfig.bookCacheDir = AppUtils.bookDirectory;
        FileUtils.imageDirectory = makeDir(root, "images");
        FileUtils.coverDir = makeDir(root, "covers");
    }

    private String makeDir(File root, String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        // Each path ends with a separator, so callers can append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }


    private SharedPreferences prefs;

    /** 页面数据缓存（对象在内存中，字符串保存在本地） */
    public static CacheManager get(Context context) {
        return getInstance(context);
    }

    public synchronized Object getAsObject(String key) {
        return dataCache.get(key);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
