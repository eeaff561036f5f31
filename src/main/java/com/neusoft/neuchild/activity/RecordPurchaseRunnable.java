/*
 * Sends one purchase record (user, book, price, type and source) to the server through
 * OnlineService. The values are fixed at construction, and the call is made on whichever thread
 * runs this.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.onlineupdate.OnlineService;

/**
 * 上传购买记录
 */
class RecordPurchaseRunnable implements Runnable {
	private final MainApplication app;
	private final int type;
	private final int bookId;
	private final int userId;
	private final float price;
	private final int source;

	RecordPurchaseRunnable(MainApplication app, int type, int bookId, int userId, float price, int source) {
		this.app = app;
		this.type = type;
		this.bookId = bookId;
		this.userId = userId;
		this.price = price;
		this.source = source;
	}

	@Override
	public void run() {
		// The argument order differs from the constructor's: user, book, price, type, source.
		new OnlineService(app).recordPurchase(userId, bookId, price, type, source);
	}
}
