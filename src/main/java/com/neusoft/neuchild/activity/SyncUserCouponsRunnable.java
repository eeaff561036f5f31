/*
 * Replaces the locally stored coupons with the list the server returns for the user.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.storage.BookDao;

/**
 * 同步用户已领取的优惠券到本地
 */
class SyncUserCouponsRunnable implements Runnable {
	private final MainApplication app;
	private final int userId;

	SyncUserCouponsRunnable(MainApplication app, int userId) {
		this.app = app;
		this.userId = userId;
	}

	@Override
	public void run() {
		new BookDao(app).replaceCoupons(new OnlineService(app).getUserCoupons(userId));
	}
}
