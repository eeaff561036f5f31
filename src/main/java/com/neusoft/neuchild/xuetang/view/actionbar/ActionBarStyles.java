package com.neusoft.neuchild.xuetang.view.actionbar;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 学堂标题栏样式
 */
public class ActionBarStyles {

    /** 学生端默认样式 */
    public static void applyDefaultStyle(XtActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setBackgroundResource(R.color.xt_student_actionbar_bg);
        }
    }

    public static void applyStyle(XtActionBar actionBar) {
        applyDefaultStyle(actionBar);
    }
}
