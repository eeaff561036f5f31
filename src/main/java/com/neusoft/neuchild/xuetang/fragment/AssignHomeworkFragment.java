/*
 * Form for assigning homework; the confirm button hides the keyboard and passes the trimmed name
 * and content to assign. assign rejects an empty name, reads the role flag and teacher id from the
 * arguments, and sends the request through RemoteApi. On code 0 it sends a local update broadcast,
 * shows a success toast and finishes the activity; otherwise it shows a failure toast. An empty
 * content is allowed.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

/**
 * 布置作业：作业名称和内容，老师（xt_intent_is_teacher 1）布置给自己的班级，值日班长（2）布置给本班；
 * 成功后广播 xt_broadcast_local_everyday_update 刷新作业列表
 */
public class AssignHomeworkFragment extends BaseFragment {
    private EditText nameEdit;
    private EditText contentEdit;
    private TextView sureView;
    private RemoteApi remoteApi;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_assign_homework, container, false);
    }

    @Override
    protected void findViews(View view) {
        nameEdit = (EditText) view.findViewById(R.id.ev_homework_name);
        contentEdit = (EditText) view.findViewById(R.id.ev_homework_content);
        sureView = (TextView) view.findViewById(R.id.tv_sure);
    }

    @Override
    protected void setupViews(View view) {
        remoteApi = new RemoteApi(getActivity(), this);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyboard(getActivity());
                // Because of the trim, a name made only of spaces counts as empty in assign.
                assign(nameEdit.getText().toString().trim(), contentEdit.getText().toString().trim());
            }
        });
    }

    private void assign(String name, String content) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getActivity(), getString(R.string.xt_homework_name_empty));
            return;
        }
        // The role defaults to 1 when the key is missing. getArguments itself is read without a
        // null check here, so the fragment must be created with a Bundle.
        int isTeacher = getArguments().getInt("xt_intent_is_teacher", 1);
        // Only role 2 looks up the saved student and sends its student_id; every other role sends
        // -1. Role 2 therefore needs a stored student, since getLoginStudent returns null when
        // none is saved.
        int studentId = isTeacher == 2 ? new XtUserDataControl(getActivity()).getLoginStudent().getStudent_id() : -1;
        // If xt_intent_teacher_id is absent, getInt returns 0 and that is what gets sent.
        remoteApi.assignHomework(getArguments().getInt("xt_intent_teacher_id"), isTeacher, studentId, name, content,
                new ApiCallbacks.ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 0) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("xt_broadcast_local_everyday_update"));
                    ToastUtils.show(getActivity(), "布置成功");
                    // finish closes the whole hosting activity, whereas AddClassFragment calls
                    // onBackPressed.
                    getActivity().finish();
                } else {
                    ToastUtils.show(getActivity(), "布置失败，请检查您的网络");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests before destruction, since the callback above uses getActivity,
        // which is null after detach.
        remoteApi.cancelAll();
        super.onDestroy();
    }
}
