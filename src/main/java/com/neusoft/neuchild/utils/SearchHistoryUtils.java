/*
 * Keeps recent search terms in their own preferences file as one newline-joined string, newest
 * first, without duplicates and capped at MAX_COUNT. getHistoryCursor exposes them as a two-column
 * cursor, and getQuery reads a term back from the current row.
 */
package com.neusoft.neuchild.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 书城搜索历史：最近的搜索词在前，最多保存10条
 */
public class SearchHistoryUtils {
    private static final String PREFS = "search_history";
    private static final String KEY = "queries";
    private static final String SEPARATOR = "\n";
    private static final int MAX_COUNT = 10;

    public static void saveQuery(Context context, String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        List<String> queries = getQueries(context);
        // Removing an existing copy first moves a repeated term to the front instead of storing it
        // twice; matching is exact and case-sensitive.
        queries.remove(query);
        queries.add(0, query);
        // Example: with 10 saved terms, a new term makes 11 and the oldest one, at index 10, is
        // dropped.
        while (queries.size() > MAX_COUNT) {
            queries.remove(queries.size() - 1);
        }
        // Terms must not contain "\n", because the separator would split them into separate
        // entries on the next read.
        prefs(context).edit().putString(KEY, TextUtils.join(SEPARATOR, queries)).apply();
    }

    /** 历史记录的游标（_id, query），没有记录时为null */
    public static MatrixCursor getHistoryCursor(Context context) {
        List<String> queries = getQueries(context);
        if (queries.isEmpty()) {
            return null;
        }
        // The _id column holds the row index, so "0" is the newest term.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "query"});
        for (int i = 0; i < queries.size(); i++) {
            cursor.addRow(new String[]{String.valueOf(i), queries.get(i)});
        }
        return cursor;
    }

    public static String getQuery(Cursor cursor) {
        // The cursor must already be positioned on a row.
        return cursor.getString(cursor.getColumnIndex("query"));
    }

    public static void clearHistory(Context context) {
        prefs(context).edit().remove(KEY).apply();
    }

    private static List<String> getQueries(Context context) {
        String saved = prefs(context).getString(KEY, "");
        List<String> queries = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            // An empty stored value is skipped so that no blank entry appears.
            queries.addAll(Arrays.asList(saved.split(SEPARATOR)));
        }
        return queries;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
