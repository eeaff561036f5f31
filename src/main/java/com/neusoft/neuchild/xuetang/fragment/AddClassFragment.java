/*
 * Lets a teacher create a class or change an existing class's grade and class number. setupViews
 * reads the mode flag and the class from the arguments and fills in both fields in edit mode. The
 * confirm button hides the keyboard and calls submit. submit validates the input, loads the saved
 * teacher and sends either an update or a create request through RemoteApi. On success it sends a
 * local class-changed broadcast and goes back; on failure it shows a toast. Pending requests are
 * cancelled in onDestroy.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

/**
 * 老师添加班级（xt_intent_add_class_intent 为 2）或修改班级的年级和班号（为 1，班级在 xt_intent_class_info 中）
 */
public class AddClassFragment extends SplitPaneFragment {
    /**
     * Only the value 1 selects edit mode. Any other value, including 0 when no arguments were
     * given, means create.
     */
    private static final int INTENT_EDIT = 1;
    private EditText gradeEdit;
    private EditText classNumEdit;
    private TextView sureView;
    private RemoteApi remoteApi;
    private ClassInfo classInfo;
    private int intentFlag;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_teacher_add_class, container, false);
    }

    @Override
    protected void findViews(View view) {
        gradeEdit = (EditText) view.findViewById(R.id.ev_grade);
        classNumEdit = (EditText) view.findViewById(R.id.ev_class_num);
        sureView = (TextView) view.findViewById(R.id.tv_sure);
    }

    @Override
    protected void setupViews(View view) {
        remoteApi = new RemoteApi(getActivity(), this);
        Bundle args = getArguments();
        intentFlag = args == null ? 0 : args.getInt("xt_intent_add_class_intent");
        classInfo = args == null ? null : (ClassInfo) args.getSerializable("xt_intent_class_info");
        // Edit mode needs both flag 1 and a class object. With flag 1 but no class, the fields
        // stay empty and submit takes the create path.
        if (intentFlag == INTENT_EDIT && classInfo != null) {
            gradeEdit.setText(String.valueOf(classInfo.getGrade()));
            classNumEdit.setText(String.valueOf(classInfo.getClass_num()));
        }
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyboard(getActivity());
                submit();
            }
        });
    }

    private void submit() {
        // Both fields go through XtUtils.parseInt, and the check below rejects any result of 0 or
        // less. For example, grade 3 and class 2 pass, while 0 or -1 in either field shows the
        // input hint.
        int grade = XtUtils.parseInt(gradeEdit.getText().toString());
        int classNum = XtUtils.parseInt(classNumEdit.getText().toString());
        if (grade <= 0 || classNum <= 0) {
            ToastUtils.show(getActivity(), getString(R.string.xt_add_class_input));
            return;
        }
        TeacherInfo teacher = new XtUserDataControl(getActivity()).getLoginTeacher();
        // Without a saved teacher, or with one whose teacher_id is null, the method returns
        // silently with no message.
        if (teacher == null) {
            return;
        }
        ApiCallbacks.ResultCallback callback = new ApiCallbacks.ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                // Code 0 counts as success. The local broadcast lets any receiver registered for
                // this action reload class data before this screen goes back.
                if (code == 0) {
                    LocalBroadcastManager.getInstance(getActivity())
                            .sendBroadcast(new Intent("xt_local_broadcast_action_class_info_changed"));
                    getActivity().onBackPressed();
                } else {
                    ToastUtils.show(getActivity(), "保存失败，请检查您的网络");
                }
            }
        };
        if (intentFlag == INTENT_EDIT && classInfo != null) {
            // The update call takes the teacher id parsed to an int, the class id and the school
            // id, then the class number before the grade.
            remoteApi.fetchTeacherClassGrade(XtUtils.parseInt(teacher.getTeacher_id()), classInfo.getClass_id(),
                    teacher.getSch_id(), classNum, grade, callback);
        } else {
            // The create call passes the school id as a string, the user id and the teacher name,
            // null as the fourth argument, then the class number and the grade.
            remoteApi.fetchClassTeacherInfo(String.valueOf(teacher.getSch_id()), teacher.getUserId(), teacher.getName(),
                    null, classNum, grade, callback);
        }
    }

    @Override
    public void onDestroy() {
        // Asks RemoteApi to cancel pending requests before destruction. The callback above uses
        // getActivity, which is null once the fragment is detached.
        remoteApi.cancelAll();
        super.onDestroy();
    }
}
