/*
 * Lazily creates one instance backed by the application context's "category_cache"
 * SharedPreferences, whose remove deletes a stored entry asynchronously through apply.
 */
package com.neusoft.neuchild.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 分类数据的本地缓存（时间戳等）
 */
public class CategoryCache {
    private static CategoryCache instance;
    private final SharedPreferences preferences;

    private CategoryCache(Context context) {
        preferences = context.getSharedPreferences("category_cache", Context.MODE_PRIVATE);
    }

    public static synchronized CategoryCache getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the first caller's activity from being retained.
            instance = new CategoryCache(context.getApplicationContext());
        }
        return instance;
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
