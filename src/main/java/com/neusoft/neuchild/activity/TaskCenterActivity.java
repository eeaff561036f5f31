/*
 * Hosts the task-center fragment container. Back first pops pages from the container's child back
 * stack, and only leaves the activity once that stack is empty.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.fragment.UntitledFragment;

/**
 * 任务中心：容器 UntitledFragment（首页 UntitledContentFragment），返回键先退回容器内的上一页
 */
public class TaskCenterActivity extends BaseActivity {
	private UntitledFragment containerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_center);
		containerFragment = (UntitledFragment) getFragmentManager().findFragmentById(R.id.taskCenterContent);
		// After a recreation the fragment manager restores the container, so one is added only on
		// the first creation.
		if (containerFragment == null) {
			containerFragment = new UntitledFragment();
			getFragmentManager().beginTransaction().add(R.id.taskCenterContent, containerFragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// popFragment is called only while the child back stack has entries.
		if (containerFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
			containerFragment.popFragment();
		} else {
			super.onBackPressed();
		}
	}
}
