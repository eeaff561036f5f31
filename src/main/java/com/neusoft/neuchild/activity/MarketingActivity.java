/*
 * Reuses the web popup screen by copying the marketing title and URL extras into the "title" and
 * "url" extras before the parent's onCreate reads them.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;

/**
 * 营销活动页：与网页弹出页同一页面，标题 market_top_title，网页 market_url
 */
public class MarketingActivity extends WebViewCmmnPopupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", getIntent().getStringExtra("market_top_title"));
		getIntent().putExtra("url", getIntent().getStringExtra("market_url"));
		super.onCreate(savedInstanceState);
	}
}
