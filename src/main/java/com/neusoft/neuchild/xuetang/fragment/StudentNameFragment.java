/*
 * Lets the logged-in student change their name and save it to the server. The student is reloaded
 * from XtUserDataControl on each resume and whenever the xt_action_change_student local broadcast
 * arrives, and the current name becomes the input hint. A text watcher enables the OK button only
 * for a non-empty name that differs from the stored one. The save listener sends the update
 * through RemoteApi; on success it stores the new name locally, then broadcasts it on tablets or
 * closes the activity on phones. The receiver is registered in onResume and removed in onPause,
 * and pending requests are cancelled in onDestroy.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import android.text.TextUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.LengthInputFilter;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.view.actionbar.ActionBarStyles;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 更改学生名字
 */
public class StudentNameFragment extends SplitPaneFragment {

    private RemoteApi presenter;
    private EditText nameEdit;
    private TextView okButton;
    private NameSaveClickListener saveListener;
    private NameChangeReceiver nameChangeReceiver;
    private LocalBroadcastManager broadcastManager;
    // user信息
    private XtUserDataControl userDataControl;
    /**
     * Loaded in onResume. The text watcher and the save callback both read it, so it must be set
     * before the user types.
     */
    private StudentInfo student;
    private XtActionBar actionBar;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.xt_fragment_student_changename, viewGroup, false);
    }

    @Override
    public void bindViews(View view) {
        okButton = (TextView) view.findViewById(R.id.student_info_ok);
        actionBar = (XtActionBar) view.findViewById(R.id.xtactionbar);
    }

    @Override
    public void initView(View view) {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        nameChangeReceiver = new NameChangeReceiver();

        // Tablets use the host's action bar with a close label and hide this layout's own bar;
        // phones style and title the local bar.
        if(DeviceUtils.isTablet(getActivity())) {
            getXtActionBar().setTitle(getResources().getString(R.string.xt_me));// 添加标题
            getXtActionBar().getLeftView().setText("关闭");
            actionBar.setVisibility(View.GONE);
        } else {
            ActionBarStyles.applyDefaultStyle(actionBar);// 添加标题
            actionBar.setTitle(getResources().getString(R.string.xt_change_name));
        }

        saveListener = new NameSaveClickListener();
        presenter = new RemoteApi(getActivity(), this);
        // Stays disabled until the watcher sees a non-empty name that differs from the current
        // one.
        okButton.setEnabled(false);
        okButton.setOnClickListener(saveListener);
        nameEdit = (EditText) view.findViewById(R.id.student_change_name);
        nameEdit.addTextChangedListener(nameWatcher);
        // Input length is limited through a LengthInputFilter constructed with 8.
        InputFilter[] filters = {new LengthInputFilter(8, getActivity())};
        nameEdit.setFilters(filters);

        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);

        // Phones focus the field and open the keyboard once, after 100 ms, on the Timer's own
        // thread. Tablets leave focus alone.
        if(!DeviceUtils.isTablet(getActivity())) {
            nameEdit.requestFocus();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) nameEdit.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(nameEdit, 0);
                }
            }, 100);
        }
    }

    @Override
    public void onResume() {
        // Loads the student before registering the receiver; a broadcast handled later just
        // reloads over it.
        loadStudentInfo();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xt_action_change_student");
        broadcastManager.registerReceiver(nameChangeReceiver, intentFilter);

        super.onResume();
    }

    @Override
    public void onPause() {
        // Removes the receiver registered in onResume, so change broadcasts are only handled while
        // the page is resumed.
        broadcastManager.unregisterReceiver(nameChangeReceiver);

        hideKeyboard(nameEdit);

        super.onPause();
    }

    /**
     * Returns false, so the touch still reaches other handlers after the keyboard is hidden.
     */
    public boolean onTouchHideKeyboard(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard(getActivity().getCurrentFocus());
        }

        return false;
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard(View view) {

        // Asks the input manager only once the window has a decor view. view must not be null,
        // because its window token is read.
        if (getActivity().getWindow().peekDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // With stored name "Ann", typing "Ann" or only spaces keeps OK disabled, while "Anna"
            // enables it. Emptiness is checked on the trimmed text, but the comparison uses the
            // untrimmed text.
            if (!TextUtils.isEmpty(nameEdit.getText().toString().trim()) && !s.toString().equals(student.getName())) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * 保存学生信息触发的点击事件
     */
    class NameSaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.student_info_ok://  保存
                    DeviceUtils.playClickEffect(getActivity());
                    // Disabled while the request is pending so repeated taps don't send it again;
                    // only a non-zero response turns it back on.
                    okButton.setEnabled(false);
                    // Sends the student id and the new name as typed; the empty string and 0 are
                    // passed as the other profile values.
                    presenter.updateStudentProfile(student.getStudent_id(), nameEdit.getText().toString(), "", 0,
                            new ApiCallbacks.ResultCallback() {
                                @Override
                                public void onResult(int responseCode, String responseBody) {
                                    if (responseCode == 0) {
                                        ToastUtils.show(getActivity(), getResources().getString(R.string.xt_change_success),
                                                Toast.LENGTH_SHORT);

                                        // 保存正确更新本地数据
                                        student.setName(nameEdit.getText().toString());
                                        userDataControl.saveStudentInfo(student);

                                        // Tablets stay on the page, show the new name as the hint
                                        // and broadcast it under xt_action_student_change_info;
                                        // phones close the activity.
                                        if(DeviceUtils.isTablet(getActivity())) {
                                            nameEdit.setHint(nameEdit.getText().toString());

                                            Intent intent = new Intent("xt_action_student_change_info");
                                            intent.putExtra("xt_intent_name", nameEdit.getText().toString());
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        } else {
                                            getActivity().finish();
                                        }
                                        // Clearing the field fires the watcher with empty text,
                                        // which keeps OK disabled until the next edit.
                                        nameEdit.setText(null);
                                    } else {
                                        okButton.setEnabled(true);
                                    }
                                }
                            });
                    break;
            }
        }
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancels any requests still pending on the presenter before the fragment is torn down.
        presenter.cancelAll();
        super.onDestroy();
    }

    /**
     * Creates a new XtUserDataControl on each call, and the save callback uses whichever instance
     * was made last.
     */
    private void loadStudentInfo() {
        userDataControl = new XtUserDataControl(getActivity());
        student = userDataControl.getLoginStudent();
        nameEdit.setHint(student.getName());
    }

    /**
     * Reloads the logged-in student when the change broadcast arrives, which refreshes the hint
     * and the name the watcher compares against.
     */
    class NameChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            loadStudentInfo();
        }
    }
}
