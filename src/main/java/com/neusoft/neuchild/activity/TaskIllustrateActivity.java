/*
 * Shows a newbie task's title and content in the shared text-page layout, taken from the
 * serialized task in the intent; the back button closes the page.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.NewbieTask;

/**
 * 任务说明页：任务名和完成方法（extra new_task）
 */
public class TaskIllustrateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		NewbieTask task = (NewbieTask) getIntent().getSerializableExtra("new_task");
		// Without the extra, both text views keep whatever text the layout defines.
		if (task != null) {
			((TextView) findViewById(R.id.tv_page_title)).setText(task.getTitle());
			((TextView) findViewById(R.id.tv_page_content)).setText(task.getContent());
		}
		findViewById(R.id.btn_back_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
