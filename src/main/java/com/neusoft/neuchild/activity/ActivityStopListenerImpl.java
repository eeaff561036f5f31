/*
 * Forwards the activity-stop callback to MainApplication.stopSync, so syncing halts when the page
 * stops.
 */
package com.neusoft.neuchild.activity;

import android.preference.PreferenceManager;

/**
 * 页面停止时结束同步
 */
class ActivityStopListenerImpl implements PreferenceManager.OnActivityStopListener {
	private final MainApplication app;

	ActivityStopListenerImpl(MainApplication app) {
		this.app = app;
	}

	@Override
	public void onActivityStop() {
		app.stopSync();
	}
}
