/*
 * Starts a sync session on the server for the current user and keeps the returned token on the
 * application for StopSyncRunnable to end.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.onlineupdate.OnlineService;

/**
 * 开始同步会话，取得syncToken
 */
class StartSyncRunnable implements Runnable {
	private final MainApplication app;

	StartSyncRunnable(MainApplication app) {
		this.app = app;
	}

	@Override
	public void run() {
		User user = new UserDao(app).getCurrentUser();
		// With no current user no call is made, and the token becomes null.
		String token = user == null ? null : new OnlineService(app).startSync(user.getUserId());
		// Locked on the application object, like the read-and-clear in StopSyncRunnable.
		synchronized (app) {
			app.syncToken = token;
		}
	}
}
