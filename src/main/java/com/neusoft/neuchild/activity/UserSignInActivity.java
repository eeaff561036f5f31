/*
 * Hosts SignInFragment with the intent's extras and passes sign-in results from child screens back
 * to its caller. A pending ActionQueue action is captured when the activity is constructed. It is
 * run after a sign-in-by-other result and dropped when the activity is destroyed.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;

import com.neusoft.neuchild.controller.ActionQueue;
import com.neusoft.neuchild.fragment.user.SignInFragment;

public class UserSignInActivity extends BaseUserActivity {
	// 打开本页时保存的待执行操作
	private final ActionQueue.Action pendingAction = ActionQueue.getInstance().getPendingAction();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 addFragment(new SignInFragment(), getIntent().getExtras());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// Request 2 forwards only RESULT_REGISTER; other result codes leave this screen open.
			if (resultCode==SignInFragment.RESULT_REGISTER){
				setResult(SignInFragment.RESULT_REGISTER, data);
				this.finish();
			}
			break;
		case 6:
		case 7:
			if (resultCode==SignInFragment.RESULT_SIGN_IN_BY_OTHER){
				setResult(SignInFragment.RESULT_SIGN_IN_BY_OTHER, data);
				this.finish();
				// finish() only schedules closing, so the pending action runs right after the
				// result is set.
				ActionQueue.getInstance().runPendingAction();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the action captured at construction.
		ActionQueue.getInstance().dropPendingAction(pendingAction);
	}

	@Override
	protected String getPageTitle() {
		return null;
	}




	
}
