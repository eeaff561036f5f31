/*
 * Lists the students of one class and, depending on the launch mode, lets a teacher tick students
 * for deletion, pick a student for the on-duty change, or open a student's details. The class
 * comes from the arguments or from setClassInfo. On each resume the students are fetched into
 * studentLists, whose first entry holds the rows, and checkedStates is rebuilt with one false flag
 * per row. Row taps, the adapter and the delete flow all index that first list and checkedStates
 * by the same position, so the two must stay the same length. A local refresh broadcast refetches
 * the list while the fragment is resumed.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.net.ApiCallbacks.ResultCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ImageLoader.ImageType;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.TeacherStudentDetailsActivity;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.StudentListInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.common.Gender;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudentListFragment extends SplitPaneFragment {

	private ListView listView;
	private StudentAdapter adapter;
	/**
	 * Filled by RemoteApi; only element 0 is read, and its getmList holds the rows shown.
	 */
	private ArrayList<StudentListInfo> studentLists;
	private LocalBroadcastManager broadcastManager;
	private RefreshReceiver receiver;
	private TextView emptyView;
	/**
	 * Number of true entries in checkedStates; it moves by one on each delete-mode tap and is
	 * reset to 0 on every reload.
	 */
	private int selectedCount;
	/**
	 * Buffer for getSelectedIds, rebuilt on each call when something is ticked.
	 */
	private String selectedIds = "";
	/**
	 * One flag per row, by position. It is null until the first successful load, so taps and the
	 * delete-mode adapter rely on that load having run.
	 */
	private List<Boolean> checkedStates;

	private XtActionBar actionBar;
	private XtUserDataControl userDataControl;
	private TeacherInfo teacher;
	private ClassInfo classInfo;
	private com.neusoft.neuchild.xuetang.response.RemoteApi dataManager;
	/**
	 * Launch mode: 1 delete, 2 change on duty, any other value a plain list that opens details.
	 */
	private int fromWhich;
	private static final int MODE_DELETE = 1;
	private static final int MODE_CHANGE_ONDUTY = 2;
	/**
	 * Created only in delete mode on tablets; the other paths leave it null.
	 */
	private ImageButton confirmButton;
	/**
	 * Used on phones in delete mode, so it must be set before the first tap there.
	 */
	private SelectionListener selectionListener;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.xt_fragment_teacher_delete_student,
				container, false);
	}

	@Override
	public void bindViews(View view) {
		listView = (ListView) view.findViewById(R.id.lv_allStudent);
		actionBar = getXtActionBar();
	}

	@Override
	public void setupView(View view) {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		Bundle bundle = getArguments();
		userDataControl = new XtUserDataControl(getActivity());
		dataManager = new com.neusoft.neuchild.xuetang.response.RemoteApi(
				getActivity(), this);
		// Without arguments the mode stays 0 (plain list), and classInfo keeps whatever
		// setClassInfo stored.
		if (bundle != null) {
			fromWhich = bundle
					.getInt("xt_intent_student_list_from_which");
			classInfo = (ClassInfo) bundle
					.getSerializable("xt_intent_student_list");
		}
		teacher = userDataControl.getLoginTeacher();
		// The adapter reads this same list, so filling it in place and notifying the adapter is
		// enough to refresh the rows.
		studentLists = new ArrayList<StudentListInfo>();
		adapter = new StudentAdapter();
		emptyView = (TextView) view
				.findViewById(R.id.tv_default_no_student);
		listView.setAdapter(adapter);
		// In delete mode on tablets, a confirm button is added to the action bar, disabled until a
		// row is ticked.
		if (fromWhich == MODE_DELETE) {
			if (DeviceUtils.isTablet(getActivity())) {
				confirmButton = actionBar.showExtraImage(
						R.drawable.xt_btn_confirm_selector, true);
				confirmButton.setEnabled(false);
				confirmButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DeviceUtils.hideSoftInput(getActivity());
						// Disabled at once so repeated taps do not restart the flow while it runs;
						// it is enabled again only if the delete call reports failure.
						confirmButton.setEnabled(false);
						try {
							// The dialog text is formatted with selectedCount.
							DialogUtils.showConfirmDialog(getActivity(), getResources()
									.getString(
											R.string.xt_sure_delete_student,
											selectedCount),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Sends the encoded ids of the ticked students for
											// this class. On success it refetches the list and, if
											// that succeeds too, removes the ticked rows from the
											// first list, working from the highest index down so
											// each removal leaves earlier positions intact. For
											// example, flags [false, true, true] remove index 2,
											// then index 1, leaving row 0.
											dataManager.fetchClassStudent(classInfo
													.getClass_id(),
													getSelectedIds(),
													new com.neusoft.neuchild.net.ApiCallbacks.ResultCallback() {

														@Override
														public void onResult(
																int statusCode,
																String content) {
															if (statusCode == 0) {
																dataManager
																		.fetchStudentList("s",
																				classInfo
																						.getClass_id(),
																				0,
																				studentLists,
																				new com.neusoft.neuchild.net.ApiCallbacks.ResultCallback() {

																					@Override
																					public void onResult(
																							int statusCode,
																							String content) {
																						if (statusCode == 0) {
																							for (int i = checkedStates
																									.size() - 1; i >= 0; i--) {
																								if (checkedStates
																										.get(i)) {
																									studentLists
																											.get(0)
																											.getmList()
																											.remove(i);
																								}
																							}
																							// Selection is then reset to one false flag per
																							// remaining row with a count of 0, and tablets
																							// return to the class pager screen.
																							checkedStates
																									.clear();
																							selectedCount = 0;
																							for (int j = 0; j < studentLists
																									.get(0)
																									.getmList()
																									.size(); j++) {
																								checkedStates
																										.add(false);
																							}
																							adapter.notifyDataSetChanged();
																							if (DeviceUtils
																									.isTablet(getActivity())) {
																								getCallback()
																										.backToFragment(ClassPagerFragment.class
																												.getName(),
																												null);
																							}
																						}
																					}
																				});
															} else {
																// After a failed delete the button is enabled again
																// so the user can retry.
																confirmButton
																		.setEnabled(true);
															}
														}
													});
										}
									});
						} catch (Exception e) {

						}
					}
				});
				if (getXtActionBar() != null) {
					getXtActionBar().setTitle(
							getResources().getString(
									R.string.xt_delete_student));
					// Starts with the inactive confirm image; updateConfirmButton swaps it once a
					// row is ticked.
					getXtActionBar().showExtraImage(
							R.drawable.xt_img_teacher_change_sure_disable,
							true);
				}
			}
		} else if (fromWhich == MODE_CHANGE_ONDUTY) {
			if (DeviceUtils.isTablet(getActivity())) {
				if (getXtActionBar() != null) {
					getXtActionBar().setTitle(
							getResources().getString(
									R.string.xt_change_onduty));
				}
			}
		} else {
			if (DeviceUtils.isTablet(getActivity())) {
				if (getXtActionBar() != null) {
					getXtActionBar().setTitle(
							getResources().getString(
									R.string.xt_student_list));
				}
			}
		}

		// A tap acts according to the mode: toggle a tick, set the on-duty student, or open
		// details.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				DeviceUtils.hideSoftInput(getActivity());
				if (fromWhich == MODE_DELETE) {
					// Flips the row's flag and moves selectedCount by one in the same direction,
					// then refreshes the button and the rows.
					if (!checkedStates.get(position)) {
						selectedCount++;
						checkedStates.set(position, true);
						updateConfirmButton(checkedStates);
						adapter.notifyDataSetChanged();
					} else {
						selectedCount--;
						checkedStates.set(position, false);
						updateConfirmButton(checkedStates);
						adapter.notifyDataSetChanged();
					}
					// On phones the selection is reported to the listener, with the encoded ids
					// and count, in place of the action-bar button.
					if (!DeviceUtils.isTablet(getActivity())) {
						selectionListener.onSelectionChanged(
								checkedStates, getSelectedIds(), selectedCount);
					}
				} else if (fromWhich == MODE_CHANGE_ONDUTY) {
					try {
						// Sends the teacher id with the tapped student's id and class id. On
						// success a tablet broadcasts the change-monitor action and goes back,
						// while a phone finishes the activity; a failure shows a network toast.
						dataManager
								.fetchStudentClassTeacher("t",
										Integer.parseInt(teacher
												.getTeacher_id()),
										studentLists.get(0).getmList()
												.get(position).getStudent_id(),
										studentLists.get(0).getmList()
												.get(position).getClass_id(),
										new ResultCallback() {

											@Override
											public void onResult(
													int statusCode,
													String content) {
												if (statusCode == 0) {
													if (DeviceUtils
															.isTablet(getActivity())) {
														Intent intent = new Intent(
																"xt_local_broadcast_action_change_monitor");
														LocalBroadcastManager
																.getInstance(
																		getActivity())
																.sendBroadcast(
																		intent);
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"xt_intent_student_list",
																classInfo);
														getActivity()
																.onBackPressed();
													} else {
														getActivity()
																.finish();
													}
												} else {
													ToastUtils
															.showToast(getActivity(),
																	"设置失败，请检查您的网络",
																	Toast.LENGTH_SHORT);
												}
											}
										});
					} catch (Exception e) {

					}
				} else {
					// In plain-list mode the tapped student goes as a Serializable to the detail
					// screen. Tablets push it as a fragment; phones start
					// TeacherStudentDetailsActivity with the bundle as an extra.
					Bundle bundle = new Bundle();
					bundle.putSerializable("xt_intent_student_info",
							(Serializable) studentLists.get(0).getmList().get(position));
					if (DeviceUtils.isTablet(itemView.getContext())) {
						getCallback().pushFragment(
								StudentDetailFragment2.class.getName(),
								bundle);
					} else {
						Intent intent = new Intent(itemView.getContext(),
								TeacherStudentDetailsActivity.class);
						intent.putExtra(
								"fragment_name",
								StudentDetailFragment2.class.getName());
						intent.putExtra("xt_intent_student_id", bundle);
						itemView.getContext().startActivity(intent);
					}
				}
			}
		});

	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * On tablets, enables the button with the active image as soon as any row is ticked, otherwise
	 * leaves it disabled with the inactive image. An empty list changes nothing. For example,
	 * [false, false, true] disables the button twice and then enables it at index 2.
	 */
	private void updateConfirmButton(List<Boolean> checkedStates) {
		if (DeviceUtils.isTablet(getActivity())) {
			if (getXtActionBar() != null) {
				for (int i = 0; i < checkedStates.size(); i++) {
					confirmButton.setEnabled(false);
					getXtActionBar().showExtraImage(R.drawable.xt_img_teacher_change_sure_disable,
							true);
					if (checkedStates.get(i)) {
						confirmButton.setEnabled(true);
						getXtActionBar().showExtraImage(R.drawable.xt_img_teacher_change_sure_able, true);
						return;
					}
				}
			}
		}
	}

	/**
	 * Joins the student ids of the ticked rows in row order with '|', drops the trailing separator
	 * and passes the result to DeviceUtils.encode. It returns an empty string when selectedCount
	 * is 0. For example, ticked rows with ids 12 and 40 give 12|40 before encoding.
	 */
	public String getSelectedIds() {
		String ids = "";
		if (selectedCount != 0) {
			selectedIds = "";
			for (int i = 0; i < checkedStates.size(); i++) {
				if (checkedStates.get(i)) {
					selectedIds = selectedIds
							+ studentLists.get(0).getmList()
									.get(i).getStudent_id() + "|";
				}
			}
			// Relies on selectedCount matching checkedStates: with at least one tick the string
			// ends in '|', which this strips.
			selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
			ids = DeviceUtils.encode(selectedIds);
			return ids;
		} else {
			return "";
		}
	}

	@Override
	public void onResume() {
		// The list is reloaded on every resume. The refresh receiver is registered only while the
		// fragment is resumed and is removed in onPause.
		loadStudentList();
		IntentFilter filter = new IntentFilter();
		filter.addAction("xt_action_refresh_student_list");
		receiver = new RefreshReceiver();
		broadcastManager.registerReceiver(receiver, filter);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Hides the confirm button that setupView added to the action bar.
		if (fromWhich == MODE_DELETE) {
			if (DeviceUtils.isTablet(getActivity())) {
				confirmButton.setVisibility(View.GONE);
			}
		}
		broadcastManager.unregisterReceiver(receiver);
		dataManager.cancelAll();
		super.onPause();
	}

	public interface DoneCallback {
		void onDone();
	}

	/**
	 * Receives the per-row flags, the encoded ids and the count after each tap in phone delete
	 * mode.
	 */
	public interface SelectionListener {
		void onSelectionChanged(List<Boolean> selections, String ids,
				int selectedCount);
	}

	/**
	 * Fetches this class's students into studentLists. On success it replaces checkedStates with
	 * one false flag per row and resets the count. If the first entry is null or empty, it hides
	 * the list and shows the empty text instead.
	 */
	private void loadStudentList() {
		try {
			dataManager.fetchStudentList("s", classInfo.getClass_id(), 0,
					studentLists, new ResultCallback() {

						@Override
						public void onResult(int statusCode, String content) {
							if (statusCode == 0) {
								// A new list is created here, so a list handed out earlier through
								// SelectionListener is no longer updated.
								checkedStates = new ArrayList<Boolean>();
								selectedCount = 0;
								if (!studentLists.isEmpty()
										&& studentLists.get(0) != null
										&& studentLists.get(0).getmList().size() > 0) {
									for (int i = 0; i < studentLists.get(0)
											.getmList().size(); i++) {
										checkedStates.add(false);
									}
									adapter.notifyDataSetChanged();
								}
								if (!studentLists.isEmpty()
										&& (studentLists.get(0) == null || studentLists
												.get(0).getmList().size() <= 0)) {
									listView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								}
							}
						}
					});
		} catch (Exception e) {

		}
	}

	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Empties the rows, then refetches them. On success it refills the existing flag list
			// and notifies the adapter.
			if (studentLists != null)
				studentLists.clear();
			try {
				dataManager.fetchStudentList("s", classInfo.getClass_id(), 0,
						studentLists, new ResultCallback() {

							@Override
							public void onResult(
									int statusCode, String content) {
								if (statusCode == 0) {
									// Clears the existing flag list in place, so a prior
									// successful loadStudentList must have created it.
									checkedStates.clear();
									selectedCount = 0;
									if (studentLists.size() > 0) {
										for (int i = 0; i < studentLists
												.get(0).getmList().size(); i++) {
											checkedStates.add(false);
										}
										adapter.notifyDataSetChanged();
									}
								}
							}
						});
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {

		private CircleImageView avatar;

		private TextView nameView;

		private TextView numberView;

		private ImageView checkView;

		private ImageView arrowView;
	}

	/**
	 * Row count is the size of the first student list, or 0 when nothing has been fetched; getItem
	 * and getItemId just return the position.
	 */
	class StudentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return !studentLists.isEmpty() ? studentLists.get(0)
					.getmList().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.xt_teacher_delete_student_list_item, null);
				holder.avatar = (CircleImageView) convertView
						.findViewById(R.id.img_headIco);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_classmate_name);
				holder.numberView = (TextView) convertView
						.findViewById(R.id.tv_classmate_num);
				holder.checkView = (ImageView) convertView
						.findViewById(R.id.img_delete_student_ischeck);
				holder.arrowView = (ImageView) convertView
						.findViewById(R.id.img_go);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are cast to StudentInfo. The gender-based placeholder is set first, then
			// ImageLoader is asked to show the student's icon in the same view.
			StudentInfo info = (StudentInfo) studentLists.get(0)
					.getmList().get(position);
			holder.numberView.setText(info.getStudentNumber());
			holder.nameView.setText(info.getName());
			if (info.getGender() == Gender.BOY.getValue()) {
				holder.avatar
						.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
				ImageLoader.getInstance().displayImage(info.getIco(), holder.avatar,
						ImageType.PHOTO_VIEW);
			} else {
				holder.avatar
						.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
				ImageLoader.getInstance().displayImage(info.getIco(), holder.avatar,
						ImageType.PHOTO_VIEW);
			}
			// Delete mode shows a checkbox drawn from checkedStates and hides the arrow.
			// Change-on-duty mode hides only the arrow. Any other mode keeps the arrow for opening
			// details.
			if (fromWhich == MODE_DELETE) {
				holder.checkView.setVisibility(View.VISIBLE);
				holder.arrowView.setVisibility(View.GONE);
				if (!checkedStates.get(position)) {
					holder.checkView
							.setImageResource(R.drawable.xt_img_fold_paper_checkbox_unchecked);
				} else {
					holder.checkView
							.setImageResource(R.drawable.xt_img_fold_paper_checkbox_checked);
				}
			} else if (fromWhich == MODE_CHANGE_ONDUTY) {
				holder.arrowView.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Sets the class whose students are loaded. Call it before the next resume, since
	 * loadStudentList reads this class's id.
	 */
	public void setClassInfo(ClassInfo classInfo) {
		this.classInfo = classInfo;
	}

	@Override
	public void onDestroy() {
		dataManager.cancelAll();
		super.onDestroy();
	}

	@Override
	public String getTitle() {
		return null;
	}
}
