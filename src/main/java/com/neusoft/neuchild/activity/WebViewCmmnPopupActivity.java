/*
 * Shows the web page from the url extra under the title from the title extra, with a back button
 * that closes the page.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.neusoft.neuchild.R;

/**
 * 网页弹出页：显示 extras 中 title 标题和 url 网页
 */
public class WebViewCmmnPopupActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_popup);
		((TextView) findViewById(R.id.tv_page_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview_popup);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView frees its resources when the page goes away.
		webView.destroy();
		super.onDestroy();
	}
}
