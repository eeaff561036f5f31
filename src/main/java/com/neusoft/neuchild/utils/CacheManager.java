package com.neusoft.neuchild.utils;

import java.util.Map;
import java.util.HashMap;
import android.content.Context;

import java.io.File;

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

    private final Map<String, Object> values = new HashMap<String, Object>();

    public static CacheManager getInstance(Context context) {
        return instance;
    }

    /** 内存中的键值缓存 */
    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }
}
