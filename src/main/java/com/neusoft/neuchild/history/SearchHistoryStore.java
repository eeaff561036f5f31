/*
 * Keeps search keywords in SharedPreferences as one newline-separated string. Keywords are newest
 * first, without duplicates, and capped at 20.
 */
package com.neusoft.neuchild.history;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：最近的搜索词在前，不重复，最多保存20条
 */
public class SearchHistoryStore {
    private static final int MAX_COUNT = 20;
    private static final String SEPARATOR = "\n";
    private final SharedPreferences prefs;

    public SearchHistoryStore(Context context) {
        prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    public List<String> getHistory() {
        List<String> history = new ArrayList<String>();
        String saved = prefs.getString("keywords", "");
        // Empty pieces, such as the single one from an empty store, are skipped, so an empty store
        // gives an empty list.
        for (String keyword : saved.split(SEPARATOR)) {
            if (keyword.length() > 0) {
                history.add(keyword);
            }
        }
        return history;
    }

    public void addHistory(String keyword) {
        List<String> history = getHistory();
        // Removing and then inserting moves a repeated keyword to the front. For example, adding b
        // to [a, b, c] gives [b, a, c].
        history.remove(keyword);
        history.add(0, keyword);
        StringBuilder sb = new StringBuilder();
        // Only the first 20 entries are written, so the oldest fall off.
        for (int i = 0; i < history.size() && i < MAX_COUNT; i++) {
            sb.append(history.get(i)).append(SEPARATOR);
        }
        // commit() writes synchronously before returning.
        prefs.edit().putString("keywords", sb.toString()).commit();
    }
}
