/*
 * Collects a new student's name and birth year and month, then sends them to the server through
 * RemoteApi.updateStudentInfo. The birth field never opens the keyboard. Touching it shows a panel
 * of two PickerViews, fed with years from 1980 to the current year and months 1 to 12. The panel's
 * OK button writes the chosen date into the field after pulling any future date back to the
 * current month. The year and month strings are the shared state: the OK handler and the submit
 * handler both read them, and submit uses them rather than the birth field's text.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.PickerView;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.util.LoginChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StudentCreateInfoa extends ExitManyActivity {

	/** listener处理类 */
	private InputTextWatcher textWatcher = new InputTextWatcher(this);
	public ImageView backView;
	public TextView privacyPolicyView;
	/** 单个年份选择框 */
	private PickerView yearPicker;
	public TextView selectOkView;
	/** 单个月份选择框 */
	private PickerView monthPicker;
	/**
	 * Year entries from "1980" through the current year, in ascending order, handed to yearPicker
	 * once filled.
	 */
	private List<String> years;
	/**
	 * Month entries "1" to "12" without leading zeros; the zero is added only when the date is
	 * submitted.
	 */
	private List<String> months;
	EditText nameEdit;
	EditText birthEdit;
	/**
	 * Currently chosen year and month as unpadded strings; initViews starts them at 1998 and 7,
	 * and those values are submitted if nothing changes them.
	 */
	String year;
	String month;
	public TextView okView;
	private RelativeLayout pickerLayout;
	XtUserDataControl userDataControl;
	private StudentInfo studentInfo;
	/**
	 * Class sent with the update; "-1" when the intent carries no class_id or an empty one.
	 */
	private String classId;

	RemoteApi request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_create_info);
		this.initViews();
	}

	/**
	 * A press that lands above the top edge of the visible picker panel closes it, so tapping the
	 * form area dismisses the pickers; the event is still passed on to the superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (pickerLayout.getVisibility() == View.VISIBLE
					&& event.getY() < pickerLayout.getY()) {
				pickerLayout.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 初始化响应
	 */
	private void initViews() {

		request = new RemoteApi(getApplicationContext(), this);
		// 初始化年份
		years = new ArrayList<String>();
		privacyPolicyView = (TextView) findViewById(R.id.tv_privacypolicy);
		privacyPolicyView.setVisibility(View.VISIBLE);
		/** 获取管理类实例 */
		userDataControl = new XtUserDataControl(getApplicationContext());
		// 初始化月份
		months = new ArrayList<String>();
		if (AppUtils.isEmpty(getIntent().getStringExtra("class_id"))) {
			classId = "-1";
		} else {
			classId = getIntent().getStringExtra("class_id");
		}
		year = "1998";
		month = "7";
		studentInfo = new StudentInfo();
		// 设置响应点击
		ClickListener clickListener = new ClickListener();
		privacyPolicyView.setOnClickListener(clickListener);
		backView = (ImageView) findViewById(R.id.xttopbarBackImageButton);
		// 创建年份选择预览框
		yearPicker = (PickerView) findViewById(R.id.yearpicker);
		yearPicker.setOnSelectListener(new YearPickerListener(this));
		// 创建月份选择预览框
		monthPicker = (PickerView) findViewById(R.id.monthpicker);
		monthPicker.setOnSelectListener(new MonthPickerListener(this));

		// Calendar.YEAR is read again on each pass, so the last entry is the current year of a
		// Locale.CHINA calendar.
		for (int i = 1980; i <= Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR); i++) {

			years.add(i + "");

		}
		for (int i = 1; i < 13; i++) {
			months.add(i + "");
		}

		// 设置编辑框输入状态
		birthEdit = (EditText) findViewById(R.id.student_info_brith_or_name);
		nameEdit = (EditText) findViewById(R.id.student_info_name_or_class);
		nameEdit.addTextChangedListener(textWatcher);
		birthEdit.addTextChangedListener(textWatcher);
		// 关闭编辑框聚焦
		birthEdit.setCursorVisible(false);
		pickerLayout = (RelativeLayout) findViewById(R.id.rl_pickerview);

		// 选择器的OK按钮
		selectOkView = (TextView) findViewById(R.id.student_select_ok);
		okView = (TextView) findViewById(R.id.student_info_ok);
		okView.setSelected(false);

		selectOkView.setOnClickListener(clickListener);
		// 设置座位键盘不弹出
		birthEdit.setOnTouchListener(new TouchListener());
		// TYPE_NULL keeps the soft keyboard from opening for the birth field, so the date can only
		// come from the pickers.
		birthEdit.setInputType(InputType.TYPE_NULL);
		nameEdit.setOnTouchListener(new TouchListener());
		// 设置响应监听
		okView.setOnClickListener(clickListener);
		backView.setOnClickListener(clickListener);
		// The name input is capped through MaxLengthFilter with a limit argument of 8.
		nameEdit.setFilters(new InputFilter[] { new MaxLengthFilter(8,
				getApplicationContext()) });
		yearPicker.setData(years);
		monthPicker.setData(months);

	}

	/**
	 * 点击响应
	 */
	class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xttopbarBackImageButton:
				AppUtils.playClickEffect(getApplicationContext());
				StudentCreateInfoa.this.finish();
				hideKeyboard(v);
				break;
			case R.id.student_select_ok:
				AppUtils.playClickEffect(getApplicationContext());
				// Pulls a future date back: a year after the current one becomes the current year,
				// and within the current year a month after today's becomes today's month;
				// Calendar.MONTH is zero-based, hence the +1.
				Calendar calendar = Calendar.getInstance(Locale.CHINA);
				int todayMonth = calendar.get(Calendar.MONTH) + 1;
				int todayYear = calendar.get(Calendar.YEAR);
				if (Integer.parseInt(year) > todayYear) {
					year = new StringBuilder(String.valueOf(todayYear))
							.toString();
				} else if (Integer.parseInt(year) == todayYear) {
					if (Integer.parseInt(month) > todayMonth) {
						month = new StringBuilder(String.valueOf(todayMonth))
								.toString();
					}
				}
				// Shows the date as year, a dot, then the unpadded month, e.g. 2010.7.
				birthEdit.setText(new StringBuilder(String.valueOf(year))
						.append(".").append(month).toString());
				// 确定后，隐藏PICKERVIEW控件
				pickerLayout.setVisibility(View.GONE);
				break;
			case R.id.student_info_ok:

				AppUtils.playClickEffect(getApplicationContext());

				try {
					// Birth is sent as year, dash and a two-digit month: month "7" gives
					// "1998-07", month "12" gives "1998-12". userId falls back to -1 when the
					// intent has none, and the name passes through LoginChecker.filterInput first.
					request.updateStudentInfo(
							studentInfo,
							classId,
							getIntent().getIntExtra("userId", -1),
							LoginChecker.filterInput(nameEdit.getText().toString()),
							new StringBuilder(String.valueOf(year))
									.append("-")
									.append(Integer.parseInt(month) >= 10 ? Integer
											.parseInt(month) : ("0" + Integer
											.parseInt(month))).toString(),
							new SaveCallback(StudentCreateInfoa.this));

				} catch (Exception e) {
				}

				break;
			case R.id.tv_privacypolicy:
				AppUtils.playClickEffect(getApplicationContext());
				Intent intent3 = new Intent(StudentCreateInfoa.this,
						PrivacyPolicyActivity.class);
				startActivity(intent3);
				break;
			}
		}

	}

	/**
	 * Hides the soft keyboard for v's window, doing nothing while the activity has no decor view,
	 * since peekDecorView does not create one.
	 */
	public void hideKeyboard(View v) {
		if (StudentCreateInfoa.this.getWindow().peekDecorView() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 触摸监听
	 */
	class TouchListener implements OnTouchListener {

		/**
		 * Touching the birth field opens the picker panel and hides the keyboard; touching the
		 * name field closes the panel. Returning false lets the field still handle the touch
		 * itself.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (v.getId()) {
			case R.id.student_info_brith_or_name:
				pickerLayout.setVisibility(View.VISIBLE);
				hideKeyboard(v);
				break;
			case R.id.student_info_name_or_class:
				pickerLayout.setVisibility(View.GONE);
				break;
			}

			return false;
		}

	}

}
