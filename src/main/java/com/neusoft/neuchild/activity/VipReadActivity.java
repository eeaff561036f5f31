/*
 * Fills the shared text-page layout with a fixed VIP-reading title and text from resources; the
 * back button closes the page.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.R;

/**
 * VIP阅读页：开通VIP的入口
 */
public class VipReadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.tv_page_title)).setText(R.string.vip_read_title);
		((TextView) findViewById(R.id.tv_page_content)).setText(R.string.vip_read_content);
		// Same button id and layout as the task page, so both pages close the same way.
		findViewById(R.id.btn_back_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
