/*
 * Confirmation screen shown after a class is created or joined. The isteacher extra, true by
 * default, chooses between the created and joined wording and picks which main activity the enter
 * button opens, each time with the from-scan flag set to true. Whenever the screen starts it sends
 * an ExitApp broadcast.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.R;

public class CreateClassSucceed extends BaseActivity {
	// 布局元素
	private TextView inviteButton, goInButton;
	private TextView titleText, joinText;

	// 标志位
	boolean isTeacher = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen(false);
		setContentView(R.layout.activity_create_class_succeed);
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title_of_succeed);
		joinText = (TextView) findViewById(R.id.tv_succeed_join_or_create);
		inviteButton = (TextView) findViewById(R.id.tv_invite_students);
		// The invite button is always hidden on this screen.
		inviteButton.setVisibility(View.GONE);
		goInButton = (TextView) findViewById(R.id.go_in_xuetang);
		isTeacher = getIntent().getBooleanExtra("isteacher", true);
		if (!isTeacher) {
			titleText.setText("加入成功");
			joinText.setText("成功加入班级");
		}
		goInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = null;
				if (isTeacher) {
					i = new Intent(CreateClassSucceed.this,
							TeacherMainActivity.class);
				} else {
					i = new Intent(CreateClassSucceed.this,
							StudentMainActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putBoolean(
						ParamsKey.XUETANG_INTENT_CREATECLASSSUCCEED_FROMSCAN,
						true);
				i.putExtras(bundle);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the screen becomes visible, so the broadcast goes out each time,
		// not only on first launch.
		exitApp();
	}

	/**
	 * 退出多个activity
	 */
	protected void exitApp() {
		Intent intent = new Intent();
		intent.setAction("ExitApp");
		sendBroadcast(intent);
	}
}
