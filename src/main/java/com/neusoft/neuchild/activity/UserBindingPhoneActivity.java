/*
 * Builds a small form in code and checks the number locally. It then sends the number to the
 * server on a worker thread and handles the reply on the UI thread. The action that ActionQueue
 * held when this page was created runs once after a successful bind, and is dropped if the page
 * closes without one.
 */
package com.neusoft.neuchild.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.neusoft.neuchild.controller.ActionQueue;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.utils.ToastUtils;

/**
 * 绑定手机：输入手机号提交服务器，成功后保存到当前用户
 * 从下载进入时（flag_buy_book 4105）绑定成功后以该结果码返回
 */
public class UserBindingPhoneActivity extends Activity {
	EditText phoneEdit;
	Button bindButton;
	// 打开本页时保存的待执行操作
	private final ActionQueue.Action pendingAction = ActionQueue.getInstance().getPendingAction();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		phoneEdit = new EditText(this);
		phoneEdit.setHint("请输入手机号");
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		layout.addView(phoneEdit);
		bindButton = new Button(this);
		bindButton.setText("绑定");
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind(phoneEdit.getText().toString().trim());
			}
		});
		layout.addView(bindButton);
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drop compares by identity, so an action already run and cleared on success, or a newer
		// one saved since, is left alone.
		ActionQueue.getInstance().dropPendingAction(pendingAction);
	}

	private void bind(final String mobile) {
		final User user = new UserDao(this).getCurrentUser();
		// With no signed-in user there is nothing to bind, so the page just closes.
		if (user == null) {
			finish();
			return;
		}
		// matches() needs the whole trimmed text to be 1 followed by ten digits: 12345678901
		// passes, 2345678901 and 1234567890 fail.
		if (!mobile.matches("1\\d{10}")) {
			ToastUtils.show(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT);
			return;
		}
		// Stays disabled until the reply arrives so repeated taps send no duplicate requests; both
		// outcomes enable it again.
		bindButton.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new OnlineService(getApplicationContext()).bindPhone(user.getUserId(), mobile);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bindButton.setEnabled(true);
						// Only the reply "0" counts as success; any other text, null included,
						// goes into the failure toast.
						if ("0".equals(result)) {
							ToastUtils.show(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT);
							// Sends back the caller's flag_buy_book value as the result code, or
							// RESULT_OK when the extra is absent.
							setResult(getIntent().getIntExtra("flag_buy_book", RESULT_OK));
							finish();
							// finish() only schedules the close, so the action runs before
							// onDestroy tries to drop it.
							ActionQueue.getInstance().runPendingAction();
						} else {
							ToastUtils.show(getApplicationContext(), "绑定失败：" + result, Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}).start();
	}
}
