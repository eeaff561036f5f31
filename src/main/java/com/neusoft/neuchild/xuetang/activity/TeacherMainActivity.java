/*
 * Teacher home screen. A tab strip is inflated under the title, and four tab ids are mapped by
 * index to four fragment classes that replace one another in one container. A tab click finds the
 * clicked id's index in TAB_IDS and calls showTab, which replaces without back stack. Child
 * fragments navigate in the same container through the split and main callbacks, using the class
 * name as both fragment tag and back-stack name so backToFragment can pop to it. The
 * student-changed and message-icon callbacks do nothing here.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.common.MainCallback;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.fragment.SplitPaneFragment;
import com.neusoft.neuchild.xuetang.fragment.TeacherClassFragment;
import com.neusoft.neuchild.xuetang.fragment.HomeworkListFragment2;
import com.neusoft.neuchild.xuetang.fragment.TeacherMeFragment;
import com.neusoft.neuchild.xuetang.fragment.TeacherMessageListFragment;

/**
 * 老师主页：老师的班级、作业、消息和“我的”页面
 */
public class TeacherMainActivity extends BaseActivity implements SplitPaneFragment.SplitCallback, MainCallback,
        View.OnClickListener {
    /** 手机上的标签页：班级、作业、消息、我的 */
    private static final String[] TAB_PAGES = {TeacherClassFragment.class.getName(),
            HomeworkListFragment2.class.getName(),
            TeacherMessageListFragment.class.getName(), TeacherMeFragment.class.getName()};
    /**
     * Parallel to TAB_PAGES: the tab with id TAB_IDS[i] shows TAB_PAGES[i], so both arrays must
     * keep the same order and length.
     */
    private static final int[] TAB_IDS = {R.id.xtteachermainClassTab, R.id.xtteachermainHomeworkTab,
            R.id.xtteachermainMessageTab, R.id.xtteachermainMeTab};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_role_main);
        ((TextView) findViewById(R.id.xtrolemainTitleTextView)).setText(R.string.xt_teacher_main_title);
        TeacherInfo teacher = new XtUserDataControl(this).getLoginTeacher();
        if (teacher != null && teacher.getName() != null) {
            ((TextView) findViewById(R.id.xtrolemainNameTextView)).setText(teacher.getName() + "老师");
        }
        // The strip is added to the LinearLayout that holds the title; height 0 with weight 1
        // makes it fill the space its siblings leave.
        LinearLayout root = (LinearLayout) findViewById(R.id.xtrolemainTitleTextView).getParent();
        root.addView(getLayoutInflater().inflate(R.layout.xt_teacher_main_tabs, root, false),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // Index 0 is the class tab.
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views whose id is not in TAB_IDS do nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    /** 显示一个标签页 */
    public void showTab(int index) {
        // index must be 0 to 3, or the array read throws ArrayIndexOutOfBoundsException.
        replaceFragment(TAB_PAGES[index], null);
    }

    /**
     * Adds the page to the back stack under its tag, so Back or backToFragment can return to
     * earlier pages.
     */
    @Override
    public void pushFragment(String tag, Bundle args) {
        getFragmentManager().beginTransaction()
                .replace(R.id.xtteachermainContainer, Fragment.instantiate(this, tag, args), tag)
                .addToBackStack(tag).commit();
    }

    @Override
    public void replaceFragment(String tag, Bundle args) {
        getFragmentManager().beginTransaction()
                .replace(R.id.xtteachermainContainer, Fragment.instantiate(this, tag, args), tag).commit();
    }

    @Override
    public void pushFragmentWithMode(String tag, Bundle args, SplitPaneFragment.TransitionMode mode) {
        // Only Replace mode skips the back stack; every other mode pushes.
        if (mode == SplitPaneFragment.TransitionMode.Replace) {
            replaceFragment(tag, args);
        } else {
            pushFragment(tag, args);
        }
    }

    @Override
    public void backToFragment(String tag, Bundle args) {
        // Pops the entries above the one named tag; flag 0 keeps that named entry itself on top.
        // args is not read.
        getFragmentManager().popBackStack(tag, 0);
    }

    @Override
    public void onStudentChanged() {
    }

    @Override
    public void updateNewMessageIcon() {
    }
}
