/*
 * Runs when a class-list request finishes, whatever the error code. It refreshes the adapter over
 * act.classes and shows the empty hint when that list is empty.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.view.View;

import com.neusoft.neuchild.net.RankRequest;

/**
 * 班级列表返回：刷新列表，无班级时显示提示
 */
class ClassListCallback implements RankRequest.RankCallback {
	private final StudentSwitchClasss act;

	ClassListCallback(StudentSwitchClasss act) {
		this.act = act;
	}

	@Override
	public void onResult(int error, String msg) {
		act.classAdapter.notifyDataSetChanged();
		act.noClassView.setVisibility(act.classes.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
