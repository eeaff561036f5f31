/*
 * Shows the page named by the launch intent's data URI in a full-screen WebView with zoom and
 * JavaScript on. An 80 by 80 image button, drawn from the home_btn.png asset, sits over the page
 * and closes the activity. The screenOrientation extra locks the screen to landscape or portrait;
 * any other value leaves it unchanged.
 */
package com.neusoft.bookengine.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class EngineWebViewActivity extends Activity {
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		WebView web = new WebView(this);
		web.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));			
		rl.addView(web);		
		
		Intent intent = getIntent();
		if (intent != null) {
			String screenOrientation = intent.getStringExtra("screenOrientation");
			if ("landscape".equals(screenOrientation)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if ("portrait".equals(screenOrientation)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}			
		}
		
		Uri uri = intent.getData();
		WebSettings webSetting = web.getSettings();
		// Local file URIs sent by the reader can load, but scripts in file pages cannot read other
		// files or other origins.
		webSetting.setAllowFileAccess(true);
		webSetting.setAllowFileAccessFromFileURLs(false);
		webSetting.setAllowUniversalAccessFromFileURLs(false);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setJavaScriptEnabled(true);		
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		
		web.loadUrl(uri.toString());
		
		ImageView btn = new ImageView(this);
		AssetManager manager = getResources().getAssets();
		try {
			InputStream is = manager.open("home_btn.png");
			     		
     		//不加载图片
     		BitmapFactory.Options opts = new BitmapFactory.Options();
     		// The first decode only fills opts with the image size; the stream is then reset and
     		// decoded in full with the same options.
     		opts.inJustDecodeBounds = true;
     		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);	
     		
     		//加载图片
     		opts.inJustDecodeBounds = false;
     		is.reset();
     		bitmap = BitmapFactory.decodeStream(is, null, opts);
     		is.close();     		
     		// If the asset cannot be opened, the button has no image but still closes the
     		// activity.
     		btn.setImageDrawable(new BitmapDrawable(bitmap));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The size is in pixels, not dp; the button is added after the WebView, so it draws on top
		// at the top-left corner.
		btn.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
		rl.addView(btn);
		setContentView(rl);	
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();		
					
	}
	
	@Override
	protected void onStop() {
		super.onStop();
				
	}
}
