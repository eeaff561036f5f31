/*
 * Shows a video from a file path passed in the intent. The intent can also set a fixed landscape
 * or portrait orientation. The screen closes with no transition animation when the video ends,
 * when it is tapped, or on back.
 */
package com.neusoft.bs.newmedia.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.VideoView;

import com.neusoft.bs.newmedia.booktest.R;

import java.io.File;

/**
 * 
 *功能模块：<br>
 * 内容摘要：视频播放的Activity<br>
 * 其他：无<br>
 */
public class VideoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_view);

		Intent intent = getIntent();
		if (intent != null) {
			// Only "landscape" or "portrait" changes the orientation; any other value, or no
			// extra, leaves the default.
			String orientation = intent.getStringExtra("screenOrientation");
			if ("landscape".equals(orientation)) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if ("portrait".equals(orientation)) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		final VideoView videoView = (VideoView) findViewById(R.id.media_view);
		// A tap on the video stops playback and closes the screen; overridePendingTransition(0, 0)
		// after finish removes the exit animation.
		videoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoView videoView = (VideoView) v;
				videoView.stopPlayback();
				VideoActivity.this.finish();
				VideoActivity.this.overridePendingTransition(0, 0);
			}
		});

		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				VideoActivity.this.finish();
				VideoActivity.this.overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The file is set and started here rather than in onCreate, so each return to the
		// foreground loads and starts the path again.
		Intent intent = getIntent();
		VideoView videoView = (VideoView) findViewById(R.id.media_view);
		if (videoView != null && intent != null) {
			String path = intent.getStringExtra("path");
			if (path != null) {
				Uri uri = Uri.fromFile(new File(path));
				videoView.setVideoURI(uri);
				videoView.start();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same zero animation as the tap and completion exits.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
