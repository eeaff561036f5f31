/*
 * Base for the sign-lottery screens. Locks each screen to portrait unless the app config reports a
 * pad. Registers a local receiver so that one local broadcast of finishAction closes every open
 * instance.
 */
package com.neusoft.neuchild.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.neusoft.neuchild.app.AppConfig;

public class SignLotteryBaseActivity extends BaseActivity {
	
	/**
	 * Action string matched by FinishReceiver; only local broadcasts of exactly this string close
	 * these screens.
	 */
	protected String finishAction="finshi_all_sign_lottery_activity";
	
	private FinishReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after the base onCreate, so subclasses that set content first already have their
		// layout in place.
		setPortraitOnly(!(AppConfig
				.getInstance().isPad()));
		registerReceiver();
	}
	
	private void registerReceiver(){
		receiver = new FinishReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(finishAction);
		// Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
		// it.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
	}
	
	class FinishReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
		
	}

	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver created in onCreate, so a destroyed screen receives no further
		// finish broadcasts.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
		super.onDestroy();
	}
}
