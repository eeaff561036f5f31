/*
 * Puts each purchased book that is missing from the local database on the shelf, with a download
 * queue entry; books already stored locally are left as they are.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;

/**
 * 同步用户已购读物到本地
 */
class SyncUserBooksRunnable implements Runnable {
	private final MainApplication app;
	private final int userId;

	SyncUserBooksRunnable(MainApplication app, int userId) {
		this.app = app;
		this.userId = userId;
	}

	@Override
	public void run() {
		BookDao bookDao = new BookDao(app);
		for (Book book : new OnlineService(app).getUserBooks(userId)) {
			Book local = bookDao.getBook(book.getId());
			if (local == null) {
				// 已购读物放上书架，等待下载：本地路径以“/”结尾，下载包为去掉“/”后加扩展名
				book.setFilePathLocal(AppUtils.bookDirectory + book.getId() + "/");
				book.setBooshelfBook(1);
				// The current time in milliseconds is stored as the book's operate time.
				book.setOperatetime(System.currentTimeMillis());
				bookDao.saveBook(book);
				DownloadQueue queue = new DownloadQueue();
				queue.setBookid(book.getId());
				// Every queued book gets type 11 and state 2; onPauseDownload stores the same
				// state.
				queue.setType(11);
				queue.setState(2);
				bookDao.saveDownloadQueue(queue);
			}
		}
	}
}
