package com.neusoft.neuchild.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存目录管理：读物与图片
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        AppUtils.bookDirectory = makeDir(root, "books");
        FileUtils.imageDirectory = makeDir(root, "images");
        FileUtils.coverDir = makeDir(root, "covers");
    }

    private String makeDir(File root, String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    private final Map<String, Object> objects = new HashMap<String, Object>();
    private SharedPreferences prefs;

    /** 页面数据缓存（对象在内存中，字符串保存在本地） */
    public static CacheManager get(Context context) {
        return getInstance(context);
    }

    public static CacheManager getInstance(Context context) {
        if (instance.prefs == null) {
            instance.prefs = context.getApplicationContext().getSharedPreferences("cache_manager", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public synchronized void put(String key, Object value) {
        objects.put(key, value);
    }

    public synchronized Object getAsObject(String key) {
        return objects.get(key);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public synchronized void remove(String key) {
        objects.remove(key);
        prefs.edit().remove(key).apply();
    }
}
