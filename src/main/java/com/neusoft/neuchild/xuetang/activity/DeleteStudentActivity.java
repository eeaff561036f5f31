/*
 * Phone student-list screen with three modes read from xt_intent_student_list_from_which: 1
 * deletes students, 2 picks an on-duty monitor, and any other value just lists. The hosted
 * StudentListFragment reports selection changes through onSelectionChanged, which stores the
 * chosen ids and count and toggles the confirm button. In delete mode, confirming asks the user
 * first, then sends the ids to the server. On success it broadcasts a local list refresh and
 * clears the selection. Requests still pending are cancelled in onDestroy.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.fragment.StudentListFragment;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

import java.util.List;

/**
 * 学生列表（手机）：删除学生、选择小监督人。班级在 xt_intent_student_list 中；
 * 删除模式下选中学生后点标题栏的确定删除
 */
public class DeleteStudentActivity extends AbsFragmentContainerActivity implements StudentListFragment.SelectionListener {
    private static final int MODE_DELETE = 1;
    private static final int MODE_CHANGE_ONDUTY = 2;
    private RemoteApi remoteApi;
    private ImageButton confirmButton;
    private ClassInfo classInfo;
    /**
     * Selected student ids exactly as the fragment delivers them; the server receives them
     * verbatim. The field starts empty.
     */
    private String selectedIds = "";
    private int selectedCount;

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        int mode = getIntent().getIntExtra("xt_intent_student_list_from_which", 0);
        if (mode == MODE_DELETE) {
            actionBar.setTitle(R.string.xt_delete_student);
            // The confirm button starts with the disabled image and the disabled state until at
            // least one student is selected.
            confirmButton = actionBar.showExtraImage(R.drawable.xt_img_teacher_change_sure_disable, true);
            confirmButton.setEnabled(false);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelected();
                }
            });
        } else if (mode == MODE_CHANGE_ONDUTY) {
            actionBar.setTitle(R.string.xt_change_onduty);
        } else {
            actionBar.setTitle(R.string.xt_student_list);
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Created before the fragment is attached so that deleteSelected and onDestroy can use it.
        remoteApi = new RemoteApi(this, this);
        Bundle args = getIntent().getBundleExtra("xt_intent_student_list");
        // A missing nested bundle becomes an empty one, and classInfo is then null.
        if (args == null) {
            args = new Bundle();
        }
        // Copies the mode into the fragment's arguments, so the fragment reads the same mode the
        // action bar was built for.
        args.putInt("xt_intent_student_list_from_which", getIntent().getIntExtra("xt_intent_student_list_from_which", 0));
        // The class is read from the nested bundle under the same key as the outer extra.
        classInfo = (ClassInfo) args.getSerializable("xt_intent_student_list");
        StudentListFragment fragment = new StudentListFragment();
        // The listener is set before the fragment is attached, so selection reports come back to
        // this activity.
        fragment.setSelectionListener(this);
        setFragment(fragment, args);
    }

    @Override
    public void onSelectionChanged(List<Boolean> selections, String ids, int selectedCount) {
        this.selectedIds = ids;
        this.selectedCount = selectedCount;
        // For example, selecting 2 students enables the button and shows the enabled image; going
        // back to 0 disables it and restores the disabled image.
        confirmButton.setEnabled(selectedCount > 0);
        confirmButton.setImageResource(selectedCount > 0 ? R.drawable.xt_img_teacher_change_sure_able
                : R.drawable.xt_img_teacher_change_sure_disable);
    }

    private void deleteSelected() {
        // The prompt is formatted with selectedCount, for example 3 for three chosen students. The
        // request starts only after the user confirms.
        DialogUtils.showConfirmDialog(this, getString(R.string.xt_sure_delete_student, selectedCount), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the request runs so the same ids are not submitted twice.
                confirmButton.setEnabled(false);
                remoteApi.fetchClassStudent(classInfo.getClass_id(), selectedIds, new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        if (code == 0) {
                            // 刷新学生列表
                            LocalBroadcastManager.getInstance(DeleteStudentActivity.this)
                                    .sendBroadcast(new Intent("xt_action_refresh_student_list"));
                            // Passing 0 and an empty string clears the stored ids and count and
                            // disables the button; this method never reads the null list.
                            onSelectionChanged(null, "", 0);
                        } else {
                            // On failure the button is re-enabled so the same selection can be
                            // retried.
                            confirmButton.setEnabled(true);
                            ToastUtils.show(DeleteStudentActivity.this, "删除失败，请检查您的网络");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels any requests still pending on remoteApi before teardown.
        remoteApi.cancelAll();
        super.onDestroy();
    }
}
