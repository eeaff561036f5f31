/*
 * Counts and compares book files in the book directory that CacheManager.init stores in
 * AppUtils.bookDirectory; while that is null, both scans find nothing. start counts files ending
 * in .ygb, .epub or .package, marks the task completed and toasts the count. scanBooks checks the
 * same files against the shelf read from BookDao, and its View overload hides the empty-shelf view
 * when one is missing there.
 */
package com.neusoft.neuchild.utils;

import android.content.Context;

import java.io.File;

/**
 * 扫描本机读物目录中的读物文件（新手任务：扫描本地读物）
 */
public class BookScanner {

    /** 扫描读物目录，记下扫描已完成，返回找到的读物文件数 */
    public static int start(Context context) {
        int count = 0;
        if (AppUtils.bookDirectory != null) {
            // listFiles returns null when the path is not a readable directory, hence the check
            // below.
            File[] files = new File(AppUtils.bookDirectory).listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    if (name.endsWith(".ygb") || name.endsWith(".epub") || name.endsWith(".package")) {
                        count++;
                    }
                }
            }
        }
        // Runs even when the directory is unset or empty, so the task is marked completed with a
        // count of 0.
        TaskStateChecker.setCompleted(context);
        ToastUtils.show(context, "扫描到" + count + "本读物", 0);
        return count;
    }

    /**
     * 扫描读物目录，有书架上没有的读物文件时返回true
     */
    public static boolean scanBooks(Context context, boolean scanned) {
        if (AppUtils.bookDirectory == null) {
            return false;
        }
        File[] files = new File(AppUtils.bookDirectory).listFiles();
        if (files == null) {
            return false;
        }
        java.util.Set<String> shelfPaths = new java.util.HashSet<String>();
        for (com.neusoft.neuchild.data.Book book : new com.neusoft.neuchild.storage.BookDao(context).getShelfBooks()) {
            if (book.getFilePathLocal() != null) {
                // Only the last path segment of each shelf book's local path is kept; books
                // without a local path are skipped.
                shelfPaths.add(new File(book.getFilePathLocal()).getName());
            }
        }
        for (File file : files) {
            String name = file.getName();
            // The file name is looked up with its last extension removed, e.g. "a.epub" is checked
            // as "a"; the first file not found returns true at once.
            if ((name.endsWith(".ygb") || name.endsWith(".epub") || name.endsWith(".package"))
                    && !shelfPaths.contains(name.substring(0, name.lastIndexOf('.')))) {
                return true;
            }
        }
        return false;
    }

    /** 书架页建立时扫描，有新读物时隐藏空书架提示 */
    public static void scanBooks(Context context, android.view.View emptyView) {
        if (scanBooks(context, false)) {
            emptyView.setVisibility(android.view.View.GONE);
        }
    }

    /** 书架页的返回键：回到主页 */
    public static void handleBackPressed(android.app.Activity activity) {
        activity.finish();
    }
}
