/*
 * Handles pause and resume taps on the progress bar. Each acts only when the book has a download
 * queue entry.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.customerview.NeuProgressBar;
import com.neusoft.neuchild.data.DownloadQueue;

/**
 * 点击进度条：暂停或继续下载
 */
class DetailProgressStateListener implements NeuProgressBar.StateListener {
    private final BookDetailActivity activity;

    DetailProgressStateListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPause(NeuProgressBar progressBar) {
        if (activity.dataManager.getDownloadQueue(activity.bookId) != null) {
            activity.pauseDownload();
            activity.handler.post(activity.stateRunnable);
        }
    }

    @Override
    public void onResume(NeuProgressBar progressBar) {
        DownloadQueue task = activity.dataManager.getDownloadQueue(activity.bookId);
        if (task != null) {
            // Resume goes through the same starter as a new download, using the entry's type. An
            // entry not in state 0 is therefore marked running or waiting rather than queued
            // again.
            activity.downloadListener.onDownloadStart(activity.bookId, task.getType());
        }
    }
}
