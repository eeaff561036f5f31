/*
 * Base class for the app's activities. It adds scroll-view styling, orientation locking, page-name
 * and title hooks, and a soft-keyboard helper that is built on first use.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.utils.SoftKeyboardHelper;
import android.app.Activity;
import android.content.pm.ActivityInfo;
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

    /** 只允许竖屏（手机），否则随传感器 */
    protected void setPortraitOnly(boolean portraitOnly) {
        // UNSPECIFIED leaves the orientation choice to the system rather than forcing any fixed
        // orientation.
        setRequestedOrientation(portraitOnly ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** 统计用的页面名，null 为不统计 */
    protected String getPageName() {
        // A subclass that overrides only getPageTitle gets the same string as its page name.
        return getPageTitle();
    }

    /** 页面标题 */
    protected String getPageTitle() {
        return null;
    }

    protected SoftKeyboardHelper getSoftKeyboardHelper() {
        // Created once per activity and reused on later calls.
        if (softKeyboardHelper == null) {
            softKeyboardHelper = new SoftKeyboardHelper(this);
        }
        return softKeyboardHelper;
    }
}
