package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.utils.SoftKeyboardHelper;
import android.app.Activity;
import android.widget.HorizontalScrollView;

/**
 * 各界面的基类
 */
public class BaseActivity extends Activity {

    /**
     * 设置横向滚动视图：隐藏滚动条，滚到边缘时不显示阴影
     */
    protected void setupScrollView(HorizontalScrollView scrollView) {
        if (scrollView != null) {
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        }
    }

    private SoftKeyboardHelper softKeyboardHelper;

    /** 统计用的页面名 */
    protected String getPageName() {
        return getPageTitle();
    }

    protected String getPageTitle() {
        return getClass().getSimpleName();
    }

    protected SoftKeyboardHelper getSoftKeyboardHelper() {
        if (softKeyboardHelper == null) {
            softKeyboardHelper = new SoftKeyboardHelper(this);
        }
        return softKeyboardHelper;
    }
}
