/*
 * Fetches a book's last read page from the server for the logged-in user and caches it in the
 * application's stateCache under the book id.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.onlineupdate.OnlineService;

/**
 * 取回服务器上的学习进度，存入stateCache
 */
class SyncBookProgressRunnable implements Runnable {
	private final MainApplication app;
	private final int bookId;

	SyncBookProgressRunnable(MainApplication app, int bookId) {
		this.app = app;
		this.bookId = bookId;
	}

	@Override
	public void run() {
		User user = new UserDao(app).getCurrentUser();
		// Skipped when nobody is logged in or the user id is not valid.
		if (user != null && app.isValidUserId(user.getUserId())) {
			String lastPage = new OnlineService(app).getBookProgress(user.getUserId(), bookId);
			// A null reply leaves any page already cached for this book as it is.
			if (lastPage != null) {
				// Writes lock the map itself, so readers must lock stateCache as well.
				synchronized (app.stateCache) {
					app.stateCache.put(bookId, lastPage);
				}
			}
		}
	}
}
