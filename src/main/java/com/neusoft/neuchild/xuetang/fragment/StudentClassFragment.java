/*
 * Runs the student's class menu screen. Setup registers a local broadcast receiver, styles the
 * menu rows for pad or phone, shows the logged-in student's number and fetches the class student
 * list to find the monitor. One click listener routes every row: on pads it swaps the detail pane
 * through the host callback and moves the row highlight and arrows, and on phones it starts an
 * activity with the shared intent. The list fetch fills the student list, the args bundle and
 * classIntent, and later clicks read them. Quitting sends a request, then reloads user data and
 * notifies the host activity.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.AssignHomeworkActivity;
import com.neusoft.neuchild.xuetang.activity.ClassMomentActivity;
import com.neusoft.neuchild.xuetang.activity.StudentChangeNumActivity;
import com.neusoft.neuchild.xuetang.activity.StudentClassActivity;
import com.neusoft.neuchild.xuetang.activity.StudentMainActivity;
import com.neusoft.neuchild.xuetang.common.ClassEventListener;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.data.MomentNewsNum;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.StudentListInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.view.BadgeView;

import java.util.ArrayList;

public class StudentClassFragment extends SplitPaneFragment {
	private TextView monitorNameText, studentNumText;
	private LinearLayout myClassItem, momentItem, monitorItem, quitItem, changeNumItem;
	private ImageView myClassArrow, momentArrow, changeNumArrow;
	private View badgeAnchor;
	private Dialog confirmDialog;
	private Bundle args; // 存放数据，以便页面跳转时使用
	private RemoteApi classRequester; // 网络服务

	/**
	 * Student id of the class monitor, or 0 until a fetch finds one or this student volunteers.
	 * The monitor click compares it with the logged-in student's id to pick its path.
	 */
	private int monitorId;
	/**
	 * Set only when the host activity implements Refreshable; quitClass calls refresh on it after
	 * user data reloads.
	 */
	private Refreshable classCallback;
	private BadgeView badgeView;
	private MomentNewsNum momentNewsNum;
	/**
	 * Reused intent for phone navigation. A successful fetch adds the student list bundle under
	 * "mListStudentInfo", and the moment click adds args as extras, so extras pile up across
	 * clicks.
	 */
	private Intent classIntent;
	private ClassChangeReceiver classReceiver;

	private LocalBroadcastManager broadcastManager;
	/**
	 * Optional host listener that is told when the student leaves the class; it stays null when
	 * the activity does not implement ClassEventListener.
	 */
	private ClassEventListener callbackListener;

	/**
	 * The fetch callbacks read their result from this list. Its first element holds the student
	 * entries and the teacher info used by the monitor logic.
	 */
	private ArrayList<StudentListInfo> studentLists;
	private StudentInfo loginStudent;
	private XtUserDataControl userDataControl;

	private Fragment currentFragment;

	/**
	 * Captures the host activity's optional interfaces. Each cast is guarded, so an activity that
	 * implements neither leaves both fields null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof Refreshable) {
			classCallback = (Refreshable) activity;
		}
		if (activity instanceof ClassEventListener) {
			callbackListener = (ClassEventListener) activity;
		}
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.xt_fragment_student_class, container, false);
	}

	/**
	 * Each arrow image is looked up inside its menu row, so the rows must be bound before the
	 * arrows.
	 */
	@Override
	public void bindViews(View view) {
		quitItem = (LinearLayout) view.findViewById(R.id.xt_class_student_quit);
		myClassItem = (LinearLayout) view.findViewById(R.id.xt_class_student_myclass);
		momentItem = (LinearLayout) view.findViewById(R.id.xt_class_student_moment);
		monitorItem = (LinearLayout) view.findViewById(R.id.xt_class_student_monitor);
		changeNumItem = (LinearLayout) view.findViewById(R.id.xt_class_change_student_num);

		monitorNameText = (TextView) view.findViewById(R.id.tv_student_monitor);
		studentNumText = (TextView) view.findViewById(R.id.tv_student_num);

		myClassArrow = (ImageView) myClassItem.findViewById(R.id.img_goto_myclass);
		changeNumArrow = (ImageView) changeNumItem.findViewById(R.id.img_goto_change_student_num);
		momentArrow = (ImageView) momentItem.findViewById(R.id.img_goto_moment);
		badgeAnchor = view.findViewById(R.id.badgeVieiw);
	}

	@Override
	public void initView(View view) {
		// The receiver listens for the student-number-change action, so the shown number, and on
		// pads the monitor, refresh when another screen changes them. onDestroy removes this
		// registration.
		classReceiver = new ClassChangeReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());

		IntentFilter filter = new IntentFilter();
		filter.addAction("xt_action_change_student_num");
		broadcastManager.registerReceiver(classReceiver, filter);

		// Pads show the rows as folded-paper tabs with my-class selected first; phones give every
		// row the same clickable background.
		if (DeviceUtils.isPad(getActivity())) {
			myClassItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
			momentItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
			monitorItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
			quitItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
			changeNumItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
		} else {
			myClassItem.setBackgroundResource(R.drawable.xt_me_item_click_bg);
			momentItem.setBackgroundResource(R.drawable.xt_me_item_click_bg);
			monitorItem.setBackgroundResource(R.drawable.xt_me_item_click_bg);
			quitItem.setBackgroundResource(R.drawable.xt_me_item_click_bg);
			changeNumItem.setBackgroundResource(R.drawable.xt_me_item_click_bg);
		}

		// The badge stays hidden until updateBadge gets a count of at least 1, and sits centred
		// vertically beside its anchor with a left margin of 30.
		badgeView = new BadgeView(getActivity());
		badgeView.setVisibility(View.INVISIBLE);
		badgeView.setTargetView(badgeAnchor);
		badgeView.setBadgeGravity(Gravity.CENTER_VERTICAL);
		badgeView.setMargins(30, 0, 0, 0);

		// These must exist before any fetch callback or click handler runs, since both write into
		// args and classIntent.
		args = new Bundle();
		classIntent = new Intent();
		classRequester = new RemoteApi(getActivity(), this);
		momentNewsNum = new MomentNewsNum();

		// On pads the detail pane opens on MyClassFragment at once with no arguments; the student
		// list reaches it later through setStudentList.
		if (DeviceUtils.isPad(getActivity())) {
			getCallback().replaceFragment(MyClassFragment.class.getName(), null);
			myClassItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
			myClassArrow.setVisibility(View.GONE);
		}
		// Must run before the fetch below, because it loads loginStudent, whose class id the
		// request needs.
		showStudentNumber();
		ClassMenuClickListener menuListener = new ClassMenuClickListener();
		myClassItem.setOnClickListener(menuListener);
		momentItem.setOnClickListener(menuListener);
		monitorItem.setOnClickListener(menuListener);
		changeNumItem.setOnClickListener(menuListener);
		// Placeholder until a fetch reports a monitor.
		monitorNameText.setText(getResources().getString(R.string.xt_not_available));
		quitItem.setOnClickListener(menuListener);

		// 学生端获取学生列表
		studentLists = new ArrayList<StudentListInfo>();
		try {
			DialogUtils.showLoading(getActivity());
			// Requests the class student list for role "s" into studentLists. Only result code 0
			// updates state; any other code leaves the placeholder monitor label and the empty
			// args.
			classRequester.fetchStudentList("s", loginStudent.getClass_id(), 0, studentLists, new ApiCallbacks.ResultCallback() {
				@Override
				public void onResult(int resultCode, String desc) {
					if (resultCode == 0) {
						// Stores the list in args, used as pad pane arguments, and also as a
						// nested bundle inside classIntent, so both navigation paths carry it.
						args.putSerializable("xt_intent_student_list", studentLists);
						classIntent.putExtra("mListStudentInfo", args);
						int i = 0;
						// Scans the first entry's students for the first nonzero monitor flag. For
						// example, flags [0, 1, 1] pick the second student and stop. If none is
						// flagged, the label keeps the placeholder and monitorId is unchanged.
						for (i = 0; studentLists != null && !studentLists.isEmpty() && i < studentLists.get(0).getmList().size(); i++) {
							monitorNameText.setText(getResources().getString(R.string.xt_not_available));
							if (studentLists.get(0).getmList().get(i).getIs_monitor() != 0) {
								monitorId = studentLists.get(0).getmList().get(i).getStudent_id();
								monitorNameText.setText(studentLists.get(0).getmList().get(i).getName());
								break;
							}
						}
						if (DeviceUtils.isPad(getActivity())) {
							// The lookup is posted so it runs on a later pass of the main looper
							// rather than inside this callback, after the pane replaced during
							// initView.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									currentFragment = getFragmentManager().findFragmentByTag(MyClassFragment.class.getName());
									((MyClassFragment) currentFragment).setStudentList(studentLists);
								}
							});
						}
					}
				}
			});
			DialogUtils.dismissLoading();
		} catch (Exception e) {
		}
	}

	/**
	 * Maps a count onto the badge: below 1 hides it, 1 to 99 shows the number, and 100 or more
	 * shows "99+". So 0 hides it, 42 shows 42 and 150 shows "99+".
	 */
	public void updateBadge(int num) {
		if (num < 1) {
			badgeView.setVisibility(View.INVISIBLE);
		} else if (num < 100) {
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setBadgeCount(num);
		} else {
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setBadgeCount("99+");
		}
	}

	/**
	 * Reloads the logged-in student from XtUserDataControl on each call, which also refreshes the
	 * loginStudent used by the fetches and click handlers. A null or empty number shows the
	 * placeholder string.
	 */
	private void showStudentNumber() {
		userDataControl = new XtUserDataControl(getActivity());
		loginStudent = userDataControl.getLoginStudent();
		if (loginStudent.getStudentNumber() != null && loginStudent.getStudentNumber().length() > 0) {
			studentNumText.setText(loginStudent.getStudentNumber());
		} else {
			studentNumText.setText(getResources().getString(R.string.xt_not_available));
		}
	}

	@Override
	public void onPause() {
		classRequester.cancelAll();
		super.onPause();
	}

	/**
	 * The same string is passed as the page name in the statistics events below.
	 */
	@Override
	public String getTitle() {
		return "学生端班级模块首页";
	}

	/**
	 * Cancels pending requests and undoes the receiver registration made in initView, so the
	 * broadcast manager stops delivering to this fragment once it is destroyed.
	 */
	@Override
	public void onDestroy() {
		classRequester.cancelAll();
		broadcastManager.unregisterReceiver(classReceiver);
		super.onDestroy();
	}

	/**
	 * One listener serves the menu rows and also the monitor dialog's two buttons, branching on
	 * the clicked view id.
	 */
	class ClassMenuClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Quitting asks for confirmation first. On confirm the quit request runs, and only
			// result code 0 clears the stored class status for the student role and then reloads
			// user data through quitClass.
			case R.id.xt_class_student_quit: // 退出班级
				DeviceUtils.playClickSound(getActivity());
				try {
					DialogUtils.showConfirmDialog((Context) getActivity(),
							"确定退出班级吗？\n退出后将无法看到与班级相关的信息！", new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {

							classRequester.fetchStudentClass(loginStudent.getStudent_id() + "", loginStudent.getClass_id() + "", new ApiCallbacks.ResultCallback() {
								@Override
								public void onResult(int resultCode, String desc) {
									if (resultCode == 0) {
										XtUtils.setClassStatus(getActivity(), RoleType.STUDENT, 0);
										quitClass();
									}
								}
							});
						}
					});
				} catch (Exception e) {
				}
				
				break;
			// On pads it highlights this row, hides its own arrow, shows the other two and loads
			// MyClassFragment with args. On phones it opens StudentClassActivity with classIntent,
			// which holds the list only if the fetch has already succeeded.
			case R.id.xt_class_student_myclass:
				DeviceUtils.playClickSound(getActivity());
				((StudentMainActivity) getActivity()).closeSideMenu();
				StatisticsUtils.onEvent(getActivity(), "学生端班级模块首页", "【我的班级】点击", null);
				if (DeviceUtils.isPad(getActivity())) {
					myClassItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
					momentItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					monitorItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					changeNumItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					myClassArrow.setVisibility(View.GONE);
					changeNumArrow.setVisibility(View.VISIBLE);
					momentArrow.setVisibility(View.VISIBLE);
					getCallback().replaceFragment(MyClassFragment.class.getName(), args);
				} else {
					classIntent.setClass(getActivity(), StudentClassActivity.class);
					startActivity(classIntent);
				}
				break;
			case R.id.xt_class_student_moment:
				// Clears the handler returned by getMomentNewsHandler before navigating. Pads load
				// ClassMomentFragment by class name; phones open ClassMomentActivity and hide the
				// badge after a 500 ms delay.
				getMomentNewsHandler().clear();
				DeviceUtils.playClickSound(getActivity());
				StatisticsUtils.onEvent(getActivity(), "学生端班级模块首页", "【班级圈】点击", null);
				// The role type goes into args before the branch, so both the pad pane and the
				// phone activity receive it.
				args.putSerializable("xt_intent_role_type", RoleType.STUDENT);
				if (DeviceUtils.isPad(getActivity())) {
					myClassItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					momentItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
					monitorItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					changeNumItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					myClassArrow.setVisibility(View.VISIBLE);
					momentArrow.setVisibility(View.GONE);
					changeNumArrow.setVisibility(View.VISIBLE);
					getCallback().replaceFragment("com.neusoft.neuchild.xuetang.fragment.ClassMomentFragment", args);
				} else {
					classIntent.putExtras(args);
					classIntent.setClass(getActivity(), ClassMomentActivity.class);
					startActivity(classIntent);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							badgeView.setVisibility(View.GONE);
						}
					}, 500);
				}
				break;
			case R.id.xt_class_student_monitor:
				StatisticsUtils.onEvent(getActivity(), "学生端班级模块首页", "【值日班长】点击", null);
				DeviceUtils.playClickSound(getActivity());
				// While the label shows this text no monitor is known, so a dialog asks whether
				// this student is today's monitor. Its buttons come back through this same
				// listener as btn_sure and btn_cancel.
				if (monitorNameText.getText().toString().equals("暂无")) {
					confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
					confirmDialog.setContentView(R.layout.dialog_reload);
					Button sureBtn = (Button) confirmDialog.findViewById(R.id.btn_sure);
					sureBtn.setOnClickListener(this);
					Button cancelBtn = (Button) confirmDialog.findViewById(R.id.btn_cancel);
					((TextView) confirmDialog.findViewById(R.id.tv_content)).setText("你是今天的值日班长吗？");
					cancelBtn.setOnClickListener(this);
					sureBtn.setText("我是");
					cancelBtn.setText("我不是");
					confirmDialog.show();
					break;
				}
				/**
				 * 当前登录的学生就是值日班长
				 */
				if (monitorId == loginStudent.getStudent_id()) {
					// This student is the monitor, so AssignHomeworkActivity opens with the
					// teacher id parsed from the first list entry and the is-teacher flag set to
					// 2. Both device branches build the same intent.
					Bundle bundle = new Bundle();
					bundle.putInt("xt_intent_teacher_id", Integer.parseInt(studentLists.get(0).getmTeacherInfo().getTeacher_id()));
					bundle.putInt("xt_intent_is_teacher", 2);
					if (DeviceUtils.isPad(getActivity())) {
						Intent intent = new Intent(getActivity(), AssignHomeworkActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), AssignHomeworkActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				}
				/**
				 * 当前登录者不是老师设置的值日班长，抱歉
				 */
				ToastUtils.show(getActivity(), "已有值日班长，注销前仅允许老师手动修改", Toast.LENGTH_SHORT);
				break;
			// Confirming makes this student the monitor. On result code 0 the local monitor id and
			// label switch to the logged-in student, so the next monitor click takes the homework
			// path.
			case R.id.btn_sure:
				DeviceUtils.playClickSound(getActivity());
				confirmDialog.dismiss();
				try {
					classRequester.fetchStudentClassTeacher("s", 0, loginStudent.getStudent_id(), loginStudent.getClass_id(), new ApiCallbacks.ResultCallback() {
						@Override
						public void onResult(int resultCode, String desc) {
							if (resultCode == 0) {
								monitorId = loginStudent.getStudent_id();
								monitorNameText.setText(loginStudent.getName());
								ToastUtils.show(getActivity(), "你已成为值日班长，再次点击管理班级", Toast.LENGTH_SHORT);
							}
						}
					});
				} catch (Exception e) {
				}
				break;
			// Declining only closes the dialog; no request is sent and the label stays as it was.
			case R.id.btn_cancel:
				StatisticsUtils.onEvent(getActivity(), "学生端班级模块首页", "【退出班级】点击", null);
				DeviceUtils.playClickSound(getActivity());
				confirmDialog.dismiss();
				break;
			// On pads this row's arrow becomes INVISIBLE while the other two show, and
			// ChangeStudentNumFragment loads without arguments. Phones open
			// StudentChangeNumActivity with the shared classIntent.
			case R.id.xt_class_change_student_num:
				DeviceUtils.playClickSound(getActivity());
				((StudentMainActivity) getActivity()).closeSideMenu();
				if (DeviceUtils.isPad(getActivity())) {
					myClassItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					momentItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					monitorItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					changeNumItem.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
					myClassArrow.setVisibility(View.VISIBLE);
					momentArrow.setVisibility(View.VISIBLE);
					changeNumArrow.setVisibility(View.INVISIBLE);
					getCallback().replaceFragment(ChangeStudentNumFragment.class.getName(), null);
				} else {
					classIntent.setClass(getActivity(), StudentChangeNumActivity.class);
					startActivity(classIntent);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Empties the shared list before refetching, since the callback reads its results from this
	 * same list. It then repeats the monitor scan from initView but does not push the list to the
	 * pad pane.
	 */
	private void refreshMonitor() {
		if (!studentLists.isEmpty()) {
			studentLists.clear();
		}
		classRequester.fetchStudentList("s", loginStudent.getClass_id(), 0, studentLists, new ApiCallbacks.ResultCallback() {
			@Override
			public void onResult(int resultCode, String desc) {
				if (resultCode == 0) {
					args.putSerializable("xt_intent_student_list", studentLists);
					classIntent.putExtra("mListStudentInfo", args);
					for (int i = 0; studentLists != null && !studentLists.isEmpty() && i < studentLists.get(0).getmList().size(); i++) {
						monitorNameText.setText(getResources().getString(R.string.xt_not_available));
						if (studentLists.get(0).getmList().get(i).getIs_monitor() != 0) {
							monitorId = studentLists.get(0).getmList().get(i).getStudent_id();
							monitorNameText.setText(studentLists.get(0).getmList().get(i).getName());
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * On pads the monitor is fetched again; on every device the student number is reloaded from
	 * stored data.
	 */
	class ClassChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DeviceUtils.isPad(getActivity())) {
				refreshMonitor();
			}
			showStudentNumber();
		}
	}

	/**
	 * Fetches fresh user data for the logged-in user through a new RemoteApi. Only result code 0
	 * asks the host to refresh and fires onClassQuit. It relies on the host activity implementing
	 * Refreshable, since classCallback is called without a null check.
	 */
	private void quitClass() {
		XtUserDataControl dataControl = new XtUserDataControl(getActivity());
		User user = new UserDao(getActivity()).getLoginUser();
		RemoteApi api = new RemoteApi(getActivity(), this);
		api.fetchUserData(dataControl, "s", user.getUserId() + "", null, new ApiCallbacks.ResultCallback() {
			@Override
			public void onResult(int resultCode, String desc) {
				if (resultCode == 0) {
					classCallback.refresh();
					if (callbackListener != null) {
						callbackListener.onClassQuit();
					}
				}
			}
		});
	}
}
