/*
 * Teacher-side class menu with four entries: class moments, all students, class affairs and class
 * settings, plus a badge for the count of new moments. On a pad every tap stays in the split
 * layout. The tapped row is highlighted, its arrow image is hidden, the other arrows are shown,
 * and the host callback replaces the detail pane with the matching fragment. On other devices the
 * tap starts a separate activity that carries the fragment class name in the "fragment_name"
 * extra. initViews must run before setupViews because setupViews uses the views and colours found
 * there. updateBadge needs the BadgeView that setupViews builds.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.activity.AllStudentListActivity;
import com.neusoft.neuchild.xuetang.activity.ClassMomentActivity;
import com.neusoft.neuchild.xuetang.activity.TeacherClassSettingActivity;
import com.neusoft.neuchild.xuetang.activity.TeacherClassThingsActivity;
import com.neusoft.neuchild.xuetang.data.MomentNewsNum;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.view.BadgeView;

public class TeacherClassFragment extends SplitPaneFragment {
    private LinearLayout classMomentLayout, classThingLayout, classSettingLayout, allStudentLayout;
    private TextView showAllStudentText;
    private ClassClickListener clickListener;
    private ImageView goMomentImage, goBjswImage, goBjszImage, goHmcImage;
    private MomentNewsNum momentNewsNum;
    private View badgeTarget; // badegView需要的透明目标view
    private BadgeView badgeView;
    /**
     * Background colour of the selected row in the pad layout. normalColor below is used for every
     * other row; both are read once in initViews.
     */
    private int highlightColor;
    private int normalColor;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_teacher_class, container, false);
    }

    @Override
    public void initViews(View view) {
        highlightColor = getResources().getColor(R.color.xt_album_teacher_divider_pad);
        normalColor = getResources().getColor(R.color.white);
        classMomentLayout = (LinearLayout) view.findViewById(R.id.ll_class_moment);
        allStudentLayout = (LinearLayout) view.findViewById(R.id.ll_all_student);
        showAllStudentText = (TextView) view.findViewById(R.id.tv_show_all_student);
        classThingLayout = (LinearLayout) view.findViewById(R.id.ll_class_thing);
        classSettingLayout = (LinearLayout) view.findViewById(R.id.ll_class_setting);
        goBjszImage = (ImageView) view.findViewById(R.id.img_go_bjsz);
        goBjswImage = (ImageView) view.findViewById(R.id.img_go_bjsw);
        goHmcImage = (ImageView) view.findViewById(R.id.img_go_hmc);
        goMomentImage = (ImageView) view.findViewById(R.id.img_go_moment);
        badgeTarget = view.findViewById(R.id.badgeVieiw);
    }

    /**
     * Shows the new-moment count on the badge. Zero or a negative count hides it with INVISIBLE,
     * which keeps its layout space. A count from 1 to 99 is shown as is, and 100 or more is capped
     * as text, e.g. 42 shows 42 and 150 shows 99+. badgeView is only created in setupViews, so
     * calling this earlier fails on a null badge.
     */
    public void updateBadge(int newsNum) {
        if (newsNum < 1) {
            badgeView.setVisibility(View.INVISIBLE);
        } else if (newsNum < 100) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(newsNum);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount("99+");
        }
    }

    @Override
    public void setupViews(View view) {
        momentNewsNum = new MomentNewsNum();
        clickListener = new ClassClickListener();
        // On a pad the all-students entry starts selected. Its row is highlighted, its arrow is
        // hidden, and the detail pane is filled at once with ClassTabFragment using the same
        // source code 3 that the all-students tap sends.
        if (DeviceUtils.isPad(getActivity())) { // 横屏时
            goMomentImage.setVisibility(View.VISIBLE);
            goBjszImage.setVisibility(View.VISIBLE);
            goBjswImage.setVisibility(View.VISIBLE);
            goHmcImage.setVisibility(View.GONE);
            allStudentLayout.setBackgroundColor(highlightColor);
            Bundle bundle = new Bundle();
            bundle.putInt("xt_intent_student_list_from_which", 3);
            getCallback().replaceFragment(ClassTabFragment.class.getName(), bundle);
        }

        classMomentLayout.setOnClickListener(clickListener);
        showAllStudentText.setOnClickListener(clickListener);
        classThingLayout.setOnClickListener(clickListener);
        classSettingLayout.setOnClickListener(clickListener);
        // The badge attaches itself to the transparent target view found in initViews. It starts
        // hidden, is centred vertically, and gets a left margin of 30, which is passed straight to
        // BadgeView.
        badgeView = new BadgeView(getActivity());
        badgeView.setVisibility(View.INVISIBLE);// 先不显示，等有新动态的时候再显示
        badgeView.setTargetView(badgeTarget);
        badgeView.setBadgeGravity(Gravity.CENTER_VERTICAL);
        badgeView.setMargins(30, 0, 0, 0);
    }

    @Override
    public String getTitle() {
        return "教师端班级模块";
    }

    /**
     * One listener shared by all four entries, dispatched on the clicked view's id. Each case
     * hides the soft keyboard first. In each pad branch exactly one row gets highlightColor and
     * its arrow is hidden, so the four branches have to be changed together when an entry is
     * added.
     */
    class ClassClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle bundle;
            switch (v.getId()) {
            case R.id.ll_class_moment:
                DeviceUtils.hideKeyboard(getActivity());
                bundle = new Bundle();
                // The moment screen is told it is opened by a teacher; the same bundle goes to the
                // pane on a pad or into the activity extras.
                bundle.putSerializable("xt_intent_role_type", RoleType.TEACHER);
                if (DeviceUtils.isPad(getActivity())) { // 横屏时
                    goMomentImage.setVisibility(View.GONE);
                    goBjszImage.setVisibility(View.VISIBLE);
                    goBjswImage.setVisibility(View.VISIBLE);
                    goHmcImage.setVisibility(View.VISIBLE);
                    classMomentLayout.setBackgroundColor(highlightColor);
                    allStudentLayout.setBackgroundColor(normalColor);
                    classThingLayout.setBackgroundColor(normalColor);
                    classSettingLayout.setBackgroundColor(normalColor);
                    // The pane fragment is named by a fully qualified string here, while the other
                    // cases use Class.getName().
                    getCallback().replaceFragment("com.neusoft.neuchild.xuetang.fragment.ClassMomentFragment", bundle);
                } else {
                    Intent intent = new Intent(getActivity(), ClassMomentActivity.class);
                    intent.putExtra("fragment_name", "com.neusoft.neuchild.xuetang.fragment.ClassMomentFragment");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // 延迟去掉新动态数量
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Runs on the main thread half a second after the activity starts.
                            // GONE removes the badge from layout, unlike the INVISIBLE used by
                            // updateBadge. It stays hidden until updateBadge gets a positive
                            // count. Only the phone path clears the badge here.
                            badgeView.setVisibility(View.GONE);
                        }
                    }, 500);
                }
                break;
            case R.id.tv_show_all_student:
                // 点击'查看全校学生'
                DeviceUtils.hideKeyboard(getActivity());
                bundle = new Bundle();
                // Source code 3 tells the student list which entry opened it; setupViews sends the
                // same value for the pad start-up pane.
                bundle.putInt("xt_intent_student_list_from_which", 3);
                if (DeviceUtils.isPad(getActivity())) { // 横屏时
                    goMomentImage.setVisibility(View.VISIBLE);
                    goBjszImage.setVisibility(View.VISIBLE);
                    goBjswImage.setVisibility(View.VISIBLE);
                    goHmcImage.setVisibility(View.GONE);
                    classMomentLayout.setBackgroundColor(normalColor);
                    allStudentLayout.setBackgroundColor(highlightColor);
                    classThingLayout.setBackgroundColor(normalColor);
                    classSettingLayout.setBackgroundColor(normalColor);
                    // On a pad the student list is shown inside ClassTabFragment; on phones
                    // AllStudentListActivity hosts StudentListFragment directly.
                    getCallback().replaceFragment(ClassTabFragment.class.getName(), bundle);
                } else {
                    Intent intent = new Intent(getActivity(), AllStudentListActivity.class);
                    intent.putExtra("fragment_name", StudentListFragment.class.getName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.ll_class_thing:
                DeviceUtils.hideKeyboard(getActivity());
                if (DeviceUtils.isPad(getActivity())) { // 横屏时
                    goMomentImage.setVisibility(View.VISIBLE);
                    goBjszImage.setVisibility(View.VISIBLE);
                    goBjswImage.setVisibility(View.GONE);
                    goHmcImage.setVisibility(View.VISIBLE);
                    classMomentLayout.setBackgroundColor(normalColor);
                    allStudentLayout.setBackgroundColor(normalColor);
                    classThingLayout.setBackgroundColor(highlightColor);
                    classSettingLayout.setBackgroundColor(normalColor);
                    // The class-affairs pane gets no arguments.
                    getCallback().replaceFragment(ClassPagerFragment.class.getName(), null);
                } else {
                    Intent thingsintent = new Intent(getActivity(), TeacherClassThingsActivity.class);
                    // The phone path hosts TeacherClassFragment2, a different fragment from the
                    // pad pane's ClassPagerFragment.
                    thingsintent.putExtra("fragment_name", TeacherClassFragment2.class.getName());
                    startActivity(thingsintent);
                }

                break;
            case R.id.ll_class_setting:
                DeviceUtils.hideKeyboard(getActivity());
                if (DeviceUtils.isPad(getActivity())) { // 横屏时
                    goMomentImage.setVisibility(View.VISIBLE);
                    goBjszImage.setVisibility(View.GONE);
                    goBjswImage.setVisibility(View.VISIBLE);
                    goHmcImage.setVisibility(View.VISIBLE);
                    classMomentLayout.setBackgroundColor(normalColor);
                    allStudentLayout.setBackgroundColor(normalColor);
                    classThingLayout.setBackgroundColor(normalColor);
                    classSettingLayout.setBackgroundColor(highlightColor);
                    // On a pad, settings open as TeacherClassTabFragment, a tab per class; phones
                    // open a single TeacherClassSettingFragment in its own activity.
                    getCallback().replaceFragment(TeacherClassTabFragment.class.getName(), null);
                } else {
                    Intent teacherClassSetting = new Intent(getActivity(), TeacherClassSettingActivity.class);
                    teacherClassSetting.putExtra("fragment_name", TeacherClassSettingFragment.class.getName());
                    startActivity(teacherClassSetting);
                }

                break;
            default:
                break;
            }
        }
    }

}
