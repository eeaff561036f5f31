/*
 * Lets the user pick a class from one school. The school id arrives as an intent extra, and
 * RemoteApi.fetchClassesBySchool fills the shared classes list, which ClassListAdapter shows as
 * rows with grade, class number and teacher. The grade button opens a full-screen GradePopup whose
 * grid lists grades 1 to 9 through GradeAdapter, marking the one at selectedGrade. Item clicks on
 * the list and the grid go to separate listener classes that are given this activity.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换班级、切换年级 
 */
public class StudentSwitchClasss extends ExitManyActivity implements
		OnClickListener {

	ClassListAdapter classAdapter;
	TextView noClassView;
	ListView classListView;
	private GradePopup gradePopup;
	private String schoolId;
	/** 年级切换 */
	private TextView switchGradeView;
	/** 取消切换 */
	private TextView cancelView;
	/** 年级选择GridAdapter */
	GradeAdapter gradeAdapter;
	// 从哪个页面加入班级
	int fromWhere;
	Dialog dialog;
	int joinFlag;

	// 当前学生数据
	StudentInfo loginStudent;
	RemoteApi request;
	XtUserDataControl userDataControl;
	List<ClassInfo> classes;
	/**
	 * Grid position of the chosen grade, 0 standing for 1年级; -1 means no grade is marked.
	 */
	int selectedGrade = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_switch_class);

		initViews();

	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		// A value of 1 also loads the logged-in student; any other value leaves loginStudent and
		// userDataControl null.
		fromWhere = getIntent().getIntExtra("xt_intent_join_class_from_where",
				0);

		if (fromWhere == 1) {
			userDataControl = new XtUserDataControl(getApplicationContext());
			loginStudent = userDataControl.getLoginStudent();
		}

		request = new RemoteApi(getApplicationContext(), this);

		// Created before the adapter and the request so both work on this same list object.
		classes = new ArrayList<ClassInfo>();

		switchGradeView = (TextView) findViewById(R.id.tv_switchclass_switchgrade);
		noClassView = (TextView) findViewById(R.id.tv_no_class);
		switchGradeView.setOnClickListener(this);
		cancelView = (TextView) findViewById(R.id.tv_switchclass_cancle);
		cancelView.setOnClickListener(this);
		classListView = (ListView) findViewById(R.id.student_switchclass_listview);
		classAdapter = new ClassListAdapter();
		schoolId = getIntent().getStringExtra("xt_intent_sch_id");
		classListView.setAdapter(classAdapter);

		// Classes are fetched only when a school id was passed; a non-numeric id makes parseInt
		// throw, the exception is caught and the list stays empty.
		if (!AppUtils.isEmpty(schoolId)) {

			try {
				request.fetchClassesBySchool(classes, Integer.parseInt(schoolId), 0,
						new ClassListCallback(this));
			} catch (Exception e) {
			}

		}

		classListView.setOnItemClickListener(new ClassItemClickListener(this));
		classListView
				.setOnItemLongClickListener(new ClassItemLongClickListener(this));

	}

	/**
	 * 点击响应
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_switchclass_switchgrade:
			AppUtils.playClickEffect(getApplicationContext());
			// Each tap builds a new popup, which also replaces the activity's gradeAdapter.
			gradePopup = new GradePopup(getApplicationContext());
			gradePopup.show(v);

			break;
		case R.id.tv_switchclass_cancle:
			AppUtils.playClickEffect(getApplicationContext());
			StudentSwitchClasss.this.finish();
			break;

		}
	}

	/**
	 * 切换年级
	 */
	class GradePopup {

		PopupWindow popupWindow;
		private GridView gradeGrid;
		private RelativeLayout gradeLayout;

		@SuppressWarnings("deprecation")
		public GradePopup(Context context) {
			super();

			// 创建弹出框
			View popLayout = LayoutInflater.from(context).inflate(
					R.layout.xt_switchgrade_popup,
					new RelativeLayout(context), false);
			// Covers the whole screen and takes focus, with the popup layout's touch listeners
			// receiving touches around the grade area.
			popupWindow = new PopupWindow(popLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

			// 设置背景阴影
			popupWindow.setBackgroundDrawable(new BitmapDrawable(context
					.getResources(), (Bitmap) null));
			// 获取年级表格

			gradeGrid = (GridView) popLayout.findViewById(R.id.gv_grade);

			// Kept in the activity field so code outside the popup reaches the adapter of the grid
			// now shown.
			gradeAdapter = new GradeAdapter();

			// 设置点击popup以外屏幕的响应
			popLayout.setOnTouchListener(new GradePopupTouchListener(this));

			gradeLayout = (RelativeLayout) popLayout
					.findViewById(R.id.rl_pop_grade);
			gradeLayout
					.setOnTouchListener(new GradeLayoutTouchListener(this));

			// The item listener receives both the activity and this popup.
			gradeGrid.setOnItemClickListener(new GradeItemClickListener(StudentSwitchClasss.this, this));

			gradeGrid.setAdapter(gradeAdapter);

		}

		/**
		 * 显示popWindow
		 * 
		 * @param v
		 */
		public void show(View v) {
			// Pinned to the top centre with no offset; v only supplies the window to attach to.
			popupWindow.showAtLocation(v, Gravity.TOP
					| Gravity.CENTER_HORIZONTAL, 0, 0);

		}

		/**
		 * 隐藏popWindow
		 */
		public void dismiss() {
			popupWindow.dismiss();
		}

	}

	/**
	 * gradeView的Adapter适配器
	 */
	class GradeAdapter extends BaseAdapter {

		/** 年级数据集合 */
		private String[] gradeNames = { "1年级", "2年级", "3年级", "4年级", "5年级",
				"6年级", "7年级", "8年级", "9年级" };

		@Override
		public int getCount() {
			// Always nine grades; getItem and getItemId both return the position itself.
			return gradeNames.length;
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.xt_switchgrade_item, null);
				holder.gradeView = (TextView) convertView
						.findViewById(R.id.txt_gv_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every position gets its grade name, and only the selected one also gets the
			// underline drawable below its text.
			if (selectedGrade == position) {
				holder.gradeView.setText(gradeNames[position]);
				Drawable drawable = getApplicationContext().getResources()
						.getDrawable(R.drawable.xt_img_choose_grade_line);
				holder.gradeView.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, drawable);
			} else {
				holder.gradeView.setText(gradeNames[position]);
			}

			return convertView;
		}
	}

	class ClassListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classes.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.list_switchclass_item, null);
				holder.classNumView = (TextView) convertView
						.findViewById(R.id.lv_item_classnum);
				holder.teacherView = (TextView) convertView
						.findViewById(R.id.lv_item_teacher);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			if (classes.get(position) != null) {
				// Only the first character of the teacher name goes through AppUtils.formatName,
				// followed by 老师 and the student count; with 30 students the line ends in "老师
				// （30人）". An empty name is passed whole.
				String teacher = classes.get(position).getT_name();

				holder.teacherView
						.setText(AppUtils.formatName((teacher.length() > 0) ? teacher
								.substring(0, 1) : teacher)
								+ "老师"
								+ "  （"
								+ classes.get(position).getStudent_num()
								+ "人）");
				// Builds the class title: grade 3, class 2 gives "3年2班"; a nonzero repeat value r
				// adds "（r）", e.g. "3年2班（1）".
				holder.classNumView.setText(classes.get(position).getGrade()
						+ "年"
						+ classes.get(position).getClass_num()
						+ "班"
						+ (((classes.get(position).getRepeat() == 0) ? ""
								: ("（" + classes.get(position).getRepeat()) + "）")));

			}

			return convertView;
		}

	}

	/**
	 * Shared by both adapters: the class list fills classNumView and teacherView, the grade grid
	 * only gradeView.
	 */
	class ViewHolder {
		public TextView classNumView;
		public TextView teacherView;
		/** 年级表格内容 */
		private TextView gradeView;
	}

}
