/*
 * Adds one study-time record to the application's pending request and sends the whole request,
 * clearing it only when send reports success.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.onlineupdate.OnlineService;

/**
 * 上传学习时长；发送失败的记录留在requestUrl中，下次一并发送
 */
class UploadStudyTimeRunnable implements Runnable {
	private final MainApplication app;
	private final int serverBookId;
	private final long startTime;
	private final long endTime;
	private final int publisherId;
	private final int seriesId;
	private final int userId;

	UploadStudyTimeRunnable(MainApplication app, int serverBookId, long startTime, long endTime,
			int publisherId, int seriesId, int userId) {
		this.app = app;
		this.serverBookId = serverBookId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.publisherId = publisherId;
		this.seriesId = seriesId;
		this.userId = userId;
	}

	@Override
	public void run() {
		// Locking on app keeps build, send and clear together against any other block that locks
		// the same object, so another runnable's record cannot slip in between send and clear and
		// then be wiped.
		synchronized (app) {
			app.buildRequestUrl(serverBookId, startTime, endTime, publisherId, seriesId, userId);
			if (new OnlineService(app).send(app.requestUrl)) {
				app.clearRequestUrl();
			}
		}
	}
}
