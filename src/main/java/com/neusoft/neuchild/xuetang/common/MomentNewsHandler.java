/*
 * Keeps one new-message count under key "count" in private shared preferences, returning 0 when
 * nothing is stored. Only the application context is held, so no activity is kept alive, and
 * writes go through apply, which does not block.
 */
package com.neusoft.neuchild.xuetang.common;

import android.content.Context;

/**
 * 班级圈新消息数（本地保存）
 */
public class MomentNewsHandler {
    private static final String PREFS = "xt_moment_news";
    private final Context context;

    public MomentNewsHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public int getCount() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("count", 0);
    }

    public void save(int count) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("count", count).apply();
    }

    /** 进入班级圈后清零 */
    public void clear() {
        save(0);
    }
}
