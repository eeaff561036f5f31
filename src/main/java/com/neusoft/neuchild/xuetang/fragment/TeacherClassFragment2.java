/*
 * Shows one class's management panel: its invite code, student count and monitor, plus buttons to
 * delete students, invite students and change the monitor. The student data is fetched again on
 * every resume and whenever a local change-monitor broadcast arrives, and the result is written
 * straight into the count and monitor texts. On a pad, each button pushes a fragment into the
 * split pane; on a phone it starts an activity. Both paths share one argument bundle that carries
 * the class. The receiver is registered in initViews and unregistered in onDestroyView.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ShareSdk;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.ChangeMonitorActivity;
import com.neusoft.neuchild.xuetang.activity.DeleteStudentActivity;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.StudentListInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.util.ClassInviteTask;
import com.neusoft.neuchild.xuetang.util.RequestManager;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

import java.util.ArrayList;
import java.util.List;

public class TeacherClassFragment2 extends SplitPaneFragment {

	private Bundle arguments;
	private RemoteApi dataLoader;
	private int itemNum;
	private List<StudentListInfo> students;
	private ClassInfo classInfo;

	/**
	 * Shared arguments for every screen opened from this page. It holds the ClassInfo under the
	 * student-list key, and openStudentList later adds its caller code, which then stays in the
	 * bundle for the monitor screen as well.
	 */
	private Bundle studentBundle;
	private LinearLayout btnDeleteStudent;
	private LinearLayout btnInviteStudent;
	private LinearLayout btnSetOnduty;
	private TextView tvStudentNum;
	private TextView tvInviteNum;
	private TextView tvMonitor;
	private RequestManager requestManager;
	/**
	 * Any local broadcast with the change-monitor action reloads the students, so the monitor text
	 * reflects the new choice.
	 */
	private BroadcastReceiver monitorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadStudents();
		}
	};

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater
				.inflate(R.layout.xt_fragment_teacher_class_thing, container,
						false);
		if (DeviceUtils.isPad(getActivity())) {
			view.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		}
		return view;
	}

	@Override
	public void findViews(View view) {
		btnDeleteStudent = (LinearLayout) view
				.findViewById(R.id.ll_delete_student);
		btnInviteStudent = (LinearLayout) view
				.findViewById(R.id.ll_invite_student);
		btnSetOnduty = (LinearLayout) view.findViewById(R.id.ll_set_onduty);
		tvStudentNum = (TextView) view.findViewById(R.id.tv_num_of_student);
		tvInviteNum = (TextView) view.findViewById(R.id.tv_invite_num);
		tvMonitor = (TextView) view.findViewById(R.id.tv_monitor);
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(monitorReceiver);
		super.onDestroyView();

	}

	@Override
	public void initViews(View view) {
		LocalBroadcastManager
				.getInstance(getActivity())
				.registerReceiver(monitorReceiver,
						new IntentFilter("xt_local_broadcast_action_change_monitor"));
		requestManager = new RequestManager(getActivity());
		dataLoader = new RemoteApi(getActivity(), this);
		arguments = getArguments();
		classInfo = (ClassInfo) arguments
				.getSerializable("xt_intent_class_info");
		studentBundle = new Bundle();
		studentBundle.putSerializable("xt_intent_student_list", classInfo);
		// The page index given by ClassPagerFragment, passed on to the phone monitor activity.
		itemNum = arguments.getInt("xt_intent_item_num");
		ClassOperationListener listener = new ClassOperationListener(itemNum);

		if (classInfo != null) {
			tvInviteNum.setText(classInfo.getClass_code());
		}

		btnDeleteStudent.setOnClickListener(listener);
		btnSetOnduty.setOnClickListener(listener);
		btnInviteStudent.setOnClickListener(listener);

	}

	class ClassOperationListener implements View.OnClickListener {

		int itemNum;

		public ClassOperationListener(int position) {
			itemNum = position;
		}

		@Override
		public void onClick(View v) {
			DeviceUtils.hideSoftKeyboard(getActivity());
			switch (v.getId()) {
			case R.id.ll_delete_student:
				// 删除学生
				if (tvStudentNum != null
						&& !tvStudentNum
								.getText()
								.toString()
								.equals(getResources()
										.getString(
												R.string.xt_many_people, 0))) {
					openStudentList(1);
				} else {
					ToastUtils
							.show(getActivity(),
									getResources().getString(
											R.string.xt_not_available_student),
									Toast.LENGTH_SHORT);
				}
				break;
			case R.id.ll_invite_student:
				// 邀请学生
				inviteStudent(v);
				break;
			case R.id.ll_set_onduty:
				// 设置班长
				if (DeviceUtils.isPad(getActivity())) {
					getCallback().pushFragment(
							MonitorOndutyFragment.class.getName(),
							studentBundle);
				} else {
					// The phone path passes studentBundle itself as the class-info extra, so the
					// activity finds the ClassInfo inside that Bundle under the student-list key.
					Intent intent = new Intent(getActivity(),
							ChangeMonitorActivity.class);
					intent.putExtra("xt_intent_item_num", itemNum);
					intent.putExtra("xt_intent_class_info", studentBundle);
					startActivity(intent);
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * code identifies the caller, and the delete button passes 1. It is written into the shared
	 * bundle and, on a phone, also as a separate extra.
	 */
	private void openStudentList(int code) {
		studentBundle.putInt("xt_intent_student_list_from_which", code);
		if (DeviceUtils.isPad(getActivity())) {
			getCallback()
					.pushFragment(StudentListFragment.class.getName(),
							studentBundle);

		} else {
			Intent intent = new Intent(getActivity(),
					DeleteStudentActivity.class);
			intent.putExtra("xt_intent_student_list_from_which", code);
			intent.putExtra("xt_intent_student_list", studentBundle);
			intent.putExtra("fragment_name", StudentListFragment.class.getName());
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		// Reloading on each resume refreshes the count and monitor after returning from the
		// deletion or monitor screens.
		loadStudents();
		super.onResume();
	}

	private void loadStudents() {
		// A fresh list is made for each call and filled in place before the callback runs, so
		// results from an earlier request are never mixed in.
		students = new ArrayList<StudentListInfo>();
		if (classInfo != null) {
			try {
				dataLoader.fetchStudentList("s", classInfo.getClass_id(),
						0, students,
						new ApiCallbacks.ResultCallback() {

							@Override
							public void onResult(int resultCode, String info) {
								if (resultCode == 0) {

									// Only the first entry is read, and the size of its inner list
									// is the student count: 30 students give xt_many_people
									// formatted with 30. An empty result leaves the previous texts
									// untouched.
									if (!students.isEmpty()) {
										tvStudentNum
												.setText(getResources()
														.getString(
																R.string.xt_many_people,
																students.get(0).getmList().size()));
										// The monitor text defaults to not-available. The loop
										// then replaces it with the first student whose is_monitor
										// is non-zero and returns, so if two students are flagged
										// only the earlier one is shown.
										tvMonitor.setText(getResources()
												.getString(
														R.string.xt_not_available));
										for (int i = 0; i < students.get(0)
												.getmList().size(); i++) {
											if (students.get(0).getmList()
													.get(i).getIs_monitor() != 0) {
												tvMonitor.setText(students
														.get(0).getmList()
														.get(i).getName());
												return;
											}
										}
										
									} 
								}

							}
						});
			} catch (Exception e) {
				// ignore
			}
		}
	}

	private void inviteStudent(View view) {
		DeviceUtils.hideSoftKeyboard(getActivity());
		// The share listener ignores every outcome: error, completion and cancel.
		requestManager.setListener(new ShareSdk.TaskListener() {

			@Override
			public void onError(ShareSdk.SharePlatform platform, Throwable e) {
			}

			@Override
			public void onComplete(ShareSdk.SharePlatform platform) {
			}

			@Override
			public void onCancel(ShareSdk.SharePlatform platform) {
			}
		});
		try {
			TeacherInfo teacher = new XtUserDataControl(getActivity())
					.getLoginTeacher();
			// The task gets a freshly read login teacher and this page's class, and show anchors
			// the share UI on the clicked view. Exceptions from this block are swallowed.
			ClassInviteTask task = new ClassInviteTask(getActivity(), teacher,
					classInfo);
			requestManager.setTask(task);
			requestManager.show(view);
		} catch (Exception e) {

		}
	}

	@Override
	public void onDestroy() {
		dataLoader.cancelAll();
		super.onDestroy();
	}
}
