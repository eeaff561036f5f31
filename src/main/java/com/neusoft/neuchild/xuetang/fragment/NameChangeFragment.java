/*
 * Lets the logged-in teacher change their own name. The edit field is filled from the arguments.
 * Tapping confirm hides the keyboard and passes the trimmed text to save, which rejects empty
 * input and otherwise sends the new name with the teacher's id through RemoteApi. On success the
 * stored teacher record is updated and a local broadcast carries the new name to listeners; on
 * phones the activity then closes, and on a pad it stays open.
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
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

/**
 * 老师修改自己的姓名：保存后更新本地老师信息并广播 xt_action_teacher_changename
 */
public class NameChangeFragment extends SplitPaneFragment {
    private EditText nameEdit;
    private TextView sureView;
    private RemoteApi remoteApi;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_teacher_change_name, container, false);
    }

    @Override
    protected void findViews(View view) {
        nameEdit = (EditText) view.findViewById(R.id.ev_teacher_name);
        sureView = (TextView) view.findViewById(R.id.tv_sure);
    }

    @Override
    protected void setupViews(View view) {
        remoteApi = new RemoteApi(getActivity(), this);
        if (getArguments() != null) {
            // A missing xt_intent_name string leaves the field empty.
            nameEdit.setText(getArguments().getString("xt_intent_name"));
        }
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyboard(getActivity());
                // Because of the trim, input made only of spaces becomes empty and save rejects
                // it.
                save(nameEdit.getText().toString().trim());
            }
        });
    }

    private void save(final String name) {
        // TextUtils.isEmpty is true for both null and zero-length text; in either case a toast is
        // shown and no request is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getActivity(), getString(R.string.xt_name_empty));
            return;
        }
        final XtUserDataControl userDataControl = new XtUserDataControl(getActivity());
        final TeacherInfo teacher = userDataControl.getLoginTeacher();
        // The teacher id is stored as a string and is converted by XtUtils.parseInt before it is
        // sent.
        remoteApi.updateTeacherName(XtUtils.parseInt(teacher.getTeacher_id()), name, new ApiCallbacks.ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 0) {
                    // The local record changes only after the server accepts the name, so a failed
                    // request leaves the stored data as it was.
                    teacher.setName(name);
                    userDataControl.saveTeacherInfo(teacher);
                    Intent intent = new Intent("xt_action_teacher_changename");
                    intent.putExtra("xt_intent_name", name);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    ToastUtils.show(getActivity(), "修改成功");
                    // Phones finish the hosting activity after success; on a pad the activity
                    // stays open with the new name still in the field.
                    if (!DeviceUtils.isPad(getActivity())) {
                        getActivity().finish();
                    }
                } else {
                    ToastUtils.show(getActivity(), "修改失败，请检查您的网络");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        remoteApi.cancelAll();
        super.onDestroy();
    }
}
