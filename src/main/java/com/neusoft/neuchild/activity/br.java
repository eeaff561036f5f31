package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.PurchaseTask.DownloadStateListener;

import java.io.File;

/**
 * 开始下载：加入下载队列，没有正在下载的任务时立即下载，否则等待
 */
class br implements DownloadStateListener {
    private final BookDetailActivity activity;

    br(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(int bookId, int type) {
        Book book = activity.dataManager.getBook(bookId);
        if (book == null) {
            return;
        }
        String dir = AppUtils.bookDirectory != null ? AppUtils.bookDirectory
                : new File(activity.getFilesDir(), "books").getPath();
        String path = new File(dir, bookId + (type == 12 ? "_try" : "") + book.getExtByType(type)).getPath();
        if (type == 12) {
            book.setProbationPathLocal(path);
        } else {
            book.setFilePathLocal(path);
        }
        activity.dataManager.saveBook(book);
        activity.book = book;

        DownloadQueue running = activity.dataManager.getQueueByState(1);
        boolean wait = running != null && running.getBookid() != bookId;
        DownloadQueue task = new DownloadQueue();
        task.setBookid(bookId);
        task.setType(type);
        task.setState(wait ? 4 : 1);
        activity.dataManager.saveDownloadQueue(task);
        activity.trialDownloading = type == 12;
        if (!wait) {
            activity.downloadManager.startDownload(bookId, path);
        }
        activity.handler.post(activity.stateRunnable);
    }
}
