/*
 * Ends the current sync session. It takes the token and clears it under the application lock, so
 * two stops never end the same token.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.onlineupdate.OnlineService;

/**
 * 结束同步会话
 */
class StopSyncRunnable implements Runnable {
	private final MainApplication app;

	StopSyncRunnable(MainApplication app) {
		this.app = app;
	}

	@Override
	public void run() {
		String token;
		synchronized (app) {
			token = app.syncToken;
			app.syncToken = null;
		}
		// The server call is made outside the lock; with no token there is nothing to stop.
		if (token != null) {
			new OnlineService(app).stopSync(token);
		}
	}
}
