/*
 * Runs the three user syncs one after another and marks data ready only after all of them have
 * returned.
 */
package com.neusoft.neuchild.activity;

/**
 * 同步本地数据：用户信息、已购读物、优惠券
 */
class SyncLocalDataRunnable implements Runnable {
	private final MainApplication app;

	SyncLocalDataRunnable(MainApplication app) {
		this.app = app;
	}

	@Override
	public void run() {
		app.syncUserInfo();
		app.syncUserBooks();
		app.syncUserCoupons();
		app.setDataReady(true);
	}
}
