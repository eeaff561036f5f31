/*
 * Lets the logged-in student change their student number. createView, bindViews and initViews
 * build the screen in that order. A text watcher enables the submit button only for valid input,
 * and the click listener sends the change request. On success, the new number is zero-padded and
 * saved to the stored student info, and a local broadcast is sent. A tablet then clears the field
 * and hides the keyboard, while a phone closes the activity.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.net.NetRequest2;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.ApiBuilder;
import com.neusoft.neuchild.xuetang.response.ApiUrls;
import com.neusoft.neuchild.xuetang.view.actionbar.ActionBarStyles;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

import java.util.regex.Pattern;

public class ChangeStudentNumFragment extends SplitPaneFragment {
	private XtActionBar actionBar;
	private EditText studentNumEdit;
	private Button changeButton;
	private NetRequest2 netRequest;
	/**
	 * Set only inside getStudentId, which runs while submitChange builds its request, and read
	 * later in onSuccess to save the new number.
	 */
	private XtUserDataControl userDataControl;
	private StudentInfo studentInfo;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.xt_fragment_student_change_num, container, false);
		return view;
	}

	@Override
	protected void bindViews(final View parent) {
		actionBar = parent.findViewById(R.id.actionbar_student_change_num);
		changeButton = parent.findViewById(R.id.btn_change_student_num);
		studentNumEdit = parent.findViewById(R.id.et_student_num);
	}

	@Override
	protected void initViews(final View parent) {
		String titleName = getResources().getString(R.string.xt_change_student_num);

		netRequest = new NetRequest2(getActivity(), this);
		// On a tablet the host's title bar shows the title and this fragment's own bar is hidden;
		// on a phone the fragment's bar is styled and used.
		if (DeviceUtils.isTablet(getActivity())) {
			getHostTitleBar().setTitle(titleName);
			actionBar.setVisibility(View.GONE);
		} else {
			ActionBarStyles.applyStyle(actionBar);
			actionBar.setTitle(titleName);
		}
		studentNumEdit.setFocusable(false);
		studentNumEdit.setFocusableInTouchMode(true);
		// Starts disabled so an empty field cannot be submitted.
		changeButton.setEnabled(false);
		studentNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					// Only a non-zero number of one or two digits that differs from the current one can be submitted
					if (Pattern.matches("^\\d{1,2}$", s.toString())) {

						XtUserDataControl dataControl = new XtUserDataControl(getActivity());
						StudentInfo studentInfo = dataControl.getLoginStudent();
						String studentNum = studentInfo.getStudentNumber();
						if (studentNum != null && studentNum.length() > 0) {
							// The comparison is numeric, so a stored "05" and typed "5" count as
							// equal and keep the button disabled, while typing "7" enables it;
							// "00" is rejected as zero.
							if (Integer.parseInt(s.toString()) != 0 && Integer.parseInt(studentNum) != Integer.parseInt(s.toString())) {
								changeButton.setEnabled(true);
							} else {
								changeButton.setEnabled(false);
							}
						} else {
							// With no stored number, any non-zero one- or two-digit value is
							// accepted.
							if (Integer.parseInt(s.toString()) == 0) {
								changeButton.setEnabled(false);
							} else {
								changeButton.setEnabled(true);
							}
						}
					} else {
						changeButton.setEnabled(false);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitChange();
			}
		});
	}

	@Override
	public String getTitle() {
		return null;
	}

	private void submitChange() {
		// getStudentId() is evaluated while the parameters are built, before the request is sent,
		// which fills the userDataControl and studentInfo fields that onSuccess depends on.
		netRequest.sendRequest(1, ApiUrls.CHANGE_STUDENT_NUM_URL, ApiBuilder.getInstance().changeStudentNumParams(getStudentId(), studentNumEdit.getText().toString()), Model.class, new JsonCallback<Model>(getRequestOwner()) {
			@Override
			public void onSuccess(Model model) {
				super.onSuccess(model);
				// Disabled after success so the same value is not resent; onFailure re-enables it
				// so the user can retry.
				changeButton.setEnabled(false);
				ToastUtils.showToast(getActivity(), getResources().getString(R.string.xt_change_success));
				// The saved form is always two digits, e.g. input "7" is stored as "07".
				studentInfo.setStudentNumber(formatNumber(studentNumEdit.getText().toString()));
				userDataControl.saveStudentInfo(studentInfo);
				// Other components can listen for this local action to pick up the new number.
				Intent intent = new Intent("xt_action_change_student_num");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				if (DeviceUtils.isTablet(getActivity())) {
					// Clearing the text fires onTextChanged with an empty string, which fails the
					// pattern and leaves the button disabled.
					studentNumEdit.setText(null);
					hideKeyboard(studentNumEdit);
				} else {
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				changeButton.setEnabled(true);
			}
		});
	}

	private String getStudentId() {
		userDataControl = new XtUserDataControl(getActivity());
		studentInfo = userDataControl.getLoginStudent();
		return studentInfo.getStudent_id() + "";
	}

	@Override
	public void onDestroy() {
		// Cancels outstanding requests before the fragment goes away.
		netRequest.cancelAll();
		super.onDestroy();
	}

	// Pads single-digit numbers with a leading zero
	private String formatNumber(String str) {
		// The watcher only enables submitting for one or two digits, so parsing here receives a
		// small non-negative number.
		int number = Integer.parseInt(str);
		if (number < 10) {
			return 0 + "" + number;
		} else {
			return number + "";
		}
	}

	protected void hideKeyboard(View view) {
		// The keyboard is hidden through the decor view's window token, and nothing is done if the
		// decor view does not exist yet.
		View decorView = getActivity().getWindow().peekDecorView();
		if (decorView != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		}
	}
}
