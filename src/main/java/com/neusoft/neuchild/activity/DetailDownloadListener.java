/*
 * Keeps only the download engine callbacks for the book shown in the detail activity and routes
 * them to its UI.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.downloadmanager.DownloadManager.DownloadListener;

/**
 * 下载引擎的回调：本读物的进度和状态变化时刷新界面
 */
class DetailDownloadListener implements DownloadListener {
    private final BookDetailActivity activity;

    DetailDownloadListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int bookId, int percent) {
        // Events for other books, or events after destroy, are dropped.
        if (activity.destroyed || bookId != activity.bookId) {
            return;
        }
        DownloadQueue task = activity.dataManager.getDownloadQueue(bookId);
        // With no queue entry, the progress callback gets type 0.
        activity.new DownloadProgressCallback(task == null ? 0 : task.getType()).onProgress(percent);
    }

    @Override
    public void onStateChanged(int bookId, int state) {
        if (!activity.destroyed && bookId == activity.bookId) {
            // Posted through the activity handler, so stateRunnable refreshes the buttons and
            // progress bar.
            activity.handler.post(activity.stateRunnable);
        }
    }
}
