/*
 * Opens a package's index page from local storage in a full-screen WebView and, when an audio path
 * is given and the file exists, loops that audio until the page is destroyed.
 */
package com.neusoft.neuchild.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

/**
 * 组件包（.package）读物：在WebView中打开包的首页，同时播放包的音频
 */
public class WebViewActivity extends Activity {
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		setContentView(web);
		// index_html is taken as a file-system path and turned into a file URL.
		web.loadUrl("file://" + getIntent().getStringExtra("index_html"));

		String audio = getIntent().getStringExtra("audio");
		// A missing or non-file path leaves the page silent; any playback error is printed and the
		// page still shows.
		if (audio != null && new File(audio).isFile()) {
			try {
				player = new MediaPlayer();
				player.setDataSource(audio);
				player.setLooping(true);
				player.prepare();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// player stays null when no audio was set up; release frees the native player and stops
		// the loop.
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
