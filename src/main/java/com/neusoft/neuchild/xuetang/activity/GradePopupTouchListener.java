/*
 * Touch listener for the area around the grade popup. It consumes every event and dismisses the
 * popup when the finger lifts.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点击年级弹框以外区域时关闭
 */
class GradePopupTouchListener implements View.OnTouchListener {
	private final StudentSwitchClasss.GradePopup popup;

	GradePopupTouchListener(StudentSwitchClasss.GradePopup popup) {
		this.popup = popup;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acting only on ACTION_UP closes the popup once per tap, not on the down or move events.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			popup.dismiss();
		}
		return true;
	}
}
