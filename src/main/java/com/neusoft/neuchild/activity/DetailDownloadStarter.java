/*
 * Starts or resumes a book download from the detail screen. With no queue entry, or an entry in
 * state 0, it assigns a local folder, saves the book and hands off to the account check. Otherwise
 * it marks the entry running (1), or waiting (4) when another book is in state 1, and starts the
 * engine only if it may run. In every branch that finds the book, the button state is refreshed
 * afterwards.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.BookDownloadUtils;
import com.neusoft.neuchild.utils.PurchaseTask.DownloadCallback;
import com.neusoft.neuchild.utils.PurchaseTask.DownloadStateListener;

import java.io.File;

/**
 * 开始下载：新的下载经账号检查后加入下载队列；已在队列中的继续下载，没有正在下载的任务时立即下载，否则等待
 */
class DetailDownloadStarter implements DownloadStateListener, DownloadCallback {
    private final BookDetailActivity activity;

    DetailDownloadStarter(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(int bookId, int type) {
        Book book = activity.dataManager.getBook(bookId);
        if (book == null) {
            return;
        }
        activity.book = book;
        // Type 12 is the trial copy. The flag picks which progress bar stateRunnable updates.
        activity.trialDownloading = type == 12;
        DownloadQueue task = activity.dataManager.getDownloadQueue(bookId);
        if (task == null || task.getState() == 0) {
            // 本地路径以“/”结尾，下载包为去掉“/”后加扩展名
            String dir = AppUtils.bookDirectory != null ? AppUtils.bookDirectory
                    : new File(activity.getFilesDir(), "books").getPath();
            // For book 42 this gives dir/42_try/ for a trial and dir/42/ for the full copy.
            String path = new File(dir, bookId + (type == 12 ? "_try" : "")).getPath() + "/";
            if (type == 12) {
                book.setProbationPathLocal(path);
            } else {
                book.setFilePathLocal(path);
            }
            activity.dataManager.saveBook(book);
            BookDownloadUtils.checkAccountAndDownload(book, activity.dataManager, activity,
                    activity.downloadManager, true, null, type, this);
        } else {
            DownloadQueue running = activity.dataManager.getQueueByState(1);
            // The download waits only if a different book's entry is in state 1. If this book's
            // own entry is the running one, it starts.
            boolean wait = running != null && running.getBookid() != bookId;
            task.setState(wait ? 4 : 1);
            activity.dataManager.updateDownloadQueue(task);
            if (!wait) {
                String path = book.getFilePathByType(task.getType());
                // Drops the trailing slash and appends the type's extension, so dir/42/ becomes
                // dir/42 followed by the extension.
                activity.downloadManager.startDownload(bookId, path.substring(0, path.length() - 1) + book.getExtByType(task.getType()));
            }
        }
        activity.handler.post(activity.stateRunnable);
    }

    @Override
    public void onQueueAdded(DownloadQueue queue) {
        // A newly queued entry only needs the buttons refreshed.
        activity.handler.post(activity.stateRunnable);
    }
}
