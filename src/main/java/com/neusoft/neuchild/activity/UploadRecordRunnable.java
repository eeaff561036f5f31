/*
 * Captures a book's last-read page and status at construction and uploads them through a new
 * OnlineService each time it runs.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.onlineupdate.OnlineService;

/**
 * 上传阅读记录（最后阅读页与状态）
 */
class UploadRecordRunnable implements Runnable {
	private final MainApplication app;
	private final int lastPage;
	private final int bookId;
	private final int userId;
	private final int status;

	UploadRecordRunnable(MainApplication app, int lastPage, int bookId, int userId, int status) {
		this.app = app;
		this.lastPage = lastPage;
		this.bookId = bookId;
		this.userId = userId;
		this.status = status;
	}

	@Override
	public void run() {
		// uploadRecord takes userId, bookId, lastPage, status, which is not the constructor's
		// order, so keep the two aligned when editing.
		new OnlineService(app).uploadRecord(userId, bookId, lastPage, status);
	}
}
