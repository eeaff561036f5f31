/*
 * Shows a read-only profile for either a student or a teacher, chosen by the role passed in the
 * fragment arguments, and links to that person's recordings, compositions and album. onCreate
 * reads the role, then reads the matching info object from the arguments under the same info key.
 * initView fills in name, class and avatar; for teachers it hides the recording and composition
 * entries along with gender and age. onClick builds the intent for whichever entry was tapped.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.activity.AlbumActivity;
import com.neusoft.neuchild.xuetang.activity.CompositionActivity;
import com.neusoft.neuchild.xuetang.activity.MyRecordingActivity;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.common.Gender;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.view.actionbar.ActionBarStyles;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

public class StudentDetailFragment extends SplitPaneFragment implements View.OnClickListener {
    public final String TAG = StudentDetailFragment.class.getSimpleName();
    TextView msgTextView;
    TextView compositionTextView;
    TextView albumTextView;
    TextView studentNameTextView;
    TextView studentClassTextView;
    TextView studentAgeTextView;
    CircleImageView icoCircleImageView;
    ImageView sexImg;

    private Context context;
    private StudentInfo studentInfo;
    private TeacherInfo teacherInfo;
    private RoleType roleType;
    /**
     * Set in onCreate. Exactly one of studentInfo and teacherInfo is filled, matching this flag.
     */
    private boolean isTeacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Arguments must be present. Any role other than TEACHER, including a missing one, is
        // treated as a student.
        roleType = (RoleType) getArguments().getSerializable("xt_intent_role_type");
        if(roleType == RoleType.TEACHER){
            isTeacher = true;
            teacherInfo = (TeacherInfo)getArguments().getSerializable("xt_intent_student_info");
        } else {
            isTeacher = false;
            studentInfo = (StudentInfo) getArguments().getSerializable("xt_intent_student_info");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.xt_fragment_student_student_details, viewGroup, false);
    }

    @Override
    protected void bindViews(View view) {
        icoCircleImageView = (CircleImageView) view.findViewById(R.id.img_student_ico);
        sexImg = (ImageView) view.findViewById(R.id.img_student_gender);
        studentNameTextView = (TextView) view.findViewById(R.id.tv_student_name);
        studentClassTextView = (TextView) view.findViewById(R.id.tv_student_class);
        studentAgeTextView = (TextView) view.findViewById(R.id.tv_student_age);
        msgTextView = (TextView) view.findViewById(R.id.tv_record);
        compositionTextView = (TextView) view.findViewById(R.id.tv_composition);
        albumTextView = (TextView) view.findViewById(R.id.tv_album);
        bindClickListeners();
    }

    private void bindClickListeners() {
        msgTextView.setOnClickListener(this);
        compositionTextView.setOnClickListener(this);
        albumTextView.setOnClickListener(this);
    }

    @Override
    protected void initView(View view) {
        XtActionBar actionBar = getXtActionBar();
        ActionBarStyles.applyDefaultStyle(actionBar);
        actionBar.setTitle(R.string.xt_class_moment_detail);
        XtUtils.initAvatar(context, icoCircleImageView);

        // In teacher mode the recording and composition entries are GONE, so their click cases
        // below are only reached with a student loaded.
        if(isTeacher){
            msgTextView.setVisibility(View.GONE);
            compositionTextView.setVisibility(View.GONE);

            studentNameTextView.setText(teacherInfo.getName());
            // The default teacher image is set first, so the view has a picture before the loader
            // is asked for the remote avatar.
            icoCircleImageView.setImageResource(R.drawable.xt_img_teahcer_default);
            ImageLoader.getInstance().displayImage(teacherInfo.getIco(), icoCircleImageView, ImageLoader.ImageType.XT_AVATAR_TEACHER);
            studentClassTextView.setText(teacherInfo.getSchName());
            sexImg.setVisibility(View.GONE);
            studentAgeTextView.setVisibility(View.GONE);
        } else {
            // Prefixes the student number when present: number 12 and name Ann give "12 Ann". A
            // null or empty number shows just the name.
            if (studentInfo.getStudentNumber() != null && studentInfo.getStudentNumber().length() > 0) {
                studentNameTextView.setText(studentInfo.getStudentNumber() + " " + studentInfo.getName());
            } else {
                studentNameTextView.setText(studentInfo.getName());
            }
            studentClassTextView.setText(studentInfo.getClassNameInChinese());
            studentAgeTextView.setText(XtUtils.getAge(studentInfo.getBirthday()) + "岁");


            // Any gender value other than BOY gets the female icon and the girl avatar type.
            if (studentInfo.getGender() == Gender.BOY.getValue()) {
                sexImg.setImageResource(R.drawable.xt_img_student_info_sex_male);
                icoCircleImageView.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                ImageLoader.getInstance().displayImage(studentInfo.getIco(), icoCircleImageView, ImageLoader.ImageType.XT_AVATAR_BOY);
            } else {
                sexImg.setImageResource(R.drawable.xt_img_student_info_sex_female);
                icoCircleImageView.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
                ImageLoader.getInstance().displayImage(studentInfo.getIco(), icoCircleImageView, ImageLoader.ImageType.XT_AVATAR_GIRL);
            }
        }
    }


    /**
     * Recording and composition read studentInfo and are only visible for students; the album
     * entry works for both roles.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_record://录音
            Intent msgIntent= new Intent(context,MyRecordingActivity.class);
            msgIntent.putExtra("xt_intent_student_id",studentInfo.getStudent_id());
            startActivity(msgIntent);
            break;
        case R.id.tv_composition://作文
            Intent intent= new Intent(context, CompositionActivity.class);
            intent.putExtra("xt_intent_student_info", studentInfo);
            intent.putExtra("xt_intent_role_type", RoleType.STUDENT);
            startActivity(intent);
            break;
        case R.id.tv_album://相册
            Intent albumIntent = new Intent(context, AlbumActivity.class);

            Bundle albumBundle = new Bundle();
            // The album screen is always told the STUDENT role here, while xt_album_relese_type
            // carries the real role value.
            albumBundle.putSerializable("xt_intent_role_type", RoleType.STUDENT);
            albumBundle.putString("fragment_name", "com.neusoft.neuchild.xuetang.fragment.AlbumFragment");
            // Teacher ids are converted with XtUtils.parseId, and student ids are used as they
            // are.
            albumBundle.putInt("xt_album_relese_id", isTeacher ? XtUtils.parseId(teacherInfo.getTeacher_id()) : studentInfo.getStudent_id());
            albumBundle.putInt("xt_album_relese_type", roleType.getValue());
            albumBundle.putString("xt_album_relese_name",  isTeacher ? teacherInfo.getName() :studentInfo.getName());
            albumIntent.putExtras(albumBundle);

            startActivity(albumIntent);
            break;
        default:
            break;
        }
    }

    @Override
    public String getPageTitle() {
        return null;
    }
}
