/*
 * Rest reminder screen built entirely in code: a centered message with a button that closes the
 * screen.
 */
package com.neusoft.neuchild.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 护眼提醒：连续阅读到设定时间后提示休息
 */
public class EyesightActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout resource is used. The views are stacked vertically and centered.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView message = new TextView(this);
		message.setText("已经看了很久啦，休息一下眼睛吧");
		layout.addView(message);
		Button ok = new Button(this);
		ok.setText("知道了");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
