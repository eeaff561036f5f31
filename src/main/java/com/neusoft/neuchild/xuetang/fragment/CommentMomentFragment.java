/*
 * Shows a text box for commenting on a moment and submits the comment for the logged-in teacher or
 * student. onCreate reduces the role passed in the arguments to the local RoleType. That role
 * chooses the layout, the top-bar control that acts as submit, and the login record that supplies
 * the commenter id. A text watcher keeps a character counter current and enables submit only when
 * trimmed text is present. After a successful submit, the calling activity gets RESULT_OK with the
 * moment id, list position and comment text, and then finishes.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

public class CommentMomentFragment extends BaseFragment {

    /**
     * Two-valued local role; any incoming role other than TEACHER, including a missing one, maps
     * to STUDENT.
     */
    public enum RoleType {
        STUDENT,
        TEACHER
    }

    private RoleType role;
    private EditText commentEditText;
    private TextView countText;
    private RemoteApi api;

    private boolean isTeacher() {
        return role == RoleType.TEACHER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires fragment arguments; the role is read from them once and fixed for the
        // fragment's life.
        com.neusoft.neuchild.xuetang.common.RoleType type = (com.neusoft.neuchild.xuetang.common.RoleType) getArguments().getSerializable("xt_intent_role_type");
        this.role =  type == com.neusoft.neuchild.xuetang.common.RoleType.TEACHER ? RoleType.TEACHER : RoleType.STUDENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(isTeacher() ? R.layout.xt_fragment_comment_moment_teacher :
                R.layout.xt_fragment_comment_moment_student, container, false);
    }

    @Override
    protected void bindViews(View rootView) {
        commentEditText = (EditText) rootView.findViewById(R.id.xtpostmomentEditTxt);
        countText = (TextView) rootView.findViewById(R.id.xtpostmomentCountTxt);
    }

    @Override
    protected void setupViews(View rootView) {
        
        // Sets the counter before any typing, shown as current length against
        // XtUtils.getMaxTextLength.
        countText.setText(getResources().getString(R.string.xt_edit_moment_text_count, commentEditText.getText().length(), XtUtils.getMaxTextLength(getActivity())));
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                countText.setText(getResources().getString(R.string.xt_edit_moment_text_count, s.length(), XtUtils.getMaxTextLength(getActivity())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                ;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit so the submit control follows the trimmed text.
                refreshSubmitButton();
            }
        });
        refreshSubmitButton();

        // Teachers submit through the top bar's extra image button, students through its extra
        // text view; with no top bar no submit listener is attached.
        if (getTopBar() != null) {
            if (isTeacher()) {
                getTopBar().getExtraImageButton().setOnClickListener(submitListener);
            } else {
                getTopBar().getExtraTextView().setOnClickListener(submitListener);
            }
        }
    }


    /**
     * Text made only of spaces trims to empty and keeps submit disabled.
     */
    private void refreshSubmitButton() {
        if (getTopBar() != null) {
            String content = commentEditText.getText().toString().trim();
            boolean enabled = !TextUtils.isEmpty(content);

            setSubmitEnabled(enabled);
        }
    }

    private void setSubmitEnabled(boolean enabled) {
        if (getTopBar() != null) {
            if (isTeacher()) {
                getTopBar().getExtraImageButton().setEnabled(enabled);
            } else {
                getTopBar().getExtraTextView().setEnabled(enabled);
            }
        }

    }

    /**
     * Returns -1 when no login record exists for the role; the teacher id goes through
     * DeviceUtils.toInt, while the student id is already an int.
     */
    private int getCurrentUserId() {
        int currentId = -1;

        if (isTeacher()) {
            TeacherInfo info = new XtUserDataControl(getActivity()).getLoginTeacher();
            if (info != null) {
                currentId = DeviceUtils.toInt(info.getTeacher_id());
            }
        } else {
            StudentInfo info = new XtUserDataControl(getActivity()).getLoginStudent();
            if (info != null) {
                currentId = info.getStudent_id();
            }
        }

        return currentId;
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Disables the tapped control at once so repeated taps cannot send duplicate comments.
            v.setEnabled(false);
            DeviceUtils.beforeClick(getActivity());
            DialogUtils.showLoading(getActivity());

            if (getArguments() != null) {
                // A moment id of 0 is the default when the argument is absent and means there is
                // no moment to comment on.
                final int momentId = getArguments().getInt("xt_intent_moment_id", 0);
                final int positionInList = getArguments().getInt("xt_moment_position_in_list");
                if (momentId != 0) {
                    final int currentId = getCurrentUserId();

                    if (currentId != -1) {
                        // The trimmed text is both sent and handed back to the caller, so the list
                        // can show it without reloading.
                        final String commentText = commentEditText.getText().toString().trim();
                        // 向服务器提交评论
                        if (api == null) {
                            api = new RemoteApi(getActivity() , CommentMomentFragment.this);
                        }
                        DialogUtils.showLoading(getActivity());
                        api.submitComment("r", momentId + "", commentText,
                                currentId, isTeacher() ? com.neusoft.neuchild.xuetang.common.RoleType.TEACHER : com.neusoft.neuchild.xuetang.common.RoleType.STUDENT, -1, false,
                                new ApiCallbacks.ResultCallback() {
                                    @Override
                                    public void onResult(int resultCode, String msg) {
                                        v.setEnabled(false);
                                        DialogUtils.dismissLoading();
                                        // Only result code 0 counts as success; the moment id,
                                        // list position and text go back in the result intent
                                        // before the activity closes.
                                        if (resultCode == 0) {
                                            Intent intent = new Intent();
                                            Bundle data = new Bundle();
                                            data.putInt("xt_intent_moment_id", momentId);
                                            data.putInt("xt_moment_position_in_list", positionInList);
                                            data.putString("xt_moment_comment_text", commentText);
                                            intent.putExtras(data);
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                        }
                                    }
                                });
                    }
                }
            }

        }
    };

    @Override
    public String getPageName() {
        return null;
    }
}
