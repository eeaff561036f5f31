/*
 * Copies level, points and token from the server's user record into the application. If the fetch
 * returns null, nothing is changed.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.onlineupdate.OnlineService;

import org.json.JSONObject;

/**
 * 同步用户信息：等级、积分、令牌
 */
class SyncUserInfoRunnable implements Runnable {
	private final MainApplication app;
	private final int userId;

	SyncUserInfoRunnable(MainApplication app, int userId) {
		this.app = app;
		this.userId = userId;
	}

	@Override
	public void run() {
		JSONObject user = new OnlineService(app).getUserInfo(userId);
		if (user != null) {
			// optInt gives 0 for a missing level or points field.
			app.setUserLevel(user.optInt("level"));
			app.setUserPoints(user.optInt("points"));
			// The null fallback clears the token when the reply has no "token" field.
			app.setUserToken(user.optString("token", null));
		}
	}
}
