/*
 * Shows one student's profile to a teacher and routes taps on its five entries to recordings,
 * compositions, homework, album, and removal from the class. initViews takes the StudentInfo from
 * the arguments and also builds the shared click listener and the RemoteApi; every click branch
 * reads that student field. Homework and album open as split-pane pages through getCallback() on a
 * pad and as activities on a phone. A confirmed removal either pops back on a pad, or on a phone
 * broadcasts a student list refresh and finishes.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.activity.AlbumActivity;
import com.neusoft.neuchild.xuetang.activity.CompositionActivity;
import com.neusoft.neuchild.xuetang.activity.MyRecordingActivity;
import com.neusoft.neuchild.xuetang.activity.StudentHomeworkListActivity;
import com.neusoft.neuchild.xuetang.common.Gender;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

/**
 * 教师端学生信息二级页面
 *
 */
public class StudentDetailFragment2 extends SplitPaneFragment {
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView classView;
    private ImageView sexView;
    private TextView ageView;
    private LinearLayout recordLayout;
    private LinearLayout compositionLayout;
    private LinearLayout homeworkLayout;
    private LinearLayout albumLayout;
    private LinearLayout deleteLayout;
    private StudentClickListener clickListener;
    private StudentInfo student;
    /**
     * One listener serves every entry row and dispatches on the clicked view's id, so a new row
     * needs both a case here and a line in bindClickListeners.
     */
    class StudentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_record:
                    Intent intent = new Intent(getActivity(), MyRecordingActivity.class);
                    // Only the numeric id is passed here, unlike the composition and homework
                    // entries, which send the whole StudentInfo.
                    intent.putExtra("xt_intent_student_id", student.getStudent_id());
                    startActivity(intent);
                    break;
                case R.id.ll_composition:
                    Intent intent2 = new Intent(getActivity(), CompositionActivity.class);
                    intent2.putExtra("xt_intent_student_info", student);
                    // The role type tells the composition screen that it is opened by a teacher.
                    intent2.putExtra("xt_intent_role_type", RoleType.TEACHER);
                    startActivity(intent2);
                    break;
                case R.id.ll_homework:
                    DeviceUtils.playClickSound(getActivity());
                    //跳转至学生作业列表页面
                    Bundle extras = new Bundle();
                    extras.putSerializable("xt_intent_student_info", student);
                    // Pads push HomeworkListFragment into the host's pane, with the student bundle
                    // as its arguments.
                    if (DeviceUtils.isPad(view.getContext())) {
                        getCallback().pushFragment(HomeworkListFragment.class.getName(), extras);
                    } else {
                        Intent intent3 = new Intent(view.getContext(), StudentHomeworkListActivity.class);
                        intent3.putExtra("fragment_name", HomeworkListFragment.class.getName());
                        // On a phone the whole extras Bundle is nested as one extra, and the
                        // target activity is told which fragment to host through fragment_name.
                        intent3.putExtra("xt_intent_student_info", extras);
                        view.getContext().startActivity(intent3);
                    }
                    break;
                case R.id.ll_album:
                    Intent intent4 = new Intent(getActivity(), AlbumActivity.class);
                    // One bundle serves both paths: it becomes the intent extras on a phone and
                    // the fragment arguments on a pad, where fragment_name is simply carried
                    // along.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xt_intent_role_type", RoleType.TEACHER);
                    bundle.putString("fragment_name", AlbumFragment.class.getName());
                    bundle.putInt("xt_album_relese_id", student.getStudent_id());
                    bundle.putInt("xt_album_relese_type", 2);
                    bundle.putString("xt_album_relese_name", student.getName());
                    intent4.putExtras(bundle);
                    if (DeviceUtils.isPad(view.getContext())) {
                        getCallback().pushFragmentWithMode(AlbumFragment.class.getName(), bundle, TransitionMode.BackStack);
                    } else {
                        startActivity(intent4);
                    }
                    break;
                case R.id.ll_delete_student:
                    DeviceUtils.playClickSound(getActivity());
                    // The dialog text reuses the name already shown on screen, which may include
                    // the student number prefix.
                    DialogUtils.showConfirmDialog(getActivity(), "确定删除" + nameView.getText().toString() + "吗?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Runs only after the user confirms; the student id is sent as a
                                // string together with its class id.
                                controller.fetchClassStudent(student.getClass_id(), student.getStudent_id() + "", new ApiCallbacks.ResultCallback() {
                                    @Override
                                    public void onResult(int code, String msg) {
                                        // Non-zero codes leave the page as it is.
                                        if (code == 0) {
                                            // On a pad the detail pane is popped. On a phone the
                                            // list lives in another activity, so it is told to
                                            // reload through a local broadcast before this one
                                            // finishes.
                                            if (DeviceUtils.isPad(getActivity())) {
                                                getActivity().onBackPressed();
                                            } else {
                                                Intent intent = new Intent("xt_action_refresh_student_list");
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                getActivity().finish();
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    });
                    break;
            }
        }
    }

    private RemoteApi controller;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_teacher_student_details, container, false);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void findViews(View view) {
        nameView = (TextView) view.findViewById(R.id.tv_student_name);
        classView = (TextView) view.findViewById(R.id.tv_student_class);
        sexView = (ImageView) view.findViewById(R.id.img_student_sex);
        ageView = (TextView) view.findViewById(R.id.tv_student_age);
        avatarView = (CircleImageView) view.findViewById(R.id.img_student_ico);
        recordLayout = (LinearLayout) view.findViewById(R.id.ll_record);
        compositionLayout = (LinearLayout) view.findViewById(R.id.ll_composition);
        homeworkLayout = (LinearLayout) view.findViewById(R.id.ll_homework);
        albumLayout = (LinearLayout) view.findViewById(R.id.ll_album);
        deleteLayout = (LinearLayout) view.findViewById(R.id.ll_delete_student);
    }

    /**
     * Must run after findViews and after clickListener is created; otherwise the layouts are null
     * or the rows get a null listener.
     */
    private void bindClickListeners() {
        recordLayout.setOnClickListener(clickListener);
        compositionLayout.setOnClickListener(clickListener);
        homeworkLayout.setOnClickListener(clickListener);
        albumLayout.setOnClickListener(clickListener);
        deleteLayout.setOnClickListener(clickListener);
    }

    @Override
    public void initViews(View view) {
        clickListener = new StudentClickListener();
        bindClickListeners();
        // The RemoteApi is bound to this fragment, is reused by the delete action and is cancelled
        // in onDestroyView.
        controller = new RemoteApi(getActivity(), this);
        // May be null, in which case the profile fields below are not filled.
        student = (StudentInfo) getArguments().getSerializable("xt_intent_student_info");
        XtUtils.initAvatarView(getActivity(), avatarView);
        // 添加title
        if (DeviceUtils.isPad(getActivity())) {
            if (getXtActionBar() != null) {
                getXtActionBar().setTitle("学生详情");
            }
        }
        if (student != null) {
            XtUtils.initAvatarView(getActivity(), avatarView);
            // Any gender value other than BOY is shown as a girl. A gender-specific placeholder is
            // set first, so something shows while ImageLoader fetches the remote avatar.
            if (student.getGender() == Gender.BOY.getValue()) {
                sexView.setImageResource(R.drawable.xt_img_student_info_sex_male);
                avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                ImageLoader.getInstance().displayImage(student.getIco(), avatarView, ImageLoader.ImageType.XT_AVATAR_BOY);
            } else {
                sexView.setImageResource(R.drawable.xt_img_student_info_sex_female);
                avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
                ImageLoader.getInstance().displayImage(student.getIco(), avatarView, ImageLoader.ImageType.XT_AVATAR_GIRL);
            }
            // A non-empty student number is prefixed, so number "12" and name "Li" give "12 Li"; a
            // null or empty number shows the name alone.
            if (student.getStudentNumber() != null && student.getStudentNumber().length() > 0) {
                nameView.setText(student.getStudentNumber() + " " + student.getName());
            } else {
                nameView.setText(student.getName());
            }
            classView.setText(student.getClassNameInChinese());
            // The age computed from the birthday gets the 岁 suffix, so 8 becomes "8岁".
            ageView.setText(XtUtils.getAge(student.getBirthday()) + "岁");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests started through controller when the view is torn down, because their
        // callbacks use getActivity() and this fragment's views.
        controller.cancelAll();
    }
}
