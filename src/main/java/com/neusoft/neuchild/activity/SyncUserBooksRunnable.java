package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.storage.BookDao;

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
				book.setOperatetime(System.currentTimeMillis());
				bookDao.saveBook(book);
			}
		}
	}
}
