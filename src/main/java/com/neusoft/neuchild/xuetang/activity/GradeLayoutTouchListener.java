/*
 * Touch listener for the grade popup's inner layout. It consumes every touch by returning true, so
 * touching the popup's content does not close it.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 年级弹框内部的触摸不关闭弹框
 */
class GradeLayoutTouchListener implements View.OnTouchListener {
	private final StudentSwitchClasss.GradePopup popup;

	GradeLayoutTouchListener(StudentSwitchClasss.GradePopup popup) {
		this.popup = popup;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
