/*
 * Lets a teacher switch the class duty monitor on or off, pick its time (the seven or the eleven
 * option) and view or change which student is the monitor. The switch state is cached in
 * CacheManager under "mTime" as 0 for off, 1 for the seven option and 2 for the eleven option.
 * bindViews restores the cached state at once, and setupView then asks the server with
 * fetchClassById and overwrites it. Each successful fetchClassEndTime call from
 * OndutyClickListener updates both the cache and the views. loadMonitorName runs on every resume
 * and on the local change-monitor broadcast; it fetches the class's students into studentLists,
 * shows the flagged monitor and gates the monitor selector, relying on requestHelper, bundle and
 * classInfo created in setupView.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks.ResultCallback;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.DeleteStudentActivity;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.StudentListInfo;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

import java.util.ArrayList;

/**
 * 值日小监督人设置页面
 */
public class MonitorOndutyFragment extends SplitPaneFragment {
    private LinearLayout changeMonitorLayout, stateElevenLayout, stateSevenLayout;
    private ImageView changeStateImage, timeElevenImage, timeSevenImage;
    private TextView unregisterText, monitorNameText, timeElevenText, timeSevenText, timeNightText, timeMorningText;
    /**
     * Mirrors whether the switch is on; the switch click uses it to choose between turning off
     * (sending 0) and turning on at the seven option (sending 7).
     */
    private boolean monitorOn;
    private RemoteApi requestHelper;
    private OndutyClickListener clickListener;
    /**
     * Shared cache holding the last known switch state under mTime, so the screen can show it
     * before the server answers.
     */
    private CacheManager preferences;
    private ClassInfo classInfo;
    /**
     * Filled by loadMonitorName; the change-monitor click reads its first entry's student list to
     * decide whether any student exists.
     */
    private ArrayList<StudentListInfo> studentLists;
    /**
     * Argument bundle for the monitor selector, reused across calls; loadMonitorName and
     * openMonitorSelector both write the xt_intent_student_list key, and the value present when
     * the selector opens is classInfo.
     */
    private Bundle bundle;
    private String stateKey;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View ret = inflater.inflate(R.layout.xt_fragment_teacher_monitor_onduty, container, false);
        // On a pad the layout background is made transparent.
        if (DeviceUtils.isPad(getActivity())) {
            ret.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        return ret;
    }

    @Override
    public void bindViews(View view) {
        changeMonitorLayout = (LinearLayout) view.findViewById(R.id.ll_change_monitor);
        stateElevenLayout = (LinearLayout) view.findViewById(R.id.ll_state_eleven);
        stateSevenLayout = (LinearLayout) view.findViewById(R.id.ll_state_seven);
        changeStateImage = (ImageView) view.findViewById(R.id.img_change_state);
        unregisterText = (TextView) view.findViewById(R.id.tv_unregister);
        monitorNameText = (TextView) view.findViewById(R.id.tv_monitor_name);
        timeElevenImage = (ImageView) view.findViewById(R.id.img_time_eleven);
        timeSevenImage = (ImageView) view.findViewById(R.id.img_time_seven);
        timeElevenText = (TextView) view.findViewById(R.id.tv_time_eleven);
        timeNightText = (TextView) view.findViewById(R.id.tv_time_night);
        timeSevenText = (TextView) view.findViewById(R.id.tv_time_seven);
        timeMorningText = (TextView) view.findViewById(R.id.tv_time_morning);
        // Restores the last cached switch state before the server reply arrives; setupView's
        // fetchClassById callback replaces it later.
        preferences = CacheManager.getInstance(getActivity());
        // With nothing cached, no view is changed and the inflated layout stays as it is until the
        // server replies.
        if (preferences.get("mTime") != null) {
            // The cached value is cast to Integer; codes other than 0, 1 and 2 leave the views
            // unchanged.
            switch ((Integer) preferences.get("mTime")) {
                // State 0: switch image off, both time rows hidden and the unregistered text
                // shown.
                case 0:
                    changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                    stateElevenLayout.setVisibility(View.GONE);
                    unregisterText.setVisibility(View.VISIBLE);
                    stateSevenLayout.setVisibility(View.GONE);
                    monitorOn = false;
                    break;
                // State 1: seven option chosen, so the seven image is checked and the eleven image
                // cleared.
                case 1:
                    changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                    stateElevenLayout.setVisibility(View.VISIBLE);
                    unregisterText.setVisibility(View.INVISIBLE);
                    stateSevenLayout.setVisibility(View.VISIBLE);
                    timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                    timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);
                    // In state 1 both eleven-row texts get the time_check colour and both
                    // seven-row texts get time_uncheck; state 2 swaps these.
                    timeElevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                    timeNightText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                    timeSevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                    timeMorningText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                    monitorOn = true;
                    break;
                // State 2: eleven option chosen, the mirror image of state 1.
                case 2:
                    changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                    stateElevenLayout.setVisibility(View.VISIBLE);
                    timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);
                    timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                    timeElevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                    timeNightText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                    timeSevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                    timeMorningText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                    unregisterText.setVisibility(View.INVISIBLE);
                    stateSevenLayout.setVisibility(View.VISIBLE);
                    monitorOn = true;
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // 加载小监督人姓名
        loadMonitorName();
        super.onResume();
    }

    /**
     * 设置修改小监督人广播接收器
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMonitorName();
        }
    };

    /**
     * < 加载小监督人姓名>
     */
    private void loadMonitorName() {
        // A fresh list is created for each call and handed to fetchStudentList, and the callback
        // reads that same list, so the field refers to the newest request's list.
        studentLists = new ArrayList<StudentListInfo>();
        try {
            // Requests the class's students with the arguments "s" and 0; an exception thrown
            // while issuing the call, for example while classInfo is still null, is swallowed and
            // the shown name stays as it was.
            requestHelper.fetchStudentList("s", classInfo.getClass_id(), 0, studentLists, new ResultCallback() {

                @Override
                public void onResult(int resultCode, String failReason) {
                    // ResultCode == 0 , 解析成功
                    if (resultCode == 0) {
                        // 存入数据
                        bundle.putSerializable("xt_intent_student_list", studentLists);
                        // 显示小监督人姓名
                        monitorNameText.setText(getResources().getString(R.string.xt_not_available));
                        // The name is first reset to the not-available text; the loop then scans
                        // the students of the first returned list and shows the first one whose
                        // is_monitor is non-zero, keeping the default if none is flagged.
                        for (int i = 0; i < studentLists.get(0).getmList().size(); i++) {
                            if (studentLists.get(0).getmList().get(i).getIs_monitor() != 0) {
                                monitorNameText.setText(studentLists.get(0).getmList().get(i).getName());
                                break;
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * < 创建请求帮助类,广播接收器,设置按钮监听器,设置顶部标题等>
     */
    @Override
    public void setupView(View view) {
        // Created once here and reused for every selector launch.
        bundle = new Bundle();
        requestHelper = new RemoteApi(getActivity(), this);
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                new IntentFilter("xt_local_broadcast_action_change_monitor"));
        // The class arrives under the xt_intent_student_list key, and every request below needs
        // its class id.
        classInfo = (ClassInfo) getArguments().getSerializable("xt_intent_student_list");

        // Only pads set the title here.
        if (DeviceUtils.isPad(getActivity()) && getActionBar() != null) {
            getActionBar().setTitle(getResources().getString(R.string.xt_monitor_onduty));
        }
        // 查询值日时间，根据返回结果显示开关状态
        try {
            // Asks the server for the class's duty time; in this callback the second parameter
            // carries that time rather than a failure text, and a null or empty value means the
            // monitor is off.
            requestHelper.fetchClassById(stateKey, classInfo.getClass_id(), new ResultCallback() {
                @Override
                public void onResult(int resultCode, String result) {
                    if (resultCode == 0) {
                        if (result == null || result.equals("")) {
                            preferences.put("mTime", 0);
                            changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                            stateElevenLayout.setVisibility(View.GONE);
                            unregisterText.setVisibility(View.VISIBLE);
                            stateSevenLayout.setVisibility(View.GONE);
                            monitorOn = false;
                        } else {
                            // Characters 11 and 12 of the result are compared with "07", which
                            // gives state 1, and "23", which gives state 2; any other pair is
                            // treated as off.
                            String time = result.substring(11, 13);
                            if (time.equals("07")) {
                                preferences.put("mTime", 1);
                                changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                                stateElevenLayout.setVisibility(View.VISIBLE);
                                unregisterText.setVisibility(View.INVISIBLE);
                                stateSevenLayout.setVisibility(View.VISIBLE);
                                timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                                timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);
                                timeElevenText.setTextColor(getResources().getColor(
                                        R.color.xt_log_off_monitor_time_check));
                                timeNightText.setTextColor(getResources().getColor(
                                        R.color.xt_log_off_monitor_time_check));
                                timeSevenText.setTextColor(getResources().getColor(
                                        R.color.xt_log_off_monitor_time_uncheck));
                                timeMorningText.setTextColor(getResources().getColor(
                                        R.color.xt_log_off_monitor_time_uncheck));
                                monitorOn = true;
                            } else if (time.equals("23")) {
                                // A "23" reply is cached as state 2, the same code the eleven
                                // click stores after sending 11.
                                preferences.put("mTime", 2);
                                changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                                stateElevenLayout.setVisibility(View.VISIBLE);
                                timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);
                                timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                                timeElevenText.setTextColor(getResources().getColor(
                                        R.color.xt_log_off_monitor_time_uncheck));
                                timeNightText.setTextColor(getResources().getColor(
                                        R.color.xt_log_off_monitor_time_uncheck));
                                timeSevenText.setTextColor(getResources().getColor(
                                        R.color.xt_log_off_monitor_time_check));
                                timeMorningText.setTextColor(getResources().getColor(
                                        R.color.xt_log_off_monitor_time_check));
                                unregisterText.setVisibility(View.INVISIBLE);
                                stateSevenLayout.setVisibility(View.VISIBLE);
                                monitorOn = true;
                            } else {
                                // Unrecognised times fall back to off and cache 0, like an empty
                                // reply.
                                preferences.put("mTime", 0);
                                changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                                stateElevenLayout.setVisibility(View.GONE);
                                unregisterText.setVisibility(View.VISIBLE);
                                stateSevenLayout.setVisibility(View.GONE);
                                monitorOn = false;
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
        }

        // 按钮监听器
        clickListener = new OndutyClickListener();
        // One listener serves all four clickable views and dispatches on view id.
        stateSevenLayout.setOnClickListener(clickListener);
        stateElevenLayout.setOnClickListener(clickListener);
        changeMonitorLayout.setOnClickListener(clickListener);
        changeStateImage.setOnClickListener(clickListener);
    }

    /**
     * Each time branch sends fetchClassEndTime with a number: 0 to switch off, 7 for the seven
     * option, 11 for the eleven option. Cache and views change only when the result code is 0, so
     * a failed request leaves the screen as it was.
     */
    class OndutyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 选择值日小监督人
                case R.id.ll_change_monitor:
                    DeviceUtils.hideKeyboard(getActivity());
                    // Blocks the selector until loadMonitorName has returned a first list holding
                    // at least one student; the size and isEmpty checks test the same condition.
                    if (studentLists == null || studentLists.size() == 0 || studentLists.isEmpty()
                            || studentLists.get(0).getmList().size() == 0) {
                        ToastUtils.show(getActivity(), getResources().getString(R.string.xt_not_available_student),
                                Toast.LENGTH_SHORT);
                    } else {
                        // 2 is passed as the from-which value that openMonitorSelector forwards to
                        // the selector.
                        openMonitorSelector(2);
                    }
                    break;
                // 开关启动选择
                case R.id.img_change_state:
                    DeviceUtils.hideKeyboard(getActivity());
                    try {
                        // Turning off sends 0 and caches 0; turning on sends 7 and caches 1, so
                        // switching on always lands on the seven option.
                        if (monitorOn) {
                            requestHelper.fetchClassEndTime(classInfo.getClass_id(), 0,
                                    new ResultCallback() {
                                        @Override
                                        public void onResult(int resultCode, String failReason) {
                                            if (resultCode == 0) {
                                                preferences.put("mTime", 0);
                                                changeStateImage
                                                        .setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                                                stateElevenLayout.setVisibility(View.GONE);
                                                stateSevenLayout.setVisibility(View.GONE);
                                                unregisterText.setVisibility(View.VISIBLE);
                                                monitorOn = false;
                                            }
                                        }
                                    });

                        } else {
                            requestHelper.fetchClassEndTime(classInfo.getClass_id(), 7, new ResultCallback() {
                                @Override
                                public void onResult(int resultCode, String failReason) {
                                    if (resultCode == 0) {
                                        preferences.put("mTime", 1);
                                        monitorOn = true;
                                        unregisterText.setVisibility(View.GONE);
                                        stateElevenLayout.setVisibility(View.VISIBLE);
                                        stateSevenLayout.setVisibility(View.VISIBLE);
                                        changeStateImage
                                                .setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                                        timeElevenImage
                                                .setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                                        timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);
                                        timeElevenText.setTextColor(getResources().getColor(
                                                R.color.xt_log_off_monitor_time_check));
                                        timeNightText.setTextColor(getResources().getColor(
                                                R.color.xt_log_off_monitor_time_check));
                                        timeSevenText.setTextColor(getResources().getColor(
                                                R.color.xt_log_off_monitor_time_uncheck));
                                        timeMorningText.setTextColor(getResources().getColor(
                                                R.color.xt_log_off_monitor_time_uncheck));
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                    break;
                // 点击时间为早上7点
                case R.id.ll_state_seven:
                    DeviceUtils.hideKeyboard(getActivity());
                    // 发送请求
                    try {
                        // Choosing the seven row updates only the check images and text colours;
                        // the switch image and row visibility are left unchanged.
                        requestHelper.fetchClassEndTime(classInfo.getClass_id(), 7,// 根据用户选择的早上或晚上7点，调用设置按钮
                        new ResultCallback() {
                            @Override
                            public void onResult(int resultCode, String failReason) {
                                if (resultCode == 0) {
                                    preferences.put("mTime", 1);
                                    // 显示本地图标切换
                                    timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                                    timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);
                                    timeElevenText.setTextColor(getResources().getColor(
                                            R.color.xt_log_off_monitor_time_check));
                                    timeNightText.setTextColor(getResources().getColor(
                                            R.color.xt_log_off_monitor_time_check));
                                    timeSevenText.setTextColor(getResources().getColor(
                                            R.color.xt_log_off_monitor_time_uncheck));
                                    timeMorningText.setTextColor(getResources().getColor(
                                            R.color.xt_log_off_monitor_time_uncheck));
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                // 点击时间为晚上11点
                case R.id.ll_state_eleven:
                    DeviceUtils.hideKeyboard(getActivity());
                    // 发送请求
                    try {
                        // On success this caches state 2, the same code setupView stores for a
                        // "23" reply, and updates only images and colours.
                        requestHelper.fetchClassEndTime(classInfo.getClass_id(), 11,// 根据用户选择的早上或晚上11点，调用设置按钮
                        new ResultCallback() {

                            @Override
                            public void onResult(int resultCode, String failReason) {
                                if (resultCode == 0) {
                                    preferences.put("mTime", 2);
                                    // 显示本地图标切换
                                    timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);
                                    timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                                    timeElevenText.setTextColor(getResources().getColor(
                                            R.color.xt_log_off_monitor_time_uncheck));
                                    timeNightText.setTextColor(getResources().getColor(
                                            R.color.xt_log_off_monitor_time_uncheck));
                                    timeSevenText.setTextColor(getResources().getColor(
                                            R.color.xt_log_off_monitor_time_check));
                                    timeMorningText.setTextColor(getResources().getColor(
                                            R.color.xt_log_off_monitor_time_check));
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }

    /**
     * <打开小监督人页面，传值studentlist,FromWhtich>
     */
    private void openMonitorSelector(int fromWhice) {
        // 存入数据
        bundle.putSerializable("xt_intent_student_list", classInfo);
        // Fragment or Activity传值（从哪个页面到哪个页面）
        if (DeviceUtils.isPad(getActivity())) {
            // On a pad the selector is pushed as StudentListFragment with bundle as its arguments,
            // and the from-which value is put inside the bundle.
            bundle.putInt("xt_intent_student_list_from_which", fromWhice);
            getCallback().pushFragment(StudentListFragment.class.getName(), bundle);
        } else {
            // On a phone DeleteStudentActivity is started instead. The from-which value is a
            // top-level extra, the whole bundle is nested under xt_intent_student_list, and the
            // fragment class name goes under fragment_name.
            Intent intent = new Intent(getActivity(), DeleteStudentActivity.class);
            intent.putExtra("xt_intent_student_list_from_which", fromWhice);
            intent.putExtra("xt_intent_student_list", bundle);
            intent.putExtra("fragment_name", StudentListFragment.class.getName());
            startActivity(intent);
        }
    }

    /**
     * < 销毁>
     */
    @Override
    public void onDestroy() {
        // 取消之前的请求
        requestHelper.cancelAll();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver added in setupView; pending requests are cancelled separately,
        // in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        // Returns no title; on pads setupView sets the action bar title directly.
        return null;
    }
}
