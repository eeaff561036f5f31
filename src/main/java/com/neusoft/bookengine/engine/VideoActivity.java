/*
 * Plays a local video file full screen and closes without a transition when the video ends or is
 * tapped. onCreate builds the VideoView, applies the screenOrientation extra and sets the
 * listeners. onStart then loads the path extra as a file URI and starts playback, so this setup
 * repeats each time onStart runs.
 */
package com.neusoft.bookengine.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.File;

public class VideoActivity extends Activity {
	
	public VideoView m_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		m_view = new VideoView(this);
		m_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(m_view);
		
		Intent intent = getIntent();
		if (intent != null) {
			String screenOrientation = intent.getStringExtra("screenOrientation");
			if ("landscape".equals(screenOrientation)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if ("portrait".equals(screenOrientation)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		
		m_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Playback is stopped before finishing so the player releases the video as the
				// activity closes.
				VideoView view = (VideoView) v;
				view.stopPlayback();			
				
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		m_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
				overridePendingTransition(0, 0);
			}
		});			
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Intent intent = getIntent();
		if (m_view != null && intent != null) {
			String path = intent.getStringExtra("path");
			// A missing path leaves the view empty until it is tapped or back is pressed.
			if (path != null) {
				Uri uri = Uri.fromFile(new File(path));
				m_view.setVideoURI(uri);
				m_view.start();
			}
		}					
	}
	
	@Override
	public void onBackPressed() {
    	super.onBackPressed();
    	// Leaving with the back key also skips the exit animation, the same as the other two ways
    	// out.
    	overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
				
	}
}
