/*
 * Shows the gold-coin animation layout and closes as soon as the user taps anywhere on its root
 * view.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.view.View;

import com.neusoft.neuchild.R;

/**
 * 每天首次进入书架的金币动画，点击关闭
 */
public class GoldAnimActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_anim);
		// The listener sits on the root view, so any tap on the screen dismisses it.
		findViewById(R.id.gold_anim_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
