/*
 * Base class for the store and shelf tab pages. It keeps the activity as context, wires the store
 * button each time a layout is set, and offers lookups for the current user and the bottom bar. It
 * also offers a switch to the store main page.
 */
package com.neusoft.neuchild.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;

/**
 * 书城/书架标签页的基类：当前用户、底部栏（书城、书架按钮）
 */
public class BaseTabStoreShelfActivity extends BaseActivity {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null until onCreate runs.
		context = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Wired here rather than in onCreate, so every layout a subclass sets gets the handler;
		// layouts without btn_store are skipped.
		View storeBtn = findViewById(R.id.btn_store);
		if (storeBtn != null) {
			storeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshPages();
				}
			});
		}
	}

	/** 当前用户，游客为null */
	public User getCurrentUser() {
		// A new UserDao is built on each call, so the result reflects the current user stored at
		// that moment.
		return new UserDao(this).getCurrentUser();
	}

	/** 底部栏 */
	public View getBottomBar() {
		return findViewById(R.id.bottom_bar);
	}

	/** 切到书城页 */
	public void refreshPages() {
		startActivity(new Intent(this, BookStoreMainActivity.class));
		// Finishing keeps this page off the back stack behind the new store page.
		finish();
	}
}
