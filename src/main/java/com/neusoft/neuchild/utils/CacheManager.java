package com.neusoft.neuchild.utils;

import java.util.Map;
import android.content.Context;

import com.neusoft.neuchild.app.AppConfig;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
        return instance;
    }

    public Object get(String key) {
        return dataCache.get(key);
    }

    public void put(String key, Object value) {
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
        return dir.getAbsolutePath() + File.separator;
    }
}
