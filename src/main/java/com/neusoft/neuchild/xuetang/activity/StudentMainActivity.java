/*
 * Student home screen with four bottom tabs (class, lessons, messages, me), each swapping a new
 * fragment into the main container. A second detail container is shown only on tablets. Tab
 * clicks, refresh and class-quit all go through showTab, which records the current tab so refresh
 * can rebuild it. Detail pages requested by child fragments through the split-pane and main
 * callbacks are created by class name into the detail container, optionally on the back stack. The
 * action bar title and message bubble follow the shown page and the logged-in student.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.common.ClassEventListener;
import com.neusoft.neuchild.xuetang.common.LearningPage;
import com.neusoft.neuchild.xuetang.common.MainCallback;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.fragment.BaseFragment;
import com.neusoft.neuchild.xuetang.fragment.FoldPaperBaseFragment;
import com.neusoft.neuchild.xuetang.fragment.FoldPaperPadFragment;
import com.neusoft.neuchild.xuetang.fragment.Refreshable;
import com.neusoft.neuchild.xuetang.fragment.SplitPaneFragment;
import com.neusoft.neuchild.xuetang.fragment.StudentClassFragment;
import com.neusoft.neuchild.xuetang.fragment.StudentMeFragment;
import com.neusoft.neuchild.xuetang.fragment.StudentMessageFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 学生主页：学生的班级、课程、消息和“我的”页面在此
 */
public class StudentMainActivity extends BaseActivity implements Refreshable, ClassEventListener, MainCallback,
        SplitPaneFragment.SplitCallback, View.OnClickListener {
    /**
     * Set by showTab so refresh() can rebuild the same tab; it holds a tab view id, not an index.
     */
    private XtActionBar actionBar;
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_student_main);
        ((TextView) findViewById(R.id.xtrolemainTitleTextView)).setText(R.string.xt_student_main_title);
        // The name label keeps its layout text when no student is logged in or the student has no
        // name.
        StudentInfo student = new XtUserDataControl(this).getLoginStudent();
        if (student != null && student.getName() != null) {
            ((TextView) findViewById(R.id.xtrolemainNameTextView)).setText(student.getName());
        }
        actionBar = (XtActionBar) findViewById(R.id.xtactionbar);
        findViewById(R.id.xtstudentmainClassTab).setOnClickListener(this);
        findViewById(R.id.xtstudentmainLessonTab).setOnClickListener(this);
        findViewById(R.id.xtstudentmainMessageTab).setOnClickListener(this);
        findViewById(R.id.xtstudentmainMeTab).setOnClickListener(this);
        // The detail pane exists on tablets only; on phones it is GONE, so fragments placed there
        // by showDetail are not seen.
        findViewById(R.id.xt_fragment_detail_container).setVisibility(DeviceUtils.isPad(this) ? View.VISIBLE : View.GONE);
        // The class tab is the default page.
        showTab(R.id.xtstudentmainClassTab);
    }

    @Override
    public void onClick(View v) {
        DeviceUtils.playClickSound(this);
        showTab(v.getId());
    }

    /** 显示底部标签对应的页面：班级、消息、我的 */
    public void showTab(int tabId) {
        currentTab = tabId;
        Fragment page;
        Bundle args = new Bundle();
        // Any id that matches none of the other three tabs, including the class tab id, falls
        // through to the class page.
        if (tabId == R.id.xtstudentmainLessonTab) {
            page = new FoldPaperPadFragment();
            // The lesson tab opens the fold-paper page in READING mode.
            args.putSerializable("xt_intent_learning_page_id", LearningPage.READING);
        } else if (tabId == R.id.xtstudentmainMessageTab) {
            page = new StudentMessageFragment();
        } else if (tabId == R.id.xtstudentmainMeTab) {
            page = new StudentMeFragment();
        } else {
            page = new StudentClassFragment();
        }
        page.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.xt_fragment_container, page).commit();
        // Runs the replace at once instead of later on the main loop, so the page is attached
        // before its title is read and its loading is started below.
        getFragmentManager().executePendingTransactions();
        // The action bar keeps its previous title when the page is not a BaseFragment or has no
        // title.
        if (page instanceof BaseFragment && ((BaseFragment) page).getTitle() != null) {
            actionBar.setTitle(((BaseFragment) page).getTitle());
        }
        if (page instanceof FoldPaperBaseFragment) {
            // 课程页面：加载登录学生的课程
            ((FoldPaperBaseFragment) page).setLoading(true, null);
        }
    }

    /**
     * Looks up whatever fragment currently sits in the main container by its container id.
     */
    public Fragment getCurrentPage() {
        return getFragmentManager().findFragmentById(R.id.xt_fragment_container);
    }

    /** 侧边菜单（平板分屏时的左侧页面）收起：手机上无侧边菜单 */
    public void closeSideMenu() {
    }

    /**
     * Rebuilds the current tab from scratch with a new fragment instance.
     */
    @Override
    public void refresh() {
        showTab(currentTab);
    }

    /**
     * After leaving a class the student lands on the me tab.
     */
    @Override
    public void onClassQuit() {
        showTab(R.id.xtstudentmainMeTab);
    }

    @Override
    public void onStudentChanged() {
        // Refreshes the name label and then the bubble count for the now logged-in student.
        StudentInfo student = new XtUserDataControl(this).getLoginStudent();
        if (student != null) {
            ((TextView) findViewById(R.id.xtrolemainNameTextView)).setText(student.getName());
        }
        updateNewMessageIcon();
    }

    @Override
    public void updateNewMessageIcon() {
        StudentInfo student = new XtUserDataControl(this).getLoginStudent();
        // The bubble shows 0 when no student is logged in.
        actionBar.setBubbleCount(student == null ? 0 : XtUtils.countNews(student.getNews()));
    }

    @Override
    public void pushFragment(String tag, Bundle args) {
        showDetail(tag, args, true);
    }

    @Override
    public void replaceFragment(String tag, Bundle args) {
        showDetail(tag, args, false);
    }

    /**
     * Only BackStack mode adds to the back stack; every other mode replaces without history.
     */
    @Override
    public void pushFragmentWithMode(String tag, Bundle args, SplitPaneFragment.TransitionMode mode) {
        showDetail(tag, args, mode == SplitPaneFragment.TransitionMode.BackStack);
    }

    /** 平板右侧显示页面（按类名创建，类名即 tag） */
    private void showDetail(String tag, Bundle args, boolean addToBackStack) {
        // tag must be a full Fragment class name; it is also used as the fragment tag and
        // back-stack name, so the page can later be found or popped by it.
        Fragment fragment = Fragment.instantiate(this, tag, args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(R.id.xt_fragment_detail_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
