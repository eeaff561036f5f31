/*
 * Lets the logged-in student pick a birth year and month on two picker wheels, then saves the
 * choice to the server and to the local store. setupViews builds the year list from 1980 to the
 * current year and the months 1 to 12. It loads the stored birthday through loadStudent and
 * parseBirthday, then positions the wheels with refreshPickers. Each wheel selection updates
 * selectedYear or selectedMonth and rechecks whether OK is enabled. On success, OK either
 * broadcasts the change in split mode or closes the activity; a receiver, registered between
 * onResume and onPause, reloads the wheels when another screen changes the student.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.PickerView;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.view.actionbar.ActionBarStyles;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChangeAgeFragment extends SplitPaneFragment {
    private PickerView yearPicker, monthPicker;
    private TextView okButton;
    private XtActionBar actionBar;
    private List<String> years, months;
    /**
     * selected* track what the wheels currently show; birth* hold the stored birthday parts that
     * define the unchanged state.
     */
    private String selectedMonth, selectedYear, birthMonth, birthYear;
    private XtUserDataControl dataControl;
    private StudentInfo student;
    private ActionClickListener clickListener;
    private RemoteApi api;
    private LocalBroadcastManager broadcastManager;
    private InfoChangeReceiver changeReceiver;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_student_changeage, container, false);
    }

    @Override
    public void onResume() {
        // Listens for student-change broadcasts only while visible, paired with the unregister in
        // onPause; relies on setupViews having already created broadcastManager and
        // changeReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("xt_action_change_student");
        broadcastManager.registerReceiver(changeReceiver, filter);
        super.onResume();
    }

    @Override
    protected void bindViews(View rootView) {
        yearPicker = (PickerView) rootView.findViewById(R.id.yearpicker);
        monthPicker = (PickerView) rootView.findViewById(R.id.monthpicker);
        okButton = (TextView) rootView.findViewById(R.id.student_info_ok);

    }

    @Override
    public void onPause() {
        broadcastManager.unregisterReceiver(changeReceiver);
        super.onPause();
    }

    @Override
    protected void setupViews(View rootView) {
        changeReceiver = new InfoChangeReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        actionBar = (XtActionBar) rootView.findViewById(R.id.xtactionbar);
        // In split mode the fragment's own action bar is hidden and the shared top bar is titled
        // and given a close button instead.
        if (DeviceUtils.isSplitMode(getActivity())) {
            actionBar.setVisibility(View.GONE);
            getTopBar().setLeftButton(0, "关闭");
            getTopBar().setTitle("我的");
        } else {
            ActionBarStyles.applyStyle(actionBar);
            actionBar.setTitle("出生年月");
        }
        // loadStudent must run before refreshPickers, because refreshPickers parses birthYear and
        // birthMonth.
        loadStudent();
        api = new RemoteApi(getActivity(), this);
        years = new ArrayList<String>();
        months = new ArrayList<String>();
        // Years run from 1980 through the current year inclusive, so a current year of 2024 gives
        // 45 entries; months are the strings 1..12 with no leading zeros.
        int currentYear = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);
        for (int i = 1980; i <= currentYear; i++) {
            years.add(i + "");
        }
        for (int i = 1; i < 13; i++) {
            months.add(i + "");
        }
        clickListener = new ActionClickListener();

        yearPicker.setData(years);
        monthPicker.setData(months);
        refreshPickers();
        okButton.setOnClickListener(clickListener);
        // Starts disabled because the wheels show the stored birthday until the user changes one
        // of them.
        okButton.setEnabled(false);
        yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedYear = text;
                updateOkButton(selectedMonth, selectedYear);
            }
        });
        monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedMonth = text;
                updateOkButton(selectedMonth, selectedYear);
            }
        });
    }

    /**
     * Resets the selection to the stored birthday and moves each wheel to the entry that matches
     * numerically, so a stored month "03" still selects entry "3"; a birth year outside
     * 1980..current year leaves the year wheel where it is.
     */
    public void refreshPickers() {
        selectedYear = birthYear;
        selectedMonth = birthMonth;

        for (int i = 0; i < years.size(); i++) {
            if (Integer.parseInt(years.get(i)) == Integer.parseInt(birthYear)) {
                yearPicker.setSelected(i);
            }
        }
        for (int i = 0; i < months.size(); i++) {
            if (Integer.parseInt(months.get(i)) == Integer.parseInt(birthMonth)) {
                monthPicker.setSelected(i);
            }
        }
    }

    /**
     * Enables OK only when the selection differs from the stored birthday. The month is compared
     * after normalizing birthMonth through parseInt, while the year is compared as text: stored
     * "2010-03" with wheels 2010/3 keeps OK disabled, 2010/4 enables it.
     */
    private void updateOkButton(String month, String year) {
        if (month.equals(((Integer.parseInt(birthMonth)) + "")) && year.equals(birthYear)) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Finishes the activity for the top-bar back id and submits the selection for the OK id.
     */
    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.xttopbarBackImageButton:
                    DeviceUtils.beforeClick(getActivity());
                    getActivity().finish();
                    break;
                case R.id.student_info_ok:
                    DeviceUtils.beforeClick(getActivity());
                    // Calendar.MONTH is zero-based, hence the +1. A year after the current one
                    // becomes the current year; in the current year a later month becomes the
                    // current month, so in month 5 choosing 9 sends year-5.
                    Calendar cals = Calendar.getInstance(Locale.CHINA);
                    int month = cals.get(Calendar.MONTH) + 1;
                    int year = cals.get(Calendar.YEAR);
                    if (Integer.parseInt(selectedYear) > year) {
                        selectedYear = year + "";
                    } else if (Integer.parseInt(selectedYear) == year && Integer.parseInt(selectedMonth) > month) {
                        selectedMonth = month + "";
                    }
                    try {
                        // Disabled while the request is in flight and re-enabled only when the
                        // server reports failure.
                        okButton.setEnabled(false);
                        api.updateStudentProfile(student.getStudent_id(), "", selectedYear + "-" + selectedMonth, -1, new ApiCallbacks.ResultCallback() {
                            @Override
                            public void onResult(int resultCode, String msg) {
                                if (resultCode == 0) {
                                    ToastUtils.show(getActivity(), getResources().getString(R.string.xt_change_success), 0);
                                    // Stored as year-month without zero padding, the same shape
                                    // parseBirthday splits.
                                    student.setBirthday(selectedYear + "-" + selectedMonth);
                                    dataControl.saveStudentInfo(student);
                                    loadStudent();

                                    // Split mode keeps the pane open and tells other listeners the
                                    // new year; otherwise the hosting activity closes.
                                    if (DeviceUtils.isSplitMode(getActivity())) {
                                        Intent intent = new Intent("xt_action_student_change_info");
                                        intent.putExtra("xt_intent_age", selectedYear);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    } else {
                                        getActivity().finish();
                                    }

                                } else {
                                    okButton.setEnabled(true);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void loadStudent() {
        dataControl = new XtUserDataControl(getActivity());
        student = dataControl.getLoginStudent();


        parseBirthday();

    }

    /**
     * Expects a birthday of the form year-month; a value without '-' makes the index 1 access
     * throw.
     */
    private void parseBirthday() {
        String[] birthday = student.getBirthday().split("-");
        birthYear = birthday[0];
        birthMonth = birthday[1];
    }

    class InfoChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from the local store and redraws both wheels at the stored birthday,
            // dropping any unsaved selection.
            loadStudent();
            refreshPickers();
            yearPicker.invalidate();
            monthPicker.invalidate();
        }
    }

    @Override
    public void onDestroy() {
        api.cancelAll();
        super.onDestroy();
    }
}
