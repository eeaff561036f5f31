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
        TaskStateChecker.setCompleted(context);
        ToastUtils.show(context, "扫描到" + count + "本读物", 0);
        return count;
    }
}
