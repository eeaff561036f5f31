/*
 * Opens the detail screen's book with the reader, loading its record from the local data manager
 * by the screen's book id and passing the current user.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

import com.neusoft.neuchild.utils.BookDownloadUtils;

/**
 * 打开已下载的读物
 */
class OpenBookClickListener implements View.OnClickListener {
    private final BookDetailActivity activity;

    OpenBookClickListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        openBook(activity);
    }

    /**
     * 和书架一样用阅读器打开本地读物（试读文件由下载队列的类型区分）
     */
    static void openBook(BookDetailActivity activity) {
        BookDownloadUtils.openBook(activity, activity.dataManager.getBook(activity.bookId),
                activity.dataManager, activity.user);
    }
}
