/*
 * Static helpers that give XtActionBar its teacher or student background.
 */
package com.neusoft.neuchild.xuetang.view.actionbar;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 学堂标题栏的老师、学生样式
 */
public class ActionBarStyles {
    public static final int TEACHER_BACKGROUND = R.drawable.xt_layer_tearcher_title_bg;
    public static final int STUDENT_BACKGROUND = R.drawable.xt_img_bg_title;
    public static final int BOTTOM_LINE_COLOR = R.color.xt_actionbar_bottom_line;
    public static final int STUDENT_PAD_STYLE = R.drawable.xt_img_bg_title;

    public static void applyTeacherPad(XtActionBar actionBar) {
        actionBar.setBackgroundResource(R.color.xt_teacher_bg);
        // Also clears the title text and sets its colour resource, unlike the other styles.
        actionBar.setTitle("", R.color.xt_topbar_title_dialog);
    }

    public static void applyTeacherPhone(XtActionBar actionBar) {
        actionBar.setBackgroundResource(TEACHER_BACKGROUND);
    }

    public static void applyStudent(XtActionBar actionBar) {
        actionBar.setBackgroundResource(STUDENT_BACKGROUND);
    }

    /**
     * Same as applyStudent.
     */
    public static void applyStudentStyle(XtActionBar actionBar) {
        applyStudent(actionBar);
    }

    /** 学生端默认样式 */
    public static void applyDefaultStyle(XtActionBar actionBar) {
        // The only style that accepts null; the others call the bar directly.
        if (actionBar != null) {
            actionBar.setBackgroundResource(R.color.xt_student_actionbar_bg);
        }
    }

    /**
     * Same as applyDefaultStyle.
     */
    public static void applyStyle(XtActionBar actionBar) {
        applyDefaultStyle(actionBar);
    }
}
